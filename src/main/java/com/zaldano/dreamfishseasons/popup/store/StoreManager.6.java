package com.zaldano.dreamfishseasons.popup.store;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.store.StoreItemListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.popup.ItemPurchaseBonusGifts;
import com.zaldano.dreamfishseasons.popup.ItemPurchaseBonusGiftsDesc;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class StoreManager implements MobclixAdViewListener {
	
	/**
	 * Static, so shared by all StoreManager instances.
	 */
	public static boolean isInfoOpen = false;
	private View view = null;
	private Dialog storeDialog = null;
	private Button buyButton = null, menuButton = null,previewButton = null;
	
	private ListView virtualItemLayout = null;
	private LinearLayout downloadView = null;
	private VirtualItemAdapter viStoredAdapter = null;

	private StoreListener storeListener = null;
	/**
	 * Starts at 1 and becomes 3 once an adapter is built for a multi-category store.
	 */
	private int myState = 1;

	private String store_pannel_downloading1 = null;
	private Bitmap previewBitmap;
	private Dialog previewdialog;
	private ImageView previewImage;
	private StoreVirtualItem previewItem;
	private boolean isClicked = false;

	private class TapFishpreviewZipListener implements StoreItemListener {

		StoreItemModel stm = null;

		/**
		 * Only the item model is kept; the button arguments are not stored.
		 */
		public TapFishpreviewZipListener(StoreItemModel stm, Button previewBtn,
				Button buyBtn) {

			this.stm = stm;

		}

		@Override
		public void onDownloadingStart() {
			// The list is locked while the preview downloads.
			if (virtualItemLayout != null)
				virtualItemLayout.setClickable(false);
			if (downloadView != null) {
				downloadView.setVisibility(View.VISIBLE);
				TextView downloadingText = (TextView) downloadView
						.findViewById(R.id.downloadText);
				// String.valueOf turns a null prefix into "null" rather than failing. The text
				// reads: prefix, space, item name, "...".
				downloadingText.setText(new StringBuilder(
						String.valueOf(store_pannel_downloading1)).append(" ")
						.append(stm.getName()).append("...").toString());
				// Keeps the progress overlay drawn above the list.
				downloadView.bringToFront();
			}
		}

		@Override
		public void onFail(IStoreItemModel storeItemModel,
				Constants.StatusType status, String errorMessage) {
			if (downloadView != null)
				downloadView.setVisibility(View.GONE);
			TransparentDialog.getInstance().hide();
			if (virtualItemLayout != null)
				virtualItemLayout.setClickable(true);
			if (previewButton != null) {
				previewButton.setClickable(true);
				if (buyButton != null)
					buyButton.setClickable(true);
			}
			// Only this exact message, ignoring case, is reported as a full disk. Every other
			// failure is reported as a connection problem.
			if (errorMessage != null && errorMessage.equalsIgnoreCase("No space left on device")) {
				DialogManager.getInstance()
						.show(GapiConfig.getInstance().getMsgById("no_space_left_message"),
								GapiConfig.getInstance().getMsgById("no_space_left_header"),
								GapiConfig.getInstance().getMsgById("ok"), null, true, false,
								unableToConnectListener);
			} else {
				DialogManager.getInstance()
						.show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
								GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
								GapiConfig.getInstance().getMsgById("ok"), null, true, false,
								unableToConnectListener);
			}
		}

		@Override
		public void onSuccess(IStoreItemModel storeItemModel, String path) {
			if (previewdialog.isShowing() || previewdialog == null) {
				TransparentDialog.getInstance().hide();
			} else {
				StoreVirtualItem virtualItem = (StoreVirtualItem) storeItemModel;
				virtualItem.setPath(path);
				// The preview opens only when every resource is on disk. Its bitmap is decoded
				// outside the texture cache.
				if (doesAllResourcesExists(virtualItem)) {
					previewBitmap = TextureManager.getInstance()
							.getNonCachedBitmap(virtualItem, "default");
					previewItem = virtualItem;
					BitmapDrawable drawable = new BitmapDrawable(previewBitmap);
					if (previewImage != null)
						previewImage.setBackgroundDrawable(drawable);
					if (previewdialog != null)
						previewdialog.show();
				}
			}
			// The progress overlay is hidden whatever branch ran above.
			if (downloadView != null)
				downloadView.setVisibility(View.GONE);
		}

		@Override
		public void onCancel() {

			if (downloadView != null)
				downloadView.setVisibility(View.GONE);
			TransparentDialog.getInstance().hide();
			if (virtualItemLayout != null)
				virtualItemLayout.setClickable(true);
			if (previewButton != null)
				previewButton.setClickable(true);
			if (buyButton != null)
				buyButton.setClickable(true);
			// A cancelled download is reported with the same connection message as a failure.
			DialogManager.getInstance()
					.show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"),
							GapiConfig.getInstance().getMsgById("unable_to_connect_header"),
							GapiConfig.getInstance().getMsgById("ok"), null, true, false,
							unableToConnectListener);
		}

	}

	class VirtualItemAdapter extends BaseAdapter {
		public StoreCategoryModel category = null;
		private ArrayList<IStoreItemModel> items = null;
		String categoryName = "";
		/**
		 * Maps each row's buttons to their list position, read on tap.
		 */
		HashMap<Button, Integer> VgItemHashMap = new HashMap<Button, Integer>();
		TextView downloadingText = null;
		View.OnClickListener clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// Ignores taps while one is being handled. Paths that finish here clear the flag.
				// The download path leaves it set, and so do the list and button locks.
				if (!isClicked) {
					isClicked = true;
					TransparentDialog.getInstance().show();
					// Only the "Fish Eggs" category is handed to the StoreController.
					if(category.getStoreName().equalsIgnoreCase("Fish Eggs"))
					StoreController.getInstance().setCategoryModel(category);
					// The button and the list stay disabled until the action ends. Every local
					// exit below re-enables both.
					v.setClickable(false);
					if (virtualItemLayout != null) {
						virtualItemLayout.setClickable(false);
						virtualItemLayout.setEnabled(false);
					}
					// A button missing from the map gets no action; its UI state is restored
					// straight away.
					if (VgItemHashMap.containsKey(v)) {
						int position = VgItemHashMap.get(v);
						StoreController.getInstance().lastSelectedListViewItem = (short) position;
						if (storeListener != null) {
							// Button tags have the form "action,index", such as "buy,3": action
							// "buy", index 3 into items. This index is separate from the row
							// position kept in VgItemHashMap.
							String action = v.getTag().toString().split(",")[0];					
							int itemPosition = Integer.parseInt(v.getTag().toString()
									.split(",")[1]);
							StoreVirtualItem vi = (StoreVirtualItem) items
									.get(itemPosition);
							if (action.equals("buy")) {
								// Special items are checked against an expired event before
								// buying. Event versions 5, 4 and 7 each show their own expiry
								// handling and close the store.
								if((category.getStoreName().equalsIgnoreCase("SpecialItem")||category.getStoreName().equalsIgnoreCase("Special Event Items")) && (EventHandler.getInstance()!=null)){
									if (EventHandler.getInstance().getEventVersion()==5 && 
											EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {
	    								if(TapFishBaseActivity.getActivity() != null)
	    									TapFishBaseActivity.getActivity().actionOnBubbleEventExpiryButtonClick();
	    								closeStoreManager();
	    							} 
	    							else if (EventHandler.getInstance().getEventVersion()== 4 &&
	    									EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {
						       			((DeepDiveEvent)EventHandler.getInstance().getActiveEvent()).showEventExpireMessage();
	    								closeStoreManager();
	    							}
						       		else if(EventHandler.getInstance().getEventVersion()==7 && 
	    									EventHandler.getInstance().isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime())) {
						       			((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).showEventExpireMessage();
	    								closeStoreManager();
	    							}
								}
								
								// Not enough currency: the UI is unlocked and the tap guard is
								// cleared so the user can choose again.
								if (!TapFishUtil.isRequiredAmountAvailable(
										vi, storeDialog)) {
									if (virtualItemLayout != null) {
										virtualItemLayout.setClickable(true);
										virtualItemLayout.setEnabled(true);
									}
									TransparentDialog.getInstance()
											.hide();
									v.setClickable(true);
									isClicked = false;
								} else if (!vi.isLocal()) {
									ResourceDownloader downloader = new ResourceDownloader(
											new TapFishStoreItemZipListener(
													vi, (Button) v),
											vi,
											ResourceDownloader.ResourceType.DEFAULT_ZIP);
									downloader
											.startFetchingAsynchronously();
								} else {
									// The store hides before the listener gets the item, so the
									// item is handled with the store closed.
									hide();
									storeListener.onTouch(vi);
									v.setClickable(true);
									if (virtualItemLayout != null) {
										virtualItemLayout
												.setClickable(true);
										virtualItemLayout
												.setEnabled(true);
									}
									TransparentDialog.getInstance()
											.hide();
								}

							} else if (action.equals("use")) {
								if (!vi.isLocal()) {
									ResourceDownloader downloader = new ResourceDownloader(
											new TapFishStoreItemZipListener(
													vi, (Button) v),
											vi,
											ResourceDownloader.ResourceType.DEFAULT_ZIP);
									downloader
											.startFetchingAsynchronously();
								} else {
									hide();
									storeListener.onTouch(vi);
									v.setClickable(true);
									if (virtualItemLayout != null) {
										virtualItemLayout
												.setClickable(true);
										virtualItemLayout
												.setEnabled(true);
									}
									TransparentDialog.getInstance()
											.hide();
								}

							}

						}else{
							if (virtualItemLayout != null) {
								virtualItemLayout.setClickable(true);
								virtualItemLayout.setEnabled(true);
							}
							TransparentDialog.getInstance().hide();
							v.setClickable(true);
							isClicked = false;
						}

					}else{
						if (virtualItemLayout != null) {
							virtualItemLayout.setClickable(true);
							virtualItemLayout.setEnabled(true);
						}
						TransparentDialog.getInstance().hide();
						v.setClickable(true);
						isClicked = false;
					}

					// Runs after every first tap, whatever branch was taken, when the current
					// context is the folklore activity.
					if (BaseActivity
							.getContext()
							.getClass()
							.getName()
							.equals(TapFishFolkloreActivity.class.getName()))
						PopUpManager.getInstance().isMenuManagerShowing = false;
				}
			}
		};

		View.OnClickListener itemRewardsInfoButtonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// The flag is static, so only one bonus info popup opens across all store
				// instances. This listener never clears it.
				if(isInfoOpen == false){
					isInfoOpen = true;
					int itemPosition = Integer.parseInt(view.getTag().toString().split(",")[1]);
					StoreVirtualItem virtualItem = (StoreVirtualItem) items.get(itemPosition);
					if (virtualItem != null) {
						ArrayList<StoreVirtualItem> gifts =
					                TapFishUtil.getGiftVirtualItem(virtualItem);
						int bucks                      = TapFishUtil.getBucks(virtualItem);
						Context context = BaseActivity.getContext();
						// Bucks only and no gifts: the single bucks detail is shown.
						if(gifts.size() == 0 && bucks > 0){
							ItemPurchaseBonusGiftsDesc detail = new ItemPurchaseBonusGiftsDesc(context);
							detail.showBonusGift(bucks);
						}
						else if((gifts.size()+bucks == 1)) {
							ItemPurchaseBonusGiftsDesc detail = new ItemPurchaseBonusGiftsDesc(context);
							detail.showBonusGift(gifts.get(0));
						}
						else{
							ItemPurchaseBonusGifts itemGift = new ItemPurchaseBonusGifts(context);
							itemGift.showGifts(gifts,bucks);
						}
					}
				}
				
			}
		};


		public VirtualItemAdapter(StoreCategoryModel category,boolean isAwarded,int categorySize) {
			categoryName = category.getName();
			items = new ArrayList<IStoreItemModel>();
			this.category = category;
			int currentEventVersion = -1;
			
			// A multi-category store switches the manager's state to 3. Nothing here sets it back
			// to 1.
			if(categorySize > 1)
				myState = 3;
			if(EventHandler.getInstance()!=null)
				currentEventVersion = EventHandler.getInstance().getEventVersion();
			
			// Awarded categories hide the menu button, others show it.
			if(menuButton != null){
				if(isAwarded) {
					menuButton.setVisibility(View.INVISIBLE);
				}
				else{
					menuButton.setVisibility(View.VISIBLE);
				}
			}
			
			if ((category != null) && (category.items != null)) {

				ArrayList<StoreItemModel> vgItemsArr =
					new ArrayList<StoreItemModel>(category.items.values());
				ArrayList<StoreItemModel> newItemsArr = new ArrayList<StoreItemModel>();
					// Sorting happens before filtering, so rows follow StoreItemModel's natural
					// order.
					Collections.sort(vgItemsArr);
					if(!TutorialController.getInstance().isTutorialComplete()){
						for(int i=0;i<vgItemsArr.size();i++){
							if(vgItemsArr.get(i) instanceof StoreItemModel) {					
								if(vgItemsArr.get(i).getName().equals("Green Snapper")){
									StoreItemModel catModel = vgItemsArr.get(1);
									vgItemsArr.set(1,vgItemsArr.get(0));
									vgItemsArr.set(0,catModel);
									newItemsArr.set(0,catModel);
									}
									if(i<2) newItemsArr.add(vgItemsArr.get(1));
							}
						}
						vgItemsArr = newItemsArr;
					}
					
					int size = vgItemsArr.size();
					UserManager uMgr = UserManager.getInstance();
					
					for (int index = 0; index < size; index++) {
						IStoreItemModel vgItem = vgItemsArr.get(index);
						if ((vgItem == null) || (!vgItem.isModelPresent())) {
							continue;
						}
						StoreVirtualItem vi = (StoreVirtualItem) vgItem.getModel();

						// An item is listed only up to the user's level plus the ITEM_LEVEL_OFFSET
						// preference (default 0): at level 5 with offset 2, items up to level 7
						// appear.
						if (vi == null
								|| (vi.getLevel() <= (uMgr
										.getUserLevel() + TFPreferencesManager
										.getDefaultSharedPreferences()
										.getInteger("ITEM_LEVEL_OFFSET", 0)))) {						
							StoreItemModel itemModel = vgItemsArr.get(index);
							String msg = vi.getAttribute(
									"_dont_show_in_store");
							// A special item tagged for another event version is treated as
							// hidden. With no EventHandler the current version is -1, so every
							// versioned special item is hidden.
							if((vi.getCategory().getStoreName().equals("SpecialItem"))&&vi.getAttribute("_event_version")!=null &&(Integer.parseInt(itemModel.getAttribute("_event_version"))!=currentEventVersion)){
								msg = "1";
							}
							short storeId = category.getStore().getVisible_id();
							
							// A hidden item (flag present and not "0") is listed only if the data
							// helper reports it present, for store 1, or for store 4 when it is
							// showerable. For any other store it never appears.
							if (msg != null
									&& !msg
											.equalsIgnoreCase("0")) {

								if (storeId == 1) {
									if (TapFishDataHelper
											.getInstance()
											.isVirtualItemPresent(
													storeId,
													category.getVisible_id(),
													vi.getVisible_id()))
										items.add(vi);
								} else if ((storeId == 4)&&(vi.isShowerable())) {
									if (TapFishDataHelper
											.getInstance()
											.isVirtualItemPresent(
													storeId,
													category.getVisible_id(),
													vi.getVisible_id()))
										items.add(vi);
								}
								
							} else {
								items.add(vi);
							}
						}	
					}												
					
					// Thumbnails are requested for every present, non-local model in the sorted
					// list, including items the filter above left out of the adapter.
					ArrayList<ResourceDownloadRequest> requestArr = new ArrayList<ResourceDownloadRequest>();
					for (IStoreItemModel storeItemModel: vgItemsArr) {
						if (storeItemModel.isModelPresent() && !storeItemModel.isLocal()) {
							ResourceDownloadRequest request = new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL,storeItemModel);
							requestArr.add(request);
						}
					}
					
					new MultiResourceDownloader(new TapFishStoreItemIconListener(this, requestArr.size()))
							.fetchStoreItems(requestArr);				
			}
			// Registered as the current adapter even when the category has no items.
			viStoredAdapter = this;
		}

		public int getCount() {
			return (items != null) ? items.size() : 0;
		}

		public Object getItem(int position) {
			// Rows are not looked up through the adapter. Click handlers read the index from the
			// button tag instead.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

	}

	private class TapFishStoreItemIconListener implements
			MultiResourceDownloadListener {

		private BaseAdapter	adapter			= null;
		private int	count			= 0;
		private int	requestQuotient = 0;
		
		public TapFishStoreItemIconListener(BaseAdapter adapter, int requestCount) {
			this.adapter   = adapter;
			// Integer division: 7 thumbnail requests give a midpoint of 3, so the list refreshes
			// when the third arrives. With 0 or 1 requests the midpoint is 0, which the
			// incremented count never equals, so only onDownloadingFinished refreshes.
			requestQuotient = requestCount / 2;
		}
		
		@Override
		public void onTotalProgress(int downloadedResourcesCount) {}

		// Refreshes the list once half of the requested thumbnails have arrived
		@Override
		public synchronized void onSuccess(IStoreModel storeModel) {
			// Synchronized so the count keeps every arrival if success callbacks overlap; the
			// equality check fires exactly once.
			count++;
			if(count == requestQuotient)
				adapter.notifyDataSetChanged();
		}

		@Override
		public void onDownloadingFinished(int failedRequestsCount, int totalSuccessfullRequestsCount) {
			// A refresh is skipped when no thumbnail succeeded, since nothing new can be drawn.
			if (totalSuccessfullRequestsCount > 0) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public synchronized void onFail(IStoreModel storeModel, Constants.StatusType status, String errorMessage) {

		}

		@Override
		public void onDownloadingStart() {
		}
	}



}
