/*
 * Builds store, category and item models from SQLite cursor rows by reading columns at fixed
 * positions, passing every string through GapiStringCache.getCachedString. Each public create
 * method makes an empty model and hands it to a protected fill method. For items, a flag or the
 * _dont_show_in_store column picks between a proxy holding four fields and a full StoreItemModel.
 * Resource columns of the form "id,fileType" become StoreResourceModel map entries, and columns
 * whose names start with an underscore are copied as custom attributes. Store filling moves the
 * cursor to its first row itself, while item and category filling read whatever row the cursor is
 * on.
 */
package com.dalrinor.gapi.gamestore.models;

import android.database.Cursor;

import com.dalrinor.gapi.common.util.GapiStringCache;

/**
 * Factory class, used to create Models for store and GAPI mdodule from cursor.
 */
public class GapiModelFactory {
	
	/**
	 * Factory method to create a store model from curosr.
	 * 
	 * @param cursor - database cursor. (SQLLite)
	 * @return - Store model created out of cursor details.
	 */
	public StoreModel createStoreModel(Cursor cursor){
		// Always returns a model: with a null or empty cursor, fillStoreModel leaves it at its
		// defaults.
		StoreModel storeModel = new StoreModel();
		fillStoreModel(storeModel,cursor);
		return storeModel;
	}
	
	/**
	 * Every string column read by the factory goes through this overload, which reads the column
	 * and passes the text on to the String overload.
	 */
	protected String fetchCachedString(Cursor cursor, int index) {
		return fetchCachedString(cursor.getString(index)); 
	}
	
	/**
	 * Also used for strings built or split in code, such as file types and limit hours, so those
	 * pass through GapiStringCache.getCachedString like column values do.
	 */
	protected String fetchCachedString(String string) {
		return GapiStringCache.getCachedString(string);
		
	}
	/**
	 * Factory method to create store category details.
	 * 
	 * @param cursor - databbase cursor.
	 * @return {@link StoreCategoryModel} out of Cursor.
	 */
	public StoreCategoryModel createStoreCategoryModel(Cursor cursor){
		// Unlike createStoreModel, the cursor is not moved here, so the caller must already have
		// it on the wanted row.
		StoreCategoryModel categoryModel = new StoreCategoryModel();
		fillStoreCategoryModel(categoryModel,cursor);
		return categoryModel;
	}
	
	/**
	 * Factory method for creating a store item model.
	 * A lightweight proxy is created when lazy loading is enabled,
	 * otherwise a full {@link StoreItemModel} is filled from the cursor.
	 * 
	 * @param cursor - database cursor.
	 * @param lazyLoadingEnabled - if true, a proxy is created.
	 * @param storeName - name of the store the item belongs to.
	 * @return - {@link IStoreItemModel}
	 */
	public IStoreItemModel createStoreItemModel(Cursor cursor, boolean lazyLoadingEnabled, String storeName){
		// Passes forceCreate as false, so the _dont_show_in_store column can still turn a full
		// model into a proxy.
		return createStoreItemModel(cursor, lazyLoadingEnabled, storeName,false);
	}
	
	/**
	 * Creates a store item model. Unless lazy loading is already enabled or
	 * forceCreate is set, the "_dont_show_in_store" column decides whether
	 * a proxy is created.
	 * 
	 * @param cursor - database cursor.
	 * @param lazyLoadingEnabled - if true, a proxy is created.
	 * @param storeName - name of the store the item belongs to.
	 * @param forceCreate - if true, the "_dont_show_in_store" column is not checked.
	 * @return - {@link IStoreItemModel}
	 */
	public IStoreItemModel createStoreItemModel(Cursor cursor, boolean lazyLoadingEnabled, String storeName,boolean forceCreate){
		IStoreItemModel model;
		
		// The column is checked only when neither flag is set; if either is true, the caller's
		// choice stands.
		if(!lazyLoadingEnabled && !forceCreate){
			int index = cursor.getColumnIndex("_dont_show_in_store");
			// A missing column (index -1) or a store named SpecialItem in any letter case keeps
			// the full model. storeName must not be null here, since equalsIgnoreCase is called on
			// it.
			if(index!=-1 && !storeName.equalsIgnoreCase("SpecialItem")){
				String value = cursor.getString(index);
				// Only "1", after trimming, hides the item and yields a proxy. For example, " 1 "
				// gives a proxy, while "0", "true" or null give the full model.
				if(value!=null && value.trim().equals("1"))
					lazyLoadingEnabled = true;
				else
					lazyLoadingEnabled = false;
			}
		}
		
		// A proxy gets only id, visible id, visible-to and name. The full path also fills
		// resources, limits and custom attributes.
		if(lazyLoadingEnabled){
			model = instantiateStoreItemModelProxy(storeName);
			fillStoreItemModelProxy(model, cursor);
		}else{
			model = instantiateStoreItemModel();
			fillStoreItemModel(model, cursor);
		}
		
		return model;
	}
	
