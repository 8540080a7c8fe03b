/*
 * Builds the home tab of the training event screen from the main screen's view. The constructor
 * copies from the event handler's offspring list only the entries that can still learn a trick.
 * show() then fills the parent container with pages, each with a fixed number of slots. Each slot
 * gets a fish thumbnail, a shortened name and a trained count, looked up in the handler's
 * all-trained map. It also wires the reward list. onDestroy drops every reference, so a later
 * show() returns early because the view is null.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventOffSpringsModel;

import java.util.ArrayList;
import java.util.HashMap;

public class TFTrainingEventHomeTab {
	
	private LinearLayout parentContainer = null;
	
	private ProgressBar fish1Bar = null;
	
	private View view;
	
	private TrainingEventMainScreen trainingEventMainScreen = null;
	
	private HashMap<StoreVirtualItem, Integer> fishList;
	
	private ArrayList<TFTrainingEventOffSpringsModel> offSpringList;
	
	private ArrayList<TFTrainingEventOffSpringsModel> oldOffSpringList;
		
	public TFTrainingEventHomeTab(TrainingEventMainScreen trainingEventMainScreen) {
		this.trainingEventMainScreen = trainingEventMainScreen;
		
		view = this.trainingEventMainScreen.getView();

		// Without a view, every other field stays null and show() does nothing.
		if (view == null) {
			return;
		}
		parentContainer = (LinearLayout)view.findViewById(R.id.parentContainer);
		oldOffSpringList = TFTrainingEventHandler.getInstance().getOffSpringList();
		// If the handler has no list, offSpringList stays null, and show() returns before building
		// any page.
		if (oldOffSpringList == null) {
			return;
		}
		
		offSpringList = new ArrayList<TFTrainingEventOffSpringsModel>(oldOffSpringList.size());
		
		int size = oldOffSpringList.size();
		if (oldOffSpringList == null || size <= 0) {
			return;
		}
				
		// Keeps only offspring whose chance to learn a trick is above zero. An entry with 0
		// chances is left out, so the tab and getOffSpringList() never show it.
		for (int i = 0; i< size; i++) {
			TFTrainingEventOffSpringsModel offSpring = oldOffSpringList.get(i);
			int trick = offSpring.getChancesToLearnTrick();
			if (trick > 0) {
				offSpringList.add(offSpring);
			}
		}
	}
	
	public void show() {
		TapFishUtil.callSystemGCAndFinalization();
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewFactory viewFactory = ViewFactory.getInstance();

		if (view == null) {
			return;
		}

		// Clears the pages from an earlier show() so that calling it again does not stack
		// duplicate pages.
		parentContainer.removeAllViews();
		parentContainer = null;
		parentContainer = (LinearLayout)view.findViewById(R.id.parentContainer);
		fishList = TFTrainingEventHandler.getInstance().getTrainingFishListAllTrained();
		if (fishList == null || offSpringList == null) {
			return;
		}

		View page = null;
		RelativeLayout fishImagesContainer = null;
		int counter = 0;
		int len = offSpringList.size();

		// Stays -1 until the first page is inflated, which sets it to the slot count of that
		// page's cell layout.
		int fishImagesPerPage = -1;

		for (int i = 0; i < len; i++) {

			StoreVirtualItem fish = offSpringList.get(i).getItem();

			if (fish != null) {

				String fishName = null;

				// Names over 14 characters become their first 14 plus "...". A 20-character name
				// is shown as 17 characters.
				if (fish.getName().length() > 14) {
					fishName = fish.getName().substring(0, 14) +"...";
				} else {
					fishName = fish.getName();
				}

				// A new page starts whenever the slot index wraps to 0, and the previous full page
				// is added first. With 3 slots and 7 offspring, the slot indices run
				// 0,1,2,0,1,2,0, giving three pages.
				if (counter == 0) {
					if(page != null) {
						parentContainer.addView(page);
					}
					page = layoutInflater.inflate(R.layout.trainingevent_offspring_cell,
							(ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.game));
					counter = 0;
					fishImagesContainer = (RelativeLayout) page.findViewById(R.id.offspringcell);
					fishImagesPerPage = fishImagesContainer.getChildCount();
					viewFactory.scaleView(page);
				}

				// Inflates the fish cell into the slot at the current index of the page's cell
				// container.
				View offspringView = layoutInflater.inflate(R.layout.trainingevent_fish_cell,
						((ViewGroup) fishImagesContainer.getChildAt(counter)));

				ImageView fishImage = (ImageView) offspringView.findViewById(R.id.fishImage);
				TextView fishText = (TextView) offspringView.findViewById(R.id.fishName);
				TextView fishTextCount = (TextView) offspringView.findViewById(R.id.fishDetails);

				setBitMapForImage(fish, fishImage, fish1Bar);

				fishText.setText(fishName);
				fishText.setVisibility(View.VISIBLE);
				setFishCountText(fishTextCount, fishList, fish);
								
				new GameUIManager().setTypeFace(fishText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(fishTextCount, Typeface.NORMAL);
			}

			// Advances the slot index even when the item is null, so that slot on the page stays
			// empty.
			counter = ((i + 1) % fishImagesPerPage);
		}
		
		// The last page is never followed by a wrap to 0, so it is added here.
		if (page != null) {
			parentContainer.addView(page);
		}
		
		// Paging arrows are hidden when every entry, null items included, fits on one page.
		if (len <= fishImagesPerPage) {
			ImageView leftArrow = (ImageView) view.findViewById(R.id.leftarrow);
			ImageView rightArrow = (ImageView) view.findViewById(R.id.rightarrow);
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		}
		ListView rewardView = (ListView) view.findViewById(R.id.rewardList);
		RewardListAdapter adapter = new RewardListAdapter(trainingEventMainScreen);
		rewardView.setAdapter(adapter);
		// Scrolls the reward list to the position the adapter reports.
		rewardView.setSelection(adapter.getListSelectionPosition());
	}

	private void setBitMapForImage(StoreVirtualItem vi ,ImageView imageView, ProgressBar progressBar) {
		Bitmap thumbnail = TextureManager.getInstance().getBitmap(vi.getThumbnailPath() + "/" + "thumb.png");
		if (imageView != null && thumbnail != null) {
			imageView.setImageBitmap(thumbnail);
		}
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows "Trained : n" only for items found as keys in the map. Other items get INVISIBLE
	 * rather than GONE, so the cell keeps its layout space.
	 */
	private void setFishCountText(TextView fishTextCount, HashMap<StoreVirtualItem, Integer> fishList, StoreVirtualItem item) {
		
		if (fishList.containsKey(item)) {
			int count = new Integer(fishList.get(item));
			fishTextCount.setVisibility(View.VISIBLE);
			fishTextCount.setText("Trained : "+count);
		} else {
			fishTextCount.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns the filtered list, not the handler's list. It is null if the constructor returned
	 * early or after onDestroy().
	 */
	public ArrayList<TFTrainingEventOffSpringsModel> getOffSpringList() {
		return offSpringList;
	}
	
	public void onDestroy() {
		
		view = null;
		oldOffSpringList = null;
		fishList = null;
		offSpringList = null;
		
		fish1Bar = null;
		trainingEventMainScreen = null;
		// Child views are removed before the container reference is dropped.
		if (parentContainer != null) {
			parentContainer.removeAllViews();
		}
		parentContainer = null;
	}
}
