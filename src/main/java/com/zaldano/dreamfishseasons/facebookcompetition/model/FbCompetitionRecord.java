/*
 * Holds one photo entry of a competition: the competition id, user id, competition name, photo id
 * and photo URL. One constructor copies the first three from the controller singleton's current
 * state, and the other takes all five values directly. Setters and getters give access to each
 * field.
 */
package com.zaldano.dreamfishseasons.facebookcompetition.model;

import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;

public class FbCompetitionRecord {
	
	private short fbCompetitionId;
	private String fbUserId;
	private String fbCompetitionName;
	private int fbCompetitionPhotoId;
	private String fbCompetitionPhotoUrl;
	
	/**
	 * Reads the competition id, user id and competition name from the controller singleton when
	 * the record is built. The controller must already hold them, and later changes there do not
	 * reach this record.
	 */
	public FbCompetitionRecord(int fbCompetitionPhotoId, String fbCompetitionPhotoUrl) {
		
		fbCompetitionId = FbCompetitionController.getInstance().getCompetitionId();
		fbUserId = FbCompetitionController.getInstance().getFbId();
		fbCompetitionName = FbCompetitionController.getInstance().getFbCompetitionName();
		this.fbCompetitionPhotoId = fbCompetitionPhotoId;
		this.fbCompetitionPhotoUrl = fbCompetitionPhotoUrl;
		
	}
	
	/**
	 * The second argument is stored in the user id field.
	 */
	public FbCompetitionRecord(int fbCompetitionId, String fbUserName, String fbCompetitionName, int fbCompetitionPhotoId, String fbCompetitionPhotoUrl) {
		
		// The cast keeps only the low 16 bits, so an id of 40000 is stored as -25536.
		this.fbCompetitionId = (short) fbCompetitionId;
		this.fbUserId = fbUserName;
		this.fbCompetitionName = fbCompetitionName;
		this.fbCompetitionPhotoId = fbCompetitionPhotoId;
		this.fbCompetitionPhotoUrl = fbCompetitionPhotoUrl;
		
	}
	
	public void setFbCompetitionId(short fbCompetitionId) {
		
		this.fbCompetitionId = fbCompetitionId;
		
	}
	
	public void setFbUserId(String fbUserId) {
		
		this.fbUserId = fbUserId;
		
	}
	
	public void setFbCompetitionName(String fbCompetitionName) {
		
		this.fbCompetitionName = fbCompetitionName;
		
	}
	
	public void setFbCompetitionPhotoId(int fbCompetitionPhotoId) {
		
		this.fbCompetitionPhotoId = fbCompetitionPhotoId;
		
	}
	
	public void setFbCompetitionPhotoUrl(String fbCompetitionPhotoUrl) {
		
		this.fbCompetitionPhotoUrl = fbCompetitionPhotoUrl;
		
	}
	
	public int getFbCompetitionId() {
		
		return fbCompetitionId;
		
	}
	
	public String getFbUserId() {
		
		return fbUserId;
		
	}
	
	public String getFbCompetitionName() {
		
		return fbCompetitionName;
		
	}
	
	public int getFbCompetitionPhotoId() {
		
		return fbCompetitionPhotoId;
		
	}
	
	public String getFbCompetitionPhotoUrl() {
		
		return fbCompetitionPhotoUrl;
		
	}
	
}
