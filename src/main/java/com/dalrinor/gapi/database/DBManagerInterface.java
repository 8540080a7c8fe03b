/*
 * Contract for filling an object from one row of a QueryResult.
 */
package com.dalrinor.gapi.database;

public interface DBManagerInterface {
	public void synthesizeObjectFromQueryResult(QueryResult result, int  rowIndex);
	
}
