package com.zaldano.dreamfishseasons.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.zaldano.dreamfishseasons.common.bean.DecorationDB;
import com.zaldano.dreamfishseasons.common.bean.PlantDB;
import com.zaldano.dreamfishseasons.deepdive.ClamDB;

import java.util.ArrayList;

/**
 * Reads rows from the user database into bean objects. Every query first checks that db is set and
 * open. If it is not, the list methods return null and the ID lookups return -1.
 */
public class UserDBHelper implements IExceptionDbHandler, IEventStateDatabaseHandler  {

	/**
	 * Stays null until something assigns it. Each method checks it before every query.
	 */
	protected SQLiteDatabase db = null;


    /**
     * Returns null if the database is unavailable, or if the query fails before the list is
     * created. Returns an empty list when no rows match.
     */
    public ArrayList<PlantDB> getPlantsFromFlEventPlantsTable()
    {
        Cursor cursor  = null;
        ArrayList<PlantDB> plantsArray = null;
        try
        {
            if((db != null) && (db.isOpen())){

                StringBuilder query = new StringBuilder();
                query.append("select * from ");
                query.append("fl_event_plant_");
                query.append(" where ");
                // In SQL, a NULL pre_added makes this test NULL rather than true, so rows with
                // NULL pre_added are left out as well as rows equal to 1.
                query.append("pre_added !=1");
                query.append(" order by primaryKey");
                cursor = db.rawQuery(query.toString(), null);
                // Capacity is the row count plus one, so 5 rows give capacity 6. It only sizes the
                // list; the row count still decides how many entries are added.
                plantsArray = new ArrayList<>(cursor.getCount() + 1);
                if (cursor.moveToFirst()) {
                    do {
                        PlantDB plantDB = new PlantDB();
                        // Columns are read by position, so this depends on the table's column
                        // order. Here scaled X and Y sit at 9 and 10, and columns 1 and 2 are
                        // skipped. Reordering the schema changes what each setter gets, with no
                        // error.
                        plantDB.setPrimaryKey(cursor.getInt(0));
                        plantDB.setScaledX(cursor.getInt(9));
                        plantDB.setScaledY(cursor.getInt(10));
                        plantDB.setDirection(cursor.getInt(3));
                        plantDB.setTankID(cursor.getInt(4));
                        plantDB.setStoreID(cursor.getShort(5));
                        plantDB.setCategoryID(cursor.getShort(6));
                        plantDB.setVirtualItemID(cursor.getShort(7));
                        plantDB.setZIndex(cursor.getShort(8));
                        plantDB.setIsPreAdded(cursor.getInt(11));
                        plantsArray.add(plantDB);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // An exception inside the loop lands here, and the list is returned holding only the
            // rows added before the failure.
            GapiLog.e("UserDBHelper", e);
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return plantsArray;
    }


	/**
	 * Returns the primaryKey of the first matching row. Returns -1 when nothing matches, the
	 * database is unavailable, or the query throws.
	 */
	public int getPlant(int StoreID ,int CategoryID ,
			int VirtualItemID,int TankID)
	{
		
		int PlantID = -1;
		Cursor cursor = null;
		try
		{
			if(db != null && db.isOpen()){
				// The arguments are ints, so they are written in as numeric literals. With no
				// ORDER BY, SQLite does not fix which row comes first when several match.
				String sql = "select primaryKey from Plant where store_id = "+StoreID+" AND category_id = "+CategoryID+" AND virtualitem_id = "+VirtualItemID+" AND tank_id = "+TankID;
				cursor = db.rawQuery(sql, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					PlantID = cursor.getInt(0);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return -1;
		}
		finally {
			// Runs on every path, including the early return of -1 from the catch block, so the
			// cursor is always released.
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return PlantID;
	}


	public int getBrick(int StoreID ,int CategoryID ,
			int VirtualItemID)
	{
		
		int BrickID = -1;
		Cursor cursor = null;
		try
		{
			if(db != null && db.isOpen()){
				String sql = "select primaryKey from FoodBrick where store_id = "+StoreID+" AND category_id = "+CategoryID+" AND virtualitem_id = "+VirtualItemID;
				cursor = db.rawQuery(sql, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					BrickID = cursor.getInt(0);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return -1;
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return BrickID;
	}
	/**
	 * Matches on store_id alone, so any category or virtual item in that store can be returned.
	 * With several rows, which one comes first is unspecified.
	 */
	public int getBrick(int StoreID )
	{
		
		int BrickID = -1;
		Cursor cursor = null;
		try
		{
			if(db != null && db.isOpen()){
				String sql = "select primaryKey from FoodBrick where store_id = "+StoreID;
				cursor = db.rawQuery(sql, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					BrickID = cursor.getInt(0);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return -1;
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return BrickID;
	}


	public int getDecoration(int StoreID ,int CategoryID ,
			int VirtualItemID,int TankID)
	{
		
		int DecorationID = -1;
		Cursor cursor = null;
		try
		{
			if(db != null && db.isOpen()){
				String sql = "select primaryKey from Decoration where store_id = "+StoreID+" AND category_id = "+CategoryID+" AND virtualitem_id = "+VirtualItemID+" AND tank_id = "+TankID;
				cursor = db.rawQuery(sql, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					DecorationID = cursor.getInt(0);
				}
			}
		}
		catch(Exception e)
		{
			GapiLog.e("UserDBHelper", e);
			return -1;
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return DecorationID;
	}
	/**
	 * Returns the decorations of one tank, ordered by primaryKey. Returns null if the database is
	 * unavailable, or an empty list when the tank has none.
	 */
	public ArrayList<DecorationDB> getDecorations(int tankID) {
		DecorationDB decorationDB;

		Cursor cursor = null;
		ArrayList<DecorationDB> decorationArray = null;
		try {
			if ((db != null) && (db.isOpen())) {
				String selectQuery = "select * from"
						+ " " + "Decoration" + " where " + " "
						+ "tank_id" + "=" + tankID +
						" order by " + "primaryKey";
				cursor = db.rawQuery(selectQuery, null);
				decorationArray = new ArrayList<DecorationDB>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {

					do {
						decorationDB = new DecorationDB();
						decorationDB.setPrimaryKey(cursor.getInt(0));
						// Decoration rows keep scaled X and Y at 10 and 11, one place later than
						// in the plant tables, because column 8 holds the shower flag and column 9
						// the z-index.
						decorationDB.setScaledX(cursor.getInt(10));
						decorationDB.setScaledY(cursor.getInt(11));
						decorationDB.setDirection(cursor.getInt(3));
						decorationDB.setTankID(cursor.getInt(4));
						decorationDB.setStoreID(cursor.getShort(5));
						decorationDB.setCategoryID(cursor.getShort(6));
						decorationDB.setVirtualItemID(cursor.getShort(7));
						decorationDB.isShowerAble(cursor.getInt(8));
						decorationDB.setZIndex(cursor.getInt(9));

						decorationArray.add(decorationDB);
					} while (cursor.moveToNext());
				}

			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return decorationArray;
	}


	/**
	 * Runs the same query and column mapping as getDecorations.
	 */
	public ArrayList<DecorationDB> getDecorationsOfNormalTank(int tankID) {
		DecorationDB decorationDB;

		Cursor cursor = null;
		ArrayList<DecorationDB> decorationArray = null;
		try {
			if ((db != null) && (db.isOpen())) {
				String selectQuery = "select * from"
						+ " " + "Decoration" + " where " + " "
						+ "tank_id" + "=" + tankID +
						" order by " + "primaryKey";
				cursor = db.rawQuery(selectQuery, null);
				decorationArray = new ArrayList<DecorationDB>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {

					do {
						decorationDB = new DecorationDB();
						decorationDB.setPrimaryKey(cursor.getInt(0));
						decorationDB.setScaledX(cursor.getInt(10));
						decorationDB.setScaledY(cursor.getInt(11));
						decorationDB.setDirection(cursor.getInt(3));
						decorationDB.setTankID(cursor.getInt(4));
						decorationDB.setStoreID(cursor.getShort(5));
						decorationDB.setCategoryID(cursor.getShort(6));
						decorationDB.setVirtualItemID(cursor.getShort(7));
						decorationDB.isShowerAble(cursor.getInt(8));
						decorationDB.setZIndex(cursor.getInt(9));

						decorationArray.add(decorationDB);
					} while (cursor.moveToNext());
				}

			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return decorationArray;
	}

	/**
	 * Covers every tank; the rows are not filtered by tank_id.
	 */
	public ArrayList<DecorationDB> getAllDecorations()
    {
        Cursor cursor  = null;
        ArrayList<DecorationDB> decorationArray = null;
        try
        {
            if((db != null) && (db.isOpen())){

                StringBuilder query = new StringBuilder();
                query.append("select * from ");
                query.append("Decoration");
                query.append(" order by primaryKey");
                cursor = db.rawQuery(query.toString(), null);
                decorationArray = new ArrayList<>(cursor.getCount() + 1);
                if (cursor.moveToFirst()) {
                    do {
                        DecorationDB decorationDB = new DecorationDB();
                        decorationDB.setPrimaryKey(cursor.getInt(0));
                        decorationDB.setScaledX(cursor.getInt(10));
                        decorationDB.setScaledY(cursor.getInt(11));
                        decorationDB.setDirection(cursor.getInt(3));
                        decorationDB.setTankID(cursor.getInt(4));
                        decorationDB.setStoreID(cursor.getShort(5));
                        decorationDB.setCategoryID(cursor.getShort(6));
                        decorationDB.setVirtualItemID(cursor.getShort(7));
                        decorationDB.isShowerAble(cursor.getInt(8));
                        decorationDB.setZIndex(cursor.getInt(9));
                        decorationArray.add(decorationDB);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return decorationArray;
    }


	/**
	 * Reads four more columns (12 to 15) than the Decoration mapping. If the table has fewer than
	 * 16 columns, the first row throws and the caught exception leaves an empty list.
	 */
	public ArrayList<DecorationDB> getAllDecorationsFromFlEventDecorationTable()
	{
		Cursor cursor  = null;
		ArrayList<DecorationDB> decorationArray = null;
		try
		{
			if((db != null) && (db.isOpen())){

				StringBuilder query = new StringBuilder();
				query.append("select * from ");
				query.append("fl_event_decoration_");
				query.append(" where ");
				query.append("pre_added !=1");
				query.append(" order by primaryKey");
				cursor = db.rawQuery(query.toString(), null);
				decorationArray = new ArrayList<>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {
					do {
						DecorationDB decorationDB = new DecorationDB();
						decorationDB.setPrimaryKey(cursor.getInt(0));
						decorationDB.setScaledX(cursor.getInt(10));
						decorationDB.setScaledY(cursor.getInt(11));
						decorationDB.setDirection(cursor.getInt(3));
						decorationDB.setTankID(cursor.getInt(4));
						decorationDB.setStoreID(cursor.getShort(5));
						decorationDB.setCategoryID(cursor.getShort(6));
						decorationDB.setVirtualItemID(cursor.getShort(7));
						decorationDB.isShowerAble(cursor.getInt(8));
						decorationDB.setZIndex(cursor.getInt(9));
						decorationDB.setIsSpecialDecoration(cursor.getInt(12));
						decorationDB.setDestinationX(cursor.getInt(13));
						decorationDB.setDestinationY(cursor.getInt(14));
						decorationDB.setIsAdded(cursor.getInt(15));
						decorationArray.add(decorationDB);
					} while (cursor.moveToNext());
				}
				}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return decorationArray;
	}


    /**
     * Unlike getPlantsFromFlEventPlantsTable, this keeps pre-added rows and does not read column
     * 11 into isPreAdded.
     */
    public ArrayList<PlantDB> getAllPlantsFromFlEventPlantTable()
    {
        Cursor cursor  = null;
        ArrayList<PlantDB> plantsArray = null;
        try
        {
            if((db != null) && (db.isOpen())){

                StringBuilder query = new StringBuilder();
                query.append("select * from ");
                query.append("fl_event_plant_");
                query.append(" order by primaryKey");
                cursor = db.rawQuery(query.toString(), null);
                plantsArray = new ArrayList<>(cursor.getCount() + 1);
                if (cursor.moveToFirst()) {
                    do {
                        PlantDB plantDB = new PlantDB();
                        plantDB.setPrimaryKey(cursor.getInt(0));
						plantDB.setScaledX(cursor.getInt(9));
						plantDB.setScaledY(cursor.getInt(10));
                        plantDB.setDirection(cursor.getInt(3));
                        plantDB.setTankID(cursor.getInt(4));
                        plantDB.setStoreID(cursor.getShort(5));
                        plantDB.setCategoryID(cursor.getShort(6));
                        plantDB.setVirtualItemID(cursor.getShort(7));
                        plantDB.setZIndex(cursor.getInt(8));
                        plantsArray.add(plantDB);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            GapiLog.e("UserDBHelper", e);
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return plantsArray;
    }


	/**
	 * Reads every row of tf_special_items_1 with no ordering. Columns are looked up by name, so
	 * their order in the table does not matter.
	 */
	public ArrayList<ClamDB> getAllClams() {
		Cursor cursor = null;
		ArrayList<ClamDB> clamsArray = null;
		try {
			if ((db != null) && (db.isOpen())) {

				StringBuilder query = new StringBuilder();

				query.append("select * from ");
				query.append("tf_special_items_1");
				cursor = db.rawQuery(query.toString(), null);
				clamsArray = new ArrayList<>(cursor.getCount() + 1);
				if (cursor.moveToFirst()) {
					do {
						ClamDB clamDB = new ClamDB();
						// getColumnIndex gives -1 for a missing column, and reading index -1
						// throws. The catch then returns the clams read so far.
						clamDB.setPrimaryKey(cursor.getInt(cursor
								.getColumnIndex("primaryKey")));
						clamDB.setScaledX(cursor.getInt(cursor
								.getColumnIndex("scaledx")));
						clamDB.setScaledY(cursor.getInt(cursor
								.getColumnIndex("scaledy")));
						clamDB.setTankID(cursor.getInt(cursor
								.getColumnIndex("tank_id")));
						clamDB.setStoreID(cursor.getShort(cursor
								.getColumnIndex("store_id")));
						clamDB.setCategoryID(cursor.getShort(cursor
								.getColumnIndex("category_id")));
						clamDB.setVirtualItemID(cursor.getShort(cursor
								.getColumnIndex("virtualitem_id")));
						clamDB.setIsClamOpened(cursor.getShort(cursor
								.getColumnIndex("is_clam_opened")));
						clamDB.setStartTime(cursor.getInt(cursor
								.getColumnIndex("clam_start_time")));
						clamDB.setShowOpenMePopUp(cursor.getInt(cursor
								.getColumnIndex("show_open_me_pop_up")));
						clamDB.setIsFree(cursor.getShort(cursor
								.getColumnIndex("is_free_item")));
						clamsArray.add(clamDB);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return clamsArray;
	}


}
