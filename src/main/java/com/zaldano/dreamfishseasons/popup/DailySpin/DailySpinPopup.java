/*
 * Runs a five-slot daily reward dialog: four daily boxes with claim buttons, and a fifth jackpot
 * slot that is free on day five or bought with bucks. A caller builds a fresh instance, fills each
 * slot through setDailySpinwithPreference, then calls show. A claim reads the stored reward string
 * for its slot, such as "coins_100" or a "virtualitem_..." record, and claimedReward sends it to a
 * currency message, the timed jackpot animation, or a virtual item download whose listener ends in
 * the item dialog. The fields claimDay, deductBucks, viDownloaded and closeDialog carry one claim
 * across these asynchronous dialogs and callbacks. Dismissing the dialog recycles the background
 * and nulls the view fields, so each instance is used once.
 */
package com.zaldano.dreamfishseasons.popup.DailySpin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.store.StoreItemListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.bean.BackgroundDB;
import com.zaldano.dreamfishseasons.common.bean.DailySpinData;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.io.File;

public class DailySpinPopup
{
	/**
	 * Built in the constructor and set to null by destroyObjects after dismissal; every later use
	 * checks it for null.
	 */
	private Dialog spinPopupDialog = null;
	private LayoutInflater inflater = null;
	private View view = null;
	private Button closeBtn = null;
	/**
	 * Public so callers can reach the jackpot button; its tag "day5" matches the preference key of
	 * the fifth slot.
	 */
	public Button fifthDaySpinBtn = null;
	private TextView day1rewardamount = null,day2rewardamount = null,day3rewardamount = null,day4rewardamount = null,day5rewardamount = null,claimText =  null,day1Text = null,day2Text  = null,day3Text  = null,day4Text  = null,day5Text  = null;
	/**
	 * Re-enabled by the dismiss handlers of the reward dialogs when it is not null; destroyObjects
	 * clears it.
	 */
	private View clickedView = null;
	private ImageView day1rewardiamge = null,day2rewardiamge = null,day3rewardiamge = null,day4rewardiamge = null,day5rewardiamge = null,day1image = null,day2image = null,day3image = null,day4image = null,day5image = null;
	private TextView claimed1 = null,claimed2 = null,claimed3 = null,claimed4 = null,claimed5 = null;
	private TextView mainTitle = null,firstTextLine = null,secondTextLine  = null;
	private Bitmap boxDone = null,boxQuestionMark = null,rewardBitmap = null;
	/**
	 * Frame animation on the fifth slot's reward image; while it runs, the back key is consumed
	 * and the item dialog can be held back by dontShowMessage.
	 */
	private AnimationDrawable spinAnimation = null;
	/**
	 * True only while a bought jackpot spin is being awarded. It chooses whether a slot is marked
	 * claimed and whether the negative bucks animation plays, and it is reset once that reward is
	 * handled.
	 */
	private boolean deductBucks = false;
	private Button day1Claim = null,day2Claim = null,day3Claim = null,day4Claim = null;
	/**
	 * Static, so it outlives each single-use popup; set whenever a slot gets a claimable reward
	 * and cleared only by setMenuButtonGlowStatus.
	 */
	private static boolean shouldSpinButtonGlow = false;
	/**
	 * False from the start of an item download until it fails, succeeds or is cancelled; while
	 * false, back is consumed and close works only if closeDialog is true.
	 */
	private boolean viDownloaded = true;
	private ProgressBar downloadSpinner = null;
	/**
	 * Stored value of the fifth slot; setDailySpinwithPreference sets it only for day 5 and clears
	 * it for any other day, so the fifth slot must be filled last.
	 */
	private String day5Data = "";
	/**
	 * Set false while an item reward waits for its download, which makes the close button ignore
	 * taps if a download is running.
	 */
	private boolean closeDialog = true;
	private RelativeLayout mainWindow = null;
	private Bitmap mainBkgrnd  = null;
	private boolean dontShowMessage = false;
	/**
	 * Day (1 to 5) of the claim in progress; the reward dialog listeners use it to build the
	 * "dayN" preference key they mark as claimed.
	 */
	private int claimDay =  0;
	private RelativeLayout donwloadView = null;
	/**
	 * Static flag kept across instances; setMenuButtonGlowStatus keeps the glow on while it is
	 * true.
	 */
	private static boolean isDay5Reward = false; 
	private Button day1info = null,day2info = null,day3info = null,day4info = null;

	/**
	 * Inflates and scales the layout, looks up the parts of every slot, wires the listeners and
	 * wraps the view in a dialog; nothing is shown until show is called.
	 */
	public DailySpinPopup()
	{
		inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.daily_spin, null);
		ViewFactory viewfactory = ViewFactory.getInstance();
		viewfactory.scaleView(view);

		closeBtn = (Button) view.findViewById(R.id.closeButton);
		closeBtn.setOnClickListener(closeClickListener);
		
		donwloadView = (RelativeLayout)view.findViewById(R.id.DownloadView);
		// Raised above the slots so the download overlay covers them when made visible.
		donwloadView.bringToFront();
			
		fifthDaySpinBtn = (Button) view.findViewById(R.id.fifthdaySpinButton);
		fifthDaySpinBtn.setOnClickListener(fifthDaySpinClicked);

		// The four day containers reuse the same child ids, so each lookup goes through its
		// container first; the fifth slot has its own ids.
		day1image = (ImageView)view.findViewById(R.id.firstReward).findViewById(R.id.dayBackGroundImage);
		day2image = (ImageView)view.findViewById(R.id.secondReward).findViewById(R.id.dayBackGroundImage);
		day3image = (ImageView)view.findViewById(R.id.thirdReward).findViewById(R.id.dayBackGroundImage);
		day4image = (ImageView)view.findViewById(R.id.fourthReward).findViewById(R.id.dayBackGroundImage);
		day5image = (ImageView)view.findViewById(R.id.fifthRewardLayout).findViewById(R.id.fifthDayBackGroundImage);

		day1rewardiamge = (ImageView)view.findViewById(R.id.firstReward).findViewById(R.id.dayRewardImage);
		day2rewardiamge = (ImageView)view.findViewById(R.id.secondReward).findViewById(R.id.dayRewardImage);
		day3rewardiamge = (ImageView)view.findViewById(R.id.thirdReward).findViewById(R.id.dayRewardImage);
		day4rewardiamge = (ImageView)view.findViewById(R.id.fourthReward).findViewById(R.id.dayRewardImage);
		day5rewardiamge = (ImageView)view.findViewById(R.id.fifthRewardLayout).findViewById(R.id.fifthDayRewardImage);
		
		mainTitle = (TextView)view.findViewById(R.id.mainTitle);
		firstTextLine = (TextView)view.findViewById(R.id.firstTextLine);
		secondTextLine = (TextView)view.findViewById(R.id.secondTextLine);
		
		day1rewardamount = (TextView)view.findViewById(R.id.firstReward).findViewById(R.id.dayRewardAmount);
		day2rewardamount = (TextView)view.findViewById(R.id.secondReward).findViewById(R.id.dayRewardAmount);
		day3rewardamount = (TextView)view.findViewById(R.id.thirdReward).findViewById(R.id.dayRewardAmount);
		day4rewardamount = (TextView)view.findViewById(R.id.fourthReward).findViewById(R.id.dayRewardAmount);
		day5rewardamount = (TextView)view.findViewById(R.id.fifthRewardLayout).findViewById(R.id.fifthDayRewardAmount);

