/*
 * Adapts WebFetcher events for an order claim request. Cancel and error become onNetworkFailure. A
 * received stream goes to a new OrderClaimParser, which reports to the same listener.
 */
package com.dalrinor.gapi.inapppurchases;

import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.InputStream;

public class OrderClaimWebFetcherListener implements WebFetcherInterface {

	private OrderClaimListener listener = null;
	/**
	 * Kept only to pass to the parser, whose constructor does not use it.
	 */
	private String game = "";

	public OrderClaimWebFetcherListener(String game, OrderClaimListener listener) {
		this.game = game;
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
		// The parser gets a null context, which its constructor ignores.
		OrderClaimParser orderClaimParser = new OrderClaimParser(game, null);
		orderClaimParser.parseXmlResponse(fetchedIS, listener);
	}
}
