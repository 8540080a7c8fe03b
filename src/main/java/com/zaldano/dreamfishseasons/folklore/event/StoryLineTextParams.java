package com.zaldano.dreamfishseasons.folklore.event;

/**
 * One story-line slide of a folklore episode: its text, the text margins (left, top, right,
 * bottom, authored for an 800x480 screen) and the slide image's file name.
 */
public class StoryLineTextParams {

	private int episodeId;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private String text;
	private String imageName;

	public StoryLineTextParams(int episodeId, int left, int top, int right, int bottom, String text, String imageName) {
		this.episodeId = episodeId;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.text = text;
		this.imageName = imageName;
	}

	public int getEpisodeId() {
		return episodeId;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}

	public String getText() {
		return text;
	}

	public String getImageName() {
		return imageName;
	}
}
