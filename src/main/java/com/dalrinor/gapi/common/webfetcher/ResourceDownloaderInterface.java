/*
 * Delegate callbacks for a download's start and percentage progress.
 */
package com.dalrinor.gapi.common.webfetcher;

public interface ResourceDownloaderInterface extends WebFetcherInterface {

    public abstract void onStart();

    public abstract void onProgress(int i);
}
