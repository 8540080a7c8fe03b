/*
 * Holds shared UI settings for the game as static state: fonts loaded from assets, the screen
 * size, aspect ratios measured against an 800x480 layout, and a user size multiplier. It also has
 * instance helpers that style text views and buttons. initScreenSize should run before
 * initAspectRatios, because both the size check and the ratio values are built from screenWidth
 * and screenHeight. Popup placement takes two steps: determineZoneOfScreen maps a touch point to
 * one of six zones, then a deteminePositionOfPopUp method turns that zone into the popup's
 * top-left corner. addDirtToBitmap paints the on-screen dirt layer over a bitmap.
 */
package com.zaldano.dreamfishseasons.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;

public class GameUIManager {
	/**
	 * Loaded when the class initializes, so BaseActivity.getContext() must already return a
	 * context with assets the first time GameUIManager is used.
	 */
	public static Typeface fontTypeFace = Typeface.createFromAsset(
			BaseActivity.getContext().getAssets(), "maft.ttf");

	public static Typeface fontTypeFaceUSerMessage = Typeface
			.createFromAsset(BaseActivity.getContext().getAssets(),
					"MARKERFELTWIDE REGULAR.ttf");

	/**
	 * Fallback size used until initScreenSize replaces it with the display size, stored with the
	 * longer side as width.
	 */
	public static float screenWidth = 700;
	public static float screenHeight = 320;

	private static float aspectRatioX = 1F;
	private static float aspectRatioY = 1F;

	/**
	 * Scale the user picked, read from the fish_size_value preference and combined with the aspect
	 * ratios by the WithUserPreferedSize getters.
	 */
	private static float userPreferedSizeMultiplier = 1F;

	/**
	 * Reads the screen size so that the width is always the larger side.
	 */
	public static void initScreenSize() {
		screenHeight = (short) ((Activity) BaseActivity.getContext())
				.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = (short) ((Activity) BaseActivity.getContext())
				.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// Swapping keeps width as the long side, so a portrait 480x800 display is stored as
		// 800x480 and the zone and ratio math always sees landscape dimensions.
		if (screenWidth < screenHeight) {
			int tempHeight = (int) screenHeight;
			screenHeight = screenWidth;
			screenWidth = tempHeight;
		}
		// Defaults to 1, meaning no size change, when the preference has never been saved.
		userPreferedSizeMultiplier = TFPreferencesManager
				.getDefaultSharedPreferences().getFloat("fish_size_value", 1);
	}

