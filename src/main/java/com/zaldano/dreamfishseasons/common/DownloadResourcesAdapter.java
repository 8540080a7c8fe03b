/*
 * Empty implementation of DownloadResourcesListener, so callers override only the callbacks they
 * need.
 */
package com.zaldano.dreamfishseasons.common;

public class DownloadResourcesAdapter implements DownloadResourcesListener {

    @Override
    public void onDownloadSuccess() {
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadFailure(String errorType) {

    }

}
