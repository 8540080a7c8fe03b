/*
 * Shows one shared speech-bubble popup that offers a free pop or a guaranteed transform for a
 * bubble fish, with a glowing button background. The four zone layouts are inflated once in the
 * constructor. Each show picks the layout for the tap's screen zone and binds the two button
 * fields and the glow layout from it. It then sets a mirrored or plain bubble background, starts
 * the three-frame glow and positions the window from the current fish. Dismissal re-enables game
 * input and stops and clears the glow.
 */
package com.zaldano.dreamfishseasons.bubblefishevent.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.fish.BubbleFish;

import java.util.ArrayList;

public class GuaranteeTransformPopup implements DialogInterface.OnKeyListener {

	private static GuaranteeTransformPopup guaranteeTransformPopup = null;

	private PopupWindow popupWindow = null;
	private BubbleFish fish = null;
	private View view = null;
	private Button freePopupButton = null;
	private Button guaranteeTransformButton = null;
	Bitmap speechBubble = null;
	Matrix matrix = null;
	private View layout = null;
	/**
	 * Texture names that the glow animation cycles through, in the order the constructor adds
	 * them.
	 */
	private ArrayList<String> glowFrames = new ArrayList<String>();
	private AnimationDrawable glowAnimation = null;
	/**
	 * Undoes show: it re-enables input, removes the glow background from the layout and stops the
	 * animation, so the next show starts a fresh one.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (TapFishActivity.getActivity() != null)
				TapFishActivity.getActivity().EnableAllOperations();

			if (layout != null) {
				layout.clearAnimation();
				layout.setAnimation(null);
				layout.setBackgroundDrawable(null);
				if (glowAnimation != null) {
					glowAnimation.stop();
					glowAnimation = null;
				}
			}
		}
	};
	int popUpHeight;
	int popUpWidth;
	int popUpX;
	int popUpY;
	private View view2;
	private View view3;
	private View view4;

	/**
	 * Inflating all four layouts up front lets show just swap content views; the zone 5/6 layout
	 * is the first content.
	 */
	private GuaranteeTransformPopup() {

		glowFrames.add("button_glow01");
		glowFrames.add("button_glow02");
		glowFrames.add("button_glow03");

		view2 = ViewFactory.getInstance().getView(R.layout.guarantee_transform_flip);

		view3 = ViewFactory.getInstance().getView(R.layout.guarantee_transform_3);

		view4 = ViewFactory.getInstance().getView(R.layout.guarantee_transform_4);

		view = ViewFactory.getInstance().getView(R.layout.guarantee_transform);

		popupWindow = new PopupWindow(view);
		popupWindow.setOnDismissListener(dismissListener);
	}

	public static GuaranteeTransformPopup getInstance() {
		if (guaranteeTransformPopup == null)
			guaranteeTransformPopup = new GuaranteeTransformPopup();

		return guaranteeTransformPopup;
	}

	public boolean isShowing() {
		return (popupWindow != null) ? popupWindow.isShowing() : false;
	}

	/**
	 * currentFish must be called first, since the fish's bubble bitmap and direction are read near
	 * the end.
	 */
	public void show(int x, int y, int popUpWidth, int popUpHeight) {
		TapFishUtil.callSystemGCAndFinalization();
		if (TapFishActivity.getActivity() != null)
			TapFishActivity.getActivity().DisableAllOperations();

		popupWindow.setWidth(popUpWidth);
		popupWindow.setHeight(popUpHeight);

		// The raw tap point is stored here; the window itself is placed at the position computed
		// below.
		popUpX = x;
		popUpY = y;

		GameUIManager gameUIManager = new GameUIManager();
		int zone = gameUIManager.determineZoneOfScreen(x, y);
		Bitmap bubbleBitmap;

		// Even zones mirror the bitmap of the odd zone before them; zone 2, for example, flips
		// zone_medium_bubble_01.
		if (zone % 2 == 0) {
			// Even 
			bubbleBitmap = TextureManager.getInstance().getNonCachedBitmap("zone_medium_bubble_0" + (zone - 1));

			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);
			bubbleBitmap = Bitmap.createBitmap(bubbleBitmap, 0, 0, bubbleBitmap.getWidth(), bubbleBitmap.getHeight(), matrix, true);
		} else {
			// Odd 
			bubbleBitmap = TextureManager.getInstance().getNonCachedBitmap("zone_medium_bubble_0" + zone);
		}
		// Each case rebinds the buttons and the glow layout to the chosen view. A zone outside 1
		// to 6 keeps the previous bindings and content.
		switch (zone) {
		case 1:
		case 2:
			freePopupButton = (Button) view2.findViewById(R.id.freepopup);
			guaranteeTransformButton = (Button) view2.findViewById(R.id.guaranteetransform);
			layout = view2.findViewById(R.id.guaranteetransformLayout);

			popupWindow.setContentView(view2);
			break;
		case 3:
			freePopupButton = (Button) view3.findViewById(R.id.freepopup);
			guaranteeTransformButton = (Button) view3.findViewById(R.id.guaranteetransform);
			layout = view3.findViewById(R.id.guaranteetransformLayout);

			popupWindow.setContentView(view3);

			break;
		case 4:
			freePopupButton = (Button) view4.findViewById(R.id.freepopup);
			guaranteeTransformButton = (Button) view4.findViewById(R.id.guaranteetransform);
			layout = view4.findViewById(R.id.guaranteetransformLayout);

			popupWindow.setContentView(view4);

			break;
		case 5:
		case 6:
			freePopupButton = (Button) view.findViewById(R.id.freepopup);
			guaranteeTransformButton = (Button) view.findViewById(R.id.guaranteetransform);
			layout = view.findViewById(R.id.guaranteetransformLayout);

			popupWindow.setContentView(view);

			break;
		}

		if (bubbleBitmap != null) {
			speechBubble = bubbleBitmap;
			popupWindow.setBackgroundDrawable(new BitmapDrawable(speechBubble));
		}
		// A new glow is started on each show, using the three frames and 500, and the dismiss
		// listener stops it.
		if (layout != null)
			glowAnimation = TapFishUtil.startAnimationFromDrawableImages(layout, glowFrames, 500, false);

		this.popUpHeight = popUpHeight;
		this.popUpWidth = popUpWidth;

		Point popUpPosition = new GameUIManager().deteminePositionOfPopUp(zone, popUpHeight, popUpWidth,
				fish.getBubbleBitmap(), x, y, fish.getDirection(), false);
		popupWindow.showAtLocation((View) ((TapFishActivity) BaseActivity.getContext()).findViewById(R.id.info), Gravity.NO_GRAVITY,
				popUpPosition.x, popUpPosition.y);
	}


	public void hide() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}


	public void currentFish(BubbleFish fish) {
		this.fish = fish;
	}

	public BubbleFish getCurrentFish() {
		return fish;
	}

	/**
	 * Returns null until the first show, and after that the button of the layout shown most
	 * recently.
	 */
	public Button getFreePopupButton() {
		return freePopupButton;
	}

	public Button getGuaranteeTransformButton() {
		return guaranteeTransformButton;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
		}
		return true;
	}

}
