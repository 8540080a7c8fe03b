/*
 * Shows a modal popup that summarizes the current tank's happiness. It draws bars and percentages
 * for love, hunger, cleanliness, plants and decoration, a thermometer offset, a needle gauge for
 * the total, and up to five daily-visit markers. The constructor builds and shows the dialog at
 * once, records itself as the static instance and fills the views through populateUi. Each button
 * click goes through hide() and then either puts the main activity into a tool mode, opens a store
 * item, opens the temperature dialog or shows help. Closing the dialog fires the dismiss listener,
 * which unregisters the popup from PopUpManager and re-enables game input unless the thermostat
 * path asked it not to.
 */
package com.zaldano.dreamfishseasons.popup.happiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.TapFishHelpFullScreen;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.MenuOptionsEnum;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.popup.TapFishPopUp;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.dreamfishseasons.popup.store.StoreManager;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.text.DateFormatSymbols;
import java.util.List;

/**
 * One onClick serves every button: the constructor registers this object as the listener for all
 * eleven buttons, and the switch in onClick has one case for each of them.
 */
public class HappinessDialogue extends TapFishPopUp implements View.OnClickListener {

	/**
	 * Set in the constructor. The dismiss listener clears it only while it still refers to the
	 * dismissed instance, so a newer popup's reference survives an older popup's dismissal.
	 */
	private static HappinessDialogue happinessDialogueObject = null;
	private LayoutInflater layoutInflater = null;
	private View view = null;

	private TextView happinessTopTextView = null;
	private ImageView hungerBar = null;
	private ImageView cleanlinessBar = null;
	private TextView hungerTv = null;
	private TextView hungerPercentTv = null;
	private TextView hungryTv = null;
	private Button foodBtn = null;
	private Button foodBrickBtn = null;
	private Button cleanTankBtn = null;
	private Button algaeBtn = null;

	private TextView cleanlinessTv = null;
	private TextView cleanlinessPercentTV = null;
	private TextView dirtyTv = null;
	private TextView tempPercentTV = null;
	private ImageView thermometer = null;
	private ImageView loveBar = null;
	private Button thermostatBtn = null;
	private Button happinessBtn = null;

	private TextView plantsTv = null;
	private TextView plantsPercentTv = null;
	private ImageView platnsBar = null;
	private Button plantsBtn = null;

	private TextView decorationPercentTv = null;
	private TextView decorationTv = null;
	private ImageView decorationBar = null;
	private Button decorationBtn = null;

	private TextView visitTv = null;
	private TextView lovePercentTv = null;
	private TextView lovedTv = null;
	private TextView vistitPercentTv = null;
	private Dialog happinessDialog = null;
	private Button closeButton = null;
	private Button helpButton = null;
	private Button loveBtn = null;
	private ImageView needle = null;
	/**
	 * Five fixed slots, matched by index to the id arrays in the constructor; populateUi fills
	 * them in the order of the attendance list.
	 */
	private TextView[] dailyVisitsTv = new TextView[5];
	private TextView totalHappiness = null;
	private ImageView[] dailyVisitsImageView = new ImageView[5];
	/**
	 * Set only by the thermostat button so that the dismiss listener leaves game input disabled
	 * while the temperature dialog takes over.
	 */
	private boolean keepOperationsDisabled = false;

	/**
	 * Returns the most recently constructed instance. It is null before the first construction and
	 * is cleared when that instance is dismissed.
	 */
	public static HappinessDialogue getInstance() {
		return happinessDialogueObject;
	}

