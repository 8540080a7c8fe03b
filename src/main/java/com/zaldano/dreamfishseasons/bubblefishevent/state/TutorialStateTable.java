/*
 * Persists tutorial progress as event state: one tuple carries the stage, two counters and a
 * tutorial fish count. createTuple builds a tuple from JSON, init parses the four values in a
 * fixed order, and getJSONRepresentation writes them back as quoted strings that init can read
 * again.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONObject;

/**
 * Event state table holding the tutorial progress.
 */
public class TutorialStateTable extends EventStateTable<TutorialStateTable.TutorialStateTuple>
{

	private static final long serialVersionUID = 1L;

	public TutorialStateTable(String tableName)
	{
		super(2, tableName);
	}

	@Override
	public TutorialStateTuple createTuple(JSONObject jo)
	{
		return new TutorialStateTuple(jo);
	}
	
	public static class TutorialStateTuple extends EventStateTuple
	{
		private int tutorialStage;
		private int tapMeCounter;
		private int popMeCounter;
		private int tutorialFishCount;
		
		public TutorialStateTuple(JSONObject jo)
		{
			super(jo);
		}
		
		/**
		 * The argument order is stage, pop counter, tap counter, fish count, which differs from
		 * the field order and from the JSON order (tap before pop). Swapping the two counters at a
		 * call site still compiles.
		 */
		public TutorialStateTuple(int stage, int popCounter, int tapCounter, int tutorialFishCount)
		{
			super(null);
			
			this.tutorialStage = stage;
			this.tapMeCounter = tapCounter;
			this.popMeCounter = popCounter;
			this.tutorialFishCount = tutorialFishCount;
		}

		@Override
		protected void init(JSONObject jo)
		{
			try
			{
				// The stage is parsed as a short, so text outside -32768..32767 throws even though
				// the field is an int. For example "40000" fails here, and all four fields keep
				// their previous values.
				tutorialStage = Short.parseShort(String.valueOf(jo.get("tutorial_stage")));
				// Each key is read only if the ones before it succeeded. A failure stops the
				// sequence, so earlier fields keep their new values and later ones keep their old
				// values.
				tapMeCounter = Integer.parseInt(String.valueOf(jo.get("tapme_counter")));
				popMeCounter = Integer.parseInt(String.valueOf(jo.get("popme_counter")));
				tutorialFishCount = Integer.parseInt(String.valueOf(jo.get("tutorial_fish_count")));
			
			}
			catch (Exception e)
			{
				GapiLog.e("init(TutorialStateTuple)",e);
				GapiLog.e(getClass().getName(), e);
			}
		}
		
		@Override
		protected String getJSONRepresentation()
		{
			// Stage 2, tap 1, pop 0 and fish count 3 give "tutorial_stage":"2",
			// "tapme_counter":"1", "popme_counter":"0", "tutorial_fish_count":"3".
			return "\"tutorial_stage\":\""+tutorialStage+"\", \"tapme_counter\":\""+ tapMeCounter +"\", \"popme_counter\":\""+ popMeCounter +
			"\", \"tutorial_fish_count\":\""+tutorialFishCount+"\"";
		}
		
		public int getTutorialStage() {
			return tutorialStage;
		}
		public void setTutorialStage(int tutorialStage) {
			this.tutorialStage = tutorialStage;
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
	}
}
