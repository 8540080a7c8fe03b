/*
 * Dialog that shows a bred fish's name, a preview image and the names of its two parents while a
 * neighbour's tank is visited. The constructor inflates the layout once and wires the close button
 * and the dismiss listener. show(Fish) stops the fish's animation, disables neighbour operations,
 * marks a popup as open and fills the views. The close button calls hide, which cancels the
 * dialog. onDismiss then undoes those steps: it restarts the fish's animation unless the fish is
 * dead, removes this popup from PopUpManager's map and clears the stored fish and preview.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;

public class BreededFishNeighbourPopUp extends TapFishPopUp implements
		DialogInterface.OnDismissListener, View.OnClickListener {

	/**
	 * Built once in the constructor and reused for every show.
	 */
	private Dialog BreededFishNeighbourDialog = null;
	private View view = null;
	private Fish fish = null;

	private TextView fishName = null;
	private TextView neighbourBredParentA = null;
	private TextView neighbourBredParentB = null;
	private TextView bredFishInfo1 = null;
	private TextView bredFishInfo2 = null;
	private TextView fishtypetext = null;
	private ImageView breededfishImage = null;
	private Button neighbour_bredFish_closeBtn = null;
	/**
	 * Preview fetched for the current show; the next show unregisters it before fetching a new
	 * one.
	 */
	private Bitmap previewBitmap = null;

	public BreededFishNeighbourPopUp() {

		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = layoutInflater.inflate(R.layout.neighbour_breeded_fish, null);

		fishName = (TextView) view
				.findViewById(R.id.neighbourBreededFishName);
		neighbourBredParentA = (TextView) view
				.findViewById(R.id.neighbourBredParentA);
		neighbourBredParentB = (TextView) view
				.findViewById(R.id.neighbourBredParentB);
		bredFishInfo1 = (TextView) view.findViewById(R.id.bredFishInfo1);
		bredFishInfo2 = (TextView) view.findViewById(R.id.bredFishInfo2);
		fishtypetext = (TextView) view.findViewById(R.id.fishtypetext);
		breededfishImage = (ImageView) view.findViewById(R.id.breededfishImage);
		neighbour_bredFish_closeBtn = (Button) view
				.findViewById(R.id.neighbour_bredFish_closeBtn);

		new GameUIManager().setTypeFace(fishName, Typeface.NORMAL);
		new GameUIManager().setTypeFace(neighbourBredParentA, Typeface.NORMAL);
		new GameUIManager().setTypeFace(neighbourBredParentB, Typeface.NORMAL);
		new GameUIManager().setTypeFace(bredFishInfo1, Typeface.NORMAL);
		new GameUIManager().setTypeFace(bredFishInfo2, Typeface.NORMAL);
		new GameUIManager().setTypeFace(fishtypetext, Typeface.NORMAL);

		neighbour_bredFish_closeBtn.setOnClickListener(this);
		BreededFishNeighbourDialog = new Dialog(BaseActivity.getContext(),
				R.style.Transparent);
		BreededFishNeighbourDialog.setContentView(view);
		BreededFishNeighbourDialog.setOnDismissListener(this);
	}

	/**
	 * Does nothing; callers must use show(Fish).
	 */
	@Override
	public void show() {
	}

	public void show(Fish bredfish) {
		TapFishUtil.callSystemGCAndFinalization();
		// A null fish shows nothing and leaves the popup flag and neighbour operations untouched.
		if (bredfish != null) {
			SocialManager.getInstance().DisableNeighborOperations();
			this.fish = bredfish;

			StoreVirtualItem virtualItem = bredfish.getVirtualItem();

			// Fixes the fish at its current spot and clears its animation so it stays still while
			// the dialog is up.
			fish.setPosition(fish.getCurrentX(), fish.getCurrentY());
			fish.setAnimation(null);
			fish.setSelectedBitmap();
			
			// Other code checks this flag; for example, PlantListener opens no popup while it is
			// set.
			PopUpManager.getInstance().isPopupOpened = true;
			
			fishName.setText(fish.getName());
			
			TextureManager.getInstance().unRegisterBitmap(previewBitmap);

			// Loads variant "1" of the fish's item image outside the texture cache.
			previewBitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "1");
			breededfishImage.setImageBitmap(previewBitmap);

			// Parent ids are stored as strings. Integer.parseInt throws NumberFormatException on
			// non-numeric text, and the short cast wraps any value above 32767.
			int virtualItemsId = Integer.parseInt(fish.getVirtualItem()
					.getParentX());
			StoreVirtualItem parentx = TapFishUtil
					.getFishVirtualItemByID((short) virtualItemsId);
			String parentX = parentx.getName();

			StoreVirtualItem parenty = TapFishUtil
					.getFishVirtualItemByID((short) Integer
							.parseInt(bredfish.getVirtualItem().getParentY()));
			String parentY = parenty.getName();

			neighbourBredParentA.setText(parentX);
			neighbourBredParentB.setText(parentY);

			BreededFishNeighbourDialog.show();
		}
	}

	@Override
	public void hide() {
		// Cancelling triggers onDismiss, which does all the cleanup.
		BreededFishNeighbourDialog.cancel();
	}

	public static void onDestroy() {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// These are restored even when no fish was shown.
		PopUpManager.getInstance().isPopupOpened = false;
		SocialManager.getInstance().EnableNeighborOperations();
		// The animation is restarted unless fishState is DEAD.
		if (fish != null && fish.fishState != FishGameConstants.DEAD) {
			fish.setNormalBitmap();
			fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
		}
		PopUpManager.getInstance().removeFromMap(
				BreededFishNeighbourPopUp.class);
		// Only detached: the preview is the fish's cached "1" image when one is registered, which
		// setNormalBitmap above has just put back on the fish.
		breededfishImage.setImageBitmap(null);
		previewBitmap = null;
		// Clearing the fish means a later dismiss without a show skips the animation restart.
		fish = null;
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener, so the cast to Button holds.
		int id = ((Button) v).getId();
		switch (id) {
		case R.id.neighbour_bredFish_closeBtn:
			hide();
			break;
		}
	}
}
