package com.zaldano.dreamfishseasons.common;

/**
 * An enumeration that encapsulates menu entries. It provides the text to
 * display in the menu.
 *
 */
public enum  MenuOptionsEnum
{

	/**
	 * The display text is independent of the constant name, e.g. TAP_FISH_HELP shows "Dream Fish
	 * Help".
	 */
	POINTER ("Pointer"),
	FOOD("Food"),
	FISH_EGGS("Fish Eggs"),
	BREED("Breed"),
	STORE("Store"),
	SELL("Sell"),
	LOVE("Love"),
	CLEAN("Clean" ), 
	TROPHIES("Trophies"),
	SOCIAL("Social"),
	FREE_BUCKS("Free Bucks"),
	FISH_BUCKS("Fish Bucks"),
	DAILY_SPIN("Daily Spin"),
	SPIN_TO_WIN("Spin to Win"),
	TAP_FISH_HELP("Dream Fish Help"), 
	CENTER_BANNER_GO_BUTTON("Center banner GO button"), 
	ABOUT_TAP_FISH("About DreamFish");

	private String option;
	private MenuOptionsEnum(String option) 
	{
		this.option = option;
	}

	public String getOption()
	{
		return this.option;
	}

}
