package com.zaldano.dreamfishseasons.common;

import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

/**
 * 
 * DialogNotificationObject use to set messages before showing pop up on screen.
 * 
 *
 */
public class DialogNotificationObject {
	
	/**
	 * String message shown in PopUp on  screen
	 */
	public String message = "";
	
	/**
	 * String title of message shown in PopUp on  screen
	 */
	public String title = "";
	
	/**
	 * String okBtnText of message shown in PopUp on screen
	 */
	public String okBtnText = "";
	
	/**
	 *  String cancelBtnText of message shown in PopUp on screen
	 */
	public String cancelBtnText = "";
	
	/**
	 * Set true if OK button is shown in PopUp of screen
	 */
	public boolean showOkBtn = false;
	
	/**
	 * Set true if Cancel button is shown in PopUp of screen
	 */
	public boolean showCancelBtn = false;
	
	/**
	 * The listener defaults to null, so code that notifies it must allow for a dialog without one.
	 */
	public DialogNotificationListener dialogNotification = null;
	
	/**
	 * 
	 * @param message
	 * @param title
	 * @param okBtnText
	 * @param cancelBtnText
	 * @param showOkBtn
	 * @param showCancelBtn
	 * @param dialogNotification
	 */
	public DialogNotificationObject(String message, String title, String okBtnText, String cancelBtnText, boolean showOkBtn, boolean showCancelBtn, 
			DialogNotificationListener dialogNotification) {
		// The constructor stores the arguments as given. The show flags decide button visibility
		// independently of whether the button text is empty.
		this.message = message;
		this.title = title;
		this.okBtnText = okBtnText;
		this.cancelBtnText = cancelBtnText;
		this.showOkBtn = showOkBtn;
		this.showCancelBtn = showCancelBtn;
		this.dialogNotification = dialogNotification;
	}
}
