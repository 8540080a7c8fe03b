/*
 * Shows a quest-action reward dialog that draws a random store item for each item reward from the
 * active event's weighted collections, lists them four at a time with arrow paging, makes sure
 * their textures are downloaded and then starts the reward animation. show disables game
 * operations, loadRewardIcons fills up to four containers and builds itemsToDownload, and
 * claimReward either downloads those items or goes straight to the animation. Paging shares
 * itemRewards, currentDispayItemCount and the slot order of rewardListLayout. Closing clears the
 * containers and the icon cache and re-enables operations, while the dialog itself is kept for the
 * next show.
 */
package com.zaldano.dreamfishseasons.folklore.event.ui;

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
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.rewardanimation.TFQuestActionRewardAnimationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class QuestActionRewardUI implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener 
{
	private Dialog         questRewardClaimDialog        = null;
	private View           view                		     = null;
	private TextView	   questName				     = null;
	private TextView	   actionName				     = null;
	private Button  	   questTaskUIClaimButton	     = null;
	private LinearLayout   rewardListLayout		         = null;
	/**
	 * Full list from show, rewards of every type; it is what the reward animation receives.
	 */
	private ArrayList<Reward>  rewards						   ;
	/**
	 * Only the rewards of type item, in their original order; currentDispayItemCount indexes into
	 * this list.
	 */
	private ArrayList<Reward>  itemRewards					   ;
	/**
	 * Store items drawn for the containers, appended in draw order; claimReward downloads them and
	 * the animation receives them.
	 */
	ArrayList<StoreVirtualItem> itemsToDownload				 ;
	/**
	 * Icon cache keyed by store item name, filled when an icon download succeeds and emptied on
	 * dismiss.
	 */
	private HashMap<String, Bitmap> bitmaps					 = null;
	private Gapi           gapi                          = null;
	private Button leftArrow = null;
	private Button rightArrow = null;
	private  short currentDispayItemCount = 0;
	
	
	
	/**
	 * Builds the dialog once; because onDismiss clears only content, the same instance can be
	 * shown again.
	 */
	public QuestActionRewardUI()
	{
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view            = inflater.inflate(R.layout.quest_action_rewardclaim, (ViewGroup) ((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
		
		
		ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(view);
		
		
		gapi = Gapi.getInstance();
		
		questRewardClaimDialog 			= new Dialog(BaseActivity.getContext(),R.style.Transparent);
		questRewardClaimDialog.setContentView(view);
		
		
		questRewardClaimDialog.setOnKeyListener(this);
		questRewardClaimDialog.setOnDismissListener(this);
		
		
		bitmaps = new HashMap<String, Bitmap>();
		
		
		questName              				   =  (TextView)view.findViewById(R.id.questCongrats_questName);	
		actionName              				   = (TextView)view.findViewById(R.id.questCongratsText2);
		questTaskUIClaimButton 			   =  (Button)view.findViewById(R.id.questRewardUiClaimButton);
		questTaskUIClaimButton.setText("Ok");
		rewardListLayout			   =  (LinearLayout)view.findViewById(R.id.rewardListLayout);
		leftArrow  = (Button)view.findViewById(R.id.quest_reward_items_left_arrow);
	    rightArrow = (Button)view.findViewById(R.id.quest_reward_items_right_arrow);
		 leftArrow.setVisibility(View.INVISIBLE);
	     rightArrow.setVisibility(View.INVISIBLE);
		
		new GameUIManager().setTypeFace(questTaskUIClaimButton,0);
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.questHeader),0);		
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.questCongratsText1),0);	
		new GameUIManager().setTypeFace((TextView)view.findViewById(R.id.questCongratsText2),0);		
		new GameUIManager().setTypeFace(questName,0);
		
		questTaskUIClaimButton.setOnClickListener(this);
	}
	
	/**
	 * message must not be null, since equals is called on it, and an empty one falls back to a
	 * fixed text. loadRewardIcons must run before claimReward because it creates the
	 * itemsToDownload list that claimReward reads.
	 */
	public void show(ArrayList<Reward>  rewards,String episodeName,String message)
	{
		TapFishUtil.callSystemGCAndFinalization();
		if(TapFishBaseActivity.getActivity()!=null)
			TapFishBaseActivity.getActivity().DisableAllOperations();

		if(!message.equals(""))
			this.actionName.setText(message);
		else
			this.actionName.setText("quest action!");
		loadRewardIcons(rewards);
		claimReward();
		questRewardClaimDialog.show();
	}

	/**
	 * currentDispayItemCount is the item reward index just past the last one shown. With 6 item
	 * rewards, indices 0 to 3 are shown and the count is 4. The arrows stay hidden for 4 or fewer.
	 */
	private void loadRewardIcons(ArrayList<Reward> rewards)
	{
		// Clearing first matters because containers are inserted by slot index.
		rewardListLayout.removeAllViews();
		itemRewards = new ArrayList<Reward>();
		for(Reward reward : rewards)
		{
			if(reward.getRewardType().equalsIgnoreCase("item"))
				itemRewards.add(reward);
		}


		//if the reward list is greater than 4
		// display 4 items & show arrows
		//enable only the arrow which has things to display



		if(itemRewards.size() > 4)
		{
			currentDispayItemCount = 4;
			leftArrow.setVisibility(Button.VISIBLE);
			rightArrow.setVisibility(Button.VISIBLE);

			leftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
			leftArrow.setOnClickListener(null);
			rightArrow.setBackgroundResource(R.layout.breed_right_button_pressed);
			rightArrow.setOnClickListener(this);
		}
		else
		{
			currentDispayItemCount = 0;
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
			leftArrow.setOnClickListener(null);
			rightArrow.setOnClickListener(null);
		}

		this.rewards              = rewards;
		// Recreated on every show, so items drawn for an earlier dialog are not downloaded again.
		itemsToDownload = new ArrayList<StoreVirtualItem>();
		// Only item rewards get a container, so slot j matches the index in itemRewards.
		for(int j=0 ; j < itemRewards.size() && j < 4 ;j++)
		{
			addItemToContainer(itemRewards.get(j),j);
		}

	}


		
	/**
	 * cancel() leads to onDismiss, where the content is cleared and operations are re-enabled.
	 */
	private void hide() 
	{
		if(questRewardClaimDialog != null)
			questRewardClaimDialog.cancel();
		
	}

	/**
	 * Runs on every close, so a later show starts with an empty list and cache; it re-enables the
	 * operations disabled in show.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		
	
		rewardListLayout.removeAllViews();
		clearImageBitmapHashMap();
		if(TapFishBaseActivity.getActivity()!=null)
			TapFishBaseActivity.getActivity().EnableAllOperations();
		
	}
	

	
	/**
	 * Consumes each key-down while the dialog is showing, so keys such as back do not reach the
	 * dialog's own handling; the Ok button is the path that calls hide.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		return event.getAction() == KeyEvent.ACTION_DOWN && questRewardClaimDialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		
		
		int id = v.getId();
		
		switch(id)
		{
		case R.id.quest_reward_items_left_arrow:

			// Example: count 6 shows item rewards 2 to 5. Left removes slot 3, inserts
			// itemRewards[6-5] = itemRewards[1] at slot 0, and the count becomes 5, showing 1 to 4.
			rewardListLayout.removeViewAt(3);// the extra item currently displayed at th end(4th position)
			addItemToContainer(itemRewards.get(currentDispayItemCount-5), 0);
			currentDispayItemCount--;


			rightArrow.setBackgroundResource(R.layout.breed_right_button_pressed);
			rightArrow.setOnClickListener(this);
			// A count of 4 means item rewards 0 to 3 are back in view, so nothing lies further left.
			if(currentDispayItemCount == 4)
			{
				leftArrow.setBackgroundResource(R.drawable.breed_left_disabled);
				leftArrow.setOnClickListener(null);
			}
			break;
		case R.id.quest_reward_items_right_arrow:

			// Example: count 4 shows item rewards 0 to 3. Right removes slot 0, appends
			// itemRewards[4] at slot 3, and the count becomes 5.
			rewardListLayout.removeViewAt(0);// the extra item currently displayed at th start(1st position)
			addItemToContainer(itemRewards.get(currentDispayItemCount), 3);
			currentDispayItemCount++;

			leftArrow.setBackgroundResource(R.layout.breed_left_button_pressed);
			leftArrow.setOnClickListener(this);
			// Example: with 6 item rewards, two right clicks raise the count from 4 to 6,
			// itemRewards[5] is then on screen, and the right arrow is disabled.
			if(currentDispayItemCount == itemRewards.size())
			{
				rightArrow.setBackgroundResource(R.drawable.breed_right_disabled);
				rightArrow.setOnClickListener(null);
			}
			break;

		case R.id.questRewardUiClaimButton:				
			hide();
			break;

		}
	}
	
	/**
	 * True only when every texture variant listed for the item's store name is present; a null
	 * item or any store name not listed here gives false.
	 */
	private boolean doesAllResourcesExists(StoreVirtualItem virtualItem)
	{
		boolean isAllBitmapsExists = false;
		if(virtualItem != null)
		{
			if(virtualItem.getStoreName().equalsIgnoreCase("Fish Eggs"))
				isAllBitmapsExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem,"1","2","3","selected");
			else if(virtualItem.getStoreName().equalsIgnoreCase("Food Bricks"))
				isAllBitmapsExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem,"2","selected");
			else if(virtualItem.getStoreName().equalsIgnoreCase("Decorations"))
				isAllBitmapsExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem,"2","selected");
			else if(virtualItem.getStoreName().equalsIgnoreCase("Plant"))
				isAllBitmapsExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem,"2","selected");
			else if(virtualItem.getStoreName().equalsIgnoreCase("Backgrounds"))
				isAllBitmapsExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem,"default");
	 	
		}
		return isAllBitmapsExists;
	}
	
	/**
	 * True when the list is null or empty; otherwise it stops at the first item still missing a
	 * texture.
	 */
	private boolean wereAllImagesDownloaded()
	{
		boolean downloadStatus = true;
		
		if(itemsToDownload != null)
		{
			Iterator<StoreVirtualItem> itr = itemsToDownload.iterator();
			StoreVirtualItem item = null;
			while(itr.hasNext())
			{
				 item = itr.next();
				 
				 if(!doesAllResourcesExists(item))
				 {
					 downloadStatus = false;
					 break;
				 }
				
			}
		}
		
		return downloadStatus;
	}
	
	private void downloadItems()
	{
		// The shared download dialog is destroyed first so this request gets a fresh instance.
		DownloadResourcesDialog.destroy();
		DownloadResourcesDialog.getInstance().downloadResources(itemsToDownload, "Downloading Resources...", new DownloadResourcesListener() {

			@Override
			public void onDownloadSuccess() 
			{
				// A reported success is checked against the textures; if any is missing, the
				// failure path runs with the retry message, whose exact text selects the retry
				// dialog below.
				if(wereAllImagesDownloaded())
				{
				
				// Posting to the main looper runs the animation on the UI thread, whatever thread
				// this callback arrives on.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						proceedToRewardAnimation();
						
					}
				});
				}
				else //Download Failed
					onDownloadFailure("Some images could not be downloaded. Do you want to try again?");
			}
			
			@Override
			public void onDownloadStart() {
				
			}
			
			@Override
			public void onDownloadFailure(final String error) 
			{
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() 
					{
						// Branches on the exact error text, ignoring case: out of space, the retry
						// message, or anything else including null, which gets the connection
						// message.
						if(error != null && error.equalsIgnoreCase("No space left on device"))
							DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application" , "No space left", "OK", "", true, false,unableToPreview);
						else if(error != null && error.equalsIgnoreCase("Some images could not be downloaded. Do you want to try again?"))
							DialogManager.getInstance().show(error,null, "Retry", "Cancel", true, true,new DialogNotificationListener() {
								
								@Override
								public void onOk() {
									// Retry restarts the whole download with the same
									// itemsToDownload.
									downloadItems();
									DialogManager.getInstance().hide();
									
								}
								
								@Override
								public void onDismiss() {
									
								}
								
								@Override
								public void onCancel() {
									DialogManager.getInstance().hide();
									
								}
								
								@Override
								public void onClose() {
									
								}
							});
						else
							DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK", null, true, false,unableToPreview);
					
					}
				});
		
			}
		}, true);
	}
	
	/**
	 * Used by the one-button failure dialogs; OK only hides that dialog, and the reward animation
	 * is not started.
	 */
	private DialogNotificationListener unableToPreview  =  new DialogNotificationListener() {
		
		@Override
		public void onDismiss() {
			
		}
		
		@Override
		public void onCancel() {
			
		}
		
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			
		}
		
		@Override
		public void onClose() {
			
		}
	};
	
	private void claimReward()
	{
	
		
			// With items to download, the animation waits until downloadItems confirms every
			// texture; with none, because there are no item rewards or every draw gave null, it
			// starts at once.
			if(itemsToDownload.size() > 0)
			{
			downloadItems();
			}
			else
			{
				proceedToRewardAnimation();
			}
	
	}
	
	private void proceedToRewardAnimation()
	{
		new TFQuestActionRewardAnimationHandler(rewards,itemsToDownload,-1,-1);
	}
	
	/**
	 * Empties the icon cache and cancels pending thumbnail fetches through Gapi.
	 */
	private void clearImageBitmapHashMap()
	{
		if(bitmaps != null)
		{
			Iterator<String> itr = bitmaps.keySet().iterator();
			while(itr.hasNext())
			{
				itr.next();
			}
		
			bitmaps.clear();
			
			if(gapi != null)
			gapi.cancelFetchThumbnail();
		}
	}
	
	/**
	 * Builds one container and inserts it at slot j, so j must lie between 0 and the current child
	 * count. Each call draws a new random item for the reward and appends it to itemsToDownload,
	 * so a reward scrolled back into view is drawn again.
	 */
	private void addItemToContainer(Reward questActionReward,int j)
	{
		LayoutInflater inflator = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View questContainer     = inflator.inflate(R.layout.quest_container,null);
		ImageView 	questImage  = (ImageView) questContainer.findViewById(R.id.quest_image);
		ProgressBar questProgressBar  = (ProgressBar)questContainer.findViewById(R.id.questIconProgressBar);
		TextView    itemDesc   = (TextView)questContainer.findViewById(R.id.quest_itemDesc);
		
		if(questActionReward.getRewardType().equalsIgnoreCase("item"))
		{
			StoreVirtualItem item = getItemByProbability(questActionReward.getRewardValue());
			
			
			if(item != null)
			{
			itemsToDownload.add(item);
			
			// A cached bitmap is reused only if it has not been recycled; otherwise the icon is
			// downloaded into the view with its progress bar and cached on success.
			Bitmap bitmap = bitmaps.get(item.getName());
			
			if(bitmap != null && !bitmap.isRecycled())
				questImage.setImageBitmap(bitmap);
			 
			else
				TapFishUtil.downloadStoreItemIcon(item,"store", questImage,questProgressBar,new TFStoreItemIconListener() {
					
					@Override
					public void onSuccess(StoreVirtualItem virtualItem, Bitmap b) {
						bitmaps.put(virtualItem.getName(), b);
					}
					
					@Override
					public void onFailure() {
						 
						
					}
				});
			//setting the name of the item
			itemDesc.setText(item.getName());
			}
		}
		else
		{

			// A non-item reward gets a container with no image or text and with its progress bar
			// hidden.
			questProgressBar.setVisibility(View.GONE);



		}

		ViewFactory viewFactory = ViewFactory.getInstance();
		viewFactory.scaleView(questContainer);
		
		rewardListLayout.addView(questContainer,j);
	}
	