	public HappinessDialogue() {
		happinessDialogueObject = this;

		happinessDialog = new Dialog(BaseActivity.getContext(),
				R.style.Transparent);
		// The cast requires BaseActivity.getContext() to return an Activity; any other Context
		// throws ClassCastException here.
		layoutInflater = (LayoutInflater) ((Activity) BaseActivity.getContext())
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.happiness_dialog, null);
		// The content is laid out at a fixed 800x480 and later resized to the screen by
		// ViewFactory.scaleView before the dialog is shown.
		happinessDialog.setContentView(view, new RelativeLayout.LayoutParams(
				800, 480));
		// onDismess is an instance field initializer, which Java runs before the constructor body,
		// so the listener is already non-null here.
		happinessDialog.setOnDismissListener(onDismess);
		loveBtn = (Button) happinessDialog.findViewById(R.id.loveBtn);
		happinessTopTextView = (TextView) happinessDialog.findViewById(R.id.topBarTv);
		hungerBar = (ImageView) happinessDialog.findViewById(R.id.hungerBar);
		cleanlinessBar = (ImageView) happinessDialog
				.findViewById(R.id.cleanlinessBar);
		hungerTv = (TextView) happinessDialog.findViewById(R.id.hungerTv);
		hungerPercentTv = (TextView) happinessDialog
				.findViewById(R.id.hungerPercentTv);
		hungryTv = (TextView) happinessDialog.findViewById(R.id.hungryTv);
		foodBtn = (Button) happinessDialog.findViewById(R.id.foodBtn);
		foodBrickBtn = (Button) happinessDialog.findViewById(R.id.foodBrickBtn);
		cleanTankBtn = (Button) happinessDialog
				.findViewById(R.id.cleanTankBtn);
		algaeBtn = (Button) happinessDialog.findViewById(R.id.algaeBtn);

		cleanlinessTv = (TextView) happinessDialog
				.findViewById(R.id.cleanlinessTv);
		cleanlinessPercentTV = (TextView) happinessDialog
				.findViewById(R.id.cleanlinessPercentTv);
		dirtyTv = (TextView) happinessDialog.findViewById(R.id.dirtyTv);
		tempPercentTV = (TextView) happinessDialog
				.findViewById(R.id.tempPercentTv);
		thermometer = (ImageView) happinessDialog
				.findViewById(R.id.thermometer);
		loveBar = (ImageView) happinessDialog.findViewById(R.id.loveBar);
		thermostatBtn = (Button) happinessDialog
				.findViewById(R.id.thermostatBtn);
		happinessBtn = (Button) happinessDialog.findViewById(R.id.happinessBtn);

		plantsTv = (TextView) happinessDialog.findViewById(R.id.plantsTv);
		plantsPercentTv = (TextView) happinessDialog.findViewById(R.id.plantsPercentTv);
		platnsBar = (ImageView) happinessDialog.findViewById(R.id.plantsBar);
		plantsBtn = (Button) happinessDialog.findViewById(R.id.plantsBtn);

		decorationPercentTv = (TextView) happinessDialog
				.findViewById(R.id.decorationPercentTv);
		decorationTv = (TextView) happinessDialog
				.findViewById(R.id.decorationTv);
		decorationBar = (ImageView) happinessDialog
				.findViewById(R.id.decorationBar);
		decorationBtn = (Button) happinessDialog
				.findViewById(R.id.decorationBtn);

		visitTv = (TextView) happinessDialog.findViewById(R.id.vistTv);
		lovedTv = (TextView) happinessDialog.findViewById(R.id.lovedTV);
		lovePercentTv = (TextView) happinessDialog
				.findViewById(R.id.lovePercentTv);
		needle = (ImageView) happinessDialog.findViewById(R.id.needleImg);
		vistitPercentTv = (TextView) happinessDialog
				.findViewById(R.id.visitPercetnTv);
		closeButton = (Button) happinessDialog.findViewById(R.id.closeButton);
		helpButton = (Button) happinessDialog.findViewById(R.id.helpButton);
		totalHappiness = (TextView) happinessDialog.findViewById(R.id.totalHappiness);
		GameUIManager gameUIManager = new GameUIManager();
		int ids[] = { R.id.visit1Tv, R.id.visitTv2, R.id.visitTv3,
				R.id.visit4Tv, R.id.visitTv5 };
		int imageIds[] = { R.id.visit1, R.id.visit2, R.id.visit3, R.id.visit4,
				R.id.visit5 };
		// Every daily-visit slot starts hidden; populateUi makes visible only as many slots as
		// there are attendance entries, up to five.
		for (int i = 0; i < 5; i++) {
			dailyVisitsTv[i] = (TextView) happinessDialog.findViewById(ids[i]);
			dailyVisitsImageView[i] = (ImageView) happinessDialog
					.findViewById(imageIds[i]);
			dailyVisitsTv[i].setVisibility(View.GONE);
			dailyVisitsImageView[i].setVisibility(View.GONE);
			gameUIManager.setTypeFace(dailyVisitsTv[i]);
		}
		
