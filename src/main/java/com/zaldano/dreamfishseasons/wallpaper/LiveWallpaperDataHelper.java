/*
 * Keeps a small SQLite store of what the live wallpaper draws, with one table each for fish,
 * plants, decorations, the background and the tank. A single shared instance opens the database
 * once, and the first open creates the tables and seeds default rows. The insert methods look up
 * each bean's store item by store, category and item id, then write its local flag, path and
 * animation data together with the bean's ids and placement. The get methods read rows back by
 * column position into the lightweight inner item classes. The database methods catch and log
 * exceptions rather than throw them, so callers see null, empty or default results instead.
 */
package com.zaldano.dreamfishseasons.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.FishDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.ArrayList;

public class LiveWallpaperDataHelper {
	//
	// Private methods and constructors
	//
	//
	// Constructs a DataHelper object and opens the wallpaper database.
	//
	private LiveWallpaperDataHelper(Context p_caller){
		OpenHelper l_openHelper;

		l_openHelper = new OpenHelper(p_caller, DATABASE_NAME);
		// getWritableDatabase runs OpenHelper.onCreate the first time the file does not exist, so
		// a brand-new database already holds its tables and default rows before any get or insert
		// call.
		db = l_openHelper.getWritableDatabase();
	}
	/**
	 * Holds the one shared instance. closeConnection does not reset it, so getInstance keeps
	 * returning this object with a closed handle; after that getFishes, getPlants and
	 * getDecorations return null, and getBackground and getTank return items with default fields.
	 */
	private static LiveWallpaperDataHelper liveWallpaperDataHelper = null;
	
	/**
	 * Returns the same handle every method here uses, so closing it through this reference closes
	 * it for all of them.
	 */
	public SQLiteDatabase getDatabaseConnection(){
		return db;
	}
	
	/**
	 * The context is used only on the first call, to build the instance; contexts passed on later
	 * calls are ignored.
	 */
	public static LiveWallpaperDataHelper getInstance(Context caller){
		if(liveWallpaperDataHelper == null){
			liveWallpaperDataHelper = new LiveWallpaperDataHelper(caller);
		}
		return liveWallpaperDataHelper;
	}

	/**
	 * The try block closes the handle and releases SQLite's spare memory. If that attempt throws
	 * and the handle is still open, the finally block releases memory and closes it a second time.
	 */
	public void closeConnection(){
		try{
			if (db != null && db.isOpen()) {
			db.close();
			}		
			SQLiteDatabase.releaseMemory();

		} catch (Exception ex) {
			GapiLog.e(tag, ex);
		}
		finally{
			if(db != null){
				if(db.isOpen()){
					SQLiteDatabase.releaseMemory();
					db.close();
				}
			}
		}
	}

	/**
	 * Pair each call with one endTransaction on the same thread. An insert pass between the two
	 * calls is then committed in one step.
	 */
	public void startTransaction() {
		try {
			if (db != null && db.isOpen()) {
				db.beginTransaction();
			}
		} catch (Exception ex) {
			GapiLog.e(tag, ex);
		}
	}

