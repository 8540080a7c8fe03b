// Stand-in for the Facebook Android SDK: an error raised while showing a Facebook dialog (this stand-in shows none, so it never raises one).
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
