/*
 * Builds the rows of the training-event reward list and handles claiming those rewards. The
 * constructor loads the reward models through TFTrainingEventHandler, marks the ones already
 * earned and sends the count of earned-but-unclaimed rewards to the main screen's badge. getCount
 * decides how many rows are visible, and getView draws each row in one of three states: greyed
 * with an info icon, highlighted with a claim button, or ticked once claimed. A claim grants
 * coins, bucks, XP or a store item, saves the claimed flag to the database, redraws the row and
 * refreshes the badge. Tapping a row opens an info popup instead, and the shared itemClicked flag
 * keeps the two click paths from running at once.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.breedingevent.ItemInfoAdapter;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.ItemInfoPopUp;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventRewardHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventRewardModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * getItem returns null and getItemId returns 0 for every position, so a row is known only by the
 * position passed to getView, which indexes rewardModelList directly.
 */
public class RewardListAdapter extends BaseAdapter {
	/**
	 * Left null when the database load fails or returns no rewards, so getCount then reports zero
	 * rows. Claims change the models in this list in place.
	 */
	private ArrayList<TFTrainingEventRewardModel>rewardModelList = null;
	private TrainingEventMainScreen trainingEventMainScreen= null;
	/**
	 * Set to this at the end of the constructor so the anonymous thumbnail-download listener in
	 * getView can call notifyDataSetChanged on the adapter rather than on itself.
	 */
	private RewardListAdapter rewardListAdapter = null;
	private ViewFactory viewFactory = null;
	/**
	 * One flag shared by every row and both click paths, so only one claim or info popup can be
	 * open at a time. It is cleared by InfoListener.onDismissListener, by the callbacks passed
	 * to the item-claim dialogs, and directly on the other claim and error paths.
	 */
	boolean itemClicked = false;

