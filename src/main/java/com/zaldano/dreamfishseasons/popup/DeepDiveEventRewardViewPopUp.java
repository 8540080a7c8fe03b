/*
 * Dialog listing the rewards of a deep dive tier. The first id in the list is shown as the
 * headline reward, and each later id becomes a row in a scrolling list. The constructor inflates
 * and scales the layout, makes the close button dismiss the dialog and attaches the caller's
 * dismiss listener. show looks up each id in the event's artifact map. Artifacts of type ITEM are
 * labelled with their store item's name, and all others with their type's value.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.model.Artifact;

import java.util.ArrayList;

/**
 * Popup for displaying rewards information<br>
 */
public class DeepDiveEventRewardViewPopUp {

	private View view = null;
	private Dialog tierRewardsDialog = null;

	/**
	 * Field initializers run before the constructor body, so the inflater is ready when the layout
	 * is inflated.
	 */
	private LayoutInflater layoutInflater = (LayoutInflater) BaseActivity
			.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	private LinearLayout rewardsDetailListLayout;
	private Button exitButton;

	public DeepDiveEventRewardViewPopUp(DialogInterface.OnDismissListener onDismissListener) {
		view = layoutInflater.inflate(R.layout.deepdiveevent_rewards_detail,
				null);
		ViewFactory.getInstance().scaleView(view);
		rewardsDetailListLayout = (LinearLayout) view
				.findViewById(R.id.deepDiveEventRewardsDetailListLayout);

		exitButton = (Button) view.findViewById(R.id.closeButton);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Dismissing also runs the listener passed to the constructor.
				tierRewardsDialog.dismiss();
			}
		});

		tierRewardsDialog = new Dialog(BaseActivity.getContext(),
				R.style.LigthGrey);
		tierRewardsDialog.setContentView(view);
		tierRewardsDialog.setOnDismissListener(onDismissListener);

	}


	/**
	 * Index 0 of tierRewardItems is the headline reward, and every entry is cast to String. An
	 * empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public void show(DeepDiveEvent activeEvent, ArrayList<Object> tierRewardItems) {
		TextView rewardName = (TextView) view
				.findViewById(R.id.deepdiveevent_rewards_detail_rewardName);
		ImageView rewardImage = (ImageView) view
				.findViewById(R.id.deepdiveevent_rewards_detail_rewardImage);
		new GameUIManager().setTypeFace(rewardName);
		
		new GameUIManager().setTypeFace((TextView) view.findViewById(R.id.deepdiveevent_rewards_detail_rewardBigText));
		
		String artifactId = (String)tierRewardItems.get(0);
		Artifact artifact = activeEvent.getArtifacts().get(artifactId);
		
		String artifactName = null;
		Bitmap bitmap = null;
		
		// An unknown headline id, or an ITEM artifact with no store item, returns before the
		// dialog is shown.
		if (artifact!= null) {
			artifactName = artifact.getType().value;
			bitmap = artifact.getArtifactBitmap();
			
			if (artifact.getType().equals(Artifact.Types.ITEM)) {
				StoreVirtualItem vItem = (StoreVirtualItem) artifact.getValue();
				if (vItem == null) {
					return; 
				}
				artifactName = vItem.getName();
			}	
		} else {
			return; 
		}
		
			
		rewardName.setText(artifactName);
		rewardImage.setImageBitmap(bitmap);


		tierRewardsDialog.show();
		// Rows are cleared because the dialog is reused, and rows from an earlier show would
		// otherwise remain.
		rewardsDetailListLayout.removeAllViews();
		// Starts at 1 to skip the headline.
		for (int i = 1; i < tierRewardItems.size(); i++) {

			View container = layoutInflater.inflate(
					R.layout.deepdiveevent_rewards_detail_container, null);
			TextView rewardName1 = (TextView) container
					.findViewById(R.id.deepdiveevent_rewards_detail_container_name);
			ImageView rewardImage1 = (ImageView) container
					.findViewById(R.id.deepdiveevent_rewards_detail_container_image);

			new GameUIManager().setTypeFace(rewardName1);

			new GameUIManager().setTypeFace((TextView) container.findViewById(R.id.deepdiveevent_rewards_detail_container_title));


			String artifactId1 = (String)tierRewardItems.get(i);
			Artifact artifact1 = activeEvent.getArtifacts().get(artifactId1);
			// The dialog is already visible here. A missing artifact ends show, so rows added so
			// far stay and later ones are dropped.
			if (artifact1 == null) {
				return; 
			}
			artifactName = artifact1.getType().value;
			bitmap = artifact1.getArtifactBitmap();
			
			if (artifact1.getType().equals(Artifact.Types.ITEM)) {
				StoreVirtualItem vItem = (StoreVirtualItem) artifact1.getValue();
				if (vItem == null) {
					return; 
				}
				artifactName = vItem.getName();
			}
			
			rewardName1.setText(artifactName);
			rewardImage1.setImageBitmap(bitmap);

			// Each row is scaled the same way the main view was in the constructor.
			ViewFactory.getInstance().scaleView(container);

			rewardsDetailListLayout.addView(container);
		}

	}

}
