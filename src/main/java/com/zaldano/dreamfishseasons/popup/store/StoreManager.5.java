package com.zaldano.dreamfishseasons.popup.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloaderInterface;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.handler.BubbleFishEventHandler;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.deepdive.handler.DeepDiveEventHandler;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.mobclix.android.sdk.MobclixAdViewListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Store panel controller. It lists stores two per row, fetches their thumbnails and handles the
 * download of a chosen item before passing the item on to the store listener.
 */
public class StoreManager implements MobclixAdViewListener{
		
	private Button menuButton = null;
	private ListView virtualItemLayout = null;
	private LinearLayout downloadView = null;
	private StoreListener storeListener = null;
	private int currentStore = 0;
	private int level = 1;
	private String store_pannel_downloading1 = null;
	private String previousStoreName = null;
	
	private ArrayList<StoreModel> stores = null;
	
	private class TapFishStoreItemZipListener implements ResourceDownloaderInterface {
		IStoreItemModel stm = null;
		Button buyBtn = null;
		public TapFishStoreItemZipListener(IStoreItemModel stm, Button buyBtn) {
			this.stm = stm;
			this.buyBtn = buyBtn;
		}
		
		
		@Override
		public void onStart() {
			// The list is disabled while an item downloads, so a second tap cannot start another
			// download.
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(false);
				virtualItemLayout.setEnabled(false);
			}
			// A null stm shows no progress text, only the disabled list.
			if (downloadView != null && stm != null) {
				downloadView.setVisibility(View.VISIBLE);
				TextView downloadingText = (TextView)downloadView.findViewById(R.id.downloadText);
				
				downloadingText.setText(store_pannel_downloading1 +" " + stm.getName()  +"...");
				downloadView.bringToFront();
			}
		}
				

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(WebFetcher currWebFetcher, Constants.StatusType  statusType, String errorType) {
			TransparentDialog.getInstance().hide();
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(true);
				virtualItemLayout.setEnabled(true);
			}
			
			
			if (buyBtn != null) {
				buyBtn.setClickable(true);
			}
			
			if (downloadView != null) {
				TextView downloadingText = (TextView)downloadView.findViewById(R.id.downloadText);
				
				downloadingText.setText(store_pannel_downloading1 +" FAILED, Try Again.");
			}
			
			if(virtualItemLayout!=null) {
				virtualItemLayout.setVisibility(View.VISIBLE);
			}
			if(downloadView!=null) {
				downloadView.setVisibility(View.GONE);
			}
			// The error text is compared case-insensitively. Only this exact message gets the
			// storage dialog; any other error is shown as a connection failure.
			if (errorType != null && errorType.equalsIgnoreCase("No space left on device")) {
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("no_space_left_message"), GapiConfig.getInstance().getMsgById("no_space_left_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			} else {
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			}
			
		}

		@Override
		public void onSuccess(WebFetcher currWebFetcher,InputStream inputStream) {
			if (downloadView != null) {
				downloadView.setVisibility(View.GONE);
			}
			
				
			// This assumes every item bought here is a StoreVirtualItem; any other model throws
			// ClassCastException.
			StoreVirtualItem downloadedVirtualItem = (StoreVirtualItem)stm;
			// checking if all the resources of downloaded item exists
			boolean allResourceExist = doesAllResourcesExists(downloadedVirtualItem); 
			// The store closes and the item goes to the listener only when all of its files are
			// present. Otherwise the user gets the image-not-found dialog, which closes the store
			// on either button.
			if (allResourceExist) {
				hide();
				if (storeListener != null)
					storeListener.onTouch((StoreVirtualItem)stm);			
			} else {
				TransparentDialog.getInstance().hide();
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("image_not_found"), "", GapiConfig.getInstance().getMsgById("ok"), "", true, false, imageNotFoundNotification);
			}

