/*
 * Shows a dialog telling the player which item they received and where it was moved. The view and
 * dialog are built once in the constructor. Each show() call loads a box background bitmap and the
 * item's image through TextureManager. The OK button cancels the dialog, while the back, menu and
 * search keys are consumed, so OK is the only way out. On dismissal both images are detached,
 * their bitmaps are unregistered and the box resource is released. The next show() loads them
 * again.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

public class TrainingEventFailureCaseItemScreen implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {
	
	private Dialog dialog = null;
	
	private View view = null;

	private Button okButton = null;
	
	private TextView itemMovedText = null;
	
	private RelativeLayout failureLootLayout = null;
		
	private ImageView failureLootImageView = null;
	
	private Bitmap failureLootBoxBitmap = null;

	private Bitmap failureLootBitmap = null;
	
	public TrainingEventFailureCaseItemScreen() {
		LayoutInflater mLayoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// An early return here leaves view and dialog null, and show() then returns at its view
		// check.
		if (mLayoutInflater == null) {
			return;
		}
		view = mLayoutInflater.inflate(R.layout.trainingevent_failurecase_itemawarded, ((ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game)));

		if (view == null) {
			return;
		}
		itemMovedText = (TextView)view.findViewById(R.id.itemMovedText);
		failureLootLayout = (RelativeLayout)view.findViewById(R.id.failureLootLayout);
		okButton = (Button) view.findViewById(R.id.okButton);
		failureLootImageView = (ImageView)view.findViewById(R.id.failureLootImageView);
		okButton.setOnClickListener(this);
		/**
		 * Setting the typeface
		 */
		new GameUIManager().setTypeFace(itemMovedText, Typeface.NORMAL);
		okButton.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
		
		failureLootImageView.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(failureLootBitmap);
		
		failureLootLayout.setBackgroundDrawable(null);
		TextureManager.getInstance().unRegisterBitmap(failureLootBoxBitmap);
		
		// Uses the Transparent style, with this object as both the key listener and the dismiss
		// listener.
		dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		dialog.setContentView(view);
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);
	}
	
	public void show(StoreVirtualItem failureLootVI, int rewarded) {
		TapFishUtil.callSystemGCAndFinalization();
		if (view == null) {
			return;
		}
		// Re-enables OK, which onClick disables before hiding the dialog.
		actionOnUI(true);
		/**
		 * Setting background to the failure loot layout
		 */
		
		failureLootBoxBitmap = TextureManager.getInstance().getNonCachedBitmap("breedingevent_box");
		// The box is used as the background only if the bitmap loaded and has not been recycled.
		if (failureLootBoxBitmap != null && !failureLootBoxBitmap.isRecycled()) {
			failureLootLayout.setBackgroundDrawable( new BitmapDrawable(failureLootBoxBitmap));
		}
				
		/**
		 * Setting the name and image of the awarded item
		 */
		if (failureLootVI != null) {
			// A code of 1 means the item went to the tank and 2 means the inventory. Any other
			// code leaves the text as set by the layout or an earlier show().
			if (rewarded == 1) {
				itemMovedText.setText(failureLootVI.getName() + " has been moved to your tank" );
			}else if (rewarded == 2) {
				itemMovedText.setText(failureLootVI.getName() + " has been moved to your inventory" );
			}
			// Local items are loaded through the store variant. Other items are loaded from their
			// thumbnail path plus "/thumb.png".
			if (failureLootVI.isLocal()) {
				failureLootBitmap = TextureManager.getInstance().getNonCachedBitmap(failureLootVI, "store");
			} else {
				failureLootBitmap = TextureManager.getInstance().getNonCachedBitmap(failureLootVI.getThumbnailPath() + "/" + "thumb.png");
			}
			if (failureLootImageView != null && failureLootBitmap != null && !failureLootBitmap.isRecycled()) {
				failureLootImageView.setImageBitmap(failureLootBitmap);
			}
		}
		// The dialog is shown even when the item is null, with only the box background updated.
		dialog.show();
	}

	public void hide(){
		// Cancelling a Dialog also dismisses it, so onDismiss runs and frees the bitmaps.
		dialog.cancel();
	}
	
	@Override
	public void onClick(View view) {
		// OK stays disabled while a click is handled. A view other than okButton switches it back
		// on.
		actionOnUI(false);
		int id = view.getId();
		switch (id) {
		case R.id.okButton:
			hide();
			break;
		default:
			actionOnUI(true);
			break;
		}
	}
	
	private void actionOnUI(boolean dismissible) {
		okButton.setEnabled(dismissible);
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Returning true consumes these keys so they cannot close the dialog. Every other key
		// passes through.
		if(keyCode == KeyEvent.KEYCODE_BACK ||
				keyCode == KeyEvent.KEYCODE_MENU ||
				keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		actionOnUI(true);
		/**
		 * Clearing the item image
		 */
		failureLootImageView.setImageBitmap(null);
		TextureManager.getInstance().unRegisterBitmap(failureLootBitmap);
		failureLootBitmap = null;

		/**
		 * Clearing the view of image box
		 */
		failureLootLayout.setBackgroundDrawable(null);
		TextureManager.getInstance().unRegisterBitmap(failureLootBoxBitmap);
		// Frees the cached box resource as well. The fields are nulled so the next show() loads
		// fresh bitmaps.
		TextureManager.getInstance().releaseCachedResource("breedingevent_box");
		failureLootBoxBitmap = null;
	}
}
