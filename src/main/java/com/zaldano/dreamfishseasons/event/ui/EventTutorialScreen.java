/*
 * A single shared event tutorial dialog that walks the player through three pages. Pages 0 and 1
 * share one inflated layout whose text and buttons setPageNum swaps, and page 2 is a separate
 * layout with the first event fish and a Start button. show() locks game input, builds the views
 * and backgrounds, then displays the dialog, and onDismiss undoes each of those steps. pageNo,
 * isLastScreen and the button fields are shared across calls: setlastPage points the buttons at
 * the page-2 layout, and setScreen points them back at the page 0/1 layout.
 * downloadAllParentFishAndShowTutorial can run first, so that all event fish are downloaded before
 * show() is called.
 */
package com.zaldano.dreamfishseasons.event.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.breedingevent.ItemInfoListener;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TFStoreItemIconListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.ItemInfoPopUp;

import java.util.ArrayList;

public class EventTutorialScreen extends EventDialogPopup {
	
	/**
	 * Created on the first getInstance call and never cleared here, so every display reuses this
	 * object and rebuilds its views.
	 */
	private static EventTutorialScreen _instance = null;
	
	/**
	 * The Start button last clicked, kept so the download callbacks below can disable or re-enable
	 * it; it stays null until Start is pressed.
	 */
	private View downloadView = null;
	/**
	 * backButton, nextButton and startButton are re-pointed between the page 0/1 layout and the
	 * page-2 layout by setScreen and setlastPage.
	 */
	private Button nextButton = null;
	private Button backButton = null;
	private Button startButton = null;
	private TextView eventText = null;
	private TextView eventTextScroll = null;
	private TextView mainHeading = null;
	private LinearLayout linearScrollView = null;
	/**
	 * Holds one thumbnail per reward, and index i matches _data index i and the view id i.
	 */
	private View[] thumbsArray = null;
	/**
	 * Root of the page 0/1 layout; setlastPage inflates into a local variable, so this still
	 * refers to the page 0/1 layout when setScreen restores it.
	 */
	private View view = null;
	ArrayList<StoreVirtualItem> _data = null;
	private RelativeLayout mainWindow = null;
	private HorizontalScrollView thumbnailView = null;
	private RelativeLayout mainHeadingLayout = null;
	
	/**
	 * 0 and 1 are the text pages handled by setPageNum, and 2 is the start page built by
	 * setlastPage; the click listener keeps the value in 0..2.
	 */
	private int pageNo= 0;
	
	/**
	 * Fetched non-cached in initializeBitmapsForFirstScreen and unregistered in onDismiss; the
	 * page-2 setup reuses several of them.
	 */
	private Bitmap bMainView = null;
	private Bitmap bMainWindow = null;
	private Bitmap bMainHeading = null;
	private Bitmap bThumbnailContainer = null;
	private Bitmap bNextButton = null;
	private Bitmap bBackButton = null;	
	/**
	 * Null until setlastPage runs once; onDismiss uses it to decide whether page-2 views need
	 * their backgrounds cleared.
	 */
	private RelativeLayout mainWindow2 = null;
	private RelativeLayout linearLayout2 = null;
	private TextView tviewHeading = null;
	/**
	 * True while the page-2 layout is the dialog content, so that Back or Next knows it must call
	 * setScreen first.
	 */
	private boolean isLastScreen;
	
	/**
	 * Page-2-only bitmaps; they can be replaced by repeated setlastPage calls within one display.
	 */
	private Bitmap bStartButton = null;
	private Bitmap bLinearLayout02 = null;
	
