/*
 * Keeps integer primary keys as event state. createTuple builds a tuple from each JSON object,
 * init reads its primary_key, and getJSONRepresentation writes the key back as a quoted string.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONObject;

public class FreeSpecialItemIdTable extends EventStateTable<FreeSpecialItemIdTable.FreeSpecialItemTuple>
{

	private static final long serialVersionUID = 1L;

	public FreeSpecialItemIdTable(String tableName)
	{
		super(11, tableName);
	}

	@Override
	public FreeSpecialItemTuple createTuple(JSONObject jo)
	{
		return new FreeSpecialItemTuple(jo);
	}
	
	public static class FreeSpecialItemTuple extends EventStateTuple
	{
		private int primaryKey;
		public FreeSpecialItemTuple(JSONObject jo)
		{
			super(jo);
		}
		
		public FreeSpecialItemTuple(int pkey)
		{
			super(null);
			primaryKey = pkey;
		}

		@Override
		protected void init(JSONObject jo)
		{
			try
			{
				// getInt accepts a number or a numeric string, so the quoted value written by
				// getJSONRepresentation reads back. A missing or non-numeric key is logged, and
				// primaryKey keeps its previous value.
				primaryKey = jo.getInt("primary_key");
			}
			catch (Exception e)
			{
				GapiLog.e("init(FreeSpecialItemIdTable)",e);
				GapiLog.e(getClass().getName(), e);
			}
			
		}
		
		@Override
		protected String getJSONRepresentation()
		{
			// For key 12 this gives "primary_key":"12", with no enclosing braces.
			return "\"primary_key\":\""+primaryKey+"\"";
		}
		public int getPrimaryKey() {
			return primaryKey;
		}
		public void setPrimaryKey(int primaryKey) {
			this.primaryKey = primaryKey;
		}
	}

}
