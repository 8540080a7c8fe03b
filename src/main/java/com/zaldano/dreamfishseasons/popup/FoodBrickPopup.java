/*
 * Shows a detail dialog for one food brick: its name, its image, a bar sized to its remaining
 * percentage and its remaining time as text, with move and close buttons. The constructor inflates
 * and wires the views. show(FoodBrick) fills them, disables other game operations and sets the
 * tank manager's food-brick flag, and hide cancels the dialog and clears that flag. Dismissal
 * re-enables operations, nulls every field and removes this class from PopUpManager's map, so each
 * instance serves a single showing.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;

public class FoodBrickPopup extends TapFishPopUp {

	private View view = null;

	private FoodBrick foodBrick = null;

	private LayoutInflater layoutInflater = null;

	private Dialog foodBrickDialog = null;

	private Button moveButton = null;

	private Button closeButton = null;

	private ImageView progress = null;

	private ImageView progressBackground = null;

	private TextView foodBrickHeading = null;

	private TextView foodBrickRemainingTime = null;

	private TextView foodBrickRemainingHeading = null;

	private ImageView foodBrickImage = null;

	private MyFoodBrickPopupListener foodBrickPopupListener = null;

	private RelativeLayout.LayoutParams progressParams = null;

	private Bitmap foodBrickBitmap = null;

	/**
	 * The progress bar's params start at zero width and at the progress view's current height,
	 * with 2-pixel margins on each side; show changes only the width.
	 */
	public FoodBrickPopup() {

		layoutInflater = (LayoutInflater) BaseActivity.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.foodbrick_detail,
				(ViewGroup) (TapFishActivity.getActivity()
						.findViewById(R.layout.game)));

		moveButton = (Button) view.findViewById(R.id.moveBtn);
		closeButton = (Button) view.findViewById(R.id.foodbrick_detail_closeBtn);
		foodBrickHeading = (TextView) view.findViewById(R.id.foodBrickHeading);
		foodBrickRemainingHeading = (TextView) view
				.findViewById(R.id.foodBrickRemainingTimeHeading);
		foodBrickRemainingTime = (TextView) view
				.findViewById(R.id.foodBrickRemainingTime);
		progress = (ImageView) view.findViewById(R.id.progress);
		progressBackground = (ImageView) view
				.findViewById(R.id.progressBackground);
		foodBrickImage = (ImageView) view.findViewById(R.id.foodBrickImage);
		progressParams = new RelativeLayout.LayoutParams(0,
				progress.getLayoutParams().height);
		progressParams.leftMargin = 2;
		progressParams.rightMargin = 2;
		progressParams.topMargin = 2;
		progressParams.bottomMargin = 2;
		closeButton.setOnClickListener(closeListener);
		moveButton.setOnClickListener(moveListener);

		new GameUIManager().setTypeFace(foodBrickHeading, 12);
		new GameUIManager().setTypeFace(foodBrickRemainingHeading, 12);
		new GameUIManager().setTypeFace(foodBrickRemainingTime, 12);

		new GameUIManager().setStandardButton(moveButton,
				R.layout.button_pressed);
		foodBrickHeading.setText(GapiConfig.getInstance().getMsgById(
				"foodbrick_popup_heading"));
		foodBrickRemainingHeading.setText(GapiConfig.getInstance().getMsgById(
				"foodbrick_popup_remaining_time_heading"));

		foodBrickDialog = new Dialog(BaseActivity.getContext(),
				R.style.Transparent);
		foodBrickDialog.setContentView(view);
		setFoodBrickPopupListener(new MyFoodBrickPopupListener());
		foodBrickDialog.setOnKeyListener(onKeyListener);
		foodBrickDialog.setOnDismissListener(onDismissListener);
	}

	public MyFoodBrickPopupListener getFoodBrickPopupListener() {
		return foodBrickPopupListener;
	}

	public void setFoodBrickPopupListener(
			MyFoodBrickPopupListener foodBrickPopupListener) {
		this.foodBrickPopupListener = foodBrickPopupListener;
	}

	/**
	 * The move button is disabled first to stop repeated taps, and the dialog is hidden before the
	 * listener's onMove receives the brick; with no listener set, the tap only disables the
	 * button.
	 */
	View.OnClickListener moveListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			moveButton.setEnabled(false);
			if (foodBrickPopupListener != null) {
				hide();
				foodBrickPopupListener.onMove(foodBrick);
			}
		}
	};

	View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hide();
		}
	};

	/**
	 * Returns true for every key, so the dialog consumes all of them; only Back does anything,
	 * which is to close the popup.
	 */
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				hide();

			}
			return true;
		}
	};

	/**
	 * Releases the image and every view and reference, re-enables game operations and removes this
	 * class's entry from PopUpManager; afterwards show has no effect because view is null.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			foodBrickImage.setImageBitmap(null);
			foodBrickImage.setImageBitmap(null);
			foodBrickBitmap = null;
			TapFishActivity.getActivity().EnableAllOperations();
			view = null;

			foodBrick = null;

			layoutInflater = null;

			foodBrickDialog = null;

			moveButton = null;

			closeButton = null;

			progress = null;

			progressBackground = null;

			foodBrickHeading = null;

			foodBrickRemainingTime = null;

			foodBrickRemainingHeading = null;

			foodBrickImage = null;

			foodBrickPopupListener = null;

			progressParams = null;

			foodBrickBitmap = null;
			PopUpManager.getInstance().removeFromMap(FoodBrickPopup.class);
		}
	};

	public void show(FoodBrick foodBrick) {
		// Requests garbage collection and finalization before a new bitmap is loaded.
		TapFishUtil.callSystemGCAndFinalization();
		// Skipped when the brick is null or when this popup has already been dismissed.
		if (foodBrick != null && view != null) {
			TapFishActivity.getActivity().DisableAllOperations();
			TankManager.getInstance().deselectItem();
			TankManager.getInstance().setIsFoodBrickPopupShowing(true);
			this.foodBrick = foodBrick;
			StoreVirtualItem virtualItem = foodBrick.getVirtualItem();
			foodBrickBitmap = TextureManager.getInstance()
					.getNonCachedBitmap(virtualItem, "2");
			foodBrickImage.setImageBitmap(foodBrickBitmap);
			int remainingPercentage = foodBrick.remainingPercentage();
			// Width is the remaining percentage of the background bar's layout width: 40 percent
			// of a 200-pixel background gives 80 pixels.
			progressParams.width = (int) (((float) remainingPercentage
					* (float) progressBackground.getLayoutParams().width / 100.0));
			progress.setLayoutParams(progressParams);
			long foodBrickRemainingTimeSecs = foodBrick.getRemainingTime();
			// Remaining seconds are split into days, hours and minutes, and leftover seconds are
			// dropped: 90061 seconds gives 1 day, 1 hour and 1 minute.
			long foodBrickAgeDaysLeft = foodBrickRemainingTimeSecs / 86400;
			long foodBrickAgeHoursLeft = (foodBrickRemainingTimeSecs % 86400) / 3600;
			long foodBrickAgeMinutes = ((foodBrickRemainingTimeSecs % 86400) % 3600) / 60;
			StringBuilder msg = new StringBuilder();
			// Each nonzero part is added with its message label, with a comma before it if text
			// already precedes it; zero parts are left out.
			msg.append(foodBrickAgeDaysLeft == 0 ? "" : (foodBrickAgeDaysLeft + " " + GapiConfig
					.getInstance().getMsgById("days")));
			msg.append(foodBrickAgeHoursLeft == 0 ? "" : (msg.length() > 0 ? ", " : "") + (foodBrickAgeHoursLeft + " " + GapiConfig
					.getInstance().getMsgById("hour")));
			msg.append(foodBrickAgeMinutes == 0 ? "" : (msg.length() > 0 ? ", " : "") + (foodBrickAgeMinutes + " " + GapiConfig
					.getInstance().getMsgById("minute")));
			// If all three parts are zero, meaning under a minute is left, the less-than-a-minute
			// message stands alone; otherwise the left message follows after a space.
			msg.append(msg.toString().equalsIgnoreCase("") ? GapiConfig
					.getInstance().getMsgById("foodbrick_popup_less_than_a_min")
					: " " + GapiConfig.getInstance().getMsgById("fish_popup_left"));
			foodBrickHeading.setText(foodBrick.getName());
			foodBrickRemainingTime.setText(msg);
			moveButton.setEnabled(true);
			foodBrickDialog.show();
		}
	}

	/**
	 * Intentionally empty; the popup opens only through show(FoodBrick).
	 */
	@Override
	public void show() {

	}

	/**
	 * Cancel dismisses the dialog, which runs onDismissListener and clears this popup.
	 */
	@Override
	public void hide() {
		foodBrickDialog.cancel();
		TankManager.getInstance().setIsFoodBrickPopupShowing(false);
	}
}
