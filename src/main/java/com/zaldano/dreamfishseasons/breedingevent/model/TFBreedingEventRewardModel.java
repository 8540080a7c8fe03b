/*
 * Row model for one offspring reward of a breeding event, stored in tp_breed_event_reward. Insert
 * and update write the same four columns, with isClaimed stored as integer 0 or 1. The update
 * where clause and the delete query select the row by dbId.
 */
package com.zaldano.dreamfishseasons.breedingevent.model;

import android.content.ContentValues;

public class TFBreedingEventRewardModel extends TFDBModelBaseClass {

	/**
	 * Row key used only in the where clause and the delete query; neither ContentValues set writes
	 * it.
	 */
	public int dbId;
	public int eventId;
	public String offspringId;
	public int offspringCount;
	public boolean isClaimed;

	@Override
	public ContentValues getInsertContentValues() {

		int tempIsClaimed = 0;

		if (isClaimed) {
			tempIsClaimed = 1;
		}

		ContentValues cv = new ContentValues();
		cv.put("event_id", eventId);
		cv.put("reward_item_id", offspringId);
		cv.put("count", offspringCount);
		cv.put("is_claimed", tempIsClaimed);

		return cv;
	}

	@Override
	public ContentValues getUpdateContentValues() {

		int tempIsClaimed = 0;

		if (isClaimed) {
			tempIsClaimed = 1;
		}

		ContentValues cv = new ContentValues();
		cv.put("event_id", eventId);
		cv.put("reward_item_id", offspringId);
		cv.put("count", offspringCount);
		cv.put("is_claimed", tempIsClaimed);

		return cv;
	}

	@Override
	public String getUpdateWhereClause() {
		return "dbId = " + dbId;
	}

	@Override
	public String getTableName() {
		return "tp_breed_event_reward";
	}

	@Override
	public String getDeleteQuery() {
		return "delete from tp_breed_event_reward where dbid = " + dbId;
	}

}
