/*
 * Shows a breeding event's rewards in a full-screen dialog with an overall progress bar, the time
 * left, and one cell per reward that goes from grayed, to counting, to claimable, to ticked as
 * offspring are bred. One lazily built instance inflates the layout once. Each show() disables the
 * game's other operations, refreshes the progress and rebuilds the cells, and dismissal re-enables
 * them and frees the icons cached while the dialog was open. A claim runs from a cell's button,
 * through an optional resource download, to an award dialog whose OK grants the reward, marks it
 * claimed and closes this dialog. The actionsEnabled flag, set through actionOnUI, lets only one
 * action run at a time, and each path turns it back on when its popup closes.
 */
package com.zaldano.dreamfishseasons.breedingevent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.breedingevent.ItemInfoListener;
import com.zaldano.dreamfishseasons.breedingevent.TFAwardAlertDialog;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventRewardModel;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventStoreItem;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.ItemInfoPopUp;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that serves as its own click, key and dismiss listener, so the header buttons and the
 * dialog report straight back to this instance.
 */
public class BreedingEventRewardsUI implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener 
{
	
	
	/**
	 * Kept until onDestroy clears it, so the views built in the constructor live across many
	 * show() calls.
	 */
	private static BreedingEventRewardsUI instance			=	null;
	private Dialog dialog									=	null;
	
	private View view										=	null;
	private LayoutInflater layoutInflater					=	null;
	private Button closeButton 								=	null;
	private Button breedNowButton							=	null;
	private Button tutorialButton							=	null;	
	private TextView breedingEventTitleText					=	null;
	private TextView breedingEventMessageText				=	null;
	private TextView breedingEventProgressText				=	null;
	private TextView breedingEventLimitedTimeText			=	null;
	private TextView breedingEventRemainingTimeText			=	null;
	private ImageView progressImage 						= 	null;
	private ImageView progressImageBackground 				= 	null;
	
	private RelativeLayout breedingEventInnerLayout			=	null;
	private RelativeLayout breedingEventMainHeaderBar		= 	null;
	
	private LinearLayout rewardsListLayout					=	null;
	/**
	 * Shared layout params for the progress filler: its height comes from the filler's XML params
	 * and only its width changes on each refresh.
	 */
	private RelativeLayout.LayoutParams progressParams		=	null;
	
	/**
	 * Full-color icons keyed by item, filled by setBitmap and its download callbacks and read
	 * again by showAwardRewardUI; emptied, and each bitmap unregistered, in onDismiss.
	 */
	private	HashMap<StoreVirtualItem, Bitmap>	bitmaps 		= null;
	/**
	 * Grayscale copies used for locked cells, built from the color bitmap when that is already
	 * cached; emptied together with bitmaps on dismiss.
	 */
	private	HashMap<StoreVirtualItem, Bitmap>	grayedBitmaps	= null;
	
	/**
	 * Gates the claim and preview listeners, which are not disabled through setEnabled the way the
	 * three header buttons are.
	 */
	private boolean actionsEnabled							=	true;
	