			// The list and buy button are re-enabled on every outcome, so the store stays usable
			// if it is still open.
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(true);
				virtualItemLayout.setEnabled(true);
			}
			if (buyBtn != null) {
				buyBtn.setClickable(true);
			}
			// Only in the folklore activity is the menu-manager flag cleared after a download.
			if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
			PopUpManager.getInstance().isMenuManagerShowing=false;
		}
		}

		@Override
		public void onCancel(WebFetcher currWebFetcher) {
			if (downloadView != null) {
				downloadView.setVisibility(View.GONE);
			}
			if (virtualItemLayout != null) {
				virtualItemLayout.setClickable(true);
				virtualItemLayout.setEnabled(true);
			}
			if (buyBtn != null) {
				buyBtn.setClickable(true);
			}
			// A cancel is reported to the user in the same way as a connection failure.
			TransparentDialog.getInstance().hide();		
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);					
			
		}

	
	}
	
	private class TapFishStoreItemIconListener implements MultiResourceDownloadListener {
		private BaseAdapter adapter = null;
		private int count = 0; 
		private int requestQuotient = 0;
		public TapFishStoreItemIconListener(BaseAdapter adapter, int itemCount){
			this.adapter = adapter;
			// Half the request count, rounded down. For example, 9 icons refresh the list at the
			// 4th success. With 0 or 1 request this is 0, which count never equals after its
			// increment, so only onDownloadingFinished refreshes.
			this.requestQuotient = itemCount / 2; 
		}

		@Override
		public void onDownloadingStart() {
		}

		@Override
		public void onTotalProgress(int progress) {
		}

		@Override
		public synchronized void onSuccess(final IStoreModel imageStoreModel) {
			/***
			 * IMPORTANT!
			 * 
			 * DO NOT REMOVE SYNCHRONIZED
			 */
			count++;
			// count++ is not atomic. The methods are synchronized so that exactly one success sees
			// the half-way value and triggers the refresh.
			if (count == requestQuotient) {
				adapter.notifyDataSetChanged();
			}
			
		}
		
		@Override
		public  synchronized void onFail(IStoreModel storeModel, final Constants.StatusType  statusType, String errorMessage) {
			/***
			 * IMPORTANT!
			 * 
			 * DO NOT REMOVE SYNCHRONIZED
			 */
		}

		@Override
		public void onDownloadingFinished(int failRequestCount, int successRequestCount) {
			// A second refresh at the end shows the rest of the icons, but only if at least one
			// arrived.
			if (successRequestCount > 0) {
				adapter.notifyDataSetChanged();
			}
		}
		
	}

	class StoreAdapter extends BaseAdapter {
		private ArrayList<StoreModel> stores = null;
		private HashMap<IStoreModel, View> modelViewMap = new HashMap<IStoreModel, View>();
		
		public StoreAdapter(ArrayList<StoreModel> stores) {
			String currentActivityName = TapFishBaseActivity.getContext().getClass().getName();
			// In the folklore activity the "Backgrounds" store is left out of the rows shown.
			if(currentActivityName.equalsIgnoreCase(TapFishFolkloreActivity.class.getName()))
			{
				 this.stores=new ArrayList<StoreModel>();
				 for(int i=0;i<stores.size();i++)
				 {
					StoreModel model=stores.get(i);
					if(!model.getName().equals("Backgrounds"))
					{
					  this.stores.add(model);
					}
				 }
			}
			else
			{
				this.stores = stores;
			}//Set The Menu Button Invisible
			// The menu button is hidden once the store list is built.
			if(menuButton!=null)
			menuButton.setVisibility(View.INVISIBLE);
			// Generate List of StoreRequests for group of Icons download
			ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
			// One thumbnail request for each store in the list passed in, so the count here comes
			// from that list.
			for (StoreModel model : stores) {
				requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, model));
			}
			MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(new TapFishStoreItemIconListener(this, requests.size()));
			multiResourceDownloader.fetchStoreItems(requests);
		}
		
		@Override
		public int getCount() {
			// Two stores per row, rounded up. For example, 5 stores give 3 rows, and the last row
			// shows only its left half.
			return stores != null ? (int)Math.ceil(stores.size() / 2.0) : 0;
		}
		

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				final int position = (Integer)v.getTag();
				// Only stores with a category list open. currentStore and previousStoreName are
				// updated only then, so the special-item check below can still see the name from
				// an earlier click.
				if(stores.get(position).categoryList!= null) {
					showStoreItem(position);
					currentStore = position;
					previousStoreName = stores.get(position).getName();
				}
				if("SpecialItem".equalsIgnoreCase(previousStoreName)){
				if(EventHandler.getInstance()!=null)
				{
					Event activeEvent = EventHandler.getInstance().getActiveEvent();
					// Event versions 5, 7 and 4 are each checked against their own handler. The
					// glow flag is cleared only while that event is active and
					// CheckSpecialItemStoreGlow agrees.
					if(activeEvent!= null && EventHandler.getInstance().getEventVersion()==5 && BubbleFishEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()) ){
						if(CheckSpecialItemStoreGlow()){
							EventManager.getInstance().setGlowFlagForEvent(false);
							if(TapFishBaseActivity.getActivity()!=null){
								TapFishBaseActivity.getActivity().checkMenuButtonToGlow();
							}
						}
					} if(activeEvent!=null && EventHandler.getInstance().getEventVersion()==7 && EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()) )
						{
							if(CheckSpecialItemStoreGlow()){
								EventManager.getInstance().setGlowFlagForEvent(false);
								if(TapFishBaseActivity.getActivity()!=null){
									TapFishBaseActivity.getActivity().checkMenuButtonToGlow();
								}
							}
					}else if(activeEvent!= null && EventHandler.getInstance().getEventVersion()==4 && DeepDiveEventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()) ){
						if(CheckSpecialItemStoreGlow()){
							EventManager.getInstance().setGlowFlagForEvent(false);
							if(TapFishBaseActivity.getActivity()!=null){
								TapFishBaseActivity.getActivity().checkMenuButtonToGlow();
							}
						}
					}
					// If the event's time has ended, the expiry action runs and the store closes
					// instead of staying on the special items.
					if(EventHandler.getInstance().getEventVersion()==5 && 
							EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())){
						if(TapFishBaseActivity.getActivity()!=null){
			  			 TapFishBaseActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
			  		 	 }
						closeStoreManager();
					}
					if(EventHandler.getInstance().getEventVersion()==7 && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())){
							  if(TapFishBaseActivity.getActivity()!=null){
								   TapFishBaseActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
							  }
							closeStoreManager();
					}
					else if(EventHandler.getInstance().getEventVersion()==4 && EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())){
						((DeepDiveEvent)activeEvent).showEventExpireMessage();
						closeStoreManager();
					}
						
					}
				
				}
				// In the folklore activity, opening a store shows the back button and hides the
				// menu button.
				if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
				{
					setBackButtonVisibility(true);
					setMenuButtonVisibility(false);
			    }
		 }
		};
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row layout is found by name at runtime. Scaling happens only on a fresh
				// inflate, and recycled rows come back already scaled.
				convertView = (RelativeLayout)View.inflate(BaseActivity.getContext(), BaseActivity.getContext().getResources().getIdentifier("vgitemsrow",
						"layout", BaseActivity.getContext().getPackageName()), null);
				ViewFactory.getInstance().scaleView(convertView);
			}
			
			// each row shows two stores side by side
			RelativeLayout leftParent = (RelativeLayout) convertView.findViewById(R.id.leftView);
			RelativeLayout rightParent = (RelativeLayout) convertView.findViewById(R.id.rightView);
			StoreModel vi = null;
				
			// Row n shows stores 2n on the left and 2n+1 on the right. The index is stored as the
			// view's tag so clickListener can look the store up again.
			if (position * 2 < stores.size()) {
				vi = stores.get(position * 2);
				setStoreRowProperties(leftParent, vi, position * 2);
				// Only the first view seen for a model is kept. Later recycled views for the same
				// model do not replace it.
				if (modelViewMap.get(vi) == null)
					modelViewMap.put(vi, leftParent);
				leftParent.setTag(position * 2);
				leftParent.setOnClickListener(clickListener);
			}
			
			if (position * 2 + 1 < stores.size()) {
				rightParent.setVisibility(View.VISIBLE);
				vi = stores.get(position * 2 + 1);
				setStoreRowProperties(rightParent, vi, position * 2 + 1);
				if (modelViewMap.get(vi) == null)
					modelViewMap.put(vi, rightParent);
				rightParent.setTag(position * 2 + 1);
				rightParent.setOnClickListener(clickListener);
			} else {
				// Hidden rather than gone, so the left half keeps its place on an odd-sized last
				// row.
				rightParent.setVisibility(View.INVISIBLE);
			}
			
			StoreController.getInstance().viShowing = false;
			return convertView;
		}
	}
	
	DialogNotification imageNotFoundNotification = new DialogNotification() {
		
		@Override
		public void onOk() {
			closeStoreManager();
			DialogManager.getInstance().hide();
		}
		
		@Override
		public void onCancel() {
			closeStoreManager();
			DialogManager.getInstance().hide();
		}
	};
	
	

}
