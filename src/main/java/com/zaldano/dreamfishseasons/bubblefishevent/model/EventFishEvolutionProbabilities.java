/*
 * Holds one fish id with two separate integer lists, evolved fish ids and probabilities, and
 * nothing ties their lengths together. The constructor copies both lists, so later changes to the
 * caller's lists do not reach this object. The setters, however, store the given list itself, and
 * the getters hand out the internal lists directly.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.model;

import java.util.ArrayList;

/*
 * This class provides the probabilities of fish to evolve into other fishes.
 */
public class EventFishEvolutionProbabilities
{
	private int fishId;
	private ArrayList<Integer> evolvedFishId;
	private ArrayList<Integer> probability;
	
	public EventFishEvolutionProbabilities(int id, ArrayList<Integer> evolvedFishList, ArrayList<Integer> probabilityList){
		fishId = id;
		evolvedFishId = new ArrayList<Integer>(evolvedFishList);
		probability = new ArrayList<Integer>(probabilityList);
	}	
	
	public int getFishId() {
		return fishId;
	}
	public void setFishId(int fishId) {
		this.fishId = fishId;
	}
	public ArrayList<Integer> getEvolvedFishId() {
		return evolvedFishId;
	}
	public void setEvolvedFishId(ArrayList<Integer> evolvedFishId) {
		this.evolvedFishId = evolvedFishId;
	}
	public ArrayList<Integer> getProbability() {
		return probability;
	}
	public void setProbability(ArrayList<Integer> probability) {
		this.probability = probability;
	}

}