	/**
	 * Builds everything once: inflates and scales the layout, looks up the views, sets fonts and
	 * listeners, and wraps the view in a Dialog. The event title is read only here, so it stays
	 * whatever the current event item was when the instance was first built, until onDestroy lets
	 * a new one be made.
	 */
	private BreedingEventRewardsUI()
	{
		layoutInflater				=	(LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view						=	layoutInflater.inflate(R.layout.breedingevent_rewards, (ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
		
		ViewFactory viewFactory			=	ViewFactory.getInstance();
		breedingEventInnerLayout		=	(RelativeLayout) view.findViewById(R.id.breedingEventInnerLayout);
		viewFactory.scaleView(breedingEventInnerLayout);
		breedingEventMainHeaderBar		=	(RelativeLayout) view.findViewById(R.id.breedingEventMainHeaderBar);
		viewFactory.scaleView(breedingEventMainHeaderBar);
		breedingEventTitleText			=	(TextView)		view.findViewById(R.id.breedingEventTitle);
		breedingEventMessageText		=	(TextView)		view.findViewById(R.id.breedingEventMessage);
		breedingEventProgressText		=	(TextView)		view.findViewById(R.id.breedingEventProgressMessage);
		breedingEventLimitedTimeText	=	(TextView)		view.findViewById(R.id.breedingEventLimitedTime);
		breedingEventRemainingTimeText	=	(TextView)		view.findViewById(R.id.breedingEventRemainingTime);
		closeButton						=	(Button)		view.findViewById(R.id.breedingEventMainCloseButton);
		breedNowButton					=	(Button)		view.findViewById(R.id.breedingEventBreedFishButton);
		tutorialButton					=	(Button)		view.findViewById(R.id.breedingEventHelpButton);
		progressImage					=	(ImageView)		view.findViewById(R.id.breedingEventProgressBarFiller);
		progressImageBackground			=	(ImageView)		view.findViewById(R.id.breedingEventProgressBarBg);

		rewardsListLayout				=	(LinearLayout)		view.findViewById(R.id.breedingEventRewardListLayout);
		
		// Width starts at 0 and is recomputed in setOffspringsProgress; the 2-pixel margins inset
		// the filler inside its background image.
		progressParams	=	new RelativeLayout.LayoutParams(0,progressImage.getLayoutParams().height);
		progressParams.leftMargin		=	2;
		progressParams.rightMargin		=	2;
		progressParams.topMargin		=	2;
		progressParams.bottomMargin		=	2;
		
		GameUIManager gameUIManager		=	new GameUIManager();
		
		gameUIManager.setTypeFace(breedingEventTitleText, Typeface.NORMAL);
		gameUIManager.setTypeFace(breedingEventMessageText, Typeface.NORMAL);
		gameUIManager.setTypeFace(breedingEventProgressText, Typeface.NORMAL);
		gameUIManager.setTypeFace(breedingEventLimitedTimeText, Typeface.NORMAL);
		gameUIManager.setTypeFace(breedingEventRemainingTimeText, Typeface.NORMAL);
		
		closeButton.setOnClickListener(this);
		breedNowButton.setOnClickListener(this);
		tutorialButton.setOnClickListener(this);
		
		if (view != null)
			view.setDrawingCacheEnabled(false);
		if (closeButton != null)
			closeButton.setDrawingCacheEnabled(false);
		if (breedNowButton != null)
			breedNowButton.setDrawingCacheEnabled(false);
		if (tutorialButton != null)
			tutorialButton.setDrawingCacheEnabled(false);
		if (breedingEventTitleText != null)
			breedingEventTitleText.setDrawingCacheEnabled(false);
		if (breedingEventMessageText != null)
			breedingEventMessageText.setDrawingCacheEnabled(false);
		if (breedingEventProgressText != null)
			breedingEventProgressText.setDrawingCacheEnabled(false);
		if (breedingEventLimitedTimeText != null)
			breedingEventLimitedTimeText.setDrawingCacheEnabled(false);
		if (breedingEventRemainingTimeText != null)
			breedingEventRemainingTimeText.setDrawingCacheEnabled(false);
		
		if (breedingEventInnerLayout != null)
			breedingEventInnerLayout.setDrawingCacheEnabled(false);
		if (breedingEventMainHeaderBar != null)
			breedingEventMainHeaderBar.setDrawingCacheEnabled(false);

		progressImage.setDrawingCacheEnabled(false);
		progressImageBackground.setDrawingCacheEnabled(false);
		
		breedNowButton.setTypeface(gameUIManager.getFontTypeFace(), Typeface.NORMAL);
		
		// The dialog reports back keys and dismissal, and onDismiss is where every close path,
		// whether the close button, Breed Now or a claim's OK, releases resources and re-enables
		// the game.
		dialog	=	new Dialog(BaseActivity.getContext(),R.style.preview_no_animation);
		dialog.setContentView(view);
		dialog.setOnKeyListener(this);
		dialog.setOnDismissListener(this);
		
		TFBreedingEventStoreItem storeItem	=	TFBreedingEventHandler.getInstance().getCurrentEventItem();
		breedingEventTitleText.setText(""+storeItem.getEventName());
		breedingEventLimitedTimeText.setText("A Limited Time Event:");
		bitmaps			= new HashMap<StoreVirtualItem, Bitmap>();
		grayedBitmaps	= new HashMap<StoreVirtualItem, Bitmap>();
		
		breedingEventMessageText.setText("Breed and Find the offsprings below to claim exclusive rewards!");
	}
	
	/**
	 * Not synchronized; it is called from UI code, and the constructor inflates views, so it
	 * belongs on the main thread.
	 */
	public static BreedingEventRewardsUI getInstance()
	{
		if (instance	==	null) {
			instance	=	new BreedingEventRewardsUI();
		}
		return instance;
	}
	
	/**
	 * Order matters: game operations are disabled before the dialog appears and are enabled again
	 * only in onDismiss, and the progress and cell list are rebuilt on each show so that counts
	 * and claims made elsewhere appear.
	 */
	public void show(){
		
    	TapFishUtil.callSystemGCAndFinalization();
		if (view != null) {
			TapFishActivity.getActivity().DisableAllOperations();
			actionOnUI(true);
			
			// The handler returns seconds, so the value is scaled to milliseconds for getTime; for
			// example 3600 becomes 3600000.
			long remainingTime			=	TFBreedingEventHandler.getInstance().getTimeRemainingForEventVItem(null);
			breedingEventRemainingTimeText.setText(TapFishUtil.getTime(remainingTime * 1000));
			
			setOffspringsProgress();
			
			showOffsprings();
			dialog.show();
		}
	}	
	
	/**
	 * Builds one reward cell in one of three states. With isEnabled false it shows only the grayed
	 * offspring icon. While fewer offspring than needed are bred it shows the count, the offspring
	 * icon and a preview trigger. Once complete it shows the reward image and either a tick, when
	 * already claimed, or a claim button.
	 */
	public View generateOffspringView(String offspringId, String offspringCount, boolean isEnabled)
	{
		
		TFBreedingEventRewardModel model		= TFBreedingEventHandler.getInstance().getRewardModelForClaimWithStoreId(offspringId,null); 
		HashMap<String, Object> reward			= TFBreedingEventHandler.getInstance().getCurrentEventItem().getOffspringRewardWith(offspringId);
		// The reward map is expected to carry reward_type and offspring_vitem; reward_vitem is
		// read only for the virtualitem type.
		String rewardType						= (String) reward.get("reward_type");
		StoreVirtualItem virtualItem			= null;
		
		if(rewardType.equals("virtualitem")) {
			virtualItem							= (StoreVirtualItem) reward.get("reward_vitem");
		}
		
		StoreVirtualItem offspringVItem			= (StoreVirtualItem) reward.get("offspring_vitem");
		LayoutInflater layoutInflater			= (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView 							= layoutInflater.inflate(R.layout.breedingevent_reward_container, null );
		ViewFactory.getInstance().scaleView(rootView);
		TextView rewardText						= (TextView)	rootView.findViewById(R.id.breedingEventRewardText);
		Button rewardClaim						= (Button)	rootView.findViewById(R.id.breedingEventClaimRewardButton);
		ImageView rewardImage					= (ImageView)	rootView.findViewById(R.id.thumbnailImage);
		ImageView rewardInfo					= (ImageView)	rootView.findViewById(R.id.infoImage);
		ProgressBar rewardProgressBar			= (ProgressBar)	rootView.findViewById(R.id.loading);
		TextView offspringCountText				= (TextView)	rootView.findViewById(R.id.breedingEventRewardInfo);
		ImageView centerImage					= (ImageView)	rootView.findViewById(R.id.breedingEventCenterImage);
		RelativeLayout innerLayout				= (RelativeLayout)	rootView.findViewById(R.id.innerLayout);
		
		GameUIManager gameUIManager				=	new GameUIManager();
		gameUIManager.setTypeFace(rewardText, Typeface.NORMAL);
		gameUIManager.setTypeFace(offspringCountText, Typeface.NORMAL);

		if(!isEnabled) {
			rewardInfo.setVisibility(View.INVISIBLE);
			rewardText.setVisibility(View.INVISIBLE);
			centerImage.setVisibility(View.INVISIBLE);
			rewardClaim.setVisibility(View.INVISIBLE);
			rewardProgressBar.setVisibility(View.INVISIBLE);
			offspringCountText.setVisibility(View.INVISIBLE);
			rewardImage.setVisibility(View.VISIBLE);
			setBitmap(offspringVItem, rewardImage, rewardProgressBar, true);
		}
		else {
			rewardText.setText(offspringVItem.getName());
			rewardText.setVisibility(View.VISIBLE);
			
			int countBred		= TFBreedingEventHandler.getInstance().getCountForOffspringWithStoreId(offspringId,null); 
			int neededCount		= TapFishUtil.parseInt(offspringCount);
			
			// Clamps the bred count so the label never reads above its target, and anything bred
			// beyond it counts as complete; for example 7 bred of 5 needed becomes 5 and takes the
			// complete branch.
			if(countBred > neededCount) {
				countBred		= neededCount;
			}
			
			if(countBred < neededCount){
				rewardClaim.setVisibility(View.INVISIBLE);
				offspringCountText.setVisibility(View.VISIBLE);
				offspringCountText.setText(""+countBred+"/"+neededCount);
				rewardImage.setVisibility(View.VISIBLE);
				setBitmap(offspringVItem, rewardImage, rewardProgressBar, false);
				rewardInfo.setVisibility(View.VISIBLE);
				rewardInfo.setTag(offspringVItem);
				centerImage.setVisibility(View.INVISIBLE);
				rewardProgressBar.setVisibility(View.INVISIBLE);
				rewardInfo.setOnClickListener(previewClickListener);
				//Set info as a tag in inner layout to trigger preview
				innerLayout.setTag(offspringVItem);
				innerLayout.setOnClickListener(previewClickListener);
			}
			else {
				offspringCountText.setVisibility(View.INVISIBLE);
				rewardInfo.setVisibility(View.INVISIBLE);
				// Picks the reward image by type: item rewards go through the icon cache or a
				// download, and bucks, coins and xp use fixed textures that onDismiss releases.
				// Other types leave the image unset.
				if(rewardType.equals("virtualitem")) {
					StoreVirtualItem vItem = (StoreVirtualItem) reward.get("reward_vitem");
					setBitmap(vItem, rewardImage, rewardProgressBar, false);
				}
				else if(rewardType.equals("bucks")) {
					rewardImage.setImageBitmap(TextureManager.getInstance().getBitmap("reward_bucks"));
					rewardProgressBar.setVisibility(View.GONE);
				}
				else if(rewardType.equals("coins")) {
					rewardImage.setImageBitmap(TextureManager.getInstance().getBitmap("reward_coins"));
					rewardProgressBar.setVisibility(View.GONE);
				}
				else if(rewardType.equals("xp")) {
					rewardImage.setImageBitmap(TextureManager.getInstance().getBitmap("reward_xp"));
					rewardProgressBar.setVisibility(View.GONE);
				}
				
				if(model.isClaimed) {
					rewardClaim.setVisibility(View.INVISIBLE);
					centerImage.setImageBitmap(TextureManager.getInstance().getBitmap("tic"));
					centerImage.setVisibility(View.VISIBLE);
				}
				else {
					centerImage.setVisibility(View.INVISIBLE);
					rewardClaim.setVisibility(View.VISIBLE);
					// The reward map travels as the button's tag, so the listener reads its type,
					// value and item from the clicked view.
					rewardClaim.setTag(reward);
					rewardClaim.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Actions are disabled before any work, so a second tap while the
							// download or award dialog is pending does nothing; each outcome path
							// re-enables them.
							if(actionsEnabled)
							{
								actionOnUI(false);
								
								final HashMap<String, Object> reward 	= (HashMap<String, Object>) v.getTag();
								final String rewardType 				= (String) reward.get("reward_type");
								int value								= 0; 
								if(!rewardType.equals("virtualitem")) {
									// Only the non-item types carry a numeric reward_value, and
									// Integer.parseInt throws NumberFormatException if it is not a
									// plain integer. Item rewards keep 0.
									value	= Integer.parseInt((String) reward.get("reward_value"));
								}
								final int rewardValue					= value;
								final StoreVirtualItem rewardItem 		= (StoreVirtualItem)(reward.get("reward_vitem"));
								if(rewardItem != null) {
									// A non-local item with an empty path has no resources on the
									// device yet, so they are downloaded before the award dialog
									// can show the item.
									if(!rewardItem.isLocal() && rewardItem.getPath().equalsIgnoreCase("")) {
										ArrayList<StoreVirtualItem> virtualItemsToDownload 	= new ArrayList<StoreVirtualItem>();
										virtualItemsToDownload.add(rewardItem);
										DownloadResourcesDialog.getInstance().downloadResources(virtualItemsToDownload, "Downloading Resources ...", new DownloadResourcesListener()
										{
											@Override
											public void onDownloadStart(){ }

											@Override
											public void onDownloadSuccess(){
												// The download callback is posted to the main looper
												// because showAwardRewardUI creates and shows a
												// dialog.
												new Handler(Looper.getMainLooper()).post(new Runnable() {
													@Override
													public void run() {
														showAwardRewardUI(model,rewardType,rewardValue,rewardItem);
													}
												});
											}

											@Override
											public void onDownloadFailure(String reason)
											{
												// The failure reason is matched on a fixed text to
												// pick the storage message over the generic
												// connection one; in either case actions are
												// re-enabled so the user can try again.
												if(reason != null && reason.equalsIgnoreCase("No space left on device")) {
													DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, unableToPreview);
												}
												else {
													DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK",null, true, false, unableToPreview);

												}
												actionOnUI(true);
											}	
										},true);
									}
									else {
										showAwardRewardUI(model,rewardType,rewardValue,rewardItem);
									}
								}
								else {
									showAwardRewardUI(model,rewardType,rewardValue,rewardItem);
								}
							}
						}
					});
				}
			}
		}		
		return rootView;
	}
	
