package com.dalrinor.gapi.gamestore.models;

import com.dalrinor.gapi.model.UserMessageButtonModel;

import java.util.ArrayList;

/**
 * The connect reply's user message: its text, its buttons in order, and a hash of message and
 * details that tells one message from another.
 */
public class UserMessageModel {

	private String hash = "";
	private String message = "";
	private ArrayList<UserMessageButtonModel> buttonsList = new ArrayList<UserMessageButtonModel>();

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setButtonsList(ArrayList<UserMessageButtonModel> buttonsList) {
		this.buttonsList = (buttonsList != null) ? buttonsList : new ArrayList<UserMessageButtonModel>();
	}

	public int numberOfButtons() {
		return buttonsList.size();
	}

	/**
	 * The button at index, or null when there is none.
	 */
	public UserMessageButtonModel getButtonAt(int index) {
		if (index < 0 || index >= buttonsList.size()) {
			return null;
		}
		return buttonsList.get(index);
	}
}
