/*
 * Wraps a Cursor and reads single typed values by row and column index. Each getter moves to the
 * first row and then forward by rowIndex, so rows count from zero and the order of calls does not
 * matter. Without a cursor, the getters return an empty string or zero.
 */
package com.dalrinor.gapi.database;

import android.database.Cursor;

public class QueryResult {
	Cursor cursor = null;
	public int columnCount;

	public QueryResult(){};
	
	public QueryResult(Cursor aCursor) {
		cursor = aCursor;
	}
	
	public String getStrValueForRow(int rowIndex,int columnIndex) {
		String result = "";
		if (cursor != null) {
			// Positioning is absolute: row 2 always ends on the third row, whatever the previous
			// call read.
			cursor.moveToFirst();
			cursor.move(rowIndex);
			// A null column value also yields the empty string.
			if (cursor.getString(columnIndex) != null) {
				result = cursor.getString(columnIndex);
			}
		}
		return result;
	}

	public int getIntValueForRow(int rowIndex,int columnIndex) {
		int result = 0;
		if (cursor != null) {
			cursor.moveToFirst();
			cursor.move(rowIndex);
			result = cursor.getInt(columnIndex);
		}
		return result;
	}

	public float getFloatValueForRow(int rowIndex,int columnIndex) {
		float result = 0;
		if (cursor != null) {
			cursor.moveToFirst();
			cursor.move(rowIndex);
			result = cursor.getFloat(columnIndex);
		}
		return result;
	}

	public double getDoubleValueForRow(int rowIndex,int columnIndex) {
		double result = 0;
		if (cursor != null) {
			cursor.moveToFirst();
			cursor.move(rowIndex);
			result = cursor.getDouble(columnIndex);
		}
		return result;
	}	
	
}
