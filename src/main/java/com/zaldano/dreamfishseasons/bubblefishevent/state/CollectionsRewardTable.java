/*
 * Stores per-artifact collected counts as event state. createTuple turns each JSON object into a
 * tuple, init parses artifact_id and collected_count from it, and getJSONRepresentation writes
 * both back in a text form that init can parse again.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONObject;

public class CollectionsRewardTable extends EventStateTable<CollectionsRewardTable.CollectionsRewardTuple>
{

	private static final long serialVersionUID = 1L;

	public CollectionsRewardTable(String tableName)
	{
		super(1, tableName);
	}

	@Override
	public CollectionsRewardTuple createTuple(JSONObject crJO)
	{
		return new CollectionsRewardTuple(crJO);
	}
	
	public static class CollectionsRewardTuple extends EventStateTuple
	{
		
		private int artifactId;
		private int collectedCount;

		public CollectionsRewardTuple(JSONObject jo)
		{
			super(jo);
		}
		
		public CollectionsRewardTuple(int artifactid, int count)
		{
			// No JSON is given here; the two fields come from the arguments and are assigned after
			// the base constructor returns.
			super(null);
			
			this.artifactId = artifactid;
			this.collectedCount = count;
		}

		@Override
		protected void init(JSONObject crJO)
		{
			try
			{
				// Each value goes through String.valueOf before parsing, so both a JSON number and
				// a numeric string are accepted. A missing key or non-numeric text throws into the
				// catch, and collected_count is never read if artifact_id fails.
				artifactId = Integer.parseInt(String.valueOf(crJO.get("artifact_id")));
				collectedCount = Integer.parseInt(String.valueOf(crJO.get("collected_count")));
			
			}
			catch (Exception e)
			{
				GapiLog.e("init(CollectionsRewardTuple)",e);
				GapiLog.e(getClass().getName(), e);
			}
		}

		@Override
		protected String getJSONRepresentation()
		{
			// Both values are written as quoted strings without enclosing braces; artifact 7 with
			// 3 collected gives "artifact_id":"7", "collected_count":"3".
			return "\"artifact_id\":\"" + artifactId +"\", \"collected_count\":\""+ collectedCount +"\"";
		}
		
		public int getArtifactId() {
			return artifactId;
		}

		public void setArtifactId(int artifactId) {
			this.artifactId = artifactId;
		}

		public int getCollectedCount() {
			return collectedCount;
		}

		public void setCollectedCount(int collectedCount) {
			this.collectedCount = collectedCount;
		}
		
	}

}