		// The title comes from the current tank, so TankManager must already have a current tank
		// when the popup is constructed.
		happinessTopTextView.setText(TankManager.getInstance().getCurrentTank().getName() + " - Happiness");

		gameUIManager.setTypeFace(lovePercentTv);
		gameUIManager.setTypeFace(lovedTv);
		gameUIManager.setTypeFace(happinessTopTextView);
		gameUIManager.setTypeFace(hungerTv);
		gameUIManager.setTypeFace(hungerPercentTv);
		gameUIManager.setTypeFace(hungryTv);
		gameUIManager.setTypeFace(cleanlinessTv);
		gameUIManager.setTypeFace(cleanlinessPercentTV);
		gameUIManager.setTypeFace(dirtyTv);
		gameUIManager.setTypeFace(tempPercentTV);
		gameUIManager.setTypeFace(plantsTv);
		gameUIManager.setTypeFace(plantsPercentTv);
		gameUIManager.setTypeFace(decorationTv);
		gameUIManager.setTypeFace(plantsPercentTv);
		gameUIManager.setTypeFace(decorationPercentTv);
		gameUIManager.setTypeFace(decorationTv);
		gameUIManager.setTypeFace(visitTv);
		gameUIManager.setTypeFace(vistitPercentTv);
		gameUIManager.setTypeFace(totalHappiness);

