/*
 * Base IStoreModel that holds the fields shared by a store, category or item and fills them from
 * SAX tag callbacks. parseTag reads id, name and visible_id from store, category and item tags.
 * For each resource tag it builds a StoreResourceModel and keeps it in a map keyed by type.
 * Equality and hash code depend only on name and visible_id. The value and custom-tag callbacks do
 * nothing here, and isLocal is fixed at false.
 */
package com.dalrinor.gapi.gamestore.models;

import java.util.HashMap;
import java.util.Set;

import org.xml.sax.AttributeList;

public class AbstractStoreModel implements IStoreModel {

	/**
	 * Reference to the resources files used within a
	 * <code>AbstractStoreModel</code>.
	 */
	private HashMap<String, StoreResourceModel> resources = null;
	/**
	 * Reference to the devices within a <code>AbstractStoreModel</code>
	 * compatible with and can be returned as a concatenated string.
	 */
	private String devices = null;
	/**
	 * Stores the local path where the item's thumbnail is stored.
	 */
	private String thumbnailPath = "";
	/**
	 * parseTag overwrites this with the attribute value, which is null when the attribute is
	 * absent.
	 */
	private String id = "";
	private String name = "";
	/**
	 * Kept as text. getVisible_id parses it to a short, so "42" gives 42.
	 */
	public String visible_id = "";
	protected boolean active = false;
	/**
	 * Stays -1 until setPosition is called.
	 */
	public int position = -1;
	protected float version_max = 0f;
	public boolean isnew = false;
	public String active_bucket = "";
	/**
	 * Being transient, it is left out of Java serialization.
	 */
	public transient String preTagName = "";

	/**
	 * Constructor for <code>AbstractStoreMode</code> initializing the id,
	 * name and visible id with empty strings.
	 */
	public AbstractStoreModel() {
		id = "";
		name = "";
		visible_id = "";
	}

	/**
	 * Sets the <code>devices</code> with which <code>AbstractStoreMode</code>
	 * is compatible.
	 */
	@Override
	public void setDevices(String devices) {
		this.devices = devices;
	}

	/**
	 * Returns the <code>HashMap</code> containing the {@link StoreResourceModel}'s for this
	 * store model.
	 */
	@Override
	public HashMap<String, StoreResourceModel> getResources() {
		if (resources == null) {
			// Created on first call with capacity 15, so callers always get a map.
			// getResourceForType and getResourcesKeys don't create it and return null instead.
			resources = new HashMap<String, StoreResourceModel>(15);
		}
		return resources;
	}

	/**
	 * Sets the resources for this {@link AbstractStoreModel}
	 * 
	 * @param resources
	 *            {@link HashMap} containing {@link StoreResourceModel}'s.
	 */
	@Override
	public void setResources(HashMap<String, StoreResourceModel> resources) {
		this.resources = resources;
	}

	@Override
	public float getVersion_max() {
		return version_max;
	}

	@Override
	public void setVersion_max(float version_max) {
		this.version_max = version_max;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setVisible_id(String visible_id) {
		this.visible_id = visible_id;

	}

	@Override
	public void setActive(boolean active) {
		this.active = active;

	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public short getVisible_id() {
		// Throws NumberFormatException for an empty, null, non-numeric or out-of-range value. The
		// default "" throws, and so does "40000".
		return Short.parseShort(visible_id);
	}

	@Override
	public StoreResourceModel getResourceForType(String type) {
		if (resources != null) {
			return resources.get(type);
		}
		return null;
	}

	@Override
	public Set<String> getResourcesKeys() {
		if (resources != null) {
			return resources.keySet();
		}
		return null;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	public void parseTag(String tagName, AttributeList attrs) {
		if ("store".equals(tagName)
				|| "category".equals(tagName)
				|| "item".equals(tagName)) {
			// A later store, category or item tag replaces all three values.
			id = attrs.getValue("id");
			name = attrs.getValue("name");
			visible_id = attrs.getValue("visible_id");
		} else if ("resource".equals(tagName)) {
			if (resources == null) {
				resources = new HashMap<String, StoreResourceModel>();
			}
			StoreResourceModel resource = new StoreResourceModel();
			// The resource reads its own fields from the same attributes.
			resource.parseTag(tagName, attrs);
			// zip resources are not kept
			if (resources != null && !resource.getType().equalsIgnoreCase("ipad_zip")) {
				// The ipad_zip check ignores case. Resources are keyed by type, so a second one of
				// the same type replaces the first.
				resources.put(resource.getType(), resource);
			}
		}
	}

	public void parseValue(String value) {
		// do nothing
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal models hash alike. The id is not counted,
		// so models with different ids can be equal.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((visible_id == null) ? 0 : visible_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because classes are compared, a subclass instance never equals a plain
		// AbstractStoreModel with the same fields.
		if (getClass() != obj.getClass())
			return false;
		AbstractStoreModel other = (AbstractStoreModel) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (visible_id == null) {
			if (other.visible_id != null)
				return false;
		} else if (!visible_id.equals(other.visible_id))
			return false;
		return true;
	}

	@Override
	public String getDevices() {
		return devices != null ? devices.toString() : null;
	}

	public void parseCustomTag(String tagName, AttributeList attrs) {

	}

	public void parseCustomValue(String name, String value) {

	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;

	}

	public boolean isIsnew() {
		return isnew;
	}

	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}

	public String getActive_bucket() {
		return active_bucket;
	}

	public void setActive_bucket(String active_bucket) {
		this.active_bucket = active_bucket;
	}

	@Override
	public void setLocal(boolean local) {
		// do nothing
	}

	@Override
	public boolean isLocal() {
		// Always false, since setLocal ignores its argument.
		return false;
	}

	@Override
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Override
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

}
