package com.zaldano.dreamfishseasons.common;

import android.os.Environment;

/**
 * Constants and small enums shared across the game.
 */
public class TapFishConstant {

	/**
	 * Where the first decoration and plant of a new game are placed (UserDBHelper), in pixels of
	 * the default 700 x 320 screen.
	 */
	public static final int DEFAULT_DECO_POSTION_X = 150;
	public static final int DEFAULT_DECO_POSTION_Y = 230;
	public static final int DEFAULT_PLANT_POSTION_X = 520;
	public static final int DEFAULT_PLANT_POSTION_Y = 230;

	/**
	 * Folder on the sd card where photo-competition screenshots are saved (ends with "/").
	 */
	public static final String FB_SCREENSHOTS_LOCATIONS = Environment.getExternalStorageDirectory() + "/SCREENSHOTS/";

	/**
	 * States of the UserDBHelper's database.
	 */
	public enum DBHelperState {
		ONCREAT_OR_ONUPGRADE_NOT_EXECUTED,
		USER_GAME_STATE_NOT_VALID
	}

	/**
	 * Aviary states; BreedingTank maps the stored values 700 to 705 onto them in this order.
	 */
	public enum BreedTankStatus {
		BREED_TANK_LOCKED,
		BREED_TANK_EMPTY,
		BREED_TANK_ONEPARENT,
		BREED_TANK_TWOPARENT,
		BREED_TANK_EGG,
		BREED_TANK_OFFSPRING
	}

	/**
	 * Kinds of event records kept in tp_events_record; eventType() is the stored item_type.
	 */
	public enum eventAttractionItemType {
		ATTRACTION_ITEM_TYPE_BOUGHT(1),
		ATTRACTION_ITEM_TYPE_BREED_DONE(2),
		ATTRACTION_ITEM_TYPE_GIFT_SENT(3),
		ATTRACTION_ITEM_TYPE_GIFT_CLAIMED(4);

		private final int type;

		private eventAttractionItemType(int type) {
			this.type = type;
		}

		public int eventType() {
			return type;
		}
	}

	/**
	 * Confetti kinds; the numbers are the ones AnimationsManager.runConfetti knows (0 stars,
	 * 1 hearts).
	 */
	public enum confettiAnimationType {
		starsConfetti(0),
		heartsConfetti(1);

		private final int type;

		private confettiAnimationType(int type) {
			this.type = type;
		}

		public int getConfettiAnimationType() {
			return type;
		}
	}

	/**
	 * Screens that carry a promotion banner (AdsManager.setupAllAds).
	 */
	public enum PromoBannerType {
		SplashPromoBanner,
		MenuPromoBanner,
		StorePromoBanner
	}

	/**
	 * Who started an in-app log entry; the name is stored in tf_InAppLog.actionSource.
	 */
	public enum ActionSource {
		SOURCE_APPLICATION,
		SOURCE_MARKET
	}

	/**
	 * Column positions of "select * from tf_InAppLog" (OpenHelper creates the table in this
	 * order).
	 */
	public enum InAppLogTableColumns {
		INAPP_LOG_TABLE_REQUESTID(1),
		INAPP_LOG_TABLE_PRODUCTID(2),
		INAPP_LOG_TABLE_ACTIONSOURCE(3),
		INAPP_LOG_TABLE_STATUS(4),
		INAPP_LOG_TABLE_ACTIONTIME(5),
		INAPP_LOG_TABLE_USERINFO(6),
		INAPP_LOG_TABLE_ORDERID(7),
		INAPP_LOG_TABLE_TRANSACTIONID(8),
		INAPP_LOG_TABLE_NOTIFICATIONID(9);

		public final int index;

		private InAppLogTableColumns(int index) {
			this.index = index;
		}
	}

