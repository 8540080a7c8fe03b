/*
 * Reads the game store catalog from an SQLite file into models: one active store, its visible
 * categories keyed by visible id, and each category's visible items. fetchStoreModelHierarchy is
 * the entry point. It opens the shared handle and calls fetchStoreCategoryModel, which calls the
 * two-argument fetchStoreItemModel for each category row, and it closes the handle only after the
 * whole tree is built. The public single-item and breeding lookups each open and close the handle
 * themselves. Rows with visibility "qa" are kept only for QA users, "all" rows are always kept,
 * and any other value is dropped.
 */
package com.dalrinor.gapi.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.GapiModelFactory;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreDatabaseManager {
	private SQLiteDatabase dbHandle;
	private String databaseFullName = null;
	/**
	 * Static, so it is shared by every instance; fetchStoreModelHierarchy sets it to false when no
	 * active store row exists.
	 */
	public static boolean isVisible = true;

	public StoreDatabaseManager(String dbName, String db_location) {
		try {

			// Location and name are joined as given with no separator inserted, so the location
			// must already end with one.
			StringBuilder databasePathBuff = new StringBuilder(db_location);
			databasePathBuff.append(dbName);
			databaseFullName = databasePathBuff.toString();

		} catch (SQLiteException ex) {
			GapiLog.e("StoreDatabaseManager", ex);
		}
	}

	// open the Database

	private boolean openDatabase() {
		boolean result = false;
		try {
			// An existing handle is reused without checking isOpen; closeDatabase nulls the field
			// so that a later call opens the file afresh. Any SQLiteException yields false instead
			// of propagating.
			if (dbHandle == null) {
				dbHandle = SQLiteDatabase.openDatabase(databaseFullName, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			result = dbHandle.isOpen();
		} catch (SQLiteException ex) {
			result = false;
			GapiLog.e("StoreDatabaseManager", ex);
		}
		return result;
	}

	private void closeDatabase() {
		if (dbHandle != null && dbHandle.isOpen()) {
			SQLiteDatabase.releaseMemory();
			dbHandle.close();
		}
		// Nulling the field even when the handle was already closed stops openDatabase from
		// returning a stale closed handle.
		dbHandle = null;
	}


	// fetch all the store,its category and items under the respective category

	public StoreModel fetchStoreModelHierarchy() {
		StoreModel storeModel = null;
		Cursor cursor = null;
		try {
			// The database stays open through the whole category and item load below, because the
			// nested fetches reuse this handle.
			if (openDatabase()) {
				GapiModelFactory factory = Gapi.getInstance().getModelFactory();
				cursor = dbHandle
						.rawQuery("select * from store where is_active = 1",
								null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						// Only one store model is built, from this cursor, even if several active
						// rows exist.
						storeModel = factory.createStoreModel(cursor);
						GapiLog.i("debug", storeModel.getName());
						
						// This must run before the finally block closes the database, because item
						// loading uses dbHandle without opening it.
						storeModel.categoryList = fetchStoreCategoryModel(storeModel);
					} else {
						isVisible = false;
					}
				}
			}
		} catch (SQLiteException sqlex) {
			
			// Rethrown unchanged; the finally block still closes the cursor and the database on
			// the way out.
			throw sqlex;
		} 
		finally{
			if(cursor!=null &&  !cursor.isClosed())
				cursor.close();
			closeDatabase();
		}

		// Null when the database cannot be opened or no active store row exists.
		return storeModel;
	}

	

	//fetch the catergory model
	protected HashMap<String, StoreCategoryModel> fetchStoreCategoryModel(
			StoreModel storeModel) throws SQLiteException {
		// Stays null if the database cannot be opened, so callers get null rather than an empty
		// map.
		HashMap<String, StoreCategoryModel> storeCategoryList = null;
		Cursor cursor = null;
		GapiModelFactory factory = Gapi.getInstance().getModelFactory();
		// The database is not closed here; the open handle is needed by fetchStoreItemModel and is
		// closed by the caller.
		if(openDatabase()){
			try {
				
				cursor = dbHandle.rawQuery("select * from category where is_active = 1 ",null);
				// Sized one above the row count. A duplicate visible id overwrites the earlier
				// entry.
				storeCategoryList = new HashMap<String, StoreCategoryModel>(cursor.getCount()+1);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							StoreCategoryModel storeCategoryModel = factory.createStoreCategoryModel(cursor);
							boolean isLazyLoadItem = false;

							// Check for Breeding Category
							if (storeCategoryModel.getName().toLowerCase().indexOf("breeded") != -1) {
								isLazyLoadItem = true;
							}

							// Check for _dont_show_in_store attribute
							if (!isLazyLoadItem) {
								// Otherwise the attribute decides: " 1 " trims to "1" and makes
								// the category lazy, while a missing attribute or "0" leaves it
								// eager.
								String LazyLoadingAtt = storeCategoryModel.getAttribute("_dont_show_in_store");
								if (LazyLoadingAtt != null) {
									if (LazyLoadingAtt.trim().equalsIgnoreCase("1")) {
										isLazyLoadItem = true;
									}
								}
							}

							// The store link is set before item loading because items read the
							// store name and the store visible id through it.
							storeCategoryModel.store = storeModel;
							storeCategoryModel.items = fetchStoreItemModel(storeCategoryModel, isLazyLoadItem);
							// Items are loaded even for categories that the visibility filter
							// below then drops.
							if (storeCategoryModel.visibleTo.equalsIgnoreCase("qa")) {
								ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;							
								if (responseObject.isQAuser()) {
									// Keys are the decimal text of the visible id, so id 12
									// becomes "12".
									storeCategoryList.put(storeCategoryModel.getVisible_id()+"", storeCategoryModel);
								}
							} else if (storeCategoryModel.visibleTo.equalsIgnoreCase("all")){
								storeCategoryList.put(storeCategoryModel.getVisible_id()+"", storeCategoryModel);
							}

						} while (cursor.moveToNext());
					}
				}
			} catch (SQLiteException sqlex) {
				GapiLog.e(StoreDatabaseManager.class.getName(), sqlex);
				throw sqlex;
			}
			finally{
				if(cursor!=null && !cursor.isClosed())
					cursor.close();
			}
			
		}
		return storeCategoryList;
	}

	/**
	 * Precondition: dbHandle must already be open, because this overload queries it directly;
	 * fetchStoreCategoryModel provides that. The returned map is never null and is empty when no
	 * row matches.
	 */
	protected HashMap<String, IStoreItemModel> fetchStoreItemModel(StoreCategoryModel categoryModel, boolean isLazyLoadItem) throws SQLiteException {
		
		HashMap<String, IStoreItemModel> storeItemList = new HashMap<String, IStoreItemModel>(5);
		Cursor cursor = null;		

		GapiModelFactory factory = Gapi.getInstance().getModelFactory();
		String query = "SELECT * FROM store_item WHERE is_active = 1 and cat_visible_id = ?";
		// The category's short visible id is bound as a string parameter rather than built into
		// the SQL text.
		String param[] = {Short.toString(categoryModel.getVisible_id())};
		try {
			cursor = dbHandle.rawQuery(query, param);
			IStoreItemModel storeItemModel = new StoreItemModel();
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						// The lazy flag and the store name pass through to the factory, and the
						// store visible id comes from the category's store link.
						storeItemModel = factory.createStoreItemModel(cursor, isLazyLoadItem, categoryModel.store.getName());
						storeItemModel.setCategory(categoryModel);
						storeItemModel.setStoreVisibleId(categoryModel.getStore().getVisible_id());
						// Same visibility rule as for categories: "qa" rows only for QA users,
						// "all" rows always, anything else skipped.
						if(storeItemModel.getVisibleTo().equalsIgnoreCase("qa") ){
							ConnectResponseModel responseObject = GapiConfig.getInstance().responseObject;
							if(responseObject.isQAuser())
								storeItemList.put(storeItemModel.getVisible_id()+"", storeItemModel);
						}else if(storeItemModel.getVisibleTo().equalsIgnoreCase("all")){
							storeItemList.put(storeItemModel.getVisible_id()+"", storeItemModel);
							
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLiteException sqlex) {
			GapiLog.e(StoreDatabaseManager.class.getName(), sqlex);
			// Logged and rethrown, so the failure reaches fetchStoreCategoryModel and then the
			// hierarchy caller.
			throw sqlex;
		}finally{
			if(cursor!=null && !cursor.isClosed())
				cursor.close();
		}
		
		return storeItemList;
	}

	/**
	 * Looks up one item by category and id, with no is_active or visibility filter, and opens and
	 * closes the database itself.
	 */
	public IStoreItemModel fetchStoreItemModel(StoreCategoryModel categoryModel, String item_id) {
		IStoreItemModel storeItemModel = null;
		Cursor cursor = null;
		GapiModelFactory factory = Gapi.getInstance().getModelFactory();
		String query = "SELECT * FROM store_item WHERE cat_visible_id = ? and id = ?";
		String param[] = {Short.toString(categoryModel.getVisible_id()),item_id};
		try {
			if(openDatabase()){
				cursor = dbHandle.rawQuery(query, param);
				// When no row matches, the caller gets this empty model. The result is null only
				// when the database cannot be opened or an SQLiteException occurs.
				storeItemModel = new StoreItemModel();
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						// Only the first matching row is used, through the factory overload that
						// takes a trailing true.
						storeItemModel = factory.createStoreItemModel(cursor, false, categoryModel.store.getName(),true);
						storeItemModel.setCategory(categoryModel);
						storeItemModel.setStoreVisibleId(categoryModel.getStore().getVisible_id());
					}
				}
			}
		} catch (SQLiteException sqlex) {
			GapiLog.e(StoreDatabaseManager.class.getName(), sqlex);
			storeItemModel = null;
		}finally{
			if(cursor!=null && !cursor.isClosed())
				cursor.close();
			// The handle is closed after each lookup, so every call reopens the file.
			closeDatabase();			
		}
		return storeItemModel;
	}

	/**
	 * Finds items bred from the given parent id. For id 7 it matches rows with _parentx 7 or
	 * _parenty 7, in any category and without the active filter.
	 */
	public ArrayList<StoreItemModel> fetchBreededStoreItemByParentId(StoreCategoryModel category, short itemUserId) {
		
		ArrayList<StoreItemModel> result = new ArrayList<StoreItemModel>();
		Cursor cursor = null;
		GapiModelFactory factory = Gapi.getInstance().getModelFactory();
		String query = "select * from store_item where _parentx = ? or _parenty = ?";
		String param[] = {Short.toString(itemUserId),Short.toString(itemUserId)};
		try {
			if(openDatabase()){
				cursor = dbHandle.rawQuery(query, param);
				IStoreItemModel storeItemModel = new StoreItemModel();
				// Returning here still runs the finally block, so the cursor and the database are
				// closed.
				if (cursor == null ||  cursor.getCount() <= 0) {
					return result;
				}
				// A fresh cursor sits before the first row, so moveToNext alone visits every row.
				while (cursor.moveToNext()) {
					storeItemModel = factory.createStoreItemModel(cursor, false, category.store.getName());
					storeItemModel.setCategory(category);
					// The factory result must be a StoreItemModel for this cast to hold.
					result.add((StoreItemModel) storeItemModel);
				}
			}
		} catch (SQLiteException sqlex) {				
			// Errors are logged, and whatever rows were added so far are returned.
			GapiLog.e(StoreDatabaseManager.class.getName(), sqlex);
		}finally{
			if(cursor!=null && !cursor.isClosed())
				cursor.close();
			closeDatabase();
			
		}
		return result;
	}

	/**
	 * Matches the parent pair in either order: ids 3 and 9 find rows with parents 3 and 9 or with
	 * parents 9 and 3.
	 */
	public ArrayList<StoreItemModel> fetchBreededStoreCombination(StoreCategoryModel category,short itemUserId,short partnerId){
		ArrayList<StoreItemModel> result = new ArrayList<StoreItemModel>();
		Cursor cursor = null;
		GapiModelFactory factory = Gapi.getInstance().getModelFactory();
		String query = "select * from store_item where (_parentx = ? and _parenty = ?) or (_parentx = ? and _parenty = ?)";
		// The four parameters follow the query order: the user id and the partner for the first
		// pair, then the same two reversed for the second.
		String param[] = {Short.toString(itemUserId),Short.toString(partnerId),Short.toString(partnerId),Short.toString(itemUserId)};
		try {
			if(openDatabase()){
				cursor = dbHandle.rawQuery(query, param);
				
				 IStoreItemModel storeItemModel = new StoreItemModel();
				if (cursor != null && cursor.getCount() > 0) {
					
					while (cursor.moveToNext()) {
						
						storeItemModel = factory.createStoreItemModel(cursor, false, category.store.getName());
						
						storeItemModel.setCategory(category);
						result.add((StoreItemModel) storeItemModel);
					}
				}
			}
		} catch (SQLiteException sqlex) {
			// As in the single-parent lookup, failures are logged and the partial list is returned
			// after the finally block closes everything.
			GapiLog.e(StoreDatabaseManager.class.getName(), sqlex);
		}finally{
			if(cursor!=null && !cursor.isClosed())
				cursor.close();
			closeDatabase();
			
		}
		return result;
	}

}