	/**
	 * Listener for the award dialog. Its type, value and item fields are filled in by
	 * showAwardRewardUI right after construction, and the cancel, close and dismiss paths only
	 * re-enable actions.
	 */
	private class TFAwardAlartListener implements DialogNotificationListener 
	{
		private int rewardValue									= 0;
		private String rewardType								= "";
		private StoreVirtualItem virtualItem					= null;
		private TFBreedingEventRewardModel rewardModel			= null;
		private TFAwardAlertDialog dialog						= null;
		
		public TFAwardAlartListener(TFBreedingEventRewardModel model,TFAwardAlertDialog dialog)
		{
			rewardModel		= model;
			this.dialog		= dialog;
		}
		
		@Override
		public void onCancel() {
			BreedingEventRewardsUI.this.actionOnUI(true);
		}

		@Override
		public void onClose() {
			BreedingEventRewardsUI.this.actionOnUI(true);
		}

		@Override
		public void onDismiss() {
			BreedingEventRewardsUI.this.actionOnUI(true);
		}

		@Override
		public void onOk() {
			
			BreedingEventRewardsUI.this.hide();
			dialog.hide();
			
			if(rewardType.equals("virtualitem")) {
				TapFishUtil.claimReward(virtualItem, false, true, true, true);
			}
			else if(rewardType.equals("bucks")) {
				new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", ""+rewardValue, GameUIManager.screenWidth/2f, GameUIManager.screenHeight/2f, "bucks");
			}
			else if(rewardType.equals("coins")) {
				new TFRewardAnimationHandler().awardAnimation("reward_coin", ""+rewardValue, GameUIManager.screenWidth/2f, GameUIManager.screenHeight/2f, "coins");
			}
			else if(rewardType.equals("xp")) {
				new TFRewardAnimationHandler().awardAnimation("xp_star", ""+rewardValue, GameUIManager.screenWidth/2f, GameUIManager.screenHeight/2f, "_xp");
			}
			
			TFBreedingEventStoreItem item				= TFBreedingEventHandler.getInstance().getCurrentEventItem();
			TFBreedingEventHandler.getInstance().setRewardClaimedWithModel(rewardModel);
			
			// Logged as type-value, for example coins-500; item rewards log virtualitem-0 because
			// their value stays 0.
			String rewardInfo		=	rewardType + "-"+rewardValue;
			FlurryHandler.logFlurryEventBreedingEventAction(item.getObjectId(),item.getEventName(), 
					TapFishUtil.getNameOfEventActionOfType(TapFishConstant.kEventActionType.kEventActionTypeCollectRewardX), TapFishConstant.kEventActionType.kEventActionTypeCollectRewardX.num, rewardInfo);
		}
	}
	
