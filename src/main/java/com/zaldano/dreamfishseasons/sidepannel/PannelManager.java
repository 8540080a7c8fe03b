/*
 * Runs the game's side panel as a transparent dialog with two tabs: a scrolling list of the
 * player's tanks, where each row has select and delete buttons and there is an add-tank button,
 * and a two-slot inventory view that pages through items. The constructor inflates the layout,
 * wires every listener, reads tank prices and limits from the server connect response and counts
 * existing tanks by type. show() then builds the tank list, sets the price label and opens the
 * dialog. hide() cancels the dialog, which runs the cancel listener that drops bitmaps and
 * re-enables game input. Buying a tank runs addNewTank, then a confirmation dialog, then
 * insertTankIntoDatabase, which keeps the per-type counters in step with TankManager's tank list.
 * The inventory tab first makes sure its resources are downloaded; showInventory then copies the
 * data helper's list, and the arrow handlers page through that copy two items at a time.
 */
package com.zaldano.dreamfishseasons.sidepannel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.GVSEventLogHandler;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TankManager.TANK_TYPE;
import com.zaldano.dreamfishseasons.common.bean.InventoryDB;
import com.zaldano.dreamfishseasons.common.bean.InventoryItem;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.handler.PostEventGiftingManager;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.store.listener.InventoryListener;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil.kQuestActionType;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PannelManager{

	/**
	 * Index into inventoryItems of the item in the first slot; the second slot shows the item at
	 * index + 1. It is static, so every PannelManager shares it and it keeps its value between
	 * showings; showInventory resets it only when it is out of range.
	 */
	public static int currentInventoryItem  =0;
	
	/**
	 * Tab guards that make a repeated tap on the active tab do nothing. tankListener clears this
	 * flag, and showInventory clears tankShowing, so entering one tab re-arms the other. Both
	 * flags start false.
	 */
	private boolean invertoryShowing;
	private boolean tankShowing;
		
	private RelativeLayout inventoryLayout = null;
	LayoutInflater layoutInflater;
	PopupWindow popupWindow = null;
	/**
	 * Coin price of the next coins tank. addNewTank and show() compute it as (all tanks − gifted
	 * tanks − 1) × 2000, and buyNewCoinsTank reads it for its reward animation.
	 */
	int coinsToDeduct = 0;

	
	int noOfColumns = 1;		
	
	/**
	 * Names the two inventory slots. getInventoryNumber gives the 1-based slot number that is
	 * passed to TapFishUtil.setVirtualItemPathForInventory and matched by setInventoryImageItem.
	 */
	public enum InventoryItemNumber
	{
		ITEM_ONE (1),
		ITEM_TWO  (2);
		
		private int m_number;
		
		private InventoryItemNumber (int i)
		{
			m_number = i;
		}
		
		public int getInventoryNumber ()
		{
			return m_number;
		}
	}
	
	
	/**
	 * Fallbacks used when a server attribute is missing or is not an integer.
	 */
	private static final int DEFAULT_BUCKS_TANK_MAX_LIMIT = 50;
	private static final int DEFAULT_BUCKS_TANK_PRICE = 2;
	private static final int DEFAULT_COINS_TANK_MAX_LIMIT = 80;
	/**
	 * Replaces any configured coins-tank limit of 2 or less, for example a configured "1" becomes
	 * 3.
	 */
	private static final int DEFAULT_COINS_TANK_MIN_LIMIT = 3;
	/**
	 * Blocks a second add-tank flow while one is open. addListener sets it, and each dialog
	 * callback or early-exit branch of addNewTank that ends the flow clears it.
	 */
	private boolean alreadyClicked = false;
	
	/**
	 * Bitmaps are held in fields so that the cancel listener can drop the references when the
	 * panel closes.
	 */
	Bitmap inventoryItem1Bitmap = null;
	Bitmap inventoryItem2Bitmap = null;
	
	Bitmap btnTanksBitmap = null;
	Bitmap btnTanksSelectedBitmap = null;
	Bitmap btnInventoryBitmap = null;
	Bitmap btnInventorySelectedBitmap = null;
	Bitmap tankCountImageBitmap = null;
	

	
	private View view = null;
	
	public InventoryListener getInventoryBtnListener() {
		return inventoryBtnListener;
	}


	private ImageView tankButton = null;
	private ImageView inventory = null;
	private RelativeLayout parentLayout;
	private RelativeLayout sidePanelLayout;
	private ImageView inventoryItem1Image = null;
	private ImageView inventoryItem2Image = null;
	private TextView inventoryItem1Text = null;
	private TextView inventoryItem2Text = null;

	private TextView txtTank = null;
	private TextView txtInventory = null;
	private Animation ranim = null;
	
	private Button upArrowImage = null;
	private Button downArrowImage = null;
	   
	public Button add = null;
	Dialog sidePannelDialog;
	LinearLayout.LayoutParams layoutParams;
	private ArrayList<TextView> buttonList = new ArrayList<TextView>(5);
	
	/**
	 * Copy of the data helper's inventory list, rebuilt by showInventory on each showing; paging
	 * and slot drawing read only from this copy.
	 */
	public ArrayList<InventoryItem> inventoryItems = new ArrayList<InventoryItem>(5);
	
	private ListView tankScrollView = null;
	public TextView coinsInfo = null;
	
	int level = 1;
	double coins = 0;
	double bucks = 0;
	
	/**
	 * Set by av1_Listener on the first tank-row tap, so further row taps are ignored. Only
	 * tankListener clears it.
	 */
	private boolean isClicked = false;
	
	/**
	 * These are loaded in the constructor. When the connect response is null they stay 0 and
	 * populateTanksCount is not run, so the counters below also start at 0 and addNewTank offers
	 * free tanks until two coins tanks are added in this session.
	 */
	private int bucksTankPrice = 0;
	private int bucksTankMaxLimit = 0;
	private int coinsTankMaxLimit = 0;
	
	/**
	 * Per-type tank counts. populateTanksCount fills them, incrementCurrentTanksCount raises one
	 * on each insert and decrementCurrentTanksCount lowers one on each delete. They decide prices
	 * and limits, so they must change in step with TankManager's m_gameTanks.
	 */
	private int currentCoinsTankCount = 0;
	private int currentBucksTankCount = 0;
	private int currentGiftedTankCount = 0;
	
	/**
	 * Switches to the tank tab: it marks inventory as not showing, re-opens the list through
	 * show() and hides the inventory layout.
	 */
	private final OnClickListener tankListener = new OnClickListener() {
		
		public void onClick(View v) {
			
			invertoryShowing=false;
			
			if(!tankShowing)
			{			
				tankShowing = true;
				
				isClicked = false;
				// The price label is shown only for the player's own tanks, not while a neighbor's
				// tanks are being viewed.
				if(!SocialManager.getInstance().neighborShowing)
				{
					coinsInfo.setVisibility(View.VISIBLE);
				}
				else{
					
					coinsInfo.setVisibility(View.GONE);
				}
				tankScrollView.setVisibility(View.VISIBLE);						
				// show() rebuilds the adapter, sets the price label and calls
				// sidePannelDialog.show() again, using the user's current level, coins and bucks.
				show(UserManager.getInstance().level,UserManager.getInstance().gameCoins,UserManager.getInstance().gameBucks); 
				if(inventoryLayout != null)
				{					
					inventoryLayout.setVisibility(View.GONE); 
				}
				
				// The add button and price label are visible only for the player's own tanks.
				// While a neighbor is viewed they become INVISIBLE, so they still keep their space
				// in the layout.
				if(!SocialManager.getInstance().neighborShowing&& add != null && coinsInfo != null)
				{
					add.setVisibility(View.VISIBLE);
					coinsInfo.setVisibility(View.VISIBLE);
					
				}else if (SocialManager.getInstance().neighborShowing&& add != null && coinsInfo != null) {
					
					add.setVisibility(View.INVISIBLE);
					coinsInfo.setVisibility(View.INVISIBLE);
				}
				
				
				// Uses the same texture pair that show() applies; the inventory tab uses the other
				// pair, btn_tanks_selected and btn_inventory.
				btnTanksBitmap = TextureManager.getInstance().getBitmap("btn_tanks");
				btnInventorySelectedBitmap = TextureManager.getInstance().getBitmap("btn_inventory_selected");
				tankButton.setImageBitmap(btnTanksBitmap);
				inventory.setImageBitmap(btnInventorySelectedBitmap);
			}
		}
	};


	private final OnClickListener inventoryListener = new OnClickListener() {
		
		public void onClick(View v) {
			
			// The inventory tab is blocked while a neighbor is viewed. invertoryShowing stops a
			// second download or refresh while the tab is already active.
			if(!SocialManager.getInstance().neighborShowing && inventoryLayout != null && !invertoryShowing)
			{
				invertoryShowing = true;
				downloadInventoryItems();
				
			}
		}
	};
	
	private final OnClickListener addListener = new OnClickListener() {
		
		// alreadyClicked keeps the whole purchase flow single; clickability is only turned off
		// during addNewTank itself.
		public void onClick(View v) {
			if (alreadyClicked == false){
				alreadyClicked = true;
			add.setClickable(false);
			// During event version 5 the active event is cast to BubbleFishEvent and its free-fish
			// timer is removed before the purchase flow starts.
			if(EventHandler.getInstance()!=null && EventHandler.getInstance().getActiveEvent()!=null && EventHandler.getInstance().getEventVersion()==5){
				((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).removeFreeFishTimer();
			}
			addNewTank();
			// Clickability comes back as soon as addNewTank returns. After that, alreadyClicked is
			// what stops a second flow, until a dialog callback or a failed check clears it.
			add.setClickable(true);
			}
		}
	};
	/**
	 * Confirmation callbacks for buying a bucks tank, shown by addNewTank once the coins-tank
	 * limit is reached. Every exit path clears alreadyClicked.
	 */
	DialogNotification buyNewBucksTank = new DialogNotification() {

		@Override
		public void onCancel() {
			
			DialogManager.getInstance().hide();
			alreadyClicked = false;
			
		}
		
		@Override
		public void onOk() {
			// Plays the bucks reward animation at screen centre with the price negated; for
			// example, a price of 2 is shown as "-2".
			new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", "" + (-bucksTankPrice), GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F,"bucks");	
			// Inserts a TANK_BUCKS tank, which also raises currentBucksTankCount, hides the panel
			// and loads the new tank.
			insertTankIntoDatabase(TANK_TYPE.TANK_BUCKS.value);
			DialogManager.getInstance().hide();
			alreadyClicked = false;
			
			// The user is saved only after the tank insert; after that, quest progress and the
			// tank-count event are logged.
			UserManager.getInstance().updateUser();
			TFQuestHandler.getInstance().logQuestActionOfType(kQuestActionType.kQuestActionTypeTankBuy, null);
			GVSEventLogHandler.logTankCount();
		}
		
		@Override
		public void onDismiss() {
			add.setEnabled(true);
			alreadyClicked = false;
			super.onDismiss();
		}
	};
	
	/**
	 * Confirmation callbacks for a paid coins tank. The animation shows coinsToDeduct as last set
	 * by addNewTank.
	 */
	DialogNotification buyNewCoinsTank = new DialogNotification() {
		
		@Override
		public void onCancel() {
			
			DialogManager.getInstance().hide();
			alreadyClicked = false;
		}
		
		@Override
		public void onOk() {
			// For example, with coinsToDeduct at 6000 the animation shows "-6000" coins.
			new TFRewardAnimationHandler().awardAnimation("reward_coin", "" + -coinsToDeduct, GameUIManager.screenWidth / 2.0F, GameUIManager.screenHeight / 2.0F,"coins");
			insertTankIntoDatabase(TANK_TYPE.TANK_COINS_NORMAL.value);
			DialogManager.getInstance().hide();
			alreadyClicked = false;
			
			UserManager.getInstance().updateUser();
			TFQuestHandler.getInstance().logQuestActionOfType(kQuestActionType.kQuestActionTypeTankBuy, null);
			GVSEventLogHandler.logTankCount();
		}
		
		@Override
		public void onDismiss() {
			add.setEnabled(true);
			alreadyClicked = false;
			super.onDismiss();
		}
	};
	
	/**
	 * Confirmation callbacks for the first two coins tanks. onOk inserts a TANK_COINS_NORMAL tank
	 * with no currency animation and no user update, and logs the quest action and tank count.
	 */
	DialogNotification freeTank = new DialogNotification() {
		
		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
			alreadyClicked = false;
		}
		
		@Override
		public void onOk() {
			insertTankIntoDatabase(TANK_TYPE.TANK_COINS_NORMAL.value);
			DialogManager.getInstance().hide();
			alreadyClicked = false;
			TFQuestHandler.getInstance().logQuestActionOfType(kQuestActionType.kQuestActionTypeTankBuy, null);
			GVSEventLogHandler.logTankCount();
		}
		
		@Override
		public void onDismiss() {
			add.setEnabled(true);
			alreadyClicked = false;
			super.onDismiss();
		}
	};
	
	/**
	 * Callbacks for the no-currency dialog. They do not touch alreadyClicked, because addNewTank
	 * clears it right after showing this dialog.
	 */
	DialogNotificationListener notEnoughCurrency = new DialogNotificationListener() {
		
		@Override
		public void onOk() {
			// Closes the message and the whole side panel; onClose re-enables the add button.
			DialogManager.getInstance().hide();
			hide();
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
			add.setEnabled(true);
		}		
	};
	
	
	
	/**
	 * Acknowledgement callbacks for the level-too-low and limit-reached messages. Each one clears
	 * alreadyClicked so that the add button works again.
	 */
	DialogNotification pointerClick1 = new DialogNotification()
	{
		@Override
		public void onCancel() {
			
			DialogManager.getInstance().hide();
			alreadyClicked = false;
			
		}
		
		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			alreadyClicked = false;
		}
		
		@Override
		public void onDismiss() {
			add.setEnabled(true);
			alreadyClicked = false;
			super.onDismiss();
		}
	};
	
	/**
	 * Tank-row tap. It turns off game input, stops the bubble-fish free-fish timer during event
	 * version 5, loads the tapped tank and closes the panel. The cancel listener turns game input
	 * back on.
	 */
	public OnClickListener av1_Listener = new OnClickListener()
	{
		public void onClick(View v) 
		{
			
		if(!isClicked)
		{
			isClicked = true;
			if(TapFishBaseActivity.getActivity() != null)
			{
				TapFishBaseActivity.getActivity().DisableAllOperations();
			}
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null)
			{
				if(EventHandler.getInstance().getEventVersion() == 5)
				{
					((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).removeFreeFishTimer();
				}
			}
			// The row's tag is the tank id as a string, set in TankListAdapter.getView; parseInt
			// turns it back into the id that loadThisTank expects.
			TextView tempButton = (TextView) v;
			TankManager.getInstance().loadThisTank(Integer.parseInt((String)tempButton.getTag()));
			
			// invisible the side panel if tank is clicked
			hide();
		}
			
		}
	};
	
	/**
	 * This empty listener is set on the inner panel layout so that taps on the panel are taken
	 * there and do not reach parentLayout, whose listener closes the dialog.
	 */
	View.OnClickListener clickListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {			
		}
	};
	
	
	/**
	 * The arrows step by 2 because two inventory slots are shown at a time, so each press moves to
	 * a whole new pair.
	 */
	View.OnClickListener downArrowClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			downArrowClick(2);
		}
	};
	
	View.OnClickListener upArrowClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			upArrowClick(2);
		}
	};

	/**
	 * A tap on the area around the panel cancels the dialog, which runs
	 * pannelManagerCancelListener.
	 */
	View.OnClickListener parentClickListener  = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(sidePannelDialog.isShowing())
			{
				sidePannelDialog.cancel();
			}
		}
	};
	
	View.OnClickListener inventoryBtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
		
			// Both slots are turned off for the length of the listener call, so a second tap
			// cannot reach them during the call; they are turned back on afterwards.
			inventoryItem2Image.setClickable(false);
			inventoryItem2Image.setEnabled(false);
			inventoryItem1Image.setClickable(false);
			inventoryItem1Image.setEnabled(false);
			
			// The tag is the InventoryItem stored by showItemOne, showItemTwo or
			// setInventoryImageItem, with inventoryIndex set to its slot.
			InventoryItem dbItem = (InventoryItem) view.getTag();
			// call inventory listener
			if(inventoryBtnListener != null && dbItem.inventoryDBs.size() > 0)
			{
				// Passes the last InventoryDB record of the item. An item with no records does
				// nothing, and neither does a null listener.
				InventoryDB item = dbItem.inventoryDBs.get(dbItem.inventoryDBs.size() - 1);
				inventoryBtnListener.onClick(view,item, PannelManager.this, dbItem);
			}
			inventoryItem2Image.setClickable(true);
			inventoryItem2Image.setEnabled(true);
			inventoryItem1Image.setClickable(true);
			inventoryItem1Image.setEnabled(true);
		}
	};
	
	/**
	 * Set to an InventoryItemsListener by the constructor; setInventoryBtnListener can replace it.
	 */
	private InventoryListener inventoryBtnListener;
	
	public PannelManager() {

		// BaseActivity.getContext() must be an Activity here; it is cast, and it is used for both
		// inflating the layout and the system service.
		Activity activity = (Activity) BaseActivity.getContext();			
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		layoutParams.topMargin = 8;
		layoutParams.bottomMargin = 8;

		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.side_pannel, (ViewGroup)activity.findViewById(R.layout.game));

		inventoryBtnListener = new InventoryItemsListener();
		tankScrollView = (ListView) view.findViewById(R.id.ScrollView01);
		inventoryLayout = (RelativeLayout) view.findViewById(R.id.inventory_layout);
		parentLayout = (RelativeLayout)view.findViewById(R.id.RelativeLayout01);
		sidePanelLayout = (RelativeLayout)view.findViewById(R.id.LinearLayout03);	
		inventoryItem1Image = (ImageView) view.findViewById(R.id.InventoryItem1Image);
		inventoryItem2Image = (ImageView) view.findViewById(R.id.InventoryItem2Image);
		inventoryItem1Text = (TextView) view.findViewById(R.id.InventoryItem1CountTextView);
		new GameUIManager().setTypeFace(inventoryItem1Text, 10);
		inventoryItem2Text = (TextView) view.findViewById(R.id.InventoryItem2CountTextView);
		new GameUIManager().setTypeFace(inventoryItem2Text, 10);
		upArrowImage = (Button)view.findViewById(R.id.UpArrowImage);
		upArrowImage.setBackgroundResource(R.layout.breed_up_button_pressed);
		upArrowImage.setOnClickListener(upArrowClickListener);
		downArrowImage = (Button)view.findViewById(R.id.DownArrowImage);
		downArrowImage.setBackgroundResource(R.layout.breed_down_button_pressed);
		downArrowImage.setOnClickListener(downArrowClickListener);
		sidePanelLayout.setOnClickListener(clickListener);
		
		parentLayout.setOnClickListener(parentClickListener);

		tankButton = (ImageView) view.findViewById(R.id.avairy_btn);
		btnTanksBitmap = TextureManager.getInstance().getBitmap("btn_tanks");
		tankButton.setImageBitmap(btnTanksBitmap);
		
		inventory = (ImageView) view.findViewById(R.id.inventory_btn);
		btnInventorySelectedBitmap = TextureManager.getInstance().getBitmap("btn_inventory_selected");
		inventory.setImageBitmap(btnInventorySelectedBitmap);

		add = (Button) view.findViewById(R.id.add_new);
		
		
		tankButton.setOnClickListener(tankListener);
		inventory.setOnClickListener(inventoryListener);
		
		txtTank = (TextView)view.findViewById(R.id.txtTank);
		txtInventory = (TextView)view.findViewById(R.id.txtInventory);
		txtTank.setText(GapiConfig.getInstance().getMsgById("tanks").toUpperCase());
		txtInventory.setText(GapiConfig.getInstance().getMsgById("inventory1").toUpperCase());
		// The label rotation has fillAfter set, so the tab labels stay rotated after the animation
		// ends; show() and the inventory paths restart it whenever they change the label colours.
		ranim = AnimationUtils.loadAnimation(BaseActivity.getContext(),R.anim.rotateanim);
		ranim.setFillAfter(true);
		txtTank.startAnimation(ranim);
		txtInventory.startAnimation(ranim);
		
		add.setOnClickListener(addListener);
		add.setBackgroundResource(R.layout.sidepanal_nonselectedtank_pressed);
		coinsInfo = (TextView) view.findViewById(R.id.coinsinfo);
			
		// The panel is a Dialog, not a view added to the game layout. Every close goes through
		// cancel(), so pannelManagerCancelListener runs whether the panel is closed by hide(), by
		// an outside tap or by the dialog's own cancel.
		sidePannelDialog = new Dialog(BaseActivity.getContext(), R.style.TransparentInfoPannel) ;
		sidePannelDialog.setContentView(view);
		sidePannelDialog.setOnCancelListener(pannelManagerCancelListener);
		
		sidePannelDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				Activity activity = ((Activity)BaseActivity.getContext());
				// Once the panel is on screen, the activity's progress indicator is made
				// invisible.
				activity.findViewById(R.id.progressBarInfo).setVisibility(View.INVISIBLE);
			}
		});
		
		// Reads three integer attributes from the connect response. For example,
		// "bucks_tank_price" = "5" gives 5, a non-integer value gives the default 2 and logs the
		// exception, and a missing key gives 2 without logging.
		ConnectResponseModel resObj = GapiConfig.getInstance().responseObject;
		if(resObj != null)
		{
			HashMap<String, String> propertySet = resObj.getCustomAttributesMap();
			String dbBucksTankPrice = propertySet.get("bucks_tank_price");
			if(dbBucksTankPrice  != null)
			{
				try
				{
					bucksTankPrice = Integer.parseInt(dbBucksTankPrice);
				}
				catch(Exception e)
				{
					bucksTankPrice = DEFAULT_BUCKS_TANK_PRICE;
					GapiLog.e("PannelManager", e);
				}
			}
			else
			{
				bucksTankPrice = DEFAULT_BUCKS_TANK_PRICE;
			}
			
			String dbBucksMaxLimit = propertySet.get("bucks_tank_max_limit");
			if(dbBucksMaxLimit != null)
			{
				try
				{
					bucksTankMaxLimit = Integer.parseInt(dbBucksMaxLimit);
				}
				catch(Exception e)
				{
					bucksTankMaxLimit = DEFAULT_BUCKS_TANK_MAX_LIMIT;
					GapiLog.e("PannelManager", e);
				}
			}
			else
			{
				bucksTankMaxLimit = DEFAULT_BUCKS_TANK_MAX_LIMIT;
			}
			
			String dbCoinsMaxLimit = propertySet.get("coins_tank_max_limit");
			if(dbCoinsMaxLimit != null)
			{
				try
				{
					coinsTankMaxLimit = Integer.parseInt(dbCoinsMaxLimit);
					// Any configured coins limit of 2 or less would block every paid coins tank,
					// since the first two coins tanks are free, so it is raised to 3.
					if(coinsTankMaxLimit <= 2)
						coinsTankMaxLimit = DEFAULT_COINS_TANK_MIN_LIMIT;
				}
				catch(Exception e)
				{
					coinsTankMaxLimit = DEFAULT_COINS_TANK_MAX_LIMIT;
					GapiLog.e("PannelManager", e);
				}
			}
			else
			{
				coinsTankMaxLimit = DEFAULT_COINS_TANK_MAX_LIMIT;
			}
			
			// Tank counters are filled only when the response exists; otherwise they start at 0.
			populateTanksCount();
		}
	}

	public boolean isShowing(){
		
		return sidePannelDialog.isShowing();
	}

	public void setInventoryBtnListener(InventoryListener listener){
		inventoryBtnListener = listener;
	}

	/**
	 * Decides which purchase dialog to open. While fewer than two coins tanks exist, the tank is
	 * free. After that come paid coins tanks up to coinsTankMaxLimit, then bucks tanks up to
	 * bucksTankMaxLimit, and then a limit message.
	 */
	public void addNewTank() {

		String message = "";
		
		// Counts every tank type, including gifted ones, which the level check and the price
		// formula then subtract.
		int totalTankCount = TankManager.getInstance().m_gameTanks.size();
		
		
		
		if(currentCoinsTankCount >= 2 )
		{	
			if((currentCoinsTankCount < coinsTankMaxLimit))
			{
				
				// Level gate: tanks not received as gifts must be fewer than the user's level. For
				// example, at level 4 with 5 tanks of which 1 was gifted, 4 ≥ 4, so the
				// not-enough-level message is shown instead.
				if(!((totalTankCount - currentGiftedTankCount ) >= UserManager.getInstance().level ))
				{	
					// Price example: with 4 tanks and no gifted ones, (4 − 0 − 1) × 2000 = 6000
					// coins.
					coinsToDeduct = (totalTankCount - currentGiftedTankCount - 1) * 2000;
					
					if(UserManager.getInstance().isEnoughCoins(coinsToDeduct))
					{					
						message = GapiConfig.getInstance().getMsgById("tank_new_tank_cost_message_1") + " " + coinsToDeduct + 
								" Coins. " + GapiConfig.getInstance().getMsgById("tank_new_tank_cost_message_2");
							DialogManager.getInstance().show(message,null, null, null, true, true, buyNewCoinsTank);
					}
					else
					{
						// addNewTank clears alreadyClicked itself here, because
						// notEnoughCurrency's callbacks never do. The flag passed is false for
						// coins and true in the bucks branch.
						TapFishUtil.showNoCurrencyDialog(false, notEnoughCurrency);
						alreadyClicked = false;
					}
				}
				else
				{

					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("tank_new_tank_not_enough_level_part1") + " " +
							UserManager.getInstance().level + " " +
							GapiConfig.getInstance().getMsgById("tank_new_tank_not_enough_level_part2"),null, null, null, true, false, pointerClick1);
				alreadyClicked = false;
				}
				
			}else if(currentBucksTankCount < bucksTankMaxLimit)
			{
				
				if(UserManager.getInstance().isEnoughBucks(bucksTankPrice))
				{
					message = GapiConfig.getInstance().getMsgById("tank_new_tank_cost_message_1") + " " + bucksTankPrice + " Bucks. " + 
							GapiConfig.getInstance().getMsgById("tank_new_tank_cost_message_2");
					DialogManager.getInstance().show(message,null, null, null, true, true, buyNewBucksTank);
				}
				else
				{
					TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
					alreadyClicked = false;
				}
				
			}else
				{
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("tank_limit_exceed"), null, null, null, true, false, pointerClick1);
					alreadyClicked = false;
				}
		}
		else
		{
			// Fewer than two coins tanks: the tank is free, but the same level gate still applies,
			// and the message shows a cost of 0.
			if(!((totalTankCount - currentGiftedTankCount ) >= UserManager.getInstance().level ))
			{
				coinsToDeduct = 0;
				message = GapiConfig.getInstance().getMsgById("tank_new_tank_cost_message_1") + " " + coinsToDeduct + " " + 
						GapiConfig.getInstance().getMsgById("tank_new_tank_cost_message_2");
				DialogManager.getInstance().show(message,null, null, null, true, true, freeTank);
			}
			else
			{
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("tank_new_tank_not_enough_level_part1") + " " +
						UserManager.getInstance().level + " " +
						GapiConfig.getInstance().getMsgById("tank_new_tank_not_enough_level_part2"),null, null, null, true, false, pointerClick1);
				alreadyClicked = false;
			}
		}
		
	}
	
	/**
	 * Stores a gifted tank, adds it to TankManager's list and raises the matching counter. Unlike
	 * a bought tank, it neither hides the panel nor loads the tank. It returns the tank's id as
	 * read after the insert.
	 */
	public int insertGiftTankIntoDatabase(Tank gameTank)
	{
		TapFishDataHelper.getInstance().insertGiftTank(gameTank);
		TankManager.getInstance().m_gameTanks.add(gameTank);		
		incrementCurrentTanksCount(gameTank.getTankType());
		
		return gameTank.getTankId();

	}
	
	private void insertTankIntoDatabase(int tankType){
		
		// The new tank's background comes from the currently loaded tank's dummy background item,
		// so a tank must be loaded when this runs.
		StoreVirtualItem virtualItem =  TankManager.getInstance().getCurrentTank().getDummyBackgroundItem();
		// The name ends in " 1" only as a placeholder; it is replaced once the database insert has
		// given the tank its id.
		Tank gameTank = new Tank(GapiConfig.getInstance().getMsgById("tank_new_tank_name") + " " + 1,virtualItem, 0);
		// Last-tapped and last-love times are both set 86400 back from the current game time.
		gameTank.setLastTappedTime(GameTimeUtil.getInstance().getCurrentTime() - 86400L);
		gameTank.setLastLoveTime(GameTimeUtil.getInstance().getCurrentTime() - 86400L);
		gameTank.setTankType(tankType);
		
		TapFishDataHelper.getInstance().insertTank(gameTank);
		
		// This step needs insertTank to have set the id. For example, an id of 7 gives the name
		// "<tank name> 7", which is then written back with updateTank.
		gameTank.setName(GapiConfig.getInstance().getMsgById("tank_new_tank_name") + " " + gameTank.getTankId());		
		TapFishDataHelper.getInstance().updateTank(gameTank);
		
		TankManager.getInstance().m_gameTanks.add(gameTank);
		
		// Raises the counter for the tank's type, so that the next price and limit checks include
		// this tank.
		incrementCurrentTanksCount(tankType);
		
		// The panel is closed before the new tank is loaded, and the cancel listener re-enables
		// game input.
		hide();
		TankManager.getInstance().loadThisTank(gameTank.getTankId());
			
	}
	
	public int getNoOfColumns( )
	{
		return noOfColumns;
	}

	/**
	 * Sets the text of each button in buttonList whose tag equals the boxed index.
	 */
	public void renameSafari(int index , String name)
	{
		Iterator<TextView> it = buttonList.iterator();			
		while(it.hasNext())
		{
			TextView button = it.next();
			if(button.getTag().equals(index))
			{
				button.setText(name);
			}
				
		}
	}

	/**
	 * index is passed to loadThisTank as a tank id, but it is also used as a 1-based position in
	 * m_gameTanks to read the name. Callers must pass a value that is valid for both.
	 */
	public void addTank(int index) {
		TankManager.getInstance().loadThisTank(index);
		hide();

		if(TapFishBaseActivity.getActivity()!= null)

			TapFishBaseActivity.getActivity().getGameAviaryName().setText("" + TankManager.getInstance().m_gameTanks.get(index -1).getName());
	}

	public void show(int level , double coins, double bucks){
		// Memory is freed before new bitmaps and list rows are built.
		TapFishUtil.callSystemGCAndFinalization();
		
		this.level = level;
		this.coins = coins;
		this.bucks = bucks;
		// The button and slot images are cleared first and then set again below, so each showing
		// starts from fresh texture lookups.
		tankButton.setImageBitmap(null);
		inventory.setImageBitmap(null);
		inventoryItem1Image.setImageBitmap(null);
		inventoryItem2Image.setImageBitmap(null);
				
		ArrayList<Tank> tankList = null;
				
		// Tanks are not shown in the Folklore activity, so use an empty list there.
		if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
		{
			tankList = new ArrayList<Tank>();
		}
		else
		{
			tankList = TankManager.getInstance().m_gameTanks;
		}
				
		// A new adapter is made on every call. It wraps the live m_gameTanks list itself, so later
		// additions and removals show up once the list redraws.
		tankScrollView.setAdapter(new TankListAdapter(tankList));
		tankScrollView.setVisibility(View.VISIBLE);
		tankScrollView.setDivider(null);
		
		btnTanksBitmap = TextureManager.getInstance().getBitmap("btn_tanks");
		tankButton.setImageBitmap(btnTanksBitmap);
		
		btnInventorySelectedBitmap = TextureManager.getInstance().getBitmap("btn_inventory_selected");
		inventory.setImageBitmap(btnInventorySelectedBitmap);
		
		txtTank.setTextColor(Color.WHITE);
		txtInventory.setTextColor(Color.BLACK);
		
		txtTank.setAnimation(null);
		txtInventory.setAnimation(null);
		
		txtTank.startAnimation(ranim);
		txtInventory.startAnimation(ranim);
		TankManager.getInstance().deselectItem();
		
		// Scrolls to the selected tank's row; if no tank id matches, the list starts at row 0.
		int index = 0;
	    for(int i = 0; i < tankList.size(); i++)
   		{
   			if(tankList.get(i).getTankId() == TankManager.getInstance().getSelectedTankID())
   			{
   				index = i;
   				break;
   			}
   		}
	    
		tankScrollView.setSelection(index);

		if(!SocialManager.getInstance().neighborShowing&& add != null && coinsInfo != null)
		{
			// The add button is hidden only when both the coins limit and the bucks limit are
			// reached.
			if((currentCoinsTankCount >= coinsTankMaxLimit) && (currentBucksTankCount >= bucksTankMaxLimit)){	
				add.setVisibility(View.INVISIBLE);
				coinsInfo.setVisibility(View.INVISIBLE);
			}else{
				add.setVisibility(View.VISIBLE);
				coinsInfo.setVisibility(View.VISIBLE);
			}
		}
		else if (SocialManager.getInstance().neighborShowing&& add != null && coinsInfo != null) {
			
			add.setVisibility(View.INVISIBLE);
			coinsInfo.setVisibility(View.INVISIBLE);
		}
		
		inventoryLayout.setVisibility(View.GONE);		
		// Same formula as in addNewTank. For example, 6 tanks with 1 gifted give (6 − 1 − 1) ×
		// 2000 = 8000 coins.
		coinsToDeduct = (TankManager.getInstance().m_gameTanks.size() - currentGiftedTankCount - 1)*2000;
		
		// The label choice follows addNewTank's branches. Fewer than 2 coins tanks shows "free".
		// With coins at their limit and bucks below theirs, it shows the bucks price, for example
		// "2 bucks" by default. Otherwise it shows the coin price.
		if(currentCoinsTankCount < 2)
		{
			coinsInfo.setText(GapiConfig.getInstance().getMsgById("free"));
		}else if((currentCoinsTankCount >= coinsTankMaxLimit) && currentBucksTankCount < bucksTankMaxLimit)
		{
			coinsInfo.setText(new StringBuilder(String.valueOf(bucksTankPrice)).append(" ").append(GapiConfig.getInstance().getMsgById("bucks")).toString());	
		}else{
			
			coinsInfo.setText(new StringBuilder(String.valueOf(coinsToDeduct)).append(" ").append(GapiConfig.getInstance().getMsgById("coins")).toString());
		}
		
		
		// Opening the dialog is the last step, after all views are set, and it raises the popup
		// manager's panel flag.
		sidePannelDialog.show();
		PopUpManager.getInstance().isPannelManagerShowing = true;
	}
	
	/**
	 * Only valid while the active event is a BubbleFishEvent; getView calls it only for event
	 * version 5.
	 */
	private int countBlinkingFishInTank(int tankID)
	{
		return ((BubbleFishEvent)EventHandler.getInstance().getActiveEvent()).updateBlinkingBubbleFish(1, 
				null, -1, tankID);
	}
	
	/**
	 * Runs on every cancel of the panel dialog. It drops bitmap references, hands input back to
	 * the neighbor view or to the game activity, and clears the popup manager's panel flag.
	 */
	OnCancelListener pannelManagerCancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {
			tankButton.setImageBitmap(null);
			inventory.setImageBitmap(null);
			inventoryItem1Image.setImageBitmap(null);
			inventoryItem2Image.setImageBitmap(null);		

				btnTanksBitmap = null;
				btnInventoryBitmap = null;
				tankCountImageBitmap = null;
				btnTanksSelectedBitmap = null;
				btnInventorySelectedBitmap = null;
			
			// While a neighbor is viewed, only neighbor operations are re-enabled, not all game
			// operations.
			if(SocialManager.getInstance().neighborShowing)
			{
				SocialManager.getInstance().EnableNeighborOperations();
			}
			else
			{
				if(TapFishBaseActivity.getActivity() != null)
				{
					TapFishBaseActivity.getActivity().EnableAllOperations();
				}
			}
			PopUpManager.getInstance().isPannelManagerShowing = false;
		}
	};
	
	public void hide(){
		// cancel() triggers pannelManagerCancelListener, which also resets isPannelManagerShowing;
		// the next line sets it again directly.
		sidePannelDialog.cancel();
		PopUpManager.getInstance().isPannelManagerShowing = false;
	}
	
	/**
	 * Delete button on a tank row. The selected tank and locked tanks are refused with a message;
	 * any other tank needs a confirmation first.
	 */
	View.OnClickListener deleteTankListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			// The tag is the tank id string set in getView.
			int tanKID = Integer.parseInt(v.getTag().toString());
			final Tank deleteTank = TankManager.getInstance().getTankByTankId(tanKID);
			
			// Returns quietly if the list is empty or the id matches no tank.
			if(TankManager.getInstance().m_gameTanks.size() <= 0 || deleteTank == null)
			{
				return;
			}
			final int tankid = deleteTank.getTankId();
			
			if(deleteTank.getTankId() ==  TankManager.getInstance().getSelectedTankID())
			{					
				
				DialogManager.getInstance().show("Can't Delete. Tank is currently selected.", "", "Ok", "", true, false,new DialogNotificationListener(){
					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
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
			}else if(deleteTank.isLocked() == 1)
			{
				DialogManager.getInstance().show("Can't delete. Tank is locked.", "", "Ok", "", true, false,new DialogNotificationListener(){

					@Override
					public void onOk() {
						DialogManager.getInstance().hide();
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
			}else
			{				
				DialogManager.getInstance().show("Do you really want to DELETE Tank including all its items ? ", "", "Ok", "Cancel ", true, true,new DialogNotificationListener(){

					@Override
					public void onOk() {
						// The panel is closed before the database delete, so the list is never
						// redrawn while the row is being removed.
						hide();
						
						boolean isDeleted = TapFishDataHelper.getInstance().deleteCompleteTankbyID(tankid);
						
					
						// Counters and TankManager's list change only when the database delete
						// succeeds, which keeps them consistent with stored tanks.
						if(isDeleted)
						{
							decrementCurrentTanksCount(deleteTank.getTankType());
							
							TankManager.getInstance().m_gameTanks.remove(deleteTank);
							EventHandler eventHandler = EventHandler.getInstance();
							
							// During event version 4 (deep dive), each clam of the deleted tank is
							// removed from the event's current clams and from the database, and
							// then the tank's clam list is cleared.
							if(eventHandler != null && eventHandler.getEventVersion() == 4)
							{
								DeepDiveEvent deepDiveEvent = (DeepDiveEvent) eventHandler.getActiveEvent();
								if(deepDiveEvent != null)
								{
									ArrayList<TFClam> clams = deepDiveEvent.getTankClams(tankid);

									if(clams != null && clams.size() > 0)
									{
										int len = clams.size();
										for(int i=0; i<len; i++)
										{
											deepDiveEvent.getCurrentClams().remove(clams.get(i));
											TapFishDataHelper.getInstance().deleteClam(clams.get(i));
										}
										clams.clear();
									}
								}
								
								// The clam-count badge is refreshed on the main thread, and only
								// when the current context is exactly TapFishActivity.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									
									@Override
									public void run() {
										if(BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName()))
								        {
	
											TapFishActivity activity = (TapFishActivity)TapFishBaseActivity.getActivity();
											activity.setClamCountNotification();
								        }
									}
								});
							}
							else if (eventHandler != null && eventHandler.getEventVersion() == 5) {
								
								BubbleFishEvent bubbleFishEvent = (BubbleFishEvent)eventHandler.getActiveEvent();
								bubbleFishEvent.deleteBlinkingFishByTankId(tankid);
							}
						}

						// The dialog is hidden and the tank count logged whether or not the delete
						// worked.
						DialogManager.getInstance().hide();
						GVSEventLogHandler.logTankCount();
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
			}			
		}
	};

	/**
	 * List adapter over the given tank list. Rows are built and refreshed only in getView; getItem
	 * returns null and getItemId returns 0.
	 */
	class TankListAdapter extends BaseAdapter
	{
		private ArrayList<Tank> items = null;
		
		public TankListAdapter(ArrayList<Tank> tankList)
		{
			items = tankList;
		}

		@Override
		public int getCount() {
			
			// A null list is treated as empty.
			return (items != null)? items.size(): 0;
		}

		@Override
		public Object getItem(int position) {			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			
			if(items == null)
			{
				return convertView;
			}
			
			Tank dbTank = items.get(position);
			if(dbTank == null)
			{
				return convertView;
			}
			
			
			ViewHolder holder = null;
			if(convertView == null)
			{
				// The row layout is looked up by name ("tank_button") at run time. A new row is
				// scaled by ViewFactory once, and its ViewHolder is stored in the tag for reuse.
				convertView = (LinearLayout) View.inflate(BaseActivity.getContext(), BaseActivity.getContext().getResources().getIdentifier("tank_button", "layout", BaseActivity.getContext().getPackageName()),null);
				
				holder = new ViewHolder();
				holder.tankListButton = (TextView) convertView.findViewById(R.id.tankListButton);
				holder.deleteTankButton = (Button) convertView.findViewById(R.id.deleteTankButton);
				holder.fishCount = (TextView) convertView.findViewById(R.id.fishCount);
				holder.tankClamCount = (TextView) convertView.findViewById(R.id.tankClamCount);
				ViewFactory.getInstance().scaleView(convertView);	
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Both buttons carry the tank id as a string; av1_Listener and deleteTankListener
			// parse it back.
			holder.deleteTankButton.setTag(dbTank.getTankId() + "");
			holder.tankListButton.setTag(dbTank.getTankId() + "");

			// A neighbor's tanks are labelled "Tank <id>" instead of by their stored names.
			if(SocialManager.getInstance().neighborShowing)
			{
				holder.tankListButton.setText("Tank " + dbTank.getTankId());	
			}
			else
			{			
				holder.tankListButton.setText(dbTank.getName());			
			}
			holder.tankListButton.setOnClickListener(av1_Listener);
			
			// The badge count depends on the event. Version 4 counts the tank's clams, version 5
			// counts blinking bubble fish through countBlinkingFishInTank, and any other event
			// gives 0.
			int clamCount = 0;
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 4)			
			{
				if(dbTank.getClams() != null)
				{
					clamCount = dbTank.getClams().size();
				}
			}
			else if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5) {
				
				clamCount = countBlinkingFishInTank(dbTank.getTankId());
			}
			
			holder.tankClamCount.setText(String.valueOf(clamCount));
			
			holder.deleteTankButton.setOnClickListener(deleteTankListener);
			// While a neighbor is viewed, the delete button's background is removed; the listener
			// stays attached.
			if(SocialManager.getInstance().neighborShowing)
			{
				holder.deleteTankButton.setBackgroundResource(0);			
			}
			
			// The selected tank gets the pressed background and its fish count on a badge. Other
			// rows are reset in the else branch, which matters because recycled row views keep
			// their old state.
			if(dbTank.getTankId() == TankManager.getInstance().getSelectedTankID())
			{
				holder.tankListButton.setBackgroundResource(R.layout.sidepanal_tank_pressed);	
				holder.fishCount.setText("  " + dbTank.getFishCount());
				
				
				tankCountImageBitmap = TextureManager.getInstance().getBitmap("tankcountimage");
				holder.fishCount.setBackgroundDrawable(new BitmapDrawable(tankCountImageBitmap));
				
			}
			else{
				
				holder.tankListButton.setBackgroundResource(R.layout.sidepanal_nonselectedtank_pressed);
				holder.fishCount.setText("");
				holder.fishCount.setBackgroundDrawable(null);
			}
						
			// Badge visibility changes only while an event is active for the user's level and the
			// current time; otherwise the row keeps whatever visibility its recycled view had.
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null)
			{
				if(EventHandler.getInstance().isEventActive(UserManager.getInstance().level, GameTimeUtil.getInstance().getCurrentTime()))
				{					
					if(clamCount > 0 && !SocialManager.getInstance().neighborShowing)
					{
						// Version 4 hides the badge on the currently loaded tank and shows it on
						// the others. Version 5 shows it on any tank with a count above 0.
						if(dbTank.getTankId() != TankManager.getInstance().getCurrentTank().getTankId() && EventHandler.getInstance().getEventVersion() == 4)
						{
							holder.tankClamCount.setVisibility(View.VISIBLE);
						}
						else if(EventHandler.getInstance().getEventVersion() == 5){
							
							holder.tankClamCount.setVisibility(View.VISIBLE);
						}else{
							holder.tankClamCount.setVisibility(View.GONE);	
						}
					}
					else
					{
						holder.tankClamCount.setVisibility(View.GONE);
					}
				}
			}						
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's subviews so that findViewById runs once per inflated row, not on every
	 * getView.
	 */
	class ViewHolder
	{
		TextView tankListButton;
		Button deleteTankButton;
		TextView fishCount;
		TextView tankClamCount;
	}
	
	
	/**
	 * Draws an already-resolved store item into slot 1 or slot 2; any other slot number does
	 * nothing. It repeats showItemOne and showItemTwo but takes the slot as an int and does not
	 * null-check virtualItem.
	 */
	public void setInventoryImageItem(StoreVirtualItem virtualItem, int inventoryItemNumber,
			InventoryItem item,String itemCount){
		if(inventoryItem1Image != null && inventoryItemNumber == 1){
			
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null)
			{
				if(EventHandler.getInstance().getEventVersion() == 5)
				{
					// During event version 5, a bubble fish in this slot is recorded for the
					// post-event tutorial as inventory index 1.
					if(BubbleFishManager.isBubbleFishZ(virtualItem.getStoreVisibleId(), virtualItem.getCategorVisibleId(), virtualItem.getVirtualItemId(), false))
					{
						PostEventGiftingManager.getInstance().setTutorialFishIndexInInventory(1);
					}
				}
			}
						
			inventoryItem1Image.setImageBitmap(null);
			inventoryItem1Image.setVisibility(View.VISIBLE);
			inventoryItem1Bitmap = null;
			
			// A cached texture is taken from TextureManager. Otherwise a non-cached bitmap is
			// loaded and kept in inventoryItem1Bitmap, so the panel holds its own reference to it.
			if(TextureManager.getInstance().isCached(virtualItem, "2"))
			{
				inventoryItem1Image.setImageBitmap(TextureManager.getInstance().getBitmap(virtualItem, "2"));
			}
			else
			{
				inventoryItem1Bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "2" );
				inventoryItem1Image.setImageBitmap(inventoryItem1Bitmap);
			}			
			
			// The item records which slot it occupies before being tagged onto the view that
			// inventoryBtnClickListener reads.
			item.inventoryIndex = 1;
			inventoryItem1Image.setTag(item);
			inventoryItem1Image.setOnClickListener(inventoryBtnClickListener);
			inventoryItem1Text.setVisibility(View.VISIBLE);
			inventoryItem1Text.setText(""+itemCount);
			
		}else if(inventoryItem2Image != null && inventoryItemNumber == 2){
			
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null)
			{
				if(EventHandler.getInstance().getEventVersion() == 5)
				{
					if(BubbleFishManager.isBubbleFishZ(virtualItem.getStoreVisibleId(), virtualItem.getCategorVisibleId(), virtualItem.getVirtualItemId(), false))
					{
						PostEventGiftingManager.getInstance().setTutorialFishIndexInInventory(2);
					}
				}
			}			
			inventoryItem2Image.setImageBitmap(null);
			inventoryItem2Image.setVisibility(View.VISIBLE);
			inventoryItem2Bitmap = null;
			
			if(TextureManager.getInstance().isCached(virtualItem, "2"))
			{
				inventoryItem2Image.setImageBitmap(TextureManager.getInstance().getBitmap(virtualItem, "2"));
			}
			else
			{
				inventoryItem2Bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "2");
				inventoryItem2Image.setImageBitmap(inventoryItem2Bitmap);
			}			
			
			item.inventoryIndex = 2;
			inventoryItem2Image.setTag(item);
			inventoryItem2Image.setOnClickListener(inventoryBtnClickListener);
			
			inventoryItem2Text.setVisibility(View.VISIBLE);
			inventoryItem2Text.setText(""+itemCount);
			
		}			
	}
	
	
	/**
	 * Pages forward by count. For example, with 5 items, current 0 and count 2: slot 1 shows item
	 * 2, slot 2 shows item 3, and current becomes 2. The next press shows item 4, hides slot 2 and
	 * sets current to 4. A further press changes nothing. An empty list hides both slots.
	 */
	public void downArrowClick(int count)
	{		
		if(inventoryItems.size() > 0)
		{
			boolean isDown = false;
			if((inventoryItems.size() - 1) >= currentInventoryItem + count)
			{				
				isDown = true;
				showInventoryItemOne(inventoryItems.get(currentInventoryItem + count), 
						inventoryItems.get(currentInventoryItem + count).count + "", InventoryItemNumber.ITEM_ONE);
			}
			if(((inventoryItems.size() - 1) >= currentInventoryItem + count + 1) && inventoryItems.size() > 1)
			{
				showInventoryItemTwo(inventoryItems.get(currentInventoryItem + count + 1), 
						inventoryItems.get(currentInventoryItem + count + 1).count + "", InventoryItemNumber.ITEM_TWO);				
			}
			else{
				
				// Slot 2 is hidden only when slot 1 actually moved, so a press that is refused
				// leaves both slots as they were.
				if(isDown)
				{
					hideInventoryItemTwo();
				}
			}
			
			if(isDown)
			{
				// The index moves only when slot 1 was filled, so it never passes the last item.
				currentInventoryItem += count;
			}
			
			displayArrowImages();
		}
		else 
		{
			hideInventoryItemOne();
			hideInventoryItemTwo();
		}		
}
	
	/**
	 * Pages back by count. For example, from current 4 with count 2: slot 1 shows item 2, slot 2
	 * shows item 3 (4 − 1), and current becomes 2. From current 2 it shows items 0 and 1 and
	 * current becomes 0. At 0 nothing changes. An empty list also leaves the slots untouched.
	 */
	public void upArrowClick(int count){
		
		if(inventoryItems.size() > 0)
		{
			boolean isDown = false;
			if((currentInventoryItem - count) >= 0)
			{
				isDown = true;
				showInventoryItemOne(inventoryItems.get(currentInventoryItem - count), 
						inventoryItems.get(currentInventoryItem - count).count + "", InventoryItemNumber.ITEM_ONE);
			}
			if(((currentInventoryItem - (count - 1)) >= 1) && inventoryItems.size() > 1)
			{			
				showInventoryItemTwo(inventoryItems.get(currentInventoryItem - (count - 1)), 
						inventoryItems.get(currentInventoryItem - (count - 1)).count + "", InventoryItemNumber.ITEM_TWO);			
			}
			else 
			{
				if(isDown)
				{
					hideInventoryItemTwo();
				}
			}		
			
			if(isDown)
			{
				currentInventoryItem -= count;
			}
			
			displayArrowImages();
		}		
	}
	

	public void hideInventoryItemOne(){
		inventoryItem1Image.setVisibility(View.INVISIBLE);
		inventoryItem1Text.setVisibility(View.INVISIBLE);
	}
	
	public void hideInventoryItemTwo(){
		inventoryItem2Image.setVisibility(View.INVISIBLE);
		inventoryItem2Text.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * With 2 items or fewer both arrows are hidden. Otherwise up is enabled only above index 0,
	 * and down is turned off when the top slot is on the last or second-to-last item. For example,
	 * with 4 items and current 2, down is first enabled and then disabled, because 2 + 1 equals
	 * the last index 3.
	 */
	public void displayArrowImages(){
		
		if(inventoryItems.size() <= 2){
			upArrowImage.setVisibility(View.INVISIBLE);
			downArrowImage.setVisibility(View.INVISIBLE);
		}else{
			if(currentInventoryItem == 0){
				upArrowImage.setVisibility(View.VISIBLE);
				upArrowImage.setEnabled(false);
			}
			if(currentInventoryItem > 0){
				upArrowImage.setVisibility(View.VISIBLE);
				upArrowImage.setEnabled(true);
			}
			if(currentInventoryItem < inventoryItems.size()-1){
				downArrowImage.setVisibility(View.VISIBLE);
				downArrowImage.setEnabled(true);
			}
			if((currentInventoryItem == inventoryItems.size() -1 || currentInventoryItem +1 == inventoryItems.size() - 1)){
				downArrowImage.setVisibility(View.VISIBLE);
				downArrowImage.setEnabled(false);
			}
			
		}
	}
	
	/**
	 * Resolves the store item for this slot through TapFishUtil, which also receives this panel
	 * and the slot number, and then draws it; showItemOne ignores a null result.
	 */
	private void showInventoryItemOne(InventoryItem dbItem , String itemCount, InventoryItemNumber itemOne)
	{
		// Get the store item on the basis of index.					
		StoreVirtualItem virtualItem = TapFishUtil.setVirtualItemPathForInventory(dbItem.storeId, dbItem.categoryId, dbItem.itemId, true, 
				this ,itemOne.getInventoryNumber(), dbItem, itemCount);
		
		showItemOne(dbItem, virtualItem, itemCount);
	}
	
	private void showInventoryItemTwo(InventoryItem dbItem , String itemCount, InventoryItemNumber itemTwo)
	{
		// Get the store item on the basis of index.					
		StoreVirtualItem virtualItem = TapFishUtil.setVirtualItemPathForInventory(dbItem.storeId, dbItem.categoryId, dbItem.itemId, true, 
				this ,itemTwo.getInventoryNumber(), dbItem, itemCount);
		
		showItemTwo(dbItem, virtualItem, itemCount);
	}
	
	/**
	 * Draws an inventory item into slot 1, with the same tutorial, caching and tagging steps as
	 * setInventoryImageItem. It does nothing when the store item could not be resolved.
	 */
	private void showItemOne(InventoryItem dbItem , StoreVirtualItem virtualItem , String itemCount)
	{
		if(virtualItem != null)
		{
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null)
			{
				if(EventHandler.getInstance().getEventVersion() == 5)
				{
					if(BubbleFishManager.isBubbleFishZ(virtualItem.getStoreVisibleId(), virtualItem.getCategorVisibleId(), virtualItem.getVirtualItemId(), false))
					{
						PostEventGiftingManager.getInstance().setTutorialFishIndexInInventory(1);
					}
				}				
			}
			
			if(inventoryItem1Image != null)
			{
				inventoryItem1Image.setImageBitmap(null);
				inventoryItem1Image.setVisibility(View.VISIBLE);
				
				inventoryItem1Bitmap = null;
				if(TextureManager.getInstance().isCached(virtualItem, "2"))
				{
					inventoryItem1Image.setImageBitmap(TextureManager.getInstance().getBitmap(virtualItem, "2"));
				}
				else
				{
					inventoryItem1Bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "2" );
					inventoryItem1Image.setImageBitmap(inventoryItem1Bitmap);
				}
				
				
				dbItem.inventoryIndex = 1;
				inventoryItem1Image.setTag(dbItem);
				inventoryItem1Image.setOnClickListener(inventoryBtnClickListener);
				inventoryItem1Text.setVisibility(View.VISIBLE);
				inventoryItem1Text.setText(""+itemCount);
			}
		}
	}
	
	/**
	 * Slot 2 counterpart of showItemOne; it records tutorial index 2 and sets inventoryIndex to 2.
	 */
	private void showItemTwo(InventoryItem dbItem , StoreVirtualItem virtualItem , String itemCount)
	{
		if(virtualItem != null)
		{
			if(EventHandler.getInstance() != null && EventHandler.getInstance().getActiveEvent() != null)
			{
				if(EventHandler.getInstance().getEventVersion() == 5)
				{
					if(BubbleFishManager.isBubbleFishZ(virtualItem.getStoreVisibleId(), virtualItem.getCategorVisibleId(), virtualItem.getVirtualItemId(), false))
					{
						PostEventGiftingManager.getInstance().setTutorialFishIndexInInventory(2);
					}
				}				
			}
						
			if(inventoryItem2Image != null)
			{
				inventoryItem2Image.setImageBitmap(null);
				inventoryItem2Image.setVisibility(View.VISIBLE);
				inventoryItem2Bitmap = null;
				
				if(TextureManager.getInstance().isCached(virtualItem, "2"))
				{
					inventoryItem2Image.setImageBitmap(TextureManager.getInstance().getBitmap(virtualItem, "2"));
				}
				else
				{
					inventoryItem2Bitmap = TextureManager.getInstance().getNonCachedBitmap(virtualItem, "2");
					inventoryItem2Image.setImageBitmap(inventoryItem2Bitmap);
				}			
				
				dbItem.inventoryIndex = 2;
				inventoryItem2Image.setTag(dbItem);
				inventoryItem2Image.setOnClickListener(inventoryBtnClickListener);
				
				inventoryItem2Text.setVisibility(View.VISIBLE);
				inventoryItem2Text.setText(""+itemCount);
			}
		}
	}
	
	/***
	 * Show the Inventory
	 */
	public void showInventory()
	{
		tankShowing = false;
		// Switches the panel to the inventory tab and clears tankShowing, so the next tank-tab tap
		// is acted on.
		inventoryLayout.setVisibility(View.VISIBLE);

		// The list is rebuilt from the data helper on every showing; each entry is read through
		// getList() again inside the loop.
		inventoryItems.clear();
		
		tankScrollView.setVisibility(View.INVISIBLE);
		// Both arrows are made visible first; displayArrowImages then hides or disables them based
		// on the item count and index.
		upArrowImage.setVisibility(View.VISIBLE);
		downArrowImage.setVisibility(View.VISIBLE);
		coinsInfo.setVisibility(View.INVISIBLE);		
		
		btnTanksSelectedBitmap = TextureManager.getInstance().getBitmap("btn_tanks_selected");
		tankButton.setImageBitmap(btnTanksSelectedBitmap);
		
		btnInventoryBitmap = TextureManager.getInstance().getBitmap("btn_inventory");
		inventory.setImageBitmap(btnInventoryBitmap);
		
		txtTank.setTextColor(Color.BLACK);
		txtInventory.setTextColor(Color.WHITE);

		layoutInflater = (LayoutInflater) ((Activity)BaseActivity.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int count  = 0;
		if(TapFishDataHelper.getInstance().getList()!= null)
		{
			count  = TapFishDataHelper.getInstance().getList().size();
			for(int i=0;i<count;i++)
			{
				inventoryItems.add(TapFishDataHelper.getInstance().getList().get(i));
			}
		}
		// The saved position is reset to 0 only when it is not positive or is at or past the list
		// size; other values carry over from the last showing.
		if(currentInventoryItem <= 0 || currentInventoryItem >= inventoryItems.size()){
			currentInventoryItem = 0;
		}
		
		displayArrowImages();
		
		// Slot 1 is filled only when an item exists at the index, and slot 2 only when the next
		// item exists.
		if(inventoryItems.size() -1 >= currentInventoryItem)
		{
			InventoryItem dbItem = inventoryItems.get(currentInventoryItem);
			showInventoryItemOne(dbItem, "" + dbItem.count, InventoryItemNumber.ITEM_ONE);
		}
		
		if(inventoryItems.size() -1 >= currentInventoryItem + 1 && inventoryItems.size() > 1)
		{
			InventoryItem dbItem = inventoryItems.get(currentInventoryItem + 1);
			showInventoryItemTwo(dbItem, "" + dbItem.count, InventoryItemNumber.ITEM_TWO);
		}			
	}
	
	
	/**
	 * Download inventory items
	 */
	private void downloadInventoryItems()
	{
		// The "isAlreadyDownloaded" preference is set once a download succeeds or there is nothing
		// to download; later calls go straight to the inventory view.
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		boolean isResourceDownloaded = prefs.getBoolean("isAlreadyDownloaded", false);
		
		if(!isResourceDownloaded)
		{
			// The empty list made here is replaced at once by the data helper's result.
			ArrayList<StoreVirtualItem> itemsList = new ArrayList<StoreVirtualItem>();
		
			itemsList  = TapFishDataHelper.getInstance().retrieveInventoryItem();
		
			// Only a non-empty list starts a download; with nothing to fetch, the flag is set and
			// the tab opens at once.
			if(itemsList.size() > 0)
			{
				DownloadResourcesDialog.getInstance().downloadResources(itemsList, "Downloading Inventory Items...",new DownloadResourcesListener(){

				@Override
				public void onDownloadSuccess() 
				{
					// The flag is set only on success, so a failed download is tried again on the
					// next tab tap.
					prefs.putBoolean("isAlreadyDownloaded", true);
					if(tankScrollView != null)
					{					
						tankScrollView.setVisibility(View.GONE);
						tankScrollView.setAdapter(null);						
					}
					if(add != null)
					{
						add.setVisibility(View.GONE);					
					}
					if(inventoryLayout != null)
					{
						inventoryLayout.setVisibility(View.VISIBLE);
						
						btnInventoryBitmap = TextureManager.getInstance().getBitmap("btn_inventory");
						btnTanksSelectedBitmap = TextureManager.getInstance().getBitmap("btn_tanks_selected");
						inventory.setImageBitmap(btnInventoryBitmap);
						tankButton.setImageBitmap(btnTanksSelectedBitmap);
						
						txtTank.setTextColor(Color.BLACK);
						txtInventory.setTextColor(Color.WHITE);
						
						txtTank.setAnimation(null);
						txtInventory.setAnimation(null);
						
						txtTank.startAnimation(ranim);
						txtInventory.startAnimation(ranim);
						
						// The success path hides the tank list and add button and swaps the tab
						// textures and label colours, as the other two branches do, before
						// showInventory fills the slots.
						showInventory();
					}
				}

				@Override
				public void onDownloadStart() {					
				}

				@Override
				public void onDownloadFailure(final String error) 
				{
					// Failure handling is posted to the main thread because it shows dialogs.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							// A case-insensitive match on this exact text selects the storage
							// message; every other error is told apart by the connection check.
							if(error != null && error.equalsIgnoreCase("No space left on device"))
							{
								DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", 
										"No space left", "OK", "", true, false, unableToPreview);							
							}
							else
							{
								// With no internet, the progress dialog is closed and a retry
								// dialog is shown, whose OK calls downloadInventoryItems again.
								if(!TapFishUtil.isConnectedToInternet())
								{
									DialogNotificationListener listener = new DialogNotificationListener() {
										
										@Override
										public void onOk() {
											DialogManager.getInstance().hide();
											downloadInventoryItems();
										}
										
										@Override
										public void onDismiss() {							
											DialogManager.getInstance().hide();
										}
	
										@Override
										public void onClose() {
										}
	
										@Override
										public void onCancel() {							
											DialogManager.getInstance().hide();
										}			
									};
									
									DownloadResourcesDialog.getInstance().hide();							
									DialogManager.getInstance().show(
											GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), 
											GapiConfig.getInstance().getMsgById("no_internet_connection"), 
											GapiConfig.getInstance().getMsgById("retry")
											, GapiConfig.getInstance().getMsgById("cancel"), true, true, listener);
								}else{
							
									// Connected but the download failed: a server message is shown
									// through unableToPreview.
									DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", 
											"Unable to connect", "OK", null, true, false, unableToPreview);
								}	
							}
						}
					});

				}

				},true);

			}
			else
			{			
				prefs.putBoolean("isAlreadyDownloaded", true);
				if(tankScrollView != null)
				{				
					tankScrollView.setVisibility(View.GONE);
					tankScrollView.setAdapter(null);					
				}
				if(add != null){
					add.setVisibility(View.GONE);
				}
				
				if(inventoryLayout != null){
					inventoryLayout.setVisibility(View.VISIBLE);
					
					btnInventoryBitmap = TextureManager.getInstance().getBitmap("btn_inventory");
					btnTanksSelectedBitmap = TextureManager.getInstance().getBitmap("btn_tanks_selected");
					inventory.setImageBitmap(btnInventoryBitmap);
					tankButton.setImageBitmap(btnTanksSelectedBitmap);
									
					txtTank.setTextColor(Color.BLACK);
					txtInventory.setTextColor(Color.WHITE);
					
					txtTank.setAnimation(null);
					txtInventory.setAnimation(null);
					
					txtTank.startAnimation(ranim);
					txtInventory.startAnimation(ranim);
					
					showInventory();			
				}		
			}
		}else{			
			
			if(tankScrollView != null){
				tankScrollView.setVisibility(View.GONE);
				tankScrollView.setAdapter(null);				
			}
			if(add != null){
				add.setVisibility(View.GONE);
			}
			
			if(inventoryLayout != null){
				inventoryLayout.setVisibility(View.VISIBLE);		
				
				btnInventoryBitmap = TextureManager.getInstance().getBitmap("btn_inventory");
				btnTanksSelectedBitmap = TextureManager.getInstance().getBitmap("btn_tanks_selected");
				inventory.setImageBitmap(btnInventoryBitmap);
				tankButton.setImageBitmap(btnTanksSelectedBitmap);
				
				txtTank.setTextColor(Color.BLACK);
				txtInventory.setTextColor(Color.WHITE);
				
				txtTank.setAnimation(null);
				txtInventory.setAnimation(null);
				
				txtTank.startAnimation(ranim);
				txtInventory.startAnimation(ranim);
				
				showInventory();
			}		
		}
	}
	
	
	/**
	 * Adds each tank to the counter for its type without resetting first, so it relies on the
	 * counters being 0; the constructor is its only caller. Tanks of any other type are not
	 * counted.
	 */
	private void populateTanksCount()
	{
		ArrayList<Tank> allTanks = TankManager.getInstance().m_gameTanks;
		
		for(Tank tank: allTanks)
		{
			if(TANK_TYPE.TANK_COINS_NORMAL.value == tank.getTankType())
			{
				++currentCoinsTankCount;
			}
			else if(TANK_TYPE.TANK_BUCKS.value == tank.getTankType())
			{
				++currentBucksTankCount;
			}
			else if(TANK_TYPE.TANK_GIFT.value == tank.getTankType())
			{
				++currentGiftedTankCount;
			}
		}
	}
	
	/**
	 * Mirror of incrementCurrentTanksCount, used after a successful delete; any other type changes
	 * nothing.
	 */
	private void decrementCurrentTanksCount(int tankType)
	{
		if(TANK_TYPE.TANK_COINS_NORMAL.value == tankType)
		{
			--currentCoinsTankCount;
		}
		else if(TANK_TYPE.TANK_BUCKS.value == tankType)
		{
			--currentBucksTankCount;
		}
		else if(TANK_TYPE.TANK_GIFT.value == tankType)
		{
			--currentGiftedTankCount;
		}
	}
	
	/**
	 * Called after each bought or gifted tank is added, so prices and limits include it; any other
	 * type changes nothing.
	 */
	private void incrementCurrentTanksCount(int tankType)
	{
		if(TANK_TYPE.TANK_COINS_NORMAL.value == tankType)
		{
			++currentCoinsTankCount;
		}
		else if(TANK_TYPE.TANK_BUCKS.value == tankType)
		{
			++currentBucksTankCount;
		}
		else if(TANK_TYPE.TANK_GIFT.value == tankType)
		{
			++currentGiftedTankCount;
		}
	}
	
	/**
	 * Callbacks for the storage and server error messages. Dismissing also closes the download
	 * progress dialog.
	 */
	private DialogNotificationListener unableToPreview  = new DialogNotificationListener() 
	{
		@Override
		public void onOk()
		{						
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss() 
		{
			DownloadResourcesDialog.getInstance().hide();
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {	
		}

		@Override
		public void onClose() {	
		}
	};
}
