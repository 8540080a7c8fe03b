/*
 * Links a reward id to an artifact id, one pair per row, in an event state table numbered 2. Rows
 * come from JSON through createTuple and init, or are built in code from the two strings.
 * getJSONRepresentation writes both values back as quoted members without braces, using the same
 * keys init reads.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepDiveEventRewardState extends EventStateTable<DeepDiveEventRewardState.EventRewardsTuple>
{
	private static final long serialVersionUID = 8533110474490814152L;	

	public DeepDiveEventRewardState(String tableName) 
	{
		super(2, tableName);
	}

	@Override
	public EventRewardsTuple createTuple(JSONObject json) 
	{
		return new EventRewardsTuple(json);
	}

	public static class EventRewardsTuple extends EventStateTuple 
	{
		private String rewardId;
		private String artifactId;

		public EventRewardsTuple(JSONObject json) 
		{
			super(json);
		}

		public EventRewardsTuple(String rewardId, String artifactId) 
		{
			// Both fields are assigned after the superclass constructor has run with a null
			// object.
			super(null);
			this.rewardId = rewardId;
			this.artifactId = artifactId;
		}

		@Override
		protected void init(JSONObject json) 
		{			
			try 
			{
				// If reward_id is missing, artifact_id is not read at all. The JSONException is
				// logged, and both fields stay as they were.
				rewardId = json.getString("reward_id");
				artifactId = json.getString("artifact_id");
			}

			catch (JSONException e)
			{
				GapiLog.e("init(EventRewardStateTuple)", e);
			}
		}

		@Override
		protected String getJSONRepresentation()
		{
			
			// Example: rewardId "r1" and artifactId "a2" give "reward_id":"r1",
			// "artifact_id":"a2". A null field is written as the text null inside quotes.
			return "\"reward_id\":" + "\"" + rewardId + "\", \"artifact_id\":"	+ "\"" + artifactId + "\"";
		}

		/**
		 * @return the rewardId
		 */
		public String getRewardId()
		{
			return rewardId;
		}

		/**
		 * @param rewardId
		 *            the rewardId to set
		 */
		public void setRewardId(String rewardId) 
		{
			this.rewardId = rewardId;
		}

		/**
		 * @return the artifactId
		 */
		public String getArtifactId() 
		{
			return artifactId;
		}

		/**
		 * @param artifactId
		 *            the artifactId to set
		 */
		public void setArtifactId(String artifactId) 
		{
			this.artifactId = artifactId;
		}
	}
}
