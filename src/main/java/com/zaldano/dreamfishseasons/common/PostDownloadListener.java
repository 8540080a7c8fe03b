/*
 * Callbacks for the start, success and failure of a download.
 */
package com.zaldano.dreamfishseasons.common;

public interface PostDownloadListener {
	public void onDownloadStart();
	public void onDownloadSuccess();
	public void onDownloadFailure(String error);
}
