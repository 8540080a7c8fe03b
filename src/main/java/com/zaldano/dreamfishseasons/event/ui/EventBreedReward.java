/*
 * A singleton popup for the breeding event: it shows how many event breeds are done, the event
 * name and time left, and a list of rewards with a claim button per row. show() must run
 * initialize, updateText and initializeBitmaps in that order before the dialog appears, and
 * onDismiss undoes that work by releasing bitmaps and resetting the claim lock. A claim click
 * locks every claim button and shows the downloader. It then either adds a local reward directly
 * or asks Gapi for the store item, and the cancel and fail callbacks re-enable the clicked button.
 * The breed-now button closes the popup and opens the breeding lab.
 */
package com.zaldano.dreamfishseasons.event.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.model.EventReward;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.RewardViewPopUp;
import com.zaldano.dreamfishseasons.popup.breed.BreedingLabDialog;

import java.util.ArrayList;
import java.util.List;

public class EventBreedReward extends EventDialogPopup {

	private static EventBreedReward _instance = null;
	/**
	 * Row button whose claim or info click started a store download; the cancel and fail callbacks
	 * re-enable it.
	 */
	private View downloadView = null;
	EventRewardDescription eventRewardDetialDesc = null;
	/**
	 * While true, claim clicks are ignored, so only one reward claim runs at a time; onDismiss and
	 * setAllClaimButtonsDisabled reset it.
	 */
	private boolean allClaimButtonsDisabled = false;
	
	private View view = null;
	private RelativeLayout catchFishLayout = null;
	private RelativeLayout increaseChanceLayout = null;
	private RelativeLayout listHeadingLayout = null;
	private RelativeLayout listLayout = null;
	private Button breedNowButton = null;
	
	/**
	 * Background bitmaps are loaded uncached in initializeBitmaps and released in
	 * unregisterBitmaps on every dismiss.
	 */
	private Bitmap bMainLayout = null;
	private Bitmap bCatchFishlayout = null;
	private Bitmap bIncreaseChanceLayout = null;
	private Bitmap bListHeadingLayout = null;
	private Bitmap bListLayout = null;
	private Bitmap bCloseButton = null;
	private Bitmap bBreedNowButton = null;

	private ListView rewardList = null;
	private TextView screenHeader = null;
	private TextView listHeader = null;
	private TextView listTimeHeader = null;

	private Bitmap buy_disable_image = null;
	private Bitmap buy_image = null;
	private Bitmap lock_image = null;
	private TextureManager textureManager = null;
	
	public Button buy=null;
	/**
	 * Every claim button bound in getView is added here so that onDismiss can detach its
	 * background before the shared buy and lock bitmaps are released.
	 */
	private List<Button> ButtonList = new ArrayList<Button>();

	/**
	 * Private constructor: instances come only from getInstance.
	 */
	private EventBreedReward() {
		textureManager = TextureManager.getInstance();
	}

	/**
	 * Reads the views that initialize looks up, so calling it before initialize throws a
	 * NullPointerException on the first show.
	 */
	private void initializeBitmaps() {

		TextureManager mgr = TextureManager.getInstance();

		bMainLayout = mgr.getNonCachedBitmap("main_bg");
		bCatchFishlayout = mgr.getNonCachedBitmap("internal_bg");
		bIncreaseChanceLayout = mgr.getNonCachedBitmap("rewardtable_bg");
		bListHeadingLayout = mgr.getNonCachedBitmap("tableheader_bg");
		bListLayout = mgr.getNonCachedBitmap("rewardtableview_bg");
		bCloseButton = mgr.getNonCachedBitmap("btn_close");
		bBreedNowButton = mgr.getNonCachedBitmap("breednow_selected");

		view.setBackgroundDrawable(new BitmapDrawable(bMainLayout));
		catchFishLayout.setBackgroundDrawable(new BitmapDrawable(bCatchFishlayout));
		increaseChanceLayout.setBackgroundDrawable(new BitmapDrawable(bIncreaseChanceLayout));
		listHeadingLayout.setBackgroundDrawable(new BitmapDrawable(bListHeadingLayout));
		listLayout.setBackgroundDrawable(new BitmapDrawable(bListLayout));
		closeBtn.setBackgroundDrawable(new BitmapDrawable(bCloseButton));
		breedNowButton.setBackgroundDrawable(new BitmapDrawable(bBreedNowButton));
		
		
		// Any buy, disabled or lock images still held from an earlier show are released before
		// fresh copies are loaded; getView draws every row's button from these three.
		mgr.unRegisterBitmap(buy_disable_image);
		buy_disable_image = textureManager.getNonCachedBitmap("buy_disable");
		
		mgr.unRegisterBitmap(buy_image);
		buy_image = textureManager.getNonCachedBitmap("buy");
		
		mgr.unRegisterBitmap(lock_image);
		lock_image = textureManager.getNonCachedBitmap("lock");
	}

	
	private void unregisterBitmaps() {
		// Views are detached from their drawables before the bitmaps are unregistered, so no view
		// keeps showing a released bitmap.
		view.setBackgroundDrawable(null);
		catchFishLayout.setBackgroundDrawable(null);
		increaseChanceLayout.setBackgroundDrawable(null);
		listHeadingLayout.setBackgroundDrawable(null);
		listLayout.setBackgroundDrawable(null);
		closeBtn.setBackgroundDrawable(null);
		breedNowButton.setBackgroundDrawable(null);
		
		TextureManager mgr = TextureManager.getInstance();
		
		mgr.unRegisterBitmap(bMainLayout);
		mgr.unRegisterBitmap(bCatchFishlayout);
		mgr.unRegisterBitmap(bIncreaseChanceLayout);
		mgr.unRegisterBitmap(bListHeadingLayout);
		mgr.unRegisterBitmap(bListLayout);
		mgr.unRegisterBitmap(bCloseButton);
		mgr.unRegisterBitmap(bBreedNowButton);

		bMainLayout = null;
		bCatchFishlayout = null;
		bIncreaseChanceLayout = null;
		bListHeadingLayout = null;
		bListLayout = null;
		bCloseButton = null;
		bBreedNowButton = null;
	}

