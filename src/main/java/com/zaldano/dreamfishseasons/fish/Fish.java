package com.zaldano.dreamfishseasons.fish;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.SpriteSheetData;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.model.EventFishEvolutionProbabilities;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TableNameDB;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.fish.listener.FishListener;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.food.Food;
import com.zaldano.dreamfishseasons.foodbrick.FoodBrick;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the fish sprite.
 * 
 */
public class Fish extends Sprite implements TableNameDB {

	private static int durationInSpecialTrickAnimation = 0;

	// holds reference to fish graphics
	protected TextureManager textureManager = null;

	// Graphics Virtual item in store
	protected StoreVirtualItem virtualItem = null;

	// holds fish primary key in database
	private int primaryKey = 0;

	// fish name
	private String name = "";

	// fish birth time
	private long birthTime = 0;

	// hold last feed time
	private long lastFeedTime = 0;

	// holds tank id at which fish is assigned
	private int tankId = 0;

	// hunger bitmap
	private Bitmap hungerBitmap = null;

	// happy bitmap
	private Bitmap happyBitmap = null;

	// fish state 0 for Swim,1 for Hungry , 2 for Dead
	public int fishState = FishGameConstants.ALIVE;

	// fish moving state; no hunger bubble is shown if 0 or 5
	public int animationState = 0;

	// represents any food object associated the the fish
	public Food foodPacket = null;

	// indicates whether fish is moving fast in some direction
	public boolean isMovingFast = false;

	public boolean isSelected = false;

	// counts how try time fish has tried to move within tank but failed
	public int tryToMoveWithinTank = 0;

	private boolean isBubbleFish = false;

	protected ArrayList<Integer> SpecialFishOffsets = null;

	protected ArrayList<SpriteSheetData> SpriteSheetFishData = null;

	private boolean readyToShowTricks = false;

	protected boolean showTrick = false;

	private long setTimeForTricks = 0;

	private boolean isPopUPOpened = false;

	private boolean isTrainable = false;

	protected byte numberOfFramesForTrickFish = 0;

	protected int trickFrameRate = 0;

	private boolean isAdult = false;

	private boolean showSmileyFace = false;

	private boolean isSmileyFaceCurrentlyShowing = false;

	private long timeCountForPopup = 0;

	private int popupStatus = 0;

	private Bitmap popupBG = null;

	private boolean startTimer = false;

	private boolean isRepelFish = false;

	private boolean isSpecialFish = false;