	/**
	 * The two instantiate methods are protected so a subclass can return other IStoreItemModel
	 * types; storeName is not read here.
	 */
	protected IStoreItemModel instantiateStoreItemModelProxy(String storeName){
		return new StoreItemProxy();
	}
	
	protected IStoreItemModel instantiateStoreItemModel(){
		return new StoreItemModel();
	}
	
	/**
	 * Reads only the first row. A null cursor, a null model or a cursor with no rows leaves the
	 * model untouched.
	 */
	protected void fillStoreModel(StoreModel storeModel,Cursor cursor){
		if(cursor!=null && storeModel!=null){
			if(cursor.moveToFirst()){
				storeModel.setId(fetchCachedString(cursor, GET_ID));
				storeModel.setVisible_id( fetchCachedString(cursor, GET_VISIBLE_ID));
				storeModel.setName(fetchCachedString(cursor, GET_NAME));
				// Flags are stored as integers, and only 1 counts as true; 0, 2 or -1 all give
				// false.
				storeModel.setActive(cursor.getInt(GET_ACTIVE) == 1);
				storeModel.setDevices(fetchCachedString(cursor, GET_DEVICE_LIST));
				storeModel.setPosition(cursor.getInt(GET_POSITION));
				StoreResourceModel resourceModel = new StoreResourceModel();
				String storeThumbnailPath = fetchCachedString(cursor, GET_THUMBNAIL_PATH);
				if(storeThumbnailPath!=null){
					// The column holds "resourceId,fileType". For example, "abc,png" gives id
					// "abc" and fileType "png". A value with any other number of parts, such as
					// "abc" or "a,b,c", adds no thumb entry.
					String[] splittedRes = storeThumbnailPath.split(",");
					if(splittedRes.length==2){
						if(storeThumbnailPath!=null && !"".equalsIgnoreCase(storeThumbnailPath)){
							resourceModel.id = splittedRes[0];
							resourceModel.fileType = fetchCachedString(splittedRes[1]);
							resourceModel.type = 1;
							resourceModel.name = "thumb";
							storeModel.getResources().put("thumb",resourceModel);
						}
					}
				}
				
				storeThumbnailPath = fetchCachedString(cursor, GET_DEFAULT_ZIP_PATH);
				if(storeThumbnailPath!=null){
					// When the thumb entry was stored, a new object is made so that filling the
					// zip resource does not overwrite the object already kept under "thumb".
					if(resourceModel.getName().equals("thumb"))
						resourceModel = new StoreResourceModel();
					String[] splittedRes = storeThumbnailPath.split(",");
					if(splittedRes.length==2){
							if(storeThumbnailPath!=null && !"".equalsIgnoreCase(storeThumbnailPath)){
							resourceModel.id = splittedRes[0];
							resourceModel.fileType = fetchCachedString(splittedRes[1]);
							resourceModel.type = 2;
							resourceModel.name = "default_zip";
							storeModel.getResources().put("default_zip",resourceModel);
						}
					}
				}
			}
		}
	}

	
	/**
	 * Sets the proxy item's basic attributes.
	 * 
	 * @param proxy - {@link IStoreItemModel} instance.
	 * @param cursor - cursor containing information.
	 */
	protected void fillStoreItemModelProxy(IStoreItemModel proxy,Cursor cursor){
		((IStoreModel)proxy).setId(fetchCachedString(cursor, GET_ITEM_ID));
		// These use the same item column indexes as fillStoreItemModel, so the proxy and the full
		// model read the same layout.
		proxy.setVisible_id(fetchCachedString(cursor, GET_ITEM_VISIBLE_ID));
		proxy.setVisibleTo(fetchCachedString(cursor, GET_ITEM_VISIBLE_TO));
		proxy.setName(fetchCachedString(cursor, GET_ITEM_NAME));	
	}

	
	/**
	 * Fills a store item model with the details from the cursor,
	 * primarily used for showing items information in store.
	 * 
	 * @param item - item model to fill.
	 * @param cursor - databbase cursor.
	 */
	protected void fillStoreItemModel(IStoreItemModel item,Cursor cursor){
		if(cursor!=null && item!=null){
			item.setId(fetchCachedString(cursor, GET_ITEM_ID));
			// The category visible id is narrowed to a short, so values outside -32768..32767 wrap
			// around; for example, 70000 becomes 4464.
			item.setCategorVisibleId((short)(cursor.getInt(GET_ITEM_CATEGORY_VISIBLE_ID)));
			item.setVisible_id( fetchCachedString(cursor, GET_ITEM_VISIBLE_ID));
			((ICommonModel)item).setName(fetchCachedString(cursor, GET_ITEM_NAME));
			((ICommonModel)item).setDescription(fetchCachedString(cursor, GET_ITEM_DESCRIPTION));
			((ICommonModel)item).setActive(cursor.getInt(GET_ITEM_ACTIVE) == 1);
			item.setisNew(cursor.getInt(GET_IS_NEW)==1);
			((ICommonModel)item).setLocal(cursor.getInt(GET_ITEM_IS_LOCAL) == 1);
			((ICommonModel)item).setVisibleTo(fetchCachedString(cursor, GET_ITEM_VISIBLE_TO));
			((ICommonModel)item).setPosition(cursor.getInt(GET_ITEM_POSITION));
			item.setActiveBucket(fetchCachedString(cursor, GET_ITEM_ACTIVE_BUCKET));
			
			/*We are setting limit parameters for the instance here*/
			
			item.setLimitType(fetchCachedString(cursor, ITEM_LIMIT_TYPE));
			item.setLimitStartTime(fetchCachedString(cursor, ITEM_LIMIT_STARTTIME));
			// The hour count is read as an int and turned back into text; for example, 24 becomes
			// "24".
			String noHours = ""+cursor.getInt(ITEM_LIMIT_NO_OF_HOURS);
			item.setLimitNoOfHours(fetchCachedString(noHours));
			
			StoreResourceModel resourceModel = new StoreResourceModel();
			String thumbPath;
			// The thumbnail column is read again through fetchCachedString at each check. As for
			// stores, exactly two comma-separated parts are needed.
			if(fetchCachedString(cursor, GET_ITEM_THUMBNAIL_PATH)!=null){
				thumbPath = fetchCachedString(cursor, GET_ITEM_THUMBNAIL_PATH);
				String[] splittedRes = thumbPath.split(",");
				if(splittedRes.length==2){
					if(fetchCachedString(cursor, GET_ITEM_THUMBNAIL_PATH)!=null 
							&& !"".equalsIgnoreCase(fetchCachedString(cursor, GET_ITEM_THUMBNAIL_PATH))){
						resourceModel.id = splittedRes[0]; // resource Id
						resourceModel.fileType = fetchCachedString(splittedRes[1]);
						resourceModel.type = 1;
						resourceModel.name = "thumb";
						item.getResources().put("thumb",resourceModel);
					}
				}
			}
			
			// parseMultiValueAttribute returns null for an empty value or one without a comma,
			// which the null check below covers.
			if(fetchCachedString(cursor, GET_ITEM_DEFAULT_ZIP)!=null 
					&& !"".equalsIgnoreCase(fetchCachedString(cursor, GET_ITEM_DEFAULT_ZIP))){
				String[] splittedRes = parseMultiValueAttribute(fetchCachedString(cursor, GET_ITEM_DEFAULT_ZIP), ",");
				if(splittedRes!=null && splittedRes.length==2){
					// As for stores, a new object keeps the thumb entry from being overwritten.
					if(resourceModel.getName().equals("thumb"))
						resourceModel = new StoreResourceModel();
					resourceModel.id = splittedRes[0]; // resource Id
					resourceModel.fileType = fetchCachedString(splittedRes[1]);
					resourceModel.type = 2;
					resourceModel.name = "default_zip";
					item.getResources().put("default_zip",resourceModel);
				}
			}
			
			/*
			 * Adding the custom attributes 
			 */
			addCustomAttributes(item,cursor);
		}
	}

