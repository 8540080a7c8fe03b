/*
 * A plain data holder for one stored gift: the virtual item string, the time it was given, the
 * bundle type and a numeric id. Its setters and getters read and write each field directly.
 */
package com.zaldano.dreamfishseasons.popup.GoogleInappGifts;

/**
 * Holds the information of a gift.
 */
public class GoogleInappGiftInfo {
	private int id;
	private String giftVirtualItem;
	private long giftTime;
	private String bundleType;

	/**
	 * Leaves id at its default of 0 until setId is called. The no-argument constructor below
	 * leaves every field at its default, null or 0.
	 */
	public GoogleInappGiftInfo(String aGfitvirtualitem, long aGiftTime,
			String aBundleType) {
		this.giftVirtualItem = aGfitvirtualitem;
		this.giftTime = aGiftTime;
		this.bundleType = aBundleType;
	}

	public GoogleInappGiftInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGiftVirtualItem() {
		return giftVirtualItem;
	}

	public void setGiftVirtualItem(String giftVirtualItem) {
		this.giftVirtualItem = giftVirtualItem;
	}

	public long getGiftTime() {
		return giftTime;
	}

	public void setGiftTime(long giftTime) {
		this.giftTime = giftTime;
	}

	public String getBundleType() {
		return bundleType;
	}

	public void setBundleType(String bundleType) {
		this.bundleType = bundleType;
	}

}
