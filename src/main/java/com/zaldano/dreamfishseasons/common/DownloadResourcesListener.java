/*
 * Callbacks for a resource download's start, its success, and its failure with error text.
 */
package com.zaldano.dreamfishseasons.common;

public interface DownloadResourcesListener {
    void onDownloadSuccess();

    void onDownloadStart();

    void onDownloadFailure(String errorType);
}
