/*
 * Scales inflated layouts and bitmaps from an 800x480 design size at density 1.5 to the current
 * screen. The single instance is created eagerly when the class loads and reads the display
 * through BaseActivity's context, so an Activity context must exist by then. getView inflates a
 * layout and hands it to scaleView, which walks the tree and rewrites layout-param sizes and
 * margins by the width and height ratios, and text sizes by minScalingFactor. The bitmap helpers
 * build new bitmaps stretched by a Matrix.
 */
package com.zaldano.dreamfishseasons.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.popup.SpinnerView;

public class ViewFactory {

	private static ViewFactory factory = new ViewFactory();
	private final double standardWidth = 800.0;
	private final double standardHeight = 480.0;
	private final double standardDensity = 1.5;
	private double widthRatio = 0.0;
	private double heightRatio = 0.0;
	private double minScalingFactor = 0.0;

	protected ViewFactory() {

		Display display = ((Activity) BaseActivity.getContext()).getWindowManager().getDefaultDisplay();
		// The longer side is taken as width and the shorter as height, so the ratios come out the
		// same in portrait and landscape.
		int realScreenWidth = Math.max(display.getWidth(), display.getHeight());
		int realScreenHeight = Math.min(display.getWidth(), display.getHeight());

		// ratios of the current screen's resolution to the standard layout size
		widthRatio = (double) realScreenWidth / standardWidth;
		heightRatio = (double) realScreenHeight / standardHeight;
		double minScale = Math.min(widthRatio, heightRatio);
		// The text factor is the smaller ratio corrected for density; e.g. a 1280x720 screen at
		// density 2 gives ratios 1.6 and 1.5, and 1.5 x 1.5/2 = 1.125.
		minScalingFactor = minScale * (standardDensity / ((Activity) BaseActivity.getContext()).getResources().getDisplayMetrics().density);
	}

	public static ViewFactory getInstance() {
		return factory;
	}

	public double getWidthRatio() {
		return widthRatio;
	}

	public double getHeightRatio() {
		return heightRatio;
	}

