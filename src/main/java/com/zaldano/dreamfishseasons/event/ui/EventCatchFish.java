package com.zaldano.dreamfishseasons.event.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishHelp;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.model.EventAttractionItem;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;

import java.util.ArrayList;

/**
 * This Class creates the Event Fish Popups
 * The first Popup which is shown to the user.
 * Displays user chances and displays the window according to certain condition.
 * @see {@link EventDialogPopup}, {@link EventManager}
 */
public class EventCatchFish extends EventDialogPopup
{

	/**
	 * Instance of EventCatch Fish Class
	 */
	private static EventCatchFish _instance = null;

	/**
	 * Variable to store the main view of the EventCatchFish
	 */
	private View mainView = null;

	/**
	 * Variable to store the Increase chance view of the EventCatchFish
	 */
	private View increaseChanceView = null;

	/**
	 * Variable to store the RetryScreen view of the EventCatchFish
	 */
	private View retryScreenView = null;

	/**
	 * Variable to store the Start Breeding view of the EventCatchFish
	 */
	private View startBreedingView = null;

	/**
	 * Variable to store the TryExpired view of the EventCatchFish
	 */
	private View tryExpiredView = null;

	/**
	 * Variable to store the Download view of the EventCatchFish
	 */
	private View downloadView = null;

	/**
	 * Variable to get the value of infoButton of the EventCatchFish
	 */
	private Button infoButton = null;


	/**
	 * Variable to get the value of textHeading of the EventCatchFish
	 */
	private TextView textHeading = null;


	/**
	 * Variable to get the value of timeText of the EventCatchFish
	 */
	private TextView timeText = null;

	/**
	 * Variable to get the value of chanceText of the EventCatchFish
	 */
	private TextView chanceText = null;

	/**
	 * Variable to get the value of catchButton of the EventCatchFish
	 */
	private Button catchButton = null;

	/**
	 * Variable to get the value of chanceButton of the EventCatchFish
	 */
	private Button chanceButton = null;

	/**
	 * Variable to get the value of chanceButtonOver of the EventCatchFish
	 */
	private Button chanceButtonOver = null;

	/**
	 * Variable to get the value of tryAgainButton of the EventCatchFish
	 */
	private Button tryAgainButton = null;

	/**
	 * Variable to get the value of increaseChanceButton of the EventCatchFish
	 */
	private Button increaseChanceButton = null;

	/**
	 * Variable to get the value of chanceList of the EventCatchFish
	 */
	private ListView  chanceList = null;


	/** 
	 * Variable to get the value of catchFishAnim of the EventCatchFish
	 */
	private ImageView catchFishAnim = null;

	/** 
	 * Variable to get the value of catchFishBg of the EventCatchFish
	 */
	private ImageView catchFishBg = null;


	/** 
	 * Variable to get the value of tryUsageHeadingText of the EventCatchFish
	 */
	private TextView tryUsageHeadingText = null;

	/** 
	 * Variable to get the value of headingTextCatchFish of the EventCatchFish
	 */
	private TextView headingTextCatchFish = null;

	/** 
	 * Variable to get the value of tryUsageTimeText of the EventCatchFish
	 */
	private TextView tryUsageTimeText = null;


	/** 
	 * Variable to get the value of tryUsageButton of the EventCatchFish
	 */
	private Button tryUsageButton = null;

	/** 
	 * Variable to get the value of tryUsageTipText of the EventCatchFish
	 */
	private TextView tryUsageTipText = null;


	/** 
	 * Variable to get the value of startBreedingHeadingText of the EventCatchFish
	 */
	private TextView startBreedingHeadingText = null;

	/** 
	 * Variable to get the value of startBreedingFishText of the EventCatchFish
	 */
	private TextView startBreedingFishText = null;


	/** 
	 * Variable to get the value of startBreedingButton of the EventCatchFish
	 */
	private Button startBreedingButton = null;






	/** 
	 * Variable to get the value of chanceHeadingText of the EventCatchFish
	 */
	private TextView chanceHeadingText = null;


	/** 
	 * Variable to get the value of chanceText2 of the EventCatchFish
	 */
	private TextView chanceText2 = null;

	/**
	 * Bitmap for the main view background of EventCatchFish
	 */
	private Bitmap bMainView = null;

	/**
	 * Bitmap for the catch fish layout background of EventCatchFish
	 */
	private Bitmap bCatchFishLayout = null;

	/**
	 * Bitmap to get the bChanceButton  of EventCatchFish
	 */
	private Bitmap bChanceButton = null;

	/**
	 * Bitmap to get the bCatchButton  of EventCatchFish
	 */
	private Bitmap bCatchButton = null;

	/**
	 * Bitmap to get the bInfoButton  of EventCatchFish
	 */
	private Bitmap bInfoButton = null;

	/**
	 * Bitmap to get the bCatchFishAnimationBg  of EventCatchFish
	 */
	private Bitmap bCatchFishAnimationBg = null;

	/**
	 * Bitmap to get the catchFishBitmap  of EventCatchFish
	 */
	private Bitmap catchFishBitmap = null;

	/**
	 * Variable to get the value of catchFishBitmapCount of the EventCatchFish
	 */
	private int catchFishBitmapCount = 0 ; 


	/**
	 * Layout Variable to get the value of catchFishLayout of the EventCatchFish
	 */
	private RelativeLayout catchFishLayout = null;

	/**
	 * Layout Variable to get the value of increaseChanceListLayout of the EventCatchFish
	 */
	private RelativeLayout increaseChanceListLayout = null;

	/**
	 * Layout Variable to get the value of increaseChanceMainBg of the EventCatchFish
	 */
	private RelativeLayout increaseChanceMainBg = null;

	/**
	 *Layout Variable to get the value of increaseChanceInnerBg of the EventCatchFish
	 */
	private RelativeLayout increaseChanceInnerBg = null;





	/**
	 *Layout Variable to get the value of eventTryExpiredMainBg of the EventCatchFish
	 */
	private RelativeLayout eventTryExpiredMainBg = null;


	/**
	 *Layout Variable to get the value of eventTryExpiredInnerBg of the EventCatchFish
	 */
	private RelativeLayout eventTryExpiredInnerBg = null;

