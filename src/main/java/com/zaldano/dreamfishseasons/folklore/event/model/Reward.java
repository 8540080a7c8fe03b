/*
 * Holds one reward as two strings, a type and a value. Both are set once in the constructor and
 * only read through the getters.
 */
package com.zaldano.dreamfishseasons.folklore.event.model;

public class Reward
{
    private String rewardType;
    private String rewardValue;
    
    public Reward( String rewardType, String rewardValue )
    {
        this.rewardType = rewardType;
        this.rewardValue = rewardValue;
    }

	public String getRewardType()
	{
		return rewardType;
	}

	public String getRewardValue()
	{
		return rewardValue;
	}
}