	private EventTutorialScreen(){
		
	}
	/**
	 * Needs initializeTutorialScreen to have bound the views first, or these calls fail on null
	 * fields; the six bitmaps loaded here are the ones onDismiss unregisters.
	 */
	public void initializeBitmapsForFirstScreen() {
		TextureManager textureManager = TextureManager.getInstance();		
		bMainView = textureManager.getNonCachedBitmap("main_bg");
		bMainWindow = textureManager.getNonCachedBitmap("internal_bg");
		bMainHeading=textureManager.getNonCachedBitmap("tableheader_bg");
		bThumbnailContainer = textureManager.getNonCachedBitmap("bottom_box_bg");
		bNextButton = textureManager.getNonCachedBitmap("nextevent");
		bBackButton = textureManager.getNonCachedBitmap("backevent");
		
		view.setBackgroundDrawable(new BitmapDrawable(bMainView));
		mainWindow.setBackgroundDrawable(new BitmapDrawable(bMainWindow));
		mainHeadingLayout.setBackgroundDrawable(new BitmapDrawable(bMainHeading));		
		mainHeading.setPadding(80, 15, 80, 15);
		thumbnailView.setBackgroundDrawable(new BitmapDrawable(bThumbnailContainer));
		nextButton.setBackgroundDrawable(new BitmapDrawable(bNextButton));
		backButton.setBackgroundDrawable(new BitmapDrawable(bBackButton));
	}

	
	/**
	 * Releases the previous Start and box bitmaps before fetching new ones, because going Next to
	 * page 2, Back and Next again calls this repeatedly in one display. It reuses bMainView,
	 * bNextButton, bBackButton and bMainHeading, so the first-screen bitmaps must already be
	 * loaded.
	 */
	public void initializeBitmapsForSecondScreen() {
		TextureManager textureManager = TextureManager.getInstance();		
		if (bStartButton != null) {
			textureManager.unRegisterBitmap(bStartButton);
		}
		if (bLinearLayout02 != null) {
			textureManager.unRegisterBitmap(bLinearLayout02);
		}
		bStartButton = textureManager.getNonCachedBitmap("start");
		bLinearLayout02 = textureManager.getNonCachedBitmap("bottom_box_bg_big");	
						
		mainWindow2.setBackgroundDrawable(new BitmapDrawable(bMainView));		
		nextButton.setBackgroundDrawable(new BitmapDrawable(bNextButton));
		backButton.setBackgroundDrawable(new BitmapDrawable(bBackButton));
		startButton.setBackgroundDrawable(new BitmapDrawable(bStartButton));
		linearLayout2.setBackgroundDrawable(new BitmapDrawable(bLinearLayout02));	
		tviewHeading.setBackgroundDrawable(new BitmapDrawable(bMainHeading));	
		
	}
	
	/**
	 * Re-enables game input before any cleanup, so a failure in cleanup cannot leave the game
	 * locked. Backgrounds are detached before their bitmaps are unregistered, so no view keeps
	 * drawing a released bitmap.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		TapFishActivity.getActivity().EnableAllOperations();
		TextureManager textureManager = TextureManager.getInstance();
		try{	
			view.setBackgroundDrawable(null);
			mainWindow.setBackgroundDrawable(null);
			mainHeadingLayout.setBackgroundDrawable(null);
			closeBtn.setBackgroundDrawable(null);
			thumbnailView.setBackgroundDrawable(null);
			nextButton.setBackgroundDrawable(null);
			backButton.setBackgroundDrawable(null);		
			// Page-2 views exist only if setlastPage ran at some point; mainWindow2 is not reset
			// afterwards, so it stays non-null on later displays.
			if (mainWindow2 != null) {
				mainWindow2.setBackgroundDrawable(null);	
				startButton.setBackgroundDrawable(null);
				linearLayout2.setBackgroundDrawable(null);
				tviewHeading.setBackgroundDrawable(null);
			}
			
			if (bStartButton != null) {
				textureManager.unRegisterBitmap(bStartButton);
			}
			if (bLinearLayout02 != null) {
				textureManager.unRegisterBitmap(bLinearLayout02);
			}
			textureManager.unRegisterBitmap(bMainView);
			textureManager.unRegisterBitmap(bMainWindow);
			textureManager.unRegisterBitmap(bMainHeading);
			textureManager.unRegisterBitmap(bThumbnailContainer);
			textureManager.unRegisterBitmap(bNextButton);
			textureManager.unRegisterBitmap(bBackButton);
			bStartButton = null; 
			bLinearLayout02 = null;
			bMainView = null;
			bMainWindow = null;
			bMainHeading = null;
			bThumbnailContainer = null;
			bNextButton = null;
			bBackButton = null;
		}catch(Exception e) {
			GapiLog.e("EventTutorialScreen", e);
		}
		
		
		// Kept in its own try block, so an exception in the block above does not skip this
		// cleanup, and the reverse.
		try{
			rewardAttributeMainBg.setBackgroundDrawable(null);
			textureManager.unRegisterBitmap(rewardAttributeMainBgBitmap);
			rewardAttributeMainBgBitmap = null;
		}catch(Exception e) {
			GapiLog.e("EventTutorialScreen", e);
		}		
		super.onDismiss(dialog);
	}
	private RelativeLayout rewardAttributeMainBg = null;
	private Bitmap rewardAttributeMainBgBitmap = null;
	/**
	 * Inflates a fresh page 0/1 layout on each call, resets the tutorial to page 0, binds every
	 * view field and listener, then sets the layout as the dialog content.
	 */
	public void initializeTutorialScreen() {
		pageNo = 0;
		view = inflater.inflate(R.layout.event, null);
		backButton = (Button)view.findViewById(R.id.eventBack);
		nextButton = (Button)view.findViewById(R.id.eventNext);		
		mainWindow = (RelativeLayout)view.findViewById(R.id.mainwindow);
		thumbnailView = (HorizontalScrollView)view.findViewById(R.id.HorizontalScrollView01);		
		mainHeadingLayout = (RelativeLayout)view.findViewById(R.id.mainheadinglayout);				
		
		new GameUIManager().setTypeFace(nextButton, 15);
		new GameUIManager().setTypeFace(backButton, 15);
		eventText = (TextView)view.findViewById(R.id.textView1);		
		new GameUIManager().setTypeFace(eventText, 16);
		
		eventTextScroll = (TextView)view.findViewById(R.id.textViewScroll);		
		new GameUIManager().setTypeFace(eventTextScroll, 15);
		closeBtn = (Button)view.findViewById(R.id.closebtn);
		linearScrollView = (LinearLayout)view.findViewById(R.id.LinearLayout02);
		mainHeading = (TextView)view.findViewById(R.id.mainheading);
		new GameUIManager().setTypeFace(mainHeading, 15);
		
		backButton.setText("Back");
		// Back is hidden on page 0, because there is no earlier page.
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(eventButtonClickListener);
		closeBtn.setOnClickListener(closeClickListener);
		
		nextButton.setText("Next");
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(eventButtonClickListener);
		mainHeading.setText("Welcome to Dream Fish " + eventData.getEventName() + " Event");
		
		eventTextScroll.setText("Scroll to see more rewards");
		
		EventManager eventMgr = EventManager.getInstance();	
		// Fills msg1 with the two event fish names, using "" for a fish that is absent; for
		// example, with no second fish only the first name is substituted.
		eventText.setText(TapFishUtil.replaceString(eventData.getMsg1(), (eventMgr.getFirstEventFish()!=null) ? eventMgr.getFirstEventFish().getName(): "", (eventMgr.getSecondEventFish()!=null) ? eventMgr.getSecondEventFish().getName(): ""));
		// The thumbnails are added before setContentView, so they are present when the layout
		// first appears.
		setRewards();
		eventPopupDialog.setContentView(view);
	}
	