	/**
	 * Applies a fixed look: game font, 16sp white text, no padding and a 110x30 pixel size; a null
	 * button is ignored.
	 */
	public void setStandardButton(Button btn, int backgroundResourceId) {
		if (btn != null) {
			btn.setBackgroundResource(backgroundResourceId);
			btn.setTypeface(getFontTypeFace(), Typeface.NORMAL);
			btn.setTextSize(16f);
			btn.setWidth(110);
			btn.setHeight(30);
			btn.setPadding(0, 0, 0, 0);
			btn.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Gets using font type face.
	 * 
	 * @return the using font type face
	 */
	public Typeface getFontTypeFace() {
		// Recreates the font from assets when the static field is null.
		if (fontTypeFace == null)
			fontTypeFace = Typeface.createFromAsset(BaseActivity.getContext()
					.getAssets(), "maft.ttf");
		return fontTypeFace;
	}

	/**
	 * Gets user message type face.
	 * 
	 * @return the user message type face
	 */
	public Typeface getUserMessageTypeFace() {
		return fontTypeFaceUSerMessage;
	}

	/**
	 * A size of 0 changes only the font and keeps the current text size.
	 */
	public void setTypeFace(TextView tv) {
		setTypeFace(tv, 0);
	}

	public void setTypeFace(Button b) {
		setTypeFace(b, 0);
	}

	/**
	 * Sets font type face.
	 * 
	 * @param tv
	 *            the tv
	 * @param size
	 *            the font size.
	 */
	public void setTypeFace(TextView tv, int size) {
		if (tv != null) {
			tv.setTypeface(getFontTypeFace(), Typeface.NORMAL);
			// A size of zero or less leaves the text size alone, while a positive size is applied
			// in scaled pixels, the unit of the single-argument setTextSize.
			if (size > 0) {
				tv.setTextSize(size);
			}
		}
	}

	/**
	 * Unlike setTypeFace, this has no null check, so tv must be non-null. A size of 0 re-applies
	 * the current size, which getTextSize reports in pixels, hence the PX unit; for example, 24px
	 * text stays 24px. Any other size is read as sp.
	 */
	public void setTypeGoButtonFace(TextView tv, int size) {
		int unit = (size == 0) ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP;
		size = (size == 0) ? (int) tv.getTextSize() : size;
		tv.setTypeface(getUserMessageTypeFace(), Typeface.NORMAL);
		tv.setTextSize(unit, size);
	}

	/**
	 * Sets font type face of a button.
	 * 
	 * @param b
	 *            the button
	 * @param size
	 *            the font size.
	 */
	public void setTypeFace(Button b, int size) {
		if (b != null) {
			b.setTypeface(getFontTypeFace(), Typeface.NORMAL);
			if (size > 0) {
				b.setTextSize(size);
			}
		}
	}


	/**
	 * Uses the same zone rules as deteminePositionOfPopUp, but first multiplies the popup width by
	 * aspectRatioX and the height by aspectRatioY, so the offsets follow the scaled popup.
	 * refrencedBitmap must be non-null whenever zone 1 to 6 matches. Example for zone 3, direction
	 * 0, a 100x60 bitmap at (50,40), popup height 200 and ratioY 1.5: x = 100+50 = 150, y =
	 * 30+40-150 = -80.
	 */
	public Point deteminePositionOfPopUpWithScaling(int zone,
			float desiredBitmapHeight, float desiredBitmapWidth,
			Bitmap refrencedBitmap, float currentX, float currentY,
			int direction, boolean isCanvasDrawing) {

		Point desiredLocation = new Point();
		int x = 0, y = 0;

		// Direction 0 (or canvas drawing) places the popup beside the bitmap, direction 1 shifts it left
		if (isCanvasDrawing
				|| (!isCanvasDrawing && direction == 0)) {
			// A true isCanvasDrawing ignores direction. In zones 1 and 2 the popup's top sits at
			// the bitmap's vertical middle, in 3 and 4 the popup is centred on it, and in 5 and 6
			// its bottom sits there. Odd zones open toward the right of the bitmap and even zones
			// toward the left.
			if (zone == 1) {
				x = (int) (refrencedBitmap.getWidth()
						+ currentX - 1 * desiredBitmapWidth * getAspectRatioX() / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY);

			} else if (zone == 2) {
				x = (int) (currentX - 3
						* desiredBitmapWidth * getAspectRatioX() / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY);
			} else if (zone == 3) {
				x = (int) (refrencedBitmap.getWidth() + currentX);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY
						- getAspectRatioY() * desiredBitmapHeight / 2);
			} else if (zone == 4) {
				x = (int) (currentX - getAspectRatioX() * desiredBitmapWidth);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY
						- getAspectRatioY() * desiredBitmapHeight / 2);
			} else if (zone == 5) {
				x = (int) (refrencedBitmap.getWidth() + currentX - 1 * desiredBitmapWidth * getAspectRatioX() / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY - getAspectRatioY() * desiredBitmapHeight);
			} else if (zone == 6) {
				x = (int) (currentX - 3 * desiredBitmapWidth * getAspectRatioX() / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY - getAspectRatioY() * desiredBitmapHeight);
			}
		} else if (direction == 1) {
			// With direction 1, each x is one bitmap width further left than with direction 0; for
			// example, zone 3 starts at currentX instead of currentX plus the bitmap width. y is
			// unchanged. Any other direction without canvas drawing returns (0, 0).
			if (zone == 1) {
				x = (int) (currentX - getAspectRatioX() * desiredBitmapWidth / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY);

			} else if (zone == 2) {
				x = (int) (currentX - refrencedBitmap.getWidth() - 3
						* desiredBitmapWidth * getAspectRatioX() / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY);
			} else if (zone == 3) {
				x = (int) currentX;
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY
						- getAspectRatioY() * desiredBitmapHeight / 2f);
			} else if (zone == 4) {
				x = (int) (currentX - refrencedBitmap.getWidth() - getAspectRatioX() * desiredBitmapWidth);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY
						- getAspectRatioY() * desiredBitmapHeight / 2f);
			} else if (zone == 5) {
				x = (int) (currentX - 1 * desiredBitmapWidth * getAspectRatioX() / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY - getAspectRatioY() * desiredBitmapHeight);
			} else if (zone == 6) {
				x = (int) (currentX - 3 * desiredBitmapWidth * getAspectRatioX() / 4 - refrencedBitmap.getWidth());
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY - getAspectRatioY() * desiredBitmapHeight);
			}
		}

		// A zone outside 1 to 6 leaves x and y at 0.
		desiredLocation.set(x, y);
		return desiredLocation;
	}

	/**
	 * Unscaled variant: the popup size is used as given, in pixels. Example for zone 1, direction
	 * 0, a 100x60 bitmap at (50,40) and popup width 200: x = 100+50-50 = 100, y = 30+40 = 70.
	 */
	public Point deteminePositionOfPopUp(int zone, float desiredBitmapHeight,
			float desiredBitmapWidth, Bitmap refrencedBitmap, float currentX,
			float currentY, int direction, boolean isCanvasDrawing) {

		Point desiredLocation = new Point();
		int x = 0, y = 0;

		// Direction 0 (or canvas drawing) places the popup beside the bitmap, direction 1 shifts it left
		if (isCanvasDrawing
				|| (!isCanvasDrawing && direction == 0)) {
			if (zone == 1) {
				x = (int) (refrencedBitmap.getWidth() + currentX - 1
						* desiredBitmapWidth / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY);

			} else if (zone == 2) {
				x = (int) (currentX - 3
						* desiredBitmapWidth / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY);
			} else if (zone == 3) {
				x = (int) (refrencedBitmap.getWidth() + currentX);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY
						- desiredBitmapHeight / 2);
			} else if (zone == 4) {
				x = (int) (currentX - desiredBitmapWidth);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY
						- desiredBitmapHeight / 2);
			} else if (zone == 5) {
				x = (int) (refrencedBitmap.getWidth() + currentX - 1
						* desiredBitmapWidth / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY - desiredBitmapHeight);
			} else if (zone == 6) {
				x = (int) (currentX - 3 * desiredBitmapWidth / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY - desiredBitmapHeight);
			}
		} else if (direction == 1) {
			if (zone == 1) {
				x = (int) (currentX - desiredBitmapWidth / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY);

			} else if (zone == 2) {
				x = (int) (currentX - refrencedBitmap.getWidth() - 3 * desiredBitmapWidth / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY);
			} else if (zone == 3) {
				x = (int) currentX;
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY
						- desiredBitmapHeight / 2);
			} else if (zone == 4) {
				x = (int) (currentX - refrencedBitmap.getWidth() - desiredBitmapWidth);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY
						- desiredBitmapHeight / 2);
			} else if (zone == 5) {
				x = (int) (currentX - 1
						* desiredBitmapWidth / 4);
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY - desiredBitmapHeight);
			} else if (zone == 6) {
				x = (int) (currentX - 3 * desiredBitmapWidth / 4 - refrencedBitmap.getWidth());
				y = (int) (refrencedBitmap.getHeight() / 2 + currentY - desiredBitmapHeight);
			}
		}

		desiredLocation.set(x, y);
		return desiredLocation;
	}

	/**
	 * Splits the landscape-ordered screen into two columns and three rows: zones 1 and 2 are the
	 * top third, 3 and 4 the middle third and 5 and 6 the rest, with odd zones on the left. A
	 * point on a dividing line goes to the left or upper zone. Example on 800x480: (500, 200) has
	 * x > 400 and 160 < y <= 320, giving zone 4.
	 */
	public int determineZoneOfScreen(float currentX, float currentY) {
		int zone = 1;

		if (currentX <= screenWidth / 2f && currentY <= screenHeight / 3f) {
			zone = 1;
		} else if (currentX > screenWidth / 2f && currentY <= screenHeight / 3f) {
			zone = 2;
		} else if (currentX <= screenWidth / 2f
				&& currentY <= screenHeight * 2f / 3f) {
			zone = 3;
		} else if (currentX > screenWidth / 2f
				&& currentY <= screenHeight * 2f / 3f) {
			zone = 4;
		} else if (currentX <= screenWidth / 2f) {
			zone = 5;
		} else {
			zone = 6;
		}

		return zone;
	}

	/**
	 * Captures the dirtLayer view as currently drawn, stretches it to bmp's size and paints it
	 * over a mutable copy of bmp, so bmp itself is unchanged. The view must be laid out with a
	 * non-zero size, because Bitmap.createBitmap rejects zero dimensions.
	 */
	public Bitmap addDirtToBitmap(Bitmap bmp) {
		TapFishBaseActivity activity = TapFishBaseActivity.getActivity();
		View v = activity.getWindow().getDecorView()
				.findViewById(R.id.dirtLayer);

		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);

		b = ViewFactory.getInstance().scaleBitmapAlternative(b, bmp.getWidth(),
				bmp.getHeight());

		Bitmap cs = bmp.copy(Bitmap.Config.ARGB_8888, true);

		Canvas comboImage = new Canvas(cs);
		comboImage.drawBitmap(bmp, 0f, 0f, null);
		comboImage.drawBitmap(b, 0f, 0f, null);
		return cs;

	}

	public static float getAspectRatioX() {
		return aspectRatioX;
	}

	/**
	 * Example: a ratio of 1.6 with a multiplier of 0.8 gives 1.28.
	 */
	public static float getAspectRatioXWithUserPreferedSize() {
		return aspectRatioX * userPreferedSizeMultiplier;
	}
	
	public static float getAspectRatioYWithUserPreferedSize() {
		return aspectRatioY * userPreferedSizeMultiplier;
	}

	public static void setAspectRatioX(float aspectRatioX) {
		GameUIManager.aspectRatioX = aspectRatioX;
	}

	public static float getAspectRatioY() {
		return aspectRatioY;
	}

	public static void setAspectRatioY(float aspectRatioY) {
		GameUIManager.aspectRatioY = aspectRatioY;
	}

	/**
	 * Null or empty input leaves the current ratios as they are. Otherwise both ratios are scaled
	 * against 800x480 when the IS_USING_ASPECT_RATIO preference is set or the space-stripped list
	 * contains the current size as width,height; if neither holds, both reset to 1. Example: a
	 * 1280x720 screen that appears in the list gives 1.6 and 1.5.
	 */
	public static void initAspectRatios(String resolutiosJsonString) {
		if (resolutiosJsonString != null && !resolutiosJsonString.equals("")) {
			resolutiosJsonString = resolutiosJsonString.replaceAll(" ", "");
			// The integer form matches entries such as 1280,720, which is why spaces are removed
			// from the list first.
			String screenSize = ((int) screenWidth) + "," + ((int) screenHeight);
			boolean IS_USING_ASPECT_RATIO = TFPreferencesManager
					.getDefaultSharedPreferences().getBoolean(
							"IS_USING_ASPECT_RATIO", false);
			if (IS_USING_ASPECT_RATIO
					|| resolutiosJsonString.contains(screenSize)) {
				setAspectRatioX(screenWidth / 800);
				setAspectRatioY(screenHeight / 480);
			} else {
				setAspectRatioX(1f);
				setAspectRatioY(1f);
			}
		}
	}

	public static float getUserPreferedSizeMultiplier() {
		return userPreferedSizeMultiplier;
	}

	public static void setUserPreferedSizeMultiplier(float reductionValue) {
		userPreferedSizeMultiplier = reductionValue;
	}
	
	/**
	 * Only stores the flag; the ratios change at the next initAspectRatios call.
	 */
	public static void setUsingAspectRatio(boolean pIsUsingAspectRatio){
		TFSharedPreferences prefs =  TFPreferencesManager.getDefaultSharedPreferences();
		prefs.putBoolean("IS_USING_ASPECT_RATIO", pIsUsingAspectRatio);
	}

}
