/*
 * Handles the actions offered by a fish's popup: rename, sell, move to inventory and speed up
 * growth. onRename, onSell and onSpeedUp store the fish in a shared field before opening a dialog,
 * and the matching listener later reads that field, so a confirmation acts on the fish most
 * recently passed in. The listeners do their work in onOk and use onDismiss to re-enable the
 * popup's five buttons through the FishPopup singleton. The rename dialog is built once in the
 * constructor and reused. onInventory acts at once and queues the tank removal on the game thread.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.listener.FishPopupListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.concurrent.Callable;

public class TapFishPopupListener implements FishPopupListener
{
	
	/**
	 * Rename dialog, built once in the constructor and shown again for each rename.
	 * isRenameFishDialogShowing records whether it is open, so hide() cancels it only then.
	 */
	private Dialog renameDialog = null;	
	private Button renameYesBtn = null;
	private Button renameNoBtn = null;
	private EditText renameEditText = null;
	/**
	 * Fish the pending dialog acts on. It is set by onRename, onSell and onSpeedUp, read later by
	 * the listeners, and set to null by the sell confirmation after a sale or a cancel.
	 */
	private Fish fish = null;
	private TextView textView = null;
	/**
	 * Bucks price worked out by onSpeedUp and kept here, so speedupFishListener checks and logs
	 * the same figure the dialog showed.
	 */
	private int speedupBucksCalculated = 0;	
	private boolean isRenameFishDialogShowing = false;
	View view = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * Listener for the speedup confirmation opened by onSpeedUp. OK charges the stored price and
	 * makes the fish adult; without enough bucks it opens the no-currency dialog instead.
	 */
	private DialogNotificationListener speedupFishListener = new DialogNotificationListener()
	{
		
		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
			
			//check for money....
			if(UserManager.getInstance().isEnoughBucks(speedupBucksCalculated) == true)
			{
				
				// The bucks check has passed. A price of zero or less does nothing here, but
				// onSpeedUp never stores less than 1.
				if(speedupBucksCalculated > 0)
				{
					FlurryHandler.logFlurryEventBucksSpent("FLURRY_EVENT_BUY_AgeSpeedUp", speedupBucksCalculated+"");
					// The negative amount makes the reward animation show bucks being spent,
					// centred on the screen.
					new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", "" + (-speedupBucksCalculated), GameUIManager.screenWidth/2.0F,GameUIManager.screenHeight/2.0F,"bucks");
					UserManager.getInstance().updateUser();
					
					// Birth time becomes now minus the adult age minus 60, which puts the fish 60
					// time units past adulthood. Example: adult age 3600 and current time 100000
					// give birth time 96340, so 3660 has elapsed, which is more than 3600.
					fish.setBirthTime(GameTimeUtil.getInstance().getCurrentTime() - (fish.getAdultAge()+60));
					
					fish.setNormalBitmap();
					fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
					TapFishDataHelper.getInstance().updateFish(fish);				
					
					FishPopup.getInstance().hide();
					TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeFishSpeedup , null);
					
					// The extra analytics event is logged only when the current context is the
					// folklore activity.
					if(BaseActivity.getContext().getClass().getName().equals( TapFishFolkloreActivity.class.getName() ))
					{
						FlurryHandler.logFlurryEventF7Action("3", "speedup_growth");
					}
				}
			}
			else
			{
				// Not enough bucks. The no-currency dialog uses notEnoughCurrency, whose OK also
				// closes the fish popup.
				TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
			}
			
		}
		
		// Re-enables the five popup buttons when the dialog goes away. The same block is repeated
		// in the other listeners below.
		@Override
		public void onDismiss()
		{
			FishPopup.getInstance().getSpeedupButton().setEnabled(true);
			FishPopup.getInstance().getSellButton().setEnabled(true);
			FishPopup.getInstance().getRenameButton().setEnabled(true);
			FishPopup.getInstance().getInventoryButton().setEnabled(true);
			FishPopup.getInstance().getCloseButton().setEnabled(true);
		}

		@Override
		public void onCancel()
		{
			DialogManager.getInstance().hide();			
		}

		@Override
		public void onClose() 
		{
		}
	};
	

	
	/**
	 * Listener for the no-currency dialog. OK closes both the dialog and the fish popup; cancel
	 * closes only the dialog.
	 */
	private DialogNotificationListener notEnoughCurrency = new DialogNotificationListener()
	{

		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
			FishPopup.getInstance().hide();
		}

		@Override
		public void onCancel()
		{
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss()
		{
			FishPopup.getInstance().getSpeedupButton().setEnabled(true);
			FishPopup.getInstance().getSellButton().setEnabled(true);
			FishPopup.getInstance().getRenameButton().setEnabled(true);
			FishPopup.getInstance().getInventoryButton().setEnabled(true);
			FishPopup.getInstance().getCloseButton().setEnabled(true);
		}

		@Override
		public void onClose() {}
		
	};
	
	
	
	/**
	 * Listener for the "already adult" message. Only OK hides the dialog, and dismissal re-enables
	 * the popup buttons.
	 */
	private DialogNotificationListener speedUpFailureNotification = new DialogNotificationListener()
	{
		

		@Override
		public void onOk() 
		{
			DialogManager.getInstance().hide();		
		}

		@Override
		public void onCancel() {}

		@Override
		public void onDismiss() {
			FishPopup.getInstance().getSpeedupButton().setEnabled(true);
			FishPopup.getInstance().getSellButton().setEnabled(true);
			FishPopup.getInstance().getRenameButton().setEnabled(true);
			FishPopup.getInstance().getInventoryButton().setEnabled(true);
			FishPopup.getInstance().getCloseButton().setEnabled(true);
		}

		@Override
		public void onClose() {
		}
	};
	
	
	
	
	
	/**
	 * onClick listener for Yes button in rename dialog.
	 */
	private View.OnClickListener renameYesBtnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{			
			// Does nothing while the popup has no rename button.
			if(FishPopup.getInstance().getRenameButton() != null)
			{
				
				String fishname = renameEditText.getText().toString();
				fishname = fishname.trim();
				// A name that is blank after trimming keeps the old name, and the popup label is
				// reset to that name. Example: "  Nemo " is saved as "Nemo", but "   " changes
				// nothing.
				if(fishname.length() > 0)
				{
					fish.setName(fishname);
					renameEditText.setText(fishname);
					FishPopup.getInstance().getFishName().setText(fishname);
				}
				else
				{
					FishPopup.getInstance().getFishName().setText(fish.getName());
				}
				// The text box shows the stored name on both paths. The fish is written to the
				// database even when its name did not change.
				renameEditText.setText(fish.getName());
				TapFishDataHelper.getInstance().updateFish(fish);
				// Dialog.cancel also dismisses the dialog, so renameDialogDismissListener runs and
				// re-enables the popup buttons.
				renameDialog.cancel();
				isRenameFishDialogShowing = false;
			}
		}
	};
	
	
	/**
	 * onClick listener for NO button in rename dialog.
	 */
	private View.OnClickListener renameNoBtnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			// Typed text is discarded. The next onRename refills the box from the fish's current
			// name.
			renameDialog.cancel();
			isRenameFishDialogShowing = false;
		}
	};
	
	
	/**
	 * Rename dialog dismissListener
	 */
	private DialogInterface.OnDismissListener renameDialogDismissListener = new DialogInterface.OnDismissListener() 
	{
		// Runs however the rename dialog closes, whether through OK, Cancel or hide(), so the
		// buttons come back in every case.
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			FishPopup.getInstance().getSpeedupButton().setEnabled(true);
			FishPopup.getInstance().getSellButton().setEnabled(true);
			FishPopup.getInstance().getRenameButton().setEnabled(true);
			FishPopup.getInstance().getInventoryButton().setEnabled(true);
			FishPopup.getInstance().getCloseButton().setEnabled(true);
			destroyAllObjects();
	    }
	};
	

	private void destroyAllObjects()
	{
	}



	/**
	 * constructor
	 */
	public TapFishPopupListener()
	{
		// The constructor needs a live BaseActivity context and a TapFishActivity. All views are
		// looked up once here and kept for later renames.
		layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.renamedialog, (ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
		renameYesBtn = (Button)view.findViewById(R.id.Button01);
		new GameUIManager().setStandardButton(renameYesBtn, R.layout.button_pressed);
		renameNoBtn = (Button)view.findViewById(R.id.Button02);
		textView = (TextView)view.findViewById(R.id.TextView01);
		new GameUIManager().setStandardButton(renameNoBtn, R.layout.button_pressed);
		renameEditText = (EditText)view.findViewById(R.id.EditText01);			
		renameYesBtn.setOnClickListener(renameYesBtnClickListener);
		renameNoBtn.setOnClickListener(renameNoBtnClickListener);			
		
		new GameUIManager().setTypeFace(textView, 0);
		
		textView.setText(GapiConfig.getInstance().getMsgById("rename_fish_heading"));
		renameYesBtn.setText(GapiConfig.getInstance().getMsgById("ok"));
		renameNoBtn.setText(GapiConfig.getInstance().getMsgById("cancel"));
		
		// The dismiss listener is attached once, so every later show of this dialog shares it.
		renameDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		renameDialog.setContentView(view);
		renameDialog.setOnDismissListener(renameDialogDismissListener);
	}
	
	
	
	
	
	
	
	/**
	 * OnClick event for inventory button.
	 */
	@Override
	public boolean onInventory(final Fish fish)
	{	
		// Same as the two-argument form with no callback.
		return onInventory(fish,null);
	}
	
	
	public boolean onInventory(final Fish fish, final Callable<Void> callback)
	{		
		FishPopup.getInstance().hide();
		// A fish that is not hungry gets its last feed time reset to now when the tank has a food
		// brick. In the folklore activity every fish gets this reset. The value is stored with the
		// fish in inventory.
		if(fish.fishState != FishGameConstants.HUNGRY) 
		{
			if(TankManager.getInstance().isFoodBrickExists() == true)
			{
				fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
			}
		}
		
		if( TapFishBaseActivity.getContext().getClass().getName().equals( TapFishFolkloreActivity.class.getName()) ) {
			fish.setLastFeedTime(GameTimeUtil.getInstance().getCurrentTime());
		}
		
		// The fish's tank row is deleted before the inventory insert. Removal from the tank
		// display is queued only when the insert returns true; otherwise the method returns false
		// without queuing it.
		TapFishDataHelper.getInstance().deleteFish(fish);
		
		boolean isFishMovedToInventory = TapFishUtil.addFishToInventoryDB(fish);
		
		if(isFishMovedToInventory == true)
		{	
		
			final Fish finalFish = fish;
			
			// The count includes this fish, so 1 or less means it is the last fish of its item. In
			// that case the item type is also removed from the tank immediately, while removal of
			// the fish itself waits for the queued game-thread cycle.
			if(TankManager.getInstance().getExistingFishCount(fish.getVirtualItem()) <= 1)
			{
				GameThreadListener removeTask = new GameThreadListener() 
				{
					@Override
					public void onCycleCompletion() 
					{
						TankManager.getInstance().removeFishFromTank(finalFish);
						BubbleFishManager.getInstance().checkToMoveTutorialBubbleFishToTank();
						if (callback != null) {
							try {
								// The callback runs on the game thread after the fish is removed.
								// Any exception it throws is logged and not passed on.
								callback.call();
							} catch (Exception e) {
								GapiLog.e("onInventory(TapFishPopupListener)",e);
								GapiLog.e(this.getClass().getName(), e);
							}
						}
					}
				};
				GameThreadQueueManager.getInstance().addInQueue(removeTask);
				
				TankManager.getInstance().removeFishTypeFromTank(fish.getVirtualItem());
				
			}
			else
			{
				GameThreadListener removeTask = new GameThreadListener() 
				{
					@Override
					public void onCycleCompletion() 
					{
						TankManager.getInstance().removeFishFromTank(finalFish);
						BubbleFishManager.getInstance().checkToMoveTutorialBubbleFishToTank();
						if (callback != null) {
							try {
								callback.call();
							} catch (Exception e) {
								GapiLog.e("onInventory(TapFishPopupListener)",e);
								GapiLog.e(this.getClass().getName(), e);
							}
						}
					}
				};
				GameThreadQueueManager.getInstance().addInQueue(removeTask);
			}
		}
		// The popup is hidden again on both paths before the insert result is returned.
		FishPopup.getInstance().hide();
		return isFishMovedToInventory;
	}
	
	
	
	
	
	/**
	 * OnClick event for rename button.
	 */
	@Override
	public void onRename(final Fish fish)
	{		
		// A fish with fishState DEAD cannot be renamed. The same state also skips the animation
		// restart in onSell and the whole sale in sellFishConfirmation.
		if(fish.fishState != FishGameConstants.DEAD)
		{	
			this.fish = fish;
			renameEditText.setText(fish.getName());
			renameDialog.show();
			isRenameFishDialogShowing = true;
		}
	}
	
	
	/**
	 * Listener for the locked-tank message. Both buttons only hide the dialog.
	 */
	private DialogNotification tankLockNotification = new DialogNotification() {
		
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}
		
		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
			
		}
	};
	
	
	/**
	 * This method is used to check whether the given fish is an Event 1 fish
	 */
	private boolean isEvent1Fish()
	{
		// A fish counts as an event fish only while the event is enabled, active and has a
		// remaining-time string, and its item equals either event fish. The method reads the fish
		// field, so that field must be set before it is called.
		if(EventManager.getInstance().isEventEnable() && EventManager.getInstance().isEventActive() 
				&& EventManager.getInstance().getEventTimeRemainingString() != null)
		{
			if(fish.getVirtualItem().equals(EventManager.getInstance().getRawEventDataFish1()) || fish.getVirtualItem().equals(EventManager.getInstance().getRawEventDataFish2()))
			{
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * OnClick event for sell button.
	 */
	@Override
	public void onSell(Fish fish)
	{
		
		// A locked tank, marked by isLocked() returning 1, blocks the sale. The fish goes back to
		// its normal look and a random animation unless its fishState is DEAD.
		if(TankManager.getInstance().getCurrentTank().isLocked() == 1)
		{
			FishPopup.getInstance().hide();
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("lock_tank_sell_fish"), null, null, null, true, false, tankLockNotification);
			if(fish.fishState != FishGameConstants.DEAD)
			{
				fish.setNormalBitmap();
				fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
			}
		}
		else 
		{
			this.fish = fish;
			StringBuilder message = new StringBuilder();
			message.append(GapiConfig.getInstance().getMsgById("sell_decoration_plant_msg_1"));
			message.append(" ");
			message.append(fish.getName());
			message.append(" ");
			message.append(GapiConfig.getInstance().getMsgById("sell_decoration_plant_msg_2"));
			message.append(" ");
			long fishPrice = fish.getCurrentPrice();
			
			int tankHappiness = TankManager.getInstance().getCurrentTank().getTankHappiness();
			int bonus = 0;
			// Happiness bonus: 80 to 89 adds 10% of the current price, 90 to 100 adds 20%, and any
			// other value adds nothing. Integer division truncates. Example: price 250 at
			// happiness 92 gives bonus 50 and 300 in the message; price 15 at 85 gives bonus 1.
			if(tankHappiness >= 80 && tankHappiness <= 89)
			{
				bonus = (int)((fish.getCurrentPrice() * 10L)/100L);
			}
			else if (tankHappiness >= 90 && tankHappiness <= 100) 
			{
				bonus = (int)((fish.getCurrentPrice() * 20L)/100L);
			}
			
			fishPrice += bonus;
			
			message.append(fishPrice);
			message.append(" ");
			message.append(GapiConfig.getInstance().getMsgById("sell_decoration_plant_msg_3"));
			
			/*
			 * For Tutorial 
			 */
			if(TutorialController.getInstance().isTutorialComplete() == true)
			{
				// Once the tutorial is complete the player must confirm the sale. During the
				// tutorial the sale runs at once with no dialog.
				DialogManager.getInstance().show(message.toString(), null, null,null, true, true, sellFishConfirmation);
			}
			else
			{
				sellFishConfirmation.onOk();
			}
		}		
	}
	
	
	/**
	 * Sell fish confirmation.
	 */
	private DialogNotification sellFishConfirmation = new DialogNotification()
	{
		
		@Override
		public void onOk()
		{
			try
			{
				// When the fish is null, for example after a cancel, only the dialog and popup are
				// hidden.
				if(fish != null)
				{
					if(fish.fishState != FishGameConstants.DEAD)
					{
						// The bonus is recomputed with the same happiness bands, reading tank
						// happiness again, so the coins awarded match the price shown.
						int bonus = 0 ;	
						 int tankHappiness = TankManager.getInstance().getCurrentTank().getTankHappiness();
									
						 if(tankHappiness >= 80 && tankHappiness <= 89)
						 {
							 bonus = (int) ((fish.getCurrentPrice() * 10L) /100L) ;
						 }
						 else if (  tankHappiness >= 90 && tankHappiness <= 100) 
						 {
							bonus = (int) ((fish.getCurrentPrice() * 20L) /100L) ;
						 }
						 
						 // The count is read before the fish leaves the tank, so a value of 1
						 // means this is the last fish of its item.
						 int fishCategoryCount = TankManager.getInstance().getExistingFishCount(fish.getVirtualItem());	
						 
						 /*
						  * For Tutorial
						  */	
						 if(TutorialController.getInstance().isTutorialComplete() == true)
						 {
							 // During the tutorial the fish's database row is kept.
							 TapFishDataHelper.getInstance().deleteFish(fish);
						 }
						 
						 
						 			 
						 /*
						  * Quests related
						  */
						 final StoreVirtualItem fishItem = fish.getVirtualItem();
						 if(fishItem != null)
						 {
							 // The sell quest action is logged only for fish aged 100 or more, and
							 // it is posted to the main looper.
							 if( fish.getAge() >= 100 ) 
							 {
								 // The quest info is the store, category and item ids joined by
								 // hyphens.
								 final String infoStr = fishItem.getStoreVisibleId() + "-" + fishItem.getCategorVisibleId() + "-" + fishItem.getVirtualItemId();
								 new Handler(Looper.getMainLooper()).post(new Runnable() 
								 {
									 public void run() 
									 {
										 TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeSellVirtualItem ,infoStr);
									 }
								  });
							 }
						 }
						 
						 
						 
						 // The coin sound plays only while isMusicOn is true. Sound failures are
						 // logged and do not stop the sale.
						 if(TapFishSoundManager.getInstance().isMusicOn == true)
						 {
							 	try 
								{							 	
									TapFishSoundManager.getInstance().playTickSound(R.raw.coins);
								} 
								catch (Exception e)
								{
									GapiLog.e("sellFishConfirmation(TapFishPopupListener)",e);
									GapiLog.e(this.getClass().getName(), e);
								}
					   }
								 
						Point pnts = new Point();
						pnts.x = (int) fish.getCurrentX();
						pnts.y = (int) fish.getCurrentY();
						
						// Event fish skip the reward animations. Other fish show 2 XP and coins
						// equal to the price plus the bonus, drawn from the fish's current
						// position.
						if( isEvent1Fish() == false) {
							new TFRewardAnimationHandler().awardAnimation("xp_star" , "2" , pnts.x , pnts.y, "_xp");
							new TFRewardAnimationHandler().awardAnimation("reward_coin" , "" + (fish.getCurrentPrice() + bonus) , pnts.x , pnts.y, "coins");
						}
						// Stored once the sale's coins and XP are credited.
						UserManager.getInstance().updateUser();
						
						// For the last fish of its item, the item's cached textures are released
						// once the tutorial is complete, and the item type is removed from the
						// tank.
						if(fishCategoryCount <= 1)
						{
							TankManager.getInstance().removeFishFromTank(fish);
							
							StoreVirtualItem virtualItem = fish.getVirtualItem();
							 if(TutorialController.getInstance().isTutorialComplete() == true)
							 {
								 TextureManager.getInstance().releaseCachedResources(virtualItem, "1","2","3","selected");
							 }
						
							TankManager.getInstance().removeFishFromTank(fish);
							TankManager.getInstance().removeFishTypeFromTank(fish.getVirtualItem());	
							// Clearing the field makes a repeated onOk do nothing.
							fish = null;
						}
						else
						{
							TankManager.getInstance().removeFishFromTank(fish);	
							fish = null;						
						}
						BubbleFishManager.getInstance().checkToMoveTutorialBubbleFishToTank();
					}
				}
			}
			catch(Exception exception)
			{
				// Any exception during the sale is logged, and the dialog and popup are still
				// hidden below.
				GapiLog.e("TapFishPopupListener", exception);
			}			
			DialogManager.getInstance().hide();
			FishPopup.getInstance().hide();
		}
		
		
		
		@Override
		public void onDismiss() 
		{
			// Buttons are re-enabled only when the dismissal did not come from OK, because onOk
			// hides the popup.
			if(!DialogManager.getInstance().isOkPressed)
			{
				FishPopup.getInstance().getSpeedupButton().setEnabled(true);
				FishPopup.getInstance().getSellButton().setEnabled(true);
				FishPopup.getInstance().getRenameButton().setEnabled(true);
				FishPopup.getInstance().getInventoryButton().setEnabled(true);
				FishPopup.getInstance().getCloseButton().setEnabled(true);
			}
		}



		@Override
		public void onCancel()
		{
			// Cancelling clears the pending fish. The popup and each of its buttons are
			// null-checked before being re-enabled.
			DialogManager.getInstance().hide();
			fish = null;
			if(FishPopup.getInstance() == null)
			{
				return;
			}
			else
			{
				if(FishPopup.getInstance().getSpeedupButton() != null)
				{
					FishPopup.getInstance().getSpeedupButton().setEnabled(true);
				}
				if(FishPopup.getInstance().getSellButton() != null)
				{
					FishPopup.getInstance().getSellButton().setEnabled(true);
				}	
				if(FishPopup.getInstance().getRenameButton() != null)
				{
					FishPopup.getInstance().getRenameButton().setEnabled(true);
				}
				if(FishPopup.getInstance().getInventoryButton() != null)
				{
					FishPopup.getInstance().getInventoryButton().setEnabled(true);
				}	
				if(FishPopup.getInstance().getCloseButton() != null)
				{
					FishPopup.getInstance().getCloseButton().setEnabled(true);
				}
			}
		}

	};
	

	
	
	/**
	 * Onclick event for speedup button.
	 */
	@Override
	public void onSpeedUp(Fish fish)
	{
		if(fish != null)
		{
			this.fish = fish;
			
			// Age 100 or more is treated as adult, so a message is shown instead of a price.
			if(fish.getAge()>=100)
			{
				
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("speedup_already_adult"), null, "Ok", null, true, false, speedUpFailureNotification);
			}
			else
			{
				// The rate comes from the fishGrowSpeedUpRate custom attribute in the config
				// response and is read as bucks per minute.
				String speedUpRate = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("fishGrowSpeedUpRate");				
				float pricePerMinute = TapFishUtil.parseFloat(speedUpRate.trim());	
				
				// Times are divided by 60 and truncated to whole minutes. Example: adult age 7200
				// and elapsed 1830 give 120 minus 30, which is 90 minutes; at rate 0.5 that costs
				// 45 bucks. A result of zero or less is raised to 1.
				long fishTimetoAdult = fish.getAdultAge()/60;		
				long timeConsumedtillNow = (GameTimeUtil.getInstance().getCurrentTime() - fish.getBirthTime())/60;		
				int fishRemainingTime = (int)Math.ceil(fishTimetoAdult - timeConsumedtillNow);		
				int bucksRequired = (int) Math.ceil(fishRemainingTime * pricePerMinute);	
				bucksRequired = (bucksRequired <= 0) ? 1 :bucksRequired;
				speedupBucksCalculated = bucksRequired;
				DialogManager.getInstance().show(String.format(GapiConfig.getInstance().getMsgById("speedup_notification_message"), speedupBucksCalculated), "", "Ok", "Cancel",true,true, speedupFishListener);	
			}
		}
	}

	
	/**
	 * Closes only the rename dialog, and only while it is open. Other dialogs are left alone.
	 */
	@Override
	public void hide()
	{
		if(isRenameFishDialogShowing)
		{
			renameDialog.cancel();
			isRenameFishDialogShowing = false;
		}
		
	}
	
}