	/**
	 * Builds one clickable thumbnail per reward in the scroll row; an empty reward list leaves the
	 * row empty.
	 */
	private void setRewards() {
		_data = EventManager.getInstance().getRewards();
		int length = _data.size();
		thumbsArray = new RelativeLayout[length];
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int i = 0; i < length; i++) {			
			thumbsArray[i] = (RelativeLayout) inflater.inflate(R.layout.thumbnail, null);			
			ImageView thumbnailView = (ImageView) thumbsArray[i].findViewById(R.id.thumbnailImage);
			ProgressBar loadingView = (ProgressBar) thumbsArray[i].findViewById(R.id.loading);
			// Both icon callbacks are empty; the image and progress views are passed directly to
			// the download call.
			TapFishUtil.downloadStoreItemIcon(_data.get(i), "store", thumbnailView, loadingView, new TFStoreItemIconListener() {			
				@Override
				public void onSuccess(StoreVirtualItem storeVirtualItem, Bitmap bitmap) {}				
				@Override
				public void onFailure() {}
			});
			// The view id equals the list index, which is how eventImageButtonClickListener maps a
			// click back to its reward.
			thumbsArray[i].setId(i);
			thumbsArray[i].setOnClickListener(eventImageButtonClickListener);			
			linearScrollView.addView(thumbsArray[i]);
		}
	}
	
	/**
	 * Order matters: game input is disabled, the views are built, then the bitmaps are applied to
	 * those views, and only then is the dialog shown; onDismiss re-enables input.
	 */
	@Override
	public void show() {
		 
		TapFishUtil.callSystemGCAndFinalization();
		TapFishActivity.getActivity().DisableAllOperations();
		initializeTutorialScreen();
		initializeBitmapsForFirstScreen();
		super.show();
	}
	
	/**
	 * downloads all parent fish of current event and then show their description
	 */
	public void downloadAllParentFishAndShowTutorial(){		
		
		// add all parent fishes to list which is required to download then show you this event screen
		ArrayList<StoreVirtualItem> storeItemList = new ArrayList<StoreVirtualItem>(EventManager.getInstance().getAllFish());
		
		// discard earlier downloading popup before showing
		DownloadResourcesDialog.destroy();
		// The list is copied with new ArrayList, so later changes to the EventManager list do not
		// affect this download.
		DownloadResourcesDialog.getInstance(true).downloadResources(storeItemList, "Downloading Resources ...", 
			new DownloadResourcesListener() {
						
			@Override
			public void onDownloadStart() { }
			
			@Override
			public void onDownloadSuccess() {
				
				// The success callback is moved onto the UI thread, because show() inflates and
				// touches views; show() disables input again right after it is enabled here.
				TapFishActivity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TapFishActivity.getActivity().EnableAllOperations();
						DownloadResourcesDialog.destroy();					
						// All resources downloaded successfully so, Show Earlier Popup
						EventTutorialScreen.this.show();
					}
				});
			}
			
			@Override
			public void onDownloadFailure(final String error) {
				
				new Handler(Looper.getMainLooper()).post(new Runnable() {				
					@Override
					public void run() {
						// A full-storage error is matched by its exact message text and gets a
						// dialog with OK only, with no retry.
						if(error!=null && error.equalsIgnoreCase("No space left on device")) {
							DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true,false,unableToPreview);
						} else {
							// OK restarts the whole download, while dismiss, cancel and close only
							// unlock the game and hide the dialog.
							DialogNotificationListener connectionListener = new DialogNotificationListener() {
								
								@Override
								public void onOk() {
									DialogManager.getInstance().hide();
									EventTutorialScreen.this.downloadAllParentFishAndShowTutorial();
								}
								
								@Override
								public void onDismiss() {
									TapFishActivity.getActivity().EnableAllOperations();
									DialogManager.getInstance().hide();
								}
								
								@Override
								public void onCancel() {
									TapFishActivity.getActivity().EnableAllOperations();
									DialogManager.getInstance().hide();
								}

								@Override
								public void onClose() {
									TapFishActivity.getActivity().EnableAllOperations();
									DialogManager.getInstance().hide();
								}
							};
							
							// The progress dialog is hidden first, so the error dialog is not
							// stacked over it.
							DownloadResourcesDialog.getInstance(true).hide();
							DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, connectionListener);
						}
					}
				});
				
			}
		}, true);
	}
	
	public static EventTutorialScreen getInstance() {
		if (_instance == null)
			_instance = new EventTutorialScreen();
		return _instance;
	}
	
	
	/**
	 * Finds the reward index by comparing view ids; if no id matches, index stays 0 and the first
	 * reward is shown. The popup flag is "default" for the Backgrounds store, "selected" for
	 * showerable Decorations, and "2" otherwise; for example, a Backgrounds item opens with
	 * "default".
	 */
	View.OnClickListener eventImageButtonClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			int buttonId = v.getId();		
			int index = 0;
			for(int i = 0 ; i < _data.size() ; i++){
				if(buttonId == thumbsArray[i].getId()){
					index = i;
					break;					
				}
			}			
			String flag = "2";			
			if(_data.get(index).getStoreName().equalsIgnoreCase("Backgrounds")){				
				flag = "default";
			}
			else if(_data.get(index).getStoreName().equalsIgnoreCase("Decorations") && _data.get(index).isShowerable()) {				
				flag = "selected";
			}		
			PopUpManager.getInstance().show(ItemInfoPopUp.class, _data.get(index), flag, _data.get(index).getName(),new ItemInfoListener() {
				
				@Override
				public void onClickView() {				}
				/**
				 * On Failure show failure pop up
				 */
				@Override
				public void onFailure(final String error) {
					
					// The failure may be reported off the UI thread, so the dialog is posted to
					// the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							if(error!=null && error.equalsIgnoreCase("No space left on device")) {
								DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true,false,unableToPreview);
							} else {
								DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK", null, true, false, unableToPreview);
							}
						}
					});
					
				}
				
				@Override
				public void onDismissListener() {				}
				@Override
				public void onClickMessage() {				}
			});
			
		}		
	};
	
	/**
	 * Re-enables all operations and hides the dialog shown when an item preview can't be loaded.
	 */
	private DialogNotificationListener unableToPreview = new DialogNotificationListener() {
		
		@Override
		public void onOk() {
			TapFishActivity.getActivity().EnableAllOperations();
			DialogManager.getInstance().hide();
			
		}
		
		// Only onOk also hides the dialog; the other three callbacks just re-enable game input.
		@Override
		public void onDismiss() {
			TapFishActivity.getActivity().EnableAllOperations();
		}
		
		@Override
		public void onCancel() {
			TapFishActivity.getActivity().EnableAllOperations();
		}

		@Override
		public void onClose() {
			TapFishActivity.getActivity().EnableAllOperations();
		}
	};
	
	/**
	 * Handles only pages 0 and 1; page 2 is built by setlastPage instead. Case 1 sets the content
	 * view again, while case 0 relies on the view already being shown.
	 */
	private void setPageNum() {
		EventManager eventMgr = EventManager.getInstance();
		
		switch (pageNo){
		case 0:
			 
			// Same name substitution as in initializeTutorialScreen, so returning to page 0 shows
			// the same text as the first display.
			eventText.setText(TapFishUtil.replaceString(eventData.getMsg1(),(eventMgr.getFirstEventFish()!=null) ? eventMgr.getFirstEventFish().getName(): "", (eventMgr.getSecondEventFish()!=null) ? eventMgr.getSecondEventFish().getName(): ""));
			backButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);			
			break;
		case 1:
			 
			eventText.setText(TapFishUtil.replaceString(eventData.getMsg2(),(eventMgr.getFirstEventFish()!=null) ? eventMgr.getFirstEventFish().getName(): "", (eventMgr.getSecondEventFish()!=null) ? eventMgr.getSecondEventFish().getName(): ""));
			backButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			eventPopupDialog.setContentView(view);
			break;
		}
	}
	
	/**
	 * Puts the page 0/1 layout back as the dialog content.
	 */
	View.OnClickListener  myListner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			eventPopupDialog.setContentView(view);
			
		}
	};
	/**
	 * Inflates a new page-2 layout on each call into a local view, rebinds the button fields, the
	 * downloader and the downloading text to it, and shows the first event fish with its
	 * thumbnail.
	 */
	public void setlastPage() {
		View view = inflater.inflate(R.layout.event_startfish, null);
		mainWindow2 = (RelativeLayout)view;
		downloader = (RelativeLayout)view.findViewById(R.id.Downloader);
		downloadingText = (TextView)view.findViewById(R.id.TextView01);
		downloadingText.setText("Downloading.....");
		new GameUIManager().setTypeFace(downloadingText, 18);
		
		closeBtn = (Button)view.findViewById(R.id.closebtn);
		backButton = (Button)view.findViewById(R.id.eventBack);
		nextButton = (Button)view.findViewById(R.id.eventNext);
		startButton = (Button)view.findViewById(R.id.eventStart);
		linearLayout2 = (RelativeLayout)view.findViewById(R.id.LinearLayout02); 
		
		new GameUIManager().setTypeFace(backButton, 15);
		new GameUIManager().setTypeFace(startButton, 18);
		TextView tview = (TextView)view.findViewById(R.id.textFishName);
		tviewHeading = (TextView)view.findViewById(R.id.textHeading);
		
		new GameUIManager().setTypeFace(tview, 18);
		new GameUIManager().setTypeFace(tviewHeading, 15);
		
		StoreVirtualItem vi = EventManager.getInstance().getFirstEventFish();
		
		ImageView thumbnailImage = (ImageView)view.findViewById(R.id.thumbnailImage);
		ProgressBar loadingView = (ProgressBar)view.findViewById(R.id.loading);
		ImageView infoImage = (ImageView)view.findViewById(R.id.infoImage);
		// The info icon is hidden on this page.
		infoImage.setVisibility(View.GONE);
		Gapi.getInstance().fetchStoreTumbnailPath(new TapFishStoreItemIconListener(thumbnailImage, loadingView, 0), vi);
		
		 
		
		startButton.setText("Start");
		tview.setText(vi.getName());
		tviewHeading.setText("You Received a " + EventManager.getInstance().getFirstEventFish().getName() + "! Start now to attract and catch " + EventManager.getInstance().getSecondEventFish().getName());
		startButton.setOnClickListener(eventStartButtonClickListener);
		nextButton.setVisibility(View.GONE);
		backButton.setText("Back");
		backButton.setVisibility(View.VISIBLE);		
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(closeClickListener);
		backButton.setOnClickListener(eventButtonClickListener);
		// Set before the content changes, so the next Back press knows to restore the page 0/1
		// layout.
		isLastScreen = true;
		// Runs after the view fields are bound, because it sets backgrounds on mainWindow2,
		// startButton, linearLayout2 and tviewHeading.
		initializeBitmapsForSecondScreen();
		eventPopupDialog.setContentView(view);
	}

	/**
	 * Compares the clicked id with the current button fields; both layouts use the same eventBack
	 * and eventNext ids. Example: Next on page 1 sets pageNo to 2 and builds page 2, and Back
	 * there sets pageNo to 1, calls setScreen because isLastScreen is true, then runs setPageNum.
	 */
	View.OnClickListener eventButtonClickListener = new View.OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			int buttonId = v.getId();
			
			if(backButton.getId()==buttonId) {
				if(pageNo > 0) {
					--pageNo;
					if(isLastScreen) {
						setScreen();
					}
					setPageNum();
				}				
			} else if (nextButton.getId()==buttonId) {
				// Next stops at page 2 and Back stops at page 0, so pageNo never leaves 0..2.
				if(pageNo < 2) {
					++pageNo;					
					if(pageNo == 2) {						
						setlastPage();						
					}else {
						if(isLastScreen){
							setScreen();
						}					
						setPageNum();
					}
				}
			}
			
		}
	};
	
	/**
	 * Re-points the buttons at the saved page 0/1 layout and makes it the dialog content again. It
	 * must run before setPageNum, which changes visibility on these same fields.
	 */
	public void setScreen(){
		backButton = (Button)view.findViewById(R.id.eventBack);
		nextButton = (Button)view.findViewById(R.id.eventNext);	
		closeBtn = (Button) view.findViewById(R.id.closebtn);
		backButton.setText("Back");		
		nextButton.setText("Next");		
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(closeClickListener);
		backButton.setOnClickListener(eventButtonClickListener);
        nextButton.setOnClickListener(eventButtonClickListener);
		isLastScreen = false;
		eventPopupDialog.setContentView(view);
	}
	
	/**
	 * Disables Start and shows the downloader. If the first fish has no local path yet, it logs
	 * the action and requests the item path, then refreshes the event button when the current
	 * context is TapFishActivity. If the path is already known, it calls the zip listener's
	 * onSuccess directly, with no request.
	 */
	View.OnClickListener eventStartButtonClickListener = new View.OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			downloadView = v;
			downloadView.setEnabled(false);
			downloadingText.setText("Downloading.....");
			downloader.setVisibility(View.VISIBLE);
			
			StoreVirtualItem vi = EventManager.getInstance().getFirstEventFish();
			if(vi != null && vi.getPath().equals("")){
				logFlurryEventBreedingFestivalCatchParentOne(vi);
				Gapi.getInstance().storeItemPath(new TapFishStoreItemZipListener(vi, true,null), vi);
				if(BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName())){
					TapFishActivity act = (TapFishActivity)TapFishBaseActivity.getActivity();
					act.updateEventButton();
				}
            }else if(vi != null && !vi.getPath().equals("")){
            	(new TapFishStoreItemZipListener(vi, true,null)).onSuccess(vi, vi.getPath());
            }			
		}
	};
	
	/**
	 * downloadView is null until Start has been pressed, which is why each callback checks it.
	 */
	@Override
	protected void storeItemOnDownoadingStart() {
		if(downloadView !=null){
			downloadView.setEnabled(false);
		}
	}
	
	@Override
	protected void storeItemOnSuccess() {
	}
	
	/**
	 * Re-enables Start so the player can try again, then lets the parent handle the failure.
	 */
	@Override
	protected void storeItemOnFail() {		
		if(downloadView != null){
			downloadView.setEnabled(true);
		}
		super.storeItemOnFail();
	}
	
	@Override
	protected void storeItemOnCancel() {
		if(downloadView != null){
			downloadView.setEnabled(true);
		}
		super.storeItemOnCancel();
	}
	
	/**
	 * Logs the action only when the event id, the event name and the fish's visible id are all
	 * non-null.
	 */
	private void logFlurryEventBreedingFestivalCatchParentOne(StoreVirtualItem vi) {
		String eventId = EventManager.getInstance().getEventData().getId();
		String eventName = EventManager.getInstance().getEventData().getEventName();
		String actionInfo = vi.visible_id;
		String actionName = "Festival Breeding Action Catch Parent 1";
		
		if (eventId != null && eventName != null && actionInfo != null) {
			FlurryHandler.logFlurryEventFestivalBreedingAction(eventId, eventName, actionInfo, actionName);
		}
	}
}
