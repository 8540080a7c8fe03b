/*
 * Records claimed artifact ids, one per row, in an event state table created with the number 9 and
 * the given name. createTuple rebuilds a row from JSON through init, and the one-string
 * constructor builds a row in code. getJSONRepresentation writes the id back as a single quoted
 * member without braces, matching the key init reads.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONObject;

public class DeepDiveClaimedRewards extends EventStateTable<DeepDiveClaimedRewards.DeepDiveClaimedRewardsTuple>
{
	private static final long serialVersionUID = 1L;
	
	public DeepDiveClaimedRewards (String tableName) 
	{
		super(9, tableName);
	}

	@Override
	public com.zaldano.dreamfishseasons.deepdive.state.DeepDiveClaimedRewards.DeepDiveClaimedRewardsTuple createTuple(
			JSONObject json) 
	{
		return new DeepDiveClaimedRewardsTuple(json);
	}
	
	public static class DeepDiveClaimedRewardsTuple extends EventStateTuple
	{
		private String artifactId;
		
		public DeepDiveClaimedRewardsTuple(JSONObject json) 
		{
			super(json);
		}
		
		public DeepDiveClaimedRewardsTuple(String artifactId) 
		{
			// The id is assigned after the superclass constructor has run with a null object.
			super(null);
			this.artifactId = artifactId;
		}

		@Override
		protected void init(JSONObject json) 
		{
			try
			{
			 // Any exception, not only JSONException, is caught and logged twice, once under a
			 // fixed tag and once under the class name. artifactId then stays as it was.
			 artifactId = json.getString("artifact_id");
			} 
			
			catch (Exception e) 
			{
				GapiLog.e("init(DeepDiveClaimRewardTuple)", e);
				GapiLog.e(getClass().getName(),e);
			}
		}

		@Override
		protected String getJSONRepresentation() 
		{
			// For example, id "a7" gives "artifact_id":"a7".
			return "\"artifact_id\":"+ "\"" + artifactId 
					+ "\"";
		}

		/**
		 * @return the artifactId
		 */
		public String getArtifactId() {
			return artifactId;
		}

		/**
		 * @param artifactId the artifactId to set
		 */
		public void setArtifactId(String artifactId) {
			this.artifactId = artifactId;
		}
	}
}
