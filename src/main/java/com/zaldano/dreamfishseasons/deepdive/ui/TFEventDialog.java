/*
 * Shows a modal dialog for the active event with a heading, message, action and close buttons, a
 * remaining-time line and two pictures. The pictures depend on event version: version 4 treats the
 * event as a DeepDiveEvent and version 5 as a BubbleFishEvent. The constructor inflates the layout
 * and sets the remaining time once. show sets the texts and resolves two popup store items; if
 * either is not local, it downloads their thumbnails and leaves showing the dialog to
 * TapFishStoreItemIconListener, otherwise it loads default textures and shows at once. Clicks
 * dismiss the dialog, and onDismiss restores the activity's operations and clears references.
 */
package com.zaldano.dreamfishseasons.deepdive.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields are filled in the constructor and show, read by the download listener, and cleared in
 * onDestroy, except the two popup items.
 */
public class TFEventDialog implements View.OnClickListener, DialogInterface.OnDismissListener{
	private Dialog dialog = null;
	private View view = null;
	
	private RelativeLayout headingLayout = null;
	private TextView timeRemainingText = null;
	private TextView headingText = null;
	private TextView messageText = null;
	private Button actionButton = null;
	private Button closeButton = null;
	private ImageView subImageView = null;
	private ImageView clamImageView = null;
	private Bitmap subBitmap = null;
	private Bitmap clamBitmap = null; 
	
	private TFEventDialogListener listener = null;
	
	/**
	 * Store items whose thumbnails become the top and bottom pictures. They are set in show only
	 * for event versions 5 and 4; for other versions they keep their previous values.
	 */
	private StoreVirtualItem topPopupVirtiualItem = null;
	private StoreVirtualItem bottomPopupVirtiualItem = null;
	