		foodBtn.setOnClickListener(this);
		foodBrickBtn.setOnClickListener(this);
		cleanTankBtn.setOnClickListener(this);
		algaeBtn.setOnClickListener(this);
		thermostatBtn.setOnClickListener(this);
		happinessBtn.setOnClickListener(this);
		decorationBtn.setOnClickListener(this);
		plantsBtn.setOnClickListener(this);
		loveBtn.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		// The views are filled first, then scaled to the screen, and only then is the dialog
		// shown, so the first frame already holds the data.
		populateUi();
		ViewFactory.getInstance().scaleView(view);
		happinessDialog.show();
	}

	/**
	 * Runs however the dialog closes, including through hide(), which cancels it. It unregisters
	 * the popup from PopUpManager and re-enables game input, unless the temperature dialog is
	 * being opened in its place.
	 */
	private DialogInterface.OnDismissListener onDismess = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Unregistering here, rather than in hide(), also covers dismissals that do not go
			// through hide(), such as back-button cancellation.
			PopUpManager.getInstance().removeFromMap(HappinessDialogue.class);
			destroyAllViews();
			if (happinessDialogueObject == HappinessDialogue.this) {
				happinessDialogueObject = null;
			}
			if (!keepOperationsDisabled && TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().EnableAllOperations();
			}
		}
	};

	/**
	 * Drops the references to the text, bar and button views. hide() calls this, and after it
	 * populateUi can no longer run on this instance.
	 */
	private void destroyAllViews() {
		happinessTopTextView = null;
		hungerBar = null;
		cleanlinessBar = null;
		hungerTv = null;
		hungerPercentTv = null;
		hungryTv = null;
		foodBtn = null;
		foodBrickBtn = null;
		cleanTankBtn = null;
		algaeBtn = null;

		cleanlinessTv = null;
		cleanlinessPercentTV = null;
		dirtyTv = null;
		tempPercentTV = null;
		thermometer = null;
		loveBar = null;
		thermostatBtn = null;
		happinessBtn = null;

		plantsTv = null;
		plantsPercentTv = null;
		platnsBar = null;
		plantsBtn = null;

		decorationPercentTv = null;
		decorationTv = null;
		decorationBar = null;
		decorationBtn = null;

		visitTv = null;
		lovePercentTv = null;
		lovedTv = null;
		vistitPercentTv = null;
		totalHappiness  = null;
		closeButton = null;
		helpButton = null;
		loveBtn = null;
	}

	/**
	 * Reads each happiness score from the current tank and shrinks the matching bar's layout size
	 * in proportion. It also offsets the thermometer, animates the needle to the total score and
	 * lays out the daily-visit markers. It needs the view fields, so it must run before hide().
	 */
	public void populateUi() {
		Tank currentTank = TankManager.getInstance().getCurrentTank();
		int tank_love_percentage = currentTank.getLoveHappiness();
		RelativeLayout.LayoutParams layout_params = ((RelativeLayout.LayoutParams) loveBar
				.getLayoutParams());
		// Integer arithmetic scales the size found in the layout params: a 200 px love bar at 37%
		// becomes 200*37/100 = 74 px. Multiplying before dividing keeps small percentages from
		// rounding down to zero.
		layout_params.height = layout_params.height * tank_love_percentage
				/ 100;
		loveBar.setLayoutParams(layout_params);
		lovedTv.setText("" + tank_love_percentage +"%");

		int hunger_percentage = currentTank.getHungerHappiness();
		layout_params = ((RelativeLayout.LayoutParams) hungerBar
				.getLayoutParams());
		// Hunger and cleanliness bars shrink in width, while love, plants and decoration bars
		// shrink in height.
		layout_params.width = layout_params.width * hunger_percentage / 100;
		hungerBar.setLayoutParams(layout_params);
		hungerPercentTv.setText("" + hunger_percentage+"%");

		int cleanliness_percentage = currentTank.getCleanlinessHappiness();
		layout_params = ((RelativeLayout.LayoutParams) cleanlinessBar
				.getLayoutParams());
		layout_params.width = layout_params.width * cleanliness_percentage
				/ 100;
		cleanlinessBar.setLayoutParams(layout_params);
		cleanlinessPercentTV.setText("" + cleanliness_percentage+"%");

		int plants_percentage = currentTank.getPlantHappiness();
		layout_params = ((RelativeLayout.LayoutParams) platnsBar
				.getLayoutParams());
		layout_params.height = layout_params.height * plants_percentage / 100;
		platnsBar.setLayoutParams(layout_params);
		plantsPercentTv.setText("" + plants_percentage+"%");

		int decoration_percentage = currentTank.getDecorationHappiness();
		layout_params = ((RelativeLayout.LayoutParams) decorationBar
				.getLayoutParams());
		layout_params.height = layout_params.height * decoration_percentage
				/ 100;
		decorationBar.setLayoutParams(layout_params);
		decorationPercentTv.setText("" + decoration_percentage+"%");

		totalHappiness.setText("" + currentTank.getTankHappiness() + "%");

		// The thermometer's top margin is its height times the share of temperature happiness that
		// is missing. For example, a 120 px thermometer at 25% gets a margin of 120*(1-0.25) = 90
		// px.
		int tank_temperatur = currentTank.getTemperatureHappiness();

		((RelativeLayout.LayoutParams) thermometer.getLayoutParams()).topMargin = (int) ((((RelativeLayout.LayoutParams) thermometer
				.getLayoutParams()).height * (1.0F - tank_temperatur / 100.0F)));

		int tank_meter_rotate_angle = currentTank.getTankHappiness();

		// Clamping keeps out-of-range totals from swinging the needle past the ends of the dial.
		if (tank_meter_rotate_angle < 0) {
			tank_meter_rotate_angle = 0;
		}
		if (tank_meter_rotate_angle > 100) {
			tank_meter_rotate_angle = 100;
		}

		// Map 0..100 happiness onto a -45..45 degree needle sweep
		tank_meter_rotate_angle = (tank_meter_rotate_angle * 90) / 100;
		// Worked example: a total of 70 gives 70*90/100 = 63 and then 63-45 = 18 degrees; 0 maps
		// to -45 and 100 maps to 45.
		tank_meter_rotate_angle -= 45;

		// Each time, the needle sweeps from the empty end at -45 degrees to the target angle,
		// pivoting on its own centre for one linear second. setFillAfter keeps it at the final
		// angle once the animation ends.
		RotateAnimation anim = new RotateAnimation(-45, tank_meter_rotate_angle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1000);
		anim.setFillAfter(true);
		needle.setAnimation(anim);

		List<DailyAttendenceByDate> attendenceList = DailyVisitsUtil
				.getInstance().getAttendaceList();
		int count = 0;
		// With more than five entries only five are laid out. The markers share a 108 px span, so
		// four entries give 108/3 = 36 px steps: text margins of 31, 67, 103 and 139. A single
		// entry gets no spacing.
		int attendenceCount = attendenceList.size();
		int sepration = 0;
		int imageViewMargin = 30;
		int imageTextViewMargin = 31;

		if (attendenceCount > 0) {

			if (attendenceCount > 5) {
				attendenceCount = 5;
			}
			if (attendenceCount > 1) {
				sepration = 108 / (attendenceCount - 1);
			}
		}

		// Entries are used in list order, and the break stops at the five available slots even
		// when the list is longer.
		for (DailyAttendenceByDate attendance : attendenceList) {
			if (count >= 5) {
				break;
			}
			dailyVisitsTv[count].setVisibility(View.VISIBLE);
			dailyVisitsImageView[count].setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams) dailyVisitsTv[count].getLayoutParams()).topMargin = imageTextViewMargin
					+ count * sepration;
			((RelativeLayout.LayoutParams) dailyVisitsImageView[count].getLayoutParams()).topMargin = imageViewMargin
					+ count * sepration;

			// Date is formatted as month-day
			String[] formatedDate = attendance.getDate().split("-");
			// The month number is 1-based and indexes the default locale's month names. For "3-14"
			// the label is "14" plus the first three letters of the third month's name. A
			// non-numeric or out-of-range month throws here.
			String monthString = new DateFormatSymbols().getMonths()[Integer
					.parseInt(formatedDate[0]) - 1];
			monthString = monthString.substring(0, 3);
			dailyVisitsTv[count].setText(formatedDate[1] + " " + monthString);
			// Each visit shows the present drawable if attendance was recorded for that date and
			// the absent drawable otherwise.
			if (attendance.isPresent()) {
				Drawable myIcon = BaseActivity
						.getContext()
						.getResources()
						.getDrawable(R.drawable.present);
				dailyVisitsImageView[count].setImageDrawable(myIcon);
			} else {
				Drawable myIcon = BaseActivity
						.getContext()
						.getResources()
						.getDrawable(R.drawable.absent);
				dailyVisitsImageView[count].setImageDrawable(myIcon);
			}
			count++;
		}

	}

	@Override
	public void show() {
		// Re-shows the existing dialog; the constructor already shows it once.
		happinessDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Every case ends by closing this popup, directly or through openHelp.
		switch (v.getId()) {
		case R.id.closeButton:
			hide();
			break;
		case R.id.foodBtn:

			// The tool buttons (food, clean, love) act only when the main activity exists. They
			// set its game state and toolbar before closing, and when there is no activity the
			// popup stays open.
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().setToolOptionClicked(true);
				StoreController.getInstance().viShowing=false;
				TapFishBaseActivity.getActivity().setFishEggOpenedFromTool(false);
				FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.FOOD);
				TapFishBaseActivity.getActivity().setGameState(FishGameConstants.FEED_SELECTED);
				TapFishBaseActivity.getActivity().setToolbarBackground(R.layout.food_option_pressed);
				hide();
			}
			break;
		case R.id.foodBrickBtn:
			// The store buttons close the popup first and log the event, then open the store only
			// if the main activity exists. The store's back button is hidden, so the user cannot
			// return from the store to this popup.
			hide();
			destroyAllViews();
			FlurryHandler.logFlurryEventDF_Hapiness("DF_Happiness_Open_Foodbrick_Store");
			if (TapFishBaseActivity.getActivity() != null) {
				StoreManager storeManager = TapFishBaseActivity
						.getActivity().getStoreManager();
				storeManager.setBackButtonVisibility(false);
				storeManager.isVisible = false;
				storeManager
				.showStoreItemFromUSerMessage(StoreController
						.getInstance().foodBrickId);
			}
			break;
		case R.id.cleanTankBtn:
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().setToolOptionClicked(true);
				FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.CLEAN);
				StoreController.getInstance().viShowing=false;
				TapFishBaseActivity.getActivity().setFishEggOpenedFromTool(false);
				TapFishBaseActivity.getActivity().setGameState(FishGameConstants.CLEAN_SELECTED);
				TapFishBaseActivity.getActivity().setToolbarBackground(R.layout.clean_option_pressed);
				hide();
			}
			break;
		case R.id.algaeBtn:
			hide();
			destroyAllViews();
			FlurryHandler.logFlurryEventDF_Hapiness("DF_Happiness_Open_Algaeeater_Store");
			if (TapFishBaseActivity.getActivity() != null) {
				StoreManager storeManager = TapFishBaseActivity
						.getActivity().getStoreManager();
				storeManager.setBackButtonVisibility(false);
				storeManager.isVisible = false;
				storeManager.showItem(StoreController
						.getInstance().fishEggId,
						7, 54, false);
			}
			break;
		// Input is disabled before the temperature dialog opens. This popup is closed first,
		// without re-enabling input, whether or not an activity exists.
		case R.id.thermostatBtn:
			// The flag must be set before hide(), which cancels the dialog, so that the dismiss
			// listener sees it and skips re-enabling input.
			keepOperationsDisabled = true;
			hide();
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().DisableAllOperations();
			}
			PopUpManager.getInstance().show(TemperatureSettingsDialog.class,
					TankManager.getInstance().getCurrentTank());

			break;
		case R.id.happinessBtn:
			hide();
			destroyAllViews();
			FlurryHandler.logFlurryEventDF_Hapiness("DF_Happiness_Open_Thermostat_Store");
			if (TapFishBaseActivity.getActivity() != null) {
				StoreManager storeManager = TapFishBaseActivity
						.getActivity().getStoreManager();
				storeManager.setBackButtonVisibility(false);
				storeManager.isVisible = false;
				storeManager.showItem(StoreController
						.getInstance().decorationId,
						109, 100, false);
			}
			break;
		case R.id.loveBtn:
			if (TapFishBaseActivity.getActivity() != null) {
				TapFishBaseActivity.getActivity().setToolOptionClicked(true);
				FlurryHandler.logFlurryEventMenuMostClicks(MenuOptionsEnum.LOVE);
				StoreController.getInstance().viShowing=false;
				TapFishBaseActivity.getActivity().setFishEggOpenedFromTool(false);
				TapFishBaseActivity.getActivity().setGameState(FishGameConstants.POINTER_SELECTED);
				// The love touch is applied right away, and then the pointer game state remains in
				// effect after the popup closes.
				TankManager.getInstance().loveTouch();
				hide();
			}
			break;
		case R.id.plantsBtn:
			hide();
			destroyAllViews();
			FlurryHandler.logFlurryEventDF_Hapiness("DF_Happiness_Open_Plant_Store");
			if (TapFishBaseActivity.getActivity() != null) {
				StoreManager storeManager = TapFishBaseActivity
						.getActivity().getStoreManager();
				storeManager.setBackButtonVisibility(false);
				storeManager.isVisible = false;
				storeManager
				.showStoreItemFromUSerMessage(StoreController
						.getInstance().plantId);
			}
			break;
		case R.id.decorationBtn:
			hide();
			destroyAllViews();
			FlurryHandler.logFlurryEventDF_Hapiness("DF_Happiness_Open_Decoration_Store");
			if (TapFishBaseActivity.getActivity() != null) {
				StoreManager storeManager = TapFishBaseActivity
						.getActivity().getStoreManager();
				storeManager.setBackButtonVisibility(false);
				storeManager.isVisible = false;
				storeManager
				.showStoreItemFromUSerMessage(StoreController
						.getInstance().decorationId);
			}
			break;
		case R.id.helpButton:
			openHelp();
			break;
		}

	}

	private void openHelp() {
		String helpUrl = null;
		try {
			// The help path comes from the server-supplied custom attribute "happinessHelpUrl". It
			// falls back to the bundled default page when the attribute is null or blank, or when
			// any exception occurs, for example if the config response has not loaded.
			helpUrl = GapiConfig.getInstance().responseObject
					.getCustomAttributesMap().get("happinessHelpUrl");
			if(helpUrl == null){
				helpUrl = "/help/happiness_meter.html";
			}else{
				if(helpUrl.trim().length() == 0){
					helpUrl = "/help/happiness_meter.html";
				}
			}
		} catch (Exception e) {
			helpUrl = "/help/happiness_meter.html";
		}
		
		
		// The path, from the config or the fallback, is appended to the configured base URL. The
		// help screen opens before this popup closes.
		String fhelpUrl = GapiConfig.getInstance()
				.getM_TapFish_Base_URL() + helpUrl;
		TapFishHelpFullScreen.getInstance().show(fhelpUrl, "Happiness Help");
		hide();
	}

	@Override
	public void hide() {
		if (happinessDialog != null) {
			// cancel() dismisses the dialog, which fires onDismess. The check keeps a second
			// hide() from cancelling a dialog that is already closed.
			if (happinessDialog.isShowing()) {
				happinessDialog.cancel();
			}
		}
		// This flag is cleared even when the dialog was not showing, so calling hide() again is
		// harmless.
		PopUpManager.getInstance().isDetailPopupShowing = false;
		destroyAllViews();
	}

}
