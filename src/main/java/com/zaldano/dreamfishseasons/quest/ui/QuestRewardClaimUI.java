/*
 * Shows a dialog congratulating the player on a finished quest, with the quest icon and a row of
 * reward tiles, and then grants the reward when Claim is pressed. show() fills the dialog from a
 * TFQuestStoreItem. loadRewardIcons and addItemToContainer build up to four tiles at a time, and
 * the arrow buttons slide that window across the reward list. Claim cancels the dialog, whose
 * dismiss handler clears the tiles and icon cache. It then downloads any server-side reward items
 * whose path is empty before marking the quest rewarded and starting the reward animation.
 */
package com.zaldano.dreamfishseasons.quest.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.QuestListenerFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil.kRewardType;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.quest.model.TFQuestReward;
import com.zaldano.dreamfishseasons.quest.model.TFQuestStoreItem;
import com.zaldano.dreamfishseasons.rewardanimation.TFQuestRewardAnimationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class QuestRewardClaimUI implements View.OnClickListener, DialogInterface.OnKeyListener,DialogInterface.OnDismissListener{

	
	private Dialog questRewardClaimDialog = null;
	private LayoutInflater layoutInflater = null;
	private View view = null;
	private TextView questName = null;
	private Button questTaskUIClaimButton = null;
	private ImageView questIcon = null;
	private  ProgressBar progressBar2= null;
	private LinearLayout rewardListLayout = null;
	private TFQuestStoreItem questRewardItem = null;
	private HashMap<String,Bitmap> bitmaps = null;
	private Gapi gapi = null;
	/**
	 * Index one past the last reward shown when paging is active, so the visible window is
	 * rewards[count-4 .. count-1]; it is set to 4 only when there are more than four rewards.
	 */
	private short currentDispayItemCount = 0;
	/**
	 * List last passed to loadRewardIcons, read by the arrow handlers to fetch the reward entering
	 * the window.
	 */
	private ArrayList<TFQuestReward> rewards;
	private Button leftArrow,rightArrow;
	
	/**
	 * Constructor Method , initializes the UI and widgets, also sets the 
	 * required ClickListener and the game state.
	*/
	@SuppressWarnings("static-access")
	public QuestRewardClaimUI(){
		
		// Puts the game into pointer-selected state before the dialog is built.
		if(TapFishBaseActivity.getActivity()!=null)
			TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
		
		/** Get the reference of the LayoutInflator
		* Access the XML file to Java file
		* Builds the view to enable user interaction with
		*/
		layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.quest_rewardclaim,(ViewGroup)((Activity) BaseActivity.getContext()).findViewById(R.layout.game));
		
		/** Method call for Resolution Independent 
		 * Scales all the widget size 
		 */
		ViewFactory.getInstance().scaleView(view);
		// Keeps the Gapi singleton so clearImageBitmapHashMap can cancel thumbnail fetches when
		// the dialog closes.
		gapi = gapi.getInstance();
		
		// Wraps the inflated layout in a transparent-styled dialog; the key and dismiss listeners
		// are this object.
		questRewardClaimDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
		questRewardClaimDialog.setContentView(view);
		questRewardClaimDialog.setOnKeyListener(this);
		questRewardClaimDialog.setOnDismissListener(this);
		bitmaps = new HashMap<String,Bitmap>();
		
		/** Quest name text */
		 questName = (TextView) view.findViewById(R.id.questCongrats_questName);
		 
		/** Claim Button Usage: Gives reward associated with Quest */
		 questTaskUIClaimButton = (Button) view.findViewById(R.id.questRewardUiClaimButton);
		
		/** Quest Icon */
		 questIcon = (ImageView) view.findViewById(R.id.questIcon);
		
		/** Progress bar of the Quest Icon */
		 progressBar2 = (ProgressBar) view.findViewById(R.id.questProgressBar2);
		
		/** The layout which adds the dynamically created Rewards(Linear Layout) */
		rewardListLayout = (LinearLayout) view.findViewById(R.id.rewardListLayout);
		 
		/** Arrows to page through the rewards when there are more than four */
		leftArrow = (Button) view.findViewById(R.id.quest_reward_items_left_arrow);
		rightArrow = (Button) view.findViewById(R.id.quest_reward_items_right_arrow);
		
		// Arrows start hidden; loadRewardIcons shows them only when a quest has more than four
		// rewards.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		
		// Applies the same typeface to the button, the three header texts and the quest name.
		new GameUIManager().setTypeFace(questTaskUIClaimButton,0);
		new GameUIManager().setTypeFace(((TextView)view.findViewById(R.id.questHeader)),0);
		new GameUIManager().setTypeFace(((TextView)view.findViewById(R.id.questCongratsText1)),0);
		new GameUIManager().setTypeFace(((TextView)view.findViewById(R.id.questCongratsText2)),0);
		new GameUIManager().setTypeFace(questName,0);
		
		// Only the claim button gets a listener here; the arrow listeners are set while paging.
		questTaskUIClaimButton.setOnClickListener(this);
	}
	
	
	/**
	 * Public Method ,shows the Reward related to the quest
	 */
	public void show(TFQuestStoreItem questRewardItem){
		// Runs a GC pass before new bitmaps are loaded for the dialog, then blocks other game
		// operations until onDismiss enables them again.
		TapFishUtil.callSystemGCAndFinalization();
		if(TapFishBaseActivity.getActivity()!=null)
			TapFishBaseActivity.getActivity().DisableAllOperations();
		// Kept in the field because claimReward and proceedToRewardAnimation read it after the
		// dialog has been cancelled.
		this.questRewardItem = questRewardItem;
		questName.setText(questRewardItem.questName());
		loadRewardIcons(questRewardItem.rewardList());
		// Quest icon uses the "1" texture variant of the quest's store item.
		questIcon.setImageBitmap(TextureManager.getInstance().getBitmap(questRewardItem.getQuestStoreItem_(),"1"));
		progressBar2.setVisibility(View.GONE);
		questRewardClaimDialog.show();
	}
	
	/**
	 * Private method, loads the Icon related to the Reward
	 * 
	 * @param rewards
	 */
	private void loadRewardIcons(ArrayList<TFQuestReward> rewards){
		// Drops tiles from any earlier showing so indexes 0 to 3 match the new list.
		rewardListLayout.removeAllViews();
		// With more than four rewards the window starts at rewards 0 to 3, the left arrow starts
		// disabled, and only the right arrow can be clicked.
		if(rewards.size() > 4){
			this.currentDispayItemCount= 4;
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			leftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
			leftArrow.setOnClickListener(null);
			rightArrow.setOnClickListener(this);
		}
		this.rewards = rewards;
		// Only the first four rewards get tiles now; the rest are added one at a time by the arrow
		// clicks.
		for(int i=0;i<rewards.size();i++){
			if (i< 4)
				addItemToContainer(rewards.get(i),i);
		}
	}
	/**
	 * Hides the dialog box
	 */
	private void hide(){
		if(questRewardClaimDialog != null){
			// cancel() also dismisses the dialog, so onDismiss runs and clears the tiles and
			// cached icons.
			questRewardClaimDialog.cancel();
		}
	}
	/**
	 * Clears the rewards and enables all operations.
	 */
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the tiles and the icon cache and re-enables the game operations that show()
		// disabled.
		rewardListLayout.removeAllViews();
		clearImageBitmapHashMap();
		if(TapFishBaseActivity.getActivity()!=null)
			TapFishBaseActivity.getActivity().EnableAllOperations();
	}

	/**
	 * onKey Event : consumes key presses while the dialog is showing
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Consumes every key-down, including Back, while the dialog is showing, so the player can
		// only leave through Claim.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(questRewardClaimDialog.isShowing())
				return true;
			else
				return false;
		}else
			return false;
	}
	/**
	 * onClick Event
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.questRewardUiClaimButton: 
			// The dialog is cancelled before the claim, so download prompts and the reward
			// animation appear over the game, not over this dialog.
			hide();
			claimReward();
			break;
		case R.id.quest_reward_items_left_arrow :
			// Slides the window left by one. With 6 rewards and count 6 (showing 2 to 5), the tile
			// at slot 3 (reward 5) is removed, reward 6-5=1 goes into slot 0, and count becomes 5.
			// At count 4 the left arrow is disabled.
			rewardListLayout.removeViewAt(3);
			addItemToContainer(rewards.get(currentDispayItemCount - 5), 0);
			currentDispayItemCount--;
			rightArrow.setBackgroundResource(R.layout.breed_right_button_pressed);
			rightArrow.setOnClickListener(this);
			if(currentDispayItemCount == 4){
				leftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
				leftArrow.setOnClickListener(null);
			}
			break;
			
		case R.id.quest_reward_items_right_arrow:
			// Slides the window right by one. With 6 rewards and count 4 (showing 0 to 3), slot 0
			// is removed, reward 4 goes into slot 3, and count becomes 5. When count reaches the
			// list size, the right arrow is disabled.
			rewardListLayout.removeViewAt(0);
			addItemToContainer(rewards.get(currentDispayItemCount), 3);
			currentDispayItemCount++;
			leftArrow.setBackgroundResource(R.layout.breed_left_button_pressed);
			leftArrow.setOnClickListener(this);
			if(currentDispayItemCount == rewards.size()){
				rightArrow.setBackgroundResource(R.drawable.breed_right_disabled);
				rightArrow.setOnClickListener(null);
			}
			break;	
		}	
	}
	
	/**
	 * Server-side rewards still lacking local files, filled by claimReward and checked again after
	 * download.
	 */
	ArrayList<StoreVirtualItem> itemsToDownload;
	
	private boolean doesAllResourcesExists(StoreVirtualItem virtualItem){
		
		// Checks the texture variants needed for the item's store: fish eggs need 1, 2, 3 and
		// selected; food bricks, decorations and plants need 2 and selected; backgrounds need
		// default. A null item or any other store name gives false.
		boolean result = false;
		if(virtualItem != null){
			if(virtualItem.getStoreName().equalsIgnoreCase("Fish Eggs")){
				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "1","2","3","selected");
				
			}else if(virtualItem.getStoreName().equalsIgnoreCase("Food Bricks")){
				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2","selected");
			}
			
			else if(virtualItem.getStoreName().equalsIgnoreCase("Decorations")){
				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2","selected");
			}
			else if(virtualItem.getStoreName().equalsIgnoreCase("Plant")){
				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2","selected");
			}
			
			else if(virtualItem.getStoreName().equalsIgnoreCase("Backgrounds")){
				result = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "default");
			}
		}
		return result;
	}
	
	private boolean wereAllImagesDownloaded(){
		
		// A null list counts as fully downloaded; otherwise the check stops at the first item
		// missing a texture.
		boolean downloadStatus = true;
		
		if(itemsToDownload != null){
			for(StoreVirtualItem item : itemsToDownload){
				if(!doesAllResourcesExists(item)){
					downloadStatus = false;
					break;
				}
			}
		}
		
		return downloadStatus;
	}
	
	
	private void downloadItems(){
		// Destroys the previous download dialog instance first, so each attempt, including
		// retries, starts from a fresh one.
		DownloadResourcesDialog.destroy();
		DownloadResourcesDialog.getInstance().downloadResources(itemsToDownload, "Downloading Resources...", new DownloadResourcesListener() {
			
			@Override
			public void onDownloadSuccess() {
				// A reported success is checked against the textures on disk; if any is missing,
				// it falls into the retry branch of onDownloadFailure through the exact same
				// message text.
				if(wereAllImagesDownloaded()){
					// Download success, proceed to reward animation...
					new Handler(Looper.getMainLooper()).post(new Runnable(){
						
						@Override
						public void run() {
							proceedToRewardAnimation();
						}
					});
					
				}else{
					onDownloadFailure("Some images could not be downloaded. Do you want to try again?");
				}
			}
			
			@Override
			public void onDownloadFailure(final String error) {
				// Dialog to display on error...
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					
					@Override
					public void run() {
						// Errors are matched by case-insensitive text: out of space shows advice
						// to free storage, the retry message offers Retry/Cancel, and anything
						// else, including a null error, shows a connection error.
						if(error != null && error.equalsIgnoreCase("No space left on device")){
							
							DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application"
									, "No space left", "OK", "", true, false,unableToPreview);
						}else if(error!= null && error.equalsIgnoreCase("Some images could not be downloaded. Do you want to try again?")){
							 DialogManager.getInstance().show(error,
									 null,
									 "Retry",
									 "Cancel",
									 true,
									 true,
									 new DialogNotificationListener() {
								
								@Override
								public void onOk() {
									// Retry starts the whole download again and hides the prompt;
									// Cancel only hides it, so the reward is not granted on that
									// path.
									downloadItems();
									DialogManager.getInstance().hide();
								}
								
								@Override
								public void onDismiss() {
									
								}
								
								@Override
								public void onClose() {
									
								}
								
								@Override
								public void onCancel() {
									DialogManager.getInstance().hide();
								}
							});
						}else{
							DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.",
									"Unable to connect", "OK",null,true,false,unableToPreview);
						}
					}
				});
				
			}
			
			@Override
			public void onDownloadStart() {
				
			}
		},true);
	}
	
	/**
	 * Listener for the one-button error dialogs; OK just hides the dialog.
	 */
	private DialogNotificationListener unableToPreview = new DialogNotificationListener() {
		
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}
		
		@Override
		public void onDismiss() {
			
		}
		
		@Override
		public void onClose() {
			
		}
		
		@Override
		public void onCancel() {
			
		}
	};
	
	/**
	 * Private Method ,gives the reward, when claim button button is clicked .
	 * Downloads missing reward items first when needed.
	 */
	private void claimReward(){

		// Rebuilt on every claim, so earlier failed attempts do not carry over.
		itemsToDownload = new ArrayList<StoreVirtualItem>();
		ArrayList<TFQuestReward> rewards = questRewardItem.rewardList();

		for(TFQuestReward reward : rewards){
			StoreVirtualItem virtualItem = reward.getRewardItem();
			// Only non-local items with an empty path are queued; local items and items that
			// already have a path are treated as present.
			if(virtualItem != null && !virtualItem.isLocal()){
				// This is a virtual item
				if(virtualItem.getPath().equals("") ){
					itemsToDownload.add(reward.getRewardItem());
				}
			}
		}

		// With nothing to fetch, the reward is granted at once; otherwise it is granted only after
		// downloadItems succeeds.
		if(itemsToDownload.size() > 0){
			// Need to download items...
			downloadItems();
		}else{
			proceedToRewardAnimation();
		}
	}

	
	private void proceedToRewardAnimation(){
	
		// Logs the claim, marks the quest rewarded and redraws the quest bar before the animation
		// starts.
		FlurryHandler.logFlurryEventQuestClaim(""+questRewardItem.questId(),questRewardItem.questName());
		TFQuestHandler.getInstance().setQuestAsRewardedWithStoreId(questRewardItem.questId());
		TFQuestHandler.getInstance().redrawQuestBar();
		// The handler is constructed and not kept; its construction starts the reward animation.
		new TFQuestRewardAnimationHandler(questRewardItem);
		if(QuestListenerFactory.getQuestListener() != null){
			
			StoreVirtualItem questItem = questRewardItem.getQuestStoreItem_();
			// Listener key joins the store, category and item visible ids with underscores, for
			// example store 3, category 7, item 12 gives "3_7_12".
			String questId = questItem.getStoreVisibleId() + "_"+questItem.getCategorVisibleId() + "_" + questItem.getVisible_id();
			QuestListenerFactory.getQuestListener().onQuestComplete(questId);
		}
	}
	
	
	/**
	 * Private Method Clears the HashMap that caches the Icons of the Items
	 * and cancels pending thumbnail fetches.
	 */
	private void clearImageBitmapHashMap(){
		if(bitmaps != null){
			Iterator<String> itr = bitmaps.keySet().iterator();
			while(itr.hasNext()){
				itr.next();
			}
			// Empties the icon cache and cancels pending thumbnail fetches, so late downloads do
			// not fill it after the dialog has closed.
			bitmaps.clear();
			if(gapi != null){
				gapi.cancelFetchThumbnail();
			}
		}
	}
	
	/**
	 * Private Method, adds the Item in the LinearLayout dynamically.
	 * @param reward
	 * @param index
	 */
	@SuppressWarnings("static-access")
	private void addItemToContainer(TFQuestReward reward,final int index){
		View view;
		// Each tile comes from its own inflated container layout, so tiles can be removed and
		// inserted one at a time.
		view =((LayoutInflater)(BaseActivity.getContext()).getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quest_container,null);
		final ImageView questImage = (ImageView) view.findViewById(R.id.quest_image);
		final ProgressBar questProgressBar = (ProgressBar) view.findViewById(R.id.questIconProgressBar);
		TextView itemDesc = (TextView) view.findViewById(R.id.quest_itemDesc);
		// Virtual items are cached by item name; bucks, coins, XP and event points use fixed
		// texture names as both texture and cache key. Any other type leaves the image unset.
		if(reward.getRewardType() == kRewardType.REWARD_VIRTUAL_ITEM){
			final StoreVirtualItem virtualItem = reward.getRewardItem();
			Bitmap bitmap = bitmaps.get(virtualItem.getName());
			// A missing or recycled cached bitmap triggers a store-icon download into this tile's
			// image and progress bar; on success the bitmap is cached under the item name for
			// later tiles.
			if(bitmap == null || bitmap.isRecycled()){
				// If not in Cache download Image
				TapFishUtil.downloadStoreItemIcon(virtualItem,"store", questImage, questProgressBar, new TFStoreItemIconListener() {
					
					@Override
					public void onSuccess(StoreVirtualItem item, Bitmap bitmap) {
						// Success..
						bitmaps.put(item.getName(), bitmap);
					}
					
					@Override
					public void onFailure() {
						
					}
				});
				
			}else{
				// Cache hit: the icon is set directly and the spinner is hidden.
				questImage.setImageBitmap(bitmap);
				questProgressBar.setVisibility(View.GONE);
			}
			itemDesc.setText(reward.getRewardItem().getName());
		}else if(reward.getRewardType() == kRewardType.REWARD_BUCKS){
			itemDesc.setText("Fish Bucks!");
			questProgressBar.setVisibility(View.GONE);
			Bitmap bitmap = bitmaps.get("reward_bucks");
			if(bitmap == null || bitmap.isRecycled()){
				bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_bucks");
				bitmaps.put("reward_bucks",bitmap);
			}
			questImage.setImageBitmap(bitmap);
		}else if(reward.getRewardType() == kRewardType.REWARD_COINS){
			itemDesc.setText("Coins!");
			questProgressBar.setVisibility(View.GONE);
			Bitmap bitmap = bitmaps.get("reward_coins");
			if(bitmap == null || bitmap.isRecycled()){
				bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_coins");
				bitmaps.put("reward_coins",bitmap);
			}
			questImage.setImageBitmap(bitmap);
		}else if(reward.getRewardType() == kRewardType.REWARD_XP){
			itemDesc.setText("Xp!");
			questProgressBar.setVisibility(View.GONE);
			Bitmap bitmap = bitmaps.get("reward_xp");
			if(bitmap == null || bitmap.isRecycled()){
				bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_xp");
				bitmaps.put("reward_xp",bitmap);
			}
			questImage.setImageBitmap(bitmap);
		}else if(reward.getRewardType() == kRewardType.REWARD_EVENT_PTS){
			itemDesc.setText("Event Points!");
			questProgressBar.setVisibility(View.GONE);
			Bitmap bitmap = bitmaps.get("reward_event_points_1");
			if(bitmap == null || bitmap.isRecycled()){
				bitmap = TextureManager.getInstance().getNonCachedBitmap("reward_event_points_1");
				bitmaps.put("reward_event_points_1",bitmap);
			}
			questImage.setImageBitmap(bitmap);
		}
		// Scaled before insertion so added tiles match the resolution scaling of the dialog; index
		// 0 or 3 comes from paging, and 0 to 3 from the initial load.
		ViewFactory.getInstance().scaleView(view);
		rewardListLayout.addView(view,index);
	}

	
}
