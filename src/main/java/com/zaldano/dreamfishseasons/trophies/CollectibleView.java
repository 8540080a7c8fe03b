/*
 * Runs the Limited Collectibles tab of the trophy popup. show binds a caller-supplied layout into
 * a caller-supplied dialog and fills a top-level list with one row per trophy through
 * TrophiesAdapter, wrapped in a SeparatedListAdapter. Tapping the row of a non-expired trophy
 * swaps that list for a detail list from TrophyDetailsAdapter, which names each required store
 * item and downloads its icons; the back button and the hardware back key swap back again or leave
 * for the options menu. Claimable rows grant XP, coins, bucks or a virtual item, record the claim
 * through TapFishDataHelper and confirm it with a DialogManager popup. Thumbnails are held in two
 * level-specific maps that are emptied on every level or tab switch, and cancelling the dialog
 * releases the named textures and the shared TrophiesInformation.
 */
package com.zaldano.dreamfishseasons.trophies;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.store.StoreItemIconListener;
import com.dalrinor.gapi.store.StoreItemListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.DownloadManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * View fields are live only between show and destroyAllViews, so the listeners and helpers below
 * test them for null before touching them.
 */
public class CollectibleView implements DialogInterface.OnDismissListener 
{	
	/**
	 * Dialog handed in by the caller; hide cancels it, so onCancelListener runs on every close
	 * that goes through hide.
	 */
	private Dialog trophyDialog = null;
	private Button backButton = null;
	private Button closeButton = null;
	private ListView trophiesListView = null;
	private ListView trophyDetailsListView = null;
	/**
	 * Trophies shown by TrophiesAdapter; getView reads trophies.get(rowCount) for each row it
	 * binds.
	 */
	private ArrayList<TrophyModel> trophies = null;
	private LayoutInflater layoutInflater = null;
	private TrophiesAdapter trophiesAdapter = null;
	private TextureManager textureManager = null;
	private TextView notAvailable = null;
	private Gapi gapi = null;
	private TextView trophyName = null;
	private TextView trophyInfo = null;
	private TextView trophyMainText = null;
	private RelativeLayout downloadProgressLayout = null;
	private Button otherButton;
	private Button ourButton;
	
	/**
	 * Thumbnails of virtual-item rewards on the top-level list, keyed "store_category_item_thumb";
	 * clearFirstLevelBitmapHashMap unregisters each one from TextureManager before emptying the
	 * map.
	 */
	private HashMap<String, Bitmap> firstLevelBitmapHashMap = new HashMap<String, Bitmap>();
	/**
	 * Icons of required items on the detail list, keyed like the first-level map but with the
	 * item's visible id; cleared whenever the detail list is left.
	 */
	private HashMap<String, Bitmap> secondLevelBitmapHashMap = new HashMap<String, Bitmap>(); 
	/**
	 * Read at the end of show and dropped on cancel; isTrophyRecordExist, isTrophyUnlock and
	 * getBoughtItemsCount fall back to false or zero whenever it is null.
	 */
	private TrophiesInformation trophiesInformation = null;
	
	
	/**
	 * Expects view to contain every id looked up below; the dialog's content view and its key and
	 * cancel listeners are installed here, so those look-ups must succeed first.
	 */
	public void show(ArrayList<TrophyModel> trophies ,View view , Dialog trophyPopUp)
	{
		TapFishUtil.callSystemGCAndFinalization();
		this.trophies = trophies;
		this.trophyDialog=trophyPopUp;
		this.textureManager = TextureManager.getInstance();
		trophiesAdapter = new TrophiesAdapter();
		// Both adapters inflate their rows with this inflater, so it must be set before any list
		// gets an adapter.
		layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		trophyMainText = ((TextView)view.findViewById(R.id.TextView04));
		trophyName = ((TextView)view.findViewById(R.id.TextView02));
		trophyInfo = ((TextView)view.findViewById(R.id.TextView03));
		otherButton = ((Button)view.findViewById(R.id.breeding_trophies));
		// Heading for the top level; hideHeadingShowName swaps it with the per-trophy name and
		// info on the detail level.
		trophyMainText.setText("Buy items to unlock Limited Collectibles");
		
		// The other tab button frees this tab's textures and bitmaps, then hands control to
		// TrophyContainer.
		otherButton.setOnClickListener(newlistener);
		
		ourButton = ((Button)view.findViewById(R.id.limited_collectibles));
		// The two tab buttons get different textures; both names are released again in
		// releaseCachedResources.
		ourButton.setBackgroundDrawable(new BitmapDrawable(textureManager.getBitmap("trophy_button02")));
		otherButton.setBackgroundDrawable(new BitmapDrawable(textureManager.getBitmap("trophy_button01")));
		
		notAvailable = ((TextView)view.findViewById(R.id.notAvailable));
		// Only the empty case is handled; with one or more trophies the label keeps whatever
		// visibility the layout gives it.
		if (trophies.size()==0){notAvailable.setText("No Collectibles Available");notAvailable.setVisibility(View.VISIBLE);}
		gapi = Gapi.getInstance();
		
		backButton = (Button)view.findViewById(R.id.trophyBackButton);
		closeButton = (Button)view.findViewById(R.id.trophypopup_closeBtn);
		trophiesListView = (ListView)view.findViewById(R.id.trophiesMainView);
		trophyDetailsListView = (ListView)view.findViewById(R.id.breedablelistview);
		downloadProgressLayout = (RelativeLayout)view.findViewById(R.id.DownloadView);
		
		backButton.setOnClickListener(backButtonListener);
		closeButton.setOnClickListener(buttoncloseclick);
		// From here on the back key and any cancel of the dialog are routed through this class's
		// listeners.
		this.trophyDialog.setContentView(view);				
		this.trophyDialog.setOnKeyListener(onKeyListener);
		this.trophyDialog.setOnCancelListener(onCancelListener);
		backButton.setVisibility(View.VISIBLE);
		// Start state is the top level: heading visible, detail list gone, trophy list visible.
		hideHeadingShowName(true);
		trophyDetailsListView.setVisibility(View.GONE);
		trophiesListView.setVisibility(View.VISIBLE);
		// Marks the trophy popup as showing in PopUpManager's shared state.
		PopUpManager.getInstance().isFishTrophyPopupShowing = true;
		setAdapter();
		trophiesInformation = TrophyHandler.getInstance().getTrophiesInformation();
		
}
	
	/**
	 * true gives the top-level look (heading on, name and info off); false gives the detail look.
	 * The null checks let it run after destroyAllViews.
	 */
	private void hideHeadingShowName(boolean value){
		if(value){
			if(trophyMainText!=null){trophyMainText.setVisibility(View.VISIBLE);}
			if(trophyName!=null){trophyName.setVisibility(View.GONE);}
			if(trophyInfo!=null){trophyInfo.setVisibility(View.GONE);}
		}
		else {
			if(trophyMainText!=null){trophyMainText.setVisibility(View.GONE);}
			if(trophyName!=null){trophyName.setVisibility(View.VISIBLE);}
			if(trophyInfo!=null){trophyInfo.setVisibility(View.VISIBLE);}
		}
	}
	
