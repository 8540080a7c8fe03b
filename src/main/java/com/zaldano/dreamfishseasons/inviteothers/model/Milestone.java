package com.zaldano.dreamfishseasons.inviteothers.model;

/**
 * One invitation milestone from the invitationMilestonesJson reply: its reward, detail text and
 * status.
 */
public class Milestone {

	private String reward;
	private String detail;
	private String status;

	public Milestone(String reward, String detail, String status) {
		this.reward = reward;
		this.detail = detail;
		this.status = status;
	}

	public String getReward() {
		return reward;
	}

	public String getDetail() {
		return detail;
	}

	public String getStatus() {
		return status;
	}
}