	public void endTransaction() {
		try {
			if (db != null && db.isOpen()) {
				// The transaction is marked successful without condition, so endTransaction
				// commits everything written since startTransaction.
				db.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			GapiLog.e(tag, ex);
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Empties all five tables, including the default rows seeded by onCreate. Until new rows are
	 * inserted, the list getters return empty lists and getBackground and getTank return items
	 * holding only field defaults.
	 */
	public void clearDatabaseState(){
		try{
			db.delete("Fish", null, null);
			db.delete("Tank", null, null);
			db.delete("Plant", null, null);
			db.delete("Decoration", null, null);
			db.delete("Background", null, null);
		}
		catch(Exception exception){
			GapiLog.e(tag, exception);
		}
	}
	
	/**
	 * The fields shared by every item row. Defaults are local, empty path and zero ids. These
	 * inner classes are non-static, so creating one needs an enclosing helper instance.
	 */
	class LiveWallpaperVirtualItem{
		public boolean	isLocal			= true;
		public String	downloadPath	= EMPTY_STRING;
		public short	storeID			= 0;
		public short	categoryID		= 0;
		public short	virtualItemID	= 0;
	}
	class LiveWallpaperTankDB extends LiveWallpaperVirtualItem{
		public boolean isShowerEnabled = false;
		/**
		 * Left at 0 unless a tank row is read.
		 */
		public int temperatureAdjustment;
	}
	class LiveWallpaperPlantDB extends LiveWallpaperVirtualItem{
		public short positionX	= 0;
		public short positionY	= 0;
		public short direction	= 0;
		public boolean isAnimatable= false;
		public short animationCount= 0;
	}
	/**
	 * Adds the shower flag, read from Decoration column 10, to the plant fields.
	 */
	class LiveWallpaperDecorationDB extends LiveWallpaperPlantDB{
		public boolean isShowerable	= false;
	}
	/**
	 * Reads every Fish row by fixed column index (local 0, downloadpath 1, store_id 2, category_id
	 * 3, virtualitem_id 4), matching the CREATE TABLE order. Returns null when the handle is not
	 * open. If an exception occurs partway through, it returns the rows read so far.
	 */
	public ArrayList<LiveWallpaperVirtualItem> getFishes(){
		Cursor l_allFishCursor = null;
		ArrayList<LiveWallpaperVirtualItem> p_allFishes = null;
		try{
			if( db != null && db.isOpen()){
				l_allFishCursor = db.rawQuery(new StringBuilder().append(SELECT_ALL_ACCESS).append("Fish").toString(), null);
				// With an open handle and an empty table, the result is an empty list, not null.
				p_allFishes = new ArrayList<LiveWallpaperVirtualItem>(l_allFishCursor.getCount() + 1);

				if(l_allFishCursor.moveToFirst()){
					do{
						LiveWallpaperVirtualItem l_virtualItem = new LiveWallpaperVirtualItem();
						// Booleans written through ContentValues are stored as 1 or 0, so only 1
						// maps to true.
						l_virtualItem.isLocal = l_allFishCursor.getInt(0) == 1? true:false;
						l_virtualItem.downloadPath = l_allFishCursor.getString(1);
						l_virtualItem.storeID = l_allFishCursor.getShort(2);
						l_virtualItem.categoryID = l_allFishCursor.getShort(3);
						l_virtualItem.virtualItemID = l_allFishCursor.getShort(4);
						p_allFishes.add(l_virtualItem);
					}while(l_allFishCursor.moveToNext());
				}
			}
		}
		catch(Exception exception){
			GapiLog.e(tag, exception);
		}
		finally{
			if(l_allFishCursor != null){
				if(!l_allFishCursor.isClosed()){
					l_allFishCursor.close();
				}
			}
		}	
		return p_allFishes;
	}
	/**
	 * Indices 0 to 9 follow the Plant column order. The z_index, scaledx and scaledy columns (10
	 * to 12) are written by insertPlants but not read here.
	 */
	public ArrayList<LiveWallpaperPlantDB> getPlants(){
		Cursor l_allPlantsCursor = null;
		ArrayList<LiveWallpaperPlantDB> p_allPlants = null;
		try{
			if( db != null && db.isOpen()){
				l_allPlantsCursor = db.rawQuery(new StringBuilder().append(SELECT_ALL_ACCESS).append("Plant").toString(), null);
				p_allPlants = new ArrayList<LiveWallpaperPlantDB>(l_allPlantsCursor.getCount() + 1);

				if(l_allPlantsCursor.moveToFirst()){
					do{
						LiveWallpaperPlantDB l_virtualItem = new LiveWallpaperPlantDB();
						l_virtualItem.positionX = l_allPlantsCursor.getShort(0);
						l_virtualItem.positionY = l_allPlantsCursor.getShort(1);
						l_virtualItem.direction = l_allPlantsCursor.getShort(2);
						l_virtualItem.isAnimatable = l_allPlantsCursor.getShort(3) == 1 ? true : false;
						l_virtualItem.animationCount = l_allPlantsCursor.getShort(4);
						l_virtualItem.isLocal = l_allPlantsCursor.getShort(5) == 1? true:false;
						l_virtualItem.downloadPath = l_allPlantsCursor.getString(6);
						l_virtualItem.storeID = l_allPlantsCursor.getShort(7);
						l_virtualItem.categoryID = l_allPlantsCursor.getShort(8);
						l_virtualItem.virtualItemID = l_allPlantsCursor.getShort(9);
						p_allPlants.add(l_virtualItem);
						
					}while(l_allPlantsCursor.moveToNext());
				}
			}
		}
		catch(Exception exception){
			GapiLog.e(tag, exception);
		}
		finally{
			if(l_allPlantsCursor != null){
				if(!l_allPlantsCursor.isClosed()){
					l_allPlantsCursor.close();
				}
			}
		}
		return p_allPlants;
	}
	/**
	 * Uses the same first ten indices as getPlants, plus is_shower_able at index 10. The z_index
	 * and scaled columns are not read.
	 */
	public ArrayList<LiveWallpaperDecorationDB> getDecorations(){
		Cursor l_allDecorationsCursor = null;
		ArrayList<LiveWallpaperDecorationDB> p_allDecorations = null;
		try{
			if( db != null && db.isOpen()){
				l_allDecorationsCursor = db.rawQuery(new StringBuilder().append(SELECT_ALL_ACCESS).append("Decoration").toString(), null);
				p_allDecorations = new ArrayList<LiveWallpaperDecorationDB>(l_allDecorationsCursor.getCount() + 1);

				if(l_allDecorationsCursor.moveToFirst()){
					do{
						LiveWallpaperDecorationDB l_virtualItem = new LiveWallpaperDecorationDB();
						l_virtualItem.positionX = l_allDecorationsCursor.getShort(0);
						l_virtualItem.positionY = l_allDecorationsCursor.getShort(1);
						l_virtualItem.direction = l_allDecorationsCursor.getShort(2);
						l_virtualItem.isAnimatable = l_allDecorationsCursor.getShort(3) == 1 ? true : false;
						l_virtualItem.animationCount = l_allDecorationsCursor.getShort(4);
						l_virtualItem.isLocal = l_allDecorationsCursor.getShort(5) == 1? true:false;
						l_virtualItem.downloadPath = l_allDecorationsCursor.getString(6);
						l_virtualItem.storeID = l_allDecorationsCursor.getShort(7);
						l_virtualItem.categoryID = l_allDecorationsCursor.getShort(8);
						l_virtualItem.virtualItemID = l_allDecorationsCursor.getShort(9);
						l_virtualItem.isShowerable = l_allDecorationsCursor.getShort(10) == 1 ? true : false;
						p_allDecorations.add(l_virtualItem);
					}while(l_allDecorationsCursor.moveToNext());
				}
			}
		}
		catch(Exception exception){
			GapiLog.e(tag, exception);
		}
		finally{
			if(l_allDecorationsCursor != null){
				if(!l_allDecorationsCursor.isClosed()){
					l_allDecorationsCursor.close();
				}
			}
		}
		return p_allDecorations;
	}
	/**
	 * Only the first row is used. An empty table yields an item with default fields (local true,
	 * empty path, ids 0). An exception yields null.
	 */
	public LiveWallpaperVirtualItem getBackground(){
		Cursor l_backgroundCursor = null;
		LiveWallpaperVirtualItem p_virtualItem = new LiveWallpaperVirtualItem();
		try{
			if( db != null && db.isOpen()){
				l_backgroundCursor = db.rawQuery(new StringBuilder().append(SELECT_ALL_ACCESS).append("Background").toString(), null);
				if(l_backgroundCursor.getCount() > 0){
					l_backgroundCursor.moveToFirst();
					p_virtualItem.isLocal = l_backgroundCursor.getShort(0) == 1? true:false;
					p_virtualItem.downloadPath = l_backgroundCursor.getString(1);
					p_virtualItem.storeID = l_backgroundCursor.getShort(2);
					p_virtualItem.categoryID = l_backgroundCursor.getShort(3);
					p_virtualItem.virtualItemID = l_backgroundCursor.getShort(4); 
				}
			}
		}
		catch(Exception exception){
			GapiLog.e(tag, exception);
			p_virtualItem = null;
		}
		finally{
			if(l_backgroundCursor != null){
				if(!l_backgroundCursor.isClosed()){
					l_backgroundCursor.close();
				}
			}
		}
		return p_virtualItem;
	}
	/**
	 * Unlike getBackground, an exception still returns the tank object, possibly partly filled,
	 * rather than null.
	 */
	public LiveWallpaperTankDB getTank(){
		Cursor l_tankCursor = null;
		LiveWallpaperTankDB p_tankDB = new LiveWallpaperTankDB();
		try{
			if( db != null && db.isOpen()){
				l_tankCursor = db.rawQuery(new StringBuilder().append(SELECT_ALL_ACCESS).append("Tank").toString(), null);
				// The temperature is located by name rather than by position. If the column were
				// absent, getColumnIndex would return -1, the getShort call below would throw, and
				// the exception would be logged.
				int temperatureAdjustmentIndex = l_tankCursor.getColumnIndex("temprature_adjustment");
				if(l_tankCursor.getCount() > 0){
					l_tankCursor.moveToFirst();
					p_tankDB.isLocal = l_tankCursor.getShort(0) == 1 ? true: false;
					p_tankDB.downloadPath = l_tankCursor.getString(1);
					p_tankDB.storeID = l_tankCursor.getShort(2);
					p_tankDB.categoryID = l_tankCursor.getShort(3);
					p_tankDB.virtualItemID = l_tankCursor.getShort(4);
					p_tankDB.isShowerEnabled = l_tankCursor.getShort(5) == 1 ? true : false;
					p_tankDB.temperatureAdjustment = l_tankCursor.getShort(temperatureAdjustmentIndex); 
				}
			}
		}
		catch(Exception exception){
			GapiLog.e(tag, exception);
		}
		finally{
			if(l_tankCursor != null){
				if(!l_tankCursor.isClosed()){
					l_tankCursor.close();
				}
			}
		}
		return p_tankDB;
	}

	/**
	 * A null list writes nothing. Fish whose store item cannot be found are skipped silently. An
	 * exception stops the loop, and rows already inserted by this call are kept.
	 */
	public void insertFishes(ArrayList<FishDB> allFishes){
		if(allFishes != null){
			try{
				for (int i = 0; i < allFishes.size(); i++) {
					FishDB l_fishDB = allFishes.get(i);
					StoreVirtualItem l_storeVirtualItem = TapFishUtil.getVirtualItem(l_fishDB.storeID,l_fishDB.categoryID, l_fishDB.virtualItemID);
					if(l_storeVirtualItem != null){
						ContentValues l_contentValue	= new ContentValues();
						l_contentValue.put(LOCAL,			l_storeVirtualItem.isLocal());
						l_contentValue.put(DOWNLOADPATH,	l_storeVirtualItem.getPath());
						l_contentValue.put(STORE_ID,		l_fishDB.storeID);
						l_contentValue.put(CATEGORY_ID,		l_fishDB.categoryID);
						l_contentValue.put(VIRTUALITEM_ID,	l_fishDB.virtualItemID);
						db.insert(FISH_TABLE, null, l_contentValue);
					}
				}
			}
			catch(Exception exception){
				GapiLog.e(tag, exception);
			}
		}
	}
	
	/**
	 * Placement, ids, shower flag, z-index and scale come from the bean. The animation flag, frame
	 * count, local flag and path come from the store item.
	 */
	public void insertDecorations(ArrayList<DecorationDB> allDecorations){
		if(allDecorations != null){
			try{
				for (int i = 0; i < allDecorations.size(); i++) {
					DecorationDB l_decorationDB = allDecorations.get(i);
					StoreVirtualItem l_storeVirtualItem = TapFishUtil.getVirtualItem(l_decorationDB.getStoreID(), l_decorationDB.getCategoryID(), l_decorationDB.getVirtualItemID());
					if(l_storeVirtualItem != null){
						ContentValues l_contentValue	= new ContentValues();
						l_contentValue.put(POSITIONX,			l_decorationDB.getPositionX());
						l_contentValue.put(POSITIONY,			l_decorationDB.getPositionY());
						l_contentValue.put(DIRECTION,			l_decorationDB.getDirection());
						l_contentValue.put(ISANIMATABLE,		l_storeVirtualItem.isAnimatable());
						l_contentValue.put(ANIMATIONCOUNT,		l_storeVirtualItem.getAnimationCount());
						l_contentValue.put(LOCAL,				l_storeVirtualItem.isLocal());
						l_contentValue.put(DOWNLOADPATH,		l_storeVirtualItem.getPath());
						l_contentValue.put(STORE_ID,			l_decorationDB.getStoreID());
						l_contentValue.put(CATEGORY_ID,			l_decorationDB.getCategoryID());
						l_contentValue.put(VIRTUALITEM_ID,		l_decorationDB.getVirtualItemID());
						l_contentValue.put(IS_SHOWER_ABLE,		l_decorationDB.isShowerAble());
						l_contentValue.put(Z_INDEX,				l_decorationDB.getZIndex());
						l_contentValue.put(SCALED_X,				l_decorationDB.getScaledX());
						l_contentValue.put(SCALED_Y,				l_decorationDB.getScaledY());
						db.insert(DECORATION_TABLE, null, l_contentValue);
					}
				}
			}
			catch(Exception exception){
				GapiLog.e(tag, exception);
			}
		}
	}
	
	/**
	 * Same row shape as insertDecorations, minus the is_shower_able column.
	 */
	public void insertPlants(ArrayList<PlantDB> allPlants){
		if(allPlants != null){
			try{
				for (int i = 0; i < allPlants.size(); i++) {
					PlantDB l_plantDB = allPlants.get(i);
					StoreVirtualItem l_storeVirtualItem = TapFishUtil.getVirtualItem(l_plantDB.getStoreID(), l_plantDB.getCategoryID(), l_plantDB.getVirtualItemID());
					if(l_storeVirtualItem != null){
						ContentValues l_contentValue	= new ContentValues();
						l_contentValue.put(POSITIONX,		l_plantDB.getPositionX());
						l_contentValue.put(POSITIONY,		l_plantDB.getPositionY());
						l_contentValue.put(DIRECTION,		l_plantDB.getDirection());
						l_contentValue.put(ISANIMATABLE,	l_storeVirtualItem.isAnimatable());
						l_contentValue.put(ANIMATIONCOUNT,	l_storeVirtualItem.getAnimationCount());
						l_contentValue.put(LOCAL,			l_storeVirtualItem.isLocal());
						l_contentValue.put(DOWNLOADPATH,	l_storeVirtualItem.getPath());
						l_contentValue.put(STORE_ID,		l_plantDB.getStoreID());
						l_contentValue.put(CATEGORY_ID,		l_plantDB.getCategoryID());
						l_contentValue.put(VIRTUALITEM_ID,	l_plantDB.getVirtualItemID());
						l_contentValue.put(Z_INDEX,		l_plantDB.getZIndex());
						l_contentValue.put(SCALED_X,				l_plantDB.getScaledX());
						l_contentValue.put(SCALED_Y,				l_plantDB.getScaledY());
						db.insert(PLANT_TABLE, null, l_contentValue);
					}
				}
			}
			catch(Exception exception){
				GapiLog.e(tag, exception);
			}
		}
	}
	
	/**
	 * Store id 4 is fixed for both the lookup and the row. The category and item columns hold the
	 * shower item's ids, and no downloadpath is written. getTank reads only the first row, so the
	 * table should be cleared first, or the earlier row may be the one returned.
	 */
	public void insertTank(TankDB tankDB){
		if(tankDB != null){
			try{
					StoreVirtualItem l_storeVirtualItem = TapFishUtil.getVirtualItem((short)4, (short)tankDB.showerItemCategory, (short)tankDB.showerItem);
					if(l_storeVirtualItem != null){
						ContentValues l_contentValue	= new ContentValues();
						l_contentValue.put(LOCAL,				l_storeVirtualItem.isLocal());
						l_contentValue.put(STORE_ID,			(byte)4);
						l_contentValue.put(CATEGORY_ID,			tankDB.showerItemCategory);
						l_contentValue.put(VIRTUALITEM_ID,		tankDB.showerItem);
						l_contentValue.put(IS_SHOWER_ENABLE,	tankDB.showerEnable);
						l_contentValue.put(MAX_Z_INDEX,			tankDB.maxZIndex);
						l_contentValue.put(TEMPERATURE_ADJUSTMENT,	tankDB.temperatureAdjustment);
						l_contentValue.put(TANK_TYPE,	tankDB.tankType);
						db.insert(TANK_TABLE, null, l_contentValue);
					}
			}
			catch(Exception exception){
				GapiLog.e(tag, exception);
			}
		}
	}
	
	
	
	/**
	 * If the store item lookup returns null, no row is written, and getBackground keeps returning
	 * whatever row was already there.
	 */
	public void insertBackground(BackgroundDB backgroundDB){
		if(backgroundDB != null){
			try{
					StoreVirtualItem l_storeVirtualItem = TapFishUtil.getVirtualItem(backgroundDB.storeID, backgroundDB.categoryID, backgroundDB.virtualItemID);
					if(l_storeVirtualItem != null){
						ContentValues l_contentValue	= new ContentValues();
						l_contentValue.put(LOCAL,				l_storeVirtualItem.isLocal());
						l_contentValue.put(DOWNLOADPATH,		l_storeVirtualItem.getPath());
						l_contentValue.put(STORE_ID,			backgroundDB.storeID);
						l_contentValue.put(CATEGORY_ID,			backgroundDB.categoryID);
						l_contentValue.put(VIRTUALITEM_ID,		backgroundDB.virtualItemID);
						db.insert(BACKGROUND_TABLE, null, l_contentValue);
					}
			}
			catch(Exception exception){
				GapiLog.e(tag, exception);
			}
		}
	}
	
	
	//
	// private variables
	//
	private final static String tag								= "LiveWallpaperDataHelper";
	/**
	 * onUpgrade only runs when this number is raised above the version stored in an existing
	 * database file.
	 */
	private static final int DATABASE_VERSION					= 1;	
	public static final String DATABASE_NAME					= "livewallpaper.sqlite";
	
	/**
	 * The single handle opened in the constructor and shared by every method here.
	 */
	private SQLiteDatabase db									= null;

	private static class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context, String name) {
			// Passes the application context rather than the caller's context, because the shared
			// instance outlives the caller.
			super(context.getApplicationContext(), name, null, DATABASE_VERSION);
		}


		/**
		 * Empty, so raising DATABASE_VERSION would leave existing tables and rows unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column order in these statements is what the index-based reads in the get methods
			// rely on. An exception here is only logged, so tables or rows after the failing
			// statement stay missing. The seeded rows give a fresh database one background, one
			// tank with zero ids and no temperature value, and one fish.
			try {
				//create tables
				db.execSQL("CREATE TABLE Fish (local INTEGER, downloadpath TEXT, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER)");
				db.execSQL("CREATE TABLE Plant(positionx INTEGER, positiony INTEGER, direction INTEGER, isanimatable INTEGER, animationcount INTEGER, local INTEGER, downloadpath TEXT, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER, z_index INTEGER,scaledx INTEGER, scaledy INTEGER) ");
				db.execSQL("CREATE TABLE Decoration(positionx INTEGER, positiony INTEGER, direction INTEGER, isanimatable INTEGER, animationcount INTEGER, local INTEGER, downloadpath TEXT, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER, is_shower_able INTEGER, z_index	INTEGER,scaledx INTEGER, scaledy INTEGER) ");
				db.execSQL("CREATE TABLE Background(local INTEGER, downloadpath TEXT, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER)");
				db.execSQL("CREATE TABLE Tank(local INTEGER, downloadpath TEXT, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER, is_shower_enable INTEGER, max_z_index INTEGER, temprature_adjustment INTEGER, tank_type INTEGER)");

				// default rows: background, tank and one fish
				ContentValues l_background	= new ContentValues();
				l_background.put(LOCAL,					1);
				l_background.put(DOWNLOADPATH,			"");
				l_background.put(STORE_ID,				(byte)1);
				l_background.put(CATEGORY_ID,			(byte)81);
				l_background.put(VIRTUALITEM_ID,		(short)319);
				db.insert(BACKGROUND_TABLE, null, l_background);

				ContentValues l_tank	= new ContentValues();
				l_tank.put(LOCAL,				1);
				l_tank.put(DOWNLOADPATH,		"");
				l_tank.put(STORE_ID,			0);
				l_tank.put(CATEGORY_ID,			0);
				l_tank.put(VIRTUALITEM_ID,		0);
				l_tank.put(IS_SHOWER_ENABLE,	0);
				db.insert(TANK_TABLE, null, l_tank);
				
				ContentValues l_contentValue	= new ContentValues();
				l_contentValue.put(LOCAL,				1);
				l_contentValue.put(DOWNLOADPATH,		"");
				l_contentValue.put(STORE_ID,			(byte)5);
				l_contentValue.put(CATEGORY_ID,			(byte)54);
				l_contentValue.put(VIRTUALITEM_ID,		(byte)1);
				db.insert(FISH_TABLE, null, l_contentValue);
				
			} catch (Exception e) {
				GapiLog.e(tag, e);
			}finally{
				// Runs whether creation succeeded or not.
				SQLiteDatabase.releaseMemory();
			}
		}
	}

	// Structure of Fish Database
	private static final String	FISH_TABLE					= "Fish";
	/**
	 * Column names shared by the Fish, Plant, Decoration, Background and Tank tables.
	 */
	private static final String LOCAL						= "local";
	private static final String DOWNLOADPATH				= "downloadpath";
	private static final String STORE_ID					= "store_id";
	private static final String CATEGORY_ID					= "category_id";
	private static final String VIRTUALITEM_ID				= "virtualitem_id";

	// Structure of Plant Database
	private static final String	PLANT_TABLE					= "Plant";
	private static final String POSITIONX					= "positionx";
	private static final String POSITIONY					= "positiony";
	private static final String DIRECTION					= "direction";
	private static final String ISANIMATABLE				= "isanimatable";
	private static final String ANIMATIONCOUNT				= "animationcount";
	private static final String Z_INDEX						= "z_index";
	private static final String SCALED_X						= "scaledx";
	private static final String SCALED_Y						= "scaledy";

	//Structure of Decoration Database
	private static final String	DECORATION_TABLE			= "Decoration";
	private static final String IS_SHOWER_ABLE				= "is_shower_able";

	//Structure of Background Database
	private static final String	BACKGROUND_TABLE			= "Background";

	//Structure of Tank Database
	private static final String	TANK_TABLE					= "Tank";
	private static final String IS_SHOWER_ENABLE			= "is_shower_enable";
	private static final String MAX_Z_INDEX					= "max_z_index";
	/**
	 * Must match the spelling used in the Tank CREATE TABLE statement and in the getColumnIndex
	 * lookup in getTank.
	 */
	private static final String TEMPERATURE_ADJUSTMENT	= "temprature_adjustment";
	private static final String TANK_TYPE	= "tank_type";

	/**
	 * The trailing space lets a table name be appended directly, as in "select * from Fish".
	 */
	private final static String SELECT_ALL_ACCESS			= "select * from ";

	//
	// Empty Constants
	//
	private static final String EMPTY_STRING					= "";
}
