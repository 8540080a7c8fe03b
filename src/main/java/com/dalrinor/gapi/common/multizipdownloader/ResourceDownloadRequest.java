/*
 * Pairs a store model with the resource type to fetch for it. equals and hashCode both use these
 * two fields, so MultiResourceDownloader's contains check drops a request for a model and type
 * that is already queued.
 */
package com.dalrinor.gapi.common.multizipdownloader;

import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;

public class ResourceDownloadRequest {
	
	private ResourceDownloader.ResourceType resourceType;
	private IStoreModel itemModel;
	
	
	public ResourceDownloadRequest(ResourceDownloader.ResourceType resourceType, IStoreModel storeModel){
		
		this.resourceType = resourceType;
		itemModel = storeModel ;
	}
	
	public ResourceDownloader.ResourceType getResourceType() {
		return resourceType;
	}
	
	public void setResourceType(ResourceDownloader.ResourceType resourceType) {
		this.resourceType = resourceType;
	}
	
	public IStoreModel getItemModel() {
		return itemModel;
	}
	
	/**
	 * Accepts only IStoreItemModel, although the field and constructor take any IStoreModel.
	 */
	public void setItemModel(IStoreItemModel itemModel) {
		this.itemModel = itemModel;
	}

	
	/**
	 * Built from the same two fields as equals, so equal requests share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((itemModel == null) ? 0 : itemModel.hashCode());
		result = prime * result
				+ ((resourceType != null) ? resourceType.hashCode() : 0);
		return result;
	}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResourceDownloadRequest other = (ResourceDownloadRequest) obj;
		if (itemModel == null) {
			if (other.itemModel != null)
				return false;
		} else if (!itemModel.equals(other.itemModel))
			return false;
		// Resource types are compared by identity, not with equals.
		if (resourceType != other.resourceType)
			return false;
		return true;
	}
}
