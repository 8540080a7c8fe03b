/*
 * Fills a tab with one row per episode of the active folklore event, each showing up to five
 * rewards from that episode's quest. The constructor inflates the tab layout through initUI and
 * then builds the rows once with populateRewardList. For each episode, the quest id string is
 * split to find the quest store item, and that item's reward list fills five fixed slots in order,
 * hiding slots that are not used. Rows for episodes before the current one also get a completed
 * background and tick marks. getRewardBitmap keeps reward icons in the bitmaps map, keyed either
 * by a fixed icon name or by the item's name, and releaseResources drops every reference,
 * including that map.
 */
package com.zaldano.dreamfishseasons.folklore.event.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.FolkloreEventEpisodeModel;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestReward;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.engine.common.UITab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class FolkloreEventRewardsTab extends UITab {

	LinearLayout rewardListContainer = null;
	Button leftArrow = null;
	Button rightArrow = null;
	TFQuestUtil.kRewardType rewardType = null;
	TextView episodeItemDesc = null;
	LinearLayout row = null;
	/**
	 * Holds the reward list of the row being built. getRewardBitmap reads its values by counter
	 * from this field rather than from its reward argument, so the field must hold the current
	 * row's list.
	 */
	ArrayList<TFQuestReward> rewardList = null;
	ProgressBar questProgressBar = null;
	View rewardsbleackground = null;
	private LinearLayout view;
	/**
	 * Icon cache keyed by texture name for coins, bucks, xp and event points, and by store item
	 * name for virtual items.
	 */
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	/**
	 * initUI must assign view before populateRewardList looks up the container inside it.
	 */
	public FolkloreEventRewardsTab(ViewGroup mainContainer) {
		super(mainContainer);
		view = (LinearLayout) initUI(R.layout.folklore_event_rewards_tab);
		setClickListeners();
		applyGameFont();
		populateRewardList();

	}

	/**
	 * Adds one row per episode showing up to five quest rewards; episodes
	 * already passed are marked as collected.
	 */
	private void populateRewardList() {
		FolkloreEvent curentEvent = (FolkloreEvent) EventHandler.getInstance()
				.getActiveEvent();
		// With no active event the id is 0, but the rows below are built only when an event is
		// active.
		int curentEpisodeId = curentEvent != null ? curentEvent.getCurrentEpisodeId() : 0;
		rewardListContainer = (LinearLayout) view
				.findViewById(R.id.cinderellaEventRewardListContainer);
		// Cleared first so that a rebuild does not append duplicate rows.
		rewardListContainer.removeAllViews();

		FolkloreEvent activeEvent = (FolkloreEvent) EventHandler.getInstance()
				.getActiveEvent();
		if (activeEvent != null) {

			Hashtable<String, FolkloreEventEpisodeModel> eventEpisodeModels = activeEvent
					.getEventEpisodes();

			// Episodes are looked up by the string keys "1" to size, so the keys must run without
			// gaps from 1; a missing key gives a null model.
			for (int i = 1; i <= eventEpisodeModels.size(); i++) {
				int rewardCounter = 0;
				FolkloreEventEpisodeModel episodeModel = eventEpisodeModels
						.get(i + "");
				String questId = getQuestId(episodeModel.getEpisodeQuestId()
						+ "");
				TFQuestStoreItem storeItem = TFQuestHandler.getInstance()
						.getQuestStoreItem(questId + "");
				// Reset for each row so that a row whose store item is null does not reuse the
				// previous row's rewards; an empty list hides all five slots.
				rewardList = null;
				if (null != storeItem) {
					rewardList = storeItem.rewardList();
				}
				if (rewardList == null) {
					rewardList = new ArrayList<TFQuestReward>();
				}
				int rewardCount = rewardList.size();
				LayoutInflater inflator = ((LayoutInflater) BaseActivity
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE));
				row = (LinearLayout) inflator.inflate(
						R.layout.folklore_event_rewards_row, null);
				TextView cinderellaEventEpisodeText = (TextView) row
						.findViewById(R.id.cinderellaEventEpisodeText);
				TextView cinderellaEventCountText = (TextView) row
						.findViewById(R.id.cinderellaEventNumberCountText);
				rewardsbleackground = (TextView) row.findViewById(R.id.backgrnd1);

				ImageView questRewardImage = (ImageView) row
						.findViewById(R.id.collectionImagee);
				ImageView questRewardImage1 = (ImageView) row
						.findViewById(R.id.collectionImage1);
				ImageView questRewardImage2 = (ImageView) row
						.findViewById(R.id.collectionImage2);
				ImageView questRewardImage3 = (ImageView) row
						.findViewById(R.id.collectionImage3);
				ImageView questRewardImage4 = (ImageView) row
						.findViewById(R.id.collectionImage4);

				ImageView tickImg = (ImageView) row
						.findViewById(R.id.collectedImage1);
				ImageView tickImg1 = (ImageView) row
						.findViewById(R.id.collectedImage2);
				ImageView tickImg2 = (ImageView) row
						.findViewById(R.id.collectedImage3);
				ImageView tickImg3 = (ImageView) row
						.findViewById(R.id.collectedImage4);
				ImageView tickImg4 = (ImageView) row
						.findViewById(R.id.collectedImage5);

				TextView numberCollected = (TextView) row
						.findViewById(R.id.row1numberCollected);
				TextView numberCollected1 = (TextView) row
						.findViewById(R.id.row2numberCollected);
				TextView numberCollected2 = (TextView) row
						.findViewById(R.id.row3numberCollected);
				TextView numberCollected3 = (TextView) row
						.findViewById(R.id.row4numberCollected);
				TextView numberCollected4 = (TextView) row
						.findViewById(R.id.row5numberCollected);

				GameUIManager uiManager = new GameUIManager();
				uiManager.setTypeFace(cinderellaEventEpisodeText);
				uiManager.setTypeFace(cinderellaEventCountText);
				uiManager.setTypeFace(numberCollected);
				uiManager.setTypeFace(numberCollected1);
				uiManager.setTypeFace(numberCollected2);
				uiManager.setTypeFace(numberCollected3);
				uiManager.setTypeFace(numberCollected4);
				// Earlier episodes get the collection_complete background and a tick on every
				// slot. Example: with current episode 3, episodes 1 and 2 are marked.
				if (curentEpisodeId > episodeModel.getEpisodeId()) {
					questRewardImage
							.setBackgroundDrawable(new BitmapDrawable(
									TextureManager.getInstance().getBitmap(
											"collection_complete")));
					questRewardImage1
							.setBackgroundDrawable(new BitmapDrawable(
									TextureManager.getInstance().getBitmap(
											"collection_complete")));
					questRewardImage2
							.setBackgroundDrawable(new BitmapDrawable(
									TextureManager.getInstance().getBitmap(
											"collection_complete")));
					questRewardImage3
							.setBackgroundDrawable(new BitmapDrawable(
									TextureManager.getInstance().getBitmap(
											"collection_complete")));
					questRewardImage4
							.setBackgroundDrawable(new BitmapDrawable(
									TextureManager.getInstance().getBitmap(
											"collection_complete")));
					tickImg.setImageResource(R.drawable.collection_tick);
					tickImg1.setImageResource(R.drawable.collection_tick);
					tickImg2.setImageResource(R.drawable.collection_tick);
					tickImg3.setImageResource(R.drawable.collection_tick);
					tickImg4.setImageResource(R.drawable.collection_tick);
				}
				// The five slots are unrolled, and rewardCounter advances only when a slot is
				// filled. Example: 3 rewards fill slots 0 to 2 and hide slots 3 and 4 along with
				// their ticks; rewards beyond the fifth are not shown.
				if (rewardCounter < rewardCount) {
					getRewardBitmap(rewardList.get(rewardCounter),
							questRewardImage, numberCollected, rewardCounter);
					rewardCounter++;
				} else {
					questRewardImage.setVisibility(View.INVISIBLE);
					numberCollected.setVisibility(View.INVISIBLE);
					tickImg.setVisibility(View.INVISIBLE);
				}
				if (rewardCounter < rewardCount) {
					getRewardBitmap(rewardList.get(rewardCounter),
							questRewardImage1, numberCollected1, rewardCounter);
					rewardCounter++;
				} else {
					questRewardImage1.setVisibility(View.INVISIBLE);
					numberCollected1.setVisibility(View.INVISIBLE);
					tickImg1.setVisibility(View.INVISIBLE);
				}
				if (rewardCounter < rewardCount) {
					getRewardBitmap(rewardList.get(rewardCounter),
							questRewardImage2, numberCollected2, rewardCounter);
					rewardCounter++;
				} else {
					questRewardImage2.setVisibility(View.INVISIBLE);
					numberCollected2.setVisibility(View.INVISIBLE);
					tickImg2.setVisibility(View.INVISIBLE);
				}
				if (rewardCounter < rewardCount) {
					getRewardBitmap(rewardList.get(rewardCounter),
							questRewardImage3, numberCollected3, rewardCounter);
					rewardCounter++;
				} else {
					questRewardImage3.setVisibility(View.INVISIBLE);
					numberCollected3.setVisibility(View.INVISIBLE);
					tickImg3.setVisibility(View.INVISIBLE);
				}
				if (rewardCounter < rewardCount) {
					getRewardBitmap(rewardList.get(rewardCounter),
							questRewardImage4, numberCollected4, rewardCounter);
					rewardCounter++;
				} else {
					questRewardImage4.setVisibility(View.INVISIBLE);
					numberCollected4.setVisibility(View.INVISIBLE);
					tickImg4.setVisibility(View.INVISIBLE);
				}

				// Scaled before being added so that the row joins the container at screen size.
				ViewFactory.getInstance().scaleView(row);
				rewardListContainer.addView(row);
				cinderellaEventCountText.setText(episodeModel.getEpisodeId()
						+ "");
			}
		}

	}

	/**
	 * Shows the icon and value of a reward in the given slot, caching the
	 * icon bitmaps by name.
	 */
	private void getRewardBitmap(TFQuestReward reward, ImageView imageView,
			TextView rewardValueText, int rewardCounter) {
		// Only five reward types are handled; any other type leaves the slot's image and text
		// untouched. For the four fixed types, a missing or recycled cached bitmap is loaded again
		// and stored.
		TFQuestUtil.kRewardType rewardType = reward.getRewardType();
		if (rewardType == TFQuestUtil.kRewardType.REWARD_COINS) {
			Bitmap bitmap = bitmaps.get("reward_coins");
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_coins");
				bitmaps.put("reward_coins", bitmap);
			}
			imageView.setImageBitmap(bitmap);
			rewardValueText.setText(rewardList.get(rewardCounter)
					.getRewardValue());
		} else if (rewardType == TFQuestUtil.kRewardType.REWARD_BUCKS) {
			Bitmap bitmap = bitmaps.get("reward_bucks");
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_bucks");
				bitmaps.put("reward_bucks", bitmap);
			}
			imageView.setImageBitmap(bitmap);
			rewardValueText.setText(rewardList.get(rewardCounter)
					.getRewardValue());
		} else if (rewardType == TFQuestUtil.kRewardType.REWARD_XP) {
			Bitmap bitmap = bitmaps.get("reward_xp");
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_xp");
				bitmaps.put("reward_xp", bitmap);
			}
			imageView.setImageBitmap(bitmap);
			rewardValueText.setText(rewardList.get(rewardCounter)
					.getRewardValue());
		} else if (rewardType == TFQuestUtil.kRewardType.REWARD_EVENT_PTS) {
			Bitmap bitmap = bitmaps.get("reward_event_points_1");
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_event_points_1");
				bitmaps.put("reward_event_points_1", bitmap);
			}
			imageView.setImageBitmap(bitmap);
			rewardValueText.setText(rewardList.get(rewardCounter)
					.getRewardValue());
		} else if (rewardType == TFQuestUtil.kRewardType.REWARD_VIRTUAL_ITEM) {
			// A cached item icon is shown with the value "1". Otherwise the icon download is
			// handed the image view, and this branch sets no value text.
			StoreVirtualItem virtualItem = reward.getRewardItem();
			Bitmap bitmap = bitmaps.get(virtualItem.getName());
			if(bitmap != null && !bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
				rewardValueText.setText("1");
			}else {
				TapFishUtil.downloadStoreItemIcon(virtualItem, "store",
						imageView, null, new TFStoreItemIconListener() {
					@Override
					public void onSuccess(StoreVirtualItem virtualItem, Bitmap b) {
						// Checked because releaseResources may null the map before the download
						// callback arrives.
						if (bitmaps != null) {
							bitmaps.put(virtualItem.getName(), b);
						}
					}
					@Override
					public void onFailure() {
						
					}
				});
			}
			 
		}
	}

	/**
	 * Returns the third part of an underscore-separated quest id, or null if
	 * it does not have exactly three parts.
	 */
	private String getQuestId(String episodeQuestId) {
		// Example: "a_b_c" gives "c", while "a_b" or a null split gives null.
		String result = null;
		String[] ids = TapFishUtil.getSplitedStringwithDelimeter(episodeQuestId, "_");
		if (ids != null && ids.length == 3) {
			result = ids[2];
		}
		return result;
	}

	private void setClickListeners() {

	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void enableAllUIControls() {

	}

	@Override
	public void disableAllUIControls() {

	}

	@Override
	protected void applyGameFont() {

	}

	/**
	 * Nulls the views, the shared reward list and the icon map; any later population would fail,
	 * and download callbacks skip caching.
	 */
	@Override
	protected void releaseResources() {
		rewardListContainer = null;
		leftArrow = null;
		rightArrow = null;
		rewardType = null;
		episodeItemDesc = null;
		row = null;
		rewardList = null;
		questProgressBar = null;
		rewardsbleackground = null;
		bitmaps = null;
		view = null;
	}

}
