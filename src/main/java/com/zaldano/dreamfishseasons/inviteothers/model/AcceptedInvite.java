package com.zaldano.dreamfishseasons.inviteothers.model;

/**
 * One accepted invitation from the invitationMilestonesJson reply: the invitee's name and
 * level, the invite id and the acceptance date.
 */
public class AcceptedInvite {

	private String name;
	private int level;
	private String inviteId;
	private long date;

	public AcceptedInvite(String name, int level, String inviteId, long date) {
		this.name = name;
		this.level = level;
		this.inviteId = inviteId;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public String getInviteId() {
		return inviteId;
	}

	public long getDate() {
		return date;
	}
}
