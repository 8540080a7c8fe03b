/*
 * Extends EventState with the progress of a folklore event. It tracks the episode state and
 * current episode id, pop and tap counters, a tutorial fish count, strings for a free added item
 * and for story-end rewards, a selected tank and a breed button state. The tutorial stage is not a
 * field of its own but an alias for the tutorial state inherited from EventState.
 */
package com.zaldano.dreamfishseasons.common.bean;

import com.dalrinor.gapi.event.state.EventState;

public class FolkLoreEventState extends EventState {
	private int episodeState;
	private int currentEpisodeId;
	private int popMeCounter;
	private int tapMeCounter;
	private int tutorialFishCount;
	private String freeAddedItem;
	private String storyEndRewards;
	/**
	 * Starts at 0 until setFlSelectedTank is called. The other int fields also default to 0, and
	 * the two strings default to null.
	 */
	private int flSelectedTank=0;
	private int breedButtonState;

	public void setEpisodeState(int episodeState) {
		this.episodeState = episodeState;
	}

	public int getEpisodeState() {
		return episodeState;
	}

	/**
	 * Delegates to the inherited getTutorialState, so this stage and the parent's tutorial state
	 * are always the same value.
	 */
	public int getTutorialStage() {
		return getTutorialState();
	}

	/**
	 * Writes through setTutorialState, so anything reading the inherited state sees this stage
	 * immediately.
	 */
	public void setTutorialStage(int tutorialStage) {
		this.setTutorialState(tutorialStage);
	}

	public void setCurrentEpisodeId(int episodeId) {
		this.currentEpisodeId = episodeId;
	}

	public int getCurrentEpisodeId() {
		return this.currentEpisodeId;
	}

	public int getPopMeCounter() {
		return popMeCounter;
	}

	public void setPopMeCounter(int popMeCounter) {
		this.popMeCounter = popMeCounter;
	}

	public int getTapMeCounter() {
		return tapMeCounter;
	}

	public void setTapMeCounter(int tapMeCounter) {
		this.tapMeCounter = tapMeCounter;
	}

	public int getTutorialFishCount() {
		return tutorialFishCount;
	}

	public void setTutorialFishCount(int tutorialFishCount) {
		this.tutorialFishCount = tutorialFishCount;
	}

	public String getFreeAddedItem() {
		return freeAddedItem;
	}

	public void setFreeAddedItem(String freeAddedItem) {
		this.freeAddedItem = freeAddedItem;
	}

	public String getStoryEndRewards() {
		return storyEndRewards;
	}

	public void setStoryEndRewards(String storyEndRewards) {
		this.storyEndRewards = storyEndRewards;
	}
	
	public int getFlSelectedTank() {
		return flSelectedTank;
	}

	public void setFlSelectedTank(int flSelectedTank) {
		this.flSelectedTank = flSelectedTank;
	}

	public int getBreedButtonState() {
		return breedButtonState;
	}

	public void setBreedButtonState(int breedButtonState) {
		this.breedButtonState = breedButtonState;
	}

}
