/*
 * Checks billing data before use. generateNonce records random nonces in a static set.
 * verifyPurchase verifies a SHA1withRSA signature against the embedded public key, parses the JSON
 * payload, requires its nonce to be one already recorded, and builds VerifiedPurchase entries from
 * its orders. A nonce must be generated before the request whose response will carry it, and
 * verifyPurchase removes it only after every order parses. On each failure path the shared
 * InAppLogger held by TFInAppLogger gets a status and is sent to the server-side logger, inserted
 * locally and stored back, and the method returns null.
 */
package com.zaldano.googleinapp;

import android.text.TextUtils;
import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.popup.GoogleInappPurchase;
import com.zaldano.googleinapp.util.Base64;
import com.zaldano.googleinapp.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Security {
    private static final String TAG = "Security";
    
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * One shared generator for all nonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Contains nonces that we generated and that we haven't seen back from the
     * server yet.
     */
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();

    /**
     * Generates a nonce (a random number used once).
     */
    public static long generateNonce() {
    	GapiLog.i("INFO","Security generateNonce() ");
        // Any long, including negative values and 0, can come out; a value equal to a pending
        // nonce just maps to the same set entry.
        long nonce = RANDOM.nextLong();
        // Recorded before returning so that the response carrying this nonce passes isNonceKnown.
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * Called by verifyPurchase after a full parse; removing a nonce that is not in the set does
     * nothing.
     */
    public static void removeNonce(long nonce) {
    	GapiLog.i("INFO","Security removeNonce() ");
        sKnownNonces.remove(nonce);
    }

    /**
     * Membership test against the pending set; a nonce passes only between generateNonce and
     * removeNonce.
     */
    public static boolean isNonceKnown(long nonce) {
    	GapiLog.i("INFO","Security isNonceKnown() ");
        return sKnownNonces.contains(nonce);
    }

    /**
     * Verifies that the data was signed with the given signature, and returns
     * the list of verified purchases. The data is in JSON format and contains a
     * nonce (number once) and a list of orders. Each order contains a
     * productId (for example, the SKU of the item that was purchased) and a
     * purchaseState, which indicates whether the order was refunded or
     * canceled.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
    	GapiLog.i("INFO","Security verifyPurchase() ");
    	// Fetched once. Each failure path below sets status, source and time, sends
    	// TRANSACTION_PURCHASE_GET_INFO with the request, product and transaction ids to the
    	// server-side logger, inserts the row locally and writes the logger back.
    	InAppLogger inAppLog = TFInAppLogger.getInstance(BaseActivity.getContext()).getInAppLog();
        // Null data fails as SIGNED_DATA_NOT_FOUND before any parsing or nonce check.
        if (signedData == null) {
            Log.e(TAG, "data is null");
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_VERIFY_PURCHASE_ORDER_SIGNED_DATA_NOT_FOUND.toString());
            inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
            inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),inAppLog.getProductId(), inAppLog.getTransactionId(), TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_GET_INFO.value);
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            TFInAppLogger.getInstance(BaseActivity.getContext()).setInAppLog(inAppLog);
            return null;
        }
        
        GapiLog.i(TAG, "signedData: " + signedData);
        boolean verified = false;
        // The check runs only for a non-empty signature. A null or empty one leaves verified
        // false, but parsing still goes on, and the loop below then drops every PURCHASED order.
        if (!TextUtils.isEmpty(signature)) {
            // Base64-encoded RSA public key of the app
            String base64EncodedPublicKey="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq9NBd4E40IEcARTWCIZhQ8NJLSf7buSjMfSO2g05te32tpe1WYJLJrbjFbNh4efFQO3aKCNluvcf1EYE6QQRsjS8B3GqnuNYj2p/YQ/17jTjuqSOA3hMxYezp7pl8J5BCmPL7pGxmIZArBtRU6x4p09rTkO3G7msM80k36Jir/vGrT5D0Bgmr6sBeEM8ooB4lSHguo0JRCfUIYDjtUniJ5k2ROhMr604ixe1XpdAknn+OfgjkGWBPI9UWNAcrhzxkiNg/7/RxZuGoWMGdZhdiCvGtwOctRiXF4l6VxvDtm/TbD5qLFyqW/zbT4u6/f2bxCVAzBEQcqC8sKp3gSX1TQIDAQAB";
            
            // generatePublicKey throws IllegalArgumentException if the key cannot be decoded, and
            // nothing here catches it.
            PublicKey key = generatePublicKey(base64EncodedPublicKey);
            verified = verify(key, signedData, signature);
            // A signature that is present but does not match rejects the whole payload, logged as
            // SIGNATURE_NOT_FOUND.
            if (!verified) {
                Log.w(TAG, "signature does not match data.");
                inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_VERIFY_PURCHASE_SIGNATURE_NOT_FOUND.toString());
                inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
                inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
                GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),inAppLog.getProductId(), inAppLog.getTransactionId(), TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_GET_INFO.value);
                TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
                TFInAppLogger.getInstance(BaseActivity.getContext()).setInAppLog(inAppLog);
                return null;
            }
        }

        JSONObject jObject;
        JSONArray jTransactionsArray = null;
        int numTransactions = 0;
        // optLong yields 0 when "nonce" is missing, so such a payload passes only if 0 is in the
        // known set.
        long nonce = 0L;
        try {
            jObject = new JSONObject(signedData);

            // Read nonce (optional) and verify that it matches the one we generated
            nonce = jObject.optLong("nonce");
            // A missing "orders" array leaves numTransactions at 0, so a known nonce yields an
            // empty list rather than null.
            jTransactionsArray = jObject.optJSONArray("orders");
            if (jTransactionsArray != null) {
                numTransactions = jTransactionsArray.length();
            }
        } catch (JSONException e) {
            // Unparseable JSON is logged under the NONCE_NOT_FOUND status, the same as an unknown
            // nonce below.
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_VERIFY_PURCHASE_NONCE_NOT_FOUND.toString());
            inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
            inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),inAppLog.getProductId(), inAppLog.getTransactionId(), TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_GET_INFO.value);
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            TFInAppLogger.getInstance(BaseActivity.getContext()).setInAppLog(inAppLog);
        	GapiLog.e("verified purchased", e);
            return null;
        }

        // Rejects a payload whose nonce was never generated here or was already removed by an
        // earlier successful call, so a repeated payload fails unless that nonce is generated
        // again.
        if (!isNonceKnown(nonce)) {
            Log.w(TAG, "Nonce not found: " + nonce);
            inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_VERIFY_PURCHASE_NONCE_NOT_FOUND.toString());
            inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
            inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
            GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),inAppLog.getProductId(), inAppLog.getTransactionId(), TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_GET_INFO.value);
            TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
            TFInAppLogger.getInstance(BaseActivity.getContext()).setInAppLog(inAppLog);
            return null;
        }

        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        // Each order needs purchaseState, productId and purchaseTime; orderId defaults to "", and
        // developerPayload and notificationId to null when absent.
        for (int i = 0; i < numTransactions; i++) {
            try {
                JSONObject jElement = jTransactionsArray.getJSONObject(i);

                int response = jElement.getInt("purchaseState");
                Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(response);
                String productId = jElement.getString("productId");
                long purchaseTime = jElement.getLong("purchaseTime");
                String orderId = jElement.optString("orderId", "");
                String notifyId=null;
                if (jElement.has("notificationId")) {
                    notifyId = jElement.getString("notificationId");
                }
                String developerPayload = jElement.optString("developerPayload", null);

                // If the purchase state is PURCHASED, then we require a
                // verified signature.
                if (purchaseState == Consts.PurchaseState.PURCHASED && !verified) {
                    continue;
                }
                purchases.add(new VerifiedPurchase(purchaseState, notifyId, productId, orderId,
                        purchaseTime, developerPayload));
            } catch (JSONException e) {
                inAppLog.setStatus(TapFishConstant.InAppTransactionState.TRANSACTION_VERIFY_PURCHASE_INVALID_JSON_DATA.toString());
                inAppLog.setActionSource(TapFishConstant.ActionSource.SOURCE_APPLICATION.toString());
                inAppLog.setActionTime(GameTimeUtil.getInstance().getCurrentTime());
                GoogleInappPurchase.getTFServerSideLogger().updateStatus(inAppLog.getRequestId(),inAppLog.getProductId(), inAppLog.getTransactionId(), TapFishConstant.InAppTransactionStateForServer.TRANSACTION_PURCHASE_GET_INFO.value);
                TapFishDataHelper.getInstance().tfInappLogger_Insert(inAppLog);
                TFInAppLogger.getInstance(BaseActivity.getContext()).setInAppLog(inAppLog);
            	GapiLog.e(TAG, e);
                return null;
            }
        }
        // The nonce is consumed only after all orders parsed, so the same signed payload is
        // rejected on a second call.
        removeNonce(nonce);
        return purchases;
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     * 
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
    	GapiLog.i("INFO","Security generatePublicKey() ");
        try {
            // Base64 text decodes to X.509 SubjectPublicKeyInfo bytes, which the RSA KeyFactory
            // turns into a PublicKey.
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            // A bad key spec or bad Base64 both surface to the caller as IllegalArgumentException.
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data. Returns true if the data is correctly signed.
     * 
     * @param publicKey public key associated with the developer account
     * @param signedData signed data from server
     * @param signature server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        GapiLog.i(TAG, "signature: " + signature);
        boolean result = false;
        GapiLog.i("INFO","Security verify() ");
        try {
            // A new Signature object per call hashes the data bytes with SHA-1 and checks the RSA
            // signature over that hash.
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the default charset (UTF-8 on Android), so these bytes must equal the
            // bytes that were signed; the signature text is Base64-decoded before checking.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(TAG, "Signature verification failed.");
                return result;
            }
            result = true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG,"NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG,"Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG,"Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
        }
        // A mismatch returns false, and each caught exception falls through to false, so callers
        // only ever see true or false.
        return result;
    }
}
