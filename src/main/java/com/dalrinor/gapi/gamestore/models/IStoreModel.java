package com.dalrinor.gapi.gamestore.models;

import java.util.HashMap;
import java.util.Set;

/**
 * Interface for common attributes on Store/Category.
 */
public interface IStoreModel {
	
	/**
	 * @return
	 */
	public abstract String getId();
	
	/**
	 * @param id
	 */
	public abstract void setId(String id);
	
	/**
	 * Gets the visible id of nthe Store/category/Item.
	 * This is not unique across categories. 
	 * 
	 * @return	{@link Short}
	 * @see		{#getId()}.
	 */
	public abstract short getVisible_id();
	
	/**
	 * @param visible_id
	 */
	public abstract void setVisible_id(String visible_id);
	
	/**
	 * @return
	 */
	public abstract String getName();
	
	/**
	 * @param name
	 */
	public abstract void setName(String name);
	
	/**
	 * @return {@link Boolean}
	 */
	public abstract boolean isActive();
	
	/**
	 * @param active
	 */
	public abstract void setActive(boolean active);
	
	/**
	 * @return {@link Float}
	 */
	public abstract float getVersion_max();
	
	/**
	 * @param version_max
	 */
	public abstract void setVersion_max(float version_max);
	
	/**
	 * @return {@link Boolean}
	 */
	public abstract boolean isLocal();
	
	/**
	 * @param local
	 */
	public abstract void setLocal(boolean local);

	
	/**
	 * @return {@link String}
	 */
	public abstract String getDevices();
	
	/**
	 * @param devices
	 */
	public abstract void setDevices(String devices);
	
	/**
	 * @return {@link String}
	 */
	public abstract String getThumbnailPath();
	
	/**
	 * @param thumbnail_path
	 */
	public abstract void setThumbnailPath(String thumbnail_path);
	
	/**
	 * @return {@link Integer}
	 */
	public abstract int getPosition();
	
	/**
	 * @param position
	 */
	public abstract void setPosition(int position);
	
	/**
	 * Map of different resources and its corresponding models.
	 * 
	 * @return
	 */
	public abstract HashMap<String, StoreResourceModel> getResources();
	
	/**
	 * Setter for the resource set.
	 * @param resource
	 */
	public abstract void setResources(HashMap<String, StoreResourceModel> resource);
	
	/**
	 * Getter for specific resource type.
	 * 
	 * @param resourceKey - key in the map.
	 * @return {@link StoreResourceModel}, if present, null otherwise.
	 */
	public abstract StoreResourceModel getResourceForType(String resourceKey);
	
	/**
	 * Getter method for all keys in map.
	 * 
	 * @return Set<String>.
	 */
	public abstract Set<String> getResourcesKeys();
	
}
