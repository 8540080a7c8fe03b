/*
 * Holds one neighbour exchange record, pairing the neighbour being addressed (udid and game) with
 * the acting user's identity, action timestamps, experience and fish revived per tank. A dirty
 * flag records whether clean, feed or revive data was set, and the request code reads it to decide
 * whether anything needs sending.
 */
package com.zaldano.dreamfishseasons.cleanfeed;

import java.util.ArrayList;
import java.util.HashMap;

public class NeighborModel {
	
	
	private String status ;
	
	//neighbours
	private String neighbourUdid;
	private String neighbourGame;
	
	//user info
	
	private String userUdid,
					userName,
					userGame;
	private long feedTime=0, cleanTime=0, experience=0;
	private HashMap<String, ArrayList<Integer>> reviveDetail = new HashMap<String, ArrayList<Integer>>();
	
	/**
	 * Set by setFeedTime, setCleanTime and putReviveFish only; setExperience and setReviveDetail
	 * leave it unchanged, and nothing here resets it to false.
	 */
	protected boolean isUpdated = false;
	
	public NeighborModel(){
	}
	
	public String getStatus(){return status;}
	public void setStatus(String status){this.status= status;}
	
	public String getNeighbourUdid(){return neighbourUdid;}
	public void setNeighbourUdid(String neighbourUdid){this.neighbourUdid= neighbourUdid;}
	
	public String getNeighbourGame(){return neighbourGame;}
	public void setNeighbourGame(String neighbourGame){this.neighbourGame= neighbourGame;}
	
	public String getUserUdid(){return userUdid;}
	public void setUserUdid(String userUdid){this.userUdid= userUdid;}
	
	
	public String getUserName(){return userName;}
	public void setUserName(String userName){this.userName= userName;}
	
	public String getUserGame(){return userGame;}
	public void setUserGame(String userGame){this.userGame= userGame;}
	
	public long getFeedTime(){return feedTime;}
	public void setFeedTime(long feedTime){isUpdated = true;this.feedTime= feedTime;}
	
	public long getCleanTime(){return cleanTime;}
	public void setCleanTime(long cleanTime){isUpdated = true;this.cleanTime= cleanTime;}
	
	public HashMap<String, ArrayList<Integer>> getReviveDetail(){return reviveDetail;}
	/**
	 * Replaces the whole map without touching isUpdated; a null map makes putReviveFish and
	 * getReviveFishDetail throw.
	 */
	public void setReviveDetail(HashMap<String, ArrayList<Integer>> reviveDetail){
		this.reviveDetail= reviveDetail;
	}
	
	public long getExperience(){return experience;}
	public void setExperience(long experience){
		this.experience= experience;
	}
	
	/**
	 * Creates the tank's list on first use, then appends, so repeated ids are kept; for example
	 * putReviveFish("t1",4) twice gives t1 -> [4, 4].
	 */
	public void putReviveFish(String tankId, int fishId){
		isUpdated = true;
		if(!reviveDetail.containsKey(tankId)) reviveDetail.put(tankId, new ArrayList<Integer>());
		reviveDetail.get(tankId).add(fishId);
	}
	/**
	 * Returns null for a tank with no recorded revives, not an empty list.
	 */
	public ArrayList<Integer> getReviveFishDetail(String tankId){
		
		return reviveDetail.get(tankId);
	}
}