	// Releases bitmaps set for content view 
	private void releaseCachedResources(){		
		// Every texture this class fetches by name is listed here, so a new name passed to
		// getBitmap needs a matching line.
		textureManager.releaseCachedResource("virtual_row_background");
		textureManager.releaseCachedResource("breedlock");
		textureManager.releaseCachedResource("reward_bucks");
		textureManager.releaseCachedResource("reward_coins");
		textureManager.releaseCachedResource("reward_xp");
		textureManager.releaseCachedResource("reward_box");
		textureManager.releaseCachedResource("tf_btn_disable");
		textureManager.releaseCachedResource("gift_box");		
		textureManager.releaseCachedResource("tf_btn_normal");
		textureManager.releaseCachedResource("trophy_button02");
		textureManager.releaseCachedResource("trophy_button01");
	}
	
	/**
	 * Closing goes through hide, and so through the cancel listener's cleanup.
	 */
	private View.OnClickListener buttoncloseclick = new View.OnClickListener() {
		public void onClick(View v) {
			hide();
		}
	};
	/**
	 * Same branching as the back-key listener, so the on-screen button and the hardware key behave
	 * alike.
	 */
	private View.OnClickListener backButtonListener = new View.OnClickListener() 
	{
		public void onClick(View arg0)
		{
			// While the top-level list is showing, back leaves this popup and reopens the options
			// menu. While the detail list is showing, back returns to the trophy list instead.
			if(trophiesListView.getVisibility()==View.VISIBLE)
			{
				hide();
				OptionMenuPopup.getInstance().show();
			}
			else if(trophyDetailsListView.getVisibility()==View.VISIBLE)
			{
				// Leaving the detail level: its adapter is detached, its icons released, and the
				// top list restored.
				if(backButton!=null){
					backButton.setEnabled(true);
					backButton.setVisibility(View.VISIBLE);
				}
				if(trophyDetailsListView != null)
				{
					trophyDetailsListView.setVisibility(View.GONE);
					trophyDetailsListView.setAdapter(null);
				}
				
				if(trophiesListView != null)
				{
					// This plain adapter is replaced two steps later by setAdapter, which wraps
					// the same adapter in a sectioned one.
					trophiesListView.setAdapter(trophiesAdapter);
					trophiesListView.setVisibility(View.VISIBLE);
				}
				hideHeadingShowName(true);
				// Unregisters every detail icon from TextureManager and asks gapi to cancel
				// thumbnail fetching.
				clearSecondLevelBitmapHashMap();
				setAdapter();
			}
		}
	};
	/**
	 * Handles the hardware back key with the same two branches as backButtonListener.
	 */
	private OnKeyListener onKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {

			// Only the ACTION_DOWN of back acts, so one press runs once although the key's up
			// event also arrives here.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				if(trophiesListView.getVisibility()==View.VISIBLE)
				{
					hide();
					OptionMenuPopup.getInstance().show();
				}
				else if(trophyDetailsListView.getVisibility()==View.VISIBLE)
				{
					if(trophyDetailsListView != null)
					{
						trophyDetailsListView.setVisibility(View.GONE);
						trophyDetailsListView.setAdapter(null);
					}
					clearSecondLevelBitmapHashMap();
					if(backButton!=null){
						backButton.setEnabled(true);
						backButton.setVisibility(View.VISIBLE);
					}
					
					if(trophiesListView != null)
					{
						trophiesListView.setAdapter(trophiesAdapter);
						trophiesListView.setVisibility(View.VISIBLE);
					}
					hideHeadingShowName(true);
					setAdapter();
				}
			}
				
