package com.dalrinor.gapi.gamestore.models;

/**
 * Interface for all attributes common to category and item.
 * The model contains basically the interface.
 */
public interface ICommonModel extends IStoreModel {
	
	/**
	 * @return {@link String}
	 */
	public abstract String getDescription();
	
	/**
	 * @param category_description
	 */
	public abstract void setDescription(String category_description);
	
	/**
	 * @return {@link Float}
	 */
	public abstract float getVersion_min();
	
	/**
	 * @param version_min
	 */
	public abstract void setVersion_min(float version_min);
		
	/**
	 * @return {@link Integer}
	 */
	public abstract int getUnlockLevelNo();
	
	/**
	 * @param level
	 */
	public abstract void setUnlockLevelNo(int level);
		
	/**
	 * 注意这里是覆盖父接口版本的函数
	 * @return {@link Float}
	 */
	@Override
	public abstract float getVersion_max();
		
	/**
	 * @return {@link String}
	 */
	public abstract String getVisibleTo();

	/**
	 * @param visibleTo
	 */
	public abstract void setVisibleTo(String visibleTo);
	
	/**
	 * 获取附加属性的函数,有存在返回不为空，否则返回NULL
	 * @param key
	 * @return
	 */
	public abstract String getAttribute(String key);
	/**
	 * 设置附加属性的接口函数
	 * @param key
	 * @param value
	 */
	public abstract void addAttribute(String key,String value);
}
