/*
 * Contract for row models: each supplies insert and update ContentValues, the update where clause,
 * its table name and a complete delete statement.
 */
package com.zaldano.dreamfishseasons.breedingevent.model;

import android.content.ContentValues;

public abstract class TFDBModelBaseClass {

	public abstract ContentValues getInsertContentValues();

	public abstract ContentValues getUpdateContentValues();

	public abstract String getUpdateWhereClause();

	public abstract String getTableName();

	public abstract String getDeleteQuery();

}