	DialogNotification pointerClick = new DialogNotification() {
		@Override
		public void onOk() {
			// OK only hides the current dialog; cancel does nothing.
			DialogManager.getInstance().hide();
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * @param virtualItem
	 * @param posX
	 * @param posY
	 * @param fishState
	 *            true if the fish is hatched, false for an egg
	 */
	public Fish(StoreVirtualItem virtualItem, float posX, float posY, boolean fishState) {
		super(null, posX, posY, 0.0f);

		initFish(virtualItem, posX, posY, fishState);

	}

	public Fish(StoreVirtualItem virtualItem, float posX, float posY, boolean fishState, boolean isBubbleFish) {
		super(null, posX, posY, 0.0f);
		// The flag must be set before initFish, which starts the first animation.
		this.setBubbleFish(isBubbleFish);
		initFish(virtualItem, posX, posY, fishState);
	}

	/**
	 * @param virtualItem
	 * @param posX
	 * @param posY
	 * @param fishState
	 */
	private void initFish(StoreVirtualItem virtualItem, float posX, float posY, boolean fishState) {

		setShowTrick(false);
		setAnchor(0.0f);
		this.virtualItem = virtualItem;

		textureManager = TextureManager.getInstance();

		hungerBitmap = textureManager.getBitmap("hunger");

		// Smiley face bitmap
		happyBitmap = textureManager.getBitmap("smiley");

		this.name = virtualItem.getName();

		birthTime = GameTimeUtil.getInstance().getCurrentTime();
		// A new fish starts as if last fed 126000 seconds ago, so it is already past the
		// 79200-second hungry time and sits at 50% hungriness (126000 * 100 / 252000). Left unfed,
		// it reaches 100% and dies 126000 seconds after birth.
		lastFeedTime = birthTime - 126000L;

		String isTrainable = virtualItem.getAttribute("_is_trainable");
		String repelFish = virtualItem.getAttribute("_repel_fish");

		if (isTrainable != null && TapFishUtil.parseInt(isTrainable) == 1) {
			this.isTrainable = true;
			readyToShowTricks = true;
			setTrainableActions();
			TapFishUtil.getSpecialFishBitmapFrames(getVirtualItem());
		}
		if (repelFish != null && repelFish.equalsIgnoreCase("1")) {
			this.isRepelFish = true;
		}
		if (getAge() == 100) {
			this.isAdult = true;

			short storeId = getStoreId();
			short categoryId = getCategoryId();
			short virtualitemId = getVirtualItemId();
			TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionGrowFish,
					String.valueOf(storeId) + "-" + String.valueOf(categoryId) + "-" + String.valueOf(virtualitemId));
		}

		// fish is hatched
		if (fishState) {
			setNormalBitmap();
			startAnimation(FishAnimation.getInstance().getRandomAnimation(this));
		}
		// fish is still an egg
		else {
			setEggBitmap();
			// for egg we need to resize the image as per current device dimension,
			// but for fish we have made it dynamic and it will take care atumatically
			setScaleX(getScaleX() * GameUIManager.getAspectRatioX());
			setScaleY(getScaleY() * GameUIManager.getAspectRatioY());
			startAnimation(FishAnimation.getInstance().getEggAnimation(this));
		}

		// set touch listener
		setTouchListener(new FishListener());
	}

	private void setTrainableActions() {
		trickFrameRate = TapFishUtil.parseInt(virtualItem.getAttribute("_tricks_frame_rate"));
		if (TapFishUtil.parseInt((virtualItem.getAttribute("_sprite_sheet_animation"))) == 1
				&& TrickAnimationHandler.isSpriteSheetDataExist(virtualItem)) {
			try {
				String spriteSheetData = TrickAnimationHandler.readRawFile(virtualItem, "tricks/sprite");
				if (spriteSheetData != null && !spriteSheetData.equals("")) {
					JSONObject frames = (new JSONObject(spriteSheetData)).getJSONObject("frames");
					SpriteSheetFishData = new ArrayList<SpriteSheetData>();
					int frameIndex = 1;
					while (frameIndex <= frames.length()) {
						// Frames are looked up by the keys "1.png" to "n.png" in order, with n
						// being the number of entries. A missing key throws, and the exception is
						// logged, leaving the list holding only the frames read so far.
						SpriteSheetData animationData = new SpriteSheetData(frames.getJSONObject(frameIndex + ".png"));
						SpriteSheetFishData.add(animationData);
						animationData = null;
						++frameIndex;
					}
				}
			} catch (Exception e) {
				GapiLog.e("SpriteAnimation", e);
			}
		} else {
			// no of trick frames
			numberOfFramesForTrickFish = TapFishUtil.parseByte(virtualItem.getAttribute("_no_of_trick_frames"));
			String frames_offsets = virtualItem.getAttribute("_frames_offsets");
			// With no frame count or no offsets, SpecialFishOffsets stays null.
			if (numberOfFramesForTrickFish == 0 || (frames_offsets == null || frames_offsets.equals(""))) {
				return;
			}
			try {
				JSONArray trickFishFramesOffsets = new JSONArray(frames_offsets);
				// Offsets are interleaved as x,y per frame, so frame k (from 0) has its x at index
				// 2k and its y at 2k+1.
				int arrayListLength = numberOfFramesForTrickFish * 2;
				SpecialFishOffsets = new ArrayList<Integer>(arrayListLength);
				for (int i = 1; i <= numberOfFramesForTrickFish; i++) {
					SpecialFishOffsets.add(trickFishFramesOffsets.getJSONObject(i - 1).getInt("offset_x"));
					SpecialFishOffsets.add(trickFishFramesOffsets.getJSONObject(i - 1).getInt("offset_y"));
				}
			} catch (JSONException ex) {
				GapiLog.e("Fish", ex);
				return;
			}
		}
	}

	/**
	 * Tells whether the fish is hungry
	 * 
	 * @return
	 */

	public boolean isHungry() {
		return ((getTotalHungriness() > getHungryTime()));
	}

	/**
	 * This method returns hungriness in % form
	 * 
	 * @return
	 */
	public int getPercentageHungriness() {
		long totalHungriness = getTotalHungriness();
		// 252000 seconds (70 hours) since the last feed counts as 100%, e.g. the 79200-second
		// hungry time maps to 31%. Only the upper end is clamped.
		double percent = (totalHungriness * 100.00) / FishGameConstants.DEAD_TIME;

		if (percent > 100) {
			percent = 100;
		}
		return ((int) percent);
	}

	/**
	 * This method returns hungriness in seconds
	 * 
	 * @return
	 */
	public long getTotalHungriness() {
		long totalHungriness = GameTimeUtil.getInstance().getCurrentTime() - lastFeedTime;
		return totalHungriness;
	}

	/**
	 * This method returns hungry time
	 * 
	 * @return
	 */
	public int getHungryTime() {
		return FishGameConstants.HUNGRY_TIME;
	}

	/**
	 * This method returns adulthood time
	 * 
	 * @return
	 */
	public int getAdultAge() {
		int timeAdulthood = 0;
		if (virtualItem != null) {
			timeAdulthood = virtualItem.getTimeAdulthood();
		}
		// A time adulthood of 0 means the default of 72 hours (259200 seconds); otherwise the
		// value is taken as minutes, e.g. 30 gives 1800 seconds.
		return (timeAdulthood == 0 ? 72 * 60 * 60 : timeAdulthood * 60);
	}

	/**
	 * This method returns age of fish as a percentage of its adult age
	 * 
	 * @return
	 */
	public long getAge() {
		long totalage = (int) (GameTimeUtil.getInstance().getCurrentTime() - birthTime);
		// Age is returned as a percentage clamped to 0..100. For example, 129600 seconds after
		// birth with the default adult age gives 50.
		long percentage = (totalage * 100) / getAdultAge();

		if (percentage > 100)
			percentage = 100;

		if (percentage < 0) {
			percentage = 0;
		}

		return percentage;
	}

	/**
	 * Refreshes fish state, scale and movement on each update
	 */
	@Override
	public void update(float secondsElapsed) {
		// if fish is an Accessory and not a fish, no need of updating fish unnecessarily
		if (virtualItem.getCategorVisibleId() != 7) {
			// This step only moves a healthy fish to hungry; a hungry fish is never set back to
			// healthy here.
			if (fishState != FishGameConstants.DEAD) {

				// if fish is healthy, change state to hungry after hungry time is passed
				if (fishState == FishGameConstants.ALIVE) {
					if (getTotalHungriness() > getHungryTime()) {
						fishState = FishGameConstants.HUNGRY;

					} else {
						fishState = FishGameConstants.ALIVE;
					}
				}
				if (readyToShowTricks) {
					showTricksAfterSpecificTime();
				}
			}
			if (!BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
				// if fish is hungry and it's more that threshold time, change state to dead
				if (fishState != FishGameConstants.DEAD && getPercentageHungriness() == 100 && TutorialController.getInstance().isTutorialComplete()) {

					fishState = FishGameConstants.DEAD;
					// only set a new animation to lay dead on the bottom
					startAnimation(FishAnimation.getInstance().getDeadAnimation(this));
				}

			}
		}
		// Change the scale according to age on each fish evolution
		if (animationState != FishGameConstants.HATCHING)
			setScale((float) (0.6f + 0.4 * getAge() / 100.0));

		// if fish is hungry and there is a food brick in the tank, move towards the food brick
		if (animationState != FishGameConstants.HATCHING && fishState == FishGameConstants.HUNGRY && !isMovingFast && TankManager.getInstance().isFoodBrickExists()) {
			FoodBrick foodBrick = TankManager.getInstance().getExistingFoodBrick();
			Point start = new Point(), destination = new Point();
			start.x = (int) getCurrentX();
			start.y = (int) getCurrentY();
			destination.x = (int) foodBrick.getCurrentX();
			destination.y = (int) foodBrick.getCurrentY();
			// This restarts the swim towards the brick on every update while the fish stays hungry
			// and not moving fast.
			startAnimation(FishAnimation.getInstance().getAnimationTowardsFoodBrick(this, start, destination));
		}
		if (getAge() == 100 && !isAdult && !SocialManager.getInstance().neighborShowing) {
			TapFishActivity.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionGrowFish,
							String.valueOf(getStoreId()) + "-" + String.valueOf(getCategoryId()) + "-" + String.valueOf(getVirtualItemId()));
				}
			});
			// The flag is set here, before the posted runnable runs on the UI thread, so later
			// updates cannot log the grow quest a second time.
			this.isAdult = true;
		}
		super.update(secondsElapsed);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// don't show anything for flipping or egg state fish
		if (animationState == FishGameConstants.HATCHING || animationState == FishGameConstants.SHOWING_TRICK || !this.isVisible()) {
			return;
		}

		if (fishState == FishGameConstants.HUNGRY) {
			canvas.save();

			int bw = 50, bh = 50;
			try {
				bw = currentBitmap.getWidth();
				bh = currentBitmap.getHeight();

			} catch (Exception e) {
				GapiLog.e("Fish", e);
			}

			// calculate bubble display position
			int bx = (int) (getCurrentX() + bw * scaleX);
			// The bubble sits to the right of the fish and above it by the fish height plus half
			// the bubble height. If currentBitmap is null, 50x50 is used instead.
			int by = (int) (getCurrentY() - bh * scaleY - (hungerBitmap != null && !hungerBitmap.isRecycled() ? hungerBitmap.getHeight() : 0) / 2);

			// get image out of rotation
			if (getDirection() == 1) {
				// For direction 1, the bubble is moved back by the fish width and mirrored
				// horizontally about its own corner, so it appears on the other side.
				bx = (int) (bx - bw * scaleX);
				canvas.scale(GameUIManager.getAspectRatioX() * -1.0f, GameUIManager.getAspectRatioY() * 1.0f, bx, by);
			} else {
				canvas.scale(GameUIManager.getAspectRatioX() * 1.0f, GameUIManager.getAspectRatioY() * 1.0f, bx, by);
			}

			// draw hungry bubble on fish
			if (hungerBitmap != null && !hungerBitmap.isRecycled()) {
				canvas.drawBitmap(hungerBitmap, bx, by, null);
			}
			canvas.restore();
			if (!TutorialController.getInstance().isTutorialComplete()) {
				// During the tutorial, having shown the hunger bubble arms the smiley, which then
				// shows once the fish is no longer hungry.
				showSmileyFace = true;
			}
		} else if (showSmileyFace && !TutorialController.getInstance().isTutorialComplete()) {

			// The flag ensures only one 5-second timer is posted, instead of one per frame.
			if (!isSmileyFaceCurrentlyShowing) {
				isSmileyFaceCurrentlyShowing = true;

				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						showSmileyFace = false;
						isSmileyFaceCurrentlyShowing = false;
					}
				}, FishGameConstants.MAX_SMILEY_TIME * 1000);
			}

			canvas.save();

			int bw = 50, bh = 50;
			try {
				bw = currentBitmap.getWidth();
				bh = currentBitmap.getHeight();

			} catch (Exception e) {
				GapiLog.e("Fish", e);
			}

			// calculate bubble display position
			int bx = (int) (getCurrentX() + bw * scaleX);
			int by = (int) (getCurrentY() - bh * scaleY - happyBitmap.getHeight() / 2);

			// get image out of rotation
			if (getDirection() == 1) {
				bx = (int) (bx - bw * scaleX);
				canvas.scale(GameUIManager.getAspectRatioX() * -1.0f, GameUIManager.getAspectRatioY() * 1.0f, bx, by);
			} else {
				canvas.scale(GameUIManager.getAspectRatioX() * 1.0f, GameUIManager.getAspectRatioY() * 1.0f, bx, by);
			}

			// draw smiley bubble on fish
			if (happyBitmap != null && !happyBitmap.isRecycled()) {
				canvas.drawBitmap(happyBitmap, bx, by, null);
			}
			canvas.restore();
		}
		// if the event has not expired and neighbor is not showing then show the fish bubble, if required
		if (!EventManager.getInstance().hasEventOneExpired() && !SocialManager.getInstance().neighborShowing && BubbleFishManager.getInstance().toShowFishBubble()
				&& (virtualItem.equals(EventManager.getInstance().getRawEventDataFish1()) || virtualItem.equals(EventManager.getInstance().getRawEventDataFish2()))) {

			// call method to draw bubble for fish
			showFishBubble(canvas);
		}
		// The bubble-fish popup is drawn only while the active event version is 5.
		if (EventHandler.getInstance() != null && EventHandler.getInstance().getEventVersion() == 5) {
			showPopUpForBubbleFish(canvas);
		}
	}

	private void showPopUpForBubbleFish(Canvas canvas) {
		// setPopupStatus requests this, and the first draw afterwards loads the bubble and records
		// the start second.
		if (this.startTimer) {
			this.startTimer = false;
			this.popupBG = textureManager.getBitmap("small_speech_bubble");
			timeCountForPopup = System.currentTimeMillis() / 1000;
		}
		if (popupStatus != 0) {

			canvas.save();

			String popupText = "";
			String popupText1 = "";
			// The status is cleared after 3 seconds, but the current frame still draws with the
			// texts chosen below.
			this.setPopupTimer();
			int popupX = (int) (getCurrentX() - currentBitmap.getWidth() * GameUIManager.getAspectRatioX() - 10.0f);
			int popupY = (int) (getCurrentY() - currentBitmap.getHeight() * GameUIManager.getAspectRatioY() - 100.0f * GameUIManager.getAspectRatioY());
			if (getPopupStatus() == 1) {
				popupText = "    I have evolved!";
				popupText1 = " Come back soon!";

			} else if (getPopupStatus() == 2) {
				BubbleFishEvent currentBubbleFishEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
				HashMap<Integer, EventFishEvolutionProbabilities> probabilities = currentBubbleFishEvent.getFishProbabilities();
				int currentFishId = this.getVirtualItemId();
				EventFishEvolutionProbabilities currentFishProbabilities = probabilities.get(currentFishId);
				// if fish is not entry fish
				if (currentFishProbabilities != null && this.getVirtualItemId() != currentBubbleFishEvent.getFreeFishSpecialItem()[2]) {
					EventFishEvolutionProbabilities nextLevelProbabilities = probabilities.get(currentFishProbabilities.getEvolvedFishId().get(0).intValue());
					// When the fish this one evolves into has no probabilities of its own, that
					// fish is taken as the last level.
					if (nextLevelProbabilities == null) {
						popupText = "I am almost there!";
						popupText1 = "   Try again!";
					} else {
						popupText = "Sorry, I stayed the";
						popupText1 = "same. Try again!";
					}
				}

			} else if (getPopupStatus() == 3) {
				popupText = "Congratulations!";
				popupText1 = "I'm fully evovled!";
			}

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(16);
			paint.setAntiAlias(true);
			paint.setTypeface(new GameUIManager().getFontTypeFace());
			if (this.popupBG != null && !this.popupBG.isRecycled()) {
				canvas.scale(1.0f * GameUIManager.getAspectRatioX(), 1.0f * GameUIManager.getAspectRatioY(), popupX, popupY);
				canvas.drawBitmap(this.popupBG, popupX, popupY, null);
				paint.setColor(Color.BLACK);
				canvas.drawText(popupText, popupX + 20, (popupBG.getHeight() / 2) + popupY - 10, paint);
				canvas.drawText(popupText1, popupX + 25, (popupBG.getHeight() / 2) + popupY + 17 - 10, paint);
			}
			canvas.restore();
		}
	}

	/**
	 * This method is used to show bubble on fish, welcoming people to event
	 * 
	 * @param canvas
	 */
	public void showFishBubble(Canvas canvas) {
		Bitmap m_TapBitmap = TextureManager.getInstance().getBitmap("small_speech_bubble_05");
		if (m_TapBitmap != null && !m_TapBitmap.isRecycled()) {
			int textPosX = m_TapBitmap.getWidth() / 4;
			int textHeight = m_TapBitmap.getHeight() * 4 / 3;
			canvas.save();

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(18);
			paint.setAntiAlias(true);
			paint.setTypeface(new GameUIManager().getFontTypeFace());
			// The bubble is drawn 185 scaled pixels above the fish, and the three text lines
			// follow at 37, 57 and 77 pixels below its top.
			canvas.scale(1.0f * GameUIManager.getAspectRatioX(), 1.0f * GameUIManager.getAspectRatioY(), getCurrentX(), getCurrentY()
					- (185 * GameUIManager.getAspectRatioY()));
			canvas.drawBitmap(m_TapBitmap, getCurrentX(), getCurrentY() - (185 * GameUIManager.getAspectRatioY()), null);
			paint.setColor(Color.WHITE);
			int initY = 37;
			int increment = 20;
			canvas.drawText("Welcome to the", getCurrentX() + textPosX - 15, getCurrentY() - (185 * GameUIManager.getAspectRatioY()) + initY, paint);
			canvas.drawText(EventManager.getInstance().getEventData().getEventName(), getCurrentX() + textPosX - 25, getCurrentY() - (185 * GameUIManager.getAspectRatioY())
					+ (initY + increment), paint);
			canvas.drawText("Tap Me!", getCurrentX() + textPosX + 5, getCurrentY() - (185 * GameUIManager.getAspectRatioY()) + (initY + increment + increment), paint);

			canvas.restore();
		}
	}

	public void showTricksAfterSpecificTime() {
		if (TrickAnimationHandler.isShowNextFishTrick()) {
			// The first call only arms the timer. The interval is the configured gap plus 0..19
			// seconds, or 20..39 seconds without configuration. The interval is static, so every
			// fish shares the value set most recently.
			if (setTimeForTricks == 0) {
				Random randomNumberForTricks = new Random();
				setTimeForTricks = System.currentTimeMillis() / 1000;
				if (GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("trainingEventTimeBetweenTrick") != null) {

					durationInSpecialTrickAnimation = TapFishUtil.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get(
							"trainingEventTimeBetweenTrick"))
							+ randomNumberForTricks.nextInt(20);
				} else {
					durationInSpecialTrickAnimation = 20 + randomNumberForTricks.nextInt(20);
				}
			} else {
				long currrentTime = System.currentTimeMillis() / 1000;

				// Once the interval has passed, the timer restarts, whether or not a trick is
				// actually shown.
				if (currrentTime - setTimeForTricks >= durationInSpecialTrickAnimation) {
					setTimeForTricks = System.currentTimeMillis() / 1000;
					if (!this.isPopUPOpened()) {

						// limit automatic tricks using the configured maximum
						int maxTrick = 3;
						if (GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("trainingEventMaxAutoTrick") != null) {
							maxTrick = TapFishUtil.parseInt(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("trainingEventMaxAutoTrick"));
						}

						// Whether a trick is granted is decided by TrickAnimationHandler, with a
						// default maximum of 3 unless the config overrides it.
						if (TrickAnimationHandler.getTrickCountAtATime(1, maxTrick)) {
							this.setShowTrick(true);
							// The global flag stops every other fish from starting a trick until
							// the posted runnable sets it back 3 seconds later.
							TrickAnimationHandler.setShowNextFishTrick(false);

							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									TrickAnimationHandler.setShowNextFishTrick(true);
								}
							}, 3000);
							startAnimation(FishAnimation.getInstance().getRandomAnimation(this));
						} else {
							Random tim = new Random();
							// The timer is moved 1..20 seconds into the past, so a refused fish
							// tries again sooner than a full interval.
							setTimeForTricks = (System.currentTimeMillis() / 1000) - (20 - tim.nextInt(20));
						}

					}
				}
			}

		}
	}

	/**
	 * @return
	 */
	public long getBirthTime() {
		return (birthTime);
	}

	/**
	 * @param birthTime
	 */
	public void setBirthTime(long birthTime) {
		this.birthTime = birthTime;
	}

	/**
	 * @return
	 */
	public long getLastFeedTime() {
		return (lastFeedTime);
	}

	/**
	 * @param lastFeedTime
	 */
	public void setLastFeedTime(long lastFeedTime) {
		this.lastFeedTime = lastFeedTime;
	}

	/**
	 * This method sets normal state image of fish and releases its cached selected state image
	 */
	public void setNormalBitmap() {
		if (virtualItem != null) {
			setBitmap(textureManager.getBitmap(virtualItem, "1"));
			isSelected = false;
			// Releasing the cached selected image is queued until the game thread's current cycle
			// completes, rather than done right away.
			GameThreadQueueManager.getInstance().addInQueue(new GameThreadListener() {
				@Override
				public void onCycleCompletion() {
					textureManager.releaseCachedResources(virtualItem, "selected");
				}
			});
		}
	}

	/**
	 * This method sets selected state image of fish
	 */
	public void setSelectedBitmap() {
		if (virtualItem != null) {
			setBitmap(textureManager.getBitmap(virtualItem, "selected"));
			// Running update with zero elapsed time applies scale and state at once. This can also
			// mark a fully hungry fish as dead.
			update(0.0f);
			isSelected = true;
		}
	}

	/**
	 * Sets dead state bitmap
	 */
	public void setDeadBitmap() {
		if (virtualItem != null) {
			// The vertical flip is reset before the greyed-out image is applied.
			setyFlip(0);
			setBitmap(textureManager.getBitmapGreyOut(virtualItem, "1"));
		}
	}

	/**
	 * This method sets egg state image of fish
	 */
	public void setEggBitmap() {
		setBitmap(textureManager.getBitmap("egg"));
		// The egg image counts as selected, unlike setNormalBitmap, which clears the flag.
		isSelected = true;
	}

	/**
	 * @return
	 */
	public int getFishState() {
		return (fishState);
	}

	public void resetTrickTimer() {

		this.setTimeForTricks = System.currentTimeMillis() / 1000;
	}

	/**
	 * @param readyToShowTricks
	 */
	public void setReadyToShowTricks(boolean readyToShowTricks) {
		this.readyToShowTricks = readyToShowTricks;
	}

	/**
	 * @param showTrick
	 */
	public void setShowTrick(boolean showTrick) {
		this.showTrick = showTrick;
		// Turning tricks on for a repel fish disperses the tank's fish from this fish's position.
		// initFish passes false, so construction never disperses.
		if (this.showTrick && this.isRepelFish()) {
			TankManager.getInstance().getCurrentTank().disperseFish((int) getCurrentX(), (int) getCurrentY());
		}
	}

	public boolean getShowTrick() {
		return this.showTrick;
	}

	/**
	 * This method returns name of fish
	 * 
	 * @return
	 */
	public String getName() {
		return (name);
	}

	/**
	 * Sets name of fish to provided parameter
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return source name of the fish
	 */
	public String getSourceName() {
		return (virtualItem.getSourceName());
	}

	/**
	 * @return virtual item of fish
	 */
	public StoreVirtualItem getVirtualItem() {
		return (virtualItem);
	}

	/**
	 * @return store visible id of virtual item of this fish
	 */
	public short getStoreId() {
		return (virtualItem.getStoreVisibleId());
	}

	/**
	 * @return category id of virtual item of this fish
	 */
	public short getCategoryId() {
		return (virtualItem.getCategorVisibleId());
	}

	/**
	 * @return item id of virtual item of this fish
	 */
	public short getVirtualItemId() {
		return (virtualItem.getVirtualItemId());
	}

	/**
	 * @return primary key of fish
	 */
	public int getPrimaryKey() {
		return (primaryKey);
	}

	/**
	 * @param primaryKey
	 */
	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * @return
	 */
	public boolean isBreedable() {
		return (virtualItem != null ? virtualItem.getCanBreeded() : false);
	}

	/**
	 * @return
	 */
	public boolean isLimitedBreedable() {
		return (virtualItem != null ? virtualItem.isLimitedBreedable() : false);
	}

	/**
	 * @return
	 */
	public long getCurrentPrice() {
		// The price scales with age using integer division, e.g. an adult price of 200 at age 50
		// gives 100.
		return (getAdultPrice() * getAge() / 100);
	}

	/**
	 * @return
	 */
	public int getAdultPrice() {
		return (virtualItem != null ? virtualItem.getSellingPrice() : 0);
	}

	/**
	 * @return
	 */
	public int getTankId() {
		return (tankId);
	}

	/**
	 * @param tankId
	 */
	public void setTankId(int tankId) {
		this.tankId = tankId;
	}

	/**
	 * @return true if virtual item of this fish is a breeded fish else false
	 */
	public boolean isBreeded() {
		// The check is a case-insensitive match of the store name against "Breeded".
		return (virtualItem.getStoreName().equalsIgnoreCase("Breeded") ? true : false);
	}

	/**
	 * @return the isPopUPOpened
	 */
	public boolean isPopUPOpened() {
		return isPopUPOpened;
	}

	/**
	 * @param isPopUPOpened
	 *            the isPopUPOpened to set
	 */
	public void setPopUPOpened(boolean isPopUPOpened) {
		this.isPopUPOpened = isPopUPOpened;
	}

	public void setTrainable(boolean isTrainable) {
		this.isTrainable = isTrainable;
	}

	public boolean isTrainable() {
		return isTrainable;
	}

	public int getTricksFrameRate() {
		return this.trickFrameRate;
	}

	public byte getTotalNumberOfTrickFrames() {

		return this.numberOfFramesForTrickFish;
	}

	public ArrayList<Integer> getSpecialFishOffsets() {
		return this.SpecialFishOffsets;
	}

	/**
	 * This returns 1 or 0 rather than a boolean.
	 */
	public int isBubbleFish() {
		return isBubbleFish ? 1 : 0;
	}

	public void setBubbleFish(boolean isBubbleFish) {
		this.isBubbleFish = isBubbleFish;
	}

	private void setPopupTimer() {
		long currentTime = System.currentTimeMillis() / 1000;
		int timeGap = (int) (currentTime - this.timeCountForPopup);
		if (timeGap >= 3) {
			this.popupStatus = 0;
		}
	}

	public int getPopupStatus() {
		return this.popupStatus;
	}

	public void setPopupStatus(int status) {
		this.startTimer = true;
		this.popupStatus = status;
	}

	public boolean isRepelFish() {
		return isRepelFish;
	}

	public void setRepelFish(boolean isRepelFish) {
		this.isRepelFish = isRepelFish;
	}

	public void showEvolveStars() {
		Point point = new Point();
		point.x = (int) getCurrentX();
		point.y = (int) getCurrentY();
		new AnimationsManager().StartPointStarAnimation(point);
	}

	public ArrayList<SpriteSheetData> getSpriteSheetFishData() {
		return SpriteSheetFishData;
	}

	public void setFishPosition(int fishPosX, int fishPosY) {
		setPosition(fishPosX, fishPosY);
		// The current animation is cleared before a new random one starts from the new position.
		setAnimation(null);
		startAnimation(FishAnimation.getInstance().getRandomAnimation(this));
	}
}
