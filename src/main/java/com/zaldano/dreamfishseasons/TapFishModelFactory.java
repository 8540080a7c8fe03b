/*
 * Builds store models from database cursors, swapping in the game's item classes and adding buy
 * and sell prices parsed from delimited text columns. Items are created as StoreVirtualItem, and
 * proxies for a store named "breeded" are created as StoreVirtualItemBreededProxy. Each fill
 * override runs the base fill first and then sets the extra fields. Price text is a list of
 * records split on "|", and each record is a comma-separated list of fields.
 */
package com.zaldano.dreamfishseasons;

import android.database.Cursor;

import com.dalrinor.gapi.common.util.GapiStringCache;
import com.dalrinor.gapi.gamestore.models.GapiModelFactory;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreItemPriceModel;
import com.dalrinor.gapi.gamestore.models.StoreItemProxy;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.bean.StoreVirtualItemBreededProxy;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.HashMap;

public class TapFishModelFactory extends GapiModelFactory {
	
	private static final String FIELD_DELIMITER			=	",";
	/**
	 * Escaped because split takes a regular expression, where a bare "|" would match the empty
	 * string between every pair of characters.
	 */
	private static final String RECORD_DELIMITER		=	 "\\|";

	@Override
	protected StoreItemModel instantiateStoreItemModel() {
		return new StoreVirtualItem();
	}

	@Override
	public StoreModel createStoreModel(Cursor cursor) {
		StoreModel sm = super.createStoreModel(cursor);
		if(sm != null) {
			sm.getName().equalsIgnoreCase("newevent");
		}
		return sm;
	}

	@Override
	protected void fillStoreItemModel(IStoreItemModel model, Cursor cursor) {
		if (cursor == null || model == null) return;
		super.fillStoreItemModel(model, cursor);

		// The cast holds for models made by instantiateStoreItemModel, which returns
		// StoreVirtualItem.
		StoreVirtualItem modelVirtual = (StoreVirtualItem) model;
		modelVirtual.setBuyPrice(getBuyPriceModels(model.getActiveBucket(),fetchCachedString(cursor,  13)));
		modelVirtual.setSellPrice(getSellPriceModel(fetchCachedString(cursor,  14)));
	}
	
	/**
	 * Each non-empty record is a currency followed by a value, and the last such record wins. For
	 * example, "coins,10|cash,2" gives cash at 2, and an empty string gives null.
	 */
	private StoreItemPriceModel getSellPriceModel(String pricingDetails) {
		String strRepresentation = pricingDetails;
		String[] records =	strRepresentation.split(RECORD_DELIMITER);
		StoreItemPriceModel salePrice = null;
		int noOfRecords	=	records.length;
		for(int i=0; i<noOfRecords;i++) {
			if(!records[i].equals("")) {
				String[] fields	=	records[i].split(FIELD_DELIMITER);
				if(fields != null && fields.length > 0) {
					String strCurrency	= GapiStringCache.getCachedString(fields[0].trim());
					String strValue		= fields[1].trim();
					salePrice	=	new StoreItemPriceModel(strCurrency, TapFishUtil.parseFloat(strValue));
				}
			}
		}
		return salePrice;
	}
	
	private HashMap<String,StoreItemPriceModel> getBuyPriceModels(String activeBucket,String pricingDetails) {
		
		// Lowercased first, so bucket and currency keys come out in lowercase whatever case the
		// source uses.
		String[] records	=	pricingDetails.toLowerCase().split(RECORD_DELIMITER);
		HashMap<String,StoreItemPriceModel> pricingMap	=	new HashMap<String,StoreItemPriceModel>(2);
		int noOfRecords	=	records.length;
		for(int i=0; i<noOfRecords;i++) {
			if(!records[i].equals("")) {
				String[] fields	=	records[i].split(FIELD_DELIMITER);
				if(fields != null && fields.length > 0) {	
					String strBucket	=	GapiStringCache.getCachedString(fields[0].trim());
					String strCurrency	= 	GapiStringCache.getCachedString(fields[1].trim());
					String strValue		= 	fields[2].trim();
					// Each record is bucket, currency, value and is stored under the key
					// bucket_currency. For example, "Default,Coins,25|sale,cash,3" gives
					// "default_coins" at 25 and "sale_cash" at 3; a later record with the same key
					// replaces the earlier one.
					if(strBucket != null && strCurrency.equalsIgnoreCase("coins") && (strBucket.equalsIgnoreCase("default") ||strBucket.equalsIgnoreCase(activeBucket)))
						pricingMap.put(GapiStringCache.getCachedString(strBucket + "_"+ strCurrency),new StoreItemPriceModel(strCurrency, TapFishUtil.parseFloat(strValue)));
					else if(strBucket != null)
						pricingMap.put(GapiStringCache.getCachedString(strBucket + "_" + strCurrency), new StoreItemPriceModel(strCurrency, TapFishUtil.parseFloat(strValue)));
				}
			}
		}
		return pricingMap;
	}

	@Override
	protected void fillStoreItemModelProxy(IStoreItemModel model, Cursor cursor) {
		// The base fill runs for every proxy; only breeded proxies get the extra fields below.
		super.fillStoreItemModelProxy(model, cursor);
		if(!(model instanceof StoreVirtualItemBreededProxy)) return;
		StoreVirtualItemBreededProxy virtualItem = (StoreVirtualItemBreededProxy)model;
		String[] columnNames = cursor.getColumnNames();
		
		virtualItem.setSellPrice(getSellPriceModel(fetchCachedString(cursor,  14)));
		
		// Columns are matched by name, so their order in the cursor does not matter.
		for (int i = 0; i < columnNames.length; i++) {
			String columnName = columnNames[i];
			int idx = cursor.getColumnIndex(columnName);
			if (columnName.equals("_parentx")) {
				// Parsed as a short, so a value that is not a number throws NumberFormatException.
				virtualItem.setParentX(Short.parseShort(fetchCachedString(cursor, idx)));
			}
			if (columnName.equals("_parenty")) {
				virtualItem.setParentY(Short.parseShort(fetchCachedString(cursor, idx)));
			}
			if (columnName.equals("_timetoadulthood")) {
				virtualItem.setTimeToAdultHood(fetchCachedString(cursor, idx));
			}
		}
	}

	@Override
	protected IStoreItemModel instantiateStoreItemModelProxy(String storeName) {
		IStoreItemModel storeModel;
		// The name is trimmed and compared ignoring case, so " Breeded " selects the breeded
		// proxy; null or any other name gives a plain StoreItemProxy.
		if (storeName != null
				&& storeName.trim().equalsIgnoreCase("breeded"))
			storeModel = new StoreVirtualItemBreededProxy();
		else
			storeModel = new StoreItemProxy();
		return storeModel;
	}
}
