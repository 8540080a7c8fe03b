package com.dalrinor.gapi.common.multizipdownloader;

/**
 * Interface used for listening zip download events.
 */

public interface ZipDownloadListener {

    /**
     * This method is fired when zip download failed.
     */
    public void onFailure();
    /**
     * This method is fired when zip download successfully completed.
     */
    public void onSuccess();
}
