/*
 * Saves the state of one dive level as a row of an event state table numbered 3. A row holds the
 * level and collection numbers, flags for free dive, completion, sonar and monster found, a
 * monster number, a reward-count flag, and a list of DeepDiveVIReward entries. init reads every
 * scalar through String.valueOf, so values stored either as JSON numbers and booleans or as quoted
 * strings are accepted. getJSONRepresentation writes every value as a quoted string and adds the
 * rewards as a nested array through getRewardsJson. Two other constructors build rows in code, and
 * they differ in which fields they set.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepDiveLevelDetailTable extends EventStateTable<DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple>
{
	private static final long serialVersionUID = 1930426401606330244L;

	public DeepDiveLevelDetailTable(String tableName) 
	{
		super(3, tableName);
	} 

	@Override
	public DeepDiveLevelDetailTuple createTuple(JSONObject json) {
		return new DeepDiveLevelDetailTuple(json);
	}
	
	public static class DeepDiveLevelDetailTuple extends EventStateTuple
	{
		private int diveLevel;
		private int collectionNo;
		private boolean isFreeDive;
		private boolean isDiveComplete; 
		private boolean isSonarActive;
		private boolean isMonsterFound;
		/**
		 * Stored in JSON under monster_number.
		 */
		private int monsterNumber;
		/**
		 * Stored in JSON under reward_count_status.
		 */
		private boolean isRewardCountEven;
		
		/**
		 * For each entry, getRewardId, getCapturedCount and getCollectionNo become reward_id,
		 * captured_count and collection_no in the JSON.
		 */
		private ArrayList<DeepDiveVIReward> rewardsList;
		
		
		
		
		public boolean isDiveComplete() 
		{
			return isDiveComplete;
		}

		public void setDiveComplete(boolean isDiveComplete) 
		{
			this.isDiveComplete = isDiveComplete;
		}

		/**
		 * Passes json to the superclass, then sets the level, the collection, the free-dive flag
		 * and the reward list from the arguments. The list is stored as given, not copied. Sonar,
		 * monster, completion and reward-count fields are not set here.
		 */
		public DeepDiveLevelDetailTuple(JSONObject json, int diveLevel, int collectionNo, boolean isFreeDive, ArrayList<DeepDiveVIReward> rewardsList)
		{
			super(json);
			this.diveLevel = diveLevel;
			this.collectionNo = collectionNo;
			this.isFreeDive = isFreeDive;	
			this.rewardsList = rewardsList;
		}
		
		/**
		 * The isMonsterActive argument fills isMonsterFound. Rewards start as an empty list that
		 * addToRewardsList can fill.
		 */
		public DeepDiveLevelDetailTuple(int diveLevel, int collectionNo, boolean isFreeDive, boolean isDiveComplete, boolean isSonarActive, 
				   boolean isMonsterActive, int monsterNo, boolean isRewardCountEven)
		{
			super(null);
			this.diveLevel = diveLevel;
			this.collectionNo = collectionNo;
			this.isFreeDive = isFreeDive;	
			this.isDiveComplete = isDiveComplete;
			this.isSonarActive = isSonarActive;
			this.isMonsterFound = isMonsterActive;
			this.monsterNumber = monsterNo;
			this.isRewardCountEven = isRewardCountEven;
			rewardsList = new ArrayList<DeepDiveVIReward>();
		}

		public int getDiveLevel() {
			return diveLevel;
		}

		public void setDiveLevel(int levelNo) {
			this.diveLevel = levelNo;
		}

		public int getCollectionNo() {
			return collectionNo;
		}

		public void setCollectionNo(int collectionNo) {
			this.collectionNo = collectionNo;
		}

		public boolean isFreeDive() {
			return isFreeDive;
		}

		public void setFreeDive(boolean isFreeDive) {
			this.isFreeDive = isFreeDive;
		}


		public ArrayList<DeepDiveVIReward> getRewardsTable()
		{
			return rewardsList;
		}

		public void setRewardsTable(ArrayList<DeepDiveVIReward> rewardsTable)
		{
			this.rewardsList = rewardsTable;
		}
		
		/**
		 * Requires a non-null list, which the constructors here create or receive, and which init
		 * also creates.
		 */
		public void addToRewardsList(DeepDiveVIReward rewardList)
		{
			this.rewardsList.add(rewardList);
		}
		
		public DeepDiveLevelDetailTuple(JSONObject json)
		{
			super(json);
		}
		
		@Override
		protected void init(JSONObject json) 
		{
			try
			{		
				// A new list is made on each run, so rewards from an earlier state are not kept.
				rewardsList = new ArrayList<DeepDiveVIReward>();
				DeepDiveVIReward rewardDetailTuple = null;
				
				// String.valueOf followed by parseInt accepts both 3 and "3". Text such as "3.5"
				// throws NumberFormatException, which is logged and stops parsing, so later fields
				// keep their old values.
				diveLevel =  Integer.parseInt(String.valueOf(json.get("dive_level")));				
				collectionNo = Integer.parseInt(String.valueOf(json.get("collection_no")));
				
				// Only the text true, in any letter case, sets the flag. Any other value, such as
				// "yes" or 1, clears it. A missing key makes json.get throw JSONException.
				if (String.valueOf(json.get("sonar_active")).equalsIgnoreCase("true")) 
				{
					isSonarActive = true;
				}
				
				else
				{
					isSonarActive = false;
				}
				
				if (String.valueOf(json.get("free_dive")).equalsIgnoreCase("true")) 
				{
					isFreeDive = true;
				}
				
				else
				{
					isFreeDive = false;
				}
				
				if (String.valueOf(json.get("dive_complete")).equalsIgnoreCase("true")) 
				{
					isDiveComplete = true;
				}
				
				else
				{
					isDiveComplete = false;
				}
				
				if (String.valueOf(json.get("monster_found")).equalsIgnoreCase("true")) 
				{
					isMonsterFound = true;
				}
				
				else
				{
					isMonsterFound = false;
				}
				
				monsterNumber = Integer.parseInt(String.valueOf(json.get("monster_number")));
				
				if (String.valueOf(json.get("reward_count_status")).equalsIgnoreCase("true")) 
				{
					isRewardCountEven = true;
				}
				
				else
				{
					isRewardCountEven = false;
				}
				
				JSONObject rewardDetailJSONObject= null;
				// The rewards array must be present. Each element's three values are parsed the
				// same way as the scalars above.
				JSONArray jsonArray = json.getJSONArray("rewards");
				
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					rewardDetailJSONObject = jsonArray.getJSONObject(i);
					rewardDetailTuple = new DeepDiveVIReward(
							Integer.parseInt(String.valueOf(rewardDetailJSONObject.get("reward_id"))), 
							Integer.parseInt(String.valueOf(rewardDetailJSONObject.get("captured_count"))),
							Integer.parseInt(String.valueOf(rewardDetailJSONObject.get("collection_no"))));					
					// Entries added before a parse failure remain in the list.
					rewardsList.add(rewardDetailTuple);
				}
			}
			
			catch (NumberFormatException e) 
			{
				GapiLog.e("init(DeepDiveLevelDetailTuple)", e);
				GapiLog.e(getClass().getName(),e);
			}
			
			catch (JSONException e) 
			{
				GapiLog.e("init(DeepDiveLevelDetailTuple)", e);
				GapiLog.e(getClass().getName(),e);
			}		
		}

		@Override
		protected String getJSONRepresentation() 
		{
			StringBuilder tupleString = new StringBuilder();
			
			// Booleans and ints alike are written in quotes, for example "dive_level":"2",
			// "sonar_active":"false". init reads them back through its string-based parsing.
			tupleString.append("\"dive_level\":"+ "\"" + diveLevel + "\", \"collection_no\":"+ "\"" + collectionNo + "\", \"sonar_active\":" + "\"" + isSonarActive 
								+ "\", \"free_dive\":" + "\"" + isFreeDive + "\", \"dive_complete\":" + "\"" + isDiveComplete + "\", \"monster_found\":" + "\"" + isMonsterFound 
								+ "\", \"monster_number\":" + "\"" + monsterNumber + "\", \"reward_count_status\":" + "\"" + isRewardCountEven + "\", \"rewards\":");
			tupleString.append("[");
			tupleString.append(getRewardsJson());
			tupleString.append("]");
			
			return tupleString.toString();
		}
		
		private StringBuilder getRewardsJson()
		{
			StringBuilder jsonString = new StringBuilder();
			
			for (int i = 0; i < rewardsList.size(); i++) 
			{
				jsonString.append("{");
				
					jsonString.append("\"reward_id\":");
					jsonString.append("\"");
					jsonString.append(rewardsList.get(i).getRewardId());
					jsonString.append("\"");
					jsonString.append(",");
					jsonString.append("\"captured_count\":");
					jsonString.append("\"");
					jsonString.append(rewardsList.get(i).getCapturedCount());
					jsonString.append("\"");
					jsonString.append(",");
					jsonString.append("\"collection_no\":");
					jsonString.append("\"");
					jsonString.append(rewardsList.get(i).getCollectionNo());
					jsonString.append("\"");
					
				jsonString.append("}");
				
				// Adds a comma after every object except the last. An empty list gives
				// "rewards":[].
				if ((i + 1) != rewardsList.size()) 
				{
					jsonString.append(",");
				}
			}
			
			return jsonString;
		}
		
		public boolean isSonarActive() {
			return isSonarActive;
		}

		public void setSonarActive(boolean isSonarActive) {
			this.isSonarActive = isSonarActive;
		}

		public boolean isMonsterFound() {
			return isMonsterFound;
		}

		public void setMonsterFound(boolean isMonsterFound) {
			this.isMonsterFound = isMonsterFound;
		}

		public int getMonsterNumber() {
			return monsterNumber;
		}

		public void setMonsterNumber(int monsterNumber) {
			this.monsterNumber = monsterNumber;
		}

		public boolean isRewardCountEven() {
			return isRewardCountEven;
		}

		public void setRewardCountEven(boolean isScoreEven) {
			this.isRewardCountEven = isScoreEven;
		}
	}
}
