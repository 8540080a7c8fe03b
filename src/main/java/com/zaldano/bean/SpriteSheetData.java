/*
 * Holds one sprite-sheet frame read from a JSON frame entry: where the frame sits on the sheet,
 * its size, and the offset at which it is drawn.
 */
package com.zaldano.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class SpriteSheetData {
	public short srcXPosition;
	public short srcYPosition;
	public short frameWidth;
	public short frameHeight;
	
	public short destXPosition;
	public short destYPosition;
	
	/**
	 * Throws JSONException when "frame", "spriteSourceSize" or any numeric key in them is missing;
	 * each int is cast to short, so values above 32767 wrap.
	 */
	public SpriteSheetData(JSONObject frameObj) throws JSONException {
		JSONObject frameInfo = frameObj.getJSONObject("frame");
		
		srcXPosition = (short) frameInfo.getInt("x");
		srcYPosition = (short) frameInfo.getInt("y");
		
		frameWidth = (short) frameInfo.getInt("w");
		frameHeight = (short) frameInfo.getInt("h");
		
		JSONObject spriteSourceSizeInfo = frameObj.getJSONObject("spriteSourceSize");
		
		destXPosition = (short) spriteSourceSizeInfo.getInt("x");
		destYPosition = (short) spriteSourceSizeInfo.getInt("y");
	}
}