	/**
	 *Layout Variable to get the value of eventStartBreedingMainBg of the EventCatchFish
	 */
	private RelativeLayout eventStartBreedingMainBg = null;

	/**
	 *Layout Variable to get the value of eventStartBreedingInnerBg of the EventCatchFish
	 */
	private RelativeLayout eventStartBreedingInnerBg = null;

	/**
	 *Layout Variable to get the value of eventStartBreedingInnerLayout of the EventCatchFish
	 */
	private RelativeLayout eventStartBreedingInnerLayout = null;


	/**
	 *Layout Variable to get the value of eventRetryCatchFishMainBg of the EventCatchFish
	 */
	private RelativeLayout eventRetryCatchFishMainBg = null;



	/**
	 *Layout Variable to get the value of eventRetryCatchFishInnerBg of the EventCatchFish
	 */
	private RelativeLayout eventRetryCatchFishInnerBg = null;

	/**
	 *Layout Variable to get the value of eventRetryCatchFishUncaught of the EventCatchFish
	 */
	private ImageView eventRetryCatchFishUncaught = null;



	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap increaseChanceMainBgBitmap = null; 

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap increaseChanceInnerBgBitmap = null;


	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap increaseChanceListLayoutBitmap = null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap chanceHeadingTextBitmap = null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventTryExpiredMainBgBitmap = null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventTryExpiredInnerBgBitmap = null;


	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventStartBreedingMainBgBitmap = null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventStartBreedingInnerBgBitmap = null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventStartBreedingInnerLayoutBitmap = null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventStartBreedingButtonBitmap = null;


	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventRetryCatchFishMainBgBitmap = null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventRetryCatchFishInnerBgBitmap =  null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventRetryCatchFishUncaughtBitmap  = null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private Bitmap eventRetryCatchFishRetryBitmap = null;

	/**
	 * Bitmap to get the texturemanager of EventCatchFish
	 */
	private  Bitmap  eventRetryCatchFishIncreaseBitmap = null;

	/**
	 * Handler to get the breeding message  of EventCatchFish
	 */
	Handler handler = new Handler() 
	{    
		@Override
		public void handleMessage(Message msg) 
		{   
			// msg.obj is always an Integer from the catch thread. 0 opens the breeding screen; any
			// other value means the fish escaped. The no-argument Handler posts to the looper of
			// the thread that built this instance, so the screens change there rather than on the
			// catch thread.
			Integer catchResult = (Integer)msg.obj;
			if(catchResult==0)
			{
				showBreedingScreen();
			}
			else
			{
				EventAttractionItem attractionItem = EventManager.getInstance().getMostAttractiveAttraction();
				// After a miss, a retry is offered while another try is allowed or the most
				// attractive attraction is completed. Otherwise the expired screen is shown.
				if (EventManager.getInstance().canTryToCatchSecondEventFish() || EventManager.getInstance().hasCompletedAttractionItem(attractionItem))
					showRetryScreen();
				else
				{
					showTryExpiredScreen();
				}
			}
		}
	};


