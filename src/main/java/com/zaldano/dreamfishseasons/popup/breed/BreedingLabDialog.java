/*
 * Builds and runs one shared breeding dialog with two tabs, breeding lab and mystery lab, each
 * supplied as a view by its own tab singleton built on a BreedManager store. Callers get the
 * instance through getInstance and call show with BREEDING_TANKS or MYSTERY_TANKS. show first
 * makes sure breedable fish resources are downloaded, which a preference flag records, then marks
 * the chosen tab button, swaps that tab's view into the container and shows the dialog. Tab clicks
 * swap views in the same container. Cancelling destroys both tabs' objects and drops the
 * singleton, so the next getInstance inflates fresh views.
 */
package com.zaldano.dreamfishseasons.popup.breed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.BreedManager;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @BreedingController class acts as a main controller of the breeding.Conatains the Breeding Lab and Mystery Lab Buttons.
 * 
 */

public class BreedingLabDialog
{
	/**
	 * Kept until the dialog is cancelled or destroyObject runs; either one sets it back to null.
	 */
	private static BreedingLabDialog breedingController = null;
	/**
	 * Tab indexes accepted by show; any other value selects no tab and adds no view, though the
	 * dialog is still shown.
	 */
	public static final int BREEDING_TANKS = 1;
	public static final int MYSTERY_TANKS = 2;

	Button btnBreedingLab = null;
	Button btnMysteryLab = null;
	Button btnClose = null;

	View controllerView = null;
	RelativeLayout breedContainer = null;

	/**
	 * Tab view now inside breedContainer; every switch removes it before adding the next, so the
	 * container holds one tab view at a time.
	 */
	View breedView = null;
	Dialog breedDialog = null;

	/**
	 * Set true just before the dialog is shown and false on cancel, dismissal or cancelDialog; it
	 * stays false while a download runs and after a download failure.
	 */
	public boolean isbreedingLabDialogShowing = false;
	private View.OnClickListener breedingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// The pressed background marks the selected tab and the other button goes back to
			// normal; the mystery listener below does the mirror image.
			btnBreedingLab.setBackgroundResource(R.drawable.button_normal_pressed);
			btnMysteryLab.setBackgroundResource(R.drawable.button_normal);
			breedContainer.removeView(breedView);