	/**
	 * Copies every column whose name starts with an underscore into the model's attributes, keyed
	 * by the column name. For example, _dont_show_in_store holding "1" becomes the attribute
	 * "_dont_show_in_store" → "1". Other columns are read only through the fixed indexes.
	 */
	private void addCustomAttributes(ICommonModel item,
			Cursor cursor) {
		String[] columns = cursor.getColumnNames();
		for(int index=0;index<columns.length;index++){
			String columnName = columns[index];
			
			if(columnName.startsWith("_")){
				int colIndex = cursor.getColumnIndex(columnName);
				item.addAttribute(fetchCachedString(columnName), 
						fetchCachedString(cursor, colIndex));
			}
		}
	}
	

	/**
	 * Works on the cursor's current row and does nothing if either argument is null.
	 */
	protected void fillStoreCategoryModel(StoreCategoryModel category,Cursor cursor){
		if(cursor!=null && category!=null){
			category.setId(fetchCachedString(cursor, GET_CATEGORY_ID));
			((IStoreModel)category).setVisible_id(fetchCachedString(cursor, GET_CATEGORY_VISIBLE_ID));
			((IStoreModel)category).setName(fetchCachedString(cursor, GET_CATEGORY_NAME));
			((ICommonModel)category).setDescription(fetchCachedString(cursor, GET_CATEGORY_DESCRIPTION));
			((IStoreModel)category).setActive(cursor.getInt(GET_CATEGORY_ACTIVE) == 1);
			category.setIsnew(cursor.getInt(GET_CATEGORY_IS_NEW)==1);
			((IStoreModel)category).setLocal(cursor.getInt(GET_CATEGORY_IS_LOCAL) == 1);
			((ICommonModel)category).setVersion_min(cursor.getFloat(GET_CATEGORY_VERSION_MIN));
			
			((IStoreModel)category).setPosition(cursor.getInt(GET_CATEGORY_POSITION));
			((IStoreModel)category).setVersion_max(cursor.getFloat(GET_CATEGORY_VERSION_MAX));
			category.setVisibleTo(fetchCachedString(cursor, GET_CATEGORY_VISIBLE_TO));
			
			StoreResourceModel resourceModel = new StoreResourceModel();
			// Unlike stores and items, the category thumbnail goes through
			// parseMultiValueAttribute, and it must still split into exactly two parts.
			if(fetchCachedString(cursor, GET_CATEGORY_THUMBNAIL_PATH_1)!=null 
					&& !"".equalsIgnoreCase(fetchCachedString(cursor, GET_CATEGORY_THUMBNAIL_PATH_1))){
				String[] splittedRes = parseMultiValueAttribute(fetchCachedString(cursor, GET_CATEGORY_THUMBNAIL_PATH_1), ","); 
				if(splittedRes!=null && splittedRes.length==2){
					resourceModel.id = splittedRes[0]; // resource Id
					resourceModel.fileType = fetchCachedString(splittedRes[1]);
					resourceModel.type = 1;
					resourceModel.name = "thumb";
					category.getResources().put("thumb",resourceModel);
				}
			}
			
			if(fetchCachedString(cursor, GET_CATEGORY_DEFAULT_ZIP_PATH_1)!=null 
					&& !"".equalsIgnoreCase(fetchCachedString(cursor, GET_CATEGORY_DEFAULT_ZIP_PATH_1))){
				String[] splittedRes = parseMultiValueAttribute(fetchCachedString(cursor, GET_CATEGORY_DEFAULT_ZIP_PATH_1), ",");
				if(splittedRes!=null && splittedRes.length==2){
					if(resourceModel.getName().equals("thumb"))
						resourceModel = new StoreResourceModel();
					resourceModel.id = splittedRes[0]; // resource Id
					resourceModel.fileType = fetchCachedString(splittedRes[1]);
					resourceModel.type = 2;
					resourceModel.name = "default_zip";
					// The category's default zip is put under the key "zip", while store and item
					// models use "default_zip", so lookups must use the key that matches the model
					// type.
					category.getResources().put("zip",resourceModel);
				}
			}
			
			
			// Underscore-prefixed columns become category attributes in the same way as for items.
			addCustomAttributes(category, cursor);
		}
	}