	/**
	 * Listeneres to get the OnClick for the main screen buttons of EventCatchFish
	 */
	View.OnClickListener eventButtonClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			int id = v.getId();
			// Both chance buttons are disabled so a double tap cannot open the chance screen
			// twice. intiliaze re-enables them on the next show().
			if(id==chanceButton.getId() || id ==chanceButtonOver.getId())
			{
				chanceButton.setEnabled(false);
				chanceButtonOver.setEnabled(false);
				showChanceScreen();
			}
			else if(id == catchButton.getId())
			{
				// Re-enabled when the catch animation finishes. On the expired path it stays
				// disabled until the next show().
				catchButton.setEnabled(false);
				EventAttractionItem attractionItem = EventManager.getInstance().getMostAttractiveAttraction();
				// Checked here and again in showCatchScreen, which the retry screen also calls.
				if (EventManager.getInstance().canCatchSecondEventFish() || EventManager.getInstance().hasCompletedAttractionItem(attractionItem))
					showCatchScreen();
				else
				{
					showTryExpiredScreen();
				}
			}
			else if(id == infoButton.getId())
			{
				String eventUrl ="";
				try
				{
					// The help address comes from the server's custom attributes. A missing or
					// blank value falls back to the built-in page, as does any exception, such as
					// a missing response or a non-String value.
					eventUrl = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("eventUrl");
					if(eventUrl==null)
						eventUrl =  "http://game-help.example/help/fish_event.html";
					else if(eventUrl.trim().length()==0)
						eventUrl =  "http://game-help.example/help/fish_event.html";
				}
				catch(Exception e)
				{
					GapiLog.e("eventButtonClickListener(EventCatchFish)", e);
					eventUrl =  "http://game-help.example/help/fish_event.html";
				}
				TapFishHelp.getInstance().show(eventUrl, "Event Help");
			}
		}

	};

	/**
	 * Listeneres to get the OnClick for the retry screen buttons of EventCatchFish
	 */
	View.OnClickListener eventRetryClickListener = new View.OnClickListener() 
	{

		public void onClick(View v) 
		{
			// Both retry buttons are disabled whichever was tapped. showRetryScreen re-enables
			// them.
			tryAgainButton.setEnabled(false);
			increaseChanceButton.setEnabled(false);
			int id = v.getId();
			if(id==increaseChanceButton.getId())
			{
				showChanceScreen();
			}
			else if(id==tryAgainButton.getId())
			{
				showCatchScreen();
			}
		}

	};


	/**
	 * Listeneres to get the OnClick for the try expired screen button of EventCatchFish
	 */
	View.OnClickListener eventRetryExpireClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			int id = v.getId();
			if(id == tryUsageButton.getId())
			{
				showChanceScreen();

			}

		}

	};



	/**
	 * Listeneres to get the OnClick for the start breeding button of EventCatchFish
	 */
	View.OnClickListener eventStartBreedClickListener = new View.OnClickListener() 
	{

		public void onClick(View v) 
		{
			int id = v.getId();
			if(id == startBreedingButton.getId())
			{
				// Recording this button as downloadView lets storeItemOnFail and storeItemOnCancel
				// re-enable it.
				downloadView = startBreedingButton;
				downloadView.setEnabled(false);
				downloadingText.setText("Downloading.....");
				downloader.setVisibility(View.VISIBLE);

				StoreVirtualItem vi = EventManager.getInstance().getSecondEventFish();
				// An empty path means the fish has not been fetched yet, so it is downloaded and
				// the analytics event is logged. Otherwise the stored path is handed straight to
				// the listener's onSuccess. A null fish runs neither branch.
				if(vi!=null && vi.getPath().equals(""))
				{

					logFlurryEventBreedingFestivalCatchParentTwo(vi);
					Gapi.getInstance().storeItemPath(new TapFishStoreItemZipListener(vi, true,true), vi);
				}
				else if(vi!=null &&!vi.getPath().equals(""))
				{
					new TapFishStoreItemZipListener(vi, true,null).onSuccess(vi, vi.getPath());
				}


			}
		}
	};


	//---------------------------------------------------------------------------------------------
	/**
	 * Constructor
	 */
	private EventCatchFish()
	{
		intiliaze();
	}

	/**
	 * to return Instance of EventCatchFish Class
	 */
	public static EventCatchFish getInstance()
	{

		// Created on first use. The constructor already builds the main view, and show() rebuilds
		// it every time.
		if(_instance == null)
		{
			_instance = new EventCatchFish();
		}
		return _instance;
	}

	/**
	 * Set the view of the EventCatchFish
	 */
	private void setMainView() 
	{
		// Each screen's view is inflated once and reused; later visits only look up its children
		// again.
		if(mainView==null)
		{
			mainView = inflater.inflate(R.layout.event_catch_fish, null);
		}
	}

	/**
	 * Set the Start breeding view of the EventCatchFish
	 */
	private void setStartBreedingView() 
	{
		if(startBreedingView==null)
		{
			startBreedingView= inflater.inflate(R.layout.event_start_breeding, null);
		}
	}
	/**
	 * Set the Event try Expired view of the EventCatchFish
	 */
	private void setEventTryExpiredView() 
	{
		if(tryExpiredView==null)
		{
			tryExpiredView = inflater.inflate(R.layout.event_try_expired, null);
		}
	}

	/**
	 * Set the Increase chance view of the EventCatchFish
	 */
	private void setIncreaseChanceView() 
	{
		if(increaseChanceView == null)
		{
			increaseChanceView = inflater.inflate(R.layout.increase_chance, null);
		}
	}
	/**
	 * Set the Retry Screen  view of the EventCatchFish
	 */
	private void setRetryScreenView() 
	{
		if(retryScreenView==null)
		{
			retryScreenView = inflater.inflate(R.layout.catch_other_fish_event, null);
		}
	}



	//-------------------------------------------------------------------------------------------------

	/**
	 * intialise the views of EventCatchFish
	 */
	private void intiliaze()
	{
		// Runs from the constructor and again on every show(). It re-reads the event data,
		// re-enables the main buttons disabled by earlier taps, refreshes the remaining time and
		// resets the dialog content to the main view. getSecondEventFish() must not be null here.
		setMainView();
		eventData = EventManager.getInstance().getEventData();
		EventManager eventMgr = EventManager.getInstance();
		catchFishLayout = (RelativeLayout)mainView.findViewById(R.id.catchFishLayout);   
		closeBtn        = (Button)   mainView.findViewById(R.id.closebtn);
		closeBtn.setOnClickListener(closeClickListener);
		chanceButton    = (Button)   mainView.findViewById(R.id.chanceButton);
		catchButton     = (Button)   mainView.findViewById(R.id.catchButton);
		infoButton     = (Button)   mainView.findViewById(R.id.infoButton);
		timeText        = (TextView) mainView.findViewById(R.id.timeText);
		chanceText      = (TextView) mainView.findViewById(R.id.chanceText);
		chanceButtonOver = (Button)   mainView.findViewById(R.id.chanceButtonOver);
		headingTextCatchFish = (TextView)   mainView.findViewById(R.id.headingTextCatchFish);
		chanceText2     = (TextView) mainView.findViewById(R.id.chanceText2);
		catchFishAnim   = (ImageView) mainView.findViewById(R.id.catchFishAnimGif);
		chanceButton.setEnabled(true);
		catchButton.setEnabled(true);
		chanceButtonOver.setEnabled(true);

		new GameUIManager().setTypeFace(headingTextCatchFish, 18);
		new GameUIManager().setTypeFace(timeText, 13);
		new GameUIManager().setTypeFace(chanceText, 13);
		new GameUIManager().setTypeFace(chanceText2, 14);
		new GameUIManager().setTypeFace(chanceButton, 18);
		new GameUIManager().setTypeFace(catchButton, 18);
		new GameUIManager().setTypeFace(chanceButtonOver, 18);

		// Stays empty when the event is inactive or has no remaining-time string, giving "You have
		// left".
		String time = "";
		if (EventManager.getInstance().isEventActive()) {
			if (EventManager.getInstance().getEventTimeRemainingString() != null) {
				time = eventMgr.getEventTimeRemainingString();
			}
		}

		catchFishBg = (ImageView )mainView.findViewById(R.id.catchFishAnimBG);
		timeText.setText("You have " + time + " left");
		headingTextCatchFish.setText("Catch a " + eventMgr.getSecondEventFish().getName() + " to start breeding!");
		catchButton.setText("Try catching a " + eventMgr.getSecondEventFish().getName()+" Now!");
		chanceText.setText("Your chances of catching a " + eventMgr.getSecondEventFish().getName()+ " are currently:");
		chanceButton.setOnClickListener(eventButtonClickListener);
		chanceButtonOver.setOnClickListener(eventButtonClickListener);
		catchButton.setOnClickListener(eventButtonClickListener);
		infoButton.setOnClickListener(eventButtonClickListener);
		eventPopupDialog.setContentView(mainView);

	}

	/**
	 * intialise the bitmaps of EventCatchFish
	 */
	private void initializeBitmapsForMainScreen() {
		// These non-cached bitmaps are released in onDismiss. Anything loaded here needs a
		// matching release there.
		TextureManager  mgr = TextureManager.getInstance();  
		bMainView = mgr.getNonCachedBitmap("main_bg");
		bCatchFishLayout = mgr.getNonCachedBitmap("internal_bg");
		bChanceButton = mgr.getNonCachedBitmap("status_bar_bg_highlighted");
		bCatchButton = mgr.getNonCachedBitmap("catch_btn");
		bInfoButton = mgr.getNonCachedBitmap("info_normal");
		bCatchFishAnimationBg = mgr.getNonCachedBitmap("background_catch_fish");

		mainView.setBackgroundDrawable(new BitmapDrawable(bMainView));
		catchFishLayout.setBackgroundDrawable(new BitmapDrawable(bCatchFishLayout));
		chanceButton.setBackgroundDrawable(new BitmapDrawable(bChanceButton));
		catchButton.setBackgroundDrawable(new BitmapDrawable(bCatchButton));
		infoButton.setBackgroundDrawable(new BitmapDrawable(bInfoButton));
		catchFishBg.setBackgroundDrawable(new BitmapDrawable(bCatchFishAnimationBg));

		// Padding values are in pixels.
		chanceButton.setPadding(90, 15, 90, 15);
		chanceButtonOver.setPadding(90, 15, 90, 15);
		catchButton.setPadding(40, 30, 40, 30);

	}

	/**
	 * Clear the Screen of EventCatchFish
	 */
	private void clearScreen() {
		// Hides the animation views so the main screen opens without them. startCatchFishAnimation
		// shows them again.
		if(catchFishBg != null)
			catchFishBg.setVisibility(View.GONE);
		if(catchFishAnim!=null)
			catchFishAnim.setVisibility(View.GONE);
	}

	//--------------------------------------------------------------------------------------------------

	/**
	 * Start the CatchFish Animation of EventCatchFish
	 */
	private void startCatchFishAnimation() {
		catchFishBg.setVisibility(View.VISIBLE);
		catchFishAnim.setVisibility(View.VISIBLE);
		// Puts the main view back as content, since a retry arrives from a different screen.
		eventPopupDialog.setContentView(mainView);
		// 3000 ms in 310 ms steps gives about ten ticks. Each tick loads the next frame: fishrod1,
		// fishrod2 and so on.
		new CatchAnimation(3000, 310).start();

	}
	/**
	 * Set the ChanceScreen of EventCatchFish
	 */

	private void showChanceScreen() {
		setIncreaseChanceView();
		// downloader and downloadingText are re-pointed to this screen's widgets, so downloads
		// started from the list show progress here.
		downloader = (RelativeLayout) increaseChanceView.findViewById(R.id.Downloader);
		downloadingText = (TextView) increaseChanceView.findViewById(R.id.TextView01);
		chanceHeadingText = (TextView) increaseChanceView.findViewById(R.id.chanceHeadingText);
		increaseChanceMainBg =(RelativeLayout) increaseChanceView.findViewById(R.id.increaseChanceMainBG);
		increaseChanceInnerBg =(RelativeLayout) increaseChanceView.findViewById(R.id.listbg);
		increaseChanceListLayout =(RelativeLayout) increaseChanceView.findViewById(R.id.listLayout);

		new GameUIManager().setTypeFace(chanceHeadingText, 15);
		chanceHeadingText.setPadding(0, 15, 0, 15);

		TextureManager  mgr = TextureManager.getInstance();  
		// Bitmaps from an earlier visit are released before new ones are loaded, so repeated
		// visits don't accumulate them.
		mgr.unRegisterBitmap(chanceHeadingTextBitmap);
		mgr.unRegisterBitmap(increaseChanceMainBgBitmap);
		mgr.unRegisterBitmap(increaseChanceInnerBgBitmap);
		mgr.unRegisterBitmap(increaseChanceListLayoutBitmap);

		chanceHeadingTextBitmap = mgr.getNonCachedBitmap("tableheader_bg");
		increaseChanceMainBgBitmap = mgr.getNonCachedBitmap("main_bg");
		increaseChanceInnerBgBitmap = mgr.getNonCachedBitmap("internal_bg");
		increaseChanceListLayoutBitmap = mgr.getNonCachedBitmap("rewardtableview_bg");



		chanceHeadingText.setBackgroundDrawable(new BitmapDrawable(chanceHeadingTextBitmap));
		increaseChanceMainBg.setBackgroundDrawable(new BitmapDrawable(increaseChanceMainBgBitmap));
		increaseChanceInnerBg.setBackgroundDrawable(new BitmapDrawable(increaseChanceInnerBgBitmap));
		increaseChanceListLayout.setBackgroundDrawable(new BitmapDrawable(increaseChanceListLayoutBitmap));
		// Every screen layout has its own close button, so closeBtn is looked up and bound again
		// for each screen.
		closeBtn        = (Button)   increaseChanceView.findViewById(R.id.closebtn);

		closeBtn.setOnClickListener(closeClickListener);
		chanceList = (ListView) increaseChanceView.findViewById(R.id.increaseChanceList);
		ArrayList<EventAttractionItem> myList = eventData.getAttractionItems(); 
		chanceHeadingText.setText("Increase your chances to catch "+EventManager.getInstance().getSecondEventFish().getName());
		chanceList.setAdapter(new IncreasChanceAdapter(myList));
		eventPopupDialog.setContentView(increaseChanceView);

	}
	/**
	 * Call the showCatchScreen/Anim of EventCatchFish
	 */

	private void showCatchScreen() {

		// Re-checks eligibility because the retry screen reaches here without going through the
		// catch button.
		EventAttractionItem attractionItem = EventManager.getInstance().getMostAttractiveAttraction();
		if (EventManager.getInstance().canCatchSecondEventFish() || EventManager.getInstance().hasCompletedAttractionItem(attractionItem))
		{	        
			startCatchFishAnimation();

			Thread CatchThread = new Thread()
			{
				@Override
				public void run() 
				{
					try
					{
						// Sleeps 3000 ms to match the 3000 ms CatchAnimation started just before,
						// so the result screen replaces the rod animation as it ends. Change both
						// values together.
						Thread.sleep( 3000 );
					} 
					catch (InterruptedException e) 
					{

						// An interrupt is only logged. The catch attempt still runs afterwards.
						GapiLog.e("EventCatchFish(Thread)",e);
						GapiLog.e(getClass().getName(), e);
					}
					// Every catch attempt marks the event tutorial as done, whatever the outcome.
					EventManager.getInstance().setEventTutorialDone();
					Integer catchResult = new Integer(0);
					Message msg = new Message();
					// The catch outcome is decided here, off the UI thread. The result goes to
					// handler as 0 for caught and 1 for missed, and handleMessage does all the
					// view work.
					if(EventManager.getInstance(). catchOtherEventFish())
					{
						catchResult = 0;
						msg.obj = catchResult;
						handler.sendMessage(msg);
					}
					else
					{
						catchResult = 1;
						msg.obj = catchResult;
						handler.sendMessage(msg);
					}
				}	
			};
			CatchThread.start();

		}
		else
			showTryExpiredScreen();


	}

	/**
	 * Call the showBreedingScreen of EventCatchFish
	 */
	private void showBreedingScreen() {
		setStartBreedingView();
		EventManager eventMgr = EventManager.getInstance();
		startBreedingHeadingText = (TextView) startBreedingView.findViewById(R.id.startBreedingHeadingText);
		startBreedingFishText = (TextView) startBreedingView.findViewById(R.id.startBreedingFishText);
		startBreedingButton = (Button) startBreedingView.findViewById(R.id.startBreedingButton);
		downloader = (RelativeLayout) startBreedingView.findViewById(R.id.Downloader);
		downloadingText = (TextView) startBreedingView.findViewById(R.id.TextView01);
		eventStartBreedingMainBg = (RelativeLayout) startBreedingView.findViewById(R.id.eventStartBreedingMainBg);
		eventStartBreedingInnerBg = (RelativeLayout) startBreedingView.findViewById(R.id.catchFishLayout);
		eventStartBreedingInnerLayout = (RelativeLayout) startBreedingView.findViewById(R.id.startBreedingInnerLayout);
		StoreVirtualItem vi = eventMgr.getSecondEventFish();

		new GameUIManager().setTypeFace(startBreedingHeadingText, 15);
		new GameUIManager().setTypeFace(startBreedingFishText, 15);
		new GameUIManager().setTypeFace(startBreedingButton, 15);

		TextureManager  mgr = TextureManager.getInstance();  
		// As on the chance screen, bitmaps from an earlier visit are released before loading.
		mgr.unRegisterBitmap(eventStartBreedingMainBgBitmap);
		mgr.unRegisterBitmap(eventStartBreedingInnerBgBitmap);
		mgr.unRegisterBitmap(eventStartBreedingInnerLayoutBitmap);
		mgr.unRegisterBitmap(eventStartBreedingButtonBitmap);


		eventStartBreedingMainBgBitmap = mgr.getNonCachedBitmap("main_bg");
		eventStartBreedingInnerBgBitmap = mgr.getNonCachedBitmap("internal_bg");
		eventStartBreedingInnerLayoutBitmap = mgr.getNonCachedBitmap("bottom_box_bg_big");
		eventStartBreedingButtonBitmap = mgr.getNonCachedBitmap("catch_btn");

		eventStartBreedingMainBg.setBackgroundDrawable(new BitmapDrawable(eventStartBreedingMainBgBitmap));
		eventStartBreedingInnerBg.setBackgroundDrawable(new BitmapDrawable(eventStartBreedingInnerBgBitmap));
		eventStartBreedingInnerLayout.setBackgroundDrawable(new BitmapDrawable(eventStartBreedingInnerLayoutBitmap));
		startBreedingButton.setBackgroundDrawable(new BitmapDrawable(eventStartBreedingButtonBitmap));

		ImageView thumbnailImage = (ImageView)startBreedingView.findViewById(R.id.thumbnailImage);
		ProgressBar loadingView = (ProgressBar) startBreedingView.findViewById(R.id.loading);
		ImageView infoImage = (ImageView)startBreedingView.findViewById(R.id.infoImage);
		infoImage.setVisibility(View.GONE);
		
		// The thumbnail loads asynchronously. The listener fills thumbnailImage and handles
		// loadingView.
		Gapi.getInstance().fetchStoreTumbnailPath(new TapFishStoreItemIconListener(thumbnailImage,loadingView,0), vi); 
		
		
		startBreedingHeadingText.setText("Yay! you caught a "+eventMgr.getSecondEventFish().getName());
		startBreedingFishText.setText(vi.getName());
		// Re-enabled on each visit because the click handler disables it while the fish downloads.
		startBreedingButton.setEnabled(true);
		startBreedingButton.setOnClickListener(eventStartBreedClickListener);
		eventPopupDialog.setContentView(startBreedingView);

	}

	/**
	 * Call the showRetryScreen of EventCatchFish
	 */
	private void showRetryScreen() {
		setRetryScreenView();
		closeBtn = (Button) retryScreenView.findViewById(R.id.closebtn);
		closeBtn.setOnClickListener(closeClickListener);
		textHeading =(TextView)retryScreenView.findViewById(R.id.headingText);
		eventRetryCatchFishMainBg = (RelativeLayout) retryScreenView.findViewById(R.id.retryCatchFishMainBg);
		eventRetryCatchFishInnerBg = (RelativeLayout)retryScreenView.findViewById(R.id.catchTryScreen);
		eventRetryCatchFishUncaught = (ImageView) retryScreenView.findViewById(R.id.imageUnCatch);
		tryAgainButton = (Button)retryScreenView.findViewById(R.id.tryAgainButton);
		increaseChanceButton = (Button)retryScreenView.findViewById(R.id.increaseChanceButton);

		TextureManager  mgr = TextureManager.getInstance();  

		mgr.unRegisterBitmap(eventRetryCatchFishMainBgBitmap);
		mgr.unRegisterBitmap(eventRetryCatchFishInnerBgBitmap);
		mgr.unRegisterBitmap(eventRetryCatchFishUncaughtBitmap);
		mgr.unRegisterBitmap(eventRetryCatchFishRetryBitmap);
		mgr.unRegisterBitmap(eventRetryCatchFishIncreaseBitmap);

		eventRetryCatchFishMainBgBitmap = mgr.getNonCachedBitmap("main_bg");
		eventRetryCatchFishInnerBgBitmap = mgr.getNonCachedBitmap("internal_bg");
		eventRetryCatchFishUncaughtBitmap = mgr.getNonCachedBitmap("fishing_net_bg");
		eventRetryCatchFishRetryBitmap = mgr.getNonCachedBitmap("try_again_btn");
		eventRetryCatchFishIncreaseBitmap = mgr.getNonCachedBitmap("increase_btn");

		tryAgainButton.setBackgroundDrawable(new BitmapDrawable(eventRetryCatchFishRetryBitmap));
		increaseChanceButton.setBackgroundDrawable(new BitmapDrawable(eventRetryCatchFishIncreaseBitmap));

		eventRetryCatchFishMainBg.setBackgroundDrawable(new BitmapDrawable(eventRetryCatchFishMainBgBitmap));
		eventRetryCatchFishInnerBg.setBackgroundDrawable(new BitmapDrawable(eventRetryCatchFishInnerBgBitmap));
		eventRetryCatchFishUncaught.setBackgroundDrawable(new BitmapDrawable(eventRetryCatchFishUncaughtBitmap));


		new GameUIManager().setTypeFace(textHeading, 15);
		EventManager eventMgr = EventManager.getInstance();
		// A completed most attractive attraction means unlimited chances, so the remaining tries
		// are shown only otherwise.
		if(eventMgr.hasCompletedAttractionItem(eventMgr.getMostAttractiveAttraction()))
		{
			textHeading.setText(eventMgr.getSecondEventFish().getName() + " broke the net before you could catch it! (You Have Unlimited Chances)");
		}
		else
		{
			textHeading.setText(eventMgr.getSecondEventFish().getName() + " broke the net before you could catch it! (Chances consumed "+ eventMgr.getRemainingTriesString());
		}
		new GameUIManager().setTypeFace(tryAgainButton, 15);
		new GameUIManager().setTypeFace(increaseChanceButton, 15);
		tryAgainButton.setEnabled(true);
		increaseChanceButton.setEnabled(true);

		tryAgainButton.setOnClickListener(eventRetryClickListener);
		increaseChanceButton.setOnClickListener(eventRetryClickListener);
		eventPopupDialog.setContentView(retryScreenView);

	}

	/**
	 * Call the showTryExpiredscreen of EventCatchFish
	 */
	private void showTryExpiredScreen() {
		setEventTryExpiredView();
		closeBtn = (Button) tryExpiredView.findViewById(R.id.closebtn);
		closeBtn.setOnClickListener(closeClickListener);

		tryUsageHeadingText = (TextView) tryExpiredView.findViewById(R.id.tryUsageHeadingText);
		tryUsageTimeText = (TextView) tryExpiredView.findViewById(R.id.tryUsageTimeText);
		tryUsageTimeText.setText("Come back and try again after " +EventManager.getInstance().getRemainingTimeToCatchString());
		tryUsageButton = (Button) tryExpiredView.findViewById(R.id.tryUsageButton);
		tryUsageButton.setOnClickListener(eventRetryExpireClickListener);

		tryUsageTipText = (TextView) tryExpiredView.findViewById(R.id.tryUsageTipText);
		eventTryExpiredMainBg = (RelativeLayout)tryExpiredView.findViewById(R.id.eventTryExpiredMainBg);
		eventTryExpiredInnerBg = (RelativeLayout)tryExpiredView.findViewById(R.id.tryUsageLayout);

		TextureManager  mgr = TextureManager.getInstance();  
		mgr.unRegisterBitmap(eventTryExpiredMainBgBitmap);
		mgr.unRegisterBitmap(eventTryExpiredInnerBgBitmap);

		eventTryExpiredMainBgBitmap = mgr.getNonCachedBitmap("main_bg");
		eventTryExpiredInnerBgBitmap = mgr.getNonCachedBitmap("internal_bg");

		eventTryExpiredMainBg.setBackgroundDrawable(new BitmapDrawable(eventTryExpiredMainBgBitmap));
		eventTryExpiredInnerBg.setBackgroundDrawable(new BitmapDrawable(eventTryExpiredInnerBgBitmap));

		// Requires getMostAttractiveAttraction() to return an item that has a virtual item.
		tryUsageTipText.setText("Tip! Purchasing "+EventManager.getInstance().getMostAttractiveAttraction().getAttractionVirtualItem().getName()+" give you unlimited chances to catch");
		eventPopupDialog.setContentView(tryExpiredView);

		new GameUIManager().setTypeFace(tryUsageButton, 16);
		new GameUIManager().setTypeFace(tryUsageHeadingText, 16);
		new GameUIManager().setTypeFace(tryUsageTimeText, 16);
		new GameUIManager().setTypeFace(tryUsageTipText, 16);
	}

	/**
	 * Function for show the event Fish Dialog 
	 */
	@Override
	public void show() 
	{
		// Order matters here. Operations are disabled while the dialog is up, and the animation
		// views are hidden. intiliaze then rebuilds the texts and puts the main view back as
		// content. Only after that are the main bitmaps loaded, since onDismiss released them.
		TapFishUtil.callSystemGCAndFinalization();
		TapFishActivity.getActivity().DisableAllOperations();
		clearScreen();
		intiliaze();
		initializeBitmapsForMainScreen();
		super.show();

	}
	/**
	 * Function to handle the onDismiss(EventCatchFish) Dialog 
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Game operations are re-enabled before any cleanup, so an exception below cannot leave
		// the game locked. Each screen is cleaned in its own try. Screens never opened this
		// session still have null views and would throw, which would stop the cleanup of the rest.
		TapFishActivity.getActivity().EnableAllOperations();
		TextureManager  mgr = TextureManager.getInstance(); 
		try
		{
			// Drawables are detached before their bitmaps are unregistered, so no view keeps
			// drawing a released bitmap.
			mainView.setBackgroundDrawable(null);
			catchFishLayout.setBackgroundDrawable(null);
			chanceButton.setBackgroundDrawable(null);
			catchButton.setBackgroundDrawable(null);
			infoButton.setBackgroundDrawable(null);
			catchFishBg.setBackgroundDrawable(null);
			catchFishAnim.setImageBitmap(null);


			mgr.unRegisterBitmap(bMainView);
			mgr.unRegisterBitmap(bCatchFishLayout);
			mgr.unRegisterBitmap(bCatchButton);
			mgr.unRegisterBitmap(bInfoButton);
			mgr.unRegisterBitmap(bChanceButton);
			mgr.unRegisterBitmap(bCatchFishAnimationBg);
			mgr.unRegisterBitmap(catchFishBitmap);

			// Nulling the fields means the next show() loads fresh bitmaps for the main screen.
			bMainView = null;
			bCatchFishLayout = null;
			bCatchButton = null;
			bInfoButton = null;
			bChanceButton = null;
			bCatchFishAnimationBg = null;
			catchFishBitmap = null;
		}
		catch(Exception e)
		{
			GapiLog.e("onDismiss(CatchAnimation)", e); 	
		}


		try
		{
			chanceHeadingText.setBackgroundDrawable(null);
			increaseChanceMainBg.setBackgroundDrawable(null);
			increaseChanceInnerBg.setBackgroundDrawable(null);
			increaseChanceListLayout.setBackgroundDrawable(null);

			// These three are loaded through the cached getBitmap in the adapter rows, so they are
			// released by name rather than unregistered.
			mgr.releaseCachedResource("cell_bg");
			mgr.releaseCachedResource("buy");
			mgr.releaseCachedResource("buy_disable");

			mgr.unRegisterBitmap(chanceHeadingTextBitmap);
			mgr.unRegisterBitmap(increaseChanceMainBgBitmap);
			mgr.unRegisterBitmap(increaseChanceInnerBgBitmap);
			mgr.unRegisterBitmap(increaseChanceListLayoutBitmap);

			chanceHeadingTextBitmap = null;
			increaseChanceMainBgBitmap = null;
			increaseChanceInnerBgBitmap = null;
			increaseChanceListLayoutBitmap = null;
		}
		catch(Exception e)
		{
			GapiLog.e("onDismiss(CatchAnimation)", e); 	
		}
		try
		{
			eventTryExpiredMainBg.setBackgroundDrawable(null);
			eventTryExpiredInnerBg.setBackgroundDrawable(null);

			mgr.unRegisterBitmap(eventTryExpiredMainBgBitmap);
			mgr.unRegisterBitmap(eventTryExpiredInnerBgBitmap);

			eventTryExpiredMainBgBitmap = null;
			eventTryExpiredInnerBgBitmap = null;
		}
		catch(Exception e)
		{
			GapiLog.e("onDismiss(CatchAnimation)", e); 	
		}
		try
		{
			startBreedingButton.setBackgroundDrawable(null);
			eventStartBreedingMainBg.setBackgroundDrawable(null);
			eventStartBreedingInnerBg.setBackgroundDrawable(null);
			eventStartBreedingInnerLayout.setBackgroundDrawable(null);


			mgr.unRegisterBitmap(eventStartBreedingMainBgBitmap);
			mgr.unRegisterBitmap(eventStartBreedingInnerBgBitmap);
			mgr.unRegisterBitmap(eventStartBreedingInnerLayoutBitmap);
			mgr.unRegisterBitmap(eventStartBreedingButtonBitmap);

			eventStartBreedingMainBgBitmap = null;
			eventStartBreedingInnerBgBitmap = null;
			eventStartBreedingInnerLayoutBitmap = null;
			eventStartBreedingButtonBitmap = null;
		}
		catch(Exception e)
		{
			GapiLog.e("onDismiss(CatchAnimation)", e); 	
		}
		try
		{
			tryAgainButton.setBackgroundDrawable(null);
			increaseChanceButton.setBackgroundDrawable(null);

			eventRetryCatchFishMainBg.setBackgroundDrawable(null);
			eventRetryCatchFishInnerBg.setBackgroundDrawable(null);
			eventRetryCatchFishUncaught.setBackgroundDrawable(null);

			mgr.unRegisterBitmap(eventRetryCatchFishRetryBitmap);
			mgr.unRegisterBitmap(eventRetryCatchFishMainBgBitmap);
			mgr.unRegisterBitmap(eventRetryCatchFishInnerBgBitmap);
			mgr.unRegisterBitmap(eventRetryCatchFishUncaughtBitmap);
			mgr.unRegisterBitmap(eventRetryCatchFishIncreaseBitmap);

			eventRetryCatchFishRetryBitmap = null;
			eventRetryCatchFishMainBgBitmap = null;
			eventRetryCatchFishInnerBgBitmap = null;
			eventRetryCatchFishUncaughtBitmap = null;
			eventRetryCatchFishIncreaseBitmap = null;
		}
		catch(Exception e)
		{
			GapiLog.e("onDismiss(CatchAnimation)", e); 	
		}


		super.onDismiss(dialog);
	}




	/**
	 * Countdown timer that cycles the fishing rod animation frames of EventCatchFish
	 */
	private class CatchAnimation extends CountDownTimer
	{
		/**
		 * millisInFuture is the total length of the animation; countDownInterval is the time
		 * between frames.
		 */
		public CatchAnimation(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			// Resetting the counter makes the next run start again at fishrod1. The catch button,
			// disabled on tap, is re-enabled here.
			catchFishBitmapCount = 0;
			catchFishAnim.setImageBitmap(null);
			TextureManager.getInstance().unRegisterBitmap(catchFishBitmap);
			catchFishBitmap = null;
			catchButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Clears the view and releases the previous frame before loading the next, so only one
			// frame bitmap is held at a time.
			catchFishAnim.setImageBitmap(null);
			TextureManager.getInstance().unRegisterBitmap(catchFishBitmap);
			catchFishBitmapCount = catchFishBitmapCount + 1;
			catchFishBitmap = TextureManager.getInstance().getNonCachedBitmap("fishrod"+catchFishBitmapCount);
			catchFishAnim.setImageBitmap(catchFishBitmap);

		}
	}

	/**
	 * Adapter listing the attraction items that increase the chance of EventCatchFish
	 */
	class IncreasChanceAdapter extends BaseAdapter
	{
		/**
		 * The list comes straight from the event data and may be null. getCount treats null as
		 * empty.
		 */
		ArrayList<EventAttractionItem> Item = new ArrayList<EventAttractionItem>();

		public IncreasChanceAdapter(ArrayList<EventAttractionItem> item)
		{
			Item = item;
		}

		/**
		 * Function for onClick of EventCatchFish
		 */
		View.OnClickListener clickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				downloadView = v;
				downloadView.setEnabled(false);
				// The tag is the row position, or -1 for giftable or completed attractions. A -1
				// tap starts no download.
				int id =(Integer) v.getTag();
				if(id!= -1)
				{
					EventAttractionItem data =Item.get(id);
					if(data.isGiftable())
					{
						Toast.makeText(BaseActivity.getContext(), "Gift is not supporting", Toast.LENGTH_SHORT).show();
					}
					else
					{
						//Shows the progressbar
						downloadingText.setText("Downloading.....");
						downloader.setVisibility(View.VISIBLE);
						StoreVirtualItem viDownload = data.getAttractionVirtualItem();
						Gapi.getInstance().storeItemPath(new TapFishStoreItemZipListener(viDownload,false,data), viDownload);

					}
				}
			}
		};

		/**
		 * Function for getCount of EventCatchFish
		 */
		@Override
		public int getCount() 
		{
			return Item!=null?Item.size():0;
		}

		/**
		 * Function for getItem of EventCatchFish
		 */
		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		/**
		 * Function for getItemId of EventCatchFish
		 */
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		/**
		 * Function for getView of EventCatchFish
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Rows are recycled, so tag, text and background are set on every call. This keeps a
			// row from showing a previous row's state.
			if (convertView == null) 
			{
				// The row layout is found by resource name at run time rather than through R.
				convertView = (RelativeLayout) View.inflate(BaseActivity.getContext(), BaseActivity.getContext().getResources().getIdentifier("event_row_item", "layout", BaseActivity.getContext().getPackageName()), null);
			}
			EventAttractionItem data = Item.get(position);
			TextView nameText = (TextView) convertView.findViewById(R.id.rowText);
			TextView Count = (TextView) convertView.findViewById(R.id.rowAmountText);
			Button buy = (Button) convertView.findViewById(R.id.rowButtonImage);
			TextureManager  mgr = TextureManager.getInstance();  
			buy .setOnClickListener(clickListener);

			RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.event_row_item_background);
			rl.setBackgroundDrawable(new BitmapDrawable(mgr.getBitmap("cell_bg")));

			StoreVirtualItem viDownload = data.getAttractionVirtualItem();
			boolean isAttractionCompleted = EventManager.getInstance().hasCompletedAttractionItem(data);
			if(data.isGiftable())
			{
				buy.setTag(new Integer(-1));
				buy.setText("Gift");
				buy.setBackgroundDrawable(new BitmapDrawable(mgr.getBitmap("buy_disable")));
				nameText.setText("send "+ data.getCountRequired() + " " + viDownload.getName() +" to increase your chance by " + Item.get(position).getPercentageUI() +"%");
			}
			else
			{
				buy.setText("Buy");
				buy.setBackgroundDrawable(new BitmapDrawable(mgr.getBitmap("buy")));
				nameText.setText("Get 1 " + viDownload.getName() + " to increase your chance by " + Item.get(position).getPercentageUI() +"%");
			}
			// A completed attraction overrides the tag with -1 even on a Buy row, so its button
			// starts nothing.
			if(isAttractionCompleted)
			{
				buy.setBackgroundDrawable(new BitmapDrawable(mgr.getBitmap("buy_disable")));
				buy.setTag(new Integer(-1));
			}
			else
				buy.setTag(new Integer(position));

			long buyCoins =(long)viDownload.getPrice("default_coins");
			long buyBucks = (long)viDownload.getPrice("default_fishbucks");

			// Fish bucks take precedence over coins. With neither price above zero, the amount is
			// blank.
			if (buyBucks > 0)
				Count.setText(buyBucks + " bucks");
			else if(buyCoins > 0)
				Count.setText(buyCoins + " coins");
			else
				Count.setText("");

			ImageView rowImage = new ImageView(BaseActivity.getContext());
			rowImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			int imageViewId = 1;
			rowImage.setId(imageViewId);

			new GameUIManager().setTypeFace(nameText, 15);
			new GameUIManager().setTypeFace(Count, 15);
			new GameUIManager().setTypeFace(buy, 15);

			return convertView;
		}


	}



	/**
	 * Function for storeItemOnDownoadingStart of EventCatchFish
	 */
	@Override
	protected void storeItemOnDownoadingStart() 
	{
		// downloadView is whichever button started the download: a row's buy button or the
		// breeding button.
		if(downloadView !=null)
			downloadView.setEnabled(false);

	}

	/**
	 * Function for storeItemOnFail of EventCatchFish
	 */
	@Override
	protected void storeItemOnFail() 
	{
		// On failure or cancel the button is re-enabled for another try. On success it stays
		// disabled.
		if(downloadView !=null)
			downloadView.setEnabled(true);
		super.storeItemOnFail();
	}

	/**
	 * Function for storeItemOnSuccess of EventCatchFish
	 */
	@Override
	protected void storeItemOnSuccess() 
	{ 
	}

	/**
	 * Function for storeItemOnCancel of EventCatchFish
	 */
	@Override
	protected void storeItemOnCancel() 
	{
		if(downloadView !=null)
			downloadView.setEnabled(true);
		super.storeItemOnCancel();
	}

	private void logFlurryEventBreedingFestivalCatchParentTwo(StoreVirtualItem vi) {
		//Flurry
		String eventId   = EventManager.getInstance().getEventData().getId();
		String eventName = EventManager.getInstance().getEventData().getEventName();
		String actionInfo = vi.visible_id;
		String actionName = "Festival Breeding Action Catch Parent 2";
		// The analytics event is logged only when the event id, event name and visible id are all
		// present.
		if(eventId != null && eventName != null && actionInfo != null)
		{
			FlurryHandler.logFlurryEventFestivalBreedingAction(eventId,eventName,actionInfo,actionName);
		}

	}

}