	public static EventBreedReward getInstance() {
		if(_instance == null) {
			_instance = new EventBreedReward();
		}

		return _instance;
	}

	private void initialize() {
		// The layout is inflated only once and reused across shows; the child lookups below still
		// run on every call.
		if(view == null) {
			view = inflater.inflate(R.layout.breeding_reward_event, null);
		}
		eventRewardDetialDesc = new EventRewardDescription();

		catchFishLayout = (RelativeLayout)view.findViewById(R.id.catchFishLayout);
		increaseChanceLayout = (RelativeLayout)view.findViewById(R.id.increasChanceLayout);
		listHeadingLayout = (RelativeLayout)view.findViewById(R.id.listHeadingLayout);
		listLayout = (RelativeLayout)view.findViewById(R.id.listLayout);
		closeBtn = (Button)view.findViewById(R.id.closebtn);
		breedNowButton = (Button)view.findViewById(R.id.breedNowButton);
		breedNowButton.setPadding(5, 50, 5, 50);
		closeBtn.setOnClickListener(closeClickListener);

		rewardList = (ListView) view.findViewById(R.id.increaseChanceList);
		screenHeader = (TextView) view.findViewById(R.id.headingText);
		listHeader = (TextView) view.findViewById(R.id.chanceHeadingText);
		listTimeHeader = (TextView) view.findViewById(R.id.chanceHeadingText2);

		new GameUIManager().setTypeFace(screenHeader, 15);
		new GameUIManager().setTypeFace(listHeader, 20);
		new GameUIManager().setTypeFace(listTimeHeader, 15);
		new GameUIManager().setTypeFace(breedNowButton, 20);

		downloader = (RelativeLayout)view.findViewById(R.id.Downloader);
		downloadingText = (TextView)view.findViewById(R.id.TextView01);

		EventManager eventMgr = EventManager.getInstance();
		int maxBreeds = eventMgr.getMaxBreedCount();
		int doneBreeds = eventMgr.getBreedEventCount();

		// Example: with 2 of 5 breeds done the header reads "You have bred 2/5 " followed by the
		// two event fish names joined by " with ".
		screenHeader.setText("You have bred " + doneBreeds + "/" + maxBreeds + " " +
				eventMgr.getFirstEventFish().getName() + " with " +
				eventMgr.getSecondEventFish().getName());
		listHeader.setText(eventData.getEventName());
		// The remaining-time text is set only while the event is active and the string is
		// non-null; otherwise the header keeps whatever text it had.
		if(EventManager.getInstance().isEventActive()) {
			if(EventManager.getInstance().getEventTimeRemainingString() != null) {
				listTimeHeader.setText(eventMgr.getEventTimeRemainingString());
			}
		}
		// Row count comes from EventManager's reward list, while each row reads its reward by the
		// same position from eventData's rewards.
		rewardList.setAdapter(new BreedingRewardsAdapter(EventManager.getInstance().getRewards()));

		breedNowButton.setOnClickListener(eventStartBreedClickListener);
		eventPopupDialog.setContentView(view);

	}
	
