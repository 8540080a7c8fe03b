package com.dalrinor.gapi.common.webfetcher;

import com.dalrinor.gapi.common.util.Constants;

import java.io.InputStream;

public interface WebFetcherInterface {

	public abstract void onSuccess(WebFetcher currWebFetcher, InputStream inputStream);

	public abstract void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc);

	public abstract void onCancel(WebFetcher currWebFetcher);
}
