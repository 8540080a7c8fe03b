/*
 * Implements every ItemInfoListener callback as an empty method, so a subclass overrides only
 * those it uses.
 */
package com.zaldano.dreamfishseasons.breedingevent;

public class ItemInfoAdapter implements ItemInfoListener 
{
	@Override
	public void onFailure(String message) 
	{
		
	}
	
	@Override
	public void onClickView() 
	{
		
	}
	
	@Override
	public void onDismissListener() 
	{
		
	}
	
	@Override
	public void onClickMessage() 
	{
		
	}
	
}
