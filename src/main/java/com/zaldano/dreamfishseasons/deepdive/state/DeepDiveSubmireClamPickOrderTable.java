/*
 * Stores one integer per row under the key clamVirtualId in an event state table numbered 11. Rows
 * come from JSON through createTuple and init, or are built in code from an int.
 * getJSONRepresentation writes the value back under the same key that init reads.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepDiveSubmireClamPickOrderTable extends EventStateTable<DeepDiveSubmireClamPickOrderTable.SubmirineTicketIndexTuple> 
{
private static final long serialVersionUID = 8533110474490814152L;
	
	public DeepDiveSubmireClamPickOrderTable(String tableName) 
	{
		super(11, tableName);
	}

	@Override
	public SubmirineTicketIndexTuple createTuple(JSONObject json) 
	{
		return new SubmirineTicketIndexTuple(json);
		
	}
		
		
	public static class SubmirineTicketIndexTuple extends EventStateTuple 
	{
		
		private int clamVirtualId;
		
		public SubmirineTicketIndexTuple(JSONObject json) 
		{
			super(json);
		}
		
		public SubmirineTicketIndexTuple(int vId) 
		{
			super(null);
			// The id is assigned after the superclass constructor has run with a null object.
			this.clamVirtualId = vId;
			
		}

		@Override
		protected void init(JSONObject json) 
		{			
			try 
			{
				// getInt accepts both the number 7 and the quoted "7" that getJSONRepresentation
				// writes. Other text throws JSONException, which is logged, and the id stays
				// unchanged.
				this.clamVirtualId = json.getInt("clamVirtualId");
			}
			catch (JSONException e)
			{
				GapiLog.e("init(SubmirineTicketIndexTuple)", e);
			}	
		}

		@Override
		protected String getJSONRepresentation() 
		{
			// The int is written in quotes, for example "clamVirtualId":"7".
			return "\"clamVirtualId\":"+ "\"" + clamVirtualId + "\"";
		}

		public int getClamVirtualId() 
		{
			return clamVirtualId;
		}

		public void setClamVirtualId(int vId) 
		{
			this.clamVirtualId = vId;
		}
	}
}