	public TFEventDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		if( layoutInflater != null ) {
			view = layoutInflater.inflate(R.layout.deepdive_dialog, null);
			
			if( view != null ) {
				headingLayout = (RelativeLayout) view.findViewById(R.id.headingLayout);
				timeRemainingText = (TextView) view.findViewById(R.id.timeRemainingText);
				headingText = (TextView) view.findViewById(R.id.headingText);
				messageText	= (TextView) view.findViewById(R.id.messageText);
				actionButton = (Button) view.findViewById(R.id.actionButton);
				closeButton = (Button) view.findViewById(R.id.closeButton);
				subImageView = (ImageView) view.findViewById(R.id.subImageView);
				clamImageView = (ImageView) view.findViewById(R.id.clamImageView);
				
				if( headingLayout != null ) {
					// Raised above its sibling views so the heading draws on top.
					headingLayout.bringToFront();
				}
				
				if( EventHandler.getInstance() != null ) {
					Event activeEvent = EventHandler.getInstance().getActiveEvent();
					
					if( activeEvent != null ) {
						// The time difference is multiplied by 1000 to give milliseconds; for
						// example, end 10000 and now 6400 give 3,600,000, which is formatted
						// without seconds plus " remaining". A zero or negative result shows the
						// fixed less-than-a-minute text instead.
						long timeRemainingInMilliseconds = ((activeEvent.getEndTime()) - GameTimeUtil.getInstance().getCurrentTime())*1000;
						if( timeRemainingText != null ) {
							if( timeRemainingInMilliseconds <= 0 ) {
								timeRemainingText.setText("Less then a minute remaining");
							}
							else {
								timeRemainingText.setText(TapFishUtil.getRemainingTimeWithoutSeconds(timeRemainingInMilliseconds)+" remaining");
							}
							new GameUIManager().setTypeFace(timeRemainingText);
						}
					}
				}
				
				if( headingText != null ) {
					new GameUIManager().setTypeFace(headingText);
				}
				
				if( messageText != null ) {
					new GameUIManager().setTypeFace(messageText);
				}
				
				if( actionButton != null ) {
					new GameUIManager().setTypeFace(actionButton);
					actionButton.setOnClickListener(this);
				}
				
				if( closeButton != null ) {
					closeButton.setOnClickListener(this);
				}
				
				ViewFactory viewFactory = ViewFactory.getInstance();
				viewFactory.scaleView(view);
				
				// Only a dismiss listener is registered, with no key listener, so Back can cancel
				// this dialog, unlike the start message.
				dialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
				dialog.setContentView(view);
				dialog.setOnDismissListener(this);
			}
		}
	}
	
	/**
	 * Null arguments keep the current heading, message, button label or listener.
	 */
	public void show(String messageHeading, String message, String buttonString, TFEventDialogListener eventDialogListener) {
		if( headingText != null ) {
			if( messageHeading != null ) {
				headingText.setText(messageHeading);
			}
		}
		
		if( messageText != null ) {
			if( message != null ) {
				messageText.setText(message);
			}
		}
		
		if( actionButton != null ) {
			if(	buttonString != null ) {
				actionButton.setText(buttonString);
			}
		}
		
		if( EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5 ) {
			BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
			if( bubbleFishEvent != null ) {
				// The array is read as store id at index 0 and category id at index 1; both popups
				// share these and differ only in item id.
				int []EventFishItemId = bubbleFishEvent.getFreeFishSpecialItem();
				
				if(EventFishItemId != null ) {
					topPopupVirtiualItem = TapFishUtil.getVirtualItem((short)EventFishItemId[0], (short)EventFishItemId[1], (short)bubbleFishEvent.getTopPopupImageId());
					bottomPopupVirtiualItem = TapFishUtil.getVirtualItem((short)EventFishItemId[0], (short)EventFishItemId[1], (short)bubbleFishEvent.getBottomPopupImageId());
				}
			}	
		}
		
		else if( EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4 ) {
			// Store and category come from the first non-null special item in HashMap iteration
			// order, which is unspecified; with no usable item both stay 0.
			short storeId=0;
			short categoryId=0;
			HashMap<String, SpecialItem> mapOfSpecialItem = null;
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if( deepDiveEvent != null ) {
				mapOfSpecialItem = deepDiveEvent.getSpecialItem();
				for( String key : mapOfSpecialItem.keySet() ) {
					SpecialItem deepDiveSpecialItem = mapOfSpecialItem.get(key);
					if( deepDiveSpecialItem != null ) {
						storeId = (short)deepDiveSpecialItem.getStoreId();
						categoryId = (short)deepDiveSpecialItem.getCategoryId();
						break;
					 }
				}	
			}
			
			// Runs whenever the map exists, even if no entry set the ids, in which case the
			// lookups use store 0 and category 0.
			if( mapOfSpecialItem != null ) {
				topPopupVirtiualItem = TapFishUtil.getVirtualItem(storeId, categoryId, (short)deepDiveEvent.getTopPopupImageId());
				bottomPopupVirtiualItem = TapFishUtil.getVirtualItem(storeId, categoryId, (short)deepDiveEvent.getBottomPopupImageId());
			}
		}
		
		// Thumbnail downloads are queued only for popup items that exist and are not already
		// local; a null item adds nothing.
		ArrayList<ResourceDownloadRequest> resourceDownloadList = new ArrayList<ResourceDownloadRequest>();
		ArrayList<StoreItemModel> storeItemModelList = new ArrayList<StoreItemModel>(2);
		storeItemModelList.add(topPopupVirtiualItem);
		storeItemModelList.add(bottomPopupVirtiualItem);
		
		for( StoreItemModel storeModelItem : storeItemModelList ) {
			if( storeModelItem != null ) {
				if( storeModelItem.isLocal() == false ) {
					resourceDownloadList.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, storeModelItem));
				}
			}
		}
		
		// Any pending download defers dialog.show to onDownloadingFinished; with none, the
		// pictures are loaded here and the dialog shows straight away.
		if( resourceDownloadList.size() > 0 ) {
			MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(this.new TapFishStoreItemIconListener());
			multiResourceDownloader.fetchStoreItems(resourceDownloadList);
		}
		else {
			if( EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4 )
			{
				// Version 4 pairs a scaled submarine texture with the "selected" image of the item
				// from getSpeacialItemVI, which returns null when no special item qualifies.
				subBitmap = TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("supersubmarine11"));
				StoreVirtualItem specialItemVirtualItem =  getSpeacialItemVI();
				clamBitmap = TextureManager.getInstance().getBitmap(specialItemVirtualItem,"selected");
			}
			else if( EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5 )
			{
				// Version 5 uses two fixed named textures, unscaled; any other version leaves both
				// bitmaps unchanged.
				subBitmap = TextureManager.getInstance().getBitmap("z_fish_popup");
				clamBitmap = TextureManager.getInstance().getBitmap("papuan_red_frame_2");
			}
			
			if( subImageView != null ) {
				if( subBitmap != null && subBitmap.isRecycled() == false ) {
					subImageView.setImageBitmap(subBitmap);
				}
			}

			if( clamImageView != null ) {
				if( clamBitmap != null && clamBitmap.isRecycled() == false ) {
					clamImageView.setImageBitmap(clamBitmap);
				}
			}
			
			if( dialog != null ) {
				dialog.show();
			}
		}
		
		if( eventDialogListener != null ) {
			this.listener = eventDialogListener;
		}
	}

	/**
	 * Both buttons dismiss first and are made unclickable, then re-enabled at the end of their
	 * case. Close re-enables all activity operations directly, while action passes control to the
	 * listener. Any other view id only dismisses.
	 */
	@Override
	public void onClick(View v) {
		hide();
		actionOnUi(false);
		switch(v.getId()) {
		case R.id.closeButton:
			TapFishActivity.getActivity().EnableAllOperations();
			actionOnUi(true);
			break;
			
		case R.id.actionButton :
			if( listener != null ) {
				listener.actionOnButton();
			}
			actionOnUi(true);
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// EnableAllOperations is posted to the UI thread; then the buttons are re-enabled and
		// references cleared, leaving this instance with no dialog to show.
		TapFishActivity.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TapFishActivity.getActivity().EnableAllOperations();
			}
		});
		actionOnUi(true);
		onDestroy();
	}
	
	/**
	 * Public so callers can close the dialog; dismissing fires onDismiss and its cleanup.
	 */
	public void hide() {
		if( dialog != null ) {
			dialog.dismiss();
		}
	}
	
	private void actionOnUi(boolean action) {
		if( closeButton != null ) {
			closeButton.setClickable(action);
		}
		
		if( actionButton != null ) {
			actionButton.setClickable(action);
		}
	}
	
	/**
	 * Clears the views, bitmaps and listener; the popup store items are not reset here.
	 */
	private void onDestroy() {
		dialog = null;
		view = null;
		headingLayout = null;
		timeRemainingText = null;
		headingText = null;
		messageText = null;
		actionButton = null;
		closeButton = null;
		subImageView = null;
		clamImageView = null;
		subBitmap = null;
		clamBitmap = null;
		listener = null;
	}
	/**
	 * Scans every special item of the active version-4 or version-5 event and keeps the last one
	 * whose store item costs more than 0 coins. Since HashMap order is unspecified, the pick can
	 * vary when several items qualify. Returns null when there is no handler, no event, another
	 * version, or no priced item.
	 */
	private StoreVirtualItem getSpeacialItemVI(){
		StoreVirtualItem specialItemVirtualItem = null;
		if( EventHandler.getInstance() != null ) {
			HashMap<String, SpecialItem> mapOfSpecialItem = null;
			Event event = EventHandler.getInstance().getActiveEvent();
			if( event != null && EventHandler.getInstance().getEventVersion() == 4 ) {
				DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
				mapOfSpecialItem = deepDiveEvent.getSpecialItem();
			}
			else if( event != null && EventHandler.getInstance().getEventVersion() == 5 ) {
				BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
				mapOfSpecialItem = bubbleFishEvent.getSpecialItem();
			}
			if( mapOfSpecialItem != null ) {
				for( String key : mapOfSpecialItem.keySet() ) {
					SpecialItem deepDiveSpecialItem = mapOfSpecialItem.get(key);
					if( deepDiveSpecialItem != null ) {
						short itemId =(short) deepDiveSpecialItem.getItemId();
						short storeId =(short) deepDiveSpecialItem.getStoreId();
						short categoryId =(short) deepDiveSpecialItem.getCategoryId();
						
						StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId, categoryId, itemId);
						if( virtualItem != null && virtualItem.getCoins() > 0.0F ) {
							specialItemVirtualItem = virtualItem;
						}
					 }
				}
			}
		}
		return specialItemVirtualItem;
	}
	
	/**
	 * Only onDownloadingFinished does any work, and it ignores the failure and success counts, so
	 * it always loads pictures and tries to show the dialog.
	 */
	private class TapFishStoreItemIconListener implements MultiResourceDownloadListener {

		public TapFishStoreItemIconListener()
		{
		}


		@Override
		public void onDownloadingStart()
		{			
		}
		
		@Override
		public void onTotalProgress(int progress) {
			
		}

		@Override
		public synchronized void onSuccess(IStoreModel storeItemModel) {
			
		}

		@Override
		public synchronized void onFail(IStoreModel storeModel, Constants.StatusType statusType, String errorType) {
			
		}
		
		@Override
		public void onDownloadingFinished(int failedRequests, int successfulRequests)
		{
			// For versions 4 and 5, each popup picture is read from the item's thumbnail path plus
			// "/thumb.png"; a path p gives p/thumb.png.
			if (EventHandler.getInstance() != null
					&& (EventHandler.getInstance().getEventVersion() == 5 || EventHandler
							.getInstance().getEventVersion() == 4)) {

				if (topPopupVirtiualItem != null) {
					subBitmap = TextureManager.getInstance().getBitmap(
							topPopupVirtiualItem.getThumbnailPath()+"/thumb.png");
				}
				if (bottomPopupVirtiualItem != null) {
					clamBitmap = TextureManager.getInstance()
							.getBitmap(
									bottomPopupVirtiualItem
											.getThumbnailPath()+"/thumb.png");
				}
			}
			// A bitmap still null here falls back to the same named defaults show uses without
			// downloads, but unscaled.
			if( subBitmap == null )
			{
				if( EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4 )
				{
					subBitmap = TextureManager.getInstance().getBitmap("supersubmarine11");
				}
				else if( EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5 )
				{
					subBitmap = TextureManager.getInstance().getBitmap("z_fish_popup");
				}
			}
			
			if( clamBitmap == null )
			{
				if( EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4 )
				{
					StoreVirtualItem specialItemVirtualItem =  getSpeacialItemVI();
					clamBitmap = TextureManager.getInstance().getBitmap(specialItemVirtualItem,"selected");
				}
				else if( EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5 )
				{
					clamBitmap = TextureManager.getInstance().getBitmap("papuan_red_frame_2");
				}
			}
			
			if( subImageView != null ) {
				if( subBitmap != null && subBitmap.isRecycled() == false ) {
					subImageView.setImageBitmap(subBitmap);
				}
			}
			
			if( clamImageView != null ) {
				if( clamBitmap != null && clamBitmap.isRecycled() == false ) {
					clamImageView.setImageBitmap(clamBitmap);
				}
			}
			
			// Shows the dialog only if onDestroy has not already cleared it.
			if( dialog != null ) {
				dialog.show();
			}
			
		}
	}

}
