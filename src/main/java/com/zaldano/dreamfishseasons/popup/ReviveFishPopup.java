/*
 * Shows a modal dialog for one fish with revive, flush and close buttons, and applies the chosen
 * tank action only after the dialog is dismissed. The click handler disables the buttons, records
 * the choice in the shared state field and then dismisses the dialog. The dismiss listener reads
 * that state to call TankManager, then resets the buttons, bitmap, game operations and popup
 * flags. The panel is inflated once in the constructor and reused. Only show(Fish, boolean,
 * boolean) displays it, and each call first resets state to DONOTHING.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;

public class ReviveFishPopup extends TapFishPopUp implements View.OnClickListener{

	private Button revivalButton = null;
	private Button clearButton = null;
	private Button closeButton = null;
	private TextView fishName = null;
	private TextView mainText = null;
	private ImageView fishImage = null;

	private View view = null;

	private LayoutInflater layoutInflater = null;
	private Dialog revivalDialog = null;

	/**
	 * State codes recorded by onClick and read by the dismiss listener; DONOTHING leaves the tank
	 * untouched.
	 */
	private static final short REVIVE = 0;
	private static final short CLEAR = 1;
	private static final short DONOTHING = 2;
	private short state = 2;
	private Bitmap fishBitmap=null;
	/**
	 * Set by each show call and read only when the dialog is dismissed.
	 */
	private boolean moveToInventory;
	private boolean isFlushAll;

	public ReviveFishPopup() {

		layoutInflater = (LayoutInflater) com.dalrinor.gapi.activity.BaseActivity
				.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.revivepanel,
				(ViewGroup) TapFishActivity.getActivity().findViewById(
						R.layout.tapfishgame));


		revivalButton = (Button) view
				.findViewById(R.id.reviveFish_reviveAll);
		clearButton = (Button) view
				.findViewById(R.id.reviveFish_clearAll);
		closeButton = (Button) view.findViewById(R.id.revivePanel_closeBtn);
		fishName = (TextView) view.findViewById(R.id.fishname);
		mainText = (TextView) view.findViewById(R.id.reviveFish_text);
		fishImage = (ImageView) view.findViewById(R.id.fishimage);

		new GameUIManager().setStandardButton(revivalButton,
				R.layout.button_pressed);
		new GameUIManager().setStandardButton(clearButton,
				R.layout.button_pressed);

		new GameUIManager().setTypeFace(mainText, 16);

		mainText.setText(GapiConfig.getInstance().getMsgById("revive_fish_message"));
		revivalButton.setText(GapiConfig.getInstance().getMsgById("revive_fish_revive_text"));
		clearButton.setText(GapiConfig.getInstance().getMsgById("revive_fish_flush_text"));

		revivalButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// The dismiss listener is attached here, so it runs after every dismissal, whether from a
		// button or from anything else that dismisses the dialog.
		revivalDialog = new Dialog(
				com.dalrinor.gapi.activity.BaseActivity.getContext(),
				R.style.Transparent);
		revivalDialog.setContentView(view);
		revivalDialog.setOnDismissListener(reviveOndismissListener);

	}

	/**
	 * Cleanup runs on dismissal. The overlay shown for revive or flush is hidden here, and the
	 * popup is removed from PopUpManager's map.
	 */
	DialogInterface.OnDismissListener reviveOndismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// CLEAR passes the flush-all flag captured by show; REVIVE calls reviveAll.
			if(state==CLEAR){
				TankManager.getInstance().clearAll(isFlushAll);
			}else if(state==REVIVE){
				if(moveToInventory){
					TankManager.getInstance().reviveAll();
				}else{
					TankManager.getInstance().reviveAll();
				}
			}
			// Drops the bitmap loaded in show so the GC call below can reclaim it.
			fishImage.setImageBitmap(null);
			fishBitmap=null;
			
			revivalButton.setEnabled(true);
			clearButton.setEnabled(true);
			closeButton.setEnabled(true);
			TapFishActivity.getActivity().EnableAllOperations();
			PopUpManager.getInstance().isReviveFishPopupShowing = false;
			TransparentDialog.getInstance().hide();
			PopUpManager.getInstance().removeFromMap(ReviveFishPopup.class);
			TapFishUtil.callSystemGCAndFinalization();
		}
	};

	@Override
	public void onClick(View v) {

		// All buttons are disabled at once, so a second tap cannot change state before dismissal;
		// onDismiss and the next show re-enable them.
		revivalButton.setEnabled(false);
		clearButton.setEnabled(false);
		closeButton.setEnabled(false);

		// Non-Button views keep id 0, which matches no case, so state stays as show set it.
		int id = 0;
		if (v instanceof Button) {
			id = ((Button) v).getId();
		}


		switch (id) {
		case R.id.reviveFish_reviveAll:
				// The transparent overlay is shown only for the revive and flush actions.
				TransparentDialog.getInstance().show();
				state = REVIVE;
			break;
		case R.id.reviveFish_clearAll:
				TransparentDialog.getInstance().show();
				state = CLEAR;
			break;

		case R.id.revivePanel_closeBtn:
			state = DONOTHING;
			break;
		}
		// Dismissing fires the listener, which is why state is assigned before this call.
		hide();
	}

	/**
	 * reviveFish must be non-null, since its name and item are read.
	 */
	public void show(Fish reviveFish,boolean moveToInventory,boolean isflushAllReq) {
		//Used Garbage collector method to finalize the memory.
		TapFishUtil.callSystemGCAndFinalization();
		this.moveToInventory = moveToInventory;
		this.isFlushAll = isflushAllReq;
		state = DONOTHING;
		if (view != null) {
			revivalButton.setEnabled(true);
			clearButton.setEnabled(true);
			closeButton.setEnabled(true);
			TapFishActivity.getActivity().DisableAllOperations();
			fishName.setText(reviveFish.getName());
			new GameUIManager().setTypeFace(fishName, 16);
			// The bitmap comes from a non-cached load on every show and is released in onDismiss.
			fishBitmap=(TextureManager.getInstance().getNonCachedBitmap(reviveFish.getVirtualItem(), "1"));
			fishImage.setImageBitmap(fishBitmap);

			revivalDialog.show();
			PopUpManager.getInstance().isReviveFishPopupShowing = true;
		}
	}
	
	/**
	 * Left empty, so this popup cannot be opened without a fish.
	 */
	@Override
	public void show() {
		
		
	}

	@Override
	public void hide() {
		// The showing flag is cleared here as well as in the dismiss listener.
		PopUpManager.getInstance().isReviveFishPopupShowing = false;
		if (revivalDialog != null) {			
			revivalDialog.dismiss();			
		}
	}
}