	/**
	 * Rebuilds the reward list from scratch on each show. Cells are laid out in key order, and the
	 * first cell is always enabled. For example, needs of 5, 5 and 5 with 5, 2 and 0 bred give two
	 * enabled cells (complete, then counting) and a grayed third, since the second is not
	 * finished.
	 */
	private void showOffsprings() {
		rewardsListLayout.removeAllViews();
		
		HashMap<String, HashMap<String,Object>> rewards			= TFBreedingEventHandler.getInstance().getCurrentEventItem().getRewardItems();
		List<String> keys 										= new ArrayList<String>(rewards.keySet());
		// The keys are sorted with TapFishUtil.StringNumbersArrayComparator, which decides which
		// reward unlocks first, because a HashMap's key order is unspecified.
		Collections.sort(keys,new TapFishUtil.StringNumbersArrayComparator());
		
		boolean isNextCellEnabled								= true;
		
		for (String key : keys) {
			HashMap<String, Object> reward						= rewards.get(key);
			String offspringId 									= (String) reward.get("offspring_id");
			String count 										= (String) reward.get("offspring_count");
			
			int neededCount										= TapFishUtil.parseInt(count);
			TFBreedingEventRewardModel rewardModel				= TFBreedingEventHandler.getInstance().getRewardModelForClaimWithStoreId(offspringId,null);
			
			int breedCount										= TFBreedingEventHandler.getInstance().getCountForOffspringWithStoreId(offspringId, null);
			if(breedCount > neededCount) {
				breedCount										= neededCount;
			}
			
			// The cell is built with the enabled state carried from the previous cell, before that
			// state is updated for the next one.
			View view											= generateOffspringView(offspringId,""+neededCount, isNextCellEnabled);
			// The next cell is only enabled once this one is complete
			if(!(isNextCellEnabled && (rewardModel.isClaimed || breedCount >= neededCount))) {
				isNextCellEnabled								= false;
			}
			rewardsListLayout.addView(view);
		}
	}
	
