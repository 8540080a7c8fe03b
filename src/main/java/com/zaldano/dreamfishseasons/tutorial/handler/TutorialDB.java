/*
 * Holds a tutorial step number together with a primary key. tutorialToTutorialDB builds an
 * instance from a step, and the accessors read or replace both fields.
 */
package com.zaldano.dreamfishseasons.tutorial.handler;

import com.dalrinor.gapi.common.logger.GapiLog;

/**
 * This class is database representation for tutorial table.
 */
public class TutorialDB {
	private int tutorialSteps;
	/**
	 * Defaults to 1 unless setPrimaryKey is called.
	 */
	private int primaryKey = 1;

	public static TutorialDB tutorialToTutorialDB(int tutorialStep) {
		TutorialDB tutDb = new TutorialDB();
		// A failure here is logged and the new object is still returned.
		try {
			tutDb.tutorialSteps = tutorialStep;
		} catch (Exception e) {
			GapiLog.e("TutorialDB", e);
		}
		return tutDb;
	}

	public int getTutorialSteps() {
		return tutorialSteps;
	}

	public void setTutorialSteps(int tutorialSteps) {
		this.tutorialSteps = tutorialSteps;
	}

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}
}
