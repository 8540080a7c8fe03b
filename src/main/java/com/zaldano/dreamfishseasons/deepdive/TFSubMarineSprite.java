/*
 * Drives the deep-dive submarine sprite in the tank, from its entry to its return with rewards.
 * startSubmarine moves it to the centre, then showPopUp shows a first-time dialog or the tap
 * prompt, and randomAnimation makes it wander and respond to touch. downloadItems fetches the
 * collectible resources before startDeepDive swims it off screen and opens TFDeepDiveActivity.
 * unloadSubmarine brings it back with a bitmap picked by dive count, then downloads resources and
 * asks for rewards, and goSubmarineToHomeAnimation removes it from the tank. The ticket count
 * field is drawn as a badge and is copied into the event statistics by updateSubmarine, while
 * dialog and activity work is posted to the main looper.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.DownloadResourcesDialog;
import com.zaldano.dreamfishseasons.common.DownloadResourcesListener;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.deepdive.animation.TFDeepDiveEventAnimations;
import com.zaldano.dreamfishseasons.deepdive.handler.TFSubMarineListener;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.state.SubmarineRewards;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUp;
import com.zaldano.dreamfishseasons.popup.DeepDiveTalkingPopUpBig;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;

public class TFSubMarineSprite extends Sprite {

	/**
	 * Read and written through isTappable and setTappable; randomAnimation sets it to true, and so
	 * does the failure path of downloadItems.
	 */
	private boolean	isTapped			= false;
	/**
	 * onDraw draws the "Tap me!" bubble only while this is true, the deep-dive tutorial is not
	 * completed and the ticket count is above zero.
	 */
	private boolean	showTapMePopUp			= false;

	/**
	 * Number shown in the badge. Any value of zero or less hides the badge and the tap bubble, and
	 * updateSubmarine reports it as no open tickets.
	 */
	private int		noOfTicketsContain	= 0;

	/**
	 * The bitmap argument is not passed on: super receives null, and setNormalBitmap then sets the
	 * default submarine image. The bubble and badge backgrounds are loaded once here, and onDraw
	 * reloads the badge background if it has been recycled.
	 */
	public TFSubMarineSprite(Bitmap bitmap, float x, float y) {
		super(null, x, y, 0.0f);

		paint = new Paint();
		setAnchor(0.0f);
		setScale(0.8f);

		tapMe = TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("popup_tapsub"));
		noBg = TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("number_bg"));
		setNormalBitmap();
	}

	private void setNormalBitmap() {

		setBitmap(TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("defaultsubmarine1")));
	}

	/**
	 * Writes the ticket state into the first row of the event_statistics table and then saves the
	 * whole event state. A count of zero or less stores status false with 0 tickets and resets the
	 * field to 0, so a count of -2 becomes 0. Nothing is written when there is no event handler,
	 * no current state or no rows.
	 */
	public void updateSubmarine() {

		if (EventHandler.getInstance() != null) {
			EventState eventState = EventHandler.getInstance().getCurrentEventState();
			if (eventState != null) {
				EventStatistics stateTable = (EventStatistics) eventState.getStateTable("event_statistics");
				if (stateTable.isEmpty() == false) {
					EventStatistics.EventStatisticsTuple tuple = stateTable.get(0);

					if (getNoOfTicketsContain() <= 0) {
						tuple.setSubmarineStatus(false);
						tuple.setNoOfticketsOpen(0);
						setNoOfTicketsContain(0);
					}
					else {
						tuple.setSubmarineStatus(true);
						tuple.setNoOfticketsOpen(getNoOfTicketsContain());
					}
					// Saving the state is what makes the row changes above last; the tuple setters
					// only change the row in memory.
					EventHandler.getInstance().updateEventState(eventState);
				}
			}
		}

	}

	/**
	 * Bubble and badge background bitmaps, already scaled by TapFishUtil.scaledBitmap.
	 */
	private Bitmap	tapMe;
	private Bitmap	noBg;

	@Override
	public void onDraw(Canvas canvas) {
		// The scale is set back to 0.8 on every frame before the base sprite draws.
		setScale(0.8f);
		super.onDraw(canvas);

		if (getNoOfTicketsContain() > 0) {
			canvas.save();
			try {
				// Makes sure a usable bitmap is in place, because its width and height below set
				// where the bubble and badge go. A failure here is only logged.
				if (currentBitmap == null || currentBitmap.isRecycled()) {

					currentBitmap = TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("defaultsubmarine1"));
				}
				currentBitmap.getHeight();

			}
			catch (Exception e) {
				GapiLog.e("SubMarine", e);
			}

			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(TapFishUtil.getScaledXLowerResolutionDevices(20f));
			paint.setAntiAlias(true);
			paint.setTypeface(new GameUIManager().getFontTypeFace());

			// The scale is applied around the sprite's current point, so the badge and bubble grow
			// with the user's preferred size but stay anchored to the sprite. canvas.restore at
			// the end undoes it.
			canvas.scale(1.0f * GameUIManager.getAspectRatioXWithUserPreferedSize(), 1.0f * GameUIManager.getAspectRatioYWithUserPreferedSize(), getCurrentX(),  getCurrentY());

			// The bubble is drawn one full bitmap height above the sprite's y, which places it
			// clear of the submarine.
			int deepDiveFishBitmapGab = currentBitmap.getHeight();
			if (tapMe != null && !tapMe.isRecycled() && !DeepDiveEvent.isDeepDiveTutorialCompleted() && showTapMePopUp) {
				canvas.drawBitmap(tapMe, getCurrentX(), getCurrentY() - deepDiveFishBitmapGab, null);

				paint.setColor(Color.BLACK);
				// The text is drawn 30 px in from the bubble's left edge and halfway down its
				// height.
				canvas.drawText("Tap me!", getCurrentX() + 30, getCurrentY() - deepDiveFishBitmapGab + tapMe.getHeight() / 2, paint);
			}

			paint.setColor(Color.WHITE);

			if (getNoOfTicketsContain() < 0) {
				setNoOfTicketsContain(0);
			}
			if (noBg == null || noBg.isRecycled()) {
				noBg = TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("number_bg"));
			}

			// Two thirds of the bitmap size. For a bitmap 120 wide and 90 high, the badge sits 80
			// px right of x and 60 px above y when the sprite faces direction 0.
			final int widthGap = (int) (currentBitmap.getWidth() / 1.5f);
			final int heightGap = (int) (currentBitmap.getHeight() / 1.5f);

			if (direction == 0) {

				canvas.drawBitmap(noBg, getCurrentX() + widthGap, getCurrentY() - heightGap, null);
				// A two-digit count starts at a smaller scaled offset (8 instead of 14), so the
				// wider text still sits inside the badge.
				if (getNoOfTicketsContain() >= 10) {
					canvas.drawText("" + getNoOfTicketsContain(), getCurrentX() + widthGap + TapFishUtil.getScaledXLowerResolutionDevices(8), 
							getCurrentY() - heightGap + TapFishUtil.getScaledXLowerResolutionDevices(25), paint);
				}
				else {
					canvas.drawText("" + getNoOfTicketsContain(), getCurrentX() + widthGap + TapFishUtil.getScaledXLowerResolutionDevices(14), 
							getCurrentY() - heightGap + TapFishUtil.getScaledXLowerResolutionDevices(25), paint);
				}
			}
			else {
				// In any other direction the badge sits at the sprite's left x with the same
				// vertical gap.
				canvas.drawBitmap(noBg, getCurrentX() , getCurrentY() - heightGap, null);
				if (getNoOfTicketsContain() >= 10) {
					canvas.drawText("" + getNoOfTicketsContain(), getCurrentX() + TapFishUtil.getScaledXLowerResolutionDevices(8), 
							getCurrentY() - heightGap + TapFishUtil.getScaledXLowerResolutionDevices(25), paint);
				}
				else {
					canvas.drawText("" + getNoOfTicketsContain(), getCurrentX() + TapFishUtil.getScaledXLowerResolutionDevices(14), 
							getCurrentY() - heightGap + TapFishUtil.getScaledXLowerResolutionDevices(25), paint);
				}
			}

			canvas.restore();
		}

	}

	public boolean isTappable() {
		return isTapped;
	}

	public void setTappable(boolean isTapped) {
		this.isTapped = isTapped;
	}

	/**
	 * After the first time, which is known from a stored preference, this only shows the tap
	 * prompt and starts wandering. The first time, it shows the talking pop-up, and its Yes button
	 * does the same and also turns operations and clam touches back on.
	 */
	public void showPopUp() {
		TFSharedPreferences prefs = TFPreferencesManager.getDefaultSharedPreferences();
		final boolean isSubPopUpShown = prefs.getBoolean("IS_SUBMARINE_POPUP_SHOWN", false);
		if (isSubPopUpShown) {
			showTapMePopUp = true;
			randomAnimation();
		}
		else {

			// Scales the 350x200 reference size from an 800x480 screen, using the long side for
			// width and the short side for height. On a 1600x960 display this gives 700x400.
			int width = 350;
			int height = 200;
			int screenWidth = 0, screenHeight = 0;
			Display display = ((Activity) BaseActivity.getContext()).getWindowManager().getDefaultDisplay();
			screenWidth = Math.max(display.getWidth(), display.getHeight());
			screenHeight = Math.min(display.getWidth(), display.getHeight());
			width = width * screenWidth / 800;
			height = height * screenHeight / 480;

			try {
				currentBitmap.getWidth();
				currentBitmap.getHeight();

			}
			catch (Exception e) {
				GapiLog.e("SubMarine", e);
			}

			// The pop-up offset is given relative to the screen centre for x and relative to the
			// sprite's current y.
			int x = (int) (TapFishUtil.getScaledX(490) - GameUIManager.screenWidth / 2.0f);
			int y = (int) (TapFishUtil.getScaledY(155) - getCurrentY());

			PopUpManager.getInstance().show(DeepDiveTalkingPopUp.class, x, y, width, height, "Congrats, You've got a pearl!",
					"Are you ready for an adventure?", "Yes", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PopUpManager.getInstance().hide(DeepDiveTalkingPopUp.class);
							PopUpManager.getInstance().hide(DeepDiveTalkingPopUpBig.class);
							randomAnimation();
							showTapMePopUp = true;
							// Re-enables the operations that startSubmarine turned off, on the
							// main thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									TapFishActivity.getActivity().EnableAllOperations();
									TankManager.getInstance().getCurrentTank().getClamLayer().setTouchEnabled(true);

								}
							});

						}
					});
			// The flag is stored as soon as the pop-up is shown, not when Yes is tapped, so the
			// dialog comes up only once even if it is dismissed some other way.
			prefs.putBoolean("IS_SUBMARINE_POPUP_SHOWN", true);
		}
	}

	/**
	 * Moves the submarine to the center and then shows the pop-up.
	 */
	public void startSubmarine() {
		// User operations are turned off first, so the player cannot act while the submarine moves
		// to the centre.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				TapFishActivity.getActivity().DisableAllOperations();

			}
		});
		Animation animation = TFDeepDiveEventAnimations.getInstance().moveToCenterAnimation(this);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onStart(AnimationEvent animationEvent) {

			}

			@Override
			public void onEnd(AnimationEvent animationEvent) {

				// The pop-up is shown on the main thread, because the animation callback may run
				// on another thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						showPopUp();
					}
				});

			}
		});
		startAnimation(animation);
	}

	/**
	 * Puts the sprite into its idle state: marked tappable, default image, a random movement, and
	 * a touch listener. startDeepDive clears the listener again.
	 */
	public void randomAnimation() {
		isTapped = true;
		setBitmap(TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("defaultsubmarine1")));
		startAnimation(TFDeepDiveEventAnimations.getInstance().getRandomAnimation(this));
		setTouchListener(new TFSubMarineListener());
	}

	public void startDeepDive() {
		setTouchListener(null);
		// Direction 1 is used only when the sprite is already past the right edge. Otherwise it
		// faces 0, which also decides where onDraw places the badge.
		setDirection(this.getCurrentX() > GameUIManager.screenWidth ? 1 : 0);
		// The target is the right edge of the screen at mid-height, so the submarine leaves the
		// visible area before the activity starts.
		Animation animation = TFDeepDiveEventAnimations.getInstance().moveSpriteToDesiredPosition(this, GameUIManager.screenWidth, GameUIManager.screenHeight / 2.0f);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onStart(AnimationEvent animationEvent) {
			}

			@Override
			public void onEnd(AnimationEvent animationEvent) {

				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {

						TankManager.getInstance().getCurrentTank().createBubbleAnimation(false, true, true);
						// The unload flag is cleared before the dive activity opens.
						EventManager.getInstance().isSubReadyToUnload = false;
						Intent intent = new Intent((Activity) BaseActivity.getContext(), TFDeepDiveActivity.class);
						((Activity) BaseActivity.getContext()).startActivity(intent);

					}
				});
			}
		});
		
		startAnimation(animation);
	}

	// this method is used for setting bitmap of submarine
	// According to the current level of the super dive.
	public void unloadSubmarine() {

		EventHandler eventHandler = EventHandler.getInstance();
		int currentDive = 1;
		boolean isSuperDive = false;
		boolean wasFlee = false;
		// If monster is found. Don't unload.
		if (eventHandler != null) {
			// While the level detail records a monster as found, the submarine goes back to
			// wandering and nothing is unloaded.
			EventState currentEventState = eventHandler.getCurrentEventState();
			if (currentEventState != null) {
				DeepDiveLevelDetailTable table = (DeepDiveLevelDetailTable) currentEventState
						.getStateTable("deep_dive_level_detail");
				if (table.isEmpty() == false) {
					DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple detailsTuple = table.get(0);
					if (detailsTuple != null && detailsTuple.isMonsterFound() == true) {
						randomAnimation();
						return;
					}
				}
			}

		}

		Bitmap submarineBitmap = null;
		if (eventHandler != null) {
			DeepDiveEvent event = (DeepDiveEvent) eventHandler.getActiveEvent();
			if (event != null) {
				EventState currentEventState = eventHandler.getCurrentEventState();
				if (currentEventState != null) {
					SubmarineRewards rewards = (SubmarineRewards) currentEventState
							.getStateTable("submarine_rewards");
					if (rewards != null && rewards.size() > 0) {
						// The dive number is the number of stored reward rows, or the event's
						// reward count when there are none, plus one. With 2 reward rows the image
						// is defaultsubmarine3. A missing image falls back to defaultsubmarine1.
						currentDive = rewards.size();
					}
					else {
						currentDive = event.getCurrentDiveRewardCount();
					}
					currentDive++;
					isSuperDive = event.isWasSuperDive();
					wasFlee = event.isWasFlee();
				}
			}
		}

		submarineBitmap = TextureManager.getInstance().getBitmap("defaultsubmarine" + currentDive);
		if (submarineBitmap == null) {
			submarineBitmap = TextureManager.getInstance().getBitmap("defaultsubmarine1");
		}
		// A super dive swaps in the supersubmarine image with the same number, and a flee then
		// overrides both with defaultsubmarine2.
		if (isSuperDive) {
			submarineBitmap = TextureManager.getInstance().getBitmap("supersubmarine" + currentDive);
		}

		if (wasFlee) {
			currentDive = 2;
			submarineBitmap = TextureManager.getInstance().getBitmap("defaultsubmarine" + currentDive);
		}
		setBitmap(TapFishUtil.scaledBitmap(submarineBitmap));

		// Places the sprite just past the right edge and centred vertically, so the move-to-centre
		// animation brings it in from off screen.
		setPosition(GameUIManager.screenWidth, GameUIManager.screenHeight / 2.0f - this.getHeight() / 2.0f);
		Animation animation = TFDeepDiveEventAnimations.getInstance().moveToCenterAnimation(this);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onStart(AnimationEvent animationEvent) {

			}

			@Override
			public void onEnd(AnimationEvent animationEvent) {

				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {

						DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
						// The event is marked ready to unload before the download starts. Rewards
						// are fetched only on success, and a failure offers a retry.
						event.setReadyToUnload(true);
						downloadCollectableItems(new DownloadResourcesListener() {

							@Override
							public void onDownloadStart() {}

							@Override
							public void onDownloadSuccess() {
								UnloadRewards unloadRewards = UnloadRewards.getInstance();
								unloadRewards.getRewardedItems();
							}

							@Override
							public void onDownloadFailure(String error) {
								// Keeps a reference to this listener, so that Retry reruns the
								// download with the same success and failure handling.
								final DownloadResourcesListener retryListener = this;
								new Handler(Looper.getMainLooper()).post(new Runnable() {

									@Override
									public void run() {
										DownloadResourcesDialog.getInstance(true).hide();
										DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
												GapiConfig.getInstance().getMsgById("no_internet_connection"),
												GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true,
												new DialogNotificationListener() {

													@Override
													public void onOk() {
														DialogManager.getInstance().hide();
														downloadCollectableItems(retryListener);
													}

													@Override
													public void onDismiss() {
														DialogManager.getInstance().hide();
													}

													@Override
													public void onClose() {
														DialogManager.getInstance().hide();
													}

													@Override
													public void onCancel() {
														DialogManager.getInstance().hide();
													}
												});
									}
								});
							}
						});

					}

				});

			}

		});
		startAnimation(animation);

	}

	/**
	 * Returns the badge count that onDraw shows and updateSubmarine saves.
	 */
	public int getNoOfTicketsContain() {
		return noOfTicketsContain;
	}

	/**
	 * Sets the badge count. Values of zero or less are normalised to 0 by updateSubmarine.
	 */
	public void setNoOfTicketsContain(int noOfTicketsContain) {
		this.noOfTicketsContain = noOfTicketsContain;

	}

	/**
	 * Swims the sprite off the left edge at x -30. During the trip it shows the super or default
	 * image, and at the end it resets the image, removes the sprite from the tank's sub layer and
	 * clears the tank's submarine reference.
	 */
	public void goSubmarineToHomeAnimation(final boolean isSuper) {
		Animation animation = TFDeepDiveEventAnimations.getInstance().moveSpriteToDesiredPosition(this, -30.0f, GameUIManager.screenHeight / 2.0f);

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onStart(AnimationEvent animationEvent) {
				if (isSuper) {
					animationEvent.getSprite().setBitmap(
							TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("supersubmarine1")));
				}
				else {
					animationEvent.getSprite().setBitmap(
							TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("defaultsubmarine1")));
				}

			}

			@Override
			public void onEnd(AnimationEvent animationEvent) {
				animationEvent.getSprite().setBitmap(
						TapFishUtil.scaledBitmap(TextureManager.getInstance().getBitmap("defaultsubmarine1")));
				TankManager.getInstance().removeFromSubLayer(animationEvent.getSprite());
				TankManager.getInstance().getCurrentTank().setSubmarineExist(false);
				TankManager.getInstance().getCurrentTank().setSubmarine(null);
			}

		});
		startAnimation(animation);

	}

	/**
	 * Rebuilt by each call to downloadCollectableItems. While it is still null,
	 * wereAllCollectiblesDownloaded reports true.
	 */
	private ArrayList<Artifact>	collectibleItems	= null;

	/**
	 * Returns false as soon as one collectible is missing its bitmaps; an empty or unset list
	 * counts as fully downloaded.
	 */
	private boolean wereAllCollectiblesDownloaded() {
		boolean result = true;
		if (collectibleItems != null) {
			for (Artifact item : collectibleItems) {
				if (item.doBitmapsExist() == false) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Starts the dive only if every collectible's bitmaps are present after the download.
	 * Otherwise it goes through the failure path, which offers a retry. ticketsCount is used only
	 * to pass on to the retry call.
	 */
	public void downloadItems(final int ticketsCount) {
		downloadCollectableItems(new DownloadResourcesListener() {

			@Override
			public void onDownloadStart() {}

			@Override
			public void onDownloadSuccess() {
				if (wereAllCollectiblesDownloaded()) {
					// Operations and clam touches are turned off before the swim-out, so the tank
					// cannot be used while the activity is being launched.
					TapFishActivity.getActivity().DisableAllOperations();
					Tank currentTank = TankManager.getInstance().getCurrentTank();

					if (currentTank != null) {
						if (currentTank.getClamLayer() != null) {
							currentTank.getClamLayer().setTouchEnabled(false);
						}
					}
					startDeepDive();
				}
				else {
					onDownloadFailure("Some images could not be downloaded. Do you want to retry?");
				}
			}

			@Override
			public void onDownloadFailure(final String error) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {

						// The submarine becomes tappable again, so the player can try once more
						// after any failure.
						setTappable(true);

						// The error text is compared without regard to case. This one message gets
						// a single OK dialog; any other error gets the retry dialog.
						if (error != null && error.equalsIgnoreCase("No space left on device")) {
							DialogManager
									.getInstance()
									.show("No space left on device, Please either move your application to SD Card or uninstall some Third party application",
											"No space left", "OK", "", true, false, new DialogNotificationAdapter() {

												@Override
												public void onOk() {
													DialogManager.getInstance().hide();
												}
											});
						}
						else {
							DialogNotificationListener connectionListener = new DialogNotificationListener() {

								@Override
								public void onOk() {
									TapFishActivity.getActivity().DisableAllOperations();
									DialogManager.getInstance().hide();
									// Retry calls downloadItems again from the start, including
									// the check that all bitmaps exist.
									downloadItems(ticketsCount);
								}

								@Override
								public void onDismiss() {
									DialogManager.getInstance().hide();
									// Dismissing, closing or cancelling returns the tank's current
									// submarine to wandering and saves its ticket count again.
									if (TankManager.getInstance().getCurrentTank().getSubmarine() != null) {
										TankManager.getInstance().getCurrentTank().getSubmarine().setTappable(true);
										TankManager.getInstance().getCurrentTank().getSubmarine().randomAnimation();
										TankManager.getInstance().getCurrentTank().getSubmarine().updateSubmarine();
									}
								}

								@Override
								public void onClose() {
									DialogManager.getInstance().hide();
									if (TankManager.getInstance().getCurrentTank().getSubmarine() != null) {
										TankManager.getInstance().getCurrentTank().getSubmarine().setTappable(true);
										TankManager.getInstance().getCurrentTank().getSubmarine().randomAnimation();
										TankManager.getInstance().getCurrentTank().getSubmarine().updateSubmarine();
									}
								}

								@Override
								public void onCancel() {
									DialogManager.getInstance().hide();
									if (TankManager.getInstance().getCurrentTank().getSubmarine() != null) {
										TankManager.getInstance().getCurrentTank().getSubmarine().setTappable(true);
										TankManager.getInstance().getCurrentTank().getSubmarine().randomAnimation();
										TankManager.getInstance().getCurrentTank().getSubmarine().updateSubmarine();
									}
								}
							};

							DownloadResourcesDialog.getInstance(true).hide();
							DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"),
									GapiConfig.getInstance().getMsgById("no_internet_connection"),
									GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true, connectionListener);
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads the thumbnails and default zips of the non-local collectible items of the active collection.
	 * 
	 * @param listner
	 *            : callback that receives the download result.
	 */
	private void downloadCollectableItems(final DownloadResourcesListener listner) {
		// Collects the collectibles for levels 1 to 5 plus the general collectibles of the active
		// collection. Each one that maps to an ITEM artifact whose store item is not local adds a
		// thumbnail request and a default zip request. If the event handler or active event is
		// null, the listener is never called.
		ArrayList<ResourceDownloadRequest> resourceDownloadList = new ArrayList<ResourceDownloadRequest>();
		if (EventHandler.getInstance() != null) {
			DeepDiveEvent event = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if (event != null) {
				ArrayList<TargetCollection> targetCollectionList = event.getTargetCollection();
				if (targetCollectionList != null) {
					int collectionNo = event.getCollectionNo();
					// An out-of-range collection number queues nothing, and the listener is then
					// told the download succeeded.
					if (collectionNo < targetCollectionList.size()) {
						TargetCollection targetcollection = targetCollectionList.get(event.getCollectionNo());
						if (targetcollection != null) {
							collectibleItems = new ArrayList<Artifact>();
							if (targetcollection.getLevelWiseCollectibleItems() != null) {
								collectibleItems.addAll(targetcollection.getLevelWiseCollectibleItems()
										.getLevel1CollectibleItems());
								collectibleItems.addAll(targetcollection.getLevelWiseCollectibleItems()
										.getLevel2CollectibleItems());
								collectibleItems.addAll(targetcollection.getLevelWiseCollectibleItems()
										.getLevel3CollectibleItems());
								collectibleItems.addAll(targetcollection.getLevelWiseCollectibleItems()
										.getLevel4CollectibleItems());
								collectibleItems.addAll(targetcollection.getLevelWiseCollectibleItems()
										.getLevel5CollectibleItems());
								collectibleItems.addAll(targetcollection.getCollectibles());
								// for downloading thumbnails and "default" zips
								if (collectibleItems != null && collectibleItems.size() > 0) {
									for (Artifact collectibleItem : collectibleItems) {
										if (collectibleItem != null) {
											String artifactId = collectibleItem.getArtifactId();
											if (artifactId != null) {
												// The list entry supplies only the id; the type and
												// store item are read from the event's artifact map.
												Artifact artifact = event.getArtifacts().get(artifactId);
												if (artifact != null
														&& artifact.getType().equals(Artifact.Types.ITEM)) {

													StoreVirtualItem vItem = (StoreVirtualItem) artifact.getValue();
													if (vItem != null) {
														if (!vItem.isLocal()) {
															resourceDownloadList
																	.add(new ResourceDownloadRequest(
																			ResourceDownloader.ResourceType.THUMBNAIL, vItem));
															resourceDownloadList
																	.add(new ResourceDownloadRequest(
																			ResourceDownloader.ResourceType.DEFAULT_ZIP, vItem));
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}

				}

				// Fetch resources from server.
				if (resourceDownloadList.size() > 0) {
					// Any earlier dialog instance is destroyed, so the download starts with a new
					// dialog that reports to this listener.
					DownloadResourcesDialog.destroy();
					DownloadResourcesDialog
							.getInstance(true).downloadResources(listner, resourceDownloadList,
									"Downloading Resources ...", true);
				}
				else {
					// Nothing to download.
					listner.onDownloadSuccess();
				}
			}
		}
	}

	/**
	 * Read by callers to find out whether the tap bubble is turned on. onDraw also checks the
	 * tutorial state and the ticket count.
	 */
	public boolean isShowTapMePopUp() {
		return showTapMePopUp;
	}

	public void setIsShowTapMePopUp(boolean isShowTapMePopUp) {
		this.showTapMePopUp = isShowTapMePopUp;
	}

}
