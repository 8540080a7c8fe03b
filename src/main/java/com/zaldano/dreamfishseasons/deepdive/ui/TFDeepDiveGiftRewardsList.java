/*
 * Shows a dialog that lists the player's pending gift rewards, both event rewards and mass gifts,
 * and lets each one be claimed from its row. showDeepDiveGiftRewardsDialog loads the combined list
 * into postEventGiftsList. downloadAllRewardImages fetches any missing item resources, and
 * resourceListener builds and shows the dialog once that succeeds. A row's claim button grants
 * coins, bucks or XP straight away, or claims a store item after downloading it if needed.
 * markGiftAsClaimed then persists the claim and removes the gift from the shared list, and the
 * dialog closes when that list is empty or the close button is pressed.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.EventGiftRewardItem;
import com.zaldano.dreamfishseasons.massgifting.GiftRewardItem;
import com.zaldano.dreamfishseasons.massgifting.MassGiftRewardItem;
import com.zaldano.dreamfishseasons.massgifting.MassGiftRewardItemshandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TFDeepDiveGiftRewardsList {

	private View giftRewardsListViewContainer = null;
	private ListView giftRewardsListView = null;
	private Dialog giftRewardsDialog = null;
	private ViewFactory viewFactory = null;
	private Button closeButton = null;
	private TextView giftScreenMainTitle = null;

	/**
	 * Shared by the download step, the adapter and the claim handler. It is filled by
	 * showDeepDiveGiftRewardsDialog and shrinks as gifts are claimed, so rows and positions always
	 * index into its current contents.
	 */
	private ArrayList<GiftRewardItem> postEventGiftsList = null;
	/**
	 * Set while an item claim is in progress so that further taps on claim buttons are ignored.
	 * The claim pop-up's callback and the end of an item claim both clear it.
	 */
	private boolean isItemClicked = false;
	
	/**
	 * Built in prepareDialog; markGiftAsClaimed calls notifyDataSetChanged on it, so claims must
	 * only happen after the dialog has been prepared.
	 */
	GiftListAdapterClass giftAdapter = null;
	

	
	/**
	 * Inflates the dialog layout once and wires the close button, then scales the whole view
	 * through the ViewFactory singleton. The list itself is not filled until prepareDialog runs.
	 */
	public TFDeepDiveGiftRewardsList(){
		LayoutInflater inflator = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The container built here is reused by prepareDialog as the dialog's content.
		// hideGiftDailog sets it to null, so an instance cannot be shown again after it has been
		// hidden.
		giftRewardsListViewContainer = inflator.inflate(R.layout.googleinappgiftreward, (ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.tapfishgame));

		closeButton = (Button)(giftRewardsListViewContainer
                .findViewById(R.id.closeButton));
		
		giftScreenMainTitle = (TextView) giftRewardsListViewContainer.findViewById(R.id.textView1);
		
		new GameUIManager().setTypeFace(giftScreenMainTitle, 0);
		
		giftScreenMainTitle.setTextColor(Color.YELLOW);
		
		closeButton.setOnClickListener(closeButtonListener);
		
		if (giftRewardsListViewContainer != null)
			giftRewardsListViewContainer.setDrawingCacheEnabled(false);
		if (closeButton != null) {
			closeButton.setDrawingCacheEnabled(false);
		}
		if (giftScreenMainTitle != null) {
			giftScreenMainTitle.setDrawingCacheEnabled(false);
		}
		
		
		
		viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(giftRewardsListViewContainer);
	}

	
	/**
	 * Reads the combined list before downloading, because downloadAllRewardImages and the adapter
	 * both iterate postEventGiftsList. The dialog appears only after the downloads finish or turn
	 * out to be unnecessary.
	 */
	public void showDeepDiveGiftRewardsDialog() {
		
		postEventGiftsList = MassGiftRewardItemshandler.getInstance().getCombinedGiftingRewardItems();
		downloadAllRewardImages();
		
	}
	
	/**
	 * Counts event rewards from the database plus unclaimed mass gifts, and uses the total to
	 * update the gift badge on the main activity. For example, 2 event rewards and 3 mass gifts
	 * show "5" on the badge. A total of 0 hides the gift button layout instead of updating its
	 * text.
	 */
	public int getNumberOfRewards(){
		
		int EventRewardCount = TapFishDataHelper.getInstance().getGlobalGiftRewardItems().size();
		int MassGiftRewardCount = MassGiftRewardItemshandler.getInstance().getAllUnClaimedGiftsFromDB().size();
		
		int totalRewards = EventRewardCount + MassGiftRewardCount;
		
		if(totalRewards>0){

			TapFishActivity.getActivity().totalEventGifts.setText(""+(EventRewardCount + MassGiftRewardCount));
		}else{
			TapFishActivity.getActivity().eventGiftButtonLayout.setVisibility(View.GONE);
		}
		
		return totalRewards;
	}
	
	/**
	 * Looks up the list view inside the container inflated by the constructor and attaches a fresh
	 * adapter. It then wraps the container in a transparent-style Dialog and shows it.
	 */
	private void prepareDialog(){
		
		giftRewardsListView = (ListView)(giftRewardsListViewContainer
                .findViewById(R.id.giftlistview));
		
		giftAdapter = new GiftListAdapterClass();
		
		giftRewardsListView.setAdapter(giftAdapter);
		giftRewardsDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		giftRewardsDialog.setContentView(giftRewardsListViewContainer);		
		// Dismissing the dialog, including through cancel in hideGiftDailog, runs dismissListener,
		// which re-enables the gift button.
		giftRewardsDialog.setOnDismissListener(dismissListener);
		giftRewardsDialog.show();
	}

	/**
	 * Receives the outcome of the bulk resource download started by downloadAllRewardImages.
	 * downloadAllRewardImages also calls it directly when nothing needs downloading.
	 */
	DownloadResourcesListener resourceListener = new DownloadResourcesListener() {
		
		@Override
		public void onDownloadSuccess() {
			// Removes the progress dialog before the gift dialog is built, so the two are never on
			// screen together.
			DownloadResourcesDialog.destroy();	

			prepareDialog();
			
		}
		
		@Override
		public void onDownloadStart() {
		}
		
		@Override
		public void onDownloadFailure(String error) {
			
		
			// A disk-full error gets its own message with no retry option. The gift button and
			// game operations are re-enabled here because no retry will follow.
			if(error!=null && error.equalsIgnoreCase("No space left on device") ){
				
				DownloadResourcesDialog.getInstance(true).hide();
				TapFishActivity.getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						TapFishActivity.getActivity().eventGiftButtonLayout.setEnabled(true);
						TapFishActivity.getActivity().eventGiftButtonLayout.setClickable(true);
						TapFishActivity.getActivity().EnableAllOperations();
						DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK","", true, false, unableToPreview);
					}
				});

				
			}else{
				
			
			
			// Used by the retry dialog below. OK disables game operations again and restarts the
			// whole download with the same list. Every other outcome re-enables the gift button
			// and operations and gives up.
			DialogNotificationListener connectionListener=new DialogNotificationListener() {

				@Override
				public void onOk() {
					DialogManager.getInstance().hide();
					TapFishActivity.getActivity().DisableAllOperations();
					downloadAllRewardImages();
				}

				@Override
				public void onDismiss() {
					TapFishActivity.getActivity().eventGiftButtonLayout.setEnabled(true);
					TapFishActivity.getActivity().eventGiftButtonLayout.setClickable(true);
					TapFishActivity.getActivity().EnableAllOperations();
					DialogManager.getInstance().hide();
				}

				@Override
				public void onClose() {
					TapFishActivity.getActivity().eventGiftButtonLayout.setEnabled(true);
					TapFishActivity.getActivity().eventGiftButtonLayout.setClickable(true);
					TapFishActivity.getActivity().EnableAllOperations();
					DialogManager.getInstance().hide();
				}

				@Override
				public void onCancel() {
					TapFishActivity.getActivity().eventGiftButtonLayout.setEnabled(true);
					TapFishActivity.getActivity().eventGiftButtonLayout.setClickable(true);
					TapFishActivity.getActivity().EnableAllOperations();
					DialogManager.getInstance().hide();
					
				}
			};

		    // The progress dialog is hidden before the retry prompt appears. The prompt's texts
		    // come from GapiConfig message ids and are shown on the UI thread.
		    DownloadResourcesDialog.getInstance(true).hide();
			
			TapFishActivity.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, connectionListener);
				}
			});
				
			}
		}
	};
	
	
	/**
	 * Collects one download request per missing resource of each item reward. The list is then
	 * handed to DownloadResourcesDialog, with resourceListener receiving the result.
	 */
	private void downloadAllRewardImages(){
		
		ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
		
		// postEventGiftsList must already be set; only rewards whose type equals "item" in any
		// letter case are checked.
		for(int rewardCount = 0; rewardCount < postEventGiftsList.size() ;rewardCount ++){
			
			GiftRewardItem rewardItem = postEventGiftsList.get(rewardCount);
			
			StoreVirtualItem virtualItem = null;
			if(rewardItem.getRewardType().equalsIgnoreCase("item")){
				
				virtualItem = TapFishUtil.getVirtualItem( (short) rewardItem.getStoreId(), (short) rewardItem.getCatId(), (short) rewardItem.getVirtualItemId());

				// A non-local item with an empty thumbnail path gets a THUMBNAIL request, and one
				// with an empty path gets a DEFAULT_ZIP request. An item missing both adds two
				// requests.
				if(virtualItem != null && virtualItem.getThumbnailPath().equalsIgnoreCase("") && !virtualItem.isLocal())
					requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, virtualItem));

				if(virtualItem != null && virtualItem.getPath().equalsIgnoreCase("") && !virtualItem.isLocal())
					requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, virtualItem));
				
			}
		}
		
		// Any old progress dialog instance is destroyed first so the new download starts from a
		// fresh one.
		if(requests.size() > 0) {
			
			DownloadResourcesDialog.destroy();
			DownloadResourcesDialog.getInstance(true).downloadResources(resourceListener, requests, "Downloading Resources ...", true);
		} else {
			
			// With no requests, the success path runs synchronously, so the dialog is prepared
			// straight away.
			resourceListener.onDownloadSuccess();
		}
	}
	
	/**
	 * Refreshes the badge count before closing, so the main screen reflects the gifts that were
	 * claimed.
	 */
	private void hideGiftDailog(){
		
		
		getNumberOfRewards();
		
		if(giftRewardsListViewContainer!=null)
			((ViewGroup)giftRewardsListViewContainer).removeAllViews();
		
		// These references are cleared here, so the adapter's getView and prepareDialog cannot run
		// on this instance afterwards.
		giftRewardsListView = null;
		viewFactory = null;
		giftRewardsListViewContainer = null;
		// Cancelling also dismisses the dialog, which triggers dismissListener.
		giftRewardsDialog.cancel();
	}

	/**
	 * Event gifts are deleted from the database, while mass gifts are flagged as claimed through
	 * their handler. Both kinds are removed from the shared list and the adapter is notified.
	 * Gifts of any other class are left untouched.
	 */
	private void markGiftAsClaimed(GiftRewardItem claimedItem ){
		
		if(claimedItem instanceof EventGiftRewardItem ){
			
			EventGiftRewardItem rewarditem = (EventGiftRewardItem) claimedItem;
			
			TapFishDataHelper.getInstance().deleteEventGiftRewardItem(rewarditem);
			postEventGiftsList.remove(rewarditem);
			giftAdapter.notifyDataSetChanged();
			
		}else if(claimedItem instanceof MassGiftRewardItem ){
			
			MassGiftRewardItem rewarditem = (MassGiftRewardItem) claimedItem;
			postEventGiftsList.remove(rewarditem);
			giftAdapter.notifyDataSetChanged();
			
			// The gift is removed from the list before the handler call, so the row disappears
			// even if that call changes the gift's state.
			MassGiftRewardItemshandler.getInstance().setClaimAttributeOfUnClaimedGift(rewarditem);
		}
		
	}
	
	/**
	 * Rows map one-to-one onto postEventGiftsList by position. getItem returns null, so callers
	 * look gifts up in the list directly.
	 */
	private final class GiftListAdapterClass extends BaseAdapter{


		@Override
		public int getCount() {
			return postEventGiftsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		 

		/**
		 * Fills a row by reward type. An item reward uses its store entry's name and image, coin,
		 * buck and XP rewards use a fixed texture and a built label, and the tier text depends on
		 * the gift class.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

				// Recycled rows keep their inflated and scaled views. Only new rows are inflated
				// and scaled with viewFactory.
				if (convertView == null) {
					LayoutInflater inflator = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
					convertView = inflator.inflate(R.layout.deepdive_gift_row, parent, false);
					viewFactory.scaleView(convertView);
				}

				TextView rewardNameTextView = (TextView) convertView.findViewById(R.id.rewardNameText);
				TextView senderEventNameTextView = (TextView) convertView.findViewById(R.id.eventNameSaticText);
				TextView userTopPercentageView = (TextView) convertView.findViewById(R.id.rewardTierText);
				ImageView rewardThumbView = (ImageView) convertView.findViewById(R.id.rewardImage);
				ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.giftprogressbar);
				Button rewardClaimButton = (Button) convertView.findViewById(R.id.giftclaimButton);

				// Each claim button shares one listener, which finds its row through
				// getPositionForView.
				rewardClaimButton.setOnClickListener(claimAndRefundListener);
				progressBar.setVisibility(View.GONE);
				
				// The image and name are cleared first so a recycled row never shows the previous
				// gift, even when the early return below leaves them empty.
				rewardThumbView.setImageBitmap(null);
				rewardNameTextView.setText("");
				GiftRewardItem rewardItem = postEventGiftsList.get(position);
				
				Bitmap rewardBitmap = null;
				String rewardNameText = null;
				
				if (rewardItem.getRewardType().equalsIgnoreCase("ITEM")) {
					
					 int storeId = rewardItem.getStoreId();
					 int catId = rewardItem.getCatId();
					 int itemId = rewardItem.getVirtualItemId();
					
					StoreVirtualItem rewardVirtualItem = TapFishUtil.getVirtualItem((short) storeId,
							(short) catId, (short) itemId);
					// When an item gift has no store entry, the row keeps blank labels and image
					// and is returned early.
					if(rewardVirtualItem == null) {
						senderEventNameTextView.setText("");
						userTopPercentageView.setText("");
						return convertView;
					}
					
					/* Use the downloaded thumbnail when there is one, otherwise the store image */
					if(!rewardVirtualItem.getThumbnailPath().equalsIgnoreCase("") && !rewardVirtualItem.isLocal()){
						// A non-local item with a non-empty thumbnail path loads "thumb.png" from
						// that folder. Local items, and those with an empty thumbnail path, use
						// the "store" texture instead.
						rewardBitmap = TextureManager.getInstance().getBitmap(rewardVirtualItem.getThumbnailPath() + "/thumb.png");
						rewardNameText = rewardVirtualItem.getName();
					} else {
						rewardBitmap = TextureManager.getInstance().getBitmap(rewardVirtualItem, "store");
						rewardNameText = rewardVirtualItem.getName();
					}
					
				}
				else if(rewardItem.getRewardType().contains("coins")||rewardItem.getRewardType().contains("Coins")||rewardItem.getRewardType().contains("COINS")){
					
					// The type matches when it contains "coins" in lower, title or upper case
					// only. For example, a refunded name "Pearl" with value 50 gives "Pearl 50
					// Coins".
					rewardBitmap =  TextureManager.getInstance().getBitmap("coins");
					rewardNameText = rewardItem.getRefundedItemName() + " "+ rewardItem.getCurrencyValue() + " " + "Coins";
				}else if(rewardItem.getRewardType().contains("bucks")||rewardItem.getRewardType().contains("Bucks")||rewardItem.getRewardType().contains("BUCKS")||rewardItem.getRewardType().contains("xp")||rewardItem.getRewardType().contains("Xp")||rewardItem.getRewardType().contains("XP")){
					if(rewardItem.getRewardType().contains("bucks")||rewardItem.getRewardType().contains("Bucks")||rewardItem.getRewardType().contains("BUCKS")){
						
						rewardBitmap =  TextureManager.getInstance().getBitmap("bucks");
						rewardNameText = rewardItem.getRefundedItemName() + " "+ rewardItem.getCurrencyValue() + " " + "BUCKS";
					}else if(rewardItem.getRewardType().contains("xp")||rewardItem.getRewardType().contains("Xp")||rewardItem.getRewardType().contains("XP")){
						
						rewardBitmap =  TextureManager.getInstance().getBitmap("reward_xp");
						rewardNameText = rewardItem.getRefundedItemName() + " "+ rewardItem.getCurrencyValue() + " " + "XP";
					}
				}	
				
				
				if (rewardBitmap != null) {
					rewardThumbView.setImageBitmap(rewardBitmap);
				}
				
				if (rewardNameText != null) {
					rewardNameTextView.setText(rewardNameText);
				}
				
				
				// For event gifts, the percentage field doubles as a label. Known literals map to
				// fixed captions, and any other value becomes a tier; for example, "10" shows "(
				// top 10%)".
				if (rewardItem instanceof EventGiftRewardItem ){
					
					EventGiftRewardItem eventGiftRewardItem = (EventGiftRewardItem) rewardItem;
					
					// The "refunded" check looks at the reward type and takes priority over every
					// percentage literal.
					if(eventGiftRewardItem.getRewardType().contains("refunded")){
						userTopPercentageView.setText("(Refunded items)");
						
					}else if(eventGiftRewardItem.getPercentage().equals("Refunded Collection")){
						userTopPercentageView.setText("(Unclaimed Items)");

					}else if(eventGiftRewardItem.getPercentage().equals("Awarded")){
						userTopPercentageView.setText("(Awarded)");

					}else if(eventGiftRewardItem.getPercentage().equals("EventItem")){
						userTopPercentageView.setText("(Event Item)");

					}
					
					else if(eventGiftRewardItem.getPercentage().equals("Bonus Items")){
						userTopPercentageView.setText("");

					}else{
						userTopPercentageView.setText("( top "+eventGiftRewardItem.getPercentage()+"%)");
					}
					
					senderEventNameTextView.setText(rewardItem.getSenderName());
					
				}else{
					
					// Mass gifts show only the sender name and no tier text.
					senderEventNameTextView.setText(rewardItem.getSenderName());
					userTopPercentageView.setText("");
				}
			
			return convertView;
		}
		
		/**
		 * Inside the adapter, this field shadows the outer unableToPreview. It only hides the
		 * dialog when OK is pressed.
		 */
		DialogNotificationListener unableToPreview=new DialogNotificationAdapter() {
            @Override
            public void onOk() {
                DialogManager.getInstance().hide();

            }
        };
        
		/**
		 * Grants the gift for the tapped row. Currency gifts are paid at once and marked claimed.
		 * Item gifts are claimed into the tank or inventory, after a download if needed. Any
		 * exception in the claim is logged and the rest of that claim is skipped.
		 */
		View.OnClickListener claimAndRefundListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// A tap is ignored while an item claim is in progress, or after the dialog has
				// been hidden and the list view cleared.
				if (!isItemClicked && giftRewardsListView != null && v != null) {
				TankManager.getInstance().deselectItem();

				try {
					
					// The position comes from the tapped button's place in the list view, not from
					// a stored index, so it stays correct after earlier rows have been removed.
					int position = giftRewardsListView.getPositionForView(v);

						if (position < postEventGiftsList.size()) {
							
							final GiftRewardItem clickedRewardItem = postEventGiftsList.get(position);
							
							// The pop-up gets a callback that clears isItemClicked. It is built
							// before the reward type is known, but only item claims show it.
							TFDeepDiveClaimRewardsPopUp screen = new TFDeepDiveClaimRewardsPopUp(new Callable<Void>() {
								@Override
								public Void call() throws Exception {
									isItemClicked = false;
									return null;
								}

							});
							if(clickedRewardItem != null){
								
								if(clickedRewardItem.getRewardType().contains("coins")||clickedRewardItem.getRewardType().contains("Coins")||clickedRewardItem.getRewardType().contains("COINS")){
									
									// Coins, bucks and XP are each credited with getCurrencyValue
									// and then marked claimed, with no pop-up.
									UserManager.getInstance().updateGameCoins(clickedRewardItem.getCurrencyValue());

									markGiftAsClaimed(clickedRewardItem);
								}
								
								else if(clickedRewardItem.getRewardType().contains("bucks")||clickedRewardItem.getRewardType().contains("Bucks")||clickedRewardItem.getRewardType().contains("BUCKS")){
									
									UserManager.getInstance().updateGameBucks(clickedRewardItem.getCurrencyValue());
									
									markGiftAsClaimed(clickedRewardItem);
								}
								else if(clickedRewardItem.getRewardType().contains("xp")||clickedRewardItem.getRewardType().contains("Xp")||clickedRewardItem.getRewardType().contains("XP")){
									
									UserManager.getInstance().updateGameXps(clickedRewardItem.getCurrencyValue());
									
									markGiftAsClaimed(clickedRewardItem);
								}
								else if(clickedRewardItem.getRewardType().contains("item")||clickedRewardItem.getRewardType().contains("Item")||clickedRewardItem.getRewardType().contains("ITEM")){
									// Item types are matched by "item" in three casings, which is
									// looser than the exact check used when downloading images.
									isItemClicked = true;
									short storeId = (short) clickedRewardItem.getStoreId();
									short catId = (short) clickedRewardItem.getCatId();
									short itemId = (short) clickedRewardItem
											.getVirtualItemId();
									
									final StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, catId, itemId);
									
									// When the store entry is missing, the else branch below
									// removes the gift and marks it claimed without granting
									// anything.
									if(virtualItem != null){
										
										if (virtualItem.isLocal()){
											TextureManager.getInstance().getNonCachedBitmap(virtualItem, "store");
										}
									
									// A non-local item counts as missing when its path folder
									// cannot be listed or holds at most one entry. In that case it
									// is downloaded first.
									File imageDownloadFolder = new File(virtualItem.getPath());

									// Item resources are not on the device yet, download them before claiming
									if(!virtualItem.isLocal()&&(imageDownloadFolder == null ||
											imageDownloadFolder.list() == null ||
											imageDownloadFolder.list().length <= 1)){

										// The download runs only when the device reports an
										// internet connection; otherwise an "Unable to connect"
										// message is shown and the button is made clickable again.
										final ArrayList<StoreVirtualItem> itemToDownload = new ArrayList<StoreVirtualItem>();
										itemToDownload.add(virtualItem);

										if (TapFishUtil.isConnectedToInternet()) {

											DownloadResourcesDialog.getInstance().downloadResources(itemToDownload, "Downloading Resources...", new DownloadResourcesListener() {

												@Override
												public void onDownloadSuccess() {
													
													// The claim is posted to the main looper because it
													// updates views and shows dialogs from the download
													// callback.
													new Handler(Looper.getMainLooper()).post(new Runnable() {
														
														@Override
														public void run() {
															
															// Gifts whose sender name equals this literal get a
															// reward_sender attribute on the item before it is
															// claimed.
															if(clickedRewardItem.getSenderName().equals("FairyTail")){
																
																virtualItem.addAttribute("reward_sender", "FairyTail");
															}
															
															int result = TapFishUtil.claimReward(virtualItem,false,true,false,false);
															
															String statusMessage = "";
															String header = "Congratulations!";
															
															
															// A result of 0 means the claim failed: the gift
															// stays in the list and the button is clickable
															// again. A 1 or 2 means the item went to the tank or
															// the inventory, and the gift is marked claimed. Any
															// other value shows an empty message under the
															// "Congratulations!" header.
															switch(result){
															case 0:
																statusMessage = "Your Item can't be added to tank try again later";
																header = "";
																v.setClickable(true);
																break;
															case 1:
																statusMessage = "Your Item added to tank";
																markGiftAsClaimed(clickedRewardItem);
																break;
															case 2:
																statusMessage = "Your Item added to inventory";
																markGiftAsClaimed(clickedRewardItem);
																break;
																default:
																	break;
															} 
															
														// The pop-up and the empty-list check run inside the
														// posted task, because the gift is only removed once
														// the claim has finished.
														screen.showClaimedPopUp(header, statusMessage);
														if(postEventGiftsList.size() == 0)
															hideGiftDailog();
															
														}
												});
												}
												
												@Override
												public void onDownloadStart() {
												}
												
												@Override
												public void onDownloadFailure(String error) {
													// On failure, the button is made visible and
													// clickable again. The disk-full error keeps its own
													// message, and every other error shows the
													// connection message.
													new Handler(Looper.getMainLooper()).post(new Runnable() {
														
														@Override
														public void run() {
													
																v.setVisibility(View.VISIBLE);
																v.setClickable(true);

																 if(error!=null && error.equalsIgnoreCase("No space left on device") ){
																		
																		DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK","", true, false, unableToPreview);

																		
																	}else{
															DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", 
																							  "Unable to connect", "OK", null, true, false, unableToPreview);
																	}														

															}
													});
												}
											}, true);

										} else {
											DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", 
													  "Unable to connect", "OK", null, true, false, unableToPreview);

											v.setClickable(true);
											v.setVisibility(View.VISIBLE);
										}
										
									}
									else{
										
										// Local items, and items whose folder already holds
										// resources, are claimed at once using the same attribute,
										// result codes and messages as the download path.
										if(clickedRewardItem.getSenderName().equals("FairyTail")){
											
											virtualItem.addAttribute("reward_sender", "FairyTail");
										}
										
										int result = TapFishUtil.claimReward(virtualItem,false,true,false,false);
											
										
										String statusMessage = "";
										String header = "Congratulations!";
										
										switch(result){
										case 0:
											statusMessage = "Your Item can't be added to tank try again later";
											header = "";
											v.setClickable(true);
											break;
										case 1:
											statusMessage = "Your Item added to tank";
											markGiftAsClaimed(clickedRewardItem);
											break;
										case 2:
											statusMessage = "Your Item added to inventory";
											markGiftAsClaimed(clickedRewardItem);
											break;
											default:
												break;
										}
										screen.showClaimedPopUp(header, statusMessage);
									}
									// Cleared as soon as this synchronous handling ends, even when
									// a download is still running in the background.
									isItemClicked = false;
										
								}
								else{
									// Reached for an item gift with no store entry, so the gift is
									// dropped from the list and from storage.
									isItemClicked = false;
									markGiftAsClaimed(clickedRewardItem);
								}
									
								}
								
							}
							}
	
				} catch (Exception e) {
					// Exceptions are logged at info level and swallowed, so a failed claim leaves
					// the list as it was.
					Log.i("GiftClaimList", "" + e);
				}
				}
				
				// Runs after every tap, so claiming the last remaining gift closes the dialog
				// straight away.
				if(postEventGiftsList.size() == 0)
					hideGiftDailog();
			}
		};

	}
	
	/**
	 * Re-enables the main screen's gift button however the dialog was closed.
	 */
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			
			TapFishActivity.getActivity().eventGiftButtonLayout.setEnabled(true);
			TapFishActivity.getActivity().eventGiftButtonLayout.setClickable(true);
		}
	};
	
	/**
	 * The close button goes through hideGiftDailog, so the badge is refreshed before the dialog is
	 * cancelled.
	 */
	View.OnClickListener closeButtonListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			hideGiftDailog();
		}
	};
	
	/**
	 * Used by the disk-full message in resourceListener. Only OK hides the dialog; the other
	 * callbacks do nothing.
	 */
	DialogNotificationListener unableToPreview=new DialogNotificationListener() {
        @Override
        public void onOk() {
            DialogManager.getInstance().hide();
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onClose() {
        }
    };
    

}
