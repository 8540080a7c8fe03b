// Stand-in for the Facebook Android SDK: an error reported by Facebook (Graph API or dialog).
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