		day1Text = (TextView)view.findViewById(R.id.firstReward).findViewById(R.id.dayStaticText);
		day2Text = (TextView)view.findViewById(R.id.secondReward).findViewById(R.id.dayStaticText);
		day3Text = (TextView)view.findViewById(R.id.thirdReward).findViewById(R.id.dayStaticText);
		day4Text = (TextView)view.findViewById(R.id.fourthReward).findViewById(R.id.dayStaticText);
		day5Text = (TextView)view.findViewById(R.id.fifthRewardLayout).findViewById(R.id.fifthDayStaticText);
		
		day1Claim = (Button)view.findViewById(R.id.firstReward).findViewById(R.id.dayClaimButton);
		day2Claim = (Button)view.findViewById(R.id.secondReward).findViewById(R.id.dayClaimButton);
		day3Claim = (Button)view.findViewById(R.id.thirdReward).findViewById(R.id.dayClaimButton);
		day4Claim = (Button)view.findViewById(R.id.fourthReward).findViewById(R.id.dayClaimButton);

		day1info = (Button)view.findViewById(R.id.firstReward).findViewById(R.id.dayIinfoButton);
		day2info = (Button)view.findViewById(R.id.secondReward).findViewById(R.id.dayIinfoButton);
		day3info = (Button)view.findViewById(R.id.thirdReward).findViewById(R.id.dayIinfoButton);
		day4info = (Button)view.findViewById(R.id.fourthReward).findViewById(R.id.dayIinfoButton);

		// Guarded because findViewById returns null when the layout has no view with that id.
		if(day1info != null)
			day1info.setVisibility(View.INVISIBLE);
		if(day2info != null)
			day2info.setVisibility(View.INVISIBLE);
		if(day3info != null)
			day3info.setVisibility(View.INVISIBLE);
		if(day4info != null)
			day4info.setVisibility(View.INVISIBLE);
		
		// claimListener reads these tags to find which day was clicked; they equal the preference
		// keys that hold each slot's reward.
		day1Claim.setTag("day1");
		day2Claim.setTag("day2");
		day3Claim.setTag("day3");
		day4Claim.setTag("day4");
		fifthDaySpinBtn.setTag("day5");
		
		day1Claim.setOnClickListener(claimListener);
		day2Claim.setOnClickListener(claimListener);
		day3Claim.setOnClickListener(claimListener);
		day4Claim.setOnClickListener(claimListener);
		
		claimed1 = (TextView)view.findViewById(R.id.firstReward).findViewById(R.id.dayClaimText);
		claimed2 = (TextView)view.findViewById(R.id.secondReward).findViewById(R.id.dayClaimText);
		claimed3 = (TextView)view.findViewById(R.id.thirdReward).findViewById(R.id.dayClaimText);
		claimed4 = (TextView)view.findViewById(R.id.fourthReward).findViewById(R.id.dayClaimText);
		claimed5 = (TextView)view.findViewById(R.id.fifthRewardLayout).findViewById(R.id.fifthDayClaimText);
		claimText = (TextView)view.findViewById(R.id.remainingClaimTimeText);

		downloadSpinner = (ProgressBar)view.findViewById(R.id.downloadspinner);
		downloadSpinner.setVisibility(View.INVISIBLE);

		day2Text.setText("Day 2");
		day3Text.setText("Day 3");
		day4Text.setText("Day 4");
		day5Text.setText("Jackpot");

		new GameUIManager().setTypeFace(mainTitle, 0);
		new GameUIManager().setTypeFace(firstTextLine, 0);
		new GameUIManager().setTypeFace(secondTextLine, 0);
		new GameUIManager().setTypeFace(day1Text, 0);
		new GameUIManager().setTypeFace(day2Text, 0);
		new GameUIManager().setTypeFace(day3Text, 0);
		new GameUIManager().setTypeFace(day4Text, 0);
		new GameUIManager().setTypeFace(day5Text, 0);
		new GameUIManager().setTypeFace(day1rewardamount, 0);
		new GameUIManager().setTypeFace(day2rewardamount, 0);
		new GameUIManager().setTypeFace(day3rewardamount, 0);
		new GameUIManager().setTypeFace(day4rewardamount, 0);
		new GameUIManager().setTypeFace(day5rewardamount, 0);
		new GameUIManager().setTypeFace(claimed1, 0);
		new GameUIManager().setTypeFace(claimed2, 0);
		new GameUIManager().setTypeFace(claimed3, 0);
		new GameUIManager().setTypeFace(claimed4, 0);
		new GameUIManager().setTypeFace(claimed5, 0);
		new GameUIManager().setTypeFace(day1Claim, 0);
		new GameUIManager().setTypeFace(day2Claim, 0);
		new GameUIManager().setTypeFace(day3Claim, 0);
		new GameUIManager().setTypeFace(day4Claim, 0);
		new GameUIManager().setTypeFace(claimText, 0);
		new GameUIManager().setTypeFace(fifthDaySpinBtn, 0);

		// The key and dismiss listeners are attached before the content, so back handling and
		// teardown apply from the first show.
		spinPopupDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		spinPopupDialog.setOnKeyListener(onKeyListener);
		spinPopupDialog.setOnDismissListener(dailySpinDismiss);
		spinPopupDialog.setContentView(view);
		
