package com.zaldano.dreamfishseasons.popup.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishStoreListener;
import com.zaldano.dreamfishseasons.ads.AdsManager;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Owns the store dialog and one reusable preview dialog, both built once in the constructor, and
 * moves between the store list, category list and item list, which share one window.
 */
public class StoreManager implements MobclixAdViewListener{
	/**
	 * Only onFinish does any work, so with equal duration and interval, e.g. (1000, 1000), it acts
	 * as a single delayed call about one second after start().
	 */
	private class ShowStoreCounter extends CountDownTimer{	
		public ShowStoreCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			TapFishUtil.showUserMessageNavigationUI();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	public static boolean isInfoOpen = false;

	// view objects.

	private View view = null;

	private Dialog storeDialog = null;

	private LayoutInflater layoutInflater = null;

	private Button buyButton = null;
	private Button backButton = null;
	private Button menuButton = null;
	private Button closeButton = null;
	private Button previewButton = null;

	private TextView titleTextView = null;

	private TextView userMessageText = null;   

	private TextView advertisementText = null;

	private ListView storeLayout = null;

	private ListView categoryLayout = null;
	private ListView virtualItemLayout = null;

	private LinearLayout downloadView = null;

	private VirtualItemAdapter viStoredAdapter = null; 

	private StoreListener storeListener = null;

	private int currentStore = 0;
	private int level = 1;

	// substates...
	private int myState = 1;

	// Temporary strings...
	private String store_pannel_available1 = null;
	private String store_pannel_days1 = null;
	private String store_pannel_buy1 = null;
	private String store_pannel_coins1 = null;
	private String store_pannel_sell1 = null;
	private String store_pannel_downloading1 = null;
	private String store_pannel_use = null;
	private String store_pannel_last_for = null;

	private String fishAdultText = null; 
	private String fishHour = null;
	private String fishHours = null;
	private String fishDay = null;
	private String fishDays = null;

	private String previousStoreName = null;
	private Bitmap previewBitmap = null;
	private Dialog previewdialog = null;
	private ImageView previewImage = null;

	private ArrayList<StoreModel> stores = null;

	private AdLayout amazonAdView = null;
	private LinearLayout amazonAdViewLayout = null;

	private boolean showingFromUserMsg = false;
	private boolean showingCategoryFromUserMsg = false;
	private int itemIdToScrollTo = -1;
	private StoreVirtualItem previewItem = null;

	private ArrayList<String> glowFrames = new ArrayList<String>();
	private AnimationDrawable specialItemStoreGlow = null;

	private boolean isClicked = false;
	public boolean isVisible = true;

