/*
 * Builds a training event's offspring list from a JSON array whose objects give a breeding chance,
 * a trick-learning chance, a fish id and a trick id. An entry with a missing or invalid field, or
 * a fish id that matches no bred fish, makes the method return null, and so does malformed JSON.
 * Otherwise the list holds one model per entry, in array order.
 */
package com.zaldano.dreamfishseasons.trainingevent.handler;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventOffSpringsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFTrainingEventOffSprings {

	public static ArrayList<TFTrainingEventOffSpringsModel> initializedOffSpringsList(String off_springs_list) {
		ArrayList<TFTrainingEventOffSpringsModel> offSprings = new ArrayList<TFTrainingEventOffSpringsModel>();
		try {

			JSONArray main = new JSONArray(off_springs_list);
			JSONObject obj;
			int len = main.length();
			for (int i = 0; i < len; i++) {
				obj = main.getJSONObject(i);

				// Missing fields are found by sentinel values: 0 for the breed chance and -1, the
				// default, for the trick chance and trick id, so 0 is accepted for the last two
				// but not for the breed chance.
				int chancesBeignBreed = TapFishUtil.parseInt(TapFishUtil.getValue(obj, "chances_being_breed", ""));
				int chancesToLearnTrick = TapFishUtil.parseInt(TapFishUtil.getValue(obj, "chances_to_learn_trick", ""),
						-1);
				String fishIdStr = TapFishUtil.getValue(obj, "fish_id", "");
				int trickId = TapFishUtil.parseInt(TapFishUtil.getValue(obj, "trick_id", ""), -1);

				if (chancesBeignBreed == 0 || chancesToLearnTrick == -1 || fishIdStr.equalsIgnoreCase("")
						|| trickId == -1) {
					return null;
				}

				TFTrainingEventOffSpringsModel offSpring = new TFTrainingEventOffSpringsModel();

				// verifyFish sets the item and fish id on the model before the remaining fields
				// are filled in.
				if (!verifyFish(fishIdStr, offSpring)) {
					return null;
				} else {
					offSpring.setChancesBeignBreed(chancesBeignBreed);
					offSpring.setChancesToLearnTrick(chancesToLearnTrick);
					offSpring.setTrickId(trickId);
					offSprings.add(offSpring);
				}
			}

		} catch (JSONException e) {
			GapiLog.e("initializedOffSpringsList(TFTrainingEventOffSprings)", e);
			return null;
		}
		return offSprings;
	}

	/**
	 * Expects an id of the form "a_b_visibleId" naming an existing bred fish.
	 */
	private static boolean verifyFish(String fishIdStr, TFTrainingEventOffSpringsModel offSpring) {
		// Only the third part is used: "1_2_7" looks up bred fish 7, while an id that does not
		// have exactly three parts, or whose third part fails to parse, is rejected.
		boolean verify = true;
		String[] fishIdList = fishIdStr.split("_");
		if (fishIdList.length == 3) {
			short visibleId = TapFishUtil.parseShort(fishIdList[2], (short) -1);
			if (visibleId == -1) {
				verify = false;
			} else {
				StoreVirtualItem item = TapFishUtil.getBreededVirtualItem(visibleId);
				if (item == null) {
					verify = false;
				} else {
					offSpring.setItem(item);
					offSpring.setFishID(visibleId);
				}

			}
		} else {
			verify = false;
		}
		return verify;
	}
}