	public View getView(int viewId) {

		LayoutInflater inflater = (LayoutInflater) ((Activity) BaseActivity.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent leaves the root without layout params, so only its
		// descendants get their sizes scaled.
		View rootView = inflater.inflate(viewId, null);
		scaleView(rootView);
		return rootView;
	}

	public void scaleView(View view) {
		recursiveScaleView(view);
	}

	/**
	 * Rewrites this view's params in place, then recurses into ViewGroup children; a TextView that
	 * is not a ViewGroup has its text size multiplied instead. Running it twice on the same tree
	 * scales twice.
	 */
	private void recursiveScaleView(View childView) {

		if (childView != null) {

			// For list-item params only positive sizes are scaled, so MATCH_PARENT (-1),
			// WRAP_CONTENT (-2) and 0 stay as they are.
			if ((childView.getLayoutParams() instanceof AbsListView.LayoutParams)) {
				AbsListView.LayoutParams linearParams = (AbsListView.LayoutParams) childView.getLayoutParams();
				if (linearParams.width > 0) {
					linearParams.width = (int) (linearParams.width * widthRatio);
				}
				if (linearParams.height > 0) {
					linearParams.height = (int) (linearParams.height * heightRatio);
				}
				childView.setLayoutParams(linearParams);
			} else if ((childView.getLayoutParams() instanceof MarginLayoutParams)) {

				MarginLayoutParams linearParams = (MarginLayoutParams) childView.getLayoutParams();

				SquareScalable squareScalable = childView.getClass().getAnnotation(SquareScalable.class);

				if (linearParams != null) {
					// Every class except SpinnerView scales horizontal values by widthRatio and
					// vertical ones by heightRatio, so the aspect ratio can change.
					if (childView.getClass() != SpinnerView.class) {

						if (linearParams.width > 0) {
							linearParams.width = (int) (linearParams.width * widthRatio);
						}

						// A TableRow with width 0 gets the full scaled design width, e.g. 800 x
						// 1.6 = 1280.
						if (linearParams.width == 0 && (childView instanceof TableRow)) {
							linearParams.width = (int) (standardWidth * widthRatio);
						}
						if (linearParams.height > 0) {
							linearParams.height = (int) (linearParams.height * heightRatio);
						}
						linearParams.leftMargin = (int) (linearParams.leftMargin * widthRatio);
						linearParams.rightMargin = (int) (linearParams.rightMargin * widthRatio);
						linearParams.topMargin = (int) (linearParams.topMargin * heightRatio);
						linearParams.bottomMargin = (int) (linearParams.bottomMargin * heightRatio);
					} else {

						// spinners keep their aspect ratio
						double scaleValue = Math.min(widthRatio, heightRatio);

						// The spinner branch uses one factor for both axes and skips only
						// WRAP_CONTENT (-2); its right and bottom margins are left unscaled.
						if (linearParams.width != -2) {
							linearParams.width = (int) (linearParams.width * scaleValue);
						}

						if (linearParams.width == 0 && (childView instanceof TableRow)) {
							linearParams.width = (int) (standardWidth * scaleValue);
						}
						if (linearParams.height != -2) {
							linearParams.height = (int) (linearParams.height * scaleValue);
						}
						linearParams.leftMargin = (int) (linearParams.leftMargin * scaleValue);
						linearParams.topMargin = (int) (linearParams.topMargin * scaleValue);

					}

					childView.setLayoutParams(linearParams);
				}

			} else if (childView.getLayoutParams() instanceof FrameLayout.LayoutParams) {

				FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
				frameLayoutParams.width = (int) (frameLayoutParams.width * widthRatio);

				frameLayoutParams.height = (int) (frameLayoutParams.height * heightRatio);
				frameLayoutParams.leftMargin = (int) (frameLayoutParams.leftMargin * widthRatio);
				frameLayoutParams.topMargin = (int) (frameLayoutParams.topMargin * heightRatio);
				childView.setLayoutParams(frameLayoutParams);

			}
			if (childView instanceof ViewGroup) {
				int childCount = ((ViewGroup) childView).getChildCount();
				for (int i = 0; i < childCount; i++) {
					recursiveScaleView(((ViewGroup) childView).getChildAt(i));
				}
			} else if (childView instanceof TextView) {
				// getTextSize returns pixels, so the new size is set in pixel units to avoid a
				// second density conversion.
				float textSize = ((TextView) childView).getTextSize();
				textSize = (float) (textSize * minScalingFactor);
				((TextView) childView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}

	/**
	 * Stretches the bitmap to exactly the container size, ignoring its aspect ratio; e.g. 200x100
	 * into 400x300 scales by 2 and 3.
	 */
	public Bitmap scaleBitmapInsideContainerView(Bitmap bitmap, int containerViewWidth, int containerViewHeight) {

		int actualWidth = bitmap.getWidth();
		int actualHeight = bitmap.getHeight();

		float actualWidthRatio = (float) containerViewWidth / actualWidth;
		float actualHeightRatio = (float) containerViewHeight / actualHeight;

		Matrix matrix = new Matrix();
		matrix.setScale(actualWidthRatio, actualHeightRatio);

		return Bitmap.createBitmap(bitmap, 0, 0, actualWidth, actualHeight, matrix, false);

	}

	/**
	 * Returns null for a null bitmap.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int containerViewWidth, int containerViewHeight) {

		Bitmap resultBitmap = null;

		if (bitmap == null) {

		} else {
			int actualWidth = bitmap.getWidth();
			int actualHeight = bitmap.getHeight();
			float scaleRatioXDevice = (float)3.478;
			float scaleRatioYDevice = (float)1.0;

			float actualWidthRatio = (float) containerViewWidth / actualWidth;
			float actualHeightRatio = (float) containerViewHeight / actualHeight;
			// The width ratio is further divided by the fixed scaleRatioXDevice and the height
			// ratio by 1; e.g. width 100 into a 3478 container gives 34.78 / 3.478 = 10.
			actualWidthRatio = actualWidthRatio / scaleRatioXDevice;
			actualHeightRatio = actualHeightRatio / scaleRatioYDevice;

			Matrix matrix = new Matrix();
			matrix.setScale(actualWidthRatio, actualHeightRatio);

			resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, actualWidth, actualHeight, matrix, false);
		}
		return resultBitmap;

	}

	/**
	 * Same stretch as scaleBitmapInsideContainerView, so the result has the requested width and
	 * height.
	 */
	public Bitmap scaleBitmapAlternative(Bitmap srcBitmap, int scaleToWidth, int scaleToHeight) {

		int actualWidth = srcBitmap.getWidth();
		int actualHeight = srcBitmap.getHeight();

		float actualWidthRatio = (float) scaleToWidth / actualWidth;
		float actualHeightRatio = (float) scaleToHeight / actualHeight;

		Matrix matrix = new Matrix();
		matrix.setScale(actualWidthRatio, actualHeightRatio);

		return Bitmap.createBitmap(srcBitmap, 0, 0, actualWidth, actualHeight, matrix, false);

	}

	public double getMinScalingFactor() {
		return minScalingFactor;
	}

	public double getStandardWidth() {
		return standardWidth;
	}

	public double getStandardHeight() {
		return standardHeight;
	}
}
