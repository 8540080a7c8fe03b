/*
 * Builds the event collections tab, with one row per target collection of the active event. Each
 * row shows the collection's required collectibles with collected/required counts, a reward slot
 * and a claim button. The constructor reads the collections from the active event, records bitmaps
 * for missing collectibles and unclaimed rewards, and then inflates the rows. Each row passes
 * through getView, populateCollectionDetails, setCollectibleInRow and setRewardImage, and
 * completion is read back from per-slot flags. A claim applies the reward, saves the claimed
 * position in the event state, and once every collection is claimed, resetState clears all
 * progress so a new round starts.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardCurrentUserModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.CollectionsRewardTable;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.TFDeepDiveManager;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveCollectionRewardStateTable;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.RewardViewPopUp;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class TFEventCollectionsTab {

	// **********************************************************************************
	// STATIC VARIABLES
	// **********************************************************************************
	private static int listCondition =0;
	/**
	 * Set only when an ITEM reward is claimed successfully. A later click on a claim button whose
	 * tag was cleared shows "Reward already Claimed" once and then clears this flag. The static
	 * method isRewardClaimed(int), and a local in populateCollectionDetails, share this name but
	 * read the saved event state instead.
	 */
	private static boolean isRewardClaimed = false;
	//**********************************************************************************
	//MEMBER VARIABLES
	//**********************************************************************************
	private View view = null;
	/**
	 * Every row view is appended here once its details are populated, so it must be looked up
	 * before setAdapter runs.
	 */
	private LinearLayout rootLayout = null;
	/**
	 * The bitmap fields are reassigned for every populated row, so after construction they hold
	 * what was fetched for the last row. setCollectibleInRow and setRewardImage read them, which
	 * is why populateCollectionDetails fetches them before its collectible loop.
	 */
	private Bitmap boxBitmap = null;
	private Bitmap rewardBoxBitmap = null;
	private Bitmap ticBitmap = null;
	private Bitmap infoBitmap = null;
	private Bitmap equalBitmap = null;
	private Bitmap claimBitmap = null;

	/**
	 * Maps an artifact id to the bitmap recorded at construction for a collectible not yet
	 * collected. It also holds the reward of a collection that has missing items and an unclaimed
	 * reward. setCollectibleInRow and setRewardImage prefer an entry here over the collectible's
	 * own bitmap. resetState clears the map and sets it to null.
	 */
	private HashMap<String, Bitmap> bitmapList = null;
	private InfoButtonClickListener infoButtonClickListener = null;
	private TFEventMainScreen parent = null;
	/**
	 * setAdapter overwrites this with the list size before any row is built.
	 */
	private int numberOfCollections = 7;
	private ArrayList<TargetCollection> targetCollections = null;
	/**
	 * Slot ids in reverse order, so the first collectible goes into firstRowLayout5. Non-reward
	 * collectible i reads entry i, so a collection may hold at most five non-reward collectibles.
	 */
	int itemLayoutArray[] = {R.id.firstRowLayout5, R.id.firstRowLayout4, R.id.firstRowLayout3, R.id.firstRowLayout2, R.id.firstRowLayout1};
	/**
	 * Count of all-collections completions for event version 5.
	 * logFlurryEventBubbleAllCollectionsComplete loads it from preferences and saves it back.
	 */
	private int resetStateCounter = 0;


	// **********************************************************************************
	// CONSTRUCTORS
	// **********************************************************************************
	public TFEventCollectionsTab(TFEventMainScreen parent){
		// The context is cast to Activity below, so BaseActivity.getContext() must return the
		// running activity.
		LayoutInflater inflater =(LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.parent = parent;
		bitmapList = new HashMap<String, Bitmap>();
		if(inflater != null){
			/*
			 *  Load the background View that will have the entire collections view 
			 *  loaded into it.
			 */
			view = inflater.inflate(R.layout.deepdiveevent_collections_dynamic, 
					(ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
			if(view != null){
				ViewFactory viewFactory = ViewFactory.getInstance();
				// Scales the whole tab layout before rows are added; each row is scaled on its own
				// in getView.
				viewFactory.scaleView(view);


				// Version 4 reads collections from a DeepDiveEvent, version 7 from a
				// FolkloreEvent, and every other version from a BubbleFishEvent. A cast throws
				// ClassCastException if the active event is of a different class. Without an
				// EventHandler, targetCollections stays null and no rows are built.
				if(EventHandler.getInstance() != null){
					if(EventHandler.getInstance().getEventVersion() == 4){
						com.dalrinor.gapi.event.Event activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
						targetCollections = ((DeepDiveEvent)activeEvent).getTargetCollection();
					}else if(EventHandler.getInstance().getEventVersion() == 7){
						com.dalrinor.gapi.event.Event activeEvent = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
						targetCollections = ((FolkloreEvent)activeEvent).getTargetCollections();
					}
					else{
						com.dalrinor.gapi.event.Event activeEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
						targetCollections = ((BubbleFishEvent)activeEvent).getTargetCollections();
					}
				}

				if(targetCollections != null){
					rootLayout = (LinearLayout)view.findViewById(R.id.rootLinearLayout);
					// This pass covers only the first half of the list (size/2, rounded down) and
					// sets listCondition to 1 inside the loop. As a result, the second block then
					// records every collection during the same construction. With one collection
					// or none, the loop body never runs, listCondition stays 0, the second block
					// is skipped, and nothing is recorded.
					if(listCondition == 0){
						int size = targetCollections.size();
						for(int i=0; i< size/2; i++ ){
							TargetCollection targetCollection = targetCollections.get(i);
							ArrayList<Collectible> collectibles = targetCollection.getCollectibles();
							int size1 = collectibles.size();
							boolean showGrey = false;
							// The last collectible of each collection is its reward; the others
							// are the required items. Example: counts [2, 0, 1] followed by the
							// reward. The second item is recorded and showGrey becomes true, so
							// the reward is recorded too unless isRewardClaimed(i) reports the
							// collection claimed. A collection with every item collected records
							// nothing.
							for(int j=0; j<size1;j++){
								Collectible collectible = collectibles.get(j);
								if(j != size1-1){
									if(collectible.getCollectedArtifactCount() <= 0){
										bitmapList.put(collectible.getArtifactId(), collectible.getArtifactBitmap());
										showGrey = true;
									}
								}else{
									if(showGrey){
										if(!isRewardClaimed(i)){
											//output the grey reward
											bitmapList.put(collectible.getArtifactId(), collectible.getArtifactBitmap());
										}
									}
								}
							}
							listCondition = 1;
						}
					}

					// Does the same recording over the whole list. put replaces any entry already
					// stored under the same artifact id, so collectibles sharing an id keep one
					// bitmap.
					if(listCondition == 1){
						int size = targetCollections.size();
						for(int i=0; i< size; i++){
							TargetCollection targetCollection = targetCollections.get(i);
							ArrayList<Collectible> collectibles = targetCollection.getCollectibles();
							int size1 = collectibles.size();
							boolean showGrey = false;
							for(int j=0; j<size1;j++){
								Collectible collectible = collectibles.get(j);
								if(j != size1-1){
									if(collectible.getCollectedArtifactCount() <= 0){
										bitmapList.put(collectible.getArtifactId(), collectible.getArtifactBitmap());
										showGrey = true;
									}
								}else{
									if(showGrey){
										if(!isRewardClaimed(i)){
											//output the grey reward
											bitmapList.put(collectible.getArtifactId(), collectible.getArtifactBitmap());
										}
									}
								}
							}
						}
					}

					// Created before setAdapter because setCollectibleInRow and setRewardImage
					// attach it to views while rows are built.
					infoButtonClickListener = new InfoButtonClickListener();

					setAdapter(view);
				}
			}
		}
	}
	/**
	 * Inflates one row layout per collection and fills each through getView in list order, so row
	 * n shows collection n.
	 */
	private void setAdapter(View view) {
		LayoutInflater inflater =(LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View childRowView = null;

		if(targetCollections != null){
			// Only the list size decides how many rows are built, and targetCollections is
			// non-null whenever the constructor reaches setAdapter.
			numberOfCollections = targetCollections.size();
		}

		ViewGroup viewGroup = (ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.game);
		// Iterate adding each view for row_items 
		for (int position= 0; position < numberOfCollections; position++) {
			childRowView = inflater.inflate(R.layout.event_collections_row_layout, viewGroup);
			getView(position, childRowView);
		}
	}
	/**
	 * Builds a CollectionRowDetails for one row: one CollectionRowItem per non-reward collectible,
	 * each bound to the slot view at the same index of itemLayoutArray, plus the reward widgets.
	 * populateCollectionDetails then fills them and the row is appended to rootLayout. Because
	 * rows are appended, calling this out of order changes the order on screen.
	 */
	private void getView(int position, View convertView) {
		CollectionRowDetails row = null;
		CollectionRowItem holder = null;
		LayoutInflater inflater =(LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(inflater != null) {

			ViewFactory viewFactory = ViewFactory.getInstance();
			viewFactory.scaleView(convertView);
			
			if(convertView != null) {

				row = new CollectionRowDetails();

				TargetCollection tCollection = null;
				tCollection = targetCollections.get(position);
				if(tCollection != null){
					ArrayList<Collectible> collectibles = tCollection.getCollectibles();

					collectibles.trimToSize();

					// size()-1 leaves out the reward, which is the last element; a list holding
					// only the reward gives no items.
					for (int i=0; i < collectibles.size()-1 ; i++) {
						CollectionRowItem rowItem = new CollectionRowItem();
						row.collectibleItems.add(rowItem);
					}
				}
				row.collectionTitle = (TextView)convertView.findViewById(R.id.collectionTitle);
				row.collectionItems = (LinearLayout)convertView.findViewById(R.id.collectionLinearLayout);

				// Slot i of the row layout belongs to collectible i. The lookup runs inside
				// collectionItems so that the ids resolve within this row's views.
				for (int i=0; i < row.collectibleItems.size() ; i++) {
					holder = row.collectibleItems.get(i);
					if(row.collectionItems != null){
						holder.collectible = row.collectionItems.findViewById(itemLayoutArray[i]);
						if(holder.collectible != null){
							holder.infoImage = (ImageView)holder.collectible.findViewById(R.id.infoImage);
							holder.collectibleackground = holder.collectible.findViewById(R.id.include);
							holder.collectibleImage = (ImageView)holder.collectible.findViewById(R.id.collectionImage);
							holder.collectedImage = (ImageView)holder.collectible.findViewById(R.id.collectedImage);
							holder.collectedCollectibleNumber = (TextView)holder.collectible.findViewById(R.id.numberCollected);
							holder.collectibleNumerSeperate = (TextView)holder.collectible.findViewById(R.id.numberSeperate);
							holder.colletibleRequired = (TextView)holder.collectible.findViewById(R.id.numberRequired);
						}
					}
				}

			}
			// The reward widgets are bound even when the collection itself is null, so the claim
			// button and titles still exist for populateCollectionDetails.
			row.rewardLayout = (RelativeLayout)convertView.findViewById(R.id.rewardLayout);
			if(row.rewardLayout != null){
				row.rewardTitle = (TextView)row.rewardLayout.findViewById(R.id.rewardTitle);
				row.rewardBackground = row.rewardLayout.findViewById(R.id.rewardBackground);
				row.rewardImage = (ImageView)row.rewardLayout.findViewById(R.id.rewardImage);
				row.infoImage = (ImageView)row.rewardLayout.findViewById(R.id.infoImage);
				row.equalImage =  (ImageView)row.rewardLayout.findViewById(R.id.equalImage);
				row.claimButton = (TextView)row.rewardLayout.findViewById(R.id.claimButton);
			}
			// Only the last holder from the loop is stored as the tag, or null when the collection
			// has only its reward.
			convertView.setTag(holder);
		}
		// Must follow the binding above, since populateCollectionDetails writes into the widgets
		// this method looked up.
		populateCollectionDetails(position, row);
		rootLayout.addView(convertView);
	}


	/**
	 * Applies the game typeface to the three count texts of a slot and makes them visible, but
	 * only when the slot view itself was found. Always returns true; the caller ignores the
	 * result.
	 */
	private boolean initCollectionsRowItem(CollectionRowItem rowItem) {
		if(rowItem.collectible != null){
			if(rowItem.collectedCollectibleNumber != null){
				GameUIManager gameUIManager = new GameUIManager();
				gameUIManager.setTypeFace(rowItem.collectedCollectibleNumber);
				rowItem.collectedCollectibleNumber.setVisibility(View.VISIBLE);
			}
			if(rowItem.collectibleNumerSeperate != null){
				GameUIManager gameUIManager = new GameUIManager();
				gameUIManager.setTypeFace(rowItem.collectibleNumerSeperate);
				rowItem.collectibleNumerSeperate.setVisibility(View.VISIBLE);
			}
			if(rowItem.colletibleRequired != null){
				GameUIManager gameUIManager = new GameUIManager();
				gameUIManager.setTypeFace(rowItem.colletibleRequired);
				rowItem.colletibleRequired.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}

	/**
	 * Fills one slot from a collectible: box background, info icon, image, tick and count text. It
	 * also sets holder.completed, which checkCollectionCompleted reads later, so it must run for
	 * every slot before that check.
	 */
	private void setCollectibleInRow(Collectible collectibleItem, CollectionRowItem holder){
		initCollectionsRowItem(holder);

		if(holder.collectible != null){
			if(boxBitmap != null && !boxBitmap.isRecycled()){
				BitmapDrawable box = new BitmapDrawable(boxBitmap);
				holder.collectibleackground.setBackgroundDrawable(box);
			}
		}
		// The info icon and tap-to-inspect on the image are active only for event version 5. For
		// other versions the icon is hidden and the image gets no listener.
		if(holder.infoImage != null ){
			if(EventHandler.getInstance().getEventVersion() == 5){
				Bitmap infoBitmap = TextureManager.getInstance().getBitmap("deepdive_event_reward_info");
				if(infoBitmap != null && !infoBitmap.isRecycled()){
					BitmapDrawable info = new BitmapDrawable(infoBitmap);
					holder.infoImage.setBackgroundDrawable(info);	
				}
				holder.infoImage.setTag(collectibleItem);
				holder.infoImage.setOnClickListener(infoButtonClickListener);
			}else{
				holder.infoImage.setVisibility(View.GONE);
			}

		}
		if(holder.collectibleImage != null){
			// A collected item shows its own bitmap. A missing one prefers the entry recorded in
			// bitmapList at construction. It falls back to its own bitmap when there is no entry,
			// the entry is recycled, or resetState has set bitmapList to null.
			if(collectibleItem.getCollectedArtifactCount() > 0 ){
				BitmapDrawable collectibleBg = null;
				if(collectibleItem.getArtifactBitmap() != null){
					collectibleBg =  new BitmapDrawable(collectibleItem.getArtifactBitmap());
				}
				if(collectibleBg != null){
					holder.collectibleImage.setBackgroundDrawable(collectibleBg);
				}
			}else{
				BitmapDrawable collectibleBg = null;
				if(bitmapList != null && bitmapList.get(collectibleItem.getArtifactId()) != null && !bitmapList.get(collectibleItem.getArtifactId()).isRecycled()){
					collectibleBg = new BitmapDrawable(bitmapList.get(collectibleItem.getArtifactId()));
				}else if(collectibleItem.getArtifactBitmap() != null){
					collectibleBg =  new BitmapDrawable(collectibleItem.getArtifactBitmap());
				}
				if(collectibleBg != null){
					holder.collectibleImage.setBackgroundDrawable(collectibleBg);
				}
			}
			if(EventHandler.getInstance().getEventVersion() == 5){
				holder.collectibleImage.setTag(collectibleItem);
				holder.collectibleImage.setOnClickListener(infoButtonClickListener);
			}
		}

		if(holder.collectedImage != null){
			// completed is set only here, and only when ticBitmap was fetched and is not recycled;
			// without the tick texture, a full slot does not count as completed. Example:
			// collected 3 of required 3 marks the slot complete and swaps its box for the
			// collection_complete texture.
			if(collectibleItem.getCollectedArtifactCount() >= collectibleItem.getRequiredArtifactCount()){
				if(ticBitmap != null && !ticBitmap.isRecycled()){
					// Store the status of completion for each collectible
					holder.completed = true;
					Bitmap redBox =  TextureManager.getInstance().getBitmap("collection_complete");
					BitmapDrawable collectibleBg = null;
					if(redBox != null && !redBox.isRecycled()){
						collectibleBg =  new BitmapDrawable(redBox);
					}
					if(collectibleBg != null){
						holder.collectibleackground.setBackgroundDrawable(collectibleBg);
					}
					holder.collectedImage.setVisibility(View.VISIBLE);
					BitmapDrawable tic = new BitmapDrawable(ticBitmap);
					if(tic != null){
						holder.collectedImage.setBackgroundDrawable(tic);
					}
				}
			}else{
				// An incomplete slot hides the tick but keeps the box set earlier in this method.
				holder.collectedImage.setVisibility(View.INVISIBLE);
			}
		}

		if(holder.collectedCollectibleNumber != null && holder.colletibleRequired != null){

			// The collected count is capped at the required count, so collected 5 of required 3
			// shows 3 and 3.
			if(collectibleItem.getCollectedArtifactCount() <= collectibleItem.getRequiredArtifactCount()){

				holder.collectedCollectibleNumber.setText(new StringBuilder(String.valueOf(collectibleItem.getCollectedArtifactCount())).toString());

			}else{
				holder.collectedCollectibleNumber.setText(new StringBuilder(String.valueOf(collectibleItem.getRequiredArtifactCount())).toString());
			}
			holder.colletibleRequired.setText(new StringBuilder(String.valueOf(collectibleItem.getRequiredArtifactCount())).toString());
		}
	} 

	/**
	 * Fills a row's titles, slots, reward and claim button for the collection at position. Order
	 * matters here. The shared bitmap fields are fetched first, then the slots are set so their
	 * completed flags exist, and only after that are the reward image and claim state derived from
	 * checkCollectionCompleted.
	 */
	private void populateCollectionDetails(int position, CollectionRowDetails row) {
		if(EventHandler.getInstance() != null){
			if(targetCollections != null){

				TargetCollection tCollection = null;
				tCollection = targetCollections.get(position);
				if(tCollection != null){
					ArrayList<Collectible> collectibles = tCollection.getCollectibles();

					collectibles.trimToSize();

					if(collectibles != null){

						if(row.collectionTitle != null){
							// Titles are one-based, so position 0 shows "Collection #1".
							row.collectionTitle.setText("Collection #"+(position+1));
							GameUIManager gameUIManager = new GameUIManager();
							gameUIManager.setTypeFace(row.collectionTitle);
						}

						if(row.rewardLayout != null){
							if(row.rewardTitle != null){
								row.rewardTitle.setText("Reward #"+(position+1));
								GameUIManager gameUIManager = new GameUIManager();
								gameUIManager.setTypeFace(row.rewardTitle);
							}

							if(row.claimButton != null){
								GameUIManager gameUIManager = new GameUIManager();
								gameUIManager.setTypeFace(row.claimButton);
							}			
						}

						// The box texture depends on position (see getBoxBitmap). The other
						// textures are the same for every row but are fetched again for each row.
						boxBitmap = getBoxBitmap(position);
						rewardBoxBitmap = TextureManager.getInstance().getBitmap("deepdive_event_reward_box");
						ticBitmap =  TextureManager.getInstance().getBitmap("collection_tick");
						infoBitmap = TextureManager.getInstance().getBitmap("deepdive_event_reward_info");
						equalBitmap = TextureManager.getInstance().getBitmap("collection_equal");

						// Collectibles with a required count of zero are skipped. Their slot keeps
						// the layout defaults, and checkCollectionCompleted ignores them too.
						for(int i=0 ; i<collectibles.size() - 1; i++){
							Collectible collectibleItem = collectibles.get(i);
							if(collectibleItem.getRequiredArtifactCount() > 0){
								setCollectibleInRow(collectibleItem, row.collectibleItems.get(i));
							}
						}

						if(row.equalImage != null){
							if(equalBitmap != null && !equalBitmap.isRecycled()){
								BitmapDrawable equal = new BitmapDrawable(equalBitmap);
								if(equal != null){
									row.equalImage.setBackgroundDrawable(equal);
								}
							}
						}
						Collectible rewardItem = null;
						// The reward is the last collectible; an empty list gives -1 and no reward
						// image is set.
						int rewardIndex = collectibles.size()-1;
						if(rewardIndex >= 0){
							if(collectibles.get(rewardIndex) != null){
								rewardItem = collectibles.get(rewardIndex);
								if(rewardItem == null){
									return;
								}
								setRewardImage(row, collectibles, rewardItem);
							}
						}
						// This local reads the saved state through the static method, not the
						// static field of the same name.
						boolean isRewardClaimed = isRewardClaimed(position);
						if(row.claimButton != null){
							// Three states. Completed and unclaimed shows CLAIM, with the reward
							// collectible as tag and a listener for this position. Completed and
							// claimed shows "Claimed" with no background or listener. Anything
							// else gets a grey background and no listener. For version 4, both
							// completed states also call updateDeepDiveLevelDetail with the
							// position.
							if(checkCollectionCompleted(collectibles, row) && !isRewardClaimed){
								if(EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4){
									TFDeepDiveManager.updateDeepDiveLevelDetail(position);
								}
								claimBitmap = TextureManager.getInstance().getBitmap("deepdiveoptionbutton");
								BitmapDrawable darkYellowBg = new BitmapDrawable(claimBitmap);
								if(darkYellowBg != null){
									row.claimButton.setBackgroundDrawable(darkYellowBg);

									row.claimButton.setText("CLAIM");
								}
								if(collectibles.get(rewardIndex) != null){
									Collectible collectibleItem = collectibles.get(rewardIndex);
									row.claimButton.setTag(collectibleItem);
								}
								row.claimButton.setOnClickListener(new claimButtonClickListener(position));
							}else if(checkCollectionCompleted(collectibles, row) && isRewardClaimed){
								if(EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4){
									TFDeepDiveManager.updateDeepDiveLevelDetail(position);
								}
								row.claimButton.setText("Claimed");
								row.claimButton.setTextColor(Color.parseColor("#00223A"));
								row.claimButton.setBackgroundDrawable(null);
								row.claimButton.setOnClickListener(null);
							}else{//If collection is not completed
								claimBitmap = TextureManager.getInstance().getBitmap("deepdive_info_gray_bg");
								BitmapDrawable greyBg = new BitmapDrawable(claimBitmap);
								if(greyBg != null){
									row.claimButton.setBackgroundDrawable(greyBg);
								}

								row.claimButton.setOnClickListener(null);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Sets the reward box, the reward image and its info icon. A completed collection shows the
	 * reward's own bitmap. Otherwise the bitmapList entry is used, falling back to the reward's
	 * bitmap, and nothing is set if bitmapList is null. The reward image is tappable for details
	 * whatever the event version.
	 */
	private void setRewardImage(CollectionRowDetails row, ArrayList<Collectible> collectibles, Collectible  collectibleItem) {
		if(row.rewardBackground != null){
			if(rewardBoxBitmap != null && !rewardBoxBitmap.isRecycled()){
				BitmapDrawable rewardBox = new BitmapDrawable(rewardBoxBitmap);
				row.rewardBackground.setBackgroundDrawable(rewardBox);
			}
		}

		if(row.rewardImage != null){
			row.rewardImage.setTag(collectibleItem);
			row.rewardImage.setOnClickListener(infoButtonClickListener);
			BitmapDrawable colectibleReward = null;
			if(checkCollectionCompleted(collectibles, row)){
				if(collectibleItem.getArtifactBitmap() != null){
					colectibleReward =  new BitmapDrawable(collectibleItem.getArtifactBitmap());
				}
				if(colectibleReward != null){
					row.rewardImage.setBackgroundDrawable(colectibleReward);
				}
			}else{
				if(bitmapList != null){
					Bitmap rewardBitmap = bitmapList.get(collectibleItem.getArtifactId());
					if(rewardBitmap  != null && !rewardBitmap.isRecycled()){
						BitmapDrawable grayReward = new BitmapDrawable(rewardBitmap);
						row.rewardImage.setBackgroundDrawable(grayReward);
					}else if(collectibleItem.getArtifactBitmap() != null){
						BitmapDrawable grayReward = new BitmapDrawable(collectibleItem.getArtifactBitmap());
						row.rewardImage.setBackgroundDrawable(grayReward);
					}
				}
			}
		}
		// The info icon gets its listener only when the info texture is available.
		if(row.infoImage != null){
			if(infoBitmap != null && !infoBitmap.isRecycled()){
				BitmapDrawable info = new BitmapDrawable(infoBitmap);
				if(info != null){
					row.infoImage.setBackgroundDrawable(info);
				}
				row.infoImage.setTag(collectibleItem);
				row.infoImage.setOnClickListener(infoButtonClickListener);
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------
	//                                 Check the collection conditions                                             
	//------------------------------------------------------------------------------------------------------------
	private boolean checkCollectionCompleted(ArrayList<Collectible> collectibles, CollectionRowDetails row) {
		// Returns true only if every non-reward collectible with a required count above zero has a
		// completed slot, and stops at the first that does not. Returns false when no such
		// collectible exists, for example a reward-only collection or all required counts zero.
		// Example: required [2, 0, 3] with slots 0 and 2 complete gives true, since slot 1 is
		// skipped.
		boolean collectionStatus = false;
		int collectIndex = 0;
		for(int i=0; i<collectibles.size()-1;i++){
			Collectible collectible = collectibles.get(i);
			if(collectible.getRequiredArtifactCount() > 0){

				CollectionRowItem rowItem = row.collectibleItems.get(collectIndex);

				if(rowItem != null && rowItem.completed) {
					collectionStatus = true;
				}
				else  {
					collectionStatus = false;
					break;
				}
			}
			// The slot index advances on every iteration, skipped or not, so it stays equal to i
			// and matches the slot bound for collectible i.
			collectIndex++;
		}   
		return collectionStatus;
	}

	//------------------------------------------------------------------------------------------------------------
	//                                 Get the collections screen                                              
	//------------------------------------------------------------------------------------------------------------
	public View getCollectionsView(){
		// Returns the root layout holding all rows, or null after destroyAllViews.
		return view;
	}
	//------------------------------------------------------------------------------------------------------------
	//                      Destroy all the views and unregister the bitmaps                                       
	//------------------------------------------------------------------------------------------------------------
	public void destroyAllViews() {
		// Drops the root view, then unregisters each of the six bitmap fields with TextureManager
		// and nulls it. Because the fields are reassigned per row, these are the bitmaps fetched
		// for the last row. bitmapList and the row views are left as they are.
		view = null;

		TextureManager.getInstance().unRegisterBitmap(boxBitmap);
		boxBitmap = null;

		TextureManager.getInstance().unRegisterBitmap(rewardBoxBitmap);
		rewardBoxBitmap = null;

		TextureManager.getInstance().unRegisterBitmap(ticBitmap);
		ticBitmap = null;

		TextureManager.getInstance().unRegisterBitmap(infoBitmap);
		infoBitmap = null;

		TextureManager.getInstance().unRegisterBitmap(equalBitmap);
		equalBitmap = null;

		TextureManager.getInstance().unRegisterBitmap(claimBitmap);
		claimBitmap = null;
	}

	private void logFlurryEventClaimsAReward()
	{
		// Logs a reward claim. Version 5 uses the bubble festival log and version 4 the dive
		// festival log, each with the event's id and name. Any other version, or a missing
		// handler, event, model, id or name, logs nothing.
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null)
		{
			com.dalrinor.gapi.event.Event event = eventHandler.getActiveEvent();
			if(event != null)
			{
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if(eventModel != null)
				{
					String eventId = eventModel.getId();
					String eventName = eventModel.getName();
					if(eventId != null && eventName != null)
					{
						if(EventHandler.getInstance().getEventVersion() == 5)
						{
							FlurryHandler.logFlurryEventBubbleFestivalAction(eventId, eventName,
									"5", "CLAIMS A REWARD");
						}
						else if(EventHandler.getInstance().getEventVersion() == 4)
						{
							FlurryHandler.logFlurryEventDiveFestivalAction(eventId, eventName, "5",
									"CLAIMS A REWARD");
						}
					}
				}
			}
		}
	}

	private void logFlurryEventBubbleAllCollectionsComplete(){
		// Logs that all collections are complete. Version 5 reads the stored reset counter, adds
		// one, logs it and stores it back. Version 4 adds one to the stored completion count and
		// logs only from the second completion on, but always stores the new count. Example: the
		// first completion stores 1 without logging; the next stores 2 and logs 2.
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null)
		{
			com.dalrinor.gapi.event.Event event = eventHandler.getActiveEvent();
			if(event != null)
			{
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if(eventModel != null)
				{
					String eventId = eventModel.getId();
					String eventName = eventModel.getName();
					if(eventId != null && eventName != null)
					{
						if(EventHandler.getInstance().getEventVersion() == 5)
						{
							resetStateCounter = getResetStateCount();
							resetStateCounter++;
							FlurryHandler.logFlurryEventBubbleFestivalAllCollectionsComplete(eventId, eventName, Integer.toString(resetStateCounter));
							setResetStateCount(resetStateCounter);

						}
						else if(EventHandler.getInstance().getEventVersion() == 4)
						{
							int count = getDeepDiveCompletionCount();
							count++;
							if(count >= 2){
								FlurryHandler.logFlurryEventDeepDiveFestivalAllCollectionsComplete(eventId, eventName, count);
							}
							setDeepDiveCompletionCount(count);
						}
					}
				}
			}
		}

	}

	public static void logFlurryEventCompletesACollection(String collectionNumber)
	{
		// Static, so other code can log without a tab instance. Versions 5 and 4 each have their
		// own hook prefix, and any other version passes null. All versions log through the dive
		// festival call with the given collection number.
		EventHandler eventHandler = EventHandler.getInstance();
		if(eventHandler != null)
		{
			com.dalrinor.gapi.event.Event event = eventHandler.getActiveEvent();
			if(event != null)
			{
				IStoreItemModel eventModel = event.getEventVirtualItem();
				if(eventModel != null)
				{
					String eventId = eventModel.getId();
					String eventName = eventModel.getName();
					if(eventId != null && eventName != null)
					{
						String flurryHook = null;
						if(EventHandler.getInstance().getEventVersion() == 5)
						{
							flurryHook = "F5_CollComp_";
						}
						else if(EventHandler.getInstance().getEventVersion() == 4)
						{
							flurryHook = "F4_CollComp_";
						}

						FlurryHandler.logFlurryEventDiveFestivalCollectionComplete(eventId, eventName, 
								collectionNumber, flurryHook);
					}
				}
			}
		}
	}

	/*
	 * Update the state table
	 */
	private void setRewardClaimed(int position){

		// Marks position as claimed in the first tuple of the reward state table, creating that
		// tuple when the table is empty, and saves the state. The notification badge is then
		// decremented, and checkIfComplete may reset everything once all collections are claimed.
		if(EventHandler.getInstance() != null){
			Event activEvent = EventHandler.getInstance().getActiveEvent();
			if(activEvent != null){

				com.dalrinor.gapi.event.state.EventState eventState = EventHandler.getInstance().getCurrentEventState();

				if(eventState != null){
					DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple tuple = null;
					// The table itself must exist in the event state; only its emptiness is
					// checked.
					DeepDiveCollectionRewardStateTable stateTable = (DeepDiveCollectionRewardStateTable)eventState.getStateTable("deep_dive_collection_reward_state");
					if(stateTable.isEmpty()){
						tuple = new DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple(null);
						stateTable.add(tuple);
					}else{
						tuple = stateTable.get(0);
					}
					// The stored value 1 is what isRewardClaimed and checkIfComplete test for.
					tuple.addToCollectionDetailList(position, 1);
					EventHandler.getInstance().updateEventState(eventState);
				}
			}
		}
		// Both steps run even when no event state was found to update.
		setDeepDiveNotificationCount(parent);
		checkIfComplete();
	}

	public static boolean isRewardClaimed(int position) {
		// Reads a collection's claimed flag from the saved state. It is true only when the first
		// tuple's state list has an entry at position equal to 1. A position beyond the list, a
		// missing tuple or table, or no active event all give false. Example: list [1, 0] gives
		// true for 0 and false for 1 and 2.
		boolean isClaimed = false;
		if(EventHandler.getInstance() != null){
			if(EventHandler.getInstance().getActiveEvent() != null){
				EventState eventState = EventHandler.getInstance().getCurrentEventState();

				if(eventState != null){
					DeepDiveCollectionRewardStateTable stateTable = (DeepDiveCollectionRewardStateTable)eventState.getStateTable("deep_dive_collection_reward_state");
					if(stateTable != null && !stateTable.isEmpty()){
						DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple tuple = stateTable.get(0);
						if(tuple != null){
							if(tuple.getCollectionState() != null){
								if(position < tuple.getCollectionState().size()){
									if(tuple.getCollectionState().get(position) == 1){
										isClaimed = true;
									}
								}
							}
						}
					}
				}
			}
		}
		return isClaimed;
	}

	/*
	 * Returns the box background: active for the current deep dive collection,
	 * complete for collections that have a saved reward state.
	 */
	private Bitmap getBoxBitmap(int position) {
		// Starts from collection_inactive. For event version 4 only, the collection matching the
		// event's current collection number gets collection_active. Any position with a stored
		// entry of 1 or 0 gets collection_complete, which overrides active. Example: list [1] with
		// current collection 1 gives position 0 complete, position 1 active and position 2
		// inactive.
		Bitmap bitmap = null;
		bitmap  = TextureManager.getInstance().getBitmap("collection_inactive");

		if(EventHandler.getInstance() != null){
			if(EventHandler.getInstance().getEventVersion() == 4){
				com.dalrinor.gapi.event.Event activeEvent = EventHandler.getInstance().getActiveEvent();
				if(activeEvent != null){
					if(activeEvent.getEventVersion() == 4){
						if(((DeepDiveEvent)activeEvent).getCollectionNo() == position){
							bitmap = TextureManager.getInstance().getBitmap("collection_active");
						}
					}
					com.dalrinor.gapi.event.state.EventState eventState = EventHandler.getInstance().getCurrentEventState();
					if(eventState != null){
						DeepDiveCollectionRewardStateTable stateTable = (DeepDiveCollectionRewardStateTable)eventState.getStateTable("deep_dive_collection_reward_state");
						if(stateTable != null && !stateTable.isEmpty()){
							DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple tuple = stateTable.get(0);
							if(tuple != null){
								if(tuple.getCollectionState() != null){
									if(position < tuple.getCollectionState().size()){
										if(tuple.getCollectionState().get(position) == 1 || tuple.getCollectionState().get(position) == 0){
											bitmap = TextureManager.getInstance().getBitmap("collection_complete");
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return bitmap;
	}


	/*
	 * Decrease the event notification count and refresh the collections
	 * notification badge on the main thread.
	 */
	private static void setDeepDiveNotificationCount(final TFEventMainScreen main){
		// Decrements the active event's notification count when it is above zero, then updates the
		// collections badge: the new count shows if still positive and the badge hides otherwise.
		// Example: 3 becomes 2 and "2" is shown; 1 becomes 0 and the badge hides. With the count
		// already 0, the badge is only hidden. Updates are posted to the main looper, so they run
		// on the UI thread whichever thread calls this.
		if(EventHandler.getInstance() != null){
			Event activeEvent = EventHandler.getInstance().getActiveEvent();
			if(activeEvent != null){
				if(main != null){
					if(activeEvent.getNotificationCount() > 0){
						int notificationCount = activeEvent.getNotificationCount() - 1;
						activeEvent.setNotificationCount(notificationCount);
						if(main != null && main.getCollectionsNotificationText() != null && notificationCount > 0){
							final int i = notificationCount;
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								public void run() {
									main.getCollectionsNotificationText().setText(Integer.toString(i));
									main.getCollectionsNotificationText().setVisibility(View.VISIBLE);
								}
							});
						}else{
							if(main != null && main.getCollectionsNotificationText() != null){
								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									public void run() {
										main.getCollectionsNotificationText().setVisibility(View.INVISIBLE);
									}
								});
							}
						}
					}else{
						if(main != null && main.getCollectionsNotificationText() != null){
							Handler mainHandler = new Handler(Looper.getMainLooper());
							mainHandler.post(new Runnable() {
								public void run() {
									main.getCollectionsNotificationText().setVisibility(View.INVISIBLE);
								}
							});
						}
					}
				}
			}
		}
	}

	/*
	 * Check whether all collections are completed. 
	 * Reset if all are completed
	 */
	private void checkIfComplete() {
		// Counts claimed entries (value 1) in the saved reward state, and runs resetState when the
		// count reaches the number of target collections. Example: seven collections with seven
		// entries of 1 trigger the reset; six do not. Nothing happens without an event state.
		if(EventHandler.getInstance() != null){
			Event activeEvent = EventHandler.getInstance().getActiveEvent();
			if(activeEvent != null){
				com.dalrinor.gapi.event.state.EventState eventState = EventHandler.getInstance().getCurrentEventState();

				DeepDiveCollectionRewardStateTable stateTable = null;
				int count = 0;

				if(eventState != null){
					stateTable = (DeepDiveCollectionRewardStateTable)eventState.getStateTable("deep_dive_collection_reward_state");
					if(stateTable != null && !stateTable.isEmpty()){
						DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple tuple = stateTable.get(0);

						if(tuple != null){
							if(tuple.getCollectionState() != null){
								for(int i=0; i< tuple.getCollectionState().size();i++){
									if(tuple.getCollectionState().get(i) == 1){
										count++;
									}
								}
							}
						}
					}

					// targetCollections must be non-null here; it is only set in the constructor.
					if (count >= targetCollections.size()) {
						resetState();
					}
				}
			}
		}
	}
	private void resetState() {

		// Ends a full round. It shows the all-complete dialog, where dismissing also hides the
		// parent screen, then deletes the claimed-state tuple and zeroes every collected count. It
		// also resets version-specific state, clears bitmapList and listCondition, refreshes the
		// activity's notification count and logs the completion. The reset below does not wait for
		// the dialog.
		DialogManager.getInstance().show(
				"You've completed ALL collections. Keep playing to earn and score more.", null,
				"OK", null, true, false,
				new DialogNotificationAdapter() {
					public void onOk() {
						DialogManager.getInstance().hide();
					}

					public void onDismiss() {
						DialogManager.getInstance().hide();
						parent.hide();
					}
				});

		if(EventHandler.getInstance() != null){
			Event activeEvent = EventHandler.getInstance().getActiveEvent();
			EventState eventState = EventHandler.getInstance().getCurrentEventState();

			if(activeEvent != null && eventState != null){
				DeepDiveCollectionRewardStateTable collectionRewardTable = null;
				collectionRewardTable = (DeepDiveCollectionRewardStateTable)eventState.getStateTable("deep_dive_collection_reward_state");

				DeepDiveCollectionRewardStateTable.DeepDiveCollectionStateTuple tuple = null;
				// When reached from setRewardClaimed, the table holds the tuple that method
				// stored.
				tuple = collectionRewardTable.get(0);
				tuple.getCollectionState().clear();
				collectionRewardTable.remove(0);
				EventHandler.getInstance().updateEventState(eventState);

				ArrayList<TargetCollection> targetCollections = null;
				int size = 0;
				// The collections are re-read from the event for versions 4, 5 and 7. For any
				// other version, size stays 0 and no counts are reset.
				if(activeEvent.getEventVersion() == 4){
					targetCollections = ((DeepDiveEvent)activeEvent).getTargetCollection();

					if(targetCollections == null){
						size = 0;
					}else{
						size = targetCollections.size();
					}
				}else if(activeEvent.getEventVersion() == 5){
					targetCollections = ((BubbleFishEvent)activeEvent).getTargetCollections();
					if(targetCollections == null){
						size = 0;
					}else{
						size = targetCollections.size();
					}
				}
				else if(activeEvent.getEventVersion() == 7){
					targetCollections = ((FolkloreEvent)activeEvent).getTargetCollections();
					if(targetCollections == null){
						size = 0;
					}else{
						size = targetCollections.size();
					}
				}

				// Every collectible, the reward included, gets a collected count of 0.
				for(int i=0; i<size;i++){
					TargetCollection collection = targetCollections.get(i);
					ArrayList<Collectible> colectable = collection.getCollectibles();
					for(int j=0; j<colectable.size();j++){
						colectable.get(j).setCollectedArtifactCount(0);
					}
				}

				// Version 4 rebuilds the deep dive level details and version 5 empties the
				// collections_reward table; version 7 has neither step.
				if(activeEvent.getEventVersion() == 4){
					resetDeepDiveData();
				}
				else if(activeEvent.getEventVersion() == 5){
					// Clear the state
					CollectionsRewardTable collectionsTable = (CollectionsRewardTable)eventState.getStateTable("collections_reward");
					if(collectionsTable != null && collectionsTable.size() > 0 ){
						collectionsTable.clear();
					}
				}
				EventHandler.getInstance().updateEventState(eventState);

				// After this, lookups in setCollectibleInRow and setRewardImage on this tab fall
				// back to each collectible's own bitmap. listCondition 0 makes the next
				// constructed tab run its first pass again.
				bitmapList.clear();
				bitmapList = null;
				listCondition = 0;

				// Class names are compared so that the cast below runs only when the context is a
				// TapFishActivity.
				if(BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName())){
					TapFishActivity activity = (TapFishActivity)TapFishBaseActivity.getActivity();
					activity.setDeepDiveNotificationCount();
				}

			}
		}

		// Runs even when no event or state was found.
		logFlurryEventBubbleAllCollectionsComplete();
	}


	/**
	 *  Reset all the data
	 */
	private void resetDeepDiveData() {
		// Replaces the whole deep dive level detail table with one fresh tuple, sets collection
		// number 0 both in the stored tuple and on the event, and saves the state. The cast needs
		// a DeepDiveEvent, which holds because resetState calls this only for version 4.
		DeepDiveEvent deepDiveEvent = (DeepDiveEvent)EventHandler.getInstance().getActiveEvent();

		int size = 0;

		if(deepDiveEvent != null){
			com.dalrinor.gapi.event.state.EventState eventState = EventHandler.getInstance().getCurrentEventState();
			if(eventState != null){
				DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple tuple = null;
				DeepDiveLevelDetailTable levelDetailTable = (DeepDiveLevelDetailTable)eventState.getStateTable("deep_dive_level_detail");

				size = levelDetailTable.size();
				// Removes the first tuple once per original tuple, emptying the table before the
				// fresh tuple is added.
				for(int i=0;i<size;i++){
					levelDetailTable.remove(0);
				}

				tuple = new DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple(
						0,
						0,
						false,
						false,
						false,
						false,
						0,
						true
						);
				levelDetailTable.add(tuple);

				com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable deepDiveDb = null;
				deepDiveDb = (com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable)eventState.getStateTable("deep_dive_level_detail");

				// If the table fetched here is empty, a tuple with the event's dive level number
				// is added. Otherwise its first tuple's collection number is set to 0.
				if(deepDiveDb.isEmpty()){
					com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple deepDiveTuple = null;
					deepDiveTuple = new com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple(
							deepDiveEvent.getDiveLevellNo(),
							0,
							false,
							false,
							false,
							false,
							0,
							true
							);
					deepDiveDb.add(deepDiveTuple);
				}else{
					deepDiveDb.get(0).setCollectionNo(0);
				}
				// Keeps the event's in-memory collection number equal to the stored one, so
				// getBoxBitmap marks position 0 active afterwards.
				deepDiveEvent.setCollectionNo(0);
				EventHandler.getInstance().updateEventState(eventState);
			}
		}


	}

	/**
	 * Exposes the map that setCollectibleInRow and setRewardImage read; it is null after
	 * resetState.
	 */
	public HashMap<String, Bitmap> getBitmapList() {
		return bitmapList;
	}
	public void setBitmapList(HashMap<String, Bitmap> bitmapList) {
		this.bitmapList = bitmapList;
	}
	public static void setListCondition(int listCondition) {
		// Lets other code decide whether the next constructor runs its first-half pass again.
		TFEventCollectionsTab.listCondition = listCondition;
	}
	public static int getListCondition() {
		return listCondition;
	}
	/*************************************************************************************************
	 *                                      Class CollectionRowItem
	 *
	 *************************************************************************************************/
	private class CollectionRowItem {
		/**
		 * The slot's root view, found through itemLayoutArray; every child lookup is skipped when
		 * it is null.
		 */
		View collectible = null;
		ImageView infoImage = null;
		ImageView collectibleImage = null;
		ImageView collectedImage = null;
		TextView collectedCollectibleNumber = null;
		TextView collectibleNumerSeperate = null;
		TextView colletibleRequired = null;
		View collectibleackground = null;

		/**
		 * True once setCollectibleInRow finds the required count reached and the tick texture
		 * available; checkCollectionCompleted reads it.
		 */
		boolean completed = false;
	}

	private class CollectionRowDetails {
		public CollectionRowDetails(){

		}

		TextView collectionTitle = null;
		LinearLayout collectionItems = null;
		/**
		 * One item per non-reward collectible in list order, so index i matches collectible i.
		 */
		ArrayList<CollectionRowItem> collectibleItems = new ArrayList<CollectionRowItem>();

		RelativeLayout rewardLayout = null;
		TextView rewardTitle = null;
		View rewardBackground = null;
		ImageView rewardImage = null;
		ImageView infoImage = null;
		ImageView equalImage =  null;
		/**
		 * Rendered by populateCollectionDetails and redrawn as claimed by
		 * claimButtonClickListener.
		 */
		TextView claimButton = null;
	}
	/*************************************************************************************************
	 *                                   Class InfoButtonClickListener
	 *
	 *************************************************************************************************/
	private class InfoButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(final View v) {
			String description = "";
			RewardViewPopUp rewardPopUpView =  null;

			// The tag is the Collectible set in setCollectibleInRow or setRewardImage, so every
			// view using this listener must carry one.
			Collectible infoCollectible = (Collectible)v.getTag();
			// An ITEM shows the item popup unless an info dialog is already showing.
			if(infoCollectible.getType().equals(Artifact.Types.ITEM)) {
				StoreVirtualItem vItem = (StoreVirtualItem)infoCollectible.getValue();
				if(vItem != null) {
					description = vItem.getDescription();
					if(description == null)description = "";
					if(!PopUpManager.getInstance().isInfoDialogShowing)
					{
						rewardPopUpView = new RewardViewPopUp();
						rewardPopUpView.show(vItem, description,new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
					}

				}
			} else {
				// Other types disable clicks on the tapped view until the popup closes, so
				// repeated taps do not stack popups.
				v.setClickable(false);
				if(infoCollectible.getType().equals(Artifact.Types.BUCKS) ){
					// The text is the value followed by a unit suffix: COINS with value "50" gives
					// "50coins". Types not listed here keep an empty description.
					description = (String) infoCollectible.getValue()+"bucks";
				} else if(infoCollectible.getType().equals(Artifact.Types.COINS)){
					description = (String) infoCollectible.getValue()+"coins";
				}else if(infoCollectible.getType().equals(Artifact.Types.XP) ){
					description = (String) infoCollectible.getValue()+"xp";
				} else if(infoCollectible.getType().equals(Artifact.Types.POINTS)){
					description = (String) infoCollectible.getValue()+"points";
				}else if(infoCollectible.getType().equals(Artifact.Types.SONAR)){
					description = (String) infoCollectible.getValue()+"sonar";
				}
				rewardPopUpView = new RewardViewPopUp();
				rewardPopUpView.show(null, description, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						v.setClickable(true);
					}
				});
			}
		}
	}

	/*************************************************************************************************
	 *                                      Class claimButtonClickListener
	 *
	 *************************************************************************************************/
	private class claimButtonClickListener implements View.OnClickListener{
		/**
		 * Position of the collection this button claims, passed to setRewardClaimed.
		 */
		int position;
		public claimButtonClickListener(int rowPosition) {
			this.position = rowPosition;
		}

		@Override
		public void onClick(View v) {
			if(v != null)
			{
				// The button is disabled while the claim is handled and re-enabled at the end,
				// whatever the outcome.
				v.setEnabled(false);
				Collectible rewardCollectible = null;
				// The tag holds the reward collectible while it is claimable. A successful claim
				// clears it, so a later click goes to the else branch.
				rewardCollectible = (Collectible)v.getTag();
				if(rewardCollectible != null) {
					String currency = null;
					String rewardValue = null;

					boolean isRewardSuccessfullyClaimed = false;
					// Each type applies the reward and sets isRewardSuccessfullyClaimed; currency
					// and rewardValue feed the confirmation text. TapFishUtil.parseInt turns the
					// value string into the amount.
					if(rewardCollectible.getType().equals(Artifact.Types.BUCKS) ){
						currency = "bucks";
						rewardValue = (String) rewardCollectible.getValue();
						UserManager.getInstance().updateGameBucks(TapFishUtil.parseInt(rewardValue));
						isRewardSuccessfullyClaimed = true;
					} else if(rewardCollectible.getType().equals(Artifact.Types.COINS)){
						currency = "coins";
						rewardValue = (String) rewardCollectible.getValue();
						UserManager.getInstance().updateGameCoins(TapFishUtil.parseInt(rewardValue));
						isRewardSuccessfullyClaimed = true;
					}else if(rewardCollectible.getType().equals(Artifact.Types.XP) ){
						currency = "xp";
						rewardValue = (String) rewardCollectible.getValue();
						UserManager.getInstance().updateGameXps(TapFishUtil.parseInt(rewardValue));
						isRewardSuccessfullyClaimed = true;
					}else if(rewardCollectible.getType().equals(Artifact.Types.ITEM)) {
						StoreVirtualItem vi = (StoreVirtualItem) rewardCollectible.getValue();
						if(vi != null){
							int result = TapFishUtil.claimReward(vi, false, true, true, true);
							// A result above zero counts as success and also sets the static
							// isRewardClaimed flag used by the "already claimed" dialog.
							if(result > 0){
								isRewardClaimed = true;
								isRewardSuccessfullyClaimed = true;
							}
						}
					}else if(rewardCollectible.getType().equals(Artifact.Types.POINTS)){
						LeaderBoard leaderBoard = null;
						LeaderBoardCurrentUserModel currentUserModel = null;
						leaderBoard = Gapi.getInstance().getLeaderBoard();
						if(leaderBoard != null){
							currentUserModel = leaderBoard.getCurrentUserDetails();
							if(currentUserModel != null){
								currency = "points";
								// The score is truncated to int before the reward is added. It is
								// written, in any event, only with a positive maximum leaderboard
								// score, as every other source of event points does, but the claim
								// counts as successful either way.
								int currentScore = (int) currentUserModel.getScore();
								rewardValue = (String) rewardCollectible.getValue();

								// Example: score 1200 plus reward "300" gives 1500, which is
								// passed to setScore together with the event's maximum.
								currentScore += TapFishUtil.parseInt(rewardValue);
								if(EventHandler.getInstance() != null){
									Event activeDeepDiveEvent = EventHandler.getInstance().getActiveEvent();
									if(activeDeepDiveEvent != null){
										if(activeDeepDiveEvent.getMaxLeaderboardScore() > 0){
											int maxLeaderBoardScore = (int) activeDeepDiveEvent.getMaxLeaderboardScore();
											TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
											// When setScore returns true and the
											// SHOW_MAXIMUM_POINT_MSG preference is set, the
											// maximum-points message is shown.
											if (currentUserModel.setScore(currentScore,maxLeaderBoardScore,leaderBoard.getLbDelegate(), leaderBoard.getLeaderBoardId())) {
												if(pref.getBoolean("SHOW_MAXIMUM_POINT_MSG", false))
													TapFishUtil.showMaximumPointsMsg();
											}
											leaderBoard.setCurrentUserDetails(currentUserModel);
										}
									}
								}

								isRewardSuccessfullyClaimed = true;
							}
						}
					}else if(rewardCollectible.getType().equals(Artifact.Types.SONAR)){
						if(EventHandler.getInstance() != null){
							// The cast needs a DeepDiveEvent. The new sonar count is set on the
							// event and copied into the first event_statistics tuple, which is
							// created with zeros when the table is empty. Success also needs a
							// saved event state. Example: 4 sonar plus reward "3" stores 7.
							DeepDiveEvent activeDeepDiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
							if(activeDeepDiveEvent != null){
								currency = "sonar";
								rewardValue = (String) rewardCollectible.getValue();
								int sonarCount = activeDeepDiveEvent.getNoOfSonar();
								sonarCount = sonarCount + TapFishUtil.parseInt(rewardValue);
								activeDeepDiveEvent.setNoOfSonar(sonarCount);

								EventState eventState = EventHandler.getInstance().getCurrentEventState();
								if(eventState != null) {

									EventStatistics.EventStatisticsTuple eventTuple = null;
									EventStatistics stateTable = (EventStatistics)eventState.getStateTable("event_statistics");
									if(stateTable.isEmpty()) {
										eventTuple = new EventStatistics.EventStatisticsTuple(0,
												0,
												false,
												false,
												0,
												0L,
												false);
										stateTable.add(eventTuple);
									}
									else{
										eventTuple = stateTable.get(0);
									}
									eventTuple.setNoOfSonar(sonarCount);
									EventHandler.getInstance().updateEventState(eventState);

									isRewardSuccessfullyClaimed = true;

								}
							}
						}
					}

					// On success, the reward is removed from post-event gifting and non-item
					// rewards get a confirmation dialog; items get none. The claim is then saved
					// through setRewardClaimed, logged, and this button is redrawn as claimed.
					if( isRewardSuccessfullyClaimed ) {
						//Remove claimed reward from active event
						PostEventGiftingManager.getInstance().removeClaimedRewardFromActiveEvent(rewardCollectible);

						// Example: COINS with value "100" shows "You've received 100 coins".
						if (rewardValue != null && !rewardValue.equalsIgnoreCase("") &&
								currency != null && !currency.equalsIgnoreCase("") && !rewardCollectible.getType().equals(Artifact.Types.ITEM)) {							
							DialogManager.getInstance().show("You've received "+rewardValue+" "+currency, null, "Ok", null, true, false, new DialogNotificationAdapter() {
								@Override
								public void onOk() {
									DialogManager.getInstance().hide();
								}
							});
						}

						setRewardClaimed(position);
						logFlurryEventClaimsAReward();

						// v is the claim button itself, and View.findViewById returns the view
						// when its own id matches, so claim is v.
						TextView claim = (TextView)v.findViewById(R.id.claimButton);
						claim.setText("Claimed");
						claim.setTextColor(Color.parseColor("#00223A"));
						v.setBackgroundDrawable(null);
						v.setTag(null);
					}
				}else {
					// Reached when the tag is null, that is, the button was already claimed. The
					// message appears only if an ITEM claim set the flag, and showing it clears
					// the flag.
					if(isRewardClaimed) {
						isRewardClaimed = false;
						DialogManager.getInstance().show("Reward already Claimed", null, "Ok", null, true, false, new DialogNotificationAdapter() {
							public void onOk() {
								DialogManager.getInstance().hide();
							}
							public void onDismiss() {
								DialogManager.getInstance().hide();
							}
						});
					}
				}
				v.setEnabled(true);
			}
		}
	}
	private void setResetStateCount(int resetCount){
		// Keeps the field and the stored preference in step.
		resetStateCounter = resetCount;
		TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
		pref.putInteger("bubbleEventResetStateCount",  resetStateCounter);
	}
	private int getResetStateCount(){
		TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
		// Defaults to 0 when no count has been stored yet.
		resetStateCounter = pref.getInteger("bubbleEventResetStateCount", 0);
		return resetStateCounter;
	}
	private void setDeepDiveCompletionCount(int completionCount){
		TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
		pref.putInteger("deepdiveEventCompletionStateCount",  completionCount);
	}
	private int getDeepDiveCompletionCount(){
		TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
		// Defaults to 0 until the first version 4 full completion is stored.
		return pref.getInteger("deepdiveEventCompletionStateCount", 0);
	}

}
