/*
 * Four action callbacks with no arguments: SMS, email, help and close.
 */
package com.zaldano.dreamfishseasons.inviteothers.listener;

public interface SendInviteListener {
	public void onSms();
	public void onEmail();
	public void onHelp();
	public void onClose();
}