		// Receives the background bitmap each time show runs.
		mainWindow =  (RelativeLayout)view.findViewById(R.id.mainWindow);
	}

	/**
	 * Returns a new popup on every call rather than a shared one, because a dismissed popup has
	 * already nulled its views.
	 */
	public static DailySpinPopup getInstance()
	{
		return new DailySpinPopup();
	}

	/**
	 * Clears the message hold, re-enables every button, loads a fresh background and blocks game
	 * input, then records currentDay under "isshown" just before showing.
	 */
	public void show(int currentDay)
	{
		dontShowMessage = false;
		TankManager.getInstance().deselectItem();
		fifthDaySpinBtn.setEnabled(true);
		enableAllButton();
		// Before day five, the jackpot button is labelled as the paid spin.
		if(currentDay < 5 && fifthDaySpinBtn != null)
		{
			fifthDaySpinBtn.setText("Jackpot Spin");
		}

		claimText.setText(DailySpinUtil.getRemainingClaimtimeforDailySpin());
		// Loaded uncached because dailySpinDismiss recycles it when the dialog closes.
		mainBkgrnd = TextureManager.getInstance().getNonCachedBitmap("dailyspinbg");
		mainWindow.setBackgroundDrawable(new BitmapDrawable(mainBkgrnd) );
		// Paired with EnableAllOperations in dailySpinDismiss, so game input stays blocked exactly
		// while the popup is up.
		TapFishActivity.getActivity().DisableAllOperations();
		if(spinPopupDialog != null)
		{
			TFPreferencesManager.getDefaultSharedPreferences().putInteger("isshown", currentDay);
			spinPopupDialog.show();
		}
	}

	/**
	 * Shows a slot that is not yet open: the question-mark box with amount, icon, claim button and
	 * claimed label all hidden. Day 5 shows the first jackpot frame instead, and days outside 1 to
	 * 5 change nothing.
	 */
	public void setQuestionMarkonDay(int day)
	{
		boxQuestionMark = TextureManager.getInstance().getNonCachedBitmap("dailyspin_question");
		switch(day)
		{
		case 1 :
		{
			day1image.setImageBitmap(boxQuestionMark);
			day1rewardamount.setVisibility(View.INVISIBLE);
			day1rewardiamge.setVisibility(View.INVISIBLE);
			day1Claim.setVisibility(View.INVISIBLE);
			claimed1.setVisibility(View.INVISIBLE);
			break;
		}
		case 2 :
		{
			// For days 2 to 4 nothing changes if the question-mark texture did not load.
			if(boxQuestionMark != null)
			{
				day2image.setImageBitmap(boxQuestionMark);
				day2rewardamount.setVisibility(View.INVISIBLE);
				day2rewardiamge.setVisibility(View.INVISIBLE);
				day2Claim.setVisibility(View.INVISIBLE);
				claimed2.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case 3 :
		{
			if(boxQuestionMark != null)
			{
				day3image.setImageBitmap(boxQuestionMark);
				day3rewardamount.setVisibility(View.INVISIBLE);
				day3rewardiamge.setVisibility(View.INVISIBLE);
				day3Claim.setVisibility(View.INVISIBLE);
				claimed3.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case 4 :
		{
			if(boxQuestionMark != null)
			{
				day4image.setImageBitmap(boxQuestionMark);
				day4rewardamount.setVisibility(View.INVISIBLE);
				day4rewardiamge.setVisibility(View.INVISIBLE);
				day4Claim.setVisibility(View.INVISIBLE);
				claimed4.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case 5 : 
		{
			// The fifth slot never shows the question mark; it keeps the first frame of the
			// jackpot animation.
			Bitmap day1anim = TextureManager.getInstance().getNonCachedBitmap("jackpotspin01");
			day5image.setImageBitmap(day1anim);
			day5rewardamount.setVisibility(View.INVISIBLE);
			day5rewardiamge.setVisibility(View.INVISIBLE);
			claimed5.setVisibility(View.INVISIBLE);
			break;
		}
		default :
		{
			//Do nothing.
		}
		}
	}

	/**
	 * Shows a claimable slot. The value is split on "_" and its first part picks the texture, so
	 * "bucks_5" loads "dailyspin_bucks". The slot keeps the question-mark box with its claim
	 * button shown, while the reward icon is set but stays hidden. Days outside 1 to 5 only hide
	 * the spinner.
	 */
	public void setDailySpin(int day, String value)
	{
		downloadSpinner.setVisibility(View.INVISIBLE);
		if(day > 0 && day <= 5)
		{	
			// A value with no "_" yields one part, which is all this method reads.
			String type[]= DailySpinUtil.getSplitedStringwithDelimeter(value, "_");
			rewardBitmap = TextureManager.getInstance().getNonCachedBitmap("dailyspin_" +  type[0]);
			boxQuestionMark = TextureManager.getInstance().getNonCachedBitmap("dailyspin_question"); 
			switch(day)
			{
			case 1 : 
			{
				day1image.setImageBitmap(boxQuestionMark);
				if(rewardBitmap != null)
				{
					day1rewardiamge.setImageBitmap(rewardBitmap);
					day1rewardiamge.setVisibility(View.INVISIBLE);
				}
				if(type[0].equalsIgnoreCase("virtualitem"))
				{
					day1rewardamount.setText("");
					day1rewardiamge.setImageBitmap(rewardBitmap);
				}
				else
				{
					day1rewardamount.setText("");
				}

				day1rewardamount.setVisibility(View.VISIBLE);
				day1Claim.setVisibility(View.VISIBLE);
				// Any claimable slot turns on the static menu-button glow.
				shouldSpinButtonGlow = true;
				claimed1.setVisibility(View.INVISIBLE);
				break;
			}
			case 2 : 
			{
				day2image.setImageBitmap(boxQuestionMark);
				if(rewardBitmap != null)
				{
					day2rewardiamge.setImageBitmap(rewardBitmap);
					day2rewardiamge.setVisibility(View.INVISIBLE);
				}
				if(type[0].equalsIgnoreCase("virtualitem"))
				{
					day2rewardamount.setText("");
					day2rewardiamge.setImageBitmap(rewardBitmap);
				}
				else
				{
					day2rewardamount.setText("");
				}

				day2rewardamount.setVisibility(View.VISIBLE);
				day2Claim.setVisibility(View.VISIBLE);
				claimed2.setVisibility(View.INVISIBLE);
				shouldSpinButtonGlow = true;
				break;
			}
			case 3 : 
			{
				day3image.setImageBitmap(boxQuestionMark);
				if(rewardBitmap != null)
				{
					day3rewardiamge.setImageBitmap(rewardBitmap);
					day3rewardiamge.setVisibility(View.INVISIBLE);
				}
				if(type[0].equalsIgnoreCase("virtualitem"))
				{
					day3rewardamount.setText("");
					day3rewardiamge.setImageBitmap(rewardBitmap);
				}
				else
				{
					day3rewardamount.setText("");
				}

				day3rewardamount.setVisibility(View.VISIBLE);
				day3Claim.setVisibility(View.VISIBLE);
				claimed3.setVisibility(View.INVISIBLE);
				shouldSpinButtonGlow = true;
				break;
			}
			case 4 : 
			{
				day4image.setImageBitmap(boxQuestionMark);
				if(rewardBitmap != null)
				{
					day4rewardiamge.setImageBitmap(rewardBitmap);
					day4rewardiamge.setVisibility(View.INVISIBLE);
				}
				if(type[0].equalsIgnoreCase("virtualitem"))
				{
					day4rewardamount.setText("");
					day4rewardiamge.setImageBitmap(rewardBitmap);
				}
				else
				{
					day4rewardamount.setText("");
				}

				day4rewardamount.setVisibility(View.VISIBLE);
				day4Claim.setVisibility(View.VISIBLE);
				claimed4.setVisibility(View.INVISIBLE);
				shouldSpinButtonGlow = true;
				break;
			}
			case 5 : 
			{
				// For the fifth slot only the first jackpot frame is shown; its reward is revealed
				// by the claim flow, not here.
				Bitmap day1anim = TextureManager.getInstance().getNonCachedBitmap("jackpotspin01");
				day5image.setImageBitmap(day1anim);
				claimed5.setVisibility(View.INVISIBLE);
				day5rewardiamge.setVisibility(View.INVISIBLE);
				shouldSpinButtonGlow = true;
				break;
			}
			default : 
			{
				//Do nothing
			}
			}
		}
	}

	/**
	 * Routes on the stored value: "-1" means not yet available, the literal text "null" means
	 * already claimed, and anything else is a reward string. The value must not be a null
	 * reference, since equals is called on it.
	 */
	public void setDailySpinwithPreference(int day, String value)
	{
		// Any other day clears the stored fifth-slot value, so the fifth slot must be filled last.
		if(day == 5)
		{
			day5Data = value;
		}
		else
		{
			day5Data = "";
		}
		if(value.equals("-1"))
		{
			setQuestionMarkonDay(day);
		}
		else if(value.equals("null"))
		{
			setDoneImage(day);
		}
		else
		{
			setDailySpin(day, value);
		}
	}

	/**
	 * Listener for the not-enough-bucks dialog raised by the jackpot button. Ok closes the whole
	 * popup through hide, while Cancel closes only the message.
	 */
	DialogNotificationListener notEnoughCurrency = new DialogNotificationListener()
	{
		@Override
		public void onOk()
		{
			hide();
		}

		@Override
		public void onCancel()
		{
			DialogManager.getInstance().hide();
		}

		@Override
		public void onClose()
		{
			//Do nothing
		}

		@Override
		public void onDismiss()
		{
			// Ok has already hidden the popup and cleared its views; enableAllButton skips them.
			enableAllButton();
		}
	};

	/**
	 * Awards the reward string of a slot. Currency rewards show a message at once, or after the
	 * jackpot animation on day 5. Virtual item rewards, typed "virtualitem", need three more
	 * parts; with fewer, the array access throws and the catch shows an error instead. For
	 * example, "virtualitem_12" splits into two parts, so reading data[2] throws.
	 */
	public void claimedReward(int day, String reward)
	{
		try
		{
			if(downloadSpinner != null)
			{
				downloadSpinner.setVisibility(View.INVISIBLE);
			}
			String data[] = DailySpinUtil.getSplitedStringwithDelimeter(reward, "_");
			if(data != null )
			{
				// claimText is null only after destroyObjects, so a torn-down popup skips the
				// currency path.
				if(claimText != null && !data[0].equals("virtualitem"))
				{
					if(day == 5)
					{
						playJackPotAnimation(null,reward,day);
						DailySpinPopup.setDay5(false);
					}
					else
					{
						showWinningMessage(data[0], data[1]);
					}
				}
				else if(data[0].equalsIgnoreCase("virtualitem"))
				{
					// The three parts after the type are passed as the identity of the item to
					// look up.
					String viinfo[] ={data[1],data[2],data[3]};
					StoreVirtualItem vi = DailySpinUtil.getRewardedStoreVirtualitem(viinfo);
					if(vi == null)
					{
						DialogManager.getInstance().show("Your reward could not be downloaded due to Daily Spin data Problem.", "Daily Spin Reward", "OK", "", true, false, new DownloadDialogListner());
						return;
					}
					else if(vi.isLocal() || !(vi.getPath().equalsIgnoreCase("")))
					{
						if(TapFishUtil.checkImagesDownloadedarenotCorrect(vi))
						{
							// A single automatic retry: the first bad check flushes the path and
							// downloads again with the count set to 1, and the second shows an
							// error and resets path and count so a later claim starts over.
							if(vi.getDownloadRetryCount() == 0)
							{
								VirtualitemDownloader virtualItemLietner = new VirtualitemDownloader(day);
								Gapi.getInstance().flushItemPath(vi);
								Gapi.getInstance().storeItemPath(virtualItemLietner, vi);
								vi.setDownloadRetryCount(1);
								return;
							}
							else
							{
								DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("image_not_found") ,"DailySpin Reward" , "Ok", "", true, false, new DownloadDialogListner());
								vi.setPath("");
								vi.setDownloadRetryCount(0);
								enableAllButton();
								return;
							}
						}
						else
						{

							// Days 1 to 4 show the item dialog at once; day 5 or a bought spin
							// goes through the five-second animation first.
							if(day < 5)
							{
								showWinningMessage(vi, false, day);
								claimText.setText(DailySpinUtil.getRemainingClaimtimeforDailySpin());
							}
							else
							{
								if(day == 5 || deductBucks)
								{
									playJackPotAnimation(vi, null,day);
								}
							}	
						}
					}
					else
					{
						// The item has no files yet: the jackpot animates first and
						// AnimationCounter starts the download, while a daily item downloads right
						// away and its listener shows the dialog.
						if(day == 5 || deductBucks)
						{
							playJackPotAnimation(vi, null,day);
							DailySpinPopup.setDay5(false);
						}
						else
						{
							VirtualitemDownloader virtualItemLietner = new VirtualitemDownloader(day);
							Gapi.getInstance().storeItemPath(virtualItemLietner, vi);
						}
						// Keeps the close button from dismissing while the download is pending;
						// the download listener sets it back to true.
						closeDialog = false;
					}
				}
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			GapiLog.e("claimedReward(DailySpinPopup)", e);
			DialogManager.getInstance().show("Your reward could not be awarded due to Daily Spin data Problem.", "Daily Spin Reward", "OK", "", true, false, new DownloadDialogListner());
		}
		// Refreshed on every path, including after the caught exception.
		claimText.setText(DailySpinUtil.getRemainingClaimtimeforDailySpin());
	}

	/**
	 * Listener shared by the error dialogs: Ok closes the message and stops tick sounds, and
	 * dismiss re-enables the buttons so the claim can be tried again.
	 */
	private class DownloadDialogListner implements DialogNotificationListener
	{
		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
			TapFishSoundManager.getInstance().stopAllTickSounds();
		}

		@Override
		public void onCancel()
		{
			//Do nothing
		}

		@Override
		public void onClose()
		{
			//Do nothing
		}

		@Override
		public void onDismiss()
		{
			if(clickedView != null)
			{
				clickedView.setEnabled(true);
			}
			enableAllButton();
		}
	};

	/**
	 * Shows a currency reward message; reward "100" with type "coins" reads "You have received 100
	 * coins!". Ok only hides the message, and all bookkeeping and animation run in onDismiss.
	 */
	private void showWinningMessage(final String type, final String reward)
	{
		String mainMessage = String.format("You have received %s %s!", reward, type);
		DialogManager.getInstance().show(mainMessage, "Awesome !", "OK", "", true, false, new DialogNotificationListener()
		{
			@Override
			public void onOk()
			{
				DialogManager.getInstance().hide();
			}

			@Override
			public void onDismiss()
			{
				TFSharedPreferences pref =TFPreferencesManager.getDefaultSharedPreferences();
				// Only free claims mark the slot claimed and show the done box; a bought spin
				// leaves the slot's stored state untouched.
				if(!deductBucks)
				{
					pref.putString( String.format("day%d", DailySpinPopup.this.claimDay) , "null");
					setDoneImage(DailySpinPopup.this.claimDay);
				}
				TapFishSoundManager.getInstance().stopAllTickSounds();
				int rewardVal = TapFishUtil.parseInt(reward);
				// A negative parsed amount is clamped to zero before it feeds the animation.
				if(rewardVal < 0)
				{
					rewardVal = 0;
				}
				// Only the coins, bucks and xps types get an award animation; any other type just
				// closes.
				if(type.equalsIgnoreCase("coins"))
				{
					new TFRewardAnimationHandler().awardAnimation("reward_coin", ""+(rewardVal), (GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "coins");
				}
				else if(type.equalsIgnoreCase("bucks"))
				{
					new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", ""+(rewardVal), (GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "bucks");
				}
				else if(type.equalsIgnoreCase("xps"))
				{
					new TFRewardAnimationHandler().awardAnimation("xp_star", ""+(rewardVal), (GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "_xp");
				}
				if(claimDay !=  5)
				{
					// A bought spin before day five also animates the price spent, so a price of
					// 10 shows "-10" bucks, and deductBucks is cleared.
					if(deductBucks)
					{
						String JackPotPrice = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("dailySpinJackpotPrice");
						int jackpotPrice = TapFishUtil.parseInt(JackPotPrice);
						new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", ""+(-jackpotPrice), (GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "bucks");
						FlurryHandler.logFlurryEventJackpotSpin(jackpotPrice);
						deductBucks = false;
						if(TapFishSoundManager.getInstance().isMusicOn)
						{

							TapFishSoundManager.getInstance().stopAllTickSounds();
							TapFishSoundManager.getInstance().playTickSound(R.raw.dailyspin_reward);
						}
					}
					else
					{
						FlurryHandler.logFlurryEventDailyReward("day" + DailySpinPopup.this.claimDay + " claim");
					}
				}
				else if(claimDay == 5)
				{
					if(deductBucks)
					{
						if(TapFishSoundManager.getInstance().isMusicOn)
						{

							TapFishSoundManager.getInstance().stopAllTickSounds();
							TapFishSoundManager.getInstance().playTickSound(R.raw.dailyspin_reward);
						}
						String JackPotPrice = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("dailySpinJackpotPrice");
						int jackpotPrice = TapFishUtil.parseInt(JackPotPrice);
						new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", ""+(-jackpotPrice), (GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "bucks");
						FlurryHandler.logFlurryEventJackpotSpin(jackpotPrice);
						deductBucks = false;
					}
					else
					{
						pref.putString( String.format("day%d", 5) , "null");
						if(fifthDaySpinBtn!=null)
							fifthDaySpinBtn.setText("Jackpot Spin");
						FlurryHandler.logFlurryEventDailyReward("day" + DailySpinPopup.this.claimDay + " claim");
					}
				}
				if(clickedView != null)
				{
					clickedView.setEnabled(true);
				}
				enableAllButton();
			}

			@Override
			public void onCancel()
			{
				enableAllButton();
			}

			@Override
			public void onClose()
			{
				//Do nothing
			}
		});
		if(claimText != null)
		{
			claimText.setText(DailySpinUtil.getRemainingClaimtimeforDailySpin());
		}
	}

	/**
	 * Shows the dialog for an item reward. It is held back only when the jackpot animation is
	 * running and dontShowMessage is true. Store id 1 gets a use-or-cancel dialog, while the named
	 * stores get an Ok dialog with the move-to-tank line; each kind loads a different texture
	 * variant. Items from other stores get no dialog, but the spinner is still hidden and the
	 * claim is logged.
	 */
	private void showWinningMessage(StoreVirtualItem vi, boolean check, final int claimDay)
	{
		if(vi != null)
		{
			if(spinAnimation  == null || !spinAnimation.isRunning() || !(dontShowMessage) )
			{
				String headingMessage = "Awesome !";
				String movetoTankMessage = "Click Ok to move it to your tank!";
				String mainMessage = "";
				
				DailySpinDialog.getInstance();
				ShowViWinningDialog listener = new ShowViWinningDialog(vi);
				Bitmap bitmap = null;
				
				if( vi.getStoreVisibleId() == 1 )
				{
					mainMessage = String.format("You have received %s ! Do you want to use it." , vi.getName());
					bitmap  = TextureManager.getInstance().getBitmap(vi, "store");
					DailySpinDialog.getInstance().show(headingMessage, mainMessage, "", "Cancel", "Use", true, true, true, bitmap, listener);
				}
				else if(vi.getStoreName().equals("Decorations"))
				{
					bitmap  = TextureManager.getInstance().getBitmap(vi, "2");
					mainMessage = String.format("You have received %s !" , vi.getName() );
					DailySpinDialog.getInstance().show(headingMessage, mainMessage, movetoTankMessage, "", "OK", true, false, true, bitmap, listener);
				}
				else if(vi.getStoreName().equals("Plant"))
				{
					bitmap  = TextureManager.getInstance().getBitmap(vi, "2");
					mainMessage = String.format("You have received %s !" , vi.getName() );
					DailySpinDialog.getInstance().show(headingMessage, mainMessage, movetoTankMessage, "", "Ok", true, false, true, bitmap, listener);
				}
				else if(vi.getStoreName().equals("Fish Eggs"))
				{
					mainMessage = String.format("You have received %s !" , vi.getName() );
					bitmap  = TextureManager.getInstance().getBitmap(vi, "1");
					DailySpinDialog.getInstance().show(headingMessage, mainMessage, movetoTankMessage, "", "OK", true, false, true, bitmap, listener);
				}
				else if(vi.getStoreName().equalsIgnoreCase("Food Bricks"))
				{
					mainMessage = String.format("You have received %s !" , vi.getName() );
					bitmap  = TextureManager.getInstance().getBitmap(vi, "2");
					DailySpinDialog.getInstance().show(headingMessage, mainMessage, movetoTankMessage, "", "OK",  true, false, true, bitmap, listener);
				}
				if(downloadSpinner != null)
				{
					downloadSpinner.setVisibility(View.INVISIBLE);
				}
				FlurryHandler.logFlurryEventDailyReward("day" + claimDay + " claim");
			}
		}
		else
		{
			// When the item could not be resolved, closing the apology dialog re-enables the
			// buttons.
			DialogManager.getInstance().show("Sorry your Item was not able to be downloaded." ,"DailySpin Message", "Ok", "", true, false, new DialogNotificationListener()
			{
				@Override
				public void onOk()
				{
					DialogManager.getInstance().hide();
				}

				@Override
				public void onDismiss()
				{
					enableAllButton();
					DialogManager.getInstance().hide();				
				}

				@Override
				public void onCancel()
				{
					//Do nothing
				}

				@Override
				public void onClose()
				{
					//Do nothing
				}
			});
		}
	}

	/**
	 * Shows a claimed slot: done box, claim button and reward hidden, and the claimed label raised
	 * and shown. Day 5 goes back to the first jackpot frame and keeps its label hidden.
	 */
	public void setDoneImage(int day)
	{
		boxDone = TextureManager.getInstance().getNonCachedBitmap("dailyspin_done");
		switch(day)
		{
		case 1 : 
		{
			day1Claim.setVisibility(View.INVISIBLE);
			day1image.setImageBitmap(boxDone);
			day1rewardamount.setVisibility(View.INVISIBLE);
			day1rewardiamge.setVisibility(View.INVISIBLE);
			claimed1.bringToFront();
			claimed1.setVisibility(View.VISIBLE);
			break;
		}
		case 2 : 
		{
			day2Claim.setVisibility(View.INVISIBLE);
			day2image.setImageBitmap(boxDone);
			day2rewardamount.setVisibility(View.INVISIBLE);
			day2rewardiamge.setVisibility(View.INVISIBLE);
			claimed2.bringToFront();
			claimed2.setVisibility(View.VISIBLE);
			break;
		}
		case 3 : 
		{
			day3Claim.setVisibility(View.INVISIBLE);
			day3image.setImageBitmap(boxDone);
			day3rewardamount.setVisibility(View.INVISIBLE);
			day3rewardiamge.setVisibility(View.INVISIBLE);
			claimed3.bringToFront();
			claimed3.setVisibility(View.VISIBLE);
			break;
		}
		case 4 : 
		{
			day4Claim.setVisibility(View.INVISIBLE);
			day4image.setImageBitmap(boxDone);
			day4rewardamount.setVisibility(View.INVISIBLE);
			day4rewardiamge.setVisibility(View.INVISIBLE);
			claimed4.bringToFront();
			claimed4.setVisibility(View.VISIBLE);
			break;
		}
		case 5: 
		{
			Bitmap day1anim = TextureManager.getInstance().getNonCachedBitmap("jackpotspin01");
			day5image.setImageBitmap(day1anim);
			day5rewardamount.setVisibility(View.INVISIBLE);
			day5rewardiamge.setVisibility(View.INVISIBLE);
			claimed5.bringToFront();
			claimed5.setVisibility(View.INVISIBLE);
			break;
		}
		default :
		{
			//Do nothing
		}
		}
	}

	/**
	 * Locks every button, swaps the fifth slot's reward image background to the spin animation and
	 * starts it; AnimationCounter then reveals vi when it is set, or the reward string otherwise.
	 */
	private void playJackPotAnimation(StoreVirtualItem vi, String reward, int day)
	{
		disableAllButton();
		day5rewardamount.setVisibility(View.INVISIBLE);
		day5rewardiamge.setVisibility(View.VISIBLE);
		day5rewardiamge.setBackgroundResource(R.drawable.dailyspinanim);
		// The drawable set as background is read back as an AnimationDrawable, so the
		// dailyspinanim resource must be an animation list.
		spinAnimation = (AnimationDrawable) day5rewardiamge.getBackground();
		spinAnimation.start();
		// The reward is shown once the spin animation has run for five seconds
		new AnimationCounter(5000L, 5000L, vi, reward, day).start();
		// The jackpot sound plays only when music is enabled.
		if(TapFishSoundManager.getInstance().isMusicOn)
		{
			TapFishSoundManager.getInstance().playTickSound(R.raw.dailyspin_jackpot);
		}
	}

	/**
	 * Disables every button to stop double claims, maps the button tag to a day, then reads the
	 * slot's stored reward. For example, tag "day3" sets claimDay 3 and reads preference "day3";
	 * "coins_50" goes to claimedReward(3, "coins_50"). The default "-1" means nothing is stored,
	 * and the buttons are simply re-enabled.
	 */
	View.OnClickListener claimListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			v.setEnabled(false);
			disableAllButton();
			TFSharedPreferences pref =TFPreferencesManager.getDefaultSharedPreferences();
			int day = 0;
			String claimofDay = (String)v.getTag();
			if(claimofDay.equals("day1"))
			{
				day = 1;
				claimDay = 1;
				deductBucks = false;
			}
			else if(claimofDay.equals("day2"))
			{
				day = 2;
				claimDay = 2;
				deductBucks = false;
			}
			else if(claimofDay.equals("day3"))
			{
				day = 3;
				claimDay = 3;
				deductBucks = false;
			}
			else if(claimofDay.equals("day4"))
			{
				day = 4;
				claimDay = 4;
				deductBucks = false;
			}
			else if(claimofDay.equals("day5"))
			{
				day = 5;
				claimDay = 5;
			}	
			String reward = pref.getString(claimofDay, "-1");
			if(!reward.equals("-1"))
			{	
				String[] rewardInfo = DailySpinUtil.getSplitedStringwithDelimeter(reward, "_");
				if(!rewardInfo[0].equals("virtualitem"))
				{
					claimedReward(day,reward);
				}
				else
				{
					claimedReward(day, reward);
				}
			}
			else
			{
				enableAllButton();
			}
		}
	};

	/**
	 * Closes the popup unless an item download is running and closeDialog is false; the menu glow
	 * is re-checked on every tap.
	 */
	View.OnClickListener closeClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(spinPopupDialog != null)
			{
				if(viDownloaded)
				{
					spinPopupDialog.dismiss();
				}
				else
				{
					if(closeDialog)
					{
						spinPopupDialog.dismiss();
					}
				}
			}
			TapFishActivity.getActivity().checkMenuButtonToGlow();
		}
	};

	/**
	 * Passes the clicked view's tag to the info popup as an Integer.
	 */
	View.OnClickListener dayInfoClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			PopUpManager.getInstance().show(DailySpinInfoPopup.class, (Integer)v.getTag());
		}
	};
	
	/**
	 * Jackpot button. It reads the price from the config's custom attributes with
	 * Integer.parseInt, which throws if that value is missing or not numeric. It then rebuilds the
	 * fifth-slot reward from the stored JSON and saves it, for example "coins_500". After that, a
	 * free day-five claim, a paid confirmation or the not-enough-bucks dialog follows.
	 */
	View.OnClickListener fifthDaySpinClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			disableAllButton();
			TFSharedPreferences pref =TFPreferencesManager.getDefaultSharedPreferences();
			String JackPotPrice = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("dailySpinJackpotPrice");
			final int jackpotPrice = Integer.parseInt(JackPotPrice); 
			String fifthDayReward = "";
			DailySpinData fifthDayData = DailySpinUtil.populateFifthDayData(DailySpinUtil.jsonStringForDailySpin);
			if(fifthDayData.getType().equals("virtualitem"))
			{
				fifthDayReward = fifthDayData.getVirtualitemID();
			}
			else
			{
				fifthDayReward = ""+fifthDayData.getAmount();
			}
			pref.putString("DAILYSPIN_FIFTH_DAYDATA",  fifthDayData.getType()+"_"+fifthDayReward);

			// Free path: today is day five and "day5" is not yet marked claimed, so the stored
			// slot value is awarded without a charge.
			if( DailySpinUtil.getToday()  ==  5  &&  	! pref.getString("day5", "-1").equals("null") ) 
			{
				deductBucks = false;
				claimDay = 5;
				claimedReward(5,day5Data);
			}  
			else if(UserManager.getInstance().isEnoughBucks(jackpotPrice))
			{
				DialogManager.getInstance().show(String.format("Are you sure you want to spend %d fishbucks for Jackpot Spin today?",jackpotPrice), "",  "Ok", "Cancel", true,true, 
						new DialogNotificationListener()
				{
					@Override
					public void onOk()
					{
						deductBucks = true;
						claimDay = 5;
						TFSharedPreferences pref =TFPreferencesManager.getDefaultSharedPreferences();
						DialogManager.getInstance().hide();
						// The paid spin awards the data saved just above, falling back to day5Data
						// only if that key is absent.
						claimedReward(5,pref.getString("DAILYSPIN_FIFTH_DAYDATA",day5Data));
						String data[] = DailySpinUtil.getSplitedStringwithDelimeter(day5Data, "_");
						if(!data[0].equals("virtualitem"))
						{
							if(fifthDaySpinBtn != null)
							{
								fifthDaySpinBtn.setText("Jackpot Spin");
							}
						}
					}

					@Override
					public void onDismiss()
					{
						// When Ok was pressed, the claim flow re-enables the buttons itself, so
						// dismiss leaves them alone.
						if(DialogManager.getInstance().isOkPressed)
						{
							//Do nothing
						}
						else
						{
							enableAllButton();
						}
					}

					@Override
					public void onCancel()
					{
						DialogManager.getInstance().hide();
						fifthDaySpinBtn.setEnabled(true);
						enableAllButton();
					}

					@Override
					public void onClose()
					{
						//Do nothing
					}
				});  
			}
			else
			{
				TapFishUtil.showNoCurrencyDialog(true, notEnoughCurrency);
			}
		}
	};


	/**
	 * Always swallows menu and search. Back, on key-down only, is swallowed while the spin runs or
	 * a download is pending; otherwise it passes through and the dialog handles it.
	 */
	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener()
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			boolean consume = false;
			if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
			{
				consume = true;
			}
			else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if(spinAnimation != null && spinAnimation.isRunning())
				{
					consume = true;
				}
				else if(!viDownloaded)
				{
					consume = true;
				}
				else if(spinPopupDialog != null && spinPopupDialog.isShowing())
				{
					consume = false;
				}
			}
			return consume;
		}
	};


	/**
	 * Teardown on any close: recycles the uncached background, closes the helper dialogs, restores
	 * game input, updates the glow flag, then nulls the fields. setMenuButtonGlowStatus must run
	 * before destroyObjects because it reads the claim buttons that destroyObjects clears.
	 */
	DialogInterface.OnDismissListener dailySpinDismiss = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			if(mainBkgrnd != null && !mainBkgrnd.isRecycled())
			{
				mainBkgrnd.recycle();
				mainBkgrnd = null;
			}
			DailySpinDialog.onDestroy();
			DialogManager.getInstance().hide();
			DailySpinDialog.getInstance().hide();
			TapFishActivity.getActivity().EnableAllOperations();
			setMenuButtonGlowStatus();
			TapFishActivity.getActivity().checkMenuButtonToGlow();
			destroyObjects();
		}
	};

	public static void onDestroy()
	{

	}

	/**
	 * cancel also dismisses the dialog, so the dismiss listener runs the full teardown.
	 */
	public void hide()
	{
		if(spinPopupDialog != null && spinPopupDialog.isShowing())
		{
			spinPopupDialog.cancel();
		}
	}

	/**
	 * Null-guarded because callbacks can arrive after destroyObjects has cleared the buttons.
	 */
	private void enableAllButton()
	{
		if(day1Claim != null)
		{
			day1Claim.setEnabled(true);
		}
		if(day2Claim != null)
		{
			day2Claim.setEnabled(true);
		}
		if(day3Claim != null)
		{
			day3Claim.setEnabled(true);
		}
		if(day4Claim != null)
		{
			day4Claim.setEnabled(true);
		}
		if(fifthDaySpinBtn != null)
		{	
			fifthDaySpinBtn.setEnabled(true);
		}
		if(closeBtn != null)
		{
			closeBtn.setEnabled(true);
		}
	}

	/**
	 * Locks every claim button, the jackpot button and the close button while a claim is running;
	 * enableAllButton undoes it.
	 */
	private void disableAllButton()
	{
		if(day1Claim != null)
		{
			day1Claim.setEnabled(false);
		}
		if(day2Claim != null)
		{
			day2Claim.setEnabled(false);
		}
		if(day3Claim != null)
		{
			day3Claim.setEnabled(false);
		}
		if(day4Claim != null)
		{
			day4Claim.setEnabled(false);
		}
		if(fifthDaySpinBtn != null)
		{	
			fifthDaySpinBtn.setEnabled(false);
		}
		if(closeBtn != null)
		{
			closeBtn.setEnabled(false);
		}
	}

	/**
	 * Drops the dialog, views, bitmaps and animation so nothing is kept after dismissal. The
	 * static glow flags, the title texts and the info buttons are left as they are.
	 */
	private void destroyObjects()
	{
		spinPopupDialog  = null;
		inflater  = null;
		view  = null;
		closeBtn  = null;
		fifthDaySpinBtn  = null;
		day1rewardamount  = day2rewardamount  = day3rewardamount  = day4rewardamount  = day5rewardamount  = null;
		claimText  =  null;
		day5Data = "";
		clickedView  = null;
		day1rewardiamge  = day2rewardiamge  = day3rewardiamge  = day4rewardiamge  = day5rewardiamge  = null;
		day1image  = day2image  = day3image  = day4image  = day5image  = null;
		claimed1  = claimed2  = claimed3  = claimed4  = claimed5  = null;
		boxDone  = null;
		boxQuestionMark  = null;
		rewardBitmap  = null;
		spinAnimation  = null;
		day1Claim  = day2Claim  = day3Claim  = day4Claim  = null;
		downloadSpinner  = null;
		mainWindow  = null;
		mainBkgrnd  = null;
		donwloadView = null;
	}

	/**
	 * One-shot timer whose interval equals its duration, so its work happens in onFinish; the item
	 * or reward string and the day are captured when the spin starts.
	 */
	class AnimationCounter extends CountDownTimer
	{
		StoreVirtualItem vi = null;
		String reward = "";
		int day = 0;
		public AnimationCounter(long millisInFuture, long countDownInterval, StoreVirtualItem vi, String reward, int day)
		{
			super(millisInFuture, countDownInterval);
			this.vi  =  vi;
			this.reward  = reward;
			this.day = day;
		}
		@Override
		public void onFinish()
		{
			if(spinAnimation != null && spinAnimation.isRunning())
			{
				spinAnimation.stop();
			}
			// Read before any award, so it reflects whether "day5" was already marked claimed when
			// the spin ends.
			String value = TFPreferencesManager.getDefaultSharedPreferences().getString("day5", "-1");
			if(reward != null && vi == null)
			{
				String[] rewardInfo = DailySpinUtil.getSplitedStringwithDelimeter(reward, "_");
				// A reward string without "_", such as "coins", gives one part and leads to the
				// error dialog.
				if(rewardInfo != null && rewardInfo.length >= 2)
				{
					showWinningMessage(rewardInfo[0], rewardInfo[1]);
				}
				else
				{
					DialogManager.getInstance().show("Error in reward data. Please contact customer service." ,"DailySpin Reward" , "Ok", "", true, false, new DownloadDialogListner());
				}
			}
			else if(vi != null)
			{
				// Local items are shown at once; other items first reuse an existing download
				// directory, flush it if its images fail the check, then download.
				if(vi.isLocal())
				{
					showWinningMessage(vi, DailySpinUtil.RewardAddedinTank,day);
				}
				else
				{
					setItemPathIfDirectoryAlreadyExist(vi);
					if(TapFishUtil.checkImagesDownloadedarenotCorrect(vi))
					{
						Gapi.getInstance().flushItemPath(vi);
						GapiLog.e("DAILY SPIN", vi.getName()+" item does not have proper images in directory so deleting directory and item path is set to EMPTY_STRING");
					}
					Gapi.getInstance().storeItemPath(new VirtualitemDownloader(day), vi);
				}
			}
			if(value.equals("null") && fifthDaySpinBtn!=null)
			{
				fifthDaySpinBtn.setText("Jackpot Spin");
			}
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}
	}

	/**
	 * Points the item at an already unpacked download directory when one exists. The path is the
	 * app's download folder followed by the resource id with "$" removed, so id "$12" gives
	 * ".../download12". If that directory is missing, the path is cleared so a new download runs.
	 */
	private void setItemPathIfDirectoryAlreadyExist(StoreVirtualItem vi)
	{
		if( vi != null && ! vi.isLocal() )
		{
			StoreResourceModel rm = vi.getResourceForType("default_zip");
			if( rm != null )
			{
				String pathofVI = "/data/data/com.zaldano.dreamfishseasons/download"+rm.getId().replace("$", "");
				File file = new File( pathofVI );
				if( file.exists() &&  file.isDirectory() && !rm.getId().equals("") )
				{
					vi.setPath(pathofVI);
				}
				else
				{ 
					vi.setPath("");
				}
			}
		}
	}

	/**
	 * Download listener for one item reward; it toggles viDownloaded, closeDialog and the overlay,
	 * and on success shows the item dialog for the day it captured.
	 */
	private class VirtualitemDownloader implements StoreItemListener
	{
		int day  = 0;
		public VirtualitemDownloader(int day)
		{
			this.day  = day;
		}
		@Override
		public void onCancel()
		{
			viDownloaded = true;
		}

		@Override
		public void onDownloadingStart()
		{
			// Set false so back is consumed and the close button is blocked while the overlay is
			// shown.
			viDownloaded = false;
			if(donwloadView != null)
			{
				donwloadView.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onFail(IStoreItemModel vi, Constants.StatusType statusType,	String message)
		{
			if( spinAnimation != null  &&  spinAnimation.isRunning() )
			{
				spinAnimation.stop();
			}
			viDownloaded = true;
			// The network error is shown only while the overlay still exists, so a popup that has
			// already been torn down stays silent.
			if(donwloadView != null)
			{
				donwloadView.setVisibility(View.INVISIBLE);
				GapiLog.e("DAILY_SPIN", new RuntimeException("DAILY_SPIN: " + message));
				DialogManager.getInstance().show("Your item could not be downloaded due to network Problems.", "Daily Spin Reward", "OK", "", true, false, new DownloadDialogListner());
			}
			closeDialog = true;
			enableAllButton();
		}

		@Override
		public void onSuccess(IStoreItemModel vi, String path)
		{
			final StoreVirtualItem rewardVI = (StoreVirtualItem) vi;
			rewardVI.setPath(path);
			// Files that arrive but fail the image check are flushed and the path cleared, so the
			// next claim downloads again.
			if(TapFishUtil.checkImagesDownloadedarenotCorrect(rewardVI))
			{
				DialogManager.getInstance().show("Unable to download reward item images." ,"DailySpin Reward" , "Ok", "", true, false, new DownloadDialogListner());
				rewardVI.setPath("");
				Gapi.getInstance().flushItemPath(rewardVI);
				enableAllButton();
				if(donwloadView != null)
				{
					donwloadView.setVisibility(View.INVISIBLE);
				}
				viDownloaded = true;
				closeDialog = true;
			}
			else
			{
				if(donwloadView != null)
				{
					donwloadView.setVisibility(View.INVISIBLE);
				}
				viDownloaded = true;
				closeDialog =  true;
				// Cleared so the item dialog cannot be held back by the running-animation check.
				dontShowMessage = false;
				showWinningMessage(rewardVI,false, day);
			}
		}
	}

	public static boolean shouldSpinButtonGlow() 
	{
		return shouldSpinButtonGlow;
	}

	public static void setShouldSpinButtonGlow(boolean shouldSpinButtonGlow) 
	{
		DailySpinPopup.shouldSpinButtonGlow = shouldSpinButtonGlow;
	}

	/**
	 * Turns the static glow off only when none of the four claim buttons is visible and no
	 * day-five reward is pending; it never turns the glow on.
	 */
	public void setMenuButtonGlowStatus()
	{
		final int visibile = View.VISIBLE;
		if(day1Claim != null && day2Claim != null && day3Claim != null && day4Claim != null)
		{
			if( !(day1Claim.getVisibility() == visibile) && !(day2Claim.getVisibility() == visibile) && !(day3Claim.getVisibility() == visibile)
					&& !(day4Claim.getVisibility() == visibile) && !isDay5Reward)
			{
				shouldSpinButtonGlow = false;
			}
		}
	}

	public static boolean isDay5() 
	{
		return isDay5Reward;
	}

	public static void setDay5(boolean isDay5Reward) 
	{
		DailySpinPopup.isDay5Reward = isDay5Reward;
	}

	/**
	 * Handles the item dialog buttons. On a free claim both handlers mark the slot claimed; on a
	 * bought one they animate the price spent. Only onCancel places the item through
	 * addVirtualItemRewardinInTankorInventory.
	 */
	private class ShowViWinningDialog extends DailySpinDialogListener
	{
		public ShowViWinningDialog(StoreVirtualItem vi) 
		{
			super(vi);
		}

		@Override
		public void onOk(DailySpinDialog dialog) 
		{
			TFSharedPreferences pref =TFPreferencesManager.getDefaultSharedPreferences();
			DailySpinDialog.getInstance().hide();
			// A background reward is added to the background table only when the lookup returns
			// -1, so a repeated win adds no duplicate row.
			if(vi.getStoreName().equalsIgnoreCase("Backgrounds"))
			{

				long backgroundId = TapFishDataHelper.getInstance().getBackgroundID(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId());
				if(backgroundId == -1)
				{
					BackgroundDB backgroundDB = new BackgroundDB();
					backgroundDB.storeID = vi.getStoreVisibleId();
					backgroundDB.categoryID = vi.getCategorVisibleId();
					backgroundDB.virtualItemID = vi.getVirtualItemId();
					TapFishDataHelper.getInstance().insertBackground(backgroundDB);
				}
			}

			if(deductBucks)
			{
				if(TapFishSoundManager.getInstance().isMusicOn)
				{
					TapFishSoundManager.getInstance().stopAllTickSounds();
					TapFishSoundManager.getInstance().playTickSound(R.raw.dailyspin_reward);
				}
				String JackPotPrice = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("dailySpinJackpotPrice");
				int jackpotPrice = Integer.parseInt(JackPotPrice);
				new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", ""+(-jackpotPrice), (GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "bucks");
				FlurryHandler.logFlurryEventJackpotSpin(jackpotPrice);
				deductBucks = false;
			}
			else
			{
				if(claimDay == 5)
				{
					if(TapFishSoundManager.getInstance().isMusicOn)
					{
						TapFishSoundManager.getInstance().stopAllTickSounds();
						TapFishSoundManager.getInstance().playTickSound(R.raw.dailyspin_reward);
					}
				}
				// The claimed marker is written for day five too, but only days 1 to 4 switch to
				// the done box.
				pref.putString( String.format("day%d", claimDay) , "null");
				if(claimDay < 5)
				{
					setDoneImage(claimDay);
				}
			}	
			if(dialog != null)
			{
				dialog.hide();
			}
			enableAllButton();
		}

		@Override
		public void onCancel(DailySpinDialog dialog)
		{
			TFSharedPreferences pref =TFPreferencesManager.getDefaultSharedPreferences();
			DailySpinUtil.addVirtualItemRewardinInTankorInventory(vi);
			DailySpinDialog.getInstance().hide();
			if(deductBucks)
			{
				if(TapFishSoundManager.getInstance().isMusicOn)
				{
					TapFishSoundManager.getInstance().stopAllTickSounds();
					TapFishSoundManager.getInstance().playTickSound(R.raw.dailyspin_reward);
				}
				String JackPotPrice = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("dailySpinJackpotPrice");
				int jackpotPrice = Integer.parseInt(JackPotPrice);
				new TFRewardAnimationHandler().awardAnimation("reward_bucks_anim", ""+(-jackpotPrice), (GameUIManager.screenWidth/2.0F), (GameUIManager.screenHeight/2.0F), "bucks");
				FlurryHandler.logFlurryEventJackpotSpin(jackpotPrice);
				deductBucks = false;
			}
			else
			{
				if(claimDay == 5)
				{
					if(TapFishSoundManager.getInstance().isMusicOn)
					{
						TapFishSoundManager.getInstance().stopAllTickSounds();
						TapFishSoundManager.getInstance().playTickSound(R.raw.dailyspin_reward);
					}
				}
				pref.putString( String.format("day%d", claimDay) , "null");
				if(claimDay < 5)
				{
					setDoneImage(claimDay);
				}
				// The label is reset only once "day5" reads as claimed; the default "1" keeps an
				// unset key from matching.
				if( claimDay == 5 && pref.getString("day5", "1").equals("null") && fifthDaySpinBtn != null)
				{
					fifthDaySpinBtn.setText("Jackpot Spin");
				}
			}

			if(dialog != null)
			{
				dialog.hide();
			}
			enableAllButton();
		}
		/**
		 * Closing the dialog any other way re-enables the buttons and drops a pending bought-spin
		 * flag.
		 */
		@Override
		public void onDismiss()
		{
			enableAllButton();
			deductBucks = false;
		}
	}
}
