/*
 * Handles the reply to a purchase notice. Success calls onSuccess with an empty string and does
 * not read the stream. Cancel and error both show a long toast on the stored context and call
 * onFailure with an empty string.
 */
package com.dalrinor.gapi.inapppurchases;

import android.content.Context;
import android.widget.Toast;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.InputStream;

public class InAppPurchasedWebfetcherListener implements WebFetcherInterface {

	private Context context = null;
	private InAppPurchasedListener listener = null;

	public InAppPurchasedWebfetcherListener(Context _context,
			InAppPurchasedListener _listener) {
		context = _context;
		listener = _listener;

	}

	@Override
	public void onCancel(WebFetcher wFetcher) {
		// The toast needs a usable context; InAppPurchase passes the one it kept from getInstance.
		Toast.makeText(context,
				"InAppPurchasedWebfetcherListener = onCancel",
				Toast.LENGTH_LONG).show();

		if (listener != null) {
			listener.onFailure("");
		}
	}

	@Override
	public void onError(WebFetcher wFetcher, Constants.StatusType errorType,
			String errorDesc) {
		// Here the listener is called before the toast, the reverse of the order in onCancel.
		if (listener != null) {
			listener.onFailure("");
		}

		Toast.makeText(context,
				"InAppPurchasedWebfetcherListener = onError",
				Toast.LENGTH_LONG).show();

	}

	@Override
	public void onSuccess(WebFetcher wFetcher,
			InputStream fetchedIS) {
		// The response body is ignored; reaching onSuccess is the only signal passed on.
		if (listener != null) {
			listener.onSuccess("");
		}

	}
}
