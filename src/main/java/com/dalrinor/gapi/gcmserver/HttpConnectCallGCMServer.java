/*
 * Sends device and game fields to a fixed service url through WebFetcher, either as a GET query
 * string or as POST parameters that also carry a regId value. Both performAction overloads give
 * the fetcher the same delegate, so the response path is shared. On success the stream is read
 * fully as UTF-8 text and passed to the callback's onSuccess. On error the status enum's ordinal
 * is passed to onError. The callback and url are set once, at construction.
 */
package com.dalrinor.gapi.gcmserver;

import android.util.Log;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;

public class HttpConnectCallGCMServer {
	private GCMServerCallback callBack = null;
	private String service = null;

	public HttpConnectCallGCMServer(GCMServerCallback callBack, String service) {
		this.callBack = callBack;
		this.service = service;
	}

	/**
	 * The query is name=value pairs joined with '&' in a fixed order and added after '?', e.g.
	 * udid=A&gameCode=B&gameVersion=C&vstat=D&language=E.
	 */
	public void performAction(String udid,String gameCode,String language, String gameVersion,String vstat) {
		String postString = "";
		postString = postString + "udid=" + udid;			
		postString = postString + "&gameCode=" + gameCode;
		postString = postString + "&gameVersion=" + gameVersion;
		postString = postString + "&vstat=" + vstat;
		postString = postString + "&language=" + language;			
		WebFetcher webFetcher = WebFetcher.webFetcherGetRequestWithDelegate(
				delegate, service+"?"+postString, 0);
		// The fetch starts only when the factory returned a fetcher; otherwise the callback gets
		// no call at all.
		if (webFetcher != null) {
			webFetcher.startFetchingAsynchronously();
		}
	}
	/**
	 * Sends the same fields plus regId as a POST body built from a Hashtable; Hashtable.put throws
	 * NullPointerException on a null value, so every argument must be non-null.
	 */
	public void performAction(String udid,String gameCode,String language, String gameVersion,String vstat,String regId) {
		Hashtable<String, Object> postHashtable = new Hashtable<String, Object>();
		postHashtable.put("udid", udid);	
		postHashtable.put("gameCode", gameCode);
		postHashtable.put("gameVersion", gameVersion);
		postHashtable.put("vstat", vstat);
		postHashtable.put("language", language);		
		postHashtable.put("regId", regId);	
		WebFetcher webFetcher = WebFetcher.webFetcherPostRequestWithDelegate(
				delegate, service, 0, postHashtable);
		if (webFetcher != null) {
			webFetcher.startFetchingAsynchronously();
		}
	}	

	/**
	 * Response handler shared by both overloads; it reads the outer callBack field when the
	 * response arrives.
	 */
	private WebFetcherInterface delegate = new WebFetcherInterface() {

		public void onSuccess(WebFetcher wFetcher, InputStream fetchedIS) {
			try {
				// With no callback or no stream, the response is dropped without being read.
				if (callBack != null && fetchedIS != null) {
					Writer writer = new StringWriter();
					char[] buffer = new char[1024];
					try {
						Reader reader = new BufferedReader(new InputStreamReader(
								fetchedIS, "UTF-8"));
						int n;
						while ((n = reader.read(buffer)) != -1) {
							writer.write(buffer, 0, n);
						}
					} finally {
						fetchedIS.close();
					}
					String responseString = writer.toString();
					callBack.onSuccess(responseString);
				}
			} catch (Exception e) {
				GapiLog.e("HttpConnectCallGCM", e);
			}
		};

		// Cancellation is only logged; the callback hears nothing.
		public void onCancel(WebFetcher wFetcher) {
			Log.i("HttpConnectCallGCM", "onCancel");
		};

		public void onError(WebFetcher wFetcher, Constants.StatusType errorType,String errorDesc) {
			Log.i("HttpConnectCallGCM", "onError : " + errorType + " - " + errorDesc);
			if (callBack != null) {
				// The error type reaches the callback as its enum ordinal narrowed to a byte.
				callBack.onError((byte) errorType.ordinal());
			}
		};
	};
}
