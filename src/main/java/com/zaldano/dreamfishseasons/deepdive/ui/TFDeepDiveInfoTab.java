/*
 * Builds the Deep Dive information tab and fills it from the active Deep Dive event. The
 * constructor inflates and scales the layout, looks up its labels, buttons and images, and, when
 * an active event exists, sets the images, ticket count, closed-clam count and RTO-clam count.
 * Each count writes an "X n" label, and the Use Ticket and Jump to Tank buttons get a click
 * listener only when their count is above zero. The listeners cancel the shared parent dialog
 * before they act on the current tank, load another tank or open the store.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.TFSubMarineSprite;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.util.HashMap;
import java.util.Set;

/**
 * Counts are read once in the constructor, and nothing in this class updates them later, so a new
 * instance is needed to show fresh values.
 */
public class TFDeepDiveInfoTab 
{
	//Class Variables ....
	private View deepDiveInfoView = null;
	/**
	 * Static caption labels that only receive the game typeface in applyFonts.
	 */
	private TextView firstInfoYouHaveStaticText = null;
	private TextView secondInfoYouHaveStaticText = null;
	private TextView fourthInfoYouHaveStaticText = null;
	
	/**
	 * Count labels, each set to "X " plus a number, so a count of 3 shows "X 3".
	 */
	private TextView firstInfoTicketNumber = null ;
	private TextView secondInfoTicketNumber = null;
	private TextView fourthInfoTicketNumber = null ;

	private Button useTicketButton = null;
	private Button jumpToTankButton = null;
	private Button buyMoreButton = null;
	
	private ImageView submarineImage = null;
	private ImageView simpleClamImage = null;
	private ImageView rtoClamImage = null;
	
	/**
	 * Dialog that hosts this tab. Button listeners cancel it before they navigate; it may be null,
	 * and each listener checks for that.
	 */
	private Dialog parentDialog = null ;
	//End //Class Variables ....

