package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalrinor.gapi.common.IExceptionDbHandler;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.IEventStateDatabaseHandler;
import com.dalrinor.gapi.leaderboard.LeaderBoardDataObject;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.decoration.Decoration;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.plant.Plant;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Stores and reads inventory, tank items and event leaderboard state. Every method checks that db
 * is non-null and open; otherwise it does nothing and returns its default (false, 0, an empty bean
 * or the list it was given).
 */
public class UserDBHelper implements IExceptionDbHandler,IEventStateDatabaseHandler {

	protected  SQLiteDatabase db = null;

	/**
	 * Grows across calls to addInventoryItemToList, one entry per store/category/item id triple.
	 */
	private  ArrayList<InventoryItem> itemList = new ArrayList<InventoryItem>();

	// encryption scheme
	String encryptedScheme = "{'0':['k', 'J'],'1':['l', 'I'],'2':['m', 'H'],'3':['n', 'G'],'4':['o', 'F'],'5':['p', 'E'],'6':['q', 'D'],'7':['r', 'C'],'8':['s', 'B'],'9':['t', 'A']}";

	
	
	/**
	 * Adds to and returns the caller's list. An item is added only if it is not local, its path is
	 * empty, it is breedable by the row flag or limited-breedable, and the list does not already
	 * contain it.
	 */
	public ArrayList<StoreVirtualItem> getBreedableFishesToDownload(
			ArrayList<StoreVirtualItem> virtualItemlist) {
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "Fish";
				cursor = db.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					do {
						// Column 4 is the breedable flag and columns 6 to 8 are the store,
						// category and item ids.
						short is_breedable = cursor.getShort(4);
						short store_id = cursor.getShort(6);
						short category_id = cursor.getShort(7);
						short virtualItem_id = cursor.getShort(8);
						StoreVirtualItem tempItem = TapFishUtil
								.getVirtualItem(store_id, category_id,
										virtualItem_id);
						if (tempItem != null && tempItem.isLocal() == false
								&& tempItem.getPath().equals("")
								&& (tempItem.isLimitedBreedable() || is_breedable == 1)
								&& !virtualItemlist.contains(tempItem)) {
							virtualItemlist.add(tempItem);
						}

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return virtualItemlist;
	}


	/**
	 * Adds the newest Inventory row for this item's ids to itemList. Rows are ordered by
	 * primaryKey, so moveToLast picks the highest key.
	 */
	public void addInventoryItemToList(InventoryDB fishdata) {
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "Inventory" + " where "+" store_id"+" = "+fishdata.getStoreId()+" and "+" category_id"+" = "+fishdata.getCategoryId()+" and "+" virtualitem_id"+" = "+fishdata.getVirtualitemId()+" order by primaryKey";
				cursor = db.rawQuery(query, null);

				if (cursor.moveToLast()) {
					boolean isNew=true;
					int count=1;
					for(InventoryItem item:itemList){

					// Columns 7 to 9 hold the store, category and item ids that identify an
					// existing group.
					if(item.storeId==cursor.getInt(7)&&item.categoryId==cursor.getInt(8)&&item.itemId==cursor.getInt(9)){
						isNew=false;
						// The count becomes the group's size after the new row is added. For
						// example, two rows already stored gives a count of 3.
						count=item.inventoryDBs.size();
						count++;
						InventoryDB tempItem = new InventoryDB();
                        tempItem.setPrimaryKey(cursor.getInt(0));
                        tempItem.setName(cursor.getString(1));
                        tempItem.setScaledX(cursor.getInt(11)); 
                        tempItem.setScaledY(cursor.getInt(12));
                        tempItem.setObjectCreated(cursor.getLong(4));
                        tempItem.setLastFedTime(cursor.getLong(5));
                        tempItem.setInventoryCreated(cursor.getLong(6));
                        tempItem.setStoreId(cursor.getShort(7));
                        tempItem.setCategoryId(cursor.getShort(8));
                        tempItem.setVirtualitemId(cursor.getShort(9));
                        
                        // Kept in its own try so a failing bubble column still leaves the row
                        // added.
                        try {
                        	tempItem.isBubbleFish(cursor.getInt(10));
						} catch (Exception e) {
							GapiLog.e("UserDBHelper", e);
						}
                        item.inventoryDBs.add(tempItem);
                        if(itemList.contains(item)){
    						int index=itemList.indexOf(item);
    						itemList.get(index).count=count;
    					}else{
    						item.count=count;
    						itemList.add(item);
    					}
						break;
						
					}
					
					
				}
					if(!isNew){
						// The finally block still closes the cursor on this early return.
						return;
					}
					// No group matched, so a new group starts with this one row and a count of 1.
					InventoryItem virtualItem =new InventoryItem();
                    InventoryDB tempItem = new InventoryDB();
                    tempItem.setPrimaryKey(cursor.getInt(0));
                    tempItem.setName(cursor.getString(1));
                    tempItem.setScaledX(cursor.getInt(11)); 
                    tempItem.setScaledY(cursor.getInt(12));
                    tempItem.setObjectCreated(cursor.getLong(4));
                    tempItem.setLastFedTime(cursor.getLong(5));
                    tempItem.setInventoryCreated(cursor.getLong(6));
                    tempItem.setStoreId(cursor.getShort(7));
                    tempItem.setCategoryId(cursor.getShort(8));
                    tempItem.setVirtualitemId(cursor.getShort(9));
                    
                    try {
                    	tempItem.isBubbleFish(cursor.getInt(10)); 
					} catch (Exception e) {
						GapiLog.e("UserDBHelper", e);
					}
                    virtualItem.inventoryDBs.add(tempItem);
                    virtualItem.storeId=tempItem.getStoreId();
                    virtualItem.categoryId=tempItem.getCategoryId();
                    virtualItem.itemId=tempItem.getVirtualitemId();
                    if(itemList.contains(virtualItem)){
						int index=itemList.indexOf(virtualItem);
						itemList.get(index).count=count;
					}else{
						virtualItem.count=count;
						itemList.add(virtualItem);
					}
				}
				
				
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		
	}
	
	
	public boolean insertInventoryFishFromNeighbor(Fish fish) {
		// The neighbour's fish is copied into a new object; only its item and position are carried
		// over.
		Fish newFish = new Fish(fish.getVirtualItem(), fish.getWorldX(),
				fish.getWorldY(), true);
		newFish.setTankId(loadUser().getSelectedTankID());
		return insertInventoryFish(newFish);
	}

	public boolean insertInventoryDecorationFromNeighbor(Decoration decoration) {
		// This retargets the caller's own object to the user's selected tank before inserting it.
		decoration.setTankId(loadUser().getSelectedTankID());
		return insertInventoryDecoration(decoration);
	}

	public boolean insertInventoryPlantFromNeighbor(Plant plant) {
		plant.setTankId(loadUser().getSelectedTankID());
		return insertInventoryPlant(plant);
	}

	public boolean insertDecorationFromNeighbor(Decoration decoration) {
		int selectedTankId = loadUser().getSelectedTankID();
		// getTank must return a tank here; a null tank throws, and nothing in this method catches
		// it.
		TankDB tank = getTank(selectedTankId);
		// The raised maxZIndex is saved before the decoration is built, so the new decoration
		// draws above everything else in the tank. It is placed at the screen centre.
		tank.maxZIndex++;
		updateTank(tank);
		Decoration tmpDecoration = new Decoration(decoration.getVirtualItem(),
				GameUIManager.screenWidth / 2.0F,
				GameUIManager.screenHeight / 2.0F, tank.maxZIndex, false);
		tmpDecoration.setTankId(selectedTankId);
		return insertDecoration(tmpDecoration);
	}

	public boolean insertPlantFromNeighbor(Plant plant) {
		int selectedTankId = loadUser().getSelectedTankID();
		TankDB tank = getTank(selectedTankId);
		tank.maxZIndex++;
		updateTank(tank);
		Plant tmpPlant = new Plant(plant.getVirtualItem(),
				GameUIManager.screenWidth / 2.0F,
				GameUIManager.screenHeight / 2.0F, tank.maxZIndex);
		tmpPlant.setTankId(selectedTankId);

		return insertPlant(tmpPlant);
	}

	public boolean insertFishFromNeighbor(Fish fish) {
		Fish newFish = new Fish(fish.getVirtualItem(), fish.getWorldX(),
				fish.getWorldY(), true);
		newFish.setTankId(loadUser().getSelectedTankID());
		newFish = checkFoodBrick(newFish);
		return insertFish(newFish);
	}
	
	

	/**
	 * The plain score and its encrypted copy in muhafiz1 are written in one update.
	 * getLeaderBoardData relies on the two matching. A negative score encrypts to "", so nothing
	 * is written and the method returns false.
	 */
	public boolean updateLbLastSuccessScore(
			long last_success_score, String leaderboardid) {

		boolean result = false;
		try {
			String encryptedScore = encryptScore(
					last_success_score,
					encryptedScheme);

			// Also returns false when no row has this leaderboard version.
			if (!encryptedScore.equals("") && db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("last_success_score", last_success_score);
				cv.put("muhafiz1", encryptedScore);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardid) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
		
	}

	/***
	 * Reads the stored scores; values that don't match their encrypted copies are reset to 0.
	 */
	public LeaderBoardDataObject getLeaderBoardData(String leaderboardVersion) {

		// If no row matches, the bean is returned with its defaults.
		LeaderBoardDataObject lbBean = new LeaderBoardDataObject();
		Cursor recordCursor = null;

		try {
			if (db != null && db.isOpen()) {
				recordCursor = db.query("active_event_table", new String[] {
						"last_success_score", "temp_last_success_score",
						"event_points", "leaderboard_info",
						"lBFirstSuccessfulResponse", "CURRENT_TIER",
						"event_version", "muhafiz1", "muhafiz2", "muhafiz3" },
						"event_leaderboard_version = ?",
						new String[] { leaderboardVersion }, null, null, null);

				if (recordCursor != null && recordCursor.getCount() > 0) {
					int last_success_score = 0;
					int temp_last_success_score = 0;
					int event_points = 0;

					// If several rows match, the last one read sets the values.
					while (recordCursor.moveToNext()) {
						last_success_score = recordCursor.getInt(0);
						temp_last_success_score = recordCursor.getInt(1);
						event_points = recordCursor.getInt(2);
						int decryptedLastSCore = decryptScore(recordCursor.getString(7),
								null, encryptedScheme);
						int decryptedTSScore = decryptScore(recordCursor.getString(8),
								null, encryptedScheme);
						int decryptedEventPts = decryptScore(recordCursor.getString(9),
								null, encryptedScheme);

						// A mismatch in any one of the three values resets all three. A null or
						// missing copy decrypts to 0, so only a plain value of 0 passes against
						// it.
						if (last_success_score != decryptedLastSCore
								|| temp_last_success_score != decryptedTSScore
								|| event_points != decryptedEventPts) {
							last_success_score = 0;
							event_points = 0;
							temp_last_success_score = 0;
						}

						lbBean.setLastSuccessScore(last_success_score);
						lbBean.setTempLastSuccessScore(temp_last_success_score);
						lbBean.setEventPoints(event_points);
						lbBean.setLeaderBoardInfo(recordCursor.getString(3));
						// Only the string "true", in any case, sets the flag.
						if (recordCursor.getString(4) != null
								&& recordCursor.getString(4).equalsIgnoreCase(
										"true")) {
							lbBean.setIsFirstSuccessResponse(true);
						} else {
							lbBean.setIsFirstSuccessResponse(false);
						}
						lbBean.setCurrentTier(recordCursor.getString(5));
						lbBean.setLeaderBoardId(leaderboardVersion);
					}// while loop ends here
				}// recordcursor != null ends here
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		} finally {

			if (recordCursor != null && !recordCursor.isClosed()) {
				recordCursor.close();
			}
		}
		return lbBean;
	}

	// Each digit maps to one of two letters, alternating on repeated occurrences
	private String encryptScore(long score, String encryptedScore) {
		char[] newchar;
		try {
			if (score >= 0) {
				JSONObject jsonString = new JSONObject(encryptedScore);
				String sS = score + "";
				int y = 0;
				char[] ch = sS.toCharArray();
				// newchar aliases ch. Each position is read before it is overwritten, so rewriting
				// the array in place works.
				newchar = ch;
				int[] nos = new int[10];
				boolean dup = false;
				for (y = 0; y < sS.length(); y++) {
					if (nos[Integer.parseInt(ch[y] + "")] % 2 == 0) {
						dup = true;
					} else {
						dup = false;
					}
					nos[Integer.parseInt(ch[y] + "")] += 1;
					newchar[y] = dup ? jsonString
							.getJSONArray((ch[y] + "")).getString(1).charAt(0)
							: jsonString.getJSONArray((ch[y] + "")).getString(0)
									.charAt(0);
				}
				String enc = "";
				if (newchar.length > 0)
					enc = new String(newchar);
				return enc;
			}
		} catch (Exception ex) {
			GapiLog.e("Encryption", ex);

		}
		return "";
	}
	
	
	
	/**
	 * Returns 0 for a null or empty string, an unmapped character, or a result outside int range.
	 * Because of this, stored values above the int range never match their copies.
	 */
	private int decryptScore(String score, JSONObject decryptScheme,
			String encryptScheme) {
		char[] newchar;
		int dec = 0;
		try {
			// When no table is passed, one is built from the encryption scheme on every call.
			if (decryptScheme == null)
				decryptScheme = TapFishUtil
						.generateDecryptTokens(encryptScheme);
			if (decryptScheme.length() > 0) {
				newchar = new char[0];
				if (score != null)
					newchar = score.toCharArray();
				for (int y = 0; y < newchar.length; y++) {
					newchar[y] = decryptScheme.getString("" + newchar[y])
							.charAt(0);
				}
				if (newchar.length > 0) {
					String enc = new String(newchar);
					dec = Integer.parseInt(enc);
				}
			}
		} catch (Exception ex) {
			GapiLog.e("Decryption", ex);
		}
		return dec;
	}

	
	/**
	 * Writes the plain value and its muhafiz2 copy together, following the same rules as
	 * updateLbLastSuccessScore.
	 */
	public boolean updateLbTempLastSuccessScore(
			long temp_last_success_score,
			String leaderboardid) {

		boolean result = false;

		try {

			String encyrptedTempLSS = encryptScore(
					temp_last_success_score,
					encryptedScheme);

			if (!encyrptedTempLSS.equals("") && db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("temp_last_success_score", temp_last_success_score);
				cv.put("muhafiz2", encyrptedTempLSS);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardid) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}


	/**
	 * Writes the plain value and its muhafiz3 copy together, following the same rules as
	 * updateLbLastSuccessScore.
	 */
	public boolean updateLbEventPoints(long event_points,
			String leaderboardid) {

		boolean result = false;
		try {

			String encyrptedEventPoints = encryptScore(
					event_points, encryptedScheme);

			if (!encyrptedEventPoints.equals("") && db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("event_points", event_points);
				cv.put("muhafiz3", encyrptedEventPoints);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardid) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}

	/**
	 * This column has no encrypted copy, so getLeaderBoardData does not check it.
	 */
	public boolean updateLeaderboardInfo(String lbInfo, String leaderboardVersion) {

		boolean result = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("leaderboard_info", lbInfo);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardVersion) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);

		}
		return result;
	}
	
	public boolean updateLbCurrentTier(String currentTier,
			String leaderboardVersion) {

		boolean result = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("CURRENT_TIER", currentTier);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardVersion) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}
	
	
	/**
	 * The muhafiz copies are not touched here. getLeaderBoardData still reads 0 for these scores:
	 * either the copies decrypt to 0, or the mismatch resets all three to 0.
	 */
	public boolean clearLeaderBoardScore(String leaderboardVersion) {

		boolean result = false;
		try {
			if (db != null && db.isOpen() && leaderboardVersion!=null) {
				ContentValues cv = new ContentValues();
				cv.put("last_success_score", 0);
				cv.put("leaderboard_info", 0);
				cv.put("event_points", 0);
				cv.put("temp_last_success_score", 0);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardVersion) });
				
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}
	

