/*
 * Builds a tab that lists the competition's rewards, one row per reward in the order the
 * controller returns them, each labelled with an ordinal place. The constructor inflates the
 * layout, fills the rows, applies fonts, sets the footer message and asks the competition UI
 * manager to refresh the time-remaining text. Each row's image and info button carry an
 * ItemTagInfo holding the reward's store item (possibly null) and a description, and a click reads
 * that tag to open a RewardViewPopUp. Clicks are gated by isTouchEnable, which
 * enable/disableAllUIControls toggle, and by detailPopUpShowing, which is cleared when the popup
 * is dismissed, so only one popup opens at a time.
 */
package com.zaldano.dreamfishseasons.facebookcompetition.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.facebookcompetition.controller.FbCompetitionController;
import com.zaldano.dreamfishseasons.facebookcompetition.storemodel.FbCompetitionReward;
import com.zaldano.dreamfishseasons.popup.RewardViewPopUp;
import com.zaldano.engine.common.UITab;

import java.util.ArrayList;

public class FbCompetitionRewardsTab extends UITab
{
	private RelativeLayout rewardsTab;
	/**
	 * Set false by disableAllUIControls; while false, taps on reward rows are ignored.
	 */
	private boolean isTouchEnable;
	private TextView rewardsTitleText, footerNoteText;
	private LinearLayout rewardsContainerLayout;
	/**
	 * True from the moment a popup is opened until its dismiss listener runs, so a second tap
	 * cannot stack another popup.
	 */
	private boolean detailPopUpShowing;
	
	public FbCompetitionRewardsTab(RelativeLayout mainContainer)
	{
		super(mainContainer);
		isTouchEnable = true;
		rewardsTab = (RelativeLayout) initUI(R.layout.fb_competition_rewards_tab);
		rewardsContainerLayout = (LinearLayout) rewardsTab.findViewById(R.id.rewardsContainerLayout);
		rewardsTitleText = (TextView) rewardsTab.findViewById(R.id.rewardsTitleText);		
		footerNoteText = (TextView) rewardsTab.findViewById(R.id.footerNoteText);
		populateRewardsList();
		applyGameFont();
		
		footerNoteText.setText(GapiConfig.getInstance().getMsgById("fb_competition_rewards_tab_footer_msg"));
		FbCompetitionController.getInstance().getFbCompetitionUIManager().updateTimeRemainingString();
	}

	private void populateRewardsList()
	{
		// Clearing first keeps a repeated call from adding duplicate rows.
		rewardsContainerLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ArrayList<FbCompetitionReward> rewards = FbCompetitionController.getInstance().getStoreItem().getRewardItems();
		for (int i = 0; i < rewards.size(); i++) 
		{
			// Places are 1-based, so the first reward in the list is labelled "1st".
			addItemToContainer(inflater, i+1, rewards.get(i));
		}				
	}
	
	private void addItemToContainer(LayoutInflater inflater, int position, FbCompetitionReward currentReward) 
	{
		String desc;
		StoreVirtualItem vItem = FbCompetitionController.getInstance().getRewardStoreItem(currentReward);
		ItemTagInfo tag;
		// A reward that maps to a store item uses that item's description; otherwise the text is
		// the reward's value, a space and its type's value string, and the tag holds a null item.
		if (vItem != null) 
		{
			desc = vItem.getDescription();
			tag = new ItemTagInfo(vItem, desc);
		} 
		else 
		{
			desc = currentReward.getValue() + " " + currentReward.getType().value;
			tag = new ItemTagInfo(vItem, desc);
		}

		RelativeLayout rewardItemLayout = (RelativeLayout) inflater.inflate(R.layout.fb_competition_reward_item, null);
		TextView rewardItemPositionText = (TextView) rewardItemLayout.findViewById(R.id.rewardPositionText);
		ImageView rewardImage = (ImageView) rewardItemLayout.findViewById(R.id.rewardImage);
		ImageView rewardInfoButton = (ImageView) rewardItemLayout.findViewById(R.id.rewardInfoButton);

		GameUIManager uiMangager = new GameUIManager();
		uiMangager.setTypeFace(rewardItemPositionText);

		// Both views share one tag, so tapping either the image or the info button opens the same
		// popup.
		rewardImage.setTag(tag);
		rewardInfoButton.setTag(tag);
		setPositionText(rewardItemPositionText, position);

		Bitmap bitmap = getRewardBitmap(currentReward.getType(), vItem);

		rewardImage.setImageBitmap(bitmap);
		rewardImage.setOnClickListener(this);
		rewardInfoButton.setOnClickListener(this);
		
		ViewFactory.getInstance().scaleView(rewardItemLayout);
		rewardsContainerLayout.addView(rewardItemLayout);
	}
	