	/**
	 * Refreshes only the progress header, using the same format as initialize, so the count can be
	 * updated while the popup is open.
	 */
	public void updateText() {
		EventManager eventMgr = EventManager.getInstance();
		int maxBreeds = eventMgr.getMaxBreedCount();
		int doneBreeds = eventMgr.getBreedEventCount();
		screenHeader.setText("You have bred " + doneBreeds + "/" + maxBreeds + " " +
				eventMgr.getFirstEventFish().getName() + " with " +
				eventMgr.getSecondEventFish().getName());
	}
	/**
	 * A cancelled store download makes the clicked row button clickable again before the shared
	 * handling runs.
	 */
	protected void storeItemOnCancel(){

		if(downloadView != null)
		{
			downloadView.setEnabled(true);
		}
		super.storeItemOnCancel();
	}
	protected void storeItemOnFail(){

		if(downloadView != null)
		{
			downloadView.setEnabled(true);
		}
		super.storeItemOnFail();
	}
	/**
	 * Overridden with no body, so success and download start add no work here; the clicked button
	 * stays disabled.
	 */
	protected void storeItemOnSuccess(){
	}
	protected void storeItemOnDownoadingStart(){
	}
	

	public void show() {

		TapFishUtil.callSystemGCAndFinalization();
		// Game input is blocked while the popup is open; onDismiss turns it back on.
		TapFishActivity.getActivity().DisableAllOperations();
		initialize();
		updateText();
		initializeBitmaps();
		super.show();

	}

	/**
	 * Reverses show: re-enables game input, clears the claim buttons, releases the button images,
	 * unlocks claiming and frees the background bitmaps.
	 */
	public void onDismiss(DialogInterface dialog) {
		TapFishActivity.getActivity().EnableAllOperations();



		for(int i=0;i<ButtonList.size();i++) {
			ButtonList.get(i).setBackgroundDrawable(null);
		}
		ButtonList.clear();
		ButtonList=null;
		// A fresh list replaces the old one, so the next show starts with no buttons recorded.
		ButtonList=new ArrayList<Button>();
		textureManager.unRegisterBitmap(buy_disable_image);
		textureManager.unRegisterBitmap(buy_image);
		textureManager.unRegisterBitmap(lock_image);
		
		buy_disable_image=null;
		buy_image=null;
		lock_image=null;
		allClaimButtonsDisabled = false;
		unregisterBitmaps();

	}

	class BreedingRewardsAdapter extends BaseAdapter {

		ArrayList<StoreVirtualItem> Item= new ArrayList<StoreVirtualItem>();
		ArrayList<EventReward> rewardData = eventData.getRewards();
		BreedingRewardsAdapter that = null;
		ArrayList<EventReward> eventRewards = eventData.getRewards();
		ArrayList<Bitmap> rewardBitmaps = new ArrayList<Bitmap>();
		View.OnClickListener clickListener = new View.OnClickListener() {

			// The button's tag holds its row position, which selects the reward. A claim goes
			// ahead only if the reward is claimable and not yet claimed. The lock is set before
			// the download starts, so a second tap on any row does nothing.
			public void onClick(View v) {
				if(!allClaimButtonsDisabled){
					final int position = (Integer)v.getTag();
					final EventReward data = rewardData.get(position);
					if(EventManager.getInstance().isRewardClaimable(data) && !EventManager.getInstance().isRewardAlreadyClaimed(data)) {
						allClaimButtonsDisabled = true;
						downloadView = v;
						downloadView.setEnabled(false);
						downloadingText.setText("Downloading.....");
						downloader.setVisibility(RelativeLayout.VISIBLE);// Loader IS VISIBLE

						StoreVirtualItem vi = data.getRewardVirtualItem();
						// Local rewards go straight to the tank; others are fetched through Gapi
						// with a listener that carries the same reward.
						if (vi.isLocal()){

							addToTankLocalReward(vi,true,data);	
						}else{
							Gapi.getInstance().storeItemPath(new TapFishStoreItemZipListener(vi,true,data), vi);
						}
						String eventId = EventManager.getInstance().getEventData().getId();

						String eventName = EventManager.getInstance().getEventData().getEventName();	

						// The analytics event is logged only when both the event id and name are
						// known.
						if(eventId != null && eventName != null) {
							FlurryHandler.logFlurryF1BreedingEventAction(eventId, eventName, "4", "CLAIMED REWARD");
						}
						
					}

				}
			}

		};
		
		public BreedingRewardsAdapter(ArrayList<StoreVirtualItem> item) {

			this.Item = item;
			that = this;
			eventRewards = eventData.getRewards();
			rewardBitmaps = new ArrayList<Bitmap>();

		}
		