	/**
	 * getLeaderBoardData treats only "true", in any case, as a first successful response.
	 */
	public boolean updateLBFirstResponse(String value, String leaderboardVersion) {
		boolean result = false;
		try {
			if (db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put("lBFirstSuccessfulResponse", value);
				int noRows = db.update("active_event_table", cv,
						"event_leaderboard_version = ?",
						new String[] { String.valueOf(leaderboardVersion) });
				if (noRows > 0)
					result = true;
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);
		}
		return result;
	}

	/**
	 * Reads column 0 of the first matching row, or returns 0 when no row matches.
	 */
	public int getLbLastSuccessScore(int eventLbId) {

		int result = 0;
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "active_event_table"
						+ " where event_leaderboard_version = " + eventLbId;
				cursor = db.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	public int getLbTempLastSuccessScore(int eventLbId) {
		int result = 0;
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "active_event_table"
						+ " where event_leaderboard_version = " + eventLbId;
				cursor = db.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return result;
	}

	public int getLbEventPoints(int eventLbId) {

		int result = 0;
		Cursor cursor = null;
		String query;
		try {
			if (db != null && db.isOpen()) {
				query = "select * from " + "active_event_table"
						+ " where event_leaderboard_version = " + eventLbId;
				cursor = db.rawQuery(query, null);

				if (cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GapiLog.e("UserDBHelper", e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	

}
