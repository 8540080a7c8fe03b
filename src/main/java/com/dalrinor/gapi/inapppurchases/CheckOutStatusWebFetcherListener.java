/*
 * Adapts WebFetcher events for the checkout status request. Cancel and error both become
 * onNetworkFailure. A received stream is handed to a new CheckOutStatusParser, which reports to
 * the same listener.
 */
package com.dalrinor.gapi.inapppurchases;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.InputStream;

public class CheckOutStatusWebFetcherListener implements WebFetcherInterface {

	private CheckOutStatusListener listener = null;

	public CheckOutStatusWebFetcherListener(CheckOutStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(WebFetcher wFetcher) {

		if (listener != null) {
			listener.onNetworkFailure();
		}
	}

	@Override
	public void onError(WebFetcher wFetcher, Constants.StatusType errorType,
			String errorDesc) {

		if (listener != null) {
			listener.onNetworkFailure();
		}
	}

	@Override
	public void onSuccess(WebFetcher wFetcher,
			InputStream fetchedIS) {

		// A new parser is made per response because the parser stores its XMLParser in a field.
		CheckOutStatusParser checkOutStatusParser = new CheckOutStatusParser();
		checkOutStatusParser.parseXmlResponse(fetchedIS, listener);
	}

}
