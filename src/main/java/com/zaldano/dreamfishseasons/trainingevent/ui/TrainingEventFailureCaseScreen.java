/*
 * Shows a modal dialog that tells the player a fish failed its training and says what the event's
 * fail loot returns; on Collect it grants that loot and removes the fish from the training tank.
 * The constructor inflates the layout once and reads the fail loot from TFTrainingEventHandler.
 * show then fills the views for one fish and loot type, and keeps the loot and the resolved item
 * in fields for collectReward. Item loot whose resources are not yet on the device goes through
 * downloadResources first, with retry and failure dialogs, and the claim then runs on the main
 * thread. onDismiss releases the bitmaps that show loaded by name.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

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
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventFailLootModel;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;

public class TrainingEventFailureCaseScreen implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener
{
	private TrainingEventTrainingTank trainingEventTrainingTank = null;
	
	/**
	 * The fish the dialog was last shown for; the Collect handler passes it to
	 * removeUntrainedFish.
	 */
	private TrainingEventTrainingTank.FishSprite fish = null;
	
	private Dialog dialog = null;
	private View view = null;
	
	private Button collectButton = null;
	
	private TextView flippedOutText = null;
	private TextView fishJumpedOutText = null;
	private TextView heresText = null;
	private TextView amountReturnedText = null;
	private TextView failureEventPoints = null;
	private ImageView flippedOutImageView = null;
	private ImageView coinsBucksImageView = null;
	private ImageView eventPointImg = null;
	
	private Bitmap flippedOutBitmap = null;
	private Bitmap coinsBucksBitmap = null;
	
	/**
	 * Read only once, in the constructor, so every show of this instance uses the same loot. It
	 * stays null when the event handler has no instance; show then leaves the loot views as laid
	 * out and Collect awards nothing.
	 */
	private TFTrainingEventFailLootModel failLootModel = null;
	
	/**
	 * Store item resolved by show for item loot (type 3), and read again by collectReward and by
	 * the download callbacks.
	 */
	private StoreVirtualItem vi = null;
	
	/**
	 * Texture name loaded into coinsBucksImageView, kept so onDismiss can release that same
	 * resource; it stays null for item and empty loot, so nothing is released for those.
	 */
	private String bitmapName = null;
	
	public TrainingEventFailureCaseScreen(TrainingEventTrainingTank trainingEventTrainingTank)
	{
		// If the inflater service is missing or the inflate returns null, no dialog is built, and
		// show does nothing because view stays null.
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(layoutInflater != null)
		{
			view = layoutInflater.inflate(R.layout.trainingevent_failurecase, (ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.game));
			
			if(view != null)
			{
				this.trainingEventTrainingTank = trainingEventTrainingTank;
				
				flippedOutText = (TextView) view.findViewById(R.id.flippedOutText);
				fishJumpedOutText = (TextView) view.findViewById(R.id.fishJumpedOutText);
				heresText = (TextView) view.findViewById(R.id.heresText);
				amountReturnedText = (TextView) view.findViewById(R.id.amountReturnedText);
				failureEventPoints = (TextView) view.findViewById(R.id.failureEventPoints);
				collectButton = (Button) view.findViewById(R.id.collectButton);
				flippedOutImageView = (ImageView) view.findViewById(R.id.flippedOutImageView);
				coinsBucksImageView = (ImageView) view.findViewById(R.id.coinsBucksImageView);
				eventPointImg = (ImageView) view.findViewById(R.id.eventPointImg);
				
				// Only Collect gets a click listener, and onKey swallows back, menu and search, so
				// Collect is the only way the player closes this dialog.
				collectButton.setOnClickListener(this);
				
				new GameUIManager().setTypeFace(flippedOutText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(fishJumpedOutText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(heresText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(amountReturnedText, Typeface.NORMAL);
				new GameUIManager().setTypeFace(failureEventPoints, Typeface.NORMAL);
				collectButton.setTypeface(new GameUIManager().getFontTypeFace(), Typeface.NORMAL);
				
				flippedOutImageView.setImageBitmap(null);
				TextureManager.getInstance().unRegisterBitmap(flippedOutBitmap);
				coinsBucksImageView.setImageBitmap(null);
				TextureManager.getInstance().unRegisterBitmap(coinsBucksBitmap);
				
				if(TFTrainingEventHandler.getInstance() != null)
					failLootModel = TFTrainingEventHandler.getInstance().getFailLoot();
				
				dialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);
				dialog.setContentView(view);
				dialog.setOnKeyListener(this);
				dialog.setOnDismissListener(this);
			}
		}
	}
	
	public void show(TrainingEventTrainingTank.FishSprite fish)
	{
		// Asks for garbage collection before the two non-cached bitmaps are loaded below.
		TapFishUtil.callSystemGCAndFinalization();
		
		if(view != null)
		{
			// Re-enables Collect, which onClick disables on every tap, so a reused instance starts
			// clickable.
			actionOnUI(true);
			
			this.fish = fish;
			
			flippedOutBitmap = TextureManager.getInstance().getNonCachedBitmap("trainingevent_tank_icon");
			if(flippedOutImageView != null && flippedOutBitmap != null && !flippedOutBitmap.isRecycled())
				flippedOutImageView.setImageBitmap(flippedOutBitmap);
			
			if(failLootModel != null)
			{
				// Loot types: 1 coins, 2 fish bucks, 3 item, 5 xp, 4 and 0 nothing to collect
				if(failLootModel.getType() == 1)
				{
					bitmapName = "toppanel_coins";
					coinsBucksBitmap = TextureManager.getInstance().getNonCachedBitmap(bitmapName);
					if(coinsBucksImageView != null && coinsBucksBitmap != null && !coinsBucksBitmap.isRecycled())
						coinsBucksImageView.setImageBitmap(coinsBucksBitmap);
					
					// The loot amount is a string; for example, an amount of "250" shows "250 in
					// return.".
					amountReturnedText.setText("" + failLootModel.getAmount() + " in return.");
					
					collectButton.setText("Collect");
				}
				else if(failLootModel.getType() == 2)
				{
					bitmapName = "toppanel_fishbucks";
					coinsBucksBitmap = TextureManager.getInstance().getNonCachedBitmap(bitmapName);
					if(coinsBucksImageView != null && coinsBucksBitmap != null && !coinsBucksBitmap.isRecycled())
						coinsBucksImageView.setImageBitmap(coinsBucksBitmap);
					
					amountReturnedText.setText("" + failLootModel.getAmount() + " in return.");
					
					collectButton.setText("Collect");
				}
				else if(failLootModel.getType() == 3)
				{
					coinsBucksImageView.setVisibility(View.GONE);
					amountReturnedText.setVisibility(View.GONE);
					
					// For item loot the amount field carries an underscore-separated item id
					// rather than a count.
					vi = getStringDelimitedVirtualItem(failLootModel.getAmount());
					
					// If no store item matches, heresText keeps its laid-out text and the item
					// name is not shown.
					if(vi != null)
						heresText.setText("Here's " + vi.getName() + " in return.");
					
					collectButton.setText("Collect");
				}
				else if(failLootModel.getType() == 5)
				{
					bitmapName = "reward_xp";
					coinsBucksBitmap = TextureManager.getInstance().getNonCachedBitmap(bitmapName);
					if(coinsBucksImageView != null && coinsBucksBitmap != null && !coinsBucksBitmap.isRecycled())
						coinsBucksImageView.setImageBitmap(coinsBucksBitmap);
					
					amountReturnedText.setText("" + failLootModel.getAmount() + " in return.");
					
					collectButton.setText("Collect");
				}
				else if(failLootModel.getType() == 4 || failLootModel.getType() == 0)
				{
					// Empty loot only acknowledges; INVISIBLE hides the reward views but keeps
					// their space in the layout.
					collectButton.setText("Ok");
					
					heresText.setVisibility(View.INVISIBLE);
					coinsBucksImageView.setVisibility(View.INVISIBLE);
					amountReturnedText.setVisibility(View.INVISIBLE);
				}
				
				// Leaderboard points are added here, each time show runs, not on Collect. For
				// example, unsuccessful-train points of 5 are added to the leaderboard and shown
				// as "+5" next to the event point icon; with the leaderboard off, both views are
				// removed.
				if(TFTrainingEventHandler.getInstance().getCurrentEventItem() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().isEventLeaderBoardOn()){
					if(TFTrainingEventHandler.getInstance().getCurrentEventItem() != null && TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel() != null){
						TFTrainingEventHandler.getInstance().addPointsAndInsertToLeaderBoard(TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().getUnSuccessFulTrainPoints());
						failureEventPoints.setText("+"+TFTrainingEventHandler.getInstance().getCurrentEventItem().getCsvDataModel().getUnSuccessFulTrainPoints());
						failureEventPoints.setVisibility(View.VISIBLE);
						eventPointImg.setVisibility(View.VISIBLE);
					}
					else{
						failureEventPoints.setVisibility(View.GONE);
						eventPointImg.setVisibility(View.GONE);
					}
				}
				else{
					failureEventPoints.setVisibility(View.GONE);
					eventPointImg.setVisibility(View.GONE);
				}
			}
			
			// Reached even when failLootModel is null, so the dialog still appears with its
			// laid-out text.
			dialog.show();
		}
	}
	
	public void hide()
	{
		dialog.cancel();
	}
	
	public void onClick(View view) {
		// Disabled first so that a second tap before the dialog closes cannot award the loot
		// twice; the default case re-enables it for any other view.
		actionOnUI(false);
		switch (view.getId()) {
		case R.id.collectButton:
			
			// The reward is granted, or its download started, before the fish is removed and the
			// tank text refreshed; cancelling the dialog then also runs onDismiss.
			collectReward();
			
			trainingEventTrainingTank.removeUntrainedFish(fish);
			
			if(trainingEventTrainingTank.getTrainingEventMainScreen() != null)
				trainingEventTrainingTank.getTrainingEventMainScreen().setTrainingTankText();
			hide();
			
			break;
		default:
			actionOnUI(true);
			break;
		}
	}
	
	private void actionOnUI(boolean enabled)
	{
		collectButton.setEnabled(enabled);
	}
	
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Returning true consumes these keys, so they neither close the dialog nor reach the
		// activity; every other key is left to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return false;
	}
	
	public void onDismiss(DialogInterface dialogInterface)
	{
		actionOnUI(true);
		
		// Releases by the fixed name that show loads, whether or not that load succeeded.
		flippedOutImageView.setImageBitmap(null);
		TextureManager.getInstance().releaseCachedResource("trainingevent_tank_icon");
		flippedOutBitmap = null;
		
		coinsBucksImageView.setImageBitmap(null);
		if(bitmapName != null)
			TextureManager.getInstance().releaseCachedResource(bitmapName);
		coinsBucksBitmap = null;
	}
	
	// Id format is "storeId_categoryId_itemId"
	private StoreVirtualItem getStringDelimitedVirtualItem(String virtualItemId)
	{
		// Needs at least three underscore-separated parts, or indexing throws
		// ArrayIndexOutOfBoundsException; for example, "2_7_15" gives store 2, category 7 and item
		// 15.
		String vids[] = virtualItemId.split("_");
		
		short storeId = TapFishUtil.parseShort(vids[0]);
		short categoryId = TapFishUtil.parseShort(vids[1]);
		short itemId = TapFishUtil.parseShort(vids[2]);
		
		return TapFishUtil.getVirtualItem(storeId, categoryId, itemId);
	}
	
	private void collectReward()
	{
		// Types 1, 2 and 5 call popupClosed at once, type 3 may defer it to the download
		// callbacks, and types 0 and 4 award nothing and do not call popupClosed here.
		if(failLootModel != null)
		{
			if(failLootModel.getType() == 1)
			{
				// Plays the coin award animation from the screen centre, labelled with the loot
				// amount.
				new TFRewardAnimationHandler().awardAnimation("reward_coin", "" + failLootModel.getAmount(), GameUIManager.screenWidth / 2.0f, GameUIManager.screenHeight / 2.0f, "coins");
				
				trainingEventTrainingTank.popupClosed();
			}
			else if(failLootModel.getType() == 2)
			{
				new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", "" + failLootModel.getAmount(), GameUIManager.screenWidth / 2.0f, GameUIManager.screenHeight / 2.0f, "bucks");
				
				trainingEventTrainingTank.popupClosed();
			}
			else if(failLootModel.getType() == 3)
			{
				// An item id that matches no store item awards nothing. An item that is not local
				// and has an empty path has no resources on the device yet. It is downloaded
				// first, and the claim happens in onDownloadSuccess.
				if(vi == null)
				{
					trainingEventTrainingTank.popupClosed();
				}
				else if(!vi.isLocal() && vi.getPath().equals(""))
				{
					ArrayList<StoreVirtualItem> virtualItemsToDownload = new ArrayList<StoreVirtualItem>();
					virtualItemsToDownload.add(vi);
					
					downloadResources(virtualItemsToDownload);
				}
				else
				{
					// The count returned by claimReward is handed to the item screen, which shows
					// the claimed item.
					int rewarded = TapFishUtil.claimReward(vi, true, true,false,false);
					
					TrainingEventFailureCaseItemScreen itemScreen = new TrainingEventFailureCaseItemScreen();
					itemScreen.show(vi,rewarded);
					
					trainingEventTrainingTank.popupClosed();
				}
			}
			else if(failLootModel.getType() == 5)
			{
				// The string amount is parsed to an int before being added to the player's XP.
				UserManager.getInstance().updateGameXps(TapFishUtil.parseInt(failLootModel.getAmount()));
				
				trainingEventTrainingTank.popupClosed();
			}
		}
	}
	
	private void downloadResources(final ArrayList<StoreVirtualItem> virtualItemsToDownload)
	{
		// When offline, no download is attempted, and the Retry/Cancel dialog is shown straight
		// away.
		if(TapFishUtil.isConnectedToInternet())
		{
			DownloadResourcesDialog.getInstance().downloadResources(virtualItemsToDownload, "Downloading Resources...", new DownloadResourcesListener()
			{
				public void onDownloadSuccess()
				{
					// Posted to the main looper so the claim, the item screen and the tank
					// callback run on the UI thread, whatever thread the listener is called on.
					Handler handler = new Handler(Looper.getMainLooper());
					
					handler.post(new Runnable()
					{
						public void run()
						{
							int rewarded = TapFishUtil.claimReward(vi, true, true,false,false);
							
							TrainingEventFailureCaseItemScreen itemScreen = new TrainingEventFailureCaseItemScreen();
							itemScreen.show(vi,rewarded);
							
							trainingEventTrainingTank.popupClosed();
						}
					});
				}

				public void onDownloadStart(){}

				public void onDownloadFailure(final String error)
				{
					Handler handler = new Handler(Looper.getMainLooper());
					
					handler.post(new Runnable()
					{
						public void run()
						{
							// Only this message, compared case-insensitively, counts as a full
							// disk: it shows an OK-only dialog and closes the popup without
							// claiming the item. Any other error offers a retry.
							if(error != null && error.equalsIgnoreCase("No space left on device"))
							{
								String title = "No space left";
								String message = "No space left on device, Please either move your application to SD Card or uninstall some Third party application";
								String button1Text = "OK";
								String button2Text = "";
								
								DialogManager.getInstance().show(message, title, button1Text, button2Text, true, false, unableToPreview);
								actionOnUI(true);
								
								trainingEventTrainingTank.popupClosed();
							}
							else
							{
								String title = "Resources not downloaded";
								String message = "This may be due to low network connectivity. Press retry to download resources again. Press cancel to proceed without download.";
								String button1Text = "Retry";
								String button2Text = "Cancel";
								
								DialogManager.getInstance().show(message, title, button1Text, button2Text, true, true, new ItemDownloadNoConnectivityDialogListener(virtualItemsToDownload));
							}
						}
					});
				}
			}, true);
		}
		else
		{
			String title = "Resources not downloaded";
			String message = "This may be due to low network connectivity. Press retry to download resources again. Press cancel to proceed without download.";
			String button1Text = "Retry";
			String button2Text = "Cancel";
			
			DialogManager.getInstance().show(message, title, button1Text, button2Text, true, true, new ItemDownloadNoConnectivityDialogListener(virtualItemsToDownload));
		}
	}
	
	/**
	 * Listener for the disk-full dialog; its OK only hides that dialog, and the other callbacks do
	 * nothing.
	 */
	DialogNotificationListener unableToPreview = new DialogNotificationListener()
	{
		public void onOk()
		{
			DialogManager.getInstance().hide();
		}
		public void onDismiss()
		{
		}

		public void onCancel()
		{
		}
		public void onClose()
		{
			
		}
	};
	
	/**
	 * Listener for the Retry/Cancel dialog; it keeps the item list so that a retry downloads the
	 * same items again.
	 */
	private class ItemDownloadNoConnectivityDialogListener implements DialogNotificationListener
	{
		private ArrayList<StoreVirtualItem> virtualItemsToDownload = null;
		
		public ItemDownloadNoConnectivityDialogListener(ArrayList<StoreVirtualItem> virtualItemsToDownload)
		{
			this.virtualItemsToDownload = virtualItemsToDownload;
		}
		
		public void onOk()
		{
			DialogManager.getInstance().hide();
			// Retry starts the whole download again with the same list, so this can repeat as many
			// times as the download fails.
			downloadResources(virtualItemsToDownload);
			actionOnUI(true);
		}

		public void onDismiss()
		{
			actionOnUI(true);
			
			// On this path the popup is closed by dismissal; onCancel only hides the dialog and
			// re-enables Collect, so the player can tap Collect again.
			trainingEventTrainingTank.popupClosed();
		}

		public void onCancel()
		{
			DialogManager.getInstance().hide();
			
			actionOnUI(true);
		}
		
		public void onClose()
		{
			actionOnUI(true);
		}
	}
}
