package com.dalrinor.gapi.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * This class loads all the key-value pairs from the table and loads into a HashMap
 * and all the methods to <code>put</code> and <code>get</code> values query this Map.
 * i.e. Perform a local lookup.
 */
public class TFSharedPreferences {
	
	// ------------------------------------------ Instance members --------------------------------------------------
	private HashMap<String, Object> mValues = null;
	/**
	 * When set, dbManager takes precedence over mDb for every load and write.
	 */
	private ISharedPreferencesManager dbManager = null;
	private boolean isInitialized = false;
	private SQLiteDatabase mDb = null;
	
	// ------------------------------------------ Static Members ----------------------------------------------------
	private String mPrefName = null;	
	/**
	 * The marker key for the boolean value which specifies whether the preferences, 
	 * i.e. the default shared preferences of the system contents are loaded into this db
	 */
	private static final String KEY_IS_FIRST_RUN = "KEY_IS_FIRST_RUN";
	
	/**
	 * The constructor stores the name, which selects this instance's table and import source.
	 */
	TFSharedPreferences(final String name) {
		mValues = new HashMap<String, Object>();
		mPrefName = name; 
	}
	
	/**
	 * Set the database manager for the directive to perform database operations
	 * @param aDbManager : Implementation of the ISharedPreferencesManager that has methods to 
	 * 					   perform the database operation of this shared preferences
	 */
	public void setDBManager(final ISharedPreferencesManager aDbManager) {
		dbManager = aDbManager; 
	}
	