/**
 * Rolls 1 to 100 and walks the probabilities as consecutive ranges (lower, higher]. Example:
 * probabilities 30, 50 and 20 give ranges 1 to 30, 31 to 80 and 81 to 100, so a roll of 45 picks
 * the second collectible. If the probabilities sum to less than the roll, the name is unknown or
 * anything throws, null is returned.
 */
private StoreVirtualItem getItemByProbability(String rewardValue) 
{
	int probability = new Random().nextInt(100) + 1;
	StoreVirtualItem item = null;
	
	try
	{
		FolkloreEvent event = (FolkloreEvent) EventHandler.getInstance().getActiveEvent();
		String collectionName = rewardValue;
		// The reward value is used as the collection name in the active event's collections map.
		ArrayList<Collectible> rewardProbabilities = event.collections.get(collectionName);
		if(rewardProbabilities != null)
		{

			int lowerlimit = 0;
			int higherLimit = 0;
			for(int i=0; i<rewardProbabilities.size(); i++)
			{
				higherLimit = lowerlimit + rewardProbabilities.get(i).getProbability();
				if((probability > lowerlimit) && (probability <= higherLimit))
				{
					item = (StoreVirtualItem) rewardProbabilities.get(i).getValue();
					break;
				}

				lowerlimit = higherLimit;
			}
		}
	}
	catch(Exception e)
	{
		GapiLog.e("getItemByProbability exception", e);
	}

	return item;
}
}