			// Returning true for every key, back included, keeps Dialog's own back handling from
			// cancelling it; the popup closes only through hide.
			return true;
		}
	};
	/**
	 * Runs whenever the dialog is cancelled, including via hide: named textures are released and
	 * TrophiesInformation is cleared and unset in TrophyHandler too.
	 */
	private OnCancelListener onCancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0)
		{
			releaseCachedResources();
			if(trophiesInformation != null)
			{
				trophiesInformation.clearTrophiesInformation();
				trophiesInformation = null;
				TrophyHandler.getInstance().setTrophiesInformation(null);
			}
		}
	};
	
	/**
	 * Uses cancel so the cancel listener's cleanup runs; once destroyAllViews has nulled the
	 * dialog this does nothing.
	 */
	public void hide()
	{

		if(trophyDialog != null)
		{
			trophyDialog.cancel();
		}
	}
	/**
	 * Everything this tab holds is released before TrophyContainer.show(1) brings up the other
	 * tab.
	 */
	private OnClickListener newlistener = new OnClickListener() {
		public void onClick(View v)
		{
			releaseCachedResources();
			clearFirstLevelBitmapHashMap();
			clearSecondLevelBitmapHashMap();
			TrophyContainer.getInstance().show(1);
		}
	};
	/**
	 * Builds a fresh SeparatedListAdapter on every call with a single "Limited Collectibles"
	 * section around trophiesAdapter.
	 */
	private void setAdapter() {
		SeparatedListAdapter adapter = new SeparatedListAdapter();
		adapter.addSection("Limited Collectibles", trophiesAdapter);
		if(trophiesListView != null)
		{
			trophiesListView.setAdapter(adapter);
		// Scroll position comes from TrophyHandler: an index of 1 scrolls to position 0, any other
		// value is used as is, so 4 gives setSelection(4).
		if (TrophyHandler.getInstance().getLimitedCollectionIndex()==1){	
		trophiesListView.setSelection(0);
		}
		else{
			trophiesListView.setSelection(TrophyHandler.getInstance().getLimitedCollectionIndex());
			}
		}
	}
	/**
	 * Grants the item through TapFishUtil.claimReward with all four flags true; callers follow it
	 * with addRecordToDB to mark the trophy claimed.
	 */
	public void claimViReward(TrophyModel currentModel,StoreVirtualItem virtualItem) {
		TapFishUtil.claimReward(virtualItem, true, true, true, true);	
	} 
	
	/**
	 * MINIGAME trophies skip both the database write and the dialog. Otherwise an existing
	 * unclaimed record is just marked claimed; the else branch covers a missing record and an
	 * already claimed one alike, inserting and then marking claimed.
	 */
	public void addRecordToDB(TrophyModel currentModel) {
		if(!currentModel.getRewardType().equalsIgnoreCase("MINIGAME"))
		{
		if(TapFishDataHelper.getInstance().doesTrophyRecordExist(currentModel.getVisibleId())
				&& !TapFishDataHelper.getInstance().isTrophyClaimed(currentModel.getVisibleId()))
		{
			TapFishDataHelper.getInstance().setTrophyClaimedAndUpdateUser(currentModel.getVisibleId());	
			currentModel.setClaimed(true);
		}
		else
		{
			TapFishDataHelper.getInstance().insertTrophy(currentModel.getVisibleId());
			TapFishDataHelper.getInstance().setTrophyClaimedAndUpdateUser(currentModel.getVisibleId());
			currentModel.setClaimed(true);
		}
		}
		if(!currentModel.getRewardType().equalsIgnoreCase("MINIGAME")){
		// Ok closes the message and then the trophy popup itself, which runs the cancel cleanup.
		DialogManager.getInstance().show("Reward Successfully Claimed", "", "Ok", "", true, false, new DialogNotificationListener() {				
		public void onOk() {
					DialogManager.getInstance().hide();
					hide();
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
			});
		}
	}
   /**
    * Checks the bitmap variants each store needs: "Fish Eggs" needs "1", "2", "3" and "selected",
    * "Backgrounds" only "default". A null item or any other store name gives false.
    */
   public boolean doesAllResourcesExists(StoreVirtualItem virtualItem)
	{
		boolean bitmapExists = false;
		if(virtualItem != null)
		{
			if(virtualItem.getStoreName().equalsIgnoreCase("Fish Eggs"))
			{
				bitmapExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "1", "2", "3", "selected");
			}
			else if(virtualItem.getStoreName().equalsIgnoreCase("Food Bricks"))
			{
				bitmapExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2", "selected");
			}
			else if(virtualItem.getStoreName().equalsIgnoreCase("Decorations"))
			{
				bitmapExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2", "selected");
			}
			else if(virtualItem.getStoreName().equalsIgnoreCase("Plant"))
			{
				bitmapExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "2", "selected");
			}
			else if(virtualItem.getStoreName().equalsIgnoreCase("Backgrounds"))
			{
				bitmapExists = TextureManager.getInstance().isAllBitmapsExists(virtualItem, "default");
			}
		}
		return bitmapExists;
	}
	/**
	 * Unregisters each cached top-level thumbnail before emptying the map, then asks gapi to
	 * cancel thumbnail fetching.
	 */
	private void clearFirstLevelBitmapHashMap()
	{
		if(firstLevelBitmapHashMap != null)
		{
			Iterator<String> itr = firstLevelBitmapHashMap.keySet().iterator();
			while(itr.hasNext())
			{
				String key = itr.next();
				Bitmap bitmap = firstLevelBitmapHashMap.get(key);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			 firstLevelBitmapHashMap.clear();
			 if(gapi != null)
			 {
				 gapi.cancelFetchThumbnail();
			 }
		}
	}
	
	/**
	 * Same release steps as clearFirstLevelBitmapHashMap, for the detail-level icons.
	 */
	private void clearSecondLevelBitmapHashMap()
	{
		if(secondLevelBitmapHashMap != null)
		{
			Iterator<String> itr = secondLevelBitmapHashMap.keySet().iterator();
			while(itr.hasNext())
			{
				String key = itr.next();
				Bitmap bitmap = secondLevelBitmapHashMap.get(key);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			secondLevelBitmapHashMap.clear();
			if(gapi != null)
			{
				gapi.cancelFetchThumbnail();
			}
		}
	}

	/**
	 * Key is built from store, category and item ids, so ids 3, 12 and 7 give "3_12_7_thumb". On a
	 * miss or a recycled bitmap only local items are loaded, with the "store" variant; otherwise
	 * null or the recycled bitmap comes back and the caller starts an asynchronous fetch.
	 */
	private Bitmap getFirstLevelBitmap(StoreVirtualItem vi)
	{
		String filename = vi.getStoreVisibleId()+"_"+vi.getCategorVisibleId()+"_"+vi.getVirtualItemId()+"_"+"thumb";
		Bitmap bitmap = firstLevelBitmapHashMap.get(filename);
		
		if((bitmap == null) || (bitmap.isRecycled()))
		{
			if(vi.isLocal())
			{
				bitmap = TextureManager.getInstance().getNonCachedBitmap(vi, "store");
				firstLevelBitmapHashMap.put(filename, bitmap);
			}
		}
		return bitmap;
	}
	
	/**
	 * A bitmap already cached in TextureManager is returned without entering the map, so clearing
	 * the map does not unregister it. Only a freshly loaded, non-recycled bitmap is stored. When
	 * the map holds a recycled bitmap, the inner null test skips loading and that bitmap is
	 * returned, which the caller treats as missing.
	 */
	private Bitmap getSecondLevelBitmap(IStoreItemModel vi,String bitmapName)
	{
		String filename = vi.getStoreVisibleId()+"_"+vi.getCategorVisibleId()+"_"+vi.getVisible_id()+"_"+"thumb";
		Bitmap bitmap = secondLevelBitmapHashMap.get(filename);
		if((bitmap == null) || (bitmap.isRecycled()))
		{
			if(bitmap == null)
			{
				if(TextureManager.getInstance().isCached((StoreItemModel) vi, bitmapName))
				{
					bitmap = TextureManager.getInstance().getBitmap((StoreItemModel) vi, bitmapName);
					return bitmap;
				}
				bitmap = TextureManager.getInstance().getNonCachedBitmap((StoreItemModel) vi, bitmapName);
			}
			if((bitmap != null) && (!bitmap.isRecycled()))
			{
				secondLevelBitmapHashMap.put(filename, bitmap);
			}
		}
		return bitmap;
	}
	
	 /**
	  * When run as a dismiss listener, releases both bitmap maps and drops every view reference.
	  */
	 @Override
	public void onDismiss(DialogInterface dialog) 
	 {
		 clearFirstLevelBitmapHashMap();
		 clearSecondLevelBitmapHashMap();
		 destroyAllViews();
	}
	 /**
	  * false while no TrophiesInformation is held, such as after the dialog was cancelled.
	  */
	 private boolean isTrophyRecordExist(TrophyModel trophyModel)
	 {
		 boolean recordExists = false;
		 if(trophiesInformation != null)
		 {
			 recordExists = trophiesInformation.isTrophyRecordExist(trophyModel);
		 }
		 return recordExists;
	 }
	 
	 private boolean isTrophyUnlock(TrophyModel trophyModel)
	 {
		 boolean unlock = false;
		 if(trophiesInformation != null)
		 {
			 unlock = trophiesInformation.isTrophyUnlock(trophyModel);
		 }
		 return unlock;
	 }
	 
	 /**
	  * Number of the trophy's required items already bought, or 0 while no TrophiesInformation is
	  * held.
	  */
	 private int getBoughtItemsCount(TrophyModel trophyModel)
	 {
		 int count = 0;
		 if(trophiesInformation != null)
		 {
			 count = trophiesInformation.getBoughtItemsCount(trophyModel);
		 }
		 return count;
	 }
	 
	 /**
	  * Only references are dropped; the views themselves stay with the dialog.
	  */
	 private void destroyAllViews()
	 {
		 trophyDialog = null;
		 backButton = null;
		 closeButton = null;
		 trophiesListView = null;
		 trophyDetailsListView = null;
		 layoutInflater = null;
		 trophiesAdapter = null;
		 downloadProgressLayout = null;
		 notAvailable = null;
		 trophyName = null;
		 trophyInfo = null;
		 trophyMainText = null;
		 otherButton = null;
		 ourButton = null;
	 }
	
	/**ADAPTERS*/
	public class TrophiesAdapter extends BaseAdapter
	{
		/**
		 * Top-level adapter with one row per trophy. Each bind picks one state in order: claimed,
		 * expired without record, unlocked or recorded, otherwise locked. A count of 0 for a null
		 * or empty list leaves only the section header.
		 */
		@Override
		public int getCount() 
		{
			int count = 0;
			if(trophies != null && trophies.size() > 0)
			{
				count = trophies.size();
			}
			return count;
		}

		@Override
		public Object getItem(int arg0)
		{
			// Rows carry no item object or id; handlers reach the trophy through the list or the
			// award area's tag.
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		/**
		 * Rows are reused, so every branch below sets text, colours, images and listeners again
		 * rather than relying on the inflated defaults.
		 */
		@Override
		public View getView(int rowCount, View convertView, ViewGroup parent) 
		{
			TrophiesViewHolder holder;
			// Views and the row background are set up only when a row is first inflated; reused
			// rows read them back from the tag.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.extendedtrophy, (ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.game));
				holder = new TrophiesViewHolder();
				holder.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.linearLayout);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.info = (TextView)convertView.findViewById(R.id.numunlocked);
				holder.trophyTime = (TextView)convertView.findViewById(R.id.trophyTime);
				// The layout's own time colours are kept so a reused row whose time was turned red
				// or yellow can get them back in the locked state.
				holder.defaultTimeColors = (holder.trophyTime != null) ? holder.trophyTime.getTextColors() : null;
				holder.claim = (TextView)convertView.findViewById(R.id.textView1);
				holder.trophyAward = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
				holder.backgroundLayout.setBackgroundDrawable(new BitmapDrawable(textureManager.getBitmap("virtual_row_background")));
				convertView.setTag(holder);
			}
			else{
				holder = (TrophiesViewHolder) convertView.getTag();
			}
			// Award image and spinner are looked up on every bind rather than kept in the holder.
			ImageView imageAward    = (ImageView)convertView.findViewById(R.id.imageView1);
			ProgressBar loading = (ProgressBar)convertView.findViewById(R.id.loading);
			
			TrophyModel currentTrophy = trophies.get(rowCount);
			ArrayList<StoreVirtualItem> requiredItems = currentTrophy.getRequiredItems();	
			
			if((convertView != null) && (currentTrophy != null))
			{
				if(holder.title != null)
				{
					holder.title.setText(currentTrophy.getName());
				}				
				if(imageAward != null)
				{
					imageAward.setPadding(0,5,0,0);
				}
				if(holder.trophyAward != null)
				{
					// Award clicks open the details by default; a claimable row replaces this
					// listener further down. Enabled state, worked: disabled with the same
					// unclaimed trophy in the tag stays disabled; a different tag or a claimed
					// trophy re-enables it.
					holder.trophyAward.setOnClickListener(new TrophyClickListener(currentTrophy.getRequiredItems(), currentTrophy));
					// A row rebound for its own unclaimed trophy stays disabled while that claim runs.
					holder.trophyAward.setEnabled(holder.trophyAward.isEnabled() || holder.trophyAward.getTag() != currentTrophy
							|| currentTrophy.isClaimed());
				}
				
				if(loading != null)
				{
					// Hidden on each bind; a reward fetch shows it again through
					// onDownoadingStart.
					loading.setVisibility(View.INVISIBLE);
				}
				
				
				
/**************	 CLAIMED     **********************************  */
				
				
			if(currentTrophy.isClaimed())
			{
				// Claimed rows report every required item, so five required items read "(5/5
				// Unlocked)".
				if(holder.info != null)
				{
					String infoText = "(";
					String totalCount = "0";
					if(requiredItems != null)
					{
						totalCount = ""+requiredItems.size();
					}
					infoText += (totalCount+"/"+totalCount+" Unlocked)");
					holder.info.setText(infoText);
				}
				// Reward types are compared ignoring case; a type matching none of the branches
				// leaves the image and time text from the row's previous binding.
				if(currentTrophy.getRewardType().equalsIgnoreCase("BUCKS"))
				{
					Bitmap award = TextureManager.getInstance().getBitmap("reward_bucks");
					if(imageAward != null)
					{
						if(award != null && !award.isRecycled()){
						imageAward.setImageBitmap(award);
						}
					}
					
					if(holder.trophyTime != null)
					{
						holder.trophyTime.setText(currentTrophy.getRewardValue()+" fishbucks");
					}
				}
				else if(currentTrophy.getRewardType().equalsIgnoreCase("COINS"))
				{
					Bitmap award = TextureManager.getInstance().getBitmap("reward_coins");
					if(imageAward != null)
					{
						if(award != null && !award.isRecycled()){
						imageAward.setImageBitmap(award);
						}
					}
					if(holder.trophyTime != null)
					{
						holder.trophyTime.setText(currentTrophy.getRewardValue()+" coins");
					}
				}
				else if(currentTrophy.getRewardType().equalsIgnoreCase("XP"))
				{
					Bitmap award = TextureManager.getInstance().getBitmap("reward_xp");
					if(imageAward != null && award != null)
					{
						if(!award.isRecycled()){
						imageAward.setImageBitmap(award);
						}
					}
					if(holder.trophyTime != null)
					{
						holder.trophyTime.setText(currentTrophy.getRewardValue()+" XP");
					}
				}					
				else if(currentTrophy.getRewardType().equalsIgnoreCase("MINIGAME"))
				{
					currentTrophy.setClaimed(true);
					Bitmap award = TextureManager.getInstance().getBitmap("reward_box");
					if(imageAward != null && award != null && !award.isRecycled())
					{
						imageAward.setImageBitmap(award);
					}
					
					// Remaining chances are awarded minus consumed, so 3 awarded and 1 consumed
					// show "2 chances".
					int awarded = currentTrophy.getAwardChances();
					int consumed = currentTrophy.getConsumedChances();
					int result = awarded - consumed;
					
					if(holder.trophyTime != null)
					{
						holder.trophyTime.setText(Integer.toString(result)+" chances");
					}
				}
				else if(currentTrophy.getRewardType().equalsIgnoreCase("VIRTUALITEM"))
				{
					// The reward value holds three ids joined by "_", so "4_2_15" gives store 4,
					// category 2, item 15. Other part counts are ignored; a part that is not a
					// number in short range is logged and the row keeps its previous image.
					String vids[] = currentTrophy.getRewardValue().split("_");
					
					if(vids.length == 3)
					{
						try
						{
							short storeId = Short.parseShort(vids[0]);
							short categoryId = Short.parseShort(vids[1]);
							short itemId = Short.parseShort(vids[2]);
							StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId,categoryId,itemId);
							
							if(virtualItem != null)
							{
								if(holder.trophyTime != null)
								{
									holder.trophyTime.setText(virtualItem.getName());
								}
								 // A local thumbnail is shown at once; otherwise the fetch's
								 // listener fills this image and stores the bitmap under the same
								 // key.
								 Bitmap imageRewardBitmap = getFirstLevelBitmap(virtualItem);
								if((imageRewardBitmap != null) && (!imageRewardBitmap.isRecycled()))
								{
									imageAward.setImageBitmap(imageRewardBitmap);
								}
								else
								{
									Gapi.getInstance().fetchStoreTumbnailPath(new TapFishStoreItemIconListener(imageAward,loading,0),virtualItem);
								}
							}
						}catch (NumberFormatException e) 
				    	{
							GapiLog.e(TrophyView.class.getName(), e);
						} 
					}
				}
				// Claimed rows use the disabled button texture and grey claim text.
				Bitmap b = TextureManager.getInstance().getBitmap("tf_btn_disable");
				BitmapDrawable bd=new BitmapDrawable(b);
				if(holder.trophyAward != null)
				{
					holder.trophyAward.setBackgroundDrawable(bd);
				}
				if(holder.claim != null)
				{
					holder.claim.setTextColor(Color.LTGRAY);
				}
				if(holder.trophyTime != null)
				{
					holder.trophyTime.setTextColor(Color.YELLOW);
					holder.trophyTime.setVisibility(View.VISIBLE);
				}
			}
/*******************      EXPIRED                    ************************************************/
				
			else if(currentTrophy.isExpired() && !currentTrophy.isClaimed() && !isTrophyRecordExist(currentTrophy))
			{
				// Expired rows report bought against required, so 2 of 5 bought read "(2/5
				// Unlocked)".
				if(holder.info != null)
				{
					String infoText = "(";
					String unlockedCount = "0";
					String totalCount = "0";
					if(requiredItems != null)
					{
						totalCount = ""+requiredItems.size();
						unlockedCount = ""+getBoughtItemsCount(currentTrophy);
					}
					infoText += (unlockedCount+"/"+totalCount+" Unlocked)");
					holder.info.setText(infoText);
				}
				if(holder.trophyTime != null)
				{
					// Red text marks the expired trophy; the award image falls back to the gift
					// box below.
					holder.trophyTime.setText("Expired");
					holder.trophyTime.setTextColor(Color.RED);
					holder.trophyTime.setVisibility(View.VISIBLE);
				}
				Bitmap b = TextureManager.getInstance().getBitmap("tf_btn_disable");
				BitmapDrawable bd=new BitmapDrawable(b);
				if(holder.trophyAward != null)
				{
					holder.trophyAward.setBackgroundDrawable(bd);
				}
				Bitmap award = TextureManager.getInstance().getBitmap("gift_box");
				if(imageAward != null){
					if(award != null && !award.isRecycled())
					{
						imageAward.setImageBitmap(award);
					}
				}
			}
			else if((isTrophyUnlock(currentTrophy) || isTrophyRecordExist(currentTrophy))&& !currentTrophy.isClaimed())
			{
				// Writes the trophy's database record the first time it is bound as unlocked
				// without one.
				if(!isTrophyRecordExist(currentTrophy))
				{
					TapFishDataHelper.getInstance().insertTrophy(currentTrophy.getVisibleId());
				}
				// Unlocked or recorded rows count as fully unlocked, shown like the claimed case.
				if(holder.info != null)
				{
					String infoText = "(";
					String totalCount = "0";
					if(requiredItems != null)
					{
						totalCount = ""+requiredItems.size();
					}
					infoText += (totalCount+"/"+totalCount+" Unlocked)");
					holder.info.setText(infoText);
				}
				
				if(currentTrophy.getRewardType().equalsIgnoreCase("BUCKS"))
				{
					Bitmap award = TextureManager.getInstance().getBitmap("reward_bucks");
					if(imageAward != null){
						if(award!=null && !award.isRecycled())
						{
						imageAward.setImageBitmap(award);
						}
					}
					if(holder.trophyTime != null)
					{
						holder.trophyTime.setText(currentTrophy.getRewardValue()+" fishbucks");
					}
				}
				else if(currentTrophy.getRewardType().equalsIgnoreCase("COINS"))
				{
					Bitmap award = TextureManager.getInstance().getBitmap("reward_coins");
					if(imageAward != null){
						if(award!=null && !award.isRecycled())
						{
						imageAward.setImageBitmap(award);
						}
					}
					
					if(holder.trophyTime != null)
					{
						holder.trophyTime.setText(currentTrophy.getRewardValue()+" coins");
					}
				}
				
				else if(currentTrophy.getRewardType().equalsIgnoreCase("XP"))
				{
					Bitmap award = TextureManager.getInstance().getBitmap("reward_xp");
					if(imageAward != null){
						if(award!=null && !award.isRecycled())
						{
						imageAward.setImageBitmap(award);
						}
					}
					
					if(holder.trophyTime != null)
					{
						holder.trophyTime.setText(currentTrophy.getRewardValue()+" XP");
					}
				}					
				else if(currentTrophy.getRewardType().equalsIgnoreCase("MINIGAME"))
				{
					try
					{
					// Chances are written once per model: markAsSet guards the write and is set
					// right after, even when the reward value fails to parse.
					if (!currentTrophy.markAsSet())
					{
						TapFishDataHelper.getInstance().setChancesMinigame(currentTrophy.getVisibleId(), Integer.parseInt(currentTrophy.getRewardValue()));
					}
				} 
					catch (NumberFormatException e) 
				{
					GapiLog.e(TrophyView.class.getName(), e);
				}
					currentTrophy.setMarkAsSet(true);
					
					Bitmap award = TextureManager.getInstance().getBitmap("reward_box");
					if(imageAward != null){
						if(award!=null && !award.isRecycled()){
							imageAward.setImageBitmap(award);
						}
					}
					
					// Same remaining-chances sum as the claimed branch.
					int awarded = currentTrophy.getAwardChances();
					int consumed = currentTrophy.getConsumedChances();
					int result = awarded - consumed;
					
					if(holder.trophyTime != null)
					{
						holder.trophyTime.setText(Integer.toString(result)+" chances");
					}
				}
				else if(currentTrophy.getRewardType().equalsIgnoreCase("VIRTUALITEM"))
				{
					String vids[] = currentTrophy.getRewardValue().split("_");
					
					if(vids.length == 3)
					{
						try
						{
							short storeId = Short.parseShort(vids[0]);
							short categoryId = Short.parseShort(vids[1]);
							short itemId = Short.parseShort(vids[2]);
							StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId,categoryId,itemId);
							
							if(virtualItem != null)
							{
								if(holder.trophyTime != null)
								{
									holder.trophyTime.setText(virtualItem.getName());
								}
								Bitmap imageRewardBitmap = getFirstLevelBitmap(virtualItem);
								if((imageRewardBitmap != null) && (!imageRewardBitmap.isRecycled()))
								{
									imageAward.setImageBitmap(imageRewardBitmap);
								}
								else
								{
									Gapi.getInstance().fetchStoreTumbnailPath(new TapFishStoreItemIconListener(imageAward,loading,0),virtualItem);
								}
							}
						}catch (NumberFormatException e) 
				    	{
							GapiLog.e(TrophyView.class.getName(), e);
						}
					}
				}
				// Normal texture and white claim text mark the row as claimable.
				Bitmap bta = TextureManager.getInstance().getBitmap("tf_btn_normal");
				BitmapDrawable bd=new BitmapDrawable(bta);
				if(holder.trophyAward != null)
				{
					holder.trophyAward.setBackgroundDrawable(bd);
				}
				if(holder.claim != null)
				{
					holder.claim.setTextColor(Color.WHITE);
				}
				if(holder.trophyTime != null)
				{
					holder.trophyTime.setTextColor(Color.YELLOW);
					holder.trophyTime.setVisibility(View.VISIBLE);
				}
				// The tag carries the trophy to the claim handler and to the enabled check at the
				// top of this bind.
				holder.trophyAward.setTag(currentTrophy);
				
				  // Replaces the details listener set earlier, so on a claimable row the award
				  // area claims instead of opening details.
				  holder.trophyAward.setOnClickListener(new OnClickListener() 
				  	{
					@Override
					public void onClick(View v) {
							final TrophyModel currentModel = (TrophyModel) v.getTag();
							// Disabling the award area blocks a second claim while the first is in
							// progress. The virtual-item download's onFail and onCancel, and a
							// bind of the row for another trophy, enable it again.
							v.setEnabled(false);
							// XP, coins and bucks animate from the screen centre, then
							// addRecordToDB records the claim and shows the confirmation.
							if(currentModel.getRewardType().equalsIgnoreCase("XP"))
							{
								TFRewardAnimationHandler xpanim=new TFRewardAnimationHandler();
								xpanim.awardAnimation("xp_star", ""+currentModel.getRewardValue(),GameUIManager.screenWidth / 2,GameUIManager.screenHeight / 2, "_xp");
								addRecordToDB(currentModel);
							}
							else if(currentModel.getRewardType().equalsIgnoreCase("COINS"))
							{
								TFRewardAnimationHandler coinsanim=new TFRewardAnimationHandler();
								coinsanim.awardAnimation("reward_coin", ""+currentModel.getRewardValue(), GameUIManager.screenWidth / 2,GameUIManager.screenHeight / 2, "coins");				
								addRecordToDB(currentModel);
							}
							else if(currentModel.getRewardType().equalsIgnoreCase("BUCKS"))
							{
								TFRewardAnimationHandler buckanim=new TFRewardAnimationHandler();
								buckanim.awardAnimation("reward_bucks_anim", ""+currentModel.getRewardValue(), GameUIManager.screenWidth / 2, GameUIManager.screenHeight / 2, "bucks");						
								addRecordToDB(currentModel);
							}
							else if(currentModel.getRewardType().equalsIgnoreCase("VIRTUALITEM"))
							{
								// Same three-id parse as in binding; a bad value is logged and
								// nothing is claimed.
								String vids[] = currentModel.getRewardValue().split("_");
								if(vids.length == 3)
								{
									try
									{
										short storeId = Short.parseShort(vids[0]);
										short categoryId = Short.parseShort(vids[1]);
										short itemId = Short.parseShort(vids[2]);
										StoreVirtualItem virtualItem = TapFishUtil.getVirtualItem(storeId,categoryId,itemId);
										if(virtualItem != null)
										{
											// A remote item is downloaded first and claimed in
											// trophyRewardDownloadListener.onSuccess; a local one
											// is claimed at once.
											if(!virtualItem.isLocal())
											{
												Gapi.getInstance().storeItemPath(new trophyRewardDownloadListener(currentModel, v), virtualItem);
											}
											else
											{
												claimViReward(currentModel, virtualItem);
												addRecordToDB(currentModel);
											}
										}
									}catch (NumberFormatException e) 
							    	{
										GapiLog.e(TrophyView.class.getName(), e);
									}
								}
									
								}
							else if(currentModel.getRewardType().equalsIgnoreCase("MINIGAME"))
							{
							}
						}
			
				  	});
			}
			else if(!isTrophyUnlock(currentTrophy) && !isTrophyRecordExist(currentTrophy) || currentTrophy.isClaimed())
					{
						// Locked rows hide the time text unless the trophy is time-limited, which
						// shows the remaining time in the layout's default colours.
						if(!currentTrophy.isTimeLimited())
						{
							if(holder.trophyTime != null)
							{
								holder.trophyTime.setVisibility(View.GONE);
							}
						}
						else if(currentTrophy.isTimeLimited())
						{
							if(holder.trophyTime != null)
							{
								holder.trophyTime.setText(currentTrophy.getRemainingTime());
								if(holder.defaultTimeColors != null)
								{
									holder.trophyTime.setTextColor(holder.defaultTimeColors);
								}
								holder.trophyTime.setVisibility(View.VISIBLE);
							}
						}
						
						// Locked rows report bought against required, so 1 of 4 reads "(1/4
						// Unlocked)".
						if(holder.info != null)
						{
							String infoText = "(";
							String unlockedCount = "0";
							String totalCount = "0";
							if(requiredItems != null)
							{
								totalCount = ""+requiredItems.size();
								unlockedCount = ""+getBoughtItemsCount(currentTrophy);
							}
							infoText += (unlockedCount+"/"+totalCount+" Unlocked)");
							holder.info.setText(infoText);
						}
						// Locked rows use the disabled texture and the gift-box image.
						Bitmap b = TextureManager.getInstance().getBitmap("tf_btn_disable");
						BitmapDrawable bd=new BitmapDrawable(b);
						if(holder.trophyAward != null)
						{
							holder.trophyAward.setBackgroundDrawable(bd);
						}
						Bitmap award = TextureManager.getInstance().getBitmap("gift_box");
						if(imageAward != null){
							if(award!=null && !award.isRecycled()){
								imageAward.setImageBitmap(award);
							}
						}
					}
			}
			
			// Set on every bind, so a reused row opens the details of the trophy it now shows.
			convertView.setOnClickListener(new TrophyClickListener(currentTrophy.getRequiredItems(), currentTrophy));
			
			return convertView;
		}
		
		/**
		 * Opens the detail level for one trophy; taps on expired trophies do nothing. items must
		 * not be null, since its size is read directly.
		 */
		private class TrophyClickListener implements OnClickListener
		{
			private ArrayList<StoreVirtualItem> items = null;
			private TrophyModel currentTrophy = null;
			public TrophyClickListener(ArrayList<StoreVirtualItem> requiredItems,TrophyModel trophy)
			{
				items = requiredItems;
				currentTrophy = trophy;
			}
		
			@Override
			public void onClick(View v)
			{
				if((!currentTrophy.isExpired()))
				{
					if(backButton != null)
					{
						backButton.setEnabled(true);
						backButton.setVisibility(View.VISIBLE);
					}
					if(trophyName != null){
						trophyName.setText(currentTrophy.getName());	
					}
					String infoText="";
					String totalCount = ""+items.size();
					String unlockedCount = ""+getBoughtItemsCount(currentTrophy);
					// Unclaimed trophies without a record show the bought count; claimed or
					// recorded ones show the full count.
					if(!currentTrophy.isClaimed() && (!isTrophyRecordExist(currentTrophy)))
					{
						infoText ="("+unlockedCount+"/"+totalCount+" Unlocked)";	
					}
					else {		
						infoText ="("+totalCount+"/"+totalCount+" Unlocked)";}
					if(trophyInfo != null){
						trophyInfo.setText(infoText);
					}
					hideHeadingShowName(false);
						
					if(trophiesListView != null)
					{
						// The top list is detached and hidden before its thumbnails are released.
						trophiesListView.setAdapter(null);
						trophiesListView.setVisibility(View.GONE);
					}
					clearFirstLevelBitmapHashMap();
						
					if(trophyDetailsListView != null)
					{	
						trophyDetailsListView.setVisibility(View.VISIBLE);
						// Creating the detail adapter starts the icon downloads for all required
						// items.
						trophyDetailsListView.setAdapter(new TrophyDetailsAdapter(currentTrophy,items));
					}
							
				}
			}
		}
		
	}
	
	/**
	 * Per-row views captured at inflation, plus the time text's original colours.
	 */
	private class TrophiesViewHolder
	{
		RelativeLayout backgroundLayout; 
		TextView title;
		TextView info;
		TextView trophyTime;
		ColorStateList defaultTimeColors;
		TextView claim;
		RelativeLayout trophyAward;
	}
	
	/**
	 * Detail adapter with one row per required item. Its constructor queues one thumbnail request
	 * per item in a single batch, and each finished request refreshes the list so rows retry their
	 * icons. itemsArray must not be null, since the constructor iterates it.
	 */
	private class TrophyDetailsAdapter extends BaseAdapter
	{
		private TrophyModel currentTrophy = null;
		private ArrayList<StoreVirtualItem> itemsArray = null;
		
		public TrophyDetailsAdapter(TrophyModel trophy,ArrayList<StoreVirtualItem> itemsArray)
		{
			currentTrophy = trophy;
			this.itemsArray = itemsArray;
			ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
			for(StoreVirtualItem item : itemsArray)
			{
				// An item with an empty path is resolved first; the request uses the returned item
				// while itemsArray keeps its own element.
				if(item.getPath().equals(""))
				{
					item = TrophyHandler.getVirtualItemPath(item,true);
				}
				requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, item));
			}
			MultiResourceDownloader multiResourceDownloader = new MultiResourceDownloader(new TapFishTrophyDetailsIconListener(this));
			multiResourceDownloader.fetchStoreItems(requests);
		}
		
		@Override
		public int getCount()
		{
			int count = 0;
			if(itemsArray != null)
			{
				count = itemsArray.size();
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) 
		{
			return 0;
		}

		@Override
		public View getView(int rowCount, View convertView, ViewGroup parent)
		{
			// Starts null and is set on every bind, so a reused row drops the previous item's icon
			// before this one loads.
			Bitmap uItemBitmap = null;
			TrophyDetailsViewHolder detailsViewHolder;
			if(convertView == null)
			{
				
				convertView = layoutInflater.inflate(R.layout.extendedtrophydetail,(ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.game));
				detailsViewHolder = new TrophyDetailsViewHolder();
				detailsViewHolder.unlockedItem = (ImageView) convertView.findViewById(R.id.etdimage);
				detailsViewHolder.title = (TextView)convertView.findViewById(R.id.fishname);
				detailsViewHolder.info = (TextView)convertView.findViewById(R.id.breedinfo);
				detailsViewHolder.age = (TextView) convertView.findViewById(R.id.fishage);
				detailsViewHolder.sellingPrice = (TextView) convertView.findViewById(R.id.saleprice);
				detailsViewHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.linearLayout);
				detailsViewHolder.backgroundLayout.setBackgroundDrawable(new BitmapDrawable(textureManager.getBitmap("virtual_row_background")));
				detailsViewHolder.IconLayout = (RelativeLayout)convertView.findViewById(R.id.LinearLayout02);
				convertView.setTag(detailsViewHolder);
				}
				
				else
				{
					detailsViewHolder = (TrophyDetailsViewHolder) convertView.getTag();
				}
				
				if(detailsViewHolder != null){
					detailsViewHolder.unlockedItem.setImageBitmap(uItemBitmap);
				}
				StoreVirtualItem svi = itemsArray.get(rowCount);
				
				if(convertView != null && svi != null)
				{
					// The path is resolved again on every bind before the item is looked up in the
					// database.
					svi = TrophyHandler.getVirtualItemPath(svi,true);
					boolean virtualItemExists = (TapFishDataHelper.getInstance().virtualItemExists(Short.toString(svi.getStoreVisibleId()), Short.toString(svi.getCategorVisibleId()), ""+svi.getVisible_id()));
					boolean trophyIsClaimed = TapFishDataHelper.getInstance().isTrophyClaimed(currentTrophy.getVisibleId());
					// Shows the lock only when the player owns no such item, the trophy is
					// unclaimed in the database and the model reports no record; any one of these
					// shows the real icon.
					if((!virtualItemExists) && (!trophyIsClaimed) && (!currentTrophy.doesRecordExist()))
					{
						if(detailsViewHolder.unlockedItem != null)
						{
							uItemBitmap = TextureManager.getInstance().getBitmap("breedlock");
							detailsViewHolder.unlockedItem.setImageBitmap(uItemBitmap);
						}
					}
					else 
					{
						if(detailsViewHolder.unlockedItem != null)
						{
							String resourceType = "thumb";
							// Fish Eggs, Breeded, Plant and Decorations use the "thumb" variant,
							// all other stores "store"; the first assignment above is overwritten
							// either way.
							if(svi.getStoreName().equalsIgnoreCase("Fish Eggs") || svi.getStoreName().equalsIgnoreCase("Breeded") || svi.getStoreName().equalsIgnoreCase("Plant") || svi.getStoreName().equalsIgnoreCase("Decorations"))
							{
								resourceType = "thumb";
							}
							else
							{
								resourceType = "store";
							}
							uItemBitmap = getSecondLevelBitmap(svi, resourceType);
							// A fixed id lets a reused row's earlier spinner be found and removed
							// before a new one is added, so only one sits in IconLayout.
							int progressBarId = 2;
							if(detailsViewHolder.IconLayout.findViewById(progressBarId) != null)
							{
								ProgressBar iconSpinner = (ProgressBar) detailsViewHolder.IconLayout.findViewById(progressBarId);
								detailsViewHolder.IconLayout.removeView(iconSpinner);
							}
							
							ProgressBar iconSpinner = new ProgressBar(BaseActivity.getContext());
							iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
							iconSpinner.setPadding(5, 5, 5, 5);
							iconSpinner.setId(progressBarId);
							detailsViewHolder.IconLayout.addView(iconSpinner);
							// With a usable bitmap the spinner hides; otherwise it spins until a
							// finished download refreshes the list and the row is bound again.
							if(uItemBitmap != null && !uItemBitmap.isRecycled())
							{
								iconSpinner.setVisibility(View.GONE);
								detailsViewHolder.unlockedItem.setImageBitmap(uItemBitmap);
							}
							else
							{
								iconSpinner.setVisibility(View.VISIBLE);
								detailsViewHolder.unlockedItem.setImageBitmap(null);
							}
						}
					}
						
					if(detailsViewHolder.title != null){
						detailsViewHolder.title.setText("To unlock "+svi.getName());
					}
					
					if(detailsViewHolder.info != null)
					{
						// Store 2 rows name the two parents to breed, found by parsing the parent
						// ids and looking each up as a fish item; other stores name the item and
						// its category.
						if(svi.getStoreVisibleId()==2)
						{
							int virtualItemsId = Integer.parseInt(svi.getParentX());
							StoreVirtualItem parentx = TapFishUtil.getFishVirtualItemByID((short)virtualItemsId);
							String parentX = parentx.getName();
							virtualItemsId = Integer.parseInt(svi.getParentY());
							StoreVirtualItem parenty = TapFishUtil.getFishVirtualItemByID((short)virtualItemsId);
							String parentY = parenty.getName();
			
							detailsViewHolder.info.setText("Breed "+parentX+" & "+parentY);
						}
						else
						{
							detailsViewHolder.info.setText("Buy "+svi.getName()+" from "+svi.getCategory().getName()+" category.");
						}
					}
					
					if(detailsViewHolder.age != null)
					{
						if(svi.getStoreVisibleId() == 2 || svi.getStoreVisibleId()==5)
						{
							String adultTime = "Adult in: ";
							// Hours of 24 or more become days plus leftover hours: 50 gives "2
							// Days 2 Hours", 24 gives "1 Day", 5 gives "5 Hours". Only stores 2
							// and 5 show it.
							if(svi.getTimeAdulthood() >= 24)
							{
								int dayCount = svi.getTimeAdulthood() / 24;
								int hourCount = svi.getTimeAdulthood() % 24;
								adultTime += ""+dayCount+(dayCount == 1?" Day" : " Days");
								if(hourCount > 0)
								{
									adultTime += (" "+hourCount+(hourCount == 1 ? " Hour" : " Hours"));
								}
							}
							else
							{
								int hourCount = svi.getTimeAdulthood() % 24;
								adultTime += ""+hourCount+(hourCount == 1 ? " Hour" : " Hours");
							}
						
							detailsViewHolder.age.setText(adultTime);
							detailsViewHolder.age.setVisibility(View.VISIBLE);
						}
						else
						{
							detailsViewHolder.age.setVisibility(View.INVISIBLE);
						}
					}
					if(detailsViewHolder.sellingPrice != null)
					{
						// The sale price is hidden for showerable items and for Backgrounds.
						if(!svi.isShowerable() && !svi.getStoreName().equalsIgnoreCase("Backgrounds"))
						{
							detailsViewHolder.sellingPrice.setText("Sell For: "+svi.getSellingPrice()+" coins");
							detailsViewHolder.sellingPrice.setVisibility(View.VISIBLE);
						}
						else
						{
							detailsViewHolder.sellingPrice.setVisibility(View.INVISIBLE);
						}
					}
					}
			  return convertView;
			}	
	}
		
	private class TrophyDetailsViewHolder
	{
		RelativeLayout IconLayout;
		TextView title;
		TextView age;
		TextView info;
		TextView sellingPrice;
		ImageView unlockedItem;
		RelativeLayout backgroundLayout;
	}
	
	/**
	 * Fills one top-level award image from an asynchronous thumbnail fetch; results are not
	 * applied while DownloadManager.canceldownLoad is set.
	 */
	public class TapFishStoreItemIconListener implements StoreItemIconListener
	{

		ImageView iconImage = null;
		ProgressBar iconSpinner = null;
		public TapFishStoreItemIconListener(ImageView img,ProgressBar pb,int rowNum)
		{
			this.iconImage = img;
			this.iconSpinner = pb;
		}
		@Override
		public void onDownoadingStart() 
		{
			if(iconSpinner != null)
			{
				iconSpinner.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Hides the spinner and shows the image as it is, unless downloads were cancelled.
		 */
		@Override
		public void onError(Constants.StatusType status, String errorDesc) 
		{
			if(!DownloadManager.canceldownLoad)
			{
				if(iconSpinner != null)
				{
					iconSpinner.setVisibility(View.GONE);
				}
				if(iconImage != null)
				{
					iconImage.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Every model type shows the bitmap; only virtual items are also kept in the first-level
		 * map.
		 */
		@Override
		public void onSuccess(IStoreModel stm, Bitmap bitmap) 
		{
			if(!DownloadManager.canceldownLoad)
			{
				if(iconImage != null && bitmap != null)
				{
					if(stm instanceof StoreVirtualItem)
					{
						iconImage.setImageBitmap(bitmap);
						iconImage.setVisibility(View.VISIBLE);
						StoreVirtualItem vi = (StoreVirtualItem)stm;
						// Same key that getFirstLevelBitmap builds, so the next bind finds the
						// bitmap without fetching, and leaving the level unregisters it.
						String filename = vi.getStoreVisibleId()+"_"+vi.getCategorVisibleId()+"_"+vi.getVirtualItemId()+"_"+"thumb";
						firstLevelBitmapHashMap.put(filename, bitmap);
					}
					else if(stm instanceof StoreCategoryModel)
					{
						iconImage.setImageBitmap(bitmap);
						iconImage.setVisibility(View.VISIBLE);
					}
					else
					{	
						iconImage.setImageBitmap(bitmap);
						iconImage.setVisibility(View.VISIBLE);
					}
				}
			}
			// The spinner is hidden whether or not the result was applied.
			if(iconSpinner != null)
			{
				iconSpinner.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	/**
	 * Completes a remote virtual-item claim: keeps the trophy and the award view that was clicked.
	 * Failure and cancel re-enable that view; success leaves it disabled.
	 */
	private final class trophyRewardDownloadListener implements StoreItemListener {

		private TrophyModel currenttrophyModel= null;
		private View view = null;
		public trophyRewardDownloadListener(TrophyModel trophyModel,View v)
		{
			currenttrophyModel = trophyModel;
			view = v;
		}
		@Override
		public void onSuccess(IStoreItemModel storeItemModel, String path) {
			if(downloadProgressLayout != null)
			{
				downloadProgressLayout.setVisibility(View.GONE);
			}
			StoreVirtualItem vi = (StoreVirtualItem)storeItemModel;
			// A null path is stored as an empty string, the value the detail adapter treats as not
			// yet resolved.
			vi.setPath(path == null? "" : path);
			if(doesAllResourcesExists(vi))
			{
				claimViReward(currenttrophyModel, vi);
				addRecordToDB(currenttrophyModel);
			}
			else
			{
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("image_not_found"), "", GapiConfig.getInstance().getMsgById("ok"), "", true,false,imageNotFoundNotification);	
			}
		}
		
		/**
		 * Reports the failure, hides the progress overlay and lets the player tap the award again.
		 */
		@Override
		public void onFail(IStoreItemModel storeItemModel,
				Constants.StatusType statusType, String errorType) {
			DialogManager.getInstance().show("Your Reward could not be Downloaded. Please Try Again.", "", GapiConfig.getInstance().getMsgById("ok"), "", true,false,imageNotFoundNotification);	
			if(downloadProgressLayout != null)
			{
				downloadProgressLayout.setVisibility(View.GONE);
			}
			if(view != null)
			{
				view.setEnabled(true);
			}
		}
		
		/**
		 * The progress overlay shows for the length of the download and each ending callback hides
		 * it.
		 */
		@Override
		public void onDownloadingStart() {
				if(downloadProgressLayout != null)
				{
					downloadProgressLayout.setVisibility(View.VISIBLE);
				}
		}

		/**
		 * Same ending as onFail but without a message.
		 */
		@Override
		public void onCancel() 
		{
			if(downloadProgressLayout != null)
			{
				downloadProgressLayout.setVisibility(View.GONE);
			}
			if(view != null)
			{
				view.setEnabled(true);
			}
		}
	};
	
	/**
	 * Shared by the image-not-found and download-failure messages; Ok and cancel only hide the
	 * message, leaving the trophy popup open.
	 */
	DialogNotification imageNotFoundNotification = new DialogNotification() {
		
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
	 * Batch listener for the detail icons: each item's success or failure refreshes the adapter so
	 * rows re-query their bitmaps; start, progress and finish events are ignored.
	 */
	public class TapFishTrophyDetailsIconListener implements MultiResourceDownloadListener
	{
		private BaseAdapter m_adapter = null;
		
		public TapFishTrophyDetailsIconListener(BaseAdapter adapter)
		{
			super();
			m_adapter = adapter;
		}
		@Override
		public void onDownloadingStart() 
		{
			
		}

		@Override
		public void onTotalProgress(int percentage) 
		{
			
		}

		/**
		 * A refresh per finished item rebinds visible rows, which then find the new bitmap through
		 * getSecondLevelBitmap.
		 */
		@Override
		public void onSuccess(IStoreModel item) 
		{
			m_adapter.notifyDataSetChanged();
		}

		@Override
		public void onFail(IStoreModel item, Constants.StatusType statusType,String errorString) 
		{
			m_adapter.notifyDataSetChanged();
		}

		@Override
		public void onDownloadingFinished(int totalFailedJobsCnt,int totalPassedJobsCnt) 
		{
			
		}
	}
	
}
