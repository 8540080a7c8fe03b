/*
 * Holds one story-line slide: its image, the text parameters shown on it and whether it is
 * completed, each readable and replaceable through getters and setters.
 */
package com.zaldano.dreamfishseasons.folklore.event.ui;

import android.graphics.Bitmap;

import com.zaldano.dreamfishseasons.folklore.event.StoryLineTextParams;

import java.util.List;

public class StoryLineSlide {

	//Fields
	private Bitmap slideImage;
	private List<StoryLineTextParams> storyLineList;
	private boolean completed;
	
	//Constructor
	public StoryLineSlide(Bitmap slideImage, List<StoryLineTextParams> storyLineList, boolean completed) {
		this.slideImage = slideImage;
		this.storyLineList = storyLineList;
		this.completed = completed;
	}
	
	public Bitmap getSlideImage() {
		return this.slideImage;
	}
	
	public void setStoryLineList(List<StoryLineTextParams> storyLineList) {
		this.storyLineList = storyLineList;
	}
	
	public List<StoryLineTextParams> getStoryLineList() {
		return this.storyLineList;
	}

	public boolean isCompleted() {
		return completed;
	}

	//Setters

	public void setSlideImage(Bitmap newSlideImage) {
		this.slideImage = newSlideImage;
	}
	
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
