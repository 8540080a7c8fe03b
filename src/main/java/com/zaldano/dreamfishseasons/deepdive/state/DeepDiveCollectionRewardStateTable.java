/*
 * Keeps a list of integer reward states, indexed by collection number, as a row of an event state
 * table numbered 10. In JSON the list is an array of objects with collection_no and reward_state.
 * init reads only reward_state, so each entry's position comes from its order in the array, not
 * from collection_no. addToCollectionDetailList grows the list on demand, padding it with -1.
 * getJSONRepresentation writes the list out through getCollectionDetails.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepDiveCollectionRewardStateTable extends EventStateTable<DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple>
{

	private static final long serialVersionUID = 1930426401606330244L;

	public DeepDiveCollectionRewardStateTable(String tableName)
	{
		super(10, tableName);
	}

	@Override
	public DeepDiveCollectionStateTuple createTuple(JSONObject json) 
	{
		return new DeepDiveCollectionStateTuple(json);
	}
	
	public static class DeepDiveCollectionStateTuple extends EventStateTuple
	{
		/**
		 * Position i holds the reward state of collection i. A value of -1 marks a position that
		 * was padded and has no state yet.
		 */
		private ArrayList<Integer> collectionState;

		public DeepDiveCollectionStateTuple(JSONObject json)
		{
			super(json);
			
			// Makes sure the list exists whether or not init already created it during
			// super(json).
			if (collectionState == null) 
			{
				collectionState = new ArrayList<Integer>();
			}
		}
		 /**
		  * Returns true when index held no state yet: past the end of the list, or -1. Positions
		  * skipped on the way are filled with -1: with two entries, index 5 stores at position 5
		  * and positions 2 to 4 hold -1.
		  */
		 public boolean addToCollectionDetailList(int index, int rewardState)
		    {
				boolean result = false;
				try 
				{
					// set returns the previous value, so the result is true only when the old
					// entry was -1. An index past the end makes set throw, and control moves to
					// the padding branch. A negative index also throws; the loop then adds nothing
					// and the state is appended at the end.
					result = collectionState.set(index, rewardState) == -1;
				}
				catch (Exception e) 
				{
					// Index not present yet: fill the positions before it, then append
					while (collectionState.size() < index)
					{
						collectionState.add(-1);
					}
					collectionState.add(rewardState);
					result = true;
				}
				return result;
			}
		
		@Override
		protected void init(JSONObject json) 
		{
			try 
			{		
				// If the list already holds entries, the array's values are appended after them
				// rather than replacing them.
				if (collectionState == null) 
				{
					collectionState = new ArrayList<Integer>();
				}
				
				// A missing collection_states key throws JSONException, which is logged, and the
				// list stays as it was.
				JSONArray jsonArray = json.getJSONArray("collection_states");
				
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject != null) 
					{
						// getInt also accepts the quoted numbers that getJSONRepresentation
						// writes, so "2" is read as 2.
						collectionState.add(jsonObject.getInt("reward_state"));
					}	
				}		
			}
			
			catch (NumberFormatException e)
			{
				GapiLog.e("init(DeepDiveCollectionRewardStateTuple)", e);
				GapiLog.e(getClass().getName(),e);
			}
			
			catch (JSONException e) 
			{
				GapiLog.e("init(DeepDiveCollectionRewardStateTuple)", e);
				GapiLog.e(getClass().getName(),e);
			}	
		}

		@Override
		protected String getJSONRepresentation() 
		{		
			// Example: states [0, -1] give
			// "collection_states":[{"collection_no":"0","reward_state":"0"},{"collection_no":"1","reward_state":"-1"}].
			StringBuilder tupleString = new StringBuilder();
			
			tupleString.append("\"collection_states\":");
			tupleString.append("[");
			tupleString.append(getCollectionDetails());
			tupleString.append("]");
			
			return tupleString.toString();
		}
		
		
		private StringBuilder getCollectionDetails()
		{
			StringBuilder jsonString = new StringBuilder();
			
			for (int i = 0; i < collectionState.size(); i++) 
			{		
				jsonString.append("{");
				
					jsonString.append("\"collection_no\":");
					jsonString.append("\"");
					jsonString.append(i);
					jsonString.append("\"");
					jsonString.append(",");
					jsonString.append("\"reward_state\":");
					jsonString.append("\"");
					jsonString.append(collectionState.get(i));
					jsonString.append("\"");
					
				jsonString.append("}");
				
				// Adds a comma after every object except the last. An empty list yields an empty
				// array.
				if ((i + 1) != collectionState.size()) 
				{
									jsonString.append(",");
				}
			}
			
			return jsonString;
		}
		
		/**
		 * @return the collectionState
		 */
		public ArrayList<Integer> getCollectionState() 
		{
			// Returns the live list, so changes made by callers also change what is serialized.
			return collectionState;
		}

		/**
		 * @param collectionState the collectionState to set
		 */
		public void setCollectionState(ArrayList<Integer> collectionState)
		{
			// The list must not be null, because addToCollectionDetailList and
			// getCollectionDetails use it without checking.
			this.collectionState = collectionState;
		}
	}
}