	/**
	 * Steps of an in-app purchase as written to tf_InAppLog.status (by name).
	 */
	public enum InAppTransactionState {
		TRANSACTION_PRE_PURCHASED_INTENT_RECEIVED,
		TRANSACTION_PURCHASE_REQUESTED,
		TRANSACTION_PURCHASE_INAPP_NOTIFY,
		TRANSACTION_PURCHASE_GET_PURCHASE_INFO,
		TRANSACTION_PURCHASE_STATE_RECEIVED,
		TRANSACTION_PURCHASE_PURCHASED,
		TRANSACTION_PURCHASE_CANCELED,
		TRANSACTION_PURCHASE_EXCEPTION,
		TRANSACTION_VERIFY_PURCHASE_NONCE_NOT_FOUND,
		TRANSACTION_VERIFY_PURCHASE_SIGNATURE_NOT_FOUND,
		TRANSACTION_VERIFY_PURCHASE_ORDER_SIGNED_DATA_NOT_FOUND,
		TRANSACTION_VERIFY_PURCHASE_INVALID_JSON_DATA,
		TRANSACTION_NO_VERIFIED_PURCHASE,
		TRANSACTION_INVALID_PURCHASE_ORDER,
		TRANSACTION_ORDER_ALREADY_EXISTS,
		TRANSACTION_PURCHASE_ORDER_STORE_DATA_NOT_FOUND,
		TRANSACTION_PURCHASE_ORDER_CURRENCY_VIRTUAL_ITEM_NOT_FOUND,
		TRANSACTION_PURCHASE_ORDER_COINS_CATEGORY_NOT_FOUND,
		TRANSACTION_PURCHASE_ORDER_BUCKS_CATEGORY_NOT_FOUND,
		TRANSACTION_MODEL_NOT_FOUND,
		TRANSACTION_USER_NOT_IN_TANK,
		TRANSACTION_CURRENCY_AWARDED,
		TRANSACTION_CONFIRMATION_SENT,
		TRANSACTION_RESPONSE_OK,
		TRANSACTION_RESPONSE_ERROR,
		TRANSACTION_RESPONSE_CANCELED,
		TRANSACTION_LISTENER_SUCCESS,
		TRANSACTION_LISTENER_FAILURE,
		TRANSACTION_LISTENER_NETWORKFAILURE,
		TRANSACTION_NO_BLOCK_EXECUTED
	}

	/**
	 * Steps of an in-app purchase as sent to the server's inAppTransactionState
	 * (transaction_state), numbered in the order a purchase passes them.
	 */
	public enum InAppTransactionStateForServer {
		TRANSACTION_PURCHASE_REQUESTED("1"),
		TRANSACTION_PURCHASE_PENDING_INTENT_RECEIVED("2"),
		TRANSACTION_PURCHASE_INAPP_NOTIFY("3"),
		TRANSACTION_PURCHASE_GET_INFO("4"),
		TRANSACTION_PURCHASE_INFO_RESPONSE_OK("5"),
		TRANSACTION_PURCHASE_INFO_RESPONSE_CANCELED("6"),
		TRANSACTION_PURCHASE_INFO_RESPONSE_ERROR("7"),
		TRANSACTION_PURCHASE_STATE_RECEIVED("8"),
		TRANSACTION_CURRENCY_AWARDED("9"),
		TRANSACTION_CONFIRMATION_SENT("10"),
		TRANSACTION_CONFIRMATION_RESPONSE_OK("11"),
		TRANSACTION_CONFIRMATION_RESPONSE_CANCELED("12"),
		TRANSACTION_CONFIRMATION_RESPONSE_ERROR("13"),
		TRANSACTION_PURCHASE_EXCEPTION("14");

		public final String value;

		private InAppTransactionStateForServer(String value) {
			this.value = value;
		}
	}

	/**
	 * Breeding-event actions logged to Flurry; num is the action id sent with the name.
	 */
	public enum kEventActionType {
		kEventActionTypeUseTrapFree(1),
		kEventActionTypeUseTrapWithCoins(2),
		kEventActionTypeUseTrapWithBucks(3),
		kEventActionTypeCaptureFish(4),
		kEventActionTypeMissFish(5),
		kEventActionTypeBreedXYFish(6),
		kEventActionTypeCollectAllFish(7),
		kEventActionTypeCollectRewardX(8);

		public final int num;

		private kEventActionType(int num) {
			this.num = num;
		}
	}
}