    /**
     * Cancelling, rather than hiding, ends in onDismiss, which every close path needs for cleanup
     * and to re-enable the game.
     */
    private void hide() {
    	dialog.cancel();
    }
    
	/**
	 * Actions are disabled first; each branch re-enables them on its own exit path: close and
	 * Breed Now through onDismiss, help through the tutorial listener's onDismiss, and unknown ids
	 * at once.
	 */
	@Override
	public void onClick(View view) {
		this.actionOnUI(false);
		switch (view.getId()) {
		case R.id.breedingEventMainCloseButton:
			hide();
			break;
		case R.id.breedingEventHelpButton:
		{
			ArrayList<String> tutorials				=  TFBreedingEventHandler.getInstance().getCurrentEventItem().getTutorial();
			BreedingEventTutorial eventTutorial		=	 new BreedingEventTutorial();
			eventTutorial.setListener(new BreedingEventTutorialListener());
			eventTutorial.show(tutorials);
		}
			break;
		case R.id.breedingEventBreedFishButton:
			showBreedingUI();
			break;
		default:
			this.actionOnUI(true);
			break;
		}
	}
	
	/**
	 * Single switch for the busy state: it sets the flag that the cell listeners check and enables
	 * or disables the three header buttons to match.
	 */
	private void actionOnUI(boolean enable) {
		actionsEnabled							=	enable;
		closeButton.setEnabled(enable);
		breedNowButton.setEnabled(enable);
		tutorialButton.setEnabled(enable);
	}
	
