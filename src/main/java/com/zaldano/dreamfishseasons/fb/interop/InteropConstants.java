/*
 * Shared constants for the interop flow: display strings for the game list, logout and social
 * buttons, shared-preference keys, and the byte codes stored under the Facebook connect status
 * key.
 */
package com.zaldano.dreamfishseasons.fb.interop;

public interface InteropConstants {
	
	String XP_TEXT = "XPs: ";
	String LEVEL_TEXT = "Level: ";
	String LMD_TEXT = "Last Saved: ";
	String LOGOUT_BOLD_TEXT = "Logout";
	String LOGOUT_QUES_TEXT = "You are now logging out of your Facebook DreamFish game on this device. If you want to access this game, please login with the same Facebook account.";
	String LOGOUT_GAME_TEXT = "Are you sure want to logout from game?";
	/**
	 * Separates the level and XP parts of a game row's score text.
	 */
	String PIPE_SIGN = " | ";
	String SAVE_GAME_TEXT = "Saving Game state ...";
	String LOGOUT_TEXT = "Logging out ...";
	String SKIP_BUTTON_TEXT = "Skip";
	String LOGIN_BUTTON_TEXT = "Login";
	
	String SOCIAL_LOGIN_TEXT = "Link";
	String SOCIAL_LOGOUT_TEXT = "Logout";
	String SOCIAL_SAVE_TEXT = "Save";
	String SOCIAL_SWTCH_TEXT = "Switch user";
	
	// Preference keys
	String CLIENT_XP                        =    "clientXP";
	String CLIENT_LEVEL                     =    "clientLvl";
	String CLIENT_LMD                       =    "clientLMD";
	String FBID                             =    "user_fbid";
	String GAME_ID                          =    "user_gameid";
	
	/**
	 * Stored with putInt; the byte status codes below widen to int when saved and read.
	 */
	String FACEBOOK_CONNECT						=	 "facebook_connect_status";
	
	/* Facebook connect status values */
	byte FB_NOT_CONNECTED         =  0 ;
	/**
	 * The game selection play button writes this value, and getFBConnectStatus returns
	 * FB_NOT_CONNECTED when nothing is stored.
	 */
	byte FB_CONNECTED             =  1 ;
	byte FB_SKIPED                =  2 ;	
	
}
