/*
 * Row-filling contract like DBManagerInterface, plus a string key for the filled object.
 */
package com.dalrinor.gapi.database;

public interface DBManagerInterfaceOptional {
	public void synthesizeObjectFromQueryResult(QueryResult result, int  rowIndex);
	public String getDictionaryKey();
}
