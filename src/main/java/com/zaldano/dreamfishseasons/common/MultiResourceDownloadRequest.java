/*
 * Pairs a list of resource download requests with the listener that reports on them; both can be
 * replaced through setters.
 */
package com.zaldano.dreamfishseasons.common;

import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;

import java.util.ArrayList;

public class MultiResourceDownloadRequest {

	private ArrayList<ResourceDownloadRequest> requests;
	private DownloadResourcesListener listener;
	
	public MultiResourceDownloadRequest(final ArrayList<ResourceDownloadRequest> requests, DownloadResourcesListener listener) {
		super();
		// Stores the caller's list itself, so later changes to that list show through getRequests.
		this.requests = requests;
		this.listener = listener;
	}
	
	public ArrayList<ResourceDownloadRequest> getRequests() {
		return requests;
	}
	
	public void setRequests(final ArrayList<ResourceDownloadRequest> resourceDownloadRequest) {
		this.requests = resourceDownloadRequest;
	}

	public DownloadResourcesListener getListener() {
		return listener;
	}
	
	public void setListener(DownloadResourcesListener downloadResourcesListener) {
		this.listener = downloadResourcesListener;
	}

	
}