	/**
	 * Returning true consumes back, menu and search, so the dialog can't be closed or bypassed
	 * with keys and closes only through its own buttons and reward flow.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		return false;
	}
	
	/**
	 * Drops the singleton so the next getInstance builds fresh views, dialog and title against the
	 * current context.
	 */
	public static void onDestroy()
	{
		instance		= null;
	}

	/**
	 * Undoes what show() and the cells set up: it re-enables this UI and the game, releases the
	 * fixed reward textures, and unregisters and clears both icon caches, so the next show
	 * downloads or rebuilds icons again. Errors are logged and not rethrown so that dismissal
	 * always completes.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			BreedingEventRewardsUI.this.actionOnUI(true);
			TapFishActivity.getActivity().EnableAllOperations();
			
			TextureManager.getInstance().releaseCachedResource("breedingevent_question_disable");
			TextureManager.getInstance().releaseCachedResource("breedingevent_question");
			TextureManager.getInstance().releaseCachedResource("reward_bucks");
			TextureManager.getInstance().releaseCachedResource("reward_coins");
			TextureManager.getInstance().releaseCachedResource("reward_xp");
			TextureManager.getInstance().releaseCachedResource("tic");
			
	    	Iterator<StoreVirtualItem> keySet = bitmaps.keySet().iterator();
			while (keySet.hasNext()) {
				StoreVirtualItem key 		 	= keySet.next();
				Bitmap bitmap 					= bitmaps.get(key);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			bitmaps.clear();

			keySet = grayedBitmaps.keySet().iterator();
			while (keySet.hasNext()) {
				StoreVirtualItem key 		 	= keySet.next();
				Bitmap bitmap 					= grayedBitmaps.get(key);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			grayedBitmaps.clear();
		} catch (Exception e) {
			GapiLog.e("BreedingEventRewardsUI",e);
		}
	}
	
	/**
	 * Fills the bar by the share of offspring found over the number of rewards and shows the same
	 * pair as text. It also logs a festival-goal quest action on each call.
	 */
	private void setOffspringsProgress(){
		
		float catchFishCount 	= TFBreedingEventHandler.getInstance().getTotalCountForOffspringWithEventVItem(null);
		TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionCompleteFestivalGoal,"2");
		float totalSize			= TFBreedingEventHandler.getInstance().getCurrentEventItem().getRewardItems().size();
		// For example, 3 found of 8 rewards gives 37.5, truncated to 37. Because the division is
		// in floats, a reward map with no entries gives NaN for 0 found, which casts to 0, instead
		// of throwing.
		int progress			= (int) ((catchFishCount / totalSize) * 100);
		