	/**
	 * Opens a database only when none is open, so later paths are ignored while one stays open.
	 * Throws IllegalArgumentException when Util.strVal yields null for the path.
	 */
	public void setDatabasePath(final String aDbPath) {
		if(mDb == null || !mDb.isOpen()) {
			String nPath = Util.strVal(aDbPath, null);
			if(nPath == null)
				throw new IllegalArgumentException();
			mDb = SQLiteDatabase.openDatabase(nPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
	}
	
	/**
	 * Initializes the TFSharedPreferences and loads all the previous values stored 
	 */
	public void initialize() {
		if(isInitialized)
			return;
		// An empty name requires a dbManager. A non-empty name requires mDb, even when a dbManager
		// is also set. If neither case holds, the flag stays false and a later call tries again.
		if( (dbManager != null || !mPrefName.equals("")) && (mDb != null || mPrefName.equals(""))) {
			startBootstap();
			isInitialized = true;
		}
	}
	
	/**
	 * This method must be called to clear the values in the HashMap.
	 * A good place to call this is <code>Activity.onDestroy()</code>
	 */
	public void closePrefs() {
		// Resetting the flag lets the next initialize reload from storage. mDb is left open.
		if(null != mValues)
			mValues.clear();
		isInitialized = false;
	}

	/**
	 * Loads all the key-values from db into mValues
	 */
	private boolean startBootstap() {
		if(dbManager != null) {
			dbManager.db_createPreferencesTable();
			// The manager's map replaces the empty one from the constructor, so it must accept
			// later puts.
			mValues = dbManager.db_loadAllValues();
			// Runs after loading so that the first-run marker read from storage decides whether to
			// import.
			extractAllKeysAndValuesFromDefaultPreferences();
		} else if (mDb != null){
			db_createPreferencesTable();
			db_loadAllValues();
			extractAllKeysAndValuesFromDefaultPreferences();
		} else {
			throw new IllegalArgumentException();
		}
		
		return false;
	}
	
	/**
	 * This method query the default shared preferences and populates the local db.
	 * This operation is performed only once, i.e. while the <code>KEY_IS_FIRST_RUN</code> marker is not set to false.
	 */
	@SuppressWarnings("unchecked")
	private void extractAllKeysAndValuesFromDefaultPreferences() {
		try {
			// A missing marker counts as a first run. The import goes through the put methods, so
			// each value is also written to storage, and values equal to stored ones are skipped.
			boolean isFirstRun = getBoolean(KEY_IS_FIRST_RUN, true);
			if(isFirstRun) {
				SharedPreferences prefs;
				// The empty name imports the app's default SharedPreferences. Any other name reads
				// the platform file with that same name.
				if( mPrefName.equals("")) {
					prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getContext());
				} else {
					prefs = BaseActivity.getContext().getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
				}
				HashMap<String, ?> allKeysAndValues = (HashMap<String, ?>) prefs.getAll();
				if(allKeysAndValues != null) {
					for(Map.Entry<String, ?> entry : allKeysAndValues.entrySet()) {
						String key = entry.getKey(); 
						Object value = entry.getValue();
						// Only these six types are copied. Any other value type, such as a string
						// set, is skipped.
						if(value instanceof Integer) {
							putInteger(key, (Integer)value);
						} else if (value instanceof Double) {
							putDouble(key, (Double)value);
						} else if (value instanceof String) {
							putString(key, (String)value);
						} else if (value instanceof Long) {
							putLong(key, (Long)value);
						} else if (value instanceof Float) {
							putFloat(key, (Float)value);
						} else if (value instanceof Boolean) {
							putBoolean(key, (Boolean)value);
						}
					}
				}
				// Written last, so an exception earlier leaves the marker unset and the whole
				// import repeats on the next initialize.
				putBoolean(KEY_IS_FIRST_RUN, false);
			}
		} catch (Exception e) { /* do nothing */ }
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return null;
	}
	
	/**
	 * Stores the internally and Calls external dbManager's <code>db_addValue</code> or 
	 * <code>db_updateValue</code> to store it externally. Whether to call <code>db_addValue</code> 
	 * or <code>db_updateValue</code> depends on the presence of <code>key</code> in the HashMap.
	 * If the <code>key</code> is already present in the HashMap then <code>db_updateValue</code>
	 * is called otherwise <code>db_addValue</code> is called.
	 * @param key : The key for which <code>value</code> is to be stored
	 * @param value : The value to the passed <code>key</code>
	 */
	public void putString(final String key, final String value) {
		if(key == null || value == null)
			return;
		try {
			// A key already holding another type throws here. The exception is swallowed and
			// nothing is stored.
			String val = (String) mValues.get(key);
			boolean isUpdateRequired = false;
			if(val != null) {
				// means the value is already there
				if(val.equals(value)) {
					return;
				} 
				isUpdateRequired = true;
			}
			// If its not there, then its new
			mValues.put(key, value);
			// An existing key means a row already exists, so it is updated; a new key gets a row
			// inserted. With neither dbManager nor mDb, the value lives only in memory.
			if(isUpdateRequired) {
				if(dbManager != null) {
					dbManager.db_updateValue(key, value, TFPrefsValueType.PREFS_TYPE_STRING.type());
				} else if(mDb != null) {
					db_updateValue(key, value, TFPrefsValueType.PREFS_TYPE_STRING.type());
				}
			} else {
				if(dbManager != null) {
					dbManager.db_addValue(key, value, TFPrefsValueType.PREFS_TYPE_STRING.type());
				} else if(mDb != null) {
					db_addValue(key, value, TFPrefsValueType.PREFS_TYPE_STRING.type());
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * see @link {putString}
	 * @param key
	 * @param value
	 */
	public void putInteger(final String key, final int value) {
		if(key == null)
			return;
		try {
			Integer val = (Integer) mValues.get(key);
			boolean isUpdateRequired = false;
			if(val != null) {
				// means the value is already there
				if(val == value) {
					return;
				} 
				isUpdateRequired = true;
			}
			// If its not there, then its new
			mValues.put(key, value);
			if(isUpdateRequired) {
				if(dbManager != null) {
					// Stored as decimal text, e.g. 42 becomes "42", and Integer.parseInt reads it
					// back on load.
					dbManager.db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_INTEGER.type());
				} else if(mDb != null) {
					db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_INTEGER.type());
				}
			} else {
				if(dbManager != null) {
					dbManager.db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_INTEGER.type());
				} else if(mDb != null) {
					db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_INTEGER.type());
				}
			}
		} catch (Exception e) {}
	}
	/**
	 * see @link {putString}
	 * @param key
	 * @param value
	 */
	public void putFloat(final String key, final float value) {
		if(key == null)
			return;
		try {
			Float val = (Float) mValues.get(key);
			boolean isUpdateRequired = false;
			if(val != null) {
				// means the value is already there
				if(val == value) {
					return;
				} 
				isUpdateRequired = true;
			}
			// If its not there, then its new
			mValues.put(key, value);
			if(isUpdateRequired) {
				if(dbManager != null) {
					// For example, 1.5f is stored as "1.5", and the type column tells the loader
					// to use Float.parseFloat.
					dbManager.db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_FLOAT.type());
				} else if(mDb != null) {
					db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_FLOAT.type());
				}
			} else {
				if(dbManager != null) {
					dbManager.db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_FLOAT.type());
				} else if(mDb != null) {
					db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_FLOAT.type());
				}
			}
		} catch (Exception e) {}
	}
	/**
	 * see @link {putString}
	 * @param key
	 * @param value
	 */
	public void putDouble(final String key, final double value) {
		if(key == null)
			return;
		try {
			Double val = (Double) mValues.get(key);
			boolean isUpdateRequired = false;
			if(val != null) {
				// means the value is already there
				if(val == value) {
					return;
				} 
				isUpdateRequired = true;
			}
			// If its not there, then its new
			mValues.put(key, value);
			if(isUpdateRequired) {
				if(dbManager != null) {
					dbManager.db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_DOUBLE.type());
				} else if(mDb != null) {
					db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_DOUBLE.type());
				}
			} else {
				if(dbManager != null) {
					dbManager.db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_DOUBLE.type());
				} else if(mDb != null) {
					db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_DOUBLE.type());
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * see @link {putString}
	 * @param key
	 * @param value
	 */
	public void putLong(final String key, final long value) {
		if(key == null)
			return;
		try {
			Long val = (Long) mValues.get(key);
			boolean isUpdateRequired = false;
			if(val != null) {
				// means the value is already there
				if(val == value) {
					return;
				} 
				isUpdateRequired = true;
			}
			// If its not there, then its new
			mValues.put(key, value);
			if(isUpdateRequired) {
				if(dbManager != null) {
					dbManager.db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_LONG.type());
				} else if(mDb != null) {
					db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_LONG.type());
				}
			} else {
				if(dbManager != null) {
					dbManager.db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_LONG.type());
				} else if(mDb != null) {
					db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_LONG.type());
				}
			}
		} catch (Exception e) {}
	}
	/**
	 * see @link {putString}
	 * @param key
	 * @param value
	 */
	public void putBoolean(final String key, final boolean value) {
		if(key == null)
			return;
		try {
			Boolean val = (Boolean) mValues.get(key);
			boolean isUpdateRequired = false;
			if(val != null) {
				// means the value is already there
				if(val == value) {
					return;
				} 
				isUpdateRequired = true;
			}
			// If its not there, then its new
			mValues.put(key, value);
			if(isUpdateRequired) {
				if(dbManager != null) {
					// Stored as "true" or "false" and read back with Boolean.parseBoolean.
					dbManager.db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_BOOLEAN.type());
				} else if(mDb != null) {
					db_updateValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_BOOLEAN.type());
				}
			} else {
				if(dbManager != null) {
					dbManager.db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_BOOLEAN.type());
				} else if(mDb != null) {
					db_addValue(key, new StringBuilder(String.valueOf(value)).toString(), TFPrefsValueType.PREFS_TYPE_BOOLEAN.type());
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * This method must be called to remove the key-value information from the local HashMap and delete 
	 * the row from the external table with the passed key. Calls <code>db_removeValue(key, false)</code>
	 * to perform the delete from table. 
	 * @param key
	 */
	public void removeKeyValue(final String key) {
		if(key == null)
			return;
		try {
			// Removed from memory even if the row delete fails.
			mValues.remove(key);
			if(dbManager != null) {
				dbManager.db_removeValue(key, false);
			} else if (mDb != null) {
				db_removeValue(key, false);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * This method must be called to clear all the data key-values
	 * Calls <code>db_removeValue(null, true)</code>
	 * to perform the delete from table.
	 */
	public void removeAllValues() {
		try {
			mValues.clear();
			if(dbManager != null) {
				// The key is null because the local db_removeValue ignores it when removing all.
				dbManager.db_removeValue(null, true);
			} else if (mDb != null) {
				db_removeValue(null, true);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Returns the stored value for <code>key</code> or <code>defaultValue</code> if <code>key</code> is not found.<br/>
	 * If the passed <code>key</code> is null, then this method returns, <code>defaultValue</code>. 
	 * If the <code>key</code> is not found in the HashMap, then this method also returns <code>defaultValue</code>.
	 * @param key : The name of the preference to retrieve
	 * @param defaultValue : Value to return if this preference does not exist
	 * @return Returns the preference value if it exists, or <code>defaultValue</code>.<br/>
	 * 		   <code>defaultValue</code> is also returned if there is a preference with this name that is not a String
	 */
	public String getString(final String key, final String defaultValue) {
		if(key == null)
			return defaultValue;
		try {
			// A non-String value throws ClassCastException here, which returns defaultValue.
			String val = (String) mValues.get(key);
			if(val == null) {
				return defaultValue; 
			} // else
			return val;
		} catch (Exception e) {
			return defaultValue;
		} 
	}
	
	/**
	 * see @link {getString}
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int getInteger(final String key, final int defaultValue) {
		if(key == null)
			return defaultValue;
		int val = defaultValue;
		try {
			// A missing key yields null, and unboxing it throws, so the catch returns
			// defaultValue. A value of another type ends the same way.
			val = (Integer) mValues.get(key);
		} catch (Exception e) {return defaultValue;}
		return val;
	}
	/**
	 * see @link {getString}
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public float getFloat(final String key, final float defaultValue) {
		if(key == null)
			return defaultValue;
		float val = defaultValue;
		try {
			val = (Float) mValues.get(key);
		} catch (Exception e) {return defaultValue;}
		return val;
	}
	/**
	 * see @link {getString}
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public double getDouble(final String key, final double defaultValue) {
		if(key == null)
			return defaultValue;
		double val = defaultValue;
		try {
			val = (Double) mValues.get(key);
		} catch (Exception e) {return defaultValue;}
		return val;
	}
	/**
	 * see @link {getString}
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public long getLong(final String key, final long defaultValue) {
		if(key == null)
			return defaultValue;
		long val = defaultValue;
		try {
			val = (Long) mValues.get(key);
		} catch (Exception e) {return defaultValue;}
		return val;
	}
	/**
	 * see @link {getString}
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public boolean getBoolean(final String key, final boolean defaultValue) {
		if(key == null)
			return defaultValue;
		boolean val = defaultValue;
		try {
			val = (Boolean) mValues.get(key);
		} catch (Exception e) {return defaultValue;}
		return val;
	}

	/**
	 * Creates the tables required by this class.
	 */
	private void db_createPreferencesTable() {
		try {
			// Column order matters, because db_loadAllValues reads pname, pvalue and ptype by
			// positions 1, 2 and 3. IF NOT EXISTS lets this run on every initialize.
			mDb.execSQL("CREATE TABLE IF NOT EXISTS " + mPrefName + TFPrefsTableConstants.TABLE_PERFS +
					" (" + TFPrefsTableConstants.COLUMN_NAME_PID + " INTEGER NOT NULL PRIMARY KEY, "
					+ TFPrefsTableConstants.COLUMN_PNAME +" TEXT, " + TFPrefsTableConstants.COLUMN_PVALUE 
					+ " TEXT, " + TFPrefsTableConstants.COLUMN_PTYPE + " TEXT" + 
					")");
		} catch(NullPointerException npe) {
		} catch (SQLiteException sqle) {
		} catch (Exception e) { 
		}
	}
	
	/**
	 * Loads all the values present in the <code>TABLE_PERFS</code> table and stores in the HashMap. 
	 */
	private void db_loadAllValues() {
		Cursor dbCursor = null;
		try {
			dbCursor = mDb.query(mPrefName + TFPrefsTableConstants.TABLE_PERFS, 
					null, null, null, null, null, null);
			// moveToFirst is false for an empty table, which leaves mValues unchanged.
			if (dbCursor.moveToFirst()) {
				do {
					String key = dbCursor.getString(1);
					String value = dbCursor.getString(2);
					String type = dbCursor.getString(3);
					// Type strings match case-insensitively, and rows with an unknown type are
					// skipped. A null type or an unparsable value throws and stops loading the
					// remaining rows.
					if(type.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_STRING.type())) {
						mValues.put(key, value);
					} else if (type.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_INTEGER.type())) {
						mValues.put(key, Integer.parseInt(value));
					} else if (type.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_FLOAT.type())) {
						mValues.put(key, Float.parseFloat(value));
					} else if (type.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_LONG.type())) {
						mValues.put(key, Long.parseLong(value));
					} else if (type.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_DOUBLE.type())) {
						mValues.put(key, Double.parseDouble(value));
					} else if (type.equalsIgnoreCase(TFPrefsValueType.PREFS_TYPE_BOOLEAN.type())) {
						mValues.put(key, Boolean.parseBoolean(value));
					}
				} while(dbCursor.moveToNext());
			}
		} catch(NullPointerException npe) {
		} catch (SQLiteException sqle) {
		} catch (Exception e) { 
		} finally {
			if(dbCursor != null)
				dbCursor.close();
		}

	}
	
	/**
	 * Stores the <code>key</code> and <code>value</code> into the external database.
	 * @param key : The key for which <code>value</code> is to be stored
	 * @param value : The value to the passed <code>key</code>
	 * @param type : The type of the value
	 * 		internal members <code>PREFS_TYPE_STRING</code>, <code>PREFS_TYPE_INTEGER</code> 
	 * 		,<code>PREFS_TYPE_FLOAT</code>, <code>PREFS_TYPE_LONG</code>, <code>PREFS_TYPE_DOUBLE</code>
	 * 		, <code>PREFS_TYPE_BOOLEAN</code> are to be used to specify the type. 
	 */
	private void db_addValue(final String key, final String value, final String type) {
		try {
			ContentValues values = new ContentValues();
			values.put(TFPrefsTableConstants.COLUMN_PNAME, key);
			values.put(TFPrefsTableConstants.COLUMN_PVALUE, value);
			values.put(TFPrefsTableConstants.COLUMN_PTYPE, type);
			// pid is not supplied, so SQLite assigns it as the INTEGER PRIMARY KEY.
			mDb.insert(mPrefName + TFPrefsTableConstants.TABLE_PERFS, 
					null, values);
		} catch(NullPointerException npe) {
			GapiLog.i("TFSharedPreferences", npe.toString());
		} catch (SQLiteException sqle) {
			GapiLog.i("TFSharedPreferences", sqle.toString());
		} catch (Exception e) { 
			GapiLog.i("TFSharedPreferences", e.toString());
		}
	}
	
	/**
	 * Changes the value of the <code>key</code> to the <code>value</code>.
	 * @param key
	 * @param value
	 * @param type : The type of the value
	 * 		internal members <code>PREFS_TYPE_STRING</code>, <code>PREFS_TYPE_INTEGER</code> 
	 * 		,<code>PREFS_TYPE_FLOAT</code>, <code>PREFS_TYPE_LONG</code>, <code>PREFS_TYPE_DOUBLE</code>
	 * 		, <code>PREFS_TYPE_BOOLEAN</code> are to be used to specify the type. 
	 */
	private void db_updateValue(final String key, final String value, final String type) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(TFPrefsTableConstants.COLUMN_PVALUE, value);
			// Only pvalue changes, and ptype keeps the value written at insert. Every row with
			// this name is updated.
			mDb.update(mPrefName + TFPrefsTableConstants.TABLE_PERFS, cv, 
							TFPrefsTableConstants.COLUMN_PNAME +" = ?", 
							new String[] { key });
		} catch(NullPointerException npe) {
			
		} catch (SQLiteException sqle) {
			
		} catch (Exception e) { 
		}
	}
	
	private void db_removeValue(final String key, final boolean isRemoveAll) {
		try {
			if(isRemoveAll) {
				// A null where clause deletes every row, and key is not used.
				mDb.delete(mPrefName + TFPrefsTableConstants.TABLE_PERFS, null, null);
			} else {
				mDb.delete(mPrefName + TFPrefsTableConstants.TABLE_PERFS, 
						TFPrefsTableConstants.COLUMN_PNAME + " = ?", new String[]{key});
			}
		} catch(NullPointerException npe) {
			
		} catch (SQLiteException sqle) {
			
		} catch (Exception e) { 
		}
	}
	
	/**
	 * These strings are stored in ptype. Renaming one makes existing rows of that type get skipped
	 * on load.
	 */
	private enum TFPrefsValueType {
		PREFS_TYPE_STRING("string"),
		PREFS_TYPE_INTEGER("integer"),
		PREFS_TYPE_LONG("long"),
		PREFS_TYPE_FLOAT("float"),
		PREFS_TYPE_DOUBLE("double"),
		PREFS_TYPE_BOOLEAN("boolean");
		
		private String mType = null;
		private TFPrefsValueType(final String aType) {
			mType = aType;
		}
		public String type() {
			return mType;
		}
	}
	
	private static class TFPrefsTableConstants {
		/**
		 * Suffix of the table name; each instance prefixes its own mPrefName.
		 * For example, name "game" gives table "gametf_prefs" and the default name "" gives
		 * "tf_prefs".
		 */
		public static final String TABLE_PERFS = "tf_prefs";
		public static final String COLUMN_NAME_PID = "pid";
		public static final String COLUMN_PNAME = "pname";
		public static final String COLUMN_PVALUE = "pvalue";
		/** Type of the value <code>String, Integer, Float</code> etc */
		public static final String COLUMN_PTYPE = "ptype";
	}
}