	private void setPositionText(TextView rewardItemPositionText, int position) 
	{
		switch (position) 
		{
			case 1:
				rewardItemPositionText.setText("1st");
				break;

			case 2:
				rewardItemPositionText.setText("2nd");
				break;

			case 3:
				rewardItemPositionText.setText("3rd");
				break;

			// Every position from 4 upward gets a plain "th" suffix, e.g. 4 becomes "4th".
			default:
				rewardItemPositionText.setText(position + "th");
				break;
		}
	}

	@Override
	protected void applyGameFont() 
	{
		GameUIManager uiMangager = new GameUIManager();
		uiMangager.setTypeFace(rewardsTitleText);
		uiMangager.setTypeFace(footerNoteText);
	}

	@Override
	public void onClick(View v) 
	{
		// The check and set of detailPopUpShowing run inside a lock on the clicked view.
		synchronized (v) 
		{
			if (isTouchEnable && !detailPopUpShowing) 
			{
				// Set before the popup is shown so a tap that arrives before dismissal fails the
				// check above.
				detailPopUpShowing = true;
				StoreVirtualItem vItem = ((ItemTagInfo) v.getTag()).getStoreVirtualItem();
				String desc = ((ItemTagInfo) v.getTag()).getDescription();
				new RewardViewPopUp().show(vItem, desc, new DialogInterface.OnDismissListener() 
				{					
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						detailPopUpShowing = false;
					}
				});
			}
		}
	}	

	@Override
	protected void releaseResources() 
	{
		// Drops the tab layout reference and empties the row container, releasing the inflated
		// reward rows.
		rewardsTab = null;
		if (rewardsContainerLayout != null) 
		{
			rewardsContainerLayout.removeAllViews();
		}
	}
	
	/**
	 * ITEM rewards with a store item load a local item through the "store" lookup, or a remote
	 * item from its thumbnail path plus "/thumb.png". ITEM rewards without a store item and
	 * unlisted types fall back to "icon", and COINS, BUCKS and XP each use a fixed bitmap name.
	 */
	public Bitmap getRewardBitmap(FbCompetitionReward.Types type, StoreVirtualItem vItem) 
	{
		Bitmap bmp;
		switch (type) 
		{
			case ITEM:
				if (vItem != null) 
				{
					if (vItem.isLocal()) 
					{
						bmp = TextureManager.getInstance().getBitmap(vItem, "store");
					} 
					else 
					{
						bmp = TextureManager.getInstance().getBitmap(vItem.getThumbnailPath() + "/thumb.png");
					}
				} 
				else 
				{
					bmp = TextureManager.getInstance().getBitmap("icon");
				}
				break;

			case COINS:
				bmp = TextureManager.getInstance().getBitmap("coin");
				break;

			case BUCKS:
				bmp = TextureManager.getInstance().getBitmap("bucks");
				break;
				
			case XP:
				bmp = TextureManager.getInstance().getBitmap("reward_xp");
				break;
				
			default:
				bmp = TextureManager.getInstance().getBitmap("icon");
				break;
		}
		return bmp;
	}
	
	@Override
	public void enableAllUIControls() 
	{
		isTouchEnable = true;
	}

	@Override
	public void disableAllUIControls() 
	{
		isTouchEnable = false;
	}
	
	/**
	 * Tag attached to a row's clickable views; carries what onClick passes to the reward popup.
	 */
	private class ItemTagInfo 
	{
		private StoreVirtualItem vItem;
		private String desc;
		
		public ItemTagInfo(StoreVirtualItem vItem, String desc)
		{
			this.vItem = vItem;
			this.desc = desc;
		}
		
		public StoreVirtualItem getStoreVirtualItem() 
		{
			return vItem;
		}
		
		public String getDescription() 
		{
			return desc;
		}		
	}
}
