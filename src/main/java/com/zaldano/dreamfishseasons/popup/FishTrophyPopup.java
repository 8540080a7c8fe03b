/*
 * Shows a dialog that lists the breedable fishes of store "5" and, when one is tapped, the items
 * of store "2" whose parent X or parent Y matches that fish's id, along with unlocked counts and
 * lock icons. getInstance creates one shared instance, which owns the dialog, its views and two
 * static bitmap caches. show() resets the dialog to the main list and fills the bottom strip; the
 * back, close and cancel paths unregister cached bitmaps. Both adapters key thumbnails by a
 * store_category_item_thumb filename. Missing main-list icons are fetched asynchronously by a
 * listener that writes the result back into the same cache. The ad callbacks then switch the
 * bottom strip between the banner, a user message or a plain background.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.store.StoreItemIconListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.bean.StoreVirtualItemBreededProxy;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FishTrophyPopup implements MobclixAdViewListener
{
	/**
	 * Cache of thumbnails for the detail list, keyed by the store_category_item_thumb filename.
	 * clearHashMap unregisters each bitmap with TextureManager before emptying the map.
	 */
	private static HashMap<String, Bitmap> virtualItemBitmapHashMap = new HashMap();
	/**
	 * Cache of thumbnails for the main list. It is filled by getBitmapForBreedAbleVirtualItem for
	 * local items and by TapFishStoreItemIconListener.onSuccess for fetched ones.
	 */
	private static HashMap<String, Bitmap> virtualItemAllBreedAbleBitmapHashMap = new HashMap();
	/**
	 * Shared instance created lazily by getInstance and set back to null by onDestroy.
	 */
	public static FishTrophyPopup fishtrophyPopup = null;
	private ListView allbreedablefishView = null;
	private ListView breedablefishView = null;
	private RelativeLayout topbar = null;
	Button buttonclose = null;
	Button btnNext = null;
	Button closeButton = null;
	String previousfish = null;
	TextView title = null;
	Button backButton = null;
	private String fishAdultText = null;
	
	private String fishHour = null;
	
	private String fishHours = null;
	
	private String fishDay = null;
	private String fishDays = null;
	MobclixMMABannerXLAdView adView = null;
	RelativeLayout userMessageLayout = null;
	TextView userMessageText = null;
	
	private Gapi gapi = null;
	
	View view = null;
	
	RelativeLayout adsAndMsgesBgLayout = null;
	TextView advertisementText = null;
	ProgressBar adsLoadingBar = null;
	/**
	 * Runs when the dialog is cancelled, which hide() triggers. It releases both caches and the
	 * two named textures used for row backgrounds and lock icons, then stops any pending ad
	 * request.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() 
	{
		@Override
		public void onCancel(DialogInterface dialog) 
		{
			FishTrophyPopup.this.clearHashMap();
			FishTrophyPopup.this.clearAllBreedableHashMap();
			TextureManager.getInstance().releaseCachedResource("virtual_row_background");
			TextureManager.getInstance().releaseCachedResource("breedlock");
			if(adView != null)
				adView.cancelAd(); 
		}
	};
	
	/**
	 * Returns from the detail list to the main list. A new adapter is built from fishes so that
	 * the rows are rebound, and the detail cache is released because its thumbnails are no longer
	 * on screen.
	 */
	View.OnClickListener backButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			backButton.setEnabled(false);
			backButton.setVisibility(View.INVISIBLE);
			breedablefishView.setVisibility(View.GONE);
			allbreedablefishView.setAdapter(new AllbreedableFishes(fishes));
			allbreedablefishView.setVisibility(View.VISIBLE);
			topbar.setVisibility(View.GONE);
			clearHashMap();
		}
	};
	
	View.OnClickListener buttoncloseclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			hide();
		}
	};
	
	/**
	 * On the main list, the back key closes the popup through hide(). On the detail list it
	 * repeats the back button's steps, except that the button is not disabled. The listener
	 * returns true for every key, so the dialog's own key handling never runs and closing always
	 * goes through hide().
	 */
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener()
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
			{
				if (FishTrophyPopup.this.allbreedablefishView.getVisibility() == View.VISIBLE)
				{
					hide();
				}
				else if (FishTrophyPopup.this.breedablefishView.getVisibility() == View.VISIBLE)
				{
					backButton.setVisibility(View.INVISIBLE);
					breedablefishView.setVisibility(View.GONE);
					allbreedablefishView.setAdapter(new AllbreedableFishes(fishes));
					allbreedablefishView.setVisibility(View.VISIBLE);
					topbar.setVisibility(View.GONE);
					clearHashMap();
				}
			}
			return true;
		}
	};
	
	/**
	 * Closes the popup first and then opens the user message navigation screen.
	 */
	View.OnClickListener goBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			hide();
			TapFishUtil.showUserMessageNavigationUI();
		}
	};
	/**
	 * Breedable fishes for the main list, built in the constructor or replaced by setFishes.
	 * Main-list rows index into this list by position.
	 */
	ArrayList<StoreVirtualItem> fishes;
	/**
	 * Results of the fish tapped last, rebuilt by populateBreededFish. BreedableFishes reads this
	 * list directly for its count and its rows.
	 */
	ArrayList<IStoreItemModel> breedFish;
	Dialog fishtrophyDialog;
	
	/**
	 * Inflates the layout, binds the views and listeners, creates the dialog and builds fishes
	 * once from the store configuration loaded at that moment.
	 */
	private FishTrophyPopup()
	{
		gapi = Gapi.getInstance();
		LayoutInflater layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService("layout_inflater");
		view = layoutInflater.inflate(R.layout.trophypopup, (ViewGroup)((Activity)BaseActivity.getContext()).findViewById(R.layout.game));
		View rll = view.findViewById(R.id.RelativeLayout1);
		rll.bringToFront();
		title = (TextView)view.findViewById(R.id.TitleTextView);
		backButton = (Button)view.findViewById(R.id.trophyBackButton);
		closeButton = (Button)view.findViewById(R.id.trophypopup_closeBtn);
		allbreedablefishView = (ListView)view.findViewById(R.id.trophiesMainView);
		breedablefishView = (ListView)view.findViewById(R.id.breedablelistview);
		adsAndMsgesBgLayout = (RelativeLayout) view.findViewById(R.id.backgorundlayout);
		advertisementText = (TextView)view.findViewById(R.id.trophyAdvertisementText);
		adsLoadingBar = (ProgressBar)view.findViewById(R.id.trophyAdsLoadingBar);
		topbar = (RelativeLayout) view.findViewById(R.id.RelativeLayout02);
		adView =(MobclixMMABannerXLAdView)view.findViewById(R.id.Adslayout);
		userMessageLayout = (RelativeLayout)view.findViewById(R.id.usermessageLayout);
		userMessageText = (TextView)view.findViewById(R.id.usermessagetext);
		breedablefishView.setVisibility(View.GONE);
		allbreedablefishView.setVisibility(View.VISIBLE);
		new GameUIManager().setStandardButton(this.backButton, R.layout.virtualitem_button_pressed);
		new GameUIManager().setTypeFace(advertisementText, 0);
		new GameUIManager().setTypeFace(title, 0);
		new GameUIManager().setTypeFace(userMessageText, 0);
		this.backButton.setOnClickListener(this.backButtonListener);
		this.closeButton.setOnClickListener(this.buttoncloseclick);
		this.fishes = new ArrayList();
		this.breedFish = new ArrayList();
		virtualItemBitmapHashMap = new HashMap<String, Bitmap>();
		virtualItemAllBreedAbleBitmapHashMap = new HashMap<String, Bitmap>();
		this.fishtrophyDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		this.fishtrophyDialog.setContentView(this.view);
		this.fishtrophyDialog.setOnKeyListener(this.onKeyListener);
		this.fishtrophyDialog.setOnCancelListener(this.onCancelListener);
		this.fishes = new ArrayList();
		// An item is listed only if its model is present, its _dont_show_in_store attribute is
		// absent or "0", and it can be bred. The loops follow HashMap key order, so the list is
		// not sorted.
		StoreModel fishStore = GapiConfig.getInstance().storeModelList.get("5");
		for (String category : fishStore.categoryList.keySet())
		{
			StoreCategoryModel cat = fishStore.categoryList.get(category);
			HashMap<String, IStoreItemModel> items = cat.items;
			for (String item : items.keySet())
			{
				IStoreItemModel itemModel = items.get(item);
				if ((itemModel != null) && (itemModel.isModelPresent()))
				{
					StoreVirtualItem vi = (StoreVirtualItem)itemModel.getModel();
					String dontShowInStore = vi.getAttribute("_dont_show_in_store");
					if(dontShowInStore == null || dontShowInStore.equalsIgnoreCase("0")){
						if(vi.getCanBreeded()){
							this.fishes.add(vi);	
						}
					}		
				}
			}
		}
		// Localized words for the adulthood text are read once here and are combined later in
		// BreedableFishes.getView.
		fishAdultText = GapiConfig.getInstance().getMsgById("adult_in");
		fishDay = GapiConfig.getInstance().getMsgById("day");
		fishDays = GapiConfig.getInstance().getMsgById("days");
		fishHour = GapiConfig.getInstance().getMsgById("hour");
		fishHours = GapiConfig.getInstance().getMsgById("hours");
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards. The constructor
	 * inflates views and builds a Dialog, so the first call has to come from a thread that may
	 * create views.
	 */
	public static FishTrophyPopup getInstance()
	{
		FishTrophyPopup popup;
		if (fishtrophyPopup == null)
		{
			popup = new FishTrophyPopup();
			fishtrophyPopup = popup;
		}
		else
		{
			popup = fishtrophyPopup;
		}
		return popup;
	}
	
	@SuppressWarnings("null")
	private void clearHashMap()
	{
		if (virtualItemBitmapHashMap != null)
		{
			Iterator<String> itr = virtualItemBitmapHashMap.keySet().iterator();
			while (itr.hasNext())
			{
				String key = itr.next();
				Bitmap bitmap = virtualItemBitmapHashMap.get(key);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			virtualItemBitmapHashMap.clear();
			if (gapi != null) {
				gapi.cancelFetchThumbnail();
			}
		}
	}
	
	@SuppressWarnings("null")
	private void clearAllBreedableHashMap()
	{
		if (virtualItemAllBreedAbleBitmapHashMap != null)
		{
			Iterator<String> itr = virtualItemAllBreedAbleBitmapHashMap.keySet().iterator();
			while (itr.hasNext())
			{
				String key = itr.next();
				Bitmap bitmap = virtualItemAllBreedAbleBitmapHashMap.get(key);
				TextureManager.getInstance().unRegisterBitmap(bitmap);
			}
			virtualItemAllBreedAbleBitmapHashMap.clear();
			if (gapi != null) {
				gapi.cancelFetchThumbnail();
			}
		}
	}
	
	/**
	 * cancel() fires onCancelListener, so hiding the popup also releases both caches and stops the
	 * ad. The flag tells PopUpManager that the popup is closed.
	 */
	public void hide()
	{
		fishtrophyDialog.cancel();
		PopUpManager.getInstance().isFishTrophyPopupShowing = false;
	}
	
	/**
	 * Asks for garbage collection first, then shows the dialog in its main-list state whichever
	 * view was open when it was last hidden. The adapter is rebuilt, so the rows reload thumbnails
	 * into the cache that was emptied on cancel.
	 */
	public void show()
	{
		TapFishUtil.callSystemGCAndFinalization();
		this.backButton.setVisibility(View.INVISIBLE);

		this.fishtrophyDialog.show();
		
		this.topbar.setVisibility(View.GONE);
		this.breedablefishView.setVisibility(View.GONE);
		this.allbreedablefishView.setVisibility(View.VISIBLE);
		this.allbreedablefishView.setAdapter(new AllbreedableFishes(this.fishes));
		PopUpManager.getInstance().isFishTrophyPopupShowing = true;
		this.populateAdsAndUserMessages();
	}
	
	/**
	 * Scans every item of store "2" and keeps each one whose parent X or parent Y equals the
	 * tapped fish's id as a string. For example, with a tapped id of 7, an item with parents "7"
	 * and "12" is kept, while one with "17" and "3" is not, because only whole strings are
	 * compared.
	 */
	private void populateBreededFish(StoreVirtualItem svi)
	{
		this.breedFish = new ArrayList();
		StoreModel sm = GapiConfig.getInstance().storeModelList.get("2");
		
		for (String category : sm.categoryList.keySet())
		{
			StoreCategoryModel cat = sm.categoryList.get(category);
			
			for (String itemID : cat.items.keySet())
			{
				IStoreItemModel itemModel = cat.items.get(itemID);
				String parentX;
				String parentY;
				
				// When an item has no model, it has to be a StoreVirtualItemBreededProxy for this
				// cast to succeed. Its short parent ids are turned into strings so that both
				// branches compare alike.
				if (itemModel.isModelPresent())
				{
					StoreVirtualItem item = (StoreVirtualItem)itemModel.getModel();
					parentX = item.getParentX();
					parentY = item.getParentY();
				}
				else
				{
					StoreVirtualItemBreededProxy item = (StoreVirtualItemBreededProxy)itemModel;
					parentX = Short.toString(item.getParentX());
					parentY = Short.toString(item.getParentY());
				}
				String DADAID = "" + svi.getVirtualItemId();
				if ((DADAID.compareTo(parentX) == 0) || (DADAID.compareTo(parentY) == 0)) {
					this.breedFish.add(itemModel);
				}
			}
		}
	}

	@SuppressWarnings("null")
	private Bitmap getBitmapVirtualItem(StoreVirtualItem vi)
	{
		Bitmap bitmap = null;
		String filename = vi.getStoreVisibleId() + "_" + vi.getCategorVisibleId() + "_" + vi.getVirtualItemId() + "_" + "thumb";
		bitmap = virtualItemBitmapHashMap.get(filename);
		if ((bitmap == null) || (bitmap.isRecycled()))
		{
			if (bitmap == null)
			{
				if (TextureManager.getInstance().isCached(vi, "1"))
				{
					bitmap = TextureManager.getInstance().getBitmap(vi, "1");
					return bitmap;
				}
				bitmap = TextureManager.getInstance().getNonCachedBitmap(vi, "1");
			}
			if ((bitmap != null) && (!bitmap.isRecycled())) {
				virtualItemBitmapHashMap.put(filename, bitmap);
			}
		}
		return bitmap;
	}
	
	@SuppressWarnings("null")
	private Bitmap getBitmapForBreedAbleVirtualItem(StoreVirtualItem vi)
	{
		Bitmap bitmap = null;
		String filename = vi.getStoreVisibleId() + "_" + vi.getCategorVisibleId() + "_" + vi.getVirtualItemId() + "_" + "thumb";
		bitmap = virtualItemAllBreedAbleBitmapHashMap.get(filename);
		if (((bitmap == null) || (bitmap.isRecycled())) && (vi.isLocal()))
		{
			bitmap = TextureManager.getInstance().getNonCachedBitmap(vi, "store");
			virtualItemAllBreedAbleBitmapHashMap.put(filename, bitmap);
		}
		return bitmap;
	}

	/**
	 * Number of unlocked results recorded for a fish, looked up by its virtual item id as a
	 * string.
	 */
	private int tellCount(String CatIdOverVirtualId)
	{
		return TapFishDataHelper.getInstance().getCountofUnlocked(CatIdOverVirtualId);
	}

	/**
	 * Adapter for the main list. fishmap records which position each reused row view currently
	 * shows, so one shared click listener can resolve a tap. Binding a reused view overwrites its
	 * old position.
	 */
	class AllbreedableFishes extends BaseAdapter
	{
		private ArrayList<StoreVirtualItem> fishesList = null;
		private HashMap<View, Integer> fishmap = new HashMap();
		
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (AllbreedableFishes.this.fishmap.containsKey(v))
				{
					backButton.setEnabled(true);
					backButton.setVisibility(View.VISIBLE);
					
					// The index is applied to the outer fishes list rather than to fishesList.
					// Every construction of this adapter passes fishes, so both refer to the same
					// list.
					int index = AllbreedableFishes.this.fishmap.get(v).intValue();
					
					String fishname = FishTrophyPopup.this.fishes.get(index).getName();
					StoreVirtualItem vi = FishTrophyPopup.this.fishes.get(index);
					
					// breedFish has to be rebuilt before the count label and the new adapter below
					// read it.
					FishTrophyPopup.this.populateBreededFish(vi);
				    
				    TextView FN = (TextView)FishTrophyPopup.this.topbar.findViewById(R.id.TextView02);
				    FN.setText(fishname);
					TextView FI = (TextView)FishTrophyPopup.this.topbar.findViewById(R.id.TextView03);
					int unlocked = FishTrophyPopup.this.tellCount("" + vi.getVirtualItemId());
					// For example, 3 unlocked results out of 8 matching items gives "(3/8) "
					// followed by the localized unlocked word.
					FI.setText("(" + unlocked + "/" + FishTrophyPopup.this.breedFish.size() + ") " + GapiConfig.getInstance().getMsgById("unlocked"));
					FishTrophyPopup.this.topbar.setVisibility(View.VISIBLE);
					FishTrophyPopup.this.breedablefishView.setVisibility(View.VISIBLE);
					FishTrophyPopup.this.allbreedablefishView.setVisibility(View.GONE);
					BreedableFishes breedableFishes = new BreedableFishes(vi);
					FishTrophyPopup.this.breedablefishView.setAdapter(breedableFishes);
					// The main list is hidden at this point, so its thumbnails are unregistered.
					// Going back rebuilds the adapter, which reloads them.
					FishTrophyPopup.this.clearAllBreedableHashMap();
				}
			}
		};
		
		public AllbreedableFishes(ArrayList<StoreVirtualItem> list)
		{
			this.fishesList = list;
		}
		
		/**
		 * A null list and an empty list both give zero rows.
		 */
		public int getCount()
		{
			if ((this.fishesList == null) || (this.fishesList.size() == 0)) {
				return 0;
			}
			return this.fishesList.size();
		}
		
		public Object getItem(int position)
		{
			return null;
		}
		
		public long getItemId(int position)
		{
			return 0L;
		}
		
		/**
		 * Inflates a row only when no view is given for reuse. Each call then rebinds the
		 * background, the count text, the icon with its spinner, the name and the click mapping
		 * for the given position.
		 */
		public View getView(int position, View rowView, ViewGroup parent)
		{
			if (rowView == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService("layout_inflater");
				
				rowView = layoutInflater.inflate(R.layout.allbreedablelist, (ViewGroup)((TapFishActivity)BaseActivity.getContext()).findViewById(R.layout.game));
			}
			RelativeLayout backgroundLayout = (RelativeLayout)rowView.findViewById(R.id.linearLayout);
			
			RelativeLayout allBreedAbleIconLayout = (RelativeLayout)rowView.findViewById(R.id.LinearLayout02);
			
			// The background is looked up by name on every bind. onCancelListener releases that
			// named texture when the popup closes.
			backgroundLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));
			
			StoreVirtualItem vi = this.fishesList.get(position);
			TextView fishInfoText = (TextView)rowView.findViewById(R.id.fishinfo);
			int unlocked = FishTrophyPopup.this.tellCount("" + vi.getVirtualItemId());
			
			if(EventManager.getInstance().isPartOfEventPlan(vi.getVisible_id(), 5))//5 means its a fish virtualtype
			{
				// Fishes in the event plan use the event's breeding result count as the
				// denominator. Other fishes use one less than the number of listed fishes; for
				// example, 12 listed fishes with 4 unlocked gives "(4/11)".
				fishInfoText.setText("(" + unlocked + "/" + EventManager.getInstance().getCountOfBreedingResults() + ") " + GapiConfig.getInstance().getMsgById("unlocked"));
			}
			else
			{
				fishInfoText.setText("(" + unlocked + "/" + (this.fishesList.size() - 1) + ") " + GapiConfig.getInstance().getMsgById("unlocked"));
			}  
			
			// The icon and spinner are created in code with the fixed ids 1 and 2, and any earlier
			// pair is removed first, so a reused row holds one of each. A late fetch result from
			// an earlier bind updates only the removed view, not the new row.
			int imageViewId = 1;
			
			if(allBreedAbleIconLayout.findViewById(imageViewId) != null)
			{
			  ImageView  imageView = (ImageView) allBreedAbleIconLayout.findViewById(imageViewId);
			  allBreedAbleIconLayout.removeView(imageView);
			}
			ImageView imageView = new  ImageView(BaseActivity.getContext());	
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setId(imageViewId);
			allBreedAbleIconLayout.addView(imageView);
			
			int progressBarId = 2;
			
			if(allBreedAbleIconLayout.findViewById(progressBarId) != null)
			{
			   ProgressBar iconSpinner = (ProgressBar) allBreedAbleIconLayout.findViewById(progressBarId);
			   allBreedAbleIconLayout.removeView(iconSpinner);
			}
			ProgressBar iconSpinner = new  ProgressBar(BaseActivity.getContext());	
			iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			iconSpinner.setPadding(5, 5, 5, 5);
			iconSpinner.setId(progressBarId);
			allBreedAbleIconLayout.addView(iconSpinner);
			
			// On a cache hit the spinner is hidden and the icon set at once. Otherwise the spinner
			// stays visible and the fetch listener receives this row's icon, spinner, position and
			// item, so it can fill them in later.
			Bitmap bitmap = FishTrophyPopup.this.getBitmapForBreedAbleVirtualItem(vi);
			
			if((bitmap != null) && (!bitmap.isRecycled()))
			{
				iconSpinner.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap);
			}
			else 
			{
				iconSpinner.setVisibility(View.VISIBLE);
				Gapi.getInstance().fetchStoreTumbnailPath(
						new FishTrophyPopup.TapFishStoreItemIconListener(imageView,iconSpinner, position, vi), vi);
				
			}
			TextView fishnametxt = (TextView)rowView.findViewById(R.id.fishname);
			fishnametxt.setText(this.fishesList.get(position).getName());
			// Records the position this view now shows, for the click listener.
			this.fishmap.put(rowView, Integer.valueOf(position));
			rowView.setOnClickListener(this.clickListener);
			return rowView;
		}

	}
	
	/**
	 * Adapter for the detail list. Its rows come from the outer breedFish list, so they show
	 * whatever populateBreededFish built last, not anything passed to the constructor.
	 */
	class BreedableFishes extends BaseAdapter
	{
		public BreedableFishes(StoreVirtualItem Dada) {}
		
		public int getCount()
		{
			if ((FishTrophyPopup.this.breedFish == null) || (FishTrophyPopup.this.breedFish.size() == 0)) {
				return 0;
			}
			return FishTrophyPopup.this.breedFish.size();
		}
		
		public Object getItem(int position)
		{
			return null;
		}
		
		public long getItemId(int position)
		{
			return 0L;
		}
		
		public View getView(int position, View rowView, ViewGroup parent)
		{
			if (rowView == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater)BaseActivity.getContext().getSystemService("layout_inflater");
				
				rowView = layoutInflater.inflate(R.layout.unlocked_breededfish, (ViewGroup)((TapFishActivity)BaseActivity.getContext()).findViewById(R.layout.game));
			}
			
			RelativeLayout backgroundLayout = (RelativeLayout)rowView.findViewById(R.id.linearLayout);
			
			RelativeLayout breedAbleIconLayout = (RelativeLayout)rowView.findViewById(R.id.LinearLayout02);
			
			backgroundLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));
			
			StoreVirtualItem vi = (StoreVirtualItem)FishTrophyPopup.this.breedFish.get(position).getModel();
			// If the item has no loaded model, the icon is hidden, the name is blanked and the
			// not_found text is shown before an early return.
			if (vi == null)
			{
				breedAbleIconLayout.setVisibility(View.INVISIBLE);
				((TextView)rowView.findViewById(R.id.fishname)).setText("");
				((TextView)rowView.findViewById(R.id.fishinfo)).setText(GapiConfig.getInstance().getMsgById("not_found"));
				return rowView;
			}
			breedAbleIconLayout.setVisibility(View.VISIBLE);
			boolean lockFlag = false;
		
			StoreVirtualItem parentx =null;
			StoreVirtualItem parenty =null;
			// Parent ids are parsed as int and narrowed to short for the lookup. A parent id that
			// is not numeric throws NumberFormatException out of getView.
			int virtualItemsId = Integer.parseInt(vi.getParentX());
			parentx  = TapFishUtil.getFishVirtualItemByID((short)virtualItemsId);
			
			virtualItemsId = Integer.parseInt(vi.getParentY());
			parenty =  TapFishUtil.getFishVirtualItemByID((short)virtualItemsId);
				
			
			String BACHAID = "" + vi.getVisible_id();
			
			int imageViewId = 1;
			if(breedAbleIconLayout.findViewById(imageViewId) != null)
			{
			  ImageView  imageView = (ImageView) breedAbleIconLayout.findViewById(imageViewId);
			  breedAbleIconLayout.removeView(imageView);
			}
			ImageView imageView = new  ImageView(BaseActivity.getContext());	
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setId(imageViewId);
			breedAbleIconLayout.addView(imageView);
			
			int progressBarId = 2;
			if(breedAbleIconLayout.findViewById(progressBarId) != null)
			{
			   ProgressBar iconSpinner = (ProgressBar) breedAbleIconLayout.findViewById(progressBarId);
			   breedAbleIconLayout.removeView(iconSpinner);
			}
			ProgressBar iconSpinner = new  ProgressBar(BaseActivity.getContext());	
			iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			iconSpinner.setPadding(5, 5, 5, 5);
			iconSpinner.setId(progressBarId);
			breedAbleIconLayout.addView(iconSpinner);
			Bitmap bitmap = null; 
			
			// For a bred result no lock is set and lockFlag stays false, so the real thumbnail is
			// loaded further down. Otherwise the lock texture is shown and lockFlag keeps the
			// thumbnail load from running.
			if (TapFishDataHelper.getInstance().isFishBred(BACHAID))
			{
				GapiLog.i("trophy", "resultant item not found");
				imageView.setImageBitmap(null);
			}
			else
			{
				try
				{
					bitmap = TextureManager.getInstance().getBitmap("breedlock");
					iconSpinner.setVisibility(View.GONE);
					if ((bitmap != null) && (!bitmap.isRecycled())) {
						imageView.setImageBitmap(bitmap);
					}
					lockFlag = true;
				}
				catch (Exception e)
				{
					GapiLog.e("getView(BreedableFishes)", e);
					GapiLog.e(getClass().getName(),e);
				}
				GapiLog.i("trophy", "Locked item");
			}
			TextView fishnametxt = (TextView)rowView.findViewById(R.id.fishname);
			TextView fishinfotxt = (TextView)rowView.findViewById(R.id.fishinfo);
			// btnNext is reassigned to the button of whichever row is being bound, and that button
			// is always hidden.
			btnNext = (Button)rowView.findViewById(R.id.Button01);
			btnNext.setVisibility(View.GONE);
			
			fishnametxt.setText(vi.getName());
			if ((parentx != null) && (parenty != null))
			{
				// For 24 hours or more, the time is split into days and hours. For example, 50
				// gives 2 days and 2 hours, with the plural words for both; 24 gives 1 day with
				// the singular word and no hours part, because zero hours is skipped.
				if(vi.getTimeAdulthood() >= 24)
				{
					int dayCount  =  vi.getTimeAdulthood() / 24 ;
					int hourCount = vi.getTimeAdulthood() % 24;
					String adultTime  = fishAdultText;
					
					if(dayCount > 0)
					{
						adultTime += (dayCount == 1 ? (" " + dayCount + " " + fishDay) : (" " + dayCount + " " + fishDays));
					}
					
					if(hourCount > 0)
					{
						adultTime += (hourCount == 1 ? (" " + hourCount + " " + fishHour) : (" " + hourCount + " " + fishHours));
					}
					
					fishinfotxt.setText("Breed " + parentx.getName() + " & " + parenty.getName() + " \n" + adultTime + " \n" + GapiConfig.getInstance().getMsgById("sell_for") + " " + vi.getSellingPrice() + " " + "coins" );
				}
				else
				{
					// Under 24 hours the raw hour count is used, followed directly by the
					// localized hours word.
					fishinfotxt.setText("Breed " + parentx.getName() + " & " + parenty.getName() + " \n" + GapiConfig.getInstance().getMsgById("adult_in") + " " + vi.getTimeAdulthood() + GapiConfig.getInstance().getMsgById("hours") + " \n" + GapiConfig.getInstance().getMsgById("sell_for") + " " + vi.getSellingPrice() + " coins" ); 
				}
			}							
			else
			{								
				// If either parent lookup returned null, not_found is shown instead of the
				// breeding text.
				fishinfotxt.setText(GapiConfig.getInstance().getMsgById("not_found"));
			}
			// Only unbred results reach this block. A missing resource or any loading error is
			// logged, and the icon stays empty.
			if (!lockFlag)
			{
				iconSpinner.setVisibility(View.GONE);
				try
				{
					iconSpinner.setVisibility(View.GONE);
					StoreResourceModel resource = vi.getResourceForType("default_zip");
					// Strips "$" from the resource id to form the download path. If that file is
					// missing, an empty path is set before the thumbnail is requested.
					String PathofVI = "data/data/com.zaldano.dreamfishseasons/download/"+resource.getId().replace("$", "");
					
					if(new File(PathofVI).exists()){
						vi.setPath(PathofVI);
					}else{
						vi.setPath("");
					}
					bitmap = FishTrophyPopup.this.getBitmapVirtualItem(vi);
					if ((bitmap != null) && (!bitmap.isRecycled()))
					{
						imageView.setImageBitmap(bitmap);
						GapiLog.i("trophy", "setting bitmap from hashmap item local");
					}
					else
					{
						imageView.setImageBitmap(null);
					}
				}
				catch (Exception e)
				{
					GapiLog.e("getView(BreedableFishes)", e);
					GapiLog.e(getClass().getName(),e);
				}
			}
			return rowView;
		}
	}
	
	/**
	 * Drops the singleton so the next getInstance builds a fresh popup. Both maps are unregistered
	 * and emptied and the dialog dismissed; the breed-result map is then nulled, which clearHashMap skips.
	 */
	public static void onDestroy()
	{
		if (fishtrophyPopup != null)
		{
			fishtrophyPopup.clearHashMap();
			fishtrophyPopup.clearAllBreedableHashMap();
			fishtrophyPopup.fishtrophyDialog.dismiss();
		}
		fishtrophyPopup = null;
		virtualItemBitmapHashMap.clear();
		virtualItemBitmapHashMap = null;
	}
	
	
	/**
	 * Hides all three areas first and then picks one. The banner is chosen when ADMOB_STATUS is
	 * true and BUY_ADS_FLAG is false. Otherwise the user message appears if a message model
	 * exists, no neighbour view is showing and userMsgEnabled parses as true; if not, the plain
	 * background appears.
	 */
	public void populateAdsAndUserMessages(){
		adsAndMsgesBgLayout.setVisibility(View.GONE);
		userMessageLayout.setVisibility(View.GONE);
		advertisementText.setVisibility(View.GONE);
		
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		if(prefs.getBoolean("ADMOB_STATUS", false) && !prefs.getBoolean("BUY_ADS_FLAG", false)){
			displayAd();
		}else{
			adView.setVisibility(View.GONE);
			// Defaults to "true" when the config or its attribute map is missing. If the map
			// exists but lacks the key, get returns null, parseBoolean gives false, and the
			// background is shown.
			String userMsgEnabled  = "true";
			if(GapiConfig.getInstance() != null && GapiConfig.getInstance().responseObject !=null 
					&& GapiConfig.getInstance().responseObject.getCustomAttributesMap() !=null&& GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null){
				userMsgEnabled  = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("userMsgEnabled");
			}
			if(StoreController.getInstance().userMessageModel != null && !SocialManager.getInstance().neighborShowing && Boolean.parseBoolean(userMsgEnabled)){
				userMessageLayout.setVisibility(View.VISIBLE);
				userMessageText.setText(StoreController.getInstance().userMessageModel.getMessage());
			}else{
				adsAndMsgesBgLayout.setVisibility(View.VISIBLE);
			}
		}	
	}
	
	/**
	 * Requests a banner, registers this popup for the load callbacks and shows the spinner.
	 * onSuccessfulLoad or onFailedLoad hides the spinner again.
	 */
	public void displayAd(){
		adView.removeAllViews();
		adView.setVisibility(View.VISIBLE);
		adView.getAd();
		adView.addMobclixAdViewListener(this);
		adView.bringToFront();
		adsLoadingBar.setVisibility(View.VISIBLE);
	}
	public ArrayList<StoreVirtualItem> getFishes() {
		return fishes;
	}

	/**
	 * Replaces the list that show() and the back paths pass to new adapters. An adapter that is
	 * already set keeps its own reference.
	 */
	public void setFishes(ArrayList<StoreVirtualItem> fishes) {
		this.fishes = fishes;
	}
	
	/**
	 * Receives the result of a main-list icon fetch. It holds the icon and spinner of the row as
	 * they were when the fetch was requested.
	 */
	private class TapFishStoreItemIconListener implements StoreItemIconListener
	{
		ImageView img = null;
		ProgressBar pb = null;
		int rowNum = 0;
		StoreVirtualItem virtualItem = null;
		
		public TapFishStoreItemIconListener(ImageView img, ProgressBar pb , int rowNum,StoreVirtualItem virtualItem)
		{
			this.img = img;
			this.pb = pb;
			this.rowNum = rowNum;
			this.virtualItem = virtualItem;
		}
		
		public void onDownoadingStart() {}
		
		/**
		 * On failure the spinner is hidden and the icon is left visible but empty.
		 */
		public void onError(Constants.StatusType status, String errorDesc)
		{
			GapiLog.i("trophy", virtualItem.getName() + " failed  " + errorDesc);
			if (this.pb != null) {
				this.pb.setVisibility(View.GONE);
			}
			if (this.img != null) {
				this.img.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Sets the fetched image and caches it under the filename built from the returned model.
		 * That key matches the one getBitmapForBreedAbleVirtualItem looks up, so the next bind of
		 * this fish hits the cache.
		 */
		public void onSuccess(IStoreModel stm, Bitmap bitmap)
		{
			GapiLog.i("trophy", virtualItem.getName() + " success " + rowNum);
			if (this.img != null) 
			{
				if (this.img != null)
				{
					GapiLog.i("trophy", virtualItem.getName() + " setting image bitmap");
					this.img.setImageBitmap(bitmap);
					this.img.setVisibility(View.VISIBLE);
				}
				StoreVirtualItem vi = (StoreVirtualItem)stm;

				String filename = vi.getStoreVisibleId() + "_" + vi.getCategorVisibleId() + "_" + vi.getVirtualItemId() + "_" + "thumb";
				
				FishTrophyPopup.virtualItemAllBreedAbleBitmapHashMap.put(filename, bitmap);
			}
			if (this.pb != null) {
				this.pb.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public String query() {
		return null;
	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView ad, int openAllocationCode) {
		return false;
	}

	/**
	 * Shows the banner and its label, and hides the spinner along with both the user message and
	 * the background.
	 */
	@Override
	public void onSuccessfulLoad(MobclixAdView ad) {
		advertisementText.setVisibility(View.VISIBLE);
		if(adView != null) {
			adView.setVisibility(View.VISIBLE);
			adView.cancelAd();
		}
		adsLoadingBar.setVisibility(View.GONE);
		userMessageLayout.setVisibility(View.GONE);
		adsAndMsgesBgLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFailedLoad(MobclixAdView ad, int errorCode) {
		adsLoadingBar.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);
		String userMsgEnabled  = "true";
		if(GapiConfig.getInstance() != null && GapiConfig.getInstance().responseObject !=null 
				&& GapiConfig.getInstance().responseObject.getCustomAttributesMap() !=null
				&& GapiConfig.getInstance().responseObject.getCustomAttributesMap() != null){
			userMsgEnabled  = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("userMsgEnabled");
		}
		if(StoreController.getInstance().userMessageModel != null  && !SocialManager.getInstance().neighborShowing && Boolean.parseBoolean(userMsgEnabled)){
			userMessageLayout.setVisibility(View.VISIBLE);
			userMessageText.setText(StoreController.getInstance().userMessageModel.getMessage());
		}else{
			adsAndMsgesBgLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView ad, String string) {
		
	}

	@Override
	public void onAdClick(MobclixAdView ad) {
		
	}

}