	/**
	 * Constructor .... 
	 * @param dialog
	 */
	public TFDeepDiveInfoTab(Dialog dialog)
	{
		this.parentDialog = dialog ;
		
		// The inflater comes from the shared BaseActivity context, which the next line also casts
		// to Activity, so that context must be an Activity.
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deepDiveInfoView = inflater.inflate(R.layout.deepdive_event_information_tab,(ViewGroup)((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
		// Scaling runs before the child lookups, so each view found below already carries the
		// scaled layout.
		ViewFactory.getInstance().scaleView(deepDiveInfoView);
		
		firstInfoYouHaveStaticText = (TextView) deepDiveInfoView.findViewById(R.id.firstYouHaveStaticText);
		secondInfoYouHaveStaticText = (TextView) deepDiveInfoView.findViewById(R.id.secondYouHaveStaticText);
		fourthInfoYouHaveStaticText = (TextView) deepDiveInfoView.findViewById(R.id.fourthYouHaveStaticText);
		
		firstInfoTicketNumber = (TextView) deepDiveInfoView.findViewById(R.id.fistInfoTicketNumberText);
		secondInfoTicketNumber = (TextView) deepDiveInfoView.findViewById(R.id.secondInfoTicketNumberText);
		fourthInfoTicketNumber = (TextView) deepDiveInfoView.findViewById(R.id.fourthInfoTicketNumberText);
		
		useTicketButton = (Button) deepDiveInfoView.findViewById(R.id.useTicketButton);
		jumpToTankButton = (Button) deepDiveInfoView.findViewById(R.id.jumpTankButton);
		buyMoreButton = (Button) deepDiveInfoView.findViewById(R.id.buyMoreButton);
		
		submarineImage = (ImageView) deepDiveInfoView.findViewById(R.id.InfoSubmarineIcon);
		simpleClamImage = (ImageView) deepDiveInfoView.findViewById(R.id.clamStillIcon);
		rtoClamImage = (ImageView) deepDiveInfoView.findViewById(R.id.clamShakingIcon);
		
		// Each view is null-checked separately, so a missing id only skips its own drawing-cache
		// call.
		if(firstInfoYouHaveStaticText != null)
			firstInfoYouHaveStaticText.setDrawingCacheEnabled(false);
		
		if(secondInfoYouHaveStaticText !=null)
			secondInfoYouHaveStaticText.setDrawingCacheEnabled(false);
		
		if(fourthInfoYouHaveStaticText != null)
			fourthInfoYouHaveStaticText.setDrawingCacheEnabled(false);
		
		if(firstInfoTicketNumber !=null)
			firstInfoTicketNumber.setDrawingCacheEnabled(false);
		
		if(secondInfoTicketNumber != null)
			secondInfoTicketNumber.setDrawingCacheEnabled(false);
		
		if(fourthInfoTicketNumber != null)
			fourthInfoTicketNumber.setDrawingCacheEnabled(false);
		
		if(useTicketButton != null)
			useTicketButton.setDrawingCacheEnabled(false);
		
		if(jumpToTankButton != null)
			jumpToTankButton.setDrawingCacheEnabled(false);
		
		if(buyMoreButton != null)
			buyMoreButton.setDrawingCacheEnabled(false);
		
		if(submarineImage != null)
			submarineImage.setDrawingCacheEnabled(false);
		
		if(simpleClamImage != null)
			simpleClamImage.setDrawingCacheEnabled(false);
		
		if(rtoClamImage != null)
			rtoClamImage.setDrawingCacheEnabled(false);
		
		// The event is cast to DeepDiveEvent, so a different active event type throws
		// ClassCastException here. Without an event, the labels keep their layout defaults and
		// only fonts are applied.
		if(EventHandler.getInstance() != null)
		{
			final DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			
			if(activeEvent != null)
			{
				//Set Bitmaps on ImageViews ...
				setBitmaps();
				
				//Set Number of tickets and its click listener ...
				setNumberOfTickets(activeEvent);
				
				//Set Number of closed clams ...
				setClosedClams(activeEvent);
				
				//Set Number of RTO Clams ...
				setRTOClams(activeEvent);
				
				//Sonar info ...
				setSonar(activeEvent);
			}
		}
		
		//Apply fonts ...
		applyFonts();
	}
	
	/**
	 * Loads the submarine texture mirrored, plus two frames of the coin-priced special item for
	 * the clam images.
	 */
	public void setBitmaps()
	{
		Bitmap bitmap = TextureManager.getInstance().getBitmap("defaultsubmarine1");
		
		if(bitmap != null)
		{
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			//Mirror the submarine horizontally ...
			Matrix mtx = new Matrix();
			// An x-scale of -1 flips the image horizontally while keeping its size, so a w by h
			// bitmap stays w by h.
			mtx.setScale(-1, 1); 

			// Passing true enables filtering while the matrix is applied to the whole source
			// bitmap.
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0 , 0, w, h, mtx, true);  

			submarineImage.setImageBitmap(scaledBitmap);
		}
		
		// May be null when no special item costs coins, and then both clam images are left
		// untouched.
		StoreVirtualItem virtualItem = getSpeacialItemVI();
		if(virtualItem != null)
		{
			// The "1" texture goes in as the still clam's background, while the "selected" texture
			// below is set as the shaking clam's image content.
			bitmap = TextureManager.getInstance().getBitmap(virtualItem,"1");
			if(bitmap != null)
				simpleClamImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
			
			bitmap = TextureManager.getInstance().getBitmap(virtualItem,"selected");
			if(bitmap != null)
				rtoClamImage.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Method for building the click listener showing the Sonar info popup ...
	 */
	private void setSonar(final DeepDiveEvent activeEvent)
	{
		OnClickListener onClickListener = new OnClickListener() 
		{
			// Method is called to handle the click event.
			public void onClick(View v) 
			{ 
				DialogManager.getInstance().show("Sonar is activated when you go on a mission. It reduces the chance that you find a monster, and greatly increases the chance you find collection items.\0", null, "OK", "", true, false, new DialogNotificationAdapter()
				{
					@Override
					public void onOk() 
					{ 
						DialogManager.getInstance().hide() ; 
					}
				});
			}
		};
	}
	
	/**
	 * Method for setting number of RTO Clams , click action on "jump to Tank Button" ....
	 */
	private void setRTOClams(final DeepDiveEvent activeEvent)
	{
		//Get number of rto clams ....
		final int count = activeEvent.getNumberOfRTOClams();
		
		//Set number of RTO Clams ....
		secondInfoTicketNumber.setText("X "+String.valueOf(count));
		
		// With zero RTO clams the button is greyed and its listener cleared, so tapping does
		// nothing.
		if(count > 0)
		{
			jumpToTankButton.setOnClickListener(new OnClickListener() 
			{
				// Method is called to handle the click event.
				public void onClick(View v) 
				{ 
					if(parentDialog != null)
					{
						// The dialog is cancelled before the tank switch, so the switch happens
						// with the popup gone.
						parentDialog.cancel() ;
					}
					
					//Get first Tank Having RTO Clam Obj ....
					int tankID = activeEvent.getFirstTankHavingRTOClam() ;
					
					// -1 means no tank holds an RTO clam, and then the current tank stays loaded.
					if(tankID != -1)
					{
						TankManager.getInstance().loadThisTank(tankID);
					}
					
					// Operations are re-enabled whether or not a tank was loaded.
					TapFishActivity.getActivity().EnableAllOperations();
				}
			});
		}
		else
		{
			// Swapping the background is the only visual sign that the button is inactive.
			jumpToTankButton.setBackgroundResource(R.drawable.deepdive_info_gray_bg) ;
			jumpToTankButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Method for setting number of closed clams , click action on "buy more show StoreItem" popup ....
	 */
	private void setClosedClams(final DeepDiveEvent activeEvent)
	{
		//Get number of closed clams ....
		int count = activeEvent.getNumberOfClosedClams();
		
		//Set number closed Clams ....
		fourthInfoTicketNumber.setText("X "+String.valueOf(count));
		
		// Unlike the other two buttons, this listener is set regardless of the count, so Buy More
		// works even at "X 0".
		buyMoreButton.setOnClickListener(new OnClickListener() 
		{
			// Method is called to handle the click event.
			public void onClick(View v) 
			{ 
				if(parentDialog != null)
				{
					parentDialog.cancel() ;
				}
				
				//Jump to store section and show VI ....
				TapFishActivity.getActivity().getStoreManager().showStoreItemFromUSerMessage(StoreController.getInstance().getSpecialItemId());
				
			}
		});
	}
	
	/**
	 * Method for setting number of Tickets on infoTab and click action on "UseTicket Button" ....
	 */
	private void setNumberOfTickets(final DeepDiveEvent activeEvent)
	{
		//Get number of tickets ....
		int count = activeEvent.getNumberOfTickets();
		
		// With no tickets the button is greyed and gets no listener, but the label below is still
		// set, for example to "X 0".
		if(count > 0)
		{
			useTicketButton.setOnClickListener(new OnClickListener() 
			{
				// Method is called to handle the click event.
				public void onClick(View v) 
				{ 
					Tank tankObj = TankManager.getInstance().getCurrentTank();
					if(tankObj != null)
					{
						TFSubMarineSprite submarine = tankObj.getSubmarine();
						
						if(submarine != null)
						{
							// The download uses the submarine's own ticket count, not the event
							// count shown on this tab.
							submarine.downloadItems(submarine.getNoOfTicketsContain());
							submarine.setIsShowTapMePopUp(false);
							
							//Synchronize with TutorialState only if tutorial has not been completed already ...
							if(!DeepDiveEvent.isDeepDiveTutorialCompleted())
							{
								if(EventHandler.getInstance() != null)
								{
									EventState eventState = EventHandler.getInstance().getCurrentEventState() ;
									if(eventState != null)
									{
										// Row 0 of the "event_statistics" table holds the tutorial
										// flag. When the table is empty, none of the tutorial
										// steps below run.
										EventStatistics stateTable =(EventStatistics) eventState.getStateTable("event_statistics");
										// Order matters here: first the flag is set, then the
										// state is saved, then the free clam timer starts, and
										// finally the in-progress marker is cleared.
										if(!stateTable.isEmpty())
										{
											//Set tutorial completed state to true ....
											stateTable.get(0).setTutorialCompletedState(true);
											
											//Save updated event state ....
											EventHandler.getInstance().updateEventState(eventState);
											
											//Start free clam timer ....
											TankManager.getInstance().getCurrentTank().startTimerOfFreeClam();
											
											//Tutorial completed ....
											EventManager.getInstance().setTutorialInProgress(false) ;
										}
									}
								}
							}
							
							// Operations are re-enabled only when a parent dialog exists, unlike
							// the Jump to Tank listener, which always re-enables them.
							if(parentDialog != null)
							{
								parentDialog.cancel() ;
								TapFishActivity.getActivity().EnableAllOperations();
							}
						}
					}
				}
			});
		}
		else
		{
			// Same grey-out as the Jump to Tank button when its count is zero.
			useTicketButton.setBackgroundResource(R.drawable.deepdive_info_gray_bg) ;
			useTicketButton.setOnClickListener(null);
		}
		
		//Set Number Of Tickets ....
		firstInfoTicketNumber.setText("X "+String.valueOf(count));
	}
	
	/**
	 * Method for setting fonts to the info tab views ..
	 */
	private void applyFonts()
	{
		// A new GameUIManager is created for each view, and every call only applies the typeface.
		new GameUIManager().setTypeFace(firstInfoYouHaveStaticText);
		new GameUIManager().setTypeFace(secondInfoYouHaveStaticText);
		new GameUIManager().setTypeFace(fourthInfoYouHaveStaticText);
		
		new GameUIManager().setTypeFace(firstInfoTicketNumber);
		new GameUIManager().setTypeFace(secondInfoTicketNumber);
		new GameUIManager().setTypeFace(fourthInfoTicketNumber);
		
		new GameUIManager().setTypeFace(useTicketButton);
		new GameUIManager().setTypeFace(jumpToTankButton);
		new GameUIManager().setTypeFace(buyMoreButton);
	}
	
	/**
	 * Returns the inflated root for the caller to place in its dialog or tab host.
	 */
	public View getDeepDiveInfoTabView()
	{
		return deepDiveInfoView ;
	}
	
	/**
	 * Returns the last special item of the active event that costs coins ...
	 */
	private StoreVirtualItem getSpeacialItemVI() {
		// Stays null when there is no handler, no active event, no special-item map, or no item
		// priced in coins.
		StoreVirtualItem virtualItem= null;
		if(EventHandler.getInstance() != null)
		{
			final DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if(activeEvent != null)
			{
				HashMap<String, SpecialItem> specialItem = activeEvent.getSpecialItem();
				if(specialItem != null)
				{
					Set<String> keys = specialItem.keySet();
					// HashMap iteration order is not defined, so when several items cost coins,
					// which one is kept depends on that order.
					for(String key: keys)
					{
						SpecialItem spltItem = specialItem.get(key);
						if(spltItem != null)
						{
							// Ids are narrowed to short before the lookup, so values above 32767
							// wrap to negative numbers.
							short itemId = (short) spltItem.getItemId();
							short storeId = (short) spltItem.getStoreId();
							short catid = (short) spltItem.getCategoryId();
							StoreVirtualItem vitem = TapFishUtil.getVirtualItem(storeId, catid,itemId);
							// Each later match overwrites the earlier one. For example, if the
							// iteration meets a 50-coin item and then a 20-coin item, the 20-coin
							// item is returned.
							if(vitem != null && vitem.getCoins()>0)
								virtualItem = vitem;
						}		
					}
				}
			}
		}
		
		// The caller must handle a null result.
		return virtualItem ;
	}
}
