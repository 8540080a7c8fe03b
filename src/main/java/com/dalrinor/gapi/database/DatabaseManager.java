/*
 * Runs single SQL statements against a read-write SQLite database at a fixed path. executeQuery
 * opens the database on demand through openDatabase, executes the statement and logs any
 * exception. It then closes the handle whenever it is open, so each call pays for its own open and
 * close.
 */
package com.dalrinor.gapi.database;

import android.database.sqlite.SQLiteDatabase;

import com.dalrinor.gapi.common.logger.GapiLog;

public class DatabaseManager {

	SQLiteDatabase dbHandle = null;
	String databasePath;

	public DatabaseManager(String aDBPath) {
		databasePath = aDBPath;
	}
	
	boolean openDatabase() {
		if (dbHandle == null || !dbHandle.isOpen())  {
			dbHandle = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		return dbHandle.isOpen();
	}
	
	boolean closeDatabase() {
		if (dbHandle != null && dbHandle.isOpen()) {
			dbHandle.close();
		}
		return dbHandle.isOpen();
	}

	public void executeQuery(String query) {
		try {
			if (openDatabase()) {
				dbHandle.execSQL(query);
			}
		} catch (Exception ex) {
			GapiLog.e(DatabaseManager.class.getName(), ex);
		}
		finally {
			if (dbHandle != null && dbHandle.isOpen()) {
				  SQLiteDatabase.releaseMemory();
				  dbHandle.close();
			}
		}

	}
}
