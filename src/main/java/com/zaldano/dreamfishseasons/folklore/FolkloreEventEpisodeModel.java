/*
 * Holds one episode of a folklore event: its id, name, quest id, an int state, the story texts to
 * show, and the actions to run before and after it. The three lists start empty, and the getters
 * hand back the live lists, so callers can add to them in place. Name and quest id stay null until
 * they are set.
 */
package com.zaldano.dreamfishseasons.folklore;

import com.zaldano.dreamfishseasons.folklore.event.StoryLineTextParams;
import com.zaldano.dreamfishseasons.folklore.event.action.TFAction;

import java.util.ArrayList;

public class FolkloreEventEpisodeModel {

	private int episodeId;
	private int state;
	/**
	 * The setters replace a list with whatever is passed, including null, so a getter can return
	 * null after such a call.
	 */
	private ArrayList<StoryLineTextParams> episodeTexts = new ArrayList<StoryLineTextParams>();
	private ArrayList<TFAction> systemActionsAfterEpisode = new ArrayList<TFAction>();
	private ArrayList<TFAction> systemActionsBeforeEpisode = new ArrayList<TFAction>();
	private String episodeName = null;
	private String episodeQuestId = null;

	public int getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(int episodeId) {
		this.episodeId = episodeId;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	public String getEpisodeQuestId() {
		return episodeQuestId;
	}

	public void setEpisodeQuestId(String episodeQuestId) {
		this.episodeQuestId = episodeQuestId;
	}

	public ArrayList<StoryLineTextParams> getEpisodeTexts() {
		return episodeTexts;
	}

	public void setEpisodeTexts(ArrayList<StoryLineTextParams> episodeTexts) {
		this.episodeTexts = episodeTexts;
	}

	public ArrayList<TFAction> getSystemActionsBeforeEpisode() {
		return systemActionsBeforeEpisode;
	}

	public void setSystemActionsBeforeEpisode(ArrayList<TFAction> systemActionsBeforeEpisode) {
		this.systemActionsBeforeEpisode = systemActionsBeforeEpisode;
	}

	public ArrayList<TFAction> getSystemActionsAfterEpisode() {
		return systemActionsAfterEpisode;
	}

	public void setSystemActionsAfterEpisode(ArrayList<TFAction> systemActionsAfterEpisode) {
		this.systemActionsAfterEpisode = systemActionsAfterEpisode;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public int getState() {
		return state;
	}

}