	/**
	 * Consumes MENU and SEARCH while the preview is open; every other key, including back, gets
	 * default handling, so back cancels the preview and runs previewDialogCancelListener.
	 */
	private DialogInterface.OnKeyListener previewKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if( keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH){
				return true;
			} 
			return false;
		} 
	};

	/**
	 * Constructor
	 * @param stores- List of StoreModel. 
	 */
	public StoreManager(ArrayList<StoreModel> stores){
		this.stores = stores;
		previewdialog = new Dialog(BaseActivity.getContext(), R.style.preview);
		previewdialog.setContentView(R.layout.preview);
		previewImage = (ImageView) previewdialog.findViewById(R.id.ImageView01);
		previewdialog.setOnCancelListener(previewDialogCancelListener);
		previewImage.setOnClickListener(previewClickListener);
		previewdialog.setOnKeyListener(previewKeyListener);

		// BaseActivity.getContext() must be an Activity here, or the cast throws
		// ClassCastException.
		layoutInflater = (LayoutInflater) ((Activity)BaseActivity.getContext())
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.store,
				(ViewGroup) ((Activity)BaseActivity.getContext())
				.findViewById(R.layout.game));
		view.findViewById(R.id.TitleTextView).bringToFront();

		//scaling layout according to screen resolution				
		ViewFactory.getInstance().scaleView(view);

		backButton = (Button) view.findViewById(R.id.storeBackButton);
		menuButton = (Button) view.findViewById(R.id.storeMenuButton);
		closeButton = (Button) view.findViewById(R.id.store_closeBtn);

		titleTextView = (TextView) view.findViewById(R.id.TitleTextView);
		advertisementText = (TextView) view.findViewById(R.id.TextView02);

		userMessageText = (TextView) view.findViewById(R.id.usermessagetext);

		storeLayout = (ListView) view.findViewById(R.id.storeItemsListView);
		categoryLayout = (ListView) view.findViewById(R.id.categoryListView);
		virtualItemLayout = (ListView) view.findViewById(R.id.virtualItemListView);

		downloadView = (LinearLayout) view.findViewById(R.id.DownloadView);
		TextView downloadingText = (TextView) downloadView.findViewById(R.id.downloadText);
		float size = downloadingText.getTextSize();
		// Text size is multiplied by the smallest scaling factor, e.g. 20 at a factor of 0.75
		// becomes 15.
		size = (float)(size*ViewFactory.getInstance().getMinScalingFactor());
		downloadingText.setTextSize(size);
		
		new GameUIManager().setTypeFace(titleTextView, 0);
		new GameUIManager().setTypeFace(userMessageText, 0);
		new GameUIManager().setTypeFace(advertisementText, 0);
		
		new GameUIManager().setStandardButton(backButton, R.layout.virtualitem_button_pressed);
		new GameUIManager().setStandardButton(menuButton, R.layout.virtualitem_button_pressed);
		
		backButton.setOnClickListener(backButtonListener);
		menuButton.setOnClickListener(menuButtonListener);
		closeButton.setOnClickListener(closeBtnClickListener);

		// The store dialog uses the Transparent style; the preview dialog uses its own preview
		// style.
		storeDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		storeDialog.setContentView(view);

		storeDialog.setOnKeyListener(onKeyListener);
		storeDialog.setOnCancelListener(onCancelistener);
		storeDialog.setOnDismissListener(onStoreManagerDismiss);
		storeDialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog) {
				// Each showing of the store is logged as a tutorial action, so tutorial steps can
				// wait for it.
				TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.StoreManagerShown, null);
			}
		});
		titleTextView.setText(GapiConfig.getInstance().getMsgById("store"));

		setStrings();

		fishAdultText = GapiConfig.getInstance().getMsgById("grows_in"); 
		fishDay = GapiConfig.getInstance().getMsgById("day");
		fishDays = GapiConfig.getInstance().getMsgById("days");
		fishHour = GapiConfig.getInstance().getMsgById("hour");
		fishHours = GapiConfig.getInstance().getMsgById("hours");

		
		setStoreListener(new TapFishStoreListener());
		backButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.INVISIBLE);		
		// populateStoreLayout and populateCategoryLayout call clear() on this map, so it must
		// exist before either runs. Field initializers run before the constructor body, so the
		// null initializer below does not undo this assignment.
		modelVewMap = new HashMap<IStoreModel, View>();
	}

	/**
	 * @return View, parent view of the store layout.
	 */
	public View getParentView(){
		// Returns null when the layout was never inflated.
		if(view!=null)
			return view.findViewById(R.id.RelativeLayoutP);
		else
			return null;
	}
	public HashMap<IStoreModel, View> modelVewMap = null;

	DialogInterface.OnCancelListener previewDialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			BackgroundManager backgroundManager = new BackgroundManager();
			StoreVirtualItem backgroundItem = backgroundManager.getBackgroundVirtualItem();
			// If the previewed item is the current background, its bitmap is still in use, so only
			// the reference is dropped; any other preview bitmap is unregistered from
			// TextureManager.
			if(previewItem!=null && backgroundItem!=null && backgroundItem.getVisible_id() == previewItem.getVisible_id())
				previewItem = null;
			else
				TextureManager.getInstance().unRegisterBitmap(previewBitmap);
			previewBitmap = null;
			// Re-enables the list and buttons that were made unclickable while the preview was up,
			// so the store responds again after the preview closes.
			isClicked = false;
			if(virtualItemLayout != null)
				virtualItemLayout.setClickable(true);
			TransparentDialog.getInstance().hide();
			if(previewButton != null)
				previewButton.setClickable(true);
			if(buyButton != null)
				buyButton.setClickable(true);
			if(previewImage != null)
				previewImage.setClickable(true);
		}
	};

	private void setupDfAds(){
		AdsManager.getInstance().setupAllAds(view, TapFishConstant.PromoBannerType.StorePromoBanner);
	}

	private void populateStoreLayout(final ArrayList<StoreModel> stores)
	{
		// Cleared before a new adapter is set, so the map holds only views of the list now
		// showing.
		modelVewMap.clear();
		final StoreAdapter storeAdapter = new StoreAdapter(stores);
		storeLayout.setAdapter(storeAdapter);
		storeLayout.setVisibility(View.VISIBLE);
	}

	private void populateCategoryLayout(StoreModel store){
		// Same rule as populateStoreLayout: drop views of the previous list first.
		modelVewMap.clear();
		final CategoryAdapter categoryAdapter=new CategoryAdapter(store);
		categoryLayout.setAdapter(categoryAdapter);
		categoryLayout.setVisibility(View.VISIBLE);
	}

	private void setStrings(){
		store_pannel_available1 = GapiConfig.getInstance().getMsgById("available");
		store_pannel_days1 = GapiConfig.getInstance().getMsgById("days");
		store_pannel_buy1 = GapiConfig.getInstance().getMsgById("buy");
		store_pannel_coins1 = GapiConfig.getInstance().getMsgById("coins");
		store_pannel_sell1 = GapiConfig.getInstance().getMsgById("store_pannel_sell");
		store_pannel_downloading1 = GapiConfig.getInstance().getMsgById("downloading");
		store_pannel_use = GapiConfig.getInstance().getMsgById("use");
		store_pannel_last_for = GapiConfig.getInstance().getMsgById("foodbrick_last_for");
	}

	private void showStoreView()
	{
		// Compares exact class names, so only TapFishFolkloreActivity itself, not a subclass,
		// hides both buttons at the top level.
		if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
		{
			setBackButtonVisibility(false);
			setMenuButtonVisibility(false);
		}
		else
		{
			setBackButtonVisibility(true);  
			setMenuButtonVisibility(true);
		}
		if(categoryLayout!=null)
			categoryLayout.setVisibility(View.GONE);
		if(virtualItemLayout!=null)
			virtualItemLayout.setVisibility(View.GONE);
		if(storeLayout!=null)
		{
			storeLayout.setVisibility(View.VISIBLE);
			populateStoreLayout(stores);
		}
		if(titleTextView!=null)
			titleTextView.setText(GapiConfig.getInstance().getMsgById("store"));
		// Going up one level lowers the substate that starts at 1; showCategoryView does the same.
		myState--;
	}

	public void setBackButtonVisibility(boolean isVisible)
	{
		if(backButton != null)
			if(isVisible)
				backButton.setVisibility(View.VISIBLE);
			else
				backButton.setVisibility(View.INVISIBLE);
	}

	public void setMenuButtonVisibility(boolean isVisible)
	{
		if(menuButton != null)
			if(isVisible)
				menuButton.setVisibility(View.VISIBLE);
			else
				menuButton.setVisibility(View.INVISIBLE);
	}

	private void showCategoryView()
	{
		// In the folklore activity the category view shows back but hides menu; elsewhere only
		// menu is set and back keeps its current visibility.
		if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
		{
			setBackButtonVisibility(true); 
			setMenuButtonVisibility(false);
		}
		else
			setMenuButtonVisibility(true);

		if(virtualItemLayout != null)
			virtualItemLayout.setVisibility(View.GONE);

		if(categoryLayout != null)
			categoryLayout.setVisibility(View.VISIBLE);

		showStoreItem1(currentStore);

		if(titleTextView != null && previousStoreName != null)
			titleTextView.setText(previousStoreName);
		myState--;
	}

	DialogInterface.OnDismissListener onStoreManagerDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Gives control back to the neighbor view if it is showing, otherwise to the main
			// activity, then frees the store's objects.
			if (SocialManager.getInstance().neighborShowing){
				SocialManager.getInstance().EnableNeighborOperations();
			}
			else {
				if(TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().EnableAllOperations();							
			}
			if (backButton!=null) {
				// Restored so the next showing starts with back visible.
				backButton.setVisibility(View.VISIBLE);
			}
			destroyAllObjects();
		}
	};
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Acts only on the back key's ACTION_UP, yet returns true for every key, so the
			// dialog's own back handling never cancels it; onCancelistener runs only on an
			// explicit cancel().
			if((keyCode==KeyEvent.KEYCODE_BACK&& event.getAction()==KeyEvent.ACTION_UP))
			{
				// viShowing is cleared and the default store button turned off before stepping
				// back; backButtonListener does the same.
				if(StoreController.getInstance().viShowing){
					StoreController.getInstance().viShowing = false;
					if(TapFishBaseActivity.getActivity() != null)
						TapFishBaseActivity.getActivity().toggleDefaultStoreButton(false);
				}
				visibilityOfDialog();
			}
			return true;
		}
	};

	DialogInterface.OnCancelListener onCancelistener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancel also stops any pending thumbnail fetch and clears the cached maps.
			TransparentDialog.getInstance().hide();
			clearAllHashMaps();
			Gapi.getInstance().cancelFetchThumbnail();
		}
	};

	DialogNotification unableToConnectListener = new DialogNotification() {

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss() {
			// After a failed connection the download indicator is hidden and item taps are enabled
			// again, so the user can retry.
			if(downloadView != null)
				downloadView.setVisibility(View.GONE);
			if(virtualItemLayout != null)
			{
				virtualItemLayout.setClickable(true);
				virtualItemLayout.setEnabled(true);
			}
			isClicked = false;
		}
	};

	View.OnClickListener backButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(StoreController.getInstance().viShowing){
				StoreController.getInstance().viShowing = false;
				if(TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().toggleDefaultStoreButton(false);
			}	
			visibilityOfDialog();
		}
	};

	View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The current ad name is cleared before the store closes.
			AdsManager.getInstance().setCurrentAdName(null);
			closeStoreManager();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	View.OnClickListener previewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Made unclickable at once so repeated taps cannot cancel twice; the preview cancel
			// listener makes it clickable again.
			v.setClickable(false);
			if(previewdialog != null)
				previewdialog.cancel();
		}
	};
	
	View.OnClickListener menuButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(TapFishBaseActivity.getActivity() != null)
				TapFishBaseActivity.getActivity().setGameState((short) 0);
			if(storeLayout!=null)
				storeLayout.setVisibility(View.GONE);
			if(categoryLayout!= null)
				categoryLayout.setVisibility(View.GONE);
			if(virtualItemLayout!=null)
				virtualItemLayout.setVisibility(View.GONE);
			// The store is hidden before the option menu is shown, and its objects are destroyed
			// only after the menu is up.
			hide();
			if(StoreController.getInstance().viShowing){
				StoreController.getInstance().viShowing = false;
				if(TapFishBaseActivity.getActivity() != null)
					TapFishBaseActivity.getActivity().toggleDefaultStoreButton(false);
			}
			if(TapFishBaseActivity.getActivity() != null)
				TapFishBaseActivity.getActivity().setGameState((short) 0);
			OptionMenuPopup.getInstance().show();
			destroyAllObjects();
		}
	};

	View.OnClickListener goBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The store is hidden first; the user message navigation UI appears about a second
			// later via ShowStoreCounter.
			hide();
			// show the user message navigation UI after a short delay
			new ShowStoreCounter(1000, 1000).start();			
		}
	};

	DialogNotification imageNotFoundNotification = new DialogNotification() {

		@Override
		public void onOk() {
			// Both buttons close the store as well as the notice, so a missing image never leaves
			// the store open.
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
