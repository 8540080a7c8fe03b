/*
 * Builds signed request urls for a checkout server and starts WebFetcher requests for purchase
 * notices, checkout status and order claims. One instance, made on the first getInstance call,
 * copies the server url, udid and secret key from GapiConfig once, so later config changes are not
 * seen. Each signature is a hash of request values joined with a millisecond timestamp and the
 * secret key, and the same timestamp is sent as ts. Responses go to listener classes that parse
 * them and call the caller's listener.
 */
package com.dalrinor.gapi.inapppurchases;

import android.content.Context;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class InAppPurchase {
	/**
	 * Holds the first-created instance; later getInstance calls ignore their context argument.
	 */
	private static InAppPurchase instance = null;
	private Context context = null;
	private String secretKey = null;
	GapiConfig config = null;
	private String udid = null;
	private String checkOutServerUrl = null;

	private InAppPurchase(Context _context) {
		context = _context;
		config = GapiConfig.getInstance();
		// If the config has no response object yet, the url, udid and key stay null and are
		// concatenated as the text null in every url built later.
		if (config.responseObject != null) {
			checkOutServerUrl = config.responseObject.getCheckOutServer();
			udid = config.udid;
			secretKey = config.secretKey2;
		}
	}

	public static InAppPurchase getInstance(Context _context) {
		if (instance == null) {
			instance = new InAppPurchase(_context);
		}
		return instance;
	}

	/**
	 * This url is unsigned and adds '/' before showcase, whereas the checkout status urls append
	 * directly to the server url.
	 */
	public String getShowCaseUrl(String game) {
		return checkOutServerUrl
				+ "/showcase?udid=" + udid + "&game=" + game;
	}

	public void inAppPurchased(PurchasedOrder purchasedOrder,
			String baseUrl, String game, String gameVersion, String inAppType, InAppPurchasedListener listener, long currencyBefore) {
		long milliSeconds = System.currentTimeMillis();
		WebFetcher webFetcher = null;
		String notificationUrl = "";  
		try {

			if (config != null && purchasedOrder != null) {
				// Hash input is udid, currency type, amount, game version, game2, timestamp and
				// key with no separators, e.g. "u1", "bucks", 50, "1.2", "g", 1000, K gives
				// "u1bucks501.2g1000K". This uses config.udid, not the cached udid field.
				String stringToBeHashed = config.udid
						+ purchasedOrder.getCurrencyType()
						+ purchasedOrder.getCurrencyAmount() + gameVersion
						+ config.game2 + milliSeconds + config.secretKey2;
				String signature = Util.generateSHA1Hash(stringToBeHashed);
				notificationUrl = baseUrl + "/inAppPurchased?snuid="
									+ config.udid + "&game=" + game
									+ "&game2=" + config.game2 + "&GV=" + gameVersion
									+ "&currencyType=" + purchasedOrder.getCurrencyType()
									+ "&currency=" + purchasedOrder.getCurrencyAmount()
									+"&ts=" + milliSeconds + "&signature=" + signature 
									+"&source=" + inAppType
									+"&amount="+purchasedOrder.getOrderPrice()
									+ "&currency_before="+currencyBefore;
									
				GapiLog.i("inAppPurchased", notificationUrl);
			}
			// If config or the order is null, notificationUrl stays empty and a request is still
			// started with it.
			WebFetcherInterface delegate = new InAppPurchasedWebfetcherListener(
					context, listener);
			webFetcher = WebFetcher.webFetcherGetRequestWithDelegate(delegate,
					notificationUrl, 0);
			webFetcher.startFetchingAsynchronously();

		} catch (NoSuchAlgorithmException e) {
			// Hash failures are only logged; the listener is not told.
			GapiLog.e(getClass().getName(), e);
		} catch (UnsupportedEncodingException e) {
			GapiLog.e(getClass().getName(), e);
		}
	}

	/**
	 * Uses the same signing as getCheckOutStatus but asks for response_type=html and only returns
	 * the url; the result is null if hashing throws.
	 */
	public String getCheckOutStatusUrl(String game) {
		long milliSeconds = System.currentTimeMillis();
		
		String checkoutStatusUrl = null;

		try {
			// Signed string is udid, game, timestamp and key concatenated without separators.
			String stringToBeHashed = udid + game + milliSeconds + secretKey;
			String signature = Util.generateSHA1Hash(stringToBeHashed);
			// lang is the default locale's language code.
			checkoutStatusUrl = checkOutServerUrl
					+ "checkoutstatus?udid=" + udid + "&game=" + game
					+ "&response_type=html"
					+ "&ts=" + milliSeconds + "&signature=" + signature
					+ "&lang=" + Locale.getDefault().getLanguage();

		} catch (NoSuchAlgorithmException e) {
			GapiLog.e(getClass().getName(), e);
		} catch (UnsupportedEncodingException e) {
			GapiLog.e(getClass().getName(), e);
		}
		return checkoutStatusUrl;
	}

	public void getCheckOutStatus(String game, CheckOutStatusListener listener) {
		long milliSeconds = System.currentTimeMillis();
		WebFetcher webFetcher = null;
		try {
			String stringToBeHashed = udid + game + milliSeconds + secretKey;
			String signature = Util.generateSHA1Hash(stringToBeHashed);
			String checkoutStatusUrl = checkOutServerUrl
					+ "checkoutstatus?udid=" + udid + "&game=" + game
					+ "&response_type=xml"
					+ "&ts=" + milliSeconds + "&signature=" + signature
					+ "&lang=" + Locale.getDefault().getLanguage();

			WebFetcherInterface delegate = new CheckOutStatusWebFetcherListener(
					listener);
			webFetcher = WebFetcher.webFetcherGetRequestWithDelegate(delegate,
					checkoutStatusUrl, 0);
			webFetcher.startFetchingAsynchronously();

		} catch (NoSuchAlgorithmException e) {			
			// Hash failures are reported to the listener as onFailure with an empty string.
			if (listener != null) {
				listener.onFailure("");
			}
			GapiLog.e(getClass().getName(), e);
			
		} catch (UnsupportedEncodingException e) {
			if (listener != null) {
				listener.onFailure("");
			}
			GapiLog.e(getClass().getName(), e);
		}
	}

	/**
	 * The claim url is used exactly as given, with no signature added; game goes to the web
	 * fetcher listener.
	 */
	public void getOrderClaimNotification(String game,
			String orderClaimUrl, OrderClaimListener listener) {
		WebFetcher webFetcher = null;
		WebFetcherInterface delegate = new OrderClaimWebFetcherListener(game,
				listener);
		webFetcher = WebFetcher.webFetcherGetRequestWithDelegate(delegate,
				orderClaimUrl, 0);
		webFetcher.startFetchingAsynchronously();
	}

}
