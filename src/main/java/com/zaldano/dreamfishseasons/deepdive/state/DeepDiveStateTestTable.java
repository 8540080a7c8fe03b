/*
 * Event state table numbered 4 whose rows hold three strings under the keys c1, c2 and c3. It
 * extends the raw EventStateTable type, so createTuple returns the base EventStateTuple type. The
 * row class is private, so code outside this table cannot refer to it.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONObject;

public class DeepDiveStateTestTable extends EventStateTable
{

	public DeepDiveStateTestTable(String tableName)
	{
		super(4, tableName);
	}

	private static final long serialVersionUID = 6901395265859150570L;

	@Override
	public EventStateTuple createTuple(JSONObject json) 
	{
		return new DeepDiveStateTestTuple(json);
	}
	
	private static class DeepDiveStateTestTuple extends EventStateTuple
	{
		String c1;
		String c2;
		String c3;
		
		public DeepDiveStateTestTuple(JSONObject json)
		{
			super(json);
		}

		@Override
		protected void init(JSONObject json)
		{
			try 
			{
				// Any exception is logged, and the fields after the failing key keep their current
				// values.
				c1 = json.getString("c1");
				c2 = json.getString("c2");
				c3 = json.getString("c3");
			} 
			catch (Exception e) 
			{
				GapiLog.e("init(DeepDiveStateTestTuple)", e);
			}	
		}

		@Override
		protected String getJSONRepresentation()
		{
			// Writes the three values as quoted members, for example "c1":"x", "c2":"y", "c3":"z".
			return "\"c1\":"+ "\"" + c1 + "\", \"c2\":"+ "\"" + c2 + "\", \"c3\":"+ "\"" + c3 + "\"";
		}
	}
}