			// The tab object comes from getInstance with the breeding lab store, and its view
			// takes the place of the one just removed.
			breedView = BreedLabTab.getInstance(BreedManager.getInstance().breedingLabStore).getBreedView();
			breedContainer.addView(breedView);
		}
	};

	private View.OnClickListener mysteryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			btnBreedingLab.setBackgroundResource(R.drawable.button_normal);
			btnMysteryLab.setBackgroundResource(R.drawable.button_normal_pressed);
			breedContainer.removeView(breedView);

			breedView = BreedMysteryLabTab.getInstance(BreedManager.getInstance().mysteryLabStore).getBreedView();
			breedContainer.addView(breedView);
		}
	};

	/**
	 * OnCancelListenerof dialog
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0)
		{
			// Cleanup on cancel re-enables the game's items, tears down both tabs, empties the
			// container and drops the singleton, so a later getInstance builds a new dialog
			// instead of reusing these views.
			if (TapFishBaseActivity.getActivity() != null)
			{
				TapFishBaseActivity.getActivity().setItemsEnabled();
			}
			clearBreedAndMysteryViews();
			breedContainer.removeAllViews();

			breedingController = null;
			isbreedingLabDialogShowing = false;
			TapFishUtil.callSystemGCAndFinalization();
		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)

		{
			// Closing is ignored while BreedManager reports a button click; otherwise the click
			// listeners are removed from the breed and cancel buttons, so further taps on them do
			// nothing, and then the dialog is dismissed.
			if (!BreedManager.getInstance().isButtonClicked())
			{
				BreedManager.getInstance().setButtonClicked(false);
				if (BreedManager.getInstance().getBreedBtn() != null)
				{
					BreedManager.getInstance().getBreedBtn().setOnClickListener(null);
				}

				if (BreedManager.getInstance().getCancelBtn() != null)
				{
					BreedManager.getInstance().getCancelBtn().setOnClickListener(null);
				}
				dismissDialog();
			}
		}
	};

	/**
	 * dismiss Listener of dialog
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface arg0)
		{
			// Runs after every dismissal, including the one that cancel causes, so the breed count
			// update and the re-enabling in dismissDialog happen however the dialog closes.
			dismissDialog();
		}

	};

	/**
	 * Listener for the one-button failure notices: OK hides the message dialog, and dismissal
	 * hides the download progress dialog.
	 */
	private DialogNotificationListener unableToPreview = new DialogNotificationListener() {

		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss()
		{
			DownloadResourcesDialog.getInstance().hide();
		}

		@Override
		public void onCancel()
		{
		}

		@Override
		public void onClose()
		{
		}
	};

	/**
	 * breeding Lab controller constructor
	 */
	private BreedingLabDialog()
	{
		// The context from BaseActivity must be an Activity, because it is cast to one to look up
		// the parent view.
		LayoutInflater layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(BaseActivity.getContext().LAYOUT_INFLATER_SERVICE);

		controllerView = layoutInflater.inflate(R.layout.breedmanager, (ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.game));

		btnBreedingLab = (Button) controllerView.findViewById(R.id.breeding_lab);
		btnBreedingLab.setOnClickListener(breedingClickListener);

		btnMysteryLab = (Button) controllerView.findViewById(R.id.mystery_lab);
		btnMysteryLab.setOnClickListener(mysteryClickListener);

		btnClose = (Button) controllerView.findViewById(R.id.breed_closeBtn);
		btnClose.setOnClickListener(closeClickListener);

		breedContainer = (RelativeLayout) controllerView.findViewById(R.id.breed_container_layout);

		breedDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent);
		// Fade animation by default; during the tutorial it is replaced with no animation.
		breedDialog.getWindow().getAttributes().windowAnimations = R.style.DialogfadeAnimation;
		if (TutorialController.getInstance().isInTutorial())
		{
			breedDialog.getWindow().getAttributes().windowAnimations = R.style.noAnimation;
		}
		// Both listeners are attached here, so cancel runs the cleanup in onCancelListener and
		// every dismissal runs dismissDialog.
		breedDialog.setContentView(controllerView);
		breedDialog.setOnCancelListener(onCancelListener);
		breedDialog.setOnDismissListener(onDismissListener);
	}

	/**
	 * Shows the lab dialog with the tab selected by index.
	 * 
	 * @param index
	 */
	public void show(final int index)
	{
		// The dialog may appear at once or only after a download succeeds; the folklore check
		// below runs either way and hides both tab buttons on this shared instance before any
		// later asynchronous show.
		TapFishUtil.callSystemGCAndFinalization();
		downloadBreedableFishes(index);
		if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
		{
			disableBreedingLabButton();
			disableMysteryLabButton();
		}

	}

	/**
	 * Hides and disables the button, so in the folklore activity the user cannot switch tabs.
	 */
	private void disableBreedingLabButton()
	{
		btnBreedingLab.setVisibility(View.GONE);
		btnBreedingLab.setEnabled(false);
	}

	private void disableMysteryLabButton()
	{
		btnMysteryLab.setVisibility(View.GONE);
		btnMysteryLab.setEnabled(false);
	}

	/**
	 * Creates the instance on first use, or again after cancel or destroyObject has set it to
	 * null.
	 */
	public static BreedingLabDialog getInstance()
	{
		if (breedingController == null)
		{
			breedingController = new BreedingLabDialog();
		}
		return breedingController;
	}

	/**
	 * Call this Function to dismiss the dialog
	 */
	private void dismissDialog()
	{
		// dismissDialog updates the breed count, then cancels the dialog. Cancel also runs the
		// registered cancel listener, which does the teardown. It then re-enables all operations
		// and resets both tabs' timeBetweenBreed to 0.
		if (TapFishBaseActivity.getActivity() != null)
		{
			TapFishBaseActivity.getActivity().setBreedCount();
		}

		if (breedDialog != null)
		{
			breedDialog.cancel();
		}

		if (TapFishBaseActivity.getActivity() != null)
		{
			TapFishBaseActivity.getActivity().EnableAllOperations();
		}

		isbreedingLabDialogShowing = false;
		BreedLabTab.timeBetweenBreed = 0;
		BreedMysteryLabTab.timeBetweenBreed = 0;

	}

	/**
	 * call this Function to cancel the dialog
	 */
	public void cancelDialog()
	{
		// The flag is cleared first; cancel then runs the cancel listener and, through the
		// dismissal, dismissDialog.
		isbreedingLabDialogShowing = false;
		if (breedDialog != null)
		{
			breedDialog.cancel();
		}
	}

	private void clearBreedAndMysteryViews()
	{
		// Each tab's instance is destroyed before the tab class's static onDestory runs;
		// getInstance is called with the same stores used when the tabs were shown.
		BreedLabTab.getInstance(BreedManager.getInstance().breedingLabStore).destroyAllObjects();
		BreedMysteryLabTab.getInstance(BreedManager.getInstance().mysteryLabStore).destroyAllObjects();

		BreedLabTab.onDestory();
		BreedMysteryLabTab.onDestory();
	}

	/**
	 * @return the controller view
	 */
	public View getTutorialContainer()
	{
		// Root inflated in the constructor, holding the tab buttons, the close button and the tab
		// container.
		return controllerView;
	}

	/**
	 * This Function will download breedable fishes before showing BreedingLab DL
	 */
	private void downloadBreedableFishes(final int index)
	{
		// The flag defaults to false, so the download check runs until one run finds nothing to
		// fetch or a download succeeds; after that the last else branch shows the dialog directly.
		final TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		boolean isAlreadyDownloaded = prefs.getBoolean("isBreedableFishDownloaded", false);

		if (!isAlreadyDownloaded)
		{
			ArrayList<StoreVirtualItem> itemsToDownload = new ArrayList<StoreVirtualItem>();
			itemsToDownload = TapFishDataHelper.getInstance().getBreedableFishesToDownload(itemsToDownload);
			// With an empty download list, or inside the folklore activity, the dialog is shown at
			// once without downloading. The flag is set only for the game's own empty list: the
			// folklore activity lists its own fish and downloads nothing.
			boolean inFolkloreActivity = TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName());
			if (itemsToDownload.size() <= 0 || inFolkloreActivity)
			{
				isbreedingLabDialogShowing = true;
				if (!inFolkloreActivity)
				{
					prefs.putBoolean("isBreedableFishDownloaded", true);
				}
				// Same tab selection as in the download-success and already-downloaded branches;
				// the literals 1 and 2 equal BREEDING_TANKS and MYSTERY_TANKS.
				switch (index)
				{
				case 1:
					btnBreedingLab.setBackgroundResource(R.drawable.button_normal_pressed);
					btnMysteryLab.setBackgroundResource(R.drawable.button_normal);
					// Removing the old view first also matters because addView rejects a view that
					// still has a parent.
					if (breedView != null)
					{
						breedContainer.removeView(breedView);
						breedView = null;
					}
					breedView = BreedLabTab.getInstance(BreedManager.getInstance().breedingLabStore).getBreedView();
					breedContainer.addView(breedView);
					if (TutorialController.getInstance().isInTutorial())
					{
						// Only the breeding tab reports to the tutorial, and only once the dialog
						// is on screen, passing the tab view and the dialog under the keys
						// BreedView and BreedDialog.
						breedDialog.setOnShowListener(new DialogInterface.OnShowListener() {

							@Override
							public void onShow(DialogInterface dialog)
							{
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("BreedView", breedView);
								params.put("BreedDialog", breedDialog);
								TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.BreedingControllerShown, params);
							}
						});
					}
					break;
				case 2:
					btnBreedingLab.setBackgroundResource(R.drawable.button_normal);
					btnMysteryLab.setBackgroundResource(R.drawable.button_normal_pressed);

					if (breedView != null)
					{
						breedContainer.removeView(breedView);
						breedView = null;
					}
					breedView = BreedMysteryLabTab.getInstance(BreedManager.getInstance().mysteryLabStore).getBreedView();
					breedContainer.addView(breedView);
					break;
				}
				if (breedDialog != null)
				{
					breedDialog.show();
				}
			}
			else
			{
				// The download runs with a progress dialog; the lab is shown, and the flag saved,
				// only from onDownloadSuccess.
				DownloadResourcesDialog.getInstance().downloadResources(itemsToDownload, "Downloading Breedable Fish...", new DownloadResourcesListener() {

					@Override
					public void onDownloadSuccess()
					{
						isbreedingLabDialogShowing = true;
						prefs.putBoolean("isBreedableFishDownloaded", true);
						switch (index)
						{
						case BREEDING_TANKS:
							btnBreedingLab.setBackgroundResource(R.drawable.button_normal_pressed);
							btnMysteryLab.setBackgroundResource(R.drawable.button_normal);
							if (breedView != null)
							{
								breedContainer.removeView(breedView);
								breedView = null;
							}
							breedView = BreedLabTab.getInstance(BreedManager.getInstance().breedingLabStore).getBreedView();
							breedContainer.addView(breedView);
							if (TutorialController.getInstance().isInTutorial())
							{
								breedDialog.setOnShowListener(new DialogInterface.OnShowListener() {

									@Override
									public void onShow(DialogInterface dialog)
									{
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put("BreedView", breedView);
										params.put("BreedDialog", breedDialog);

										TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.BreedingControllerShown, params);

									}
								});
							}
							break;
						case MYSTERY_TANKS:
							btnBreedingLab.setBackgroundResource(R.drawable.button_normal);
							btnMysteryLab.setBackgroundResource(R.drawable.button_normal_pressed);

							if (breedView != null)
							{
								breedContainer.removeView(breedView);
								breedView = null;
							}
							breedView = BreedMysteryLabTab.getInstance(BreedManager.getInstance().mysteryLabStore).getBreedView();
							breedContainer.addView(breedView);
							break;
						}
						if (breedDialog != null)
						{
							breedDialog.show();
						}

					}

					@Override
					public void onDownloadStart()
					{
					}

					@Override
					public void onDownloadFailure(final String error)
					{
						// Failure handling is posted to the main looper, so the message dialogs
						// and the re-enabling run on the UI thread.
						Handler mainHandler = new Handler(Looper.getMainLooper());

						mainHandler.post(new Runnable() {
							@Override
							public void run()
							{
								// There are three outcomes: a no-space error, matched ignoring
								// case, gives an OK-only notice; no network gives a retry prompt;
								// anything else gives a server notice. Each case re-enables the
								// game, and the lab dialog stays unshown with
								// isbreedingLabDialogShowing false.
								if (error != null && error.equalsIgnoreCase("No space left on device"))
								{
									DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, unableToPreview);

									if (TapFishBaseActivity.getActivity() != null)
									{
										TapFishBaseActivity.getActivity().setItemsEnabled();
										TapFishBaseActivity.getActivity().EnableAllOperations();
									}
								}
								else if (!TapFishUtil.isConnectedToInternet())
								{
									DialogNotificationListener connectionListener = new DialogNotificationListener() {

										@Override
										public void onOk()
										{
											DialogManager.getInstance().hide();

											// Retry restarts the whole check with the same tab
											// index and reads the preference flag and the download
											// list again.
											downloadBreedableFishes(index);
										}

										@Override
										public void onDismiss()
										{
											DialogManager.getInstance().hide();
										}

										@Override
										public void onCancel()
										{
											DialogManager.getInstance().hide();

										}

										@Override
										public void onClose()
										{
										}
									};

									// The progress dialog is hidden before the retry prompt
									// appears; in the other two cases it is hidden only when their
									// notice is dismissed through unableToPreview.
									DownloadResourcesDialog.getInstance().hide();
									DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, connectionListener);
									if (TapFishBaseActivity.getActivity() != null)
									{
										TapFishBaseActivity.getActivity().setItemsEnabled();
										TapFishBaseActivity.getActivity().EnableAllOperations();
									}
								}
								else
								{
									DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.", "Unable to connect", "OK", null, true, false, unableToPreview);
									if (TapFishBaseActivity.getActivity() != null)
									{
										TapFishBaseActivity.getActivity().setItemsEnabled();
										TapFishBaseActivity.getActivity().EnableAllOperations();
									}
								}
							}
						});

					}
				}, true);
			}
		}
		else
		{
			// Flag already set: the download helper is not consulted, and the tab is selected and
			// shown at once.
			isbreedingLabDialogShowing = true;
			switch (index)
			{
			case BREEDING_TANKS:
				btnBreedingLab.setBackgroundResource(R.drawable.button_normal_pressed);
				btnMysteryLab.setBackgroundResource(R.drawable.button_normal);
				if (breedView != null)
				{
					breedContainer.removeView(breedView);
					breedView = null;
				}
				breedView = BreedLabTab.getInstance(BreedManager.getInstance().breedingLabStore).getBreedView();
				breedContainer.addView(breedView);
				if (TutorialController.getInstance().isInTutorial())
				{
					breedDialog.setOnShowListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog)
						{
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("BreedView", breedView);
							params.put("BreedDialog", breedDialog);

							TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.BreedingControllerShown, params);

						}
					});
				}
				break;
			case MYSTERY_TANKS:
				btnBreedingLab.setBackgroundResource(R.drawable.button_normal);
				btnMysteryLab.setBackgroundResource(R.drawable.button_normal_pressed);

				if (breedView != null)
				{
					breedContainer.removeView(breedView);
					breedView = null;
				}
				breedView = BreedMysteryLabTab.getInstance(BreedManager.getInstance().mysteryLabStore).getBreedView();
				breedContainer.addView(breedView);
				break;
			}
			if (breedDialog != null)
			{
				breedDialog.show();
			}

		}
	}

	/**
	 * Drops the singleton without cancelling or clearing the dialog; the next getInstance builds a
	 * new one.
	 */
	public static void destroyObject()
	{
		breedingController = null;
	}
}
