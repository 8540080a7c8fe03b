/*
 * Stores one collected flag per artifact as rows of an event state table, which it creates with
 * the number 1 and the given name. createTuple rebuilds a row from a JSON object, and init reads
 * artifact_id and is_collected from it. The two-argument constructor builds a row in code instead.
 * getJSONRepresentation writes both values back as members without surrounding braces.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepDiveArtifactState extends EventStateTable<DeepDiveArtifactState.EventArtifactTuple>
{
	private static final long serialVersionUID = -1698478117785903892L;

	public DeepDiveArtifactState(String tableName)
	{
		super(1, tableName);
	}
	
	@Override
	public EventArtifactTuple createTuple(JSONObject json)
	{
		return new EventArtifactTuple(json);
	}
	
	public static class EventArtifactTuple extends EventStateTuple
	{
		private String artifactId;
		private boolean isCollected;
		
		public EventArtifactTuple(JSONObject json)
		{
			super(json);
		}

		@Override
		protected void init(JSONObject json)
		{
			try 
			{
				// A missing or mistyped key is logged, not thrown. Fields not yet reached keep
				// their current values, so a failure on artifact_id also leaves isCollected
				// unread.
				artifactId = json.getString("artifact_id");
				isCollected = json.getBoolean("is_collected");
			} 
			
			catch (JSONException e) 
			{
				GapiLog.e("init(DeepDiveArtifactState)", e);
			}		
		}
		
		public EventArtifactTuple(String artifactId, boolean isCollected) 
		{
			// The fields are assigned only after the superclass constructor has run with a null
			// object, so these values are the ones the row keeps.
			super(null);
			this.artifactId = artifactId;
			this.isCollected = isCollected;
		}
		
		@Override
		protected String getJSONRepresentation() 
		{
			// The boolean is written as quoted text, for example "artifact_id":"a1",
			// "is_collected":"true". init reads it back with getBoolean, which org.json also
			// accepts from the strings "true" and "false".
			return "\"artifact_id\":"+ "\"" + artifactId 
					+ "\", \"is_collected\":" + "\"" + isCollected +"\"";
		}

		public String getArtifactId() {
			return artifactId;
		}

		public void setArtifactId(String artifactId) {
			this.artifactId = artifactId;
		}

		public boolean getIsCollected() {
			return isCollected;
		}

		public void setIsCollected(boolean isCollected) {
			this.isCollected = isCollected;
		}
	}
}