	/**
	 * Returns null unless resourceDetails is non-empty and contains delim. Otherwise it returns
	 * String.split(delim), where delim is treated as a regular expression and trailing empty parts
	 * are dropped, so "abc," yields one part.
	 */
	private String[] parseMultiValueAttribute(String resourceDetails, String delim){
		String[] resValues = null;
		if(resourceDetails!=null){
			if(resourceDetails.length()>0){
				if(resourceDetails.contains(delim)){
					resValues = resourceDetails.split(delim);
					if(resValues.length>0){
					
					}
				}
			}
		}
		return resValues;
	}
	
	/**
	 * Stores所定义的缓存索引
	 */
	private static final int GET_ID = 0;	
	/**
	 * Store columns are read by position, so these values must match the column order of the query
	 * behind the cursor.
	 */
	private static final int GET_VISIBLE_ID = 2;
	private static final int GET_NAME = 3;
	private static final int GET_ACTIVE = 8;
	private static final int GET_POSITION = 9;
	private static final int GET_THUMBNAIL_PATH = 12;
	private static final int GET_DEFAULT_ZIP_PATH = 13;
	private static final int GET_DEVICE_LIST = 16;
	
	
	
	/**
	 * StoreCategories的所对应的缓存索引
	 */
	private static final int GET_CATEGORY_ID = 0;
	/**
	 * Category column positions are read by fillStoreCategoryModel and must follow the category
	 * query's column order.
	 */
	private static final int GET_CATEGORY_VISIBLE_ID = 1;
	private static final int GET_CATEGORY_NAME = 2;
	private static final int GET_CATEGORY_DESCRIPTION = 3;
	private static final int GET_CATEGORY_ACTIVE = 4;
	private static final int GET_CATEGORY_IS_NEW = 5;
	private static final int GET_CATEGORY_IS_LOCAL = 6;
	private static final int GET_CATEGORY_POSITION = 7;
	private static final int GET_CATEGORY_VERSION_MIN = 8;
	private static final int GET_CATEGORY_VERSION_MAX = 9;
	private static final int GET_CATEGORY_VISIBLE_TO = 10;
	//new resources
	private static final int GET_CATEGORY_THUMBNAIL_PATH_1 = 17;
	private static final int GET_CATEGORY_DEFAULT_ZIP_PATH_1 = 18;
	