		public int getCount() {
			return Item != null ? Item.size() : 0;
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		View.OnClickListener infoListener = new View.OnClickListener() {

			// Opens a preview of the tapped row's reward. The row is recorded as downloadView only
			// while no claim is in progress, so a running claim keeps its button.
			public void onClick(View v) {
				
				if(!allClaimButtonsDisabled) {
					downloadView = v;
				}
				final int position = (Integer)v.getTag();
				ArrayList<StoreVirtualItem> Eventdata = EventManager.getInstance().getRewards();
				
				if(Eventdata.get(position).getStoreName().equalsIgnoreCase("Backgrounds")) {
				} else if(Eventdata.get(position).getStoreName().equalsIgnoreCase("Decorations")) {
					Eventdata.get(position).isShowerable();
				}
				StoreVirtualItem vItem = Eventdata.get(position);

				// The empty dismiss listener means closing the preview changes nothing in this
				// popup.
				new RewardViewPopUp().show(vItem, vItem.getDescription(), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
			}
		};

		private DialogNotificationListener unableToPreview = new DialogNotificationListener() {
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
		};

		public View getView(final int position, View convertView, final ViewGroup parent) {

			// A recycled row view is reused as it is; only a missing row is inflated, with the
			// layout id looked up by name at runtime.
			if (convertView == null) {

				convertView = (RelativeLayout) View.inflate(
						BaseActivity.getContext(),
						BaseActivity
						.getContext()
						.getResources()
						.getIdentifier(
								"event_row_breeding",
								"layout",
								BaseActivity.getContext()
								.getPackageName()),
								null);
			} 
			final EventReward data = rewardData.get(position);

			TextView nameText = (TextView)convertView.findViewById(R.id.breedRowText);
			new GameUIManager().setTypeFace(nameText, 15);

			ImageView imgView = (ImageView)convertView.findViewById(R.id.thumbnailImage);
			ProgressBar loader = (ProgressBar)convertView.findViewById(R.id.loading);
			loader.setVisibility(ProgressBar.GONE);// Loader IS Gone
			RelativeLayout info = (RelativeLayout)convertView.findViewById(R.id.thumbnail);
			// Both the thumbnail and the buy button are tagged with the row position that their
			// listeners use to find the reward.
			info.setTag(Integer.valueOf(position));
			info.setOnClickListener(infoListener);


			Button buy = (Button)convertView.findViewById(R.id.breedRowButtonImage);
			
			ButtonList.add(buy);
			
			buy.setTag(Integer.valueOf(position));
			buy.setOnClickListener(clickListener);

			// Order matters: a reward already claimed always gets the disabled image, even if it
			// is also claimable; a claimable one gets the active image; otherwise the lock image
			// shows with no text.
			if(EventManager.getInstance().isRewardAlreadyClaimed(data)) {
				buy.setBackgroundDrawable(new BitmapDrawable(buy_disable_image));
				buy.setText("Claim");
			} else if(EventManager.getInstance().isRewardClaimable(data)) {
				buy.setBackgroundDrawable(new BitmapDrawable(buy_image));
				buy.setText("Claim");
			} else {
				buy.setText("");
				buy.setBackgroundDrawable(new BitmapDrawable(lock_image));

			}

			nameText.setText("Breed " + data.getBreedCount() + " event fish to get");

			StoreVirtualItem vi = eventRewards.get(position).getRewardVirtualItem();

			// Thumbnail lookup falls back in turn: the "thumb.png" path, then the "default", "1"
			// and "2" variants. For example, if only "1" exists, the first two lookups return null
			// and the third is used.
			Bitmap bitmap = TextureManager.getInstance().getBitmap(vi.getThumbnailPath() + "/thumb.png");

			if(bitmap == null) {
				bitmap=TextureManager.getInstance().getBitmap(vi,"default");
			}
			if(bitmap == null) {
				bitmap=TextureManager.getInstance().getBitmap(vi,"1");
			}
			if(bitmap == null) {
				bitmap=TextureManager.getInstance().getBitmap(vi,"2");
			}

			// A missing or recycled bitmap leaves the image view as it was.
			if(imgView!=null&&bitmap!=null&&!bitmap.isRecycled())
			{
				imgView.setImageBitmap(bitmap);
			}

			rewardBitmaps.add(bitmap);

			return convertView;
		} 
	}

	View.OnClickListener eventStartBreedClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			int id = v.getId();
			// Acts only for the breed-now button. It switches the pointer state and dismisses this
			// popup before the breeding lab is shown.
			if (id == breedNowButton.getId()) {

				TapFishActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
				eventPopupDialog.dismiss();
				TapFishActivity.getActivity().stopBreedButtonGlow();


				BreedingLabDialog.getInstance().show(1);

			}
		}

	};

	/**
	 * Lets other code lift or set the claim lock, since nothing in this class clears it except
	 * onDismiss.
	 */
	public void setAllClaimButtonsDisabled(boolean allClaimButtonsDisabled)
	{
		this.allClaimButtonsDisabled = allClaimButtonsDisabled;
	}


}
