package com.zaldano.googleinapp;

/**
 * Values of the legacy market billing service.
 */
public class Consts {

    /**
     * Response codes of the market, in the order of their numbers (0 = RESULT_OK).
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * The code for a number sent by the market; an unknown number is RESULT_ERROR.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /**
     * Purchase states in a purchase notification, in the order of their numbers (0 = PURCHASED).
     */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * The state for a number sent by the market; an unknown number is CANCELED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }

    /**
     * The request id the market gives a request it did not take.
     */
    public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