	/**
	 * Item所对应的缓存索引
	 */
	private static final int GET_ITEM_ID = 0;
	/**
	 * Item column positions are shared by fillStoreItemModel and fillStoreItemModelProxy.
	 */
	private static final int GET_ITEM_CATEGORY_VISIBLE_ID = 1;
	private static final int GET_ITEM_VISIBLE_ID = 2;
	private static final int GET_ITEM_NAME = 3;
	private static final int GET_ITEM_DESCRIPTION = 4;
	private static final int GET_ITEM_ACTIVE = 5;
	private static final int GET_IS_NEW = 6;
	private static final int GET_ITEM_IS_LOCAL = 7;
	private static final int GET_ITEM_POSITION = 8;
	private static final int GET_ITEM_VISIBLE_TO = 11;
	private static final int GET_ITEM_ACTIVE_BUCKET = 12;
	/**
	 * These columns hold the item's limit type, start time and hour count, which are read as
	 * strings except the hours.
	 */
	private static final int ITEM_LIMIT_TYPE = 15;
	private static final int ITEM_LIMIT_STARTTIME = 16;
	private static final int ITEM_LIMIT_NO_OF_HOURS = 17;
	//new resources
	private static final int GET_ITEM_THUMBNAIL_PATH = 19;
	private static final int GET_ITEM_DEFAULT_ZIP = 20;
	
}