	/**
	 * The list is kept only when loadRewardModelFromDB succeeds and returns at least one reward.
	 * Each reward is checked against the map of fully trained fish, and matching rewards get their
	 * achieved flag set; the flag is only ever set to true here, never cleared. For example, five
	 * rewards with three achieved, one of which is already claimed, put 2 on the home badge.
	 */
	RewardListAdapter(TrainingEventMainScreen trainingEventMainScreen) {
		viewFactory = ViewFactory.getInstance();
		this.trainingEventMainScreen = trainingEventMainScreen;
		if (TFTrainingEventHandler.getInstance().loadRewardModelFromDB()) {
			ArrayList<TFTrainingEventRewardModel> regardModelList = TFTrainingEventHandler
					.getInstance().getReawrdList();
			if (regardModelList != null && regardModelList.size() > 0) {
				this.rewardModelList = regardModelList;
				int len = regardModelList.size();
				int achivedButNotClaimed = 0;
				// Fetched once before the loop and reused for every reward check, rather than
				// being rebuilt for each reward.
				HashMap<StoreVirtualItem, Integer> trainedFishList = TFTrainingEventHandler
						.getInstance().getTrainingFishListAllTrained();
				for (int i = 0; i < len; i++) {
					TFTrainingEventRewardModel rewardModel = regardModelList
							.get(i);
					if (TFTrainingEventHandler.getInstance().checkRewardAchieved(
							rewardModel, trainedFishList)) {
						rewardModel.setAchieved(true);
						if (!rewardModel.isClaimed()) {
							achivedButNotClaimed++;
						}
					}

				}
				// Runs on every construction with a non-empty list and passes the literal argument
				// "3" to the quest handler.
				TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionCompleteFestivalGoal, "3");
				// Here the badge count is worked out locally from the loop above; the claim paths
				// later ask the handler for it through getHomeTabNotificationCount.
				trainingEventMainScreen.setHomeNotificationText(achivedButNotClaimed);

			}
		}
		rewardListAdapter = this;

	}

	/**
	 * Returns the index of the first reward that is either not yet achieved or achieved but
	 * unclaimed. If every reward is claimed it returns the last index, and for an empty list it
	 * returns 0. Example: [claimed, claimed, achieved-unclaimed, not achieved] gives 2. It reads
	 * the handler's list and the one-argument checkRewardAchieved, not rewardModelList or the
	 * stored achieved flag, and it expects that list to be non-null.
	 */
	public int getListSelectionPosition() {
		int position = 0;
		ArrayList<TFTrainingEventRewardModel> regardModelList = TFTrainingEventHandler
				.getInstance().getReawrdList();
		for (int i = 0; i < regardModelList.size(); i++) {
			TFTrainingEventRewardModel rewardModel = regardModelList
					.get(i);
			if (!TFTrainingEventHandler.getInstance().checkRewardAchieved(
					rewardModel)) {
				position = i;
				break;
			} else {
				if (!rewardModel.isClaimed()) {
					position = i;
					break;
				} else {
					// A claimed reward only moves the position forward, so when all rewards are
					// claimed the loop ends on the last index.
					position = i;
				}
			}
		}
		return position;

	}

	/**
	 * Counts every non-hidden reward, plus each hidden reward whose predecessor is claimed.
	 * Counting stops at the first hidden reward whose predecessor is unclaimed, so the visible
	 * rows are always a prefix of the list. Example: [A claimed, B hidden, C unclaimed, D hidden]
	 * counts A, B and C, then stops at D, giving 3.
	 */
	@Override
	public int getCount() {
		int count=0;
		if(rewardModelList!=null){
			int size = rewardModelList.size();
	
			for (int i = 0; i < size; i++) {
				TFTrainingEventRewardModel rewardModel = rewardModelList.get(i);
				// a hidden reward is only listed once the reward before it has been claimed
				if (rewardModel.isHidden()) {
					int checkLastIndex = i - 1;
					if (checkLastIndex >= 0){
						TFTrainingEventRewardModel lastModel = rewardModelList
								.get(checkLastIndex);
						if (lastModel.isClaimed()) {
							count++;
						} else {
							break;
						}
					}else{
						// A hidden reward at index 0 has no predecessor, so it ends the count
						// there and nothing from it onward is shown.
						break;
					}
				} else {
					count++;
				}
	
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled row keeps its old views, but every call binds the current model again and
	 * replaces both the claim listener and the row click listener, so no listener from an earlier
	 * position survives. The final locals are captured by the click and download listeners defined
	 * below.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// The layout is looked up by name through getIdentifier rather than an R constant, and
			// it is inflated with no parent.
			RelativeLayout cell = (RelativeLayout)RelativeLayout.inflate(
					TapFishActivity.getActivity(),TapFishActivity.getActivity().getResources().
					getIdentifier( "trainingevent_reward_cell", "layout" ,
					TapFishActivity.getActivity().getPackageName() ),null);
			convertView = cell;
		}
		final Button claimButton = (Button) convertView
				.findViewById(R.id.rewardClaimButton);
		final ImageView rewardImage = (ImageView) convertView
				.findViewById(R.id.rewardImageIcon);
		
		final ProgressBar rewardImageProgress= (ProgressBar) convertView
				.findViewById(R.id.rewardImageProgress);

		rewardImage.setVisibility(View.VISIBLE);
		final ImageView infoImageView = (ImageView) convertView
				.findViewById(R.id.infoImageView);
		final RelativeLayout mainLayout = (RelativeLayout) convertView
				.findViewById(R.id.rewardRowMainView);
		final ImageView tickImage = (ImageView) convertView
				.findViewById(R.id.tick);
		final TFTrainingEventRewardModel rewardModel = rewardModelList
				.get(position);

		TextView rewardText = (TextView) convertView
				.findViewById(R.id.rewardText);
		// A new GameUIManager is created for every row, and it is used only to apply the game
		// typeface to the button and the text.
		GameUIManager gameUIManager = new GameUIManager();
		gameUIManager.setTypeFace(claimButton);

		// Stores the whole row on the button so the item-claim paths can pass (View) v.getTag() to
		// setAcheivedAndClaimed, which then puts the row click listener on the row instead of on
		// the button.
		claimButton.setTag(convertView);
		
		

		// Ignores taps while any claim or info popup is in progress. Otherwise it sets the flag,
		// disables the button and removes the reward from the post-event gifting list before
		// choosing a path by reward type. Coins, bucks and XP are granted at once. Items either
		// claim straight away or first download their resources.
		claimButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(itemClicked==false){
					itemClicked=true;
					v.setClickable(false);
					TrainingEventGoodJobScreen rewardListScreen = new TrainingEventGoodJobScreen(
							trainingEventMainScreen);
					Bitmap imageBitmap = null;

					String rewardTypeString = TFTrainingEventRewardHandler
							.getRewardType(rewardModel.getRewardType());
					// Runs before the type switch, so the reward is removed from the gifting list
					// for every reward type.
					PostEventGiftingManager.getInstance()
							.removeUnclaimedRewardToActiveEvent(
									rewardModel.getRewardValue(),
									rewardTypeString);
					if (rewardListScreen != null) {

						switch (rewardModel.getRewardType()) {
							case TFTrainingEventRewardHandler.COINS: {

								imageBitmap = TextureManager.getInstance()
										.getBitmap("coins");
								TFRewardAnimationHandler rewardAnimationhandler = new TFRewardAnimationHandler();
								// The arguments are the animation sprite name, the reward amount
								// as text, the centre of the screen as the start point, and the
								// currency key.
								rewardAnimationhandler.awardAnimation(
										"reward_coin",
										rewardModel.getRewardValue() + "",
										GameUIManager.screenWidth / 2f,
										GameUIManager.screenHeight / 2f,
										"coins");
								rewardListScreen
										.show("Congratulations!",
												rewardModel.getRewardValue()
														+ " Coins have been added.",
												imageBitmap, false);
								// The claimed flag is set before updateRewardModelToDB so that the
								// stored model carries it.
								rewardModel.setClaimed(true);
								logFlurryEventClaimReward();
								TFTrainingEventHandler.getInstance()
										.updateRewardModelToDB(rewardModel);
								// Passing setBitmap as true turns the row image back to full
								// colour and shows the tick.
								setAcheivedAndClaimed(claimButton, rewardImage,
										imageBitmap, true, mainLayout,
										tickImage, infoImageView, rewardModel,
										v);
								trainingEventMainScreen
										.setHomeNotificationText(TFTrainingEventHandler
												.getInstance()
												.getHomeTabNotificationCount());
								v.setVisibility(View.GONE);
								// For coins, bucks and XP the flag is cleared at once. Item claims
								// clear it only when their result dialog's callback runs or on a
								// failure path.
								itemClicked = false;
								break;
							}
							case TFTrainingEventRewardHandler.BUCKS: {

								imageBitmap = TextureManager.getInstance()
										.getBitmap("bucks");
								TFRewardAnimationHandler rewardAnimationhandler = new TFRewardAnimationHandler();
								rewardAnimationhandler.awardAnimation(
										"reward_bucks_anim",
										rewardModel.getRewardValue() + "",
										GameUIManager.screenWidth / 2f,
										GameUIManager.screenHeight / 2f,
										"bucks");
								rewardListScreen
										.show("Congratulations!",
												rewardModel.getRewardValue()
														+ " Bucks have been added.",
												imageBitmap, false);
								rewardModel.setClaimed(true);
								logFlurryEventClaimReward();
								TFTrainingEventHandler.getInstance()
										.updateRewardModelToDB(rewardModel);
								v.setVisibility(View.GONE);
								setAcheivedAndClaimed(claimButton, rewardImage,
										imageBitmap, true, mainLayout,
										tickImage, infoImageView, rewardModel,
										v);
								trainingEventMainScreen
										.setHomeNotificationText(TFTrainingEventHandler
												.getInstance()
												.getHomeTabNotificationCount());
								itemClicked = false;
								break;
							}
							case TFTrainingEventRewardHandler.XP: {
								imageBitmap = TextureManager.getInstance()
										.getBitmap("reward_xp");
								TFRewardAnimationHandler rewardAnimationhandler = new TFRewardAnimationHandler();
								rewardAnimationhandler.awardAnimation(
										"xp_star",
										rewardModel.getRewardValue() + "",
										GameUIManager.screenWidth / 2f,
										GameUIManager.screenHeight / 2f, "_xp");
								rewardListScreen.show("Congratulations!",
										rewardModel.getRewardValue()
												+ " XP have been added.",
										imageBitmap, false);
								rewardModel.setClaimed(true);
								logFlurryEventClaimReward();
								TFTrainingEventHandler.getInstance()
										.updateRewardModelToDB(rewardModel);
								v.setVisibility(View.GONE);
								setAcheivedAndClaimed(claimButton, rewardImage,
										imageBitmap, true, mainLayout,
										tickImage, infoImageView, rewardModel,
										v);
								trainingEventMainScreen
										.setHomeNotificationText(TFTrainingEventHandler
												.getInstance()
												.getHomeTabNotificationCount());
								itemClicked = false;
								break;
							}
							// Parsing needs at least two underscores in the value; with fewer, the
							// substring bounds become invalid and substring throws.
							case TFTrainingEventRewardHandler.ITEMS: {
								// item rewards are stored as "storeId_categoryId_itemId"
								short storeId = TapFishUtil
										.parseShort(rewardModel
												.getRewardValue()
												.substring(
														0,
														rewardModel
																.getRewardValue()
																.indexOf("_")));
								// The category is the text between the first and last underscores,
								// so "12_3_45" gives store 12, category 3 and item 45.
								short catId = TapFishUtil
										.parseShort(rewardModel
												.getRewardValue()
												.substring(
														(rewardModel
																.getRewardValue()
																.indexOf("_") + 1),
														rewardModel
																.getRewardValue()
																.lastIndexOf("_")));
								short itemId = TapFishUtil
										.parseShort(rewardModel
												.getRewardValue()
												.substring(
														rewardModel
																.getRewardValue()
																.lastIndexOf("_") + 1));
								// If the lookup returns null, the branch ends without granting
								// anything or showing a dialog.
								StoreVirtualItem virtualItem = TapFishUtil
										.getVirtualItem(storeId, catId, itemId);
								if (virtualItem != null) {
									if (virtualItem.isLocal()) {
										imageBitmap = TextureManager
												.getInstance()
												.getNonCachedBitmap(
														virtualItem, "store");
									}
									// A download is needed only when the item is not local and has
									// an empty path. A non-local item with a non-empty path goes
									// straight to the direct claim in the else branch.
									if (!virtualItem.isLocal()&& virtualItem.getPath().equalsIgnoreCase("")) {
										// the item's resources must be downloaded before it can be claimed
										ArrayList<StoreVirtualItem> storeVItems = new ArrayList<StoreVirtualItem>();
										storeVItems.add(virtualItem);
										// A final copy is needed so the download listener can
										// capture it. On this branch it is still null, because
										// only local items load a bitmap above.
										final Bitmap fImageBitmap = imageBitmap;
										// When there is no connection, the failure dialog is shown
										// and the button and flag are restored at once, with no
										// download attempted.
										if (TapFishUtil
												.isConnectedToInternet()) {
											DownloadResourcesDialog
													.getInstance()
													.downloadResources(
															storeVItems,
															"Downloading Resources...",
															new DownloadResourcesListener() {

																@Override
																public void onDownloadStart() {
								
																}

																@Override
																public void onDownloadFailure(
																		String error) {
																	
																	// The view changes and the dialog are posted to the
																	// main looper so they run on the UI thread, whatever
																	// thread reports the failure. The error text is
																	// compared without regard to case against the
																	// disk-full message to pick which dialog to show.
																	new Handler(Looper.getMainLooper())
																	.post(new Runnable() {

																				@Override
																				public void run() {
																					v.setVisibility(View.VISIBLE);
																					v.setClickable(true);
																					itemClicked = false;

																				if (error != null&& error.equalsIgnoreCase("No space left on device")) {
																						DialogManager .getInstance()
																								.show("No space left on device, Please either move your application to SD Card or uninstall some Third party application",
																								"No space left",
																										"OK","", true,false,unableToPreview);
																									} 
																				else {
																							DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.","Unable to connect","OK",null,true,false,unableToPreview);
																								}
											
																					}
																						});
																			
																	
																}

																@Override
																public void onDownloadSuccess() {
																	
																	// The claim runs only after the item's resources are
																	// on disk. Note that claimReward gets false as its
																	// second argument here, where the direct path passes
																	// true. Result 0 means the item failed, 1 means it
																	// went to the tank and 2 means it went to the
																	// inventory. Any other value leaves the title
																	// "Congratulations!", the text empty and the reward
																	// unclaimed.
																	new Handler(Looper.getMainLooper()).post(new Runnable() {
												
																		@Override
																		public void run() {
																		
																	int result = TapFishUtil
																			.claimReward(
																					virtualItem,
																					false,
																					true,
																					false,
																					false);
																	String title = "Congratulations!";
																	String text = "";
																	switch (result) {
																		// On failure the button is made clickable again but
																		// stays visible, so the user can retry once the
																		// dialog closes and clears the flag.
																		case 0: {
																			text = "Your Item can't be added to tank try again later";
																			title = "";
																			v.setClickable(true);
																			break;
																		}
																		case 1: {
																			text = "Your Item added to tank";
																			rewardModel
																					.setClaimed(true);
																			logFlurryEventClaimReward();
																			TFTrainingEventHandler
																					.getInstance()
																					.updateRewardModelToDB(
																							rewardModel);
																			v.setVisibility(View.GONE);
																			setAcheivedAndClaimed(
																					claimButton,
																					rewardImage,
																					fImageBitmap,
																					true,
																					mainLayout,
																					tickImage,
																					infoImageView,
																					rewardModel,
																					v);
																			// The badge is refreshed inside this callback
																			// because the refresh after the outer switch ran as
																			// soon as the download started, before this claim
																			// happened.
																			trainingEventMainScreen
																					.setHomeNotificationText(TFTrainingEventHandler
																							.getInstance()
																							.getHomeTabNotificationCount());
																			break;
																		}
																		case 2: {
																			text = "Your Item added to inventory";
																			rewardModel
																					.setClaimed(true);
																			logFlurryEventClaimReward();
																			TFTrainingEventHandler
																					.getInstance()
																					.updateRewardModelToDB(
																							rewardModel);
																			v.setVisibility(View.GONE);
																			setAcheivedAndClaimed(
																					claimButton,
																					rewardImage,
																					fImageBitmap,
																					true,
																					mainLayout,
																					tickImage,
																					infoImageView,
																					rewardModel,
																					(View) v.getTag());
																			trainingEventMainScreen
																					.setHomeNotificationText(TFTrainingEventHandler
																							.getInstance()
																							.getHomeTabNotificationCount());
																			break;
																		}
																	}
																	// The flag stays set while this dialog is open,
																	// which blocks other rows, and the Callable clears
																	// it once the dialog closes.
																	rewardListScreen
																			.show(title,
																					text,
																					virtualItem,
																					false, new Callable<Void>() {

																						@Override
																						public Void call() throws Exception {
																							itemClicked = false;
																							return null;
																						}
																					});
																		}
																	});
																}

															}, true);
										} else {
											DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.",
															"Unable to connect",
															"OK",null,true,false,unableToPreview);
											v.setClickable(true);
											v.setVisibility(View.VISIBLE);
											itemClicked = false;
										}

									} else {
										// Direct claim for local items and for items that already
										// have a path; the result codes mean the same as in the
										// download path.
										int result = TapFishUtil.claimReward(
												virtualItem, true, true, false,
												false);
										String title = "Congratulations!";
										String text = "";
										switch (result) {
											case 0: {
												text = "Your Item can't be added to tank try again later";
												title = "";
												v.setClickable(true);
												break;
											}
											case 1: {
												text = "Your Item added to tank";
												rewardModel.setClaimed(true);

												logFlurryEventClaimReward();
												TFTrainingEventHandler
														.getInstance()
														.updateRewardModelToDB(
																rewardModel);
												v.setVisibility(View.GONE);

												setAcheivedAndClaimed(
														claimButton,
														rewardImage,
														imageBitmap, true,
														mainLayout, tickImage,
														infoImageView,
														rewardModel,
														(View) v.getTag());

												break;
											}
											case 2: {
												text = "Your Item added to inventory";
												rewardModel.setClaimed(true);

												logFlurryEventClaimReward();
												TFTrainingEventHandler
														.getInstance()
														.updateRewardModelToDB(
																rewardModel);
												v.setVisibility(View.GONE);

												setAcheivedAndClaimed(
														claimButton,
														rewardImage,
														imageBitmap, true,
														mainLayout, tickImage,
														infoImageView,
														rewardModel,
														(View) v.getTag());

												break;
											}
										}

										// Item claim dialogs pass a callback.
										// Closing this dialog clears itemClicked.
										rewardListScreen.show(title,
												text, virtualItem, false,new Callable<Void>() {

													@Override
													public Void call() throws Exception {
														itemClicked = false;
														return null;
													}
												});
									}
								}
								break;
							}

						}
					}
					// Runs after every branch of the switch, including an item claim that is still
					// waiting on its download. The badge refresh here also covers the direct
					// item-claim cases, which do not refresh it themselves.
					TFTrainingEventHandler.getInstance()
							.checkAndResetTrainingEventRewardModel();
					trainingEventMainScreen
							.setHomeNotificationText(TFTrainingEventHandler
									.getInstance().getHomeTabNotificationCount());
				}
			}
		});

		if (rewardText != null) {
			rewardText.setText(TFTrainingEventHandler.getInstance()
					.getRewardText(rewardModelList.get(position)));
			gameUIManager.setTypeFace(rewardText);
		}

		// If any of these views or the model is missing, the image and state setup is skipped and
		// the row is returned with only its text bound.
		if (rewardImage != null && rewardImageProgress!=null && infoImageView != null && tickImage != null
				&& rewardModel != null) {

				switch (rewardModel.getRewardType()) {
					case TFTrainingEventRewardHandler.COINS: {

						// Coins, bucks and XP always draw from cached textures with setBitmap
						// true, so the state helper sets both the image and its colour filter.
						setBitmapAndValue(rewardModel, claimButton, position,
								infoImageView,TextureManager.getInstance().getBitmap("coins"),
								rewardImage, mainLayout, true, tickImage,
								convertView);
						rewardImageProgress.setVisibility(View.GONE);
						break;
					}
					case TFTrainingEventRewardHandler.BUCKS: {

						setBitmapAndValue(rewardModel, claimButton, position,
								infoImageView,TextureManager.getInstance().getBitmap("bucks"),
								rewardImage, mainLayout, true, tickImage,
								convertView);
						rewardImageProgress.setVisibility(View.GONE);
						break;
					}
					case TFTrainingEventRewardHandler.XP: {

						setBitmapAndValue(rewardModel, claimButton, position,
								infoImageView,TextureManager.getInstance().getBitmap("reward_xp"),
								rewardImage, mainLayout, true, tickImage,
								convertView);
						rewardImageProgress.setVisibility(View.GONE);
						break;
					}
					// The item image and info icon are hidden first. A local item uses its store
					// bitmap. A non-local item with a cached thumbnail is drawn straight away.
					// Otherwise a spinner shows while the thumbnail and the default zip are
					// downloaded.
					case TFTrainingEventRewardHandler.ITEMS: {

						short storeId = TapFishUtil.parseShort(rewardModel
								.getRewardValue().substring(
										0,
										rewardModel.getRewardValue().indexOf(
												"_")));
						short catId = TapFishUtil.parseShort(rewardModel
								.getRewardValue().substring(
										(rewardModel.getRewardValue().indexOf(
												"_") + 1),
										rewardModel.getRewardValue()
												.lastIndexOf("_")));
						short itemId = TapFishUtil.parseShort(rewardModel
								.getRewardValue().substring(
										rewardModel.getRewardValue()
												.lastIndexOf("_") + 1));
						final StoreVirtualItem storeVirtualItem = TapFishUtil
								.getVirtualItem(storeId, catId, itemId);
						if (storeVirtualItem != null) {
							rewardImage.setVisibility(View.GONE);
							infoImageView.setVisibility(View.GONE);
							Bitmap resourceBitmap=null;
							if (storeVirtualItem.isLocal()) {
								resourceBitmap = TextureManager.getInstance()
										.getNonCachedBitmap(storeVirtualItem,"store");
								rewardImageProgress.setVisibility(View.GONE);
							} else {
								// The cache key is the item's thumbnail path plus "/thumb.png",
								// and the same key is looked up again on the next line to get the
								// bitmap.
								if (TextureManager
										.getInstance()
										.getBitmap(
												storeVirtualItem
														.getThumbnailPath()
														+ "/thumb.png") != null) {
									resourceBitmap = TextureManager.getInstance()
											.getBitmap(
													storeVirtualItem
															.getThumbnailPath()
															+ "/thumb.png");
									
									if(rewardImage!=null){
										rewardImage.setVisibility(View.VISIBLE);
									}
									if(rewardImageProgress!=null){
										rewardImageProgress.setVisibility(View.INVISIBLE);
									}
									
									boolean achieved = rewardModelList.get(position).isAchieved();
									// Claimed or achieved rewards get a full-colour thumbnail with
									// a tick, and others get a grey thumbnail with an info icon.
									// setBitmapAndValue runs after this block and sets the final
									// visibility of the tick, info icon and claim button, but
									// since it gets setBitmap false for non-local items, this
									// block is what draws the image.
									if (rewardModel.isClaimed()) {
											infoImageView.setVisibility(View.GONE);
										tickImage.setVisibility(View.VISIBLE);
										originalImage(rewardImage, resourceBitmap);
									} else {
										if (achieved) {
												infoImageView.setVisibility(View.GONE);
											tickImage.setVisibility(View.VISIBLE);
											originalImage(rewardImage, resourceBitmap);
										} else {
											infoImageView.setVisibility(View.VISIBLE);
											tickImage.setVisibility(View.GONE);
											grayOut(rewardImage, resourceBitmap);
										}
									}
								}else{
										// thumbnail not cached yet: download it and refresh the row when done
										rewardImageProgress.setVisibility(View.VISIBLE);
										
										// When the download succeeds, the thumbnail is read back
										// from the texture cache, the same claimed, achieved or
										// grey state is applied, and the list is refreshed. When
										// it fails, the image is hidden and the spinner stays
										// visible. The other callbacks do nothing.
										MultiResourceDownloader mr=new MultiResourceDownloader(new MultiResourceDownloadListener(){

											@Override
											public void onDownloadingStart() {
												
											}

											@Override
											public void onTotalProgress(int total_progress) {
												
											}

											@Override
											public void onSuccess(IStoreModel storevirtualItem) {
												
												Bitmap resourceBitmap = TextureManager.getInstance()
														.getBitmap(storevirtualItem.getThumbnailPath()+"/thumb.png");
												
												
														if(rewardImage!=null){
															rewardImage.setVisibility(View.VISIBLE);
														}
														if(rewardImageProgress!=null){
															rewardImageProgress.setVisibility(View.INVISIBLE);
														}
														
														boolean achieved = rewardModelList.get(position).isAchieved();
														if (rewardModel.isClaimed()) {
																infoImageView.setVisibility(View.GONE);
															tickImage.setVisibility(View.VISIBLE);
															originalImage(rewardImage, resourceBitmap);
														} else {
															if (achieved) {
																	infoImageView.setVisibility(View.GONE);
																tickImage.setVisibility(View.VISIBLE);
																originalImage(rewardImage, resourceBitmap);
															} else {
																infoImageView.setVisibility(View.VISIBLE);
																tickImage.setVisibility(View.GONE);
																grayOut(rewardImage, resourceBitmap);
															}
														}
											
												// Refreshing rebinds the visible rows, and on that
												// pass the thumbnail is found in the cache and drawn
												// without another download.
												if(rewardListAdapter !=null){
													rewardListAdapter.notifyDataSetChanged();
												}
											}

											@Override
											public void onFail(IStoreModel storeItemModel,
													Constants.StatusType statusType, String error_msg) {
											
												if(rewardImage!=null){
													rewardImage.setVisibility(View.INVISIBLE);
												}
												if(rewardImageProgress!=null){
													rewardImageProgress.setVisibility(View.VISIBLE);
												}
												
											}

											@Override
											public void onDownloadingFinished(
													int no_of_failed_request,
													int no_of_success_request) {
												
											}});
											
										// The thumbnail and the item's default zip are requested
										// together in one fetch through the same listener.
										ResourceDownloadRequest request = new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, storeVirtualItem);
										ResourceDownloadRequest zipRequest = new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, storeVirtualItem);
									
										ArrayList<ResourceDownloadRequest> request_list = new ArrayList<ResourceDownloadRequest>();
										request_list.add(request);
										request_list.add(zipRequest);
										mr.fetchStoreItems(request_list);
									}
							}

							// setBitmap is true only for local items. For a non-local item the
							// helper sets only visibility and listeners, and resourceBitmap is
							// null when the thumbnail was not yet cached.
							setBitmapAndValue(rewardModel, claimButton,
									position, infoImageView, resourceBitmap,
									rewardImage, mainLayout, storeVirtualItem.isLocal(), tickImage,
									convertView);

						}
						break;
					}
				}
		}
		return convertView;
	}
	/**
	 * A colour matrix with saturation 0 maps every pixel to grey. The bitmap is set first and the
	 * filter applied on top.
	 */
	private void grayOut(ImageView rewardImage,Bitmap bitmap)
    {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        rewardImage.setImageBitmap(bitmap);
        rewardImage.setColorFilter(filter);
    }
	/**
	 * Saturation 1 gives the identity matrix, so this still replaces any grey filter that a
	 * recycled row was left with.
	 */
	private void originalImage(ImageView rewardImage,Bitmap bitmap)
    {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        rewardImage.setImageBitmap(bitmap);
        rewardImage.setColorFilter(filter);
    }

	/**
	 * The claimed flag is checked first, so a claimed reward shows as claimed whatever its
	 * achieved flag says. Otherwise the achieved flag picks between the claimable and locked
	 * states.
	 */
	private void setBitmapAndValue(final TFTrainingEventRewardModel rewardModel,
			Button claimButton, int position, ImageView infoImageView,Bitmap bitmap,
			ImageView rewardImage, RelativeLayout mainLayout, boolean setBitmap,
			ImageView tickImage, View convertView) {
	
		if (rewardModel.isClaimed()) {
			setAcheivedAndClaimed(claimButton, rewardImage, bitmap, setBitmap,
					mainLayout, tickImage, infoImageView, rewardModel, convertView);
		} else {

			if (rewardModel.isAchieved()) {

				setAcheivedAndNotClaimed(mainLayout, rewardImage, bitmap,
						claimButton, setBitmap, tickImage, infoImageView, rewardModel,convertView);
			} else {
				setNotAcheivedAndNotClaimed(claimButton, infoImageView,
						rewardImage, bitmap, setBitmap, mainLayout, rewardModel,tickImage,convertView);
			}
		}
	}

	/**
	 * Locked state: no claim button, an info icon, the plain bar background and a grey image.
	 * Tapping the row still opens the info popup.
	 */
	private void setNotAcheivedAndNotClaimed(Button claimButton, ImageView infoImageView,
			ImageView rewardImage,Bitmap bitmap, boolean setBitmap,
			RelativeLayout mainLayout, TFTrainingEventRewardModel rewardModel,
			ImageView tickImage, View convertView) {
		claimButton.setVisibility(View.GONE);
		infoImageView.setVisibility(View.VISIBLE);
		tickImage.setVisibility(View.GONE);
		RewardsOnClickListener rewardsOnClickListener = new RewardsOnClickListener(
				rewardModel);
		convertView.setOnClickListener(rewardsOnClickListener);
		// setBackgroundResource can replace the view's padding with the drawable's own, so the
		// 5-pixel padding is set again afterwards.
		if (mainLayout != null) {
			mainLayout
					.setBackgroundResource(R.drawable.trainingevent_side_panel_bar);
			mainLayout
					.setPadding(5,
							5,
							5,
							5);
		}

		if (setBitmap) {
			grayOut(rewardImage, bitmap);
			rewardImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Claimed state: the tick replaces both the claim button and the info icon, and the image
	 * returns to full colour when setBitmap is true.
	 */
	private void setAcheivedAndClaimed(Button claimButton,
			ImageView rewardImage,Bitmap bitmap, boolean setBitmap,
			RelativeLayout mainLayout, ImageView tickImage,
			ImageView infoImageView, TFTrainingEventRewardModel rewardModel, 
			View convertView) {
		claimButton.setVisibility(View.GONE);
		infoImageView.setVisibility(View.GONE);
		tickImage.setVisibility(View.VISIBLE);
		RewardsOnClickListener rewardsOnClickListener = new RewardsOnClickListener(
				rewardModel);
		convertView.setOnClickListener(rewardsOnClickListener);
		if (setBitmap) {
			originalImage(rewardImage, bitmap);
			rewardImage.setVisibility(View.VISIBLE);
		}
		if (mainLayout != null) {
			mainLayout
					.setBackgroundResource(R.drawable.trainingevent_side_panel_bar);
			mainLayout
					.setPadding(5,
									5,
									5,
									5);
		}
	}

	/**
	 * Claimable state: the claim button is shown and the row gets the selected bar background, so
	 * it stands out from locked and claimed rows.
	 */
	private void setAcheivedAndNotClaimed(RelativeLayout mainLayout,ImageView rewardImage,
			Bitmap bitmap,Button claimButton, boolean setBitmap, ImageView tickImage,
			ImageView infoImageView, TFTrainingEventRewardModel rewardModel, View convertView) {
		claimButton.setVisibility(View.VISIBLE);
		infoImageView.setVisibility(View.GONE);
		tickImage.setVisibility(View.GONE);
		RewardsOnClickListener rewardsOnClickListener = new RewardsOnClickListener(
				rewardModel);
		convertView.setOnClickListener(rewardsOnClickListener);
		if (mainLayout != null) {
			mainLayout
					.setBackgroundResource(R.drawable.trainingevent_side_panel_bar_selected);
			mainLayout
					.setPadding(5, 5, 5, 5);
		}

		if (setBitmap) {
			originalImage(rewardImage, bitmap);
			rewardImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Row tap handler that shows an info popup for the reward. The tapped view stays unclickable
	 * and the shared flag stays set until InfoListener reports that the popup was dismissed.
	 */
	private class RewardsOnClickListener implements View.OnClickListener {

		private TFTrainingEventRewardModel rewardModel = null;

		public RewardsOnClickListener(TFTrainingEventRewardModel rewardModel) {
			this.rewardModel = rewardModel;
		}

		@Override
		public void onClick(final View v) {
			if(itemClicked==false){
				itemClicked=true;
				v.setClickable(false);
				if (rewardModel != null) {

					switch (rewardModel.getRewardType()) {
						case TFTrainingEventRewardHandler.COINS:{
						
							Bitmap image = TextureManager.getInstance().getBitmap("reward_coins");
							// For a reward value of 500 the popup reads "Earn 500 Coins".
							String text = "Earn "+ rewardModel.getRewardValue()+" Coins";
						
								PopUpManager.getInstance().show(ItemInfoPopUp.class,
										image, text,new InfoListener(v));
							break;
						}
						case TFTrainingEventRewardHandler.BUCKS: {
							Bitmap image = TextureManager.getInstance().getBitmap("reward_bucks");
							String text = "Earn "+ rewardModel.getRewardValue()+" Bucks";
						
								PopUpManager.getInstance().show(ItemInfoPopUp.class,
										image, text,new InfoListener(v));
						

							break;
						}
						case TFTrainingEventRewardHandler.XP: {
							Bitmap image = TextureManager.getInstance().getBitmap("reward_xp");
							String text = "Earn "+ rewardModel.getRewardValue()+" XP";
							
								PopUpManager.getInstance().show(ItemInfoPopUp.class,
										image, text,new InfoListener(v));
							
							
							break;
						}
						// Parsed the same way as on the claim path, from "store_category_item".
						case TFTrainingEventRewardHandler.ITEMS: {
							short storeId = TapFishUtil.parseShort(rewardModel
									.getRewardValue()
									.substring(
											0,
											rewardModel.getRewardValue().indexOf(
													"_")));
							short catId = TapFishUtil.parseShort(rewardModel
									.getRewardValue().substring(
											(rewardModel.getRewardValue()
													.indexOf("_") + 1),
											rewardModel.getRewardValue()
													.lastIndexOf("_")));
							short itemId = TapFishUtil.parseShort(rewardModel
									.getRewardValue().substring(
											rewardModel.getRewardValue()
													.lastIndexOf("_") + 1));

							StoreVirtualItem storeVirtualItem = TapFishUtil
									.getVirtualItem(storeId, catId, itemId);

							if (storeVirtualItem != null) {
								// Items whose store-visible id is 1 open the popup with the
								// "default" argument, and all others use "2".
								if(storeVirtualItem.getStoreVisibleId() == 1)
									
									PopUpManager.getInstance().show(ItemInfoPopUp.class,
											storeVirtualItem, "default", storeVirtualItem.getName(),new InfoListener(v));
								 else
			
									PopUpManager.getInstance().show(ItemInfoPopUp.class,
											storeVirtualItem, "2", storeVirtualItem.getName(),new InfoListener(v));
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Logs a claim event only when both the event id and name are non-null, using the fixed code
	 * "6" with the label "CLAIMING REWARD".
	 */
	private void logFlurryEventClaimReward() {

		String id = TFTrainingEventHandler.getInstance().getEventId();
		String name = TFTrainingEventHandler.getInstance().getEventName();

		if (id != null && name != null) {
			FlurryHandler
					.logFlurryEventTrainingFestivalAction(
							id,
							name,
							"6",
							"CLAIMING REWARD");
		}
	}
	
	 /**
	  * Shared listener for the connection and disk-space error dialogs; pressing OK just hides the
	  * dialog.
	  */
	 DialogNotificationListener unableToPreview = new DialogNotificationAdapter() {
		 @Override
			public void onOk() {
				DialogManager.getInstance().hide();
			}
		};
		/**
		 * Passed to each info popup; when the popup is dismissed, it makes the tapped view
		 * clickable again and clears the shared flag so other rows respond.
		 */
		private class InfoListener extends ItemInfoAdapter{
			private View view = null;
			public InfoListener(View v){
				view = v;
			}
			@Override	
			public void onDismissListener(){
				view.setClickable(true);
				itemClicked=false;
				
			}
		}
}
