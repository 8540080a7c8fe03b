package com.zaldano.engine.animation.handlers;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class  will provide helper functionalities which will help the complete system of trick animation
 * in the game.
 * 
 *
 */
public class TrickAnimationHandler {

	/**
	 * Both counters are static, so every fish shares them; resetAnimationCounters sets both back
	 * to 0.
	 */
	private static int trickCountAtATime = 0;
	private static int trickCountOnDoubleTap = 0;
	/**
	 * This will keep track whether to show next trick in the sequence.
	 */
	private static boolean showNextFishTrick = true;

	/**
	 * This function will check whether the trick animation uses a sprite sheet.
	 * 
	 * @param virtualItem
	 *            Items to check for sprite Sheet animation property.
	 * @return boolean
	 * 
	 */
	public static boolean isSpriteSheetAnimation(StoreItemModel virtualItem) {
		// Only an attribute that parses to exactly 1 counts, and the sprite sheet files must also
		// exist; a missing attribute gives false.
		String spriteSheetValue = virtualItem.getAttribute("_sprite_sheet_animation");
		if (spriteSheetValue != null
				&& TapFishUtil.parseInt(spriteSheetValue) == 1) {
			// Check whether the sprite sheet files exist or not
			if (isSpriteSheetDataExist(virtualItem))
				return true;
		}
		return false;
	}

	/**
	 * This function will check whether the sprite animation consist of bitmap frames.
	 * 
	 * @param virtualItem
	 *            VirtualItem to check for different bitmaps.
	 * @return boolean
	 * 
	 */
	public static boolean isFrameBitmapDataExist(StoreItemModel virtualItem) {
		// True only when the bitmaps for both "tricks/1" and "tricks/2" are found for the item.
		boolean isBitmapsExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem,
				"tricks/" + "1",
				"tricks/" + "2");
		return isBitmapsExists;
	}

	/**
	 * This function will check whether the Sprite Sheet file and the corresponding JSON file exists
	 * on disk or not.
	 * 
	 * @param virtualItem
	 *            VirtualItem to check for sprite Sheet .
	 * @return boolean
	 * 
	 */
	public static boolean isSpriteSheetDataExist(StoreItemModel virtualItem) {
		boolean isFileExists = false;
		String fileName = null;
		try {
			// Both tricks/sprite.png and tricks/sprite.json under the item's path must exist. Any
			// exception during the check is logged and the result is false.
			fileName = "tricks/" + "sprite";
			File imagePath = new File(virtualItem.getPath() + "/" + fileName + ".png");

			if (imagePath.exists()) {

				File jsonPath = new File(virtualItem.getPath() + "/" + fileName + ".json");
				if (jsonPath.exists()) {
					isFileExists = true;
				}
			}
		} catch (Exception ex) {
			GapiLog.e("TrickAnimationHandler", ex);
		}
		return isFileExists;
	}

	/**
	 * This function will check whether tricks are allowed on fish object x or not. For this
	 * function will first check totalTrickCount and trickAllowed count.
	 * 
	 * @param velocity
	 *            of moving fish trick.
	 * @param trickAllowed
	 *            maximum of tricks allowed for a time.
	 * @return boolean
	 * 
	 */
	public static synchronized boolean getTrickCountAtATime(int velocity, int trickAllowed) {
		// The limit is checked before velocity is added, so the count can pass trickAllowed. With
		// count 2, trickAllowed 3 and velocity 2, the call is allowed and the count becomes 4.
		boolean isAllowed = false;
		if (trickCountAtATime < trickAllowed) {
			trickCountAtATime += velocity;
			isAllowed = true;
		}
		return isAllowed;
	}

	/**
	 * This function will provide current count of tricks allowed for a time.
	 * 
	 * @return int
	 * 
	 */
	public static int getTrickCountAtATime() {
		return trickCountAtATime;
	}

	/**
	 * This function will add the velocity to trickCount for a time.
	 * 
	 * @param velocity
	 *            of moving fish trick.
	 * 
	 */
	public static void setTrickCountAtATime(int velocity) {
		// Adds velocity to the current count rather than replacing it.
		trickCountAtATime += velocity;
	}

	/**
	 * This function will return the count of tricks allowed at a time on double tap.
	 * 
	 * @return int
	 * 
	 */
	public static int getTrickCountOnDoubleTap() {
		return trickCountOnDoubleTap;
	}

	/**
	 * This function will increase the number of tricks demo allowed on double tap.
	 * 
	 * @param velocity
	 *            of moving fish trick.
	 * 
	 */
	public static void setTrickCountOnDoubleTap(int velocity) {
		// Adds velocity to the current count rather than replacing it.
		trickCountOnDoubleTap += velocity;
	}

	/**
	 * This will decrease the number of tricks allowed on double tap.
	 */
	public static void decrementTrickCountOnDoubleTap() {
		trickCountOnDoubleTap--;
	}

	/**
	 * This function will decrement the count of tricks allowed for a time.
	 */
	public static void decrementTrickCountAtATime() {
		trickCountAtATime--;
	}

	/**
	 * This function will reset the counter for the trick during double tap and trick allowed at a
	 * time to same value.
	 */
	public static void resetAnimationCounters() {
		trickCountOnDoubleTap = 0;
		trickCountAtATime = 0;
	}

	/**
	 * This function will read the json file from the path passed and store the content of the JSON
	 * file in the string.
	 * 
	 * @param vItem
	 *            VirtualItem to look for JSON file.
	 * @param fileName
	 *            filename of the JSON file.
	 * @return String
	 * 
	 */

	public static String readRawFile(StoreVirtualItem vItem, String fileName) throws Exception {
		StringBuilder text = new StringBuilder();
		// Reads <item path>/<fileName>.json as UTF-8. If the file cannot be opened, the exception
		// goes to the caller. A failure while reading is logged and gives an empty string. The
		// stream is closed in finally either way.
		File filePath = new File(vItem.getPath(), fileName + ".json");
		InputStream inputStream = null;
		inputStream = new FileInputStream(filePath);

		// The text is read in chunks of up to 1024 chars.
		char[] buffer = new char[1024];
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int read;
			while ((read = in.read(buffer)) != -1) {
				text.append(buffer, 0, read);
			}
			in.close();
		} catch (Exception e) {
			GapiLog.e("SpriteAnimation", e);
			text.setLength(0);
			return text.toString();
		} finally {
			inputStream.close();
		}

		return text.toString();
	}

	/**
	 * This will set the flag whether to show next fish trick in the sequence or not.
	 * 
	 * @param isSet
	 *            boolean value for flag.
	 */
	public static void setShowNextFishTrick(boolean isSet) {
		showNextFishTrick = isSet;
	}

	/**
	 * This will provide boolean value for flag whether to show next fish trick in the sequence or
	 * not.
	 * 
	 * @return boolean
	 */
	public static boolean isShowNextFishTrick() {
		return showNextFishTrick;
	}

}
