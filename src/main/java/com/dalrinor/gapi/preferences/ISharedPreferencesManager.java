package com.dalrinor.gapi.preferences;

import java.util.HashMap;

/**
 * This class lets users to introduce database which will be used by the SharedPreferences class.
 */
public interface ISharedPreferencesManager {
	
	/**
	 * This method, along with its implementation, must create tables required by the SharedPreferences
	 * to store its preferences,
	 */
	public abstract void db_createPreferencesTable();
	
	/**
	 * This method must load all the stored preferences into a HashMap
	 * @return Must return HashMap with keys and their values already stored in the implementation.
	 * This is used to initialize the SharedPreferences class.
	 */
	public abstract HashMap<String, Object> db_loadAllValues();
	
	/**
	 * This method must store the values along with its key into the table
	 * @param key
	 * @param value
	 * @param mType
	 */
	public abstract void db_addValue(final String key, final String value, final String mType);
	
	/**
	 * This method must update the values against its key in the table
	 * @param key
	 * @param value
	 * @param mType
	 */
	public abstract void db_updateValue(final String key, final String value, final String mType);
	
	/**
	 * This method must remove a row that has the key passed as parameter from the table 
	 * @param key
	 */
	public abstract void db_removeValue(final String key, final boolean removeAll);
}