		// The value is clamped to 0..100, and anything below 2 is shown as an empty bar.
		if(progress > 100) {
			progress			= 100;
		}
		else if(progress < 2) {
			progress			= 0;
		}
		
		breedingEventProgressText.setText(""+(int)catchFishCount+"/"+(int)totalSize);
		// Width is that percentage of the background's layout width; for example 37 percent of 200
		// pixels gives 74.
		progressParams.width = (int) (((float) progress * progressImageBackground.getLayoutParams().width) / 100.0);
		progressImage.setLayoutParams(progressParams);
	}
	
	/**
	 * Closes this dialog, running the onDismiss cleanup, before opening the breeding lab with
	 * argument 2.
	 */
	private void showBreedingUI() {
		hide();
		BreedingLabDialog.getInstance().show(2);
	}
	
	/**
	 * Shared by the info icon and the inner layout of unfinished cells; both carry the offspring
	 * item as their tag, and its parents are shown in an item popup.
	 */
	private View.OnClickListener previewClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			if(actionsEnabled)
			{
				actionOnUI(false);
				// The parent ids must parse as shorts or parseShort throws. The preview opens only
				// when both parent fish are found, and actions come back on when it is dismissed,
				// or at once when it does not open.
				StoreVirtualItem vItem 		= (StoreVirtualItem) v.getTag();
				String parentX				= vItem.getParentX();
				short vItemIdX 				= Short.parseShort(parentX);
				StoreVirtualItem virtualItemX = TapFishUtil.getFishVirtualItemByID(vItemIdX);
				String parentY 				= vItem.getParentY(); 
				short vItemIdY 				= Short.parseShort(parentY);
				StoreVirtualItem virtualItemY = TapFishUtil.getFishVirtualItemByID(vItemIdY);
				
				if(virtualItemX != null && virtualItemY != null) {
					PopUpManager.getInstance().show(ItemInfoPopUp.class, virtualItemX, "1", virtualItemY ,"1","Breed the two fish above to find the offspring.", new ItemInfoListener()
					{
						@Override
						public void onFailure(String reason) {
						}

						@Override
						public void onDismissListener() {
							actionOnUI(true);
						}

						@Override
						public void onClickView() {
						}

						@Override
						public void onClickMessage() {
						}
					});
				}
				else {
					actionOnUI(true);
				}
			}
		}
	};
	
	/**
	 * Listener for the download-failure messages; it only hides the message on OK, since the
	 * failure handler has already re-enabled actions.
	 */
	DialogNotificationListener unableToPreview = new DialogNotificationListener() {

		@Override
		public void onCancel() {}

		@Override
		public void onClose() {}

		@Override
		public void onDismiss() {}

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}
	};
	
	/**
	 * Re-enables actions only when the tutorial is dismissed, matching the disable done in onClick
	 * before it opens.
	 */
	private class BreedingEventTutorialListener implements DialogNotificationListener 
	{
		@Override
		public void onCancel() {}

		@Override
		public void onClose() {}

		@Override
		public void onDismiss() {
			BreedingEventRewardsUI.this.actionOnUI(true);
		}

		@Override
		public void onOk() {}
	}
	
	/**
	 * Resolves an icon through the caches before downloading. A recycled bitmap counts as missing.
	 * For a disabled cell it uses the cached gray copy, else grays a cached color bitmap and
	 * caches the result, else downloads and caches both. For an enabled cell it uses the cached
	 * color bitmap or downloads it.
	 */
	private void setBitmap(final StoreVirtualItem virtualItem, final ImageView imageView, final ProgressBar progressBar, boolean isDisabled)
    {
		if(isDisabled) {
			Bitmap grayedBitmap = grayedBitmaps.get(virtualItem);
			if (grayedBitmap != null && !grayedBitmap.isRecycled()) {
				if (imageView != null) {
					imageView.setImageBitmap(grayedBitmap);
					imageView.setVisibility(View.VISIBLE);
				}
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
			else {
				Bitmap bitmap = bitmaps.get(virtualItem);
				if (bitmap != null && !bitmap.isRecycled()) {
					if (imageView != null) {
						grayedBitmap	= TapFishUtil.convertBitmapToGrayscale(bitmap);
						grayedBitmaps.put(virtualItem, grayedBitmap);
						imageView.setImageBitmap(grayedBitmap);
						imageView.setVisibility(View.VISIBLE);
					}
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
				} 
				else {
					// The download is handed the image view and progress bar, and the listener
					// stores the color bitmap and its gray copy and then puts the gray copy into
					// the view.
					TapFishUtil.downloadStoreItemIcon(virtualItem, "store", imageView, progressBar, 
							new TFStoreItemIconListener()
							{
								@Override
								public void onSuccess(StoreVirtualItem vi, Bitmap bitmap)
								{		
									if(bitmap != null) {
										bitmaps.put(vi, bitmap);
										Bitmap grayedBitmap = TapFishUtil.convertBitmapToGrayscale(bitmap);
										grayedBitmaps.put(virtualItem, grayedBitmap);
										imageView.setImageBitmap(grayedBitmap);
									}
								}

								@Override
								public void onFailure()
								{
								}
							});
				}
			}
		}
		else {
			Bitmap bitmap = bitmaps.get(virtualItem);
			if (bitmap != null && !bitmap.isRecycled()) {
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			} 
			else {
				// Here the listener only stores the downloaded bitmap in bitmaps; nothing in this
				// listener sets it on the view.
				TapFishUtil.downloadStoreItemIcon(virtualItem, "store", imageView, progressBar, 
						new TFStoreItemIconListener()
						{
							@Override
							public void onSuccess(StoreVirtualItem vi, Bitmap bitmap)
							{													
								bitmaps.put(vi, bitmap);
							}

							@Override
							public void onFailure()
							{
							}
						});
			}
		}
    }
	
	/**
	 * Builds the award dialog and its listener and passes type, value and item through the
	 * listener's fields, which onOk later reads. The image and text are picked by type: for an
	 * item reward the image is the icon cached in bitmaps, or null if it was never loaded, and an
	 * unknown type leaves empty text and no image.
	 */
	private void showAwardRewardUI(TFBreedingEventRewardModel model,String rewardType, int rewardValue,StoreVirtualItem rewardVItem)
	{
		TFAwardAlertDialog view								= new TFAwardAlertDialog();
		TFAwardAlartListener listener						= new TFAwardAlartListener(model,view);
		listener.rewardType									= rewardType;
		listener.rewardValue								= rewardValue;
		listener.virtualItem								= rewardVItem;
		String rewardText									= "";
		Bitmap bitmap										= null;
		
		if(rewardType.equals("virtualitem")) {
			bitmap											= bitmaps.get(rewardVItem);
			rewardText										= "You have received " + rewardVItem.getName() + "!";
		}
		else if(rewardType.equals("bucks")) {
			bitmap											= TextureManager.getInstance().getBitmap("reward_bucks");
			rewardText										= "You have received " + (rewardValue) + " Fish Bucks!";
		}
		else if(rewardType.equals("coins")) {
			bitmap											= TextureManager.getInstance().getBitmap("reward_coins");
			rewardText										= "You have received " + (rewardValue) + " Coins!";
		}
		else if(rewardType.equals("xp")) {
			bitmap											= TextureManager.getInstance().getBitmap("reward_xp");
			rewardText										= "You have received " + (rewardValue) + " Xps!";
		}
		view.show("Awesome!", rewardText, "Click Ok to use it!", "Ok", true, "", false, bitmap,true,listener);
	}
}
