/*
 * Sprite for a clam in the deep-dive event that tracks whether it is opened or collected, when it
 * started waiting, and its chance of holding a ticket. A newly bought closed clam plays a drop
 * animation. When that ends, it saves itself through TapFishDataHelper and schedules a repeating
 * ClamShakeTimedEvent on the active DeepDiveEvent's scheduler. Each firing shakes a closed clam
 * once its wait has passed. The shake marks the clam dropped, attaches the touch listener and,
 * during the tutorial, may turn on a one-time "Open me!" bubble that onDraw paints. A clam created
 * already opened gets the opened bitmap and listener at once.
 */
package com.zaldano.dreamfishseasons.deepdive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.animation.TFDeepDiveEventAnimations;
import com.zaldano.dreamfishseasons.deepdive.animation.TFShakeAnimation;
import com.zaldano.dreamfishseasons.deepdive.handler.TFClamListener;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.sprites.Sprite;

import java.util.Random;

public class TFClam extends Sprite {
	private StoreVirtualItem virtualItem = null;
	private int primaryKey = 0;
	private int tankId = 0;
	/**
	 * 0 or 1 flag: setOpenedBitmap stores 1 and setNormalBitmap stores 0, and only 1 stops
	 * startShake.
	 */
	private int isClamOpened;
	private int isClamCollected;
	/**
	 * Game time at construction; isReadyToOpen measures the event's wait from here.
	 */
	private long startTime;
	private Bitmap openMe;
	/**
	 * Becomes true only when a shake starts, so the bubble never shows before the clam has been
	 * shaken.
	 */
	private boolean isDroped = false;
	private boolean isFree = false;
	private int showOpenMePopUp = 0;
	public static boolean isClamTapped = false;
	private ClamShakeTimedEvent clamShakeTimedEvent = null;
	/**
	 * Only a closed clam with isBuy drops. An opened clam gets its bitmap and listener now. A
	 * closed clam that was not bought gets neither here, so its bitmap stays as passed to super
	 * (null).
	 */
	public TFClam(StoreVirtualItem item, float x, float y, int isOpen,
			boolean isBuy, boolean isFree) {
		super(null, x, y, 0);
		super.setScale(1.0f);
		this.virtualItem = item;
		isClamCollected = 0;
		startTime = GameTimeUtil.getInstance().getCurrentTime();
		openMe = TextureManager.getInstance().getBitmap("popup_tapsub");
		this.isFree  = isFree;
		isClamOpened = isOpen;
		if (isClamOpened == 0 && isBuy) {
			startDropAnimation();
		} else if (isClamOpened == 1) {
			setOpenedBitmap();
			this.setTouchListener(new TFClamListener());
		}
		
	}
	
	
	public void onDraw(Canvas canvas) {
		// Scale is forced back to 1 every frame before the base sprite draws.
		this.setScale(1.0f);
		super.onDraw(canvas);
		canvas.save();

		
		// The popup texture is fetched again if it was never loaded or has since been recycled.
		if (openMe == null || openMe.isRecycled()) {
			openMe = TextureManager.getInstance().getBitmap("popup_tapsub");
		}
		if (openMe != null && !openMe.isRecycled() && showOpenMePopUp == 1&& isDroped) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(20);
			paint.setAntiAlias(true);
			paint.setTypeface(new GameUIManager().getFontTypeFace());

			// The bubble sits one scaled bitmap width left and one scaled height above the clam's
			// current position.
			float positionX = this.getCurrentX() - this.currentBitmap.getWidth()
					* GameUIManager.getAspectRatioX();
			float positionY = this.getCurrentY()
					- this.currentBitmap.getHeight()
					* GameUIManager.getAspectRatioY();

			// Scaling pivots on the bubble's own corner, so that corner stays put while the bubble
			// and text grow; the restore below undoes it for later drawing.
			canvas.scale(1.0f * GameUIManager.getAspectRatioX(), 1.0f
					* GameUIManager.getAspectRatioY(), positionX, positionY);

			canvas.drawBitmap(openMe, positionX, positionY, null);
			canvas.drawText("Open me!", positionX + 20, positionY + 40, paint);
		}
		canvas.restore();

	}
	
	/**
	 * The wait comes from the active event, or 0 when there is none. Example: startTime 1000 and a
	 * wait of 60 give true from a current time of 1060. Before the tutorial is completed, the
	 * result is always true.
	 */
	public boolean isReadyToOpen(long currentGameTime) {
		boolean readyToOpen = false;
		long collectClamInSec = 0;
		if (EventHandler.getInstance() != null) {
			DeepDiveEvent deepDiveEvent = null;
			deepDiveEvent = (DeepDiveEvent) EventHandler.getInstance()
					.getActiveEvent();
			if (deepDiveEvent != null) {
				collectClamInSec = deepDiveEvent.getReadyToOpenTimeInSec();
			}
		}

		if (currentGameTime >= startTime + collectClamInSec) {
			readyToOpen = true;
		}
		if (!DeepDiveEvent.isDeepDiveTutorialCompleted()) {
			readyToOpen = true;
		}
		return readyToOpen;
	}
	
	 public ClamShakeTimedEvent getClamShakeTimedEvent() {
		 return clamShakeTimedEvent;
     }
	
	 /**
	  * Inner class, so each firing reads this clam's state; onEnd re-arms it with a random delay
	  * of 0 to 4 (nextInt(5)).
	  */
	 public class ClamShakeTimedEvent extends TimedEvent {
		 
		 public ClamShakeTimedEvent(long triggerAfterTime, long currentTime) {
			 super(triggerAfterTime, currentTime);
		 }
		 
		 protected void executeTask() {
			 if (isReadyToOpen(getCurrentTimeInSec())) {
				 startShake();
			 }
		 }
		 
		 protected void onEnd() {
			 super.onEnd();
			 Random random = new Random();
			 setTriggerAfterTime(random.nextInt(5));
		 }
		 
		 
	 }
	 
	 
	/**
	 * The first shake check triggers after 1; nothing is scheduled when there is no active event.
	 */
	public void startTimer() {
		if (EventHandler.getInstance() != null) {
			DeepDiveEvent deepDiveEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
			if (deepDiveEvent != null) {
				long currentTime = GameTimeUtil.getInstance().getCurrentTime();
				clamShakeTimedEvent = new ClamShakeTimedEvent(Long.valueOf(1), currentTime);
				deepDiveEvent.getTimedEventScheduler().addTimedEvent(clamShakeTimedEvent);
			}
		}
	}

	/**
	 * Started only from the constructor for a bought closed clam.
	 */
	private void startDropAnimation()

	{
		Animation an = TFDeepDiveEventAnimations.getInstance()
				.dropAnimation(this);
		an.setAnimationListener(new AnimationListener() {
			@Override
			public void onStart(AnimationEvent event) {
			}

			@Override
			public void onEnd(AnimationEvent event) {
				// On end the animation is cleared and the sprite snapped to the end point, and
				// only then is the timer started and the clam saved.
				TFClam.this.setAnimation(null);
				event.getSprite().setPosition(event.getEndX(),
						event.getEndY());
				startTimer();

				updateClam();
			

			}

		});
		this.startAnimation(an);
	}

	/**
	 * Tries the item's "1" texture first, then falls back by item name. With no texture and a null
	 * item, the bitmap is left unchanged, but the flag still becomes 0.
	 */
	public void setNormalBitmap() {
		Bitmap imagBitmap = TextureManager.getInstance().getBitmap(virtualItem,
				"1");

		if (imagBitmap != null) {
			setBitmap(imagBitmap);
			setClamOpened(0);
		} else {
			if (virtualItem != null) {
				if (virtualItem.getName().contains("Onyx Clam")) {
					setBitmap(TextureManager.getInstance().getBitmap("onyx1"));
				} else {
					setBitmap(TextureManager.getInstance().getBitmap("white1"));
				}
			}
			setClamOpened(0);
		}

	}

	/**
	 * Falls back to the shared "clam_open" texture when the item has no "selected" texture.
	 */
	public void setOpenedBitmap() {
		Bitmap imageBitmap = TextureManager.getInstance().getBitmap(
				virtualItem, "selected");
		if (imageBitmap != null) {
			setBitmap(imageBitmap);
			setClamOpened(1);
		} else {
			setBitmap(TextureManager.getInstance().getBitmap("clam_open"));
			setClamOpened(1);
		}

	}

	public void updateClam() {
		TapFishDataHelper.getInstance().updateClam(this);
	}

	private void startShake() {
		// Opened clams ignore shake triggers, so the repeating timer does nothing for them.
		if (isClamOpened == 1) {

		} else {

			// The start and end points are the same, so the clam shakes in place.
			TFShakeAnimation shake = new TFShakeAnimation(this.getCurrentX(),
					this.getCurrentY(), this.getCurrentX(),
					this.getCurrentY(), 5, true);

			shake.setAnimationListener(new AnimationListener() {
				@Override
				public void onStart(AnimationEvent event) {
					isDroped = true;
					boolean isTutorialCompleted = DeepDiveEvent
							.isDeepDiveTutorialCompleted();
					// The bubble is offered only while the tutorial is unfinished and the current
					// tank has no submarine.
					if (!isTutorialCompleted
							&& !TankManager.getInstance().getCurrentTank()
									.isSubmarineExist()) {
						openClamPopUp();
					}
				}

				@Override
				public void onEnd(AnimationEvent event) {

				}
			});
			
			this.startAnimation(shake);
			this.setTouchListener(new TFClamListener());
		}
	}

	/**
	 * A preference flag limits the bubble to one showing across runs. That showing also raises the
	 * ticket chance to 100 and saves the clam.
	 */
	public void openClamPopUp() {
		TFSharedPreferences shrdPrfs = TFPreferencesManager.getDefaultSharedPreferences();
		boolean isClamPopupShown = shrdPrfs.getBoolean("IS_CLAM_POPUP_SHOWN",false);
		
		if (!isClamPopupShown) {
			showOpenMePopUp = 1;
			percentageForTicket = 100;
			shrdPrfs.putBoolean("IS_CLAM_POPUP_SHOWN",true);
			updateClam();
		}
		
	}

	public int isClamOpened() {
		return this.isClamOpened;
	}

	public void setClamOpened(int isClamOpened) {
		this.isClamOpened = isClamOpened;
	}

	public int isClamCollected() {
		return this.isClamCollected;
	}

	public void setClamCollected(int isClamCollected) {
		this.isClamCollected = isClamCollected;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getPrimaryKey() {
		return this.primaryKey;
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	public int getTankId() {
		return this.tankId;
	}

	public void setTankId(int tankId) {
		this.tankId = tankId;
	}

	public short getStoreId() {
		return this.virtualItem.getStoreVisibleId();
	}

	public short getCategoryId() {
		return this.virtualItem.getCategorVisibleId();
	}

	public short getVirtualItemId() {
		return this.virtualItem.getVirtualItemId();
	}

	public StoreVirtualItem getVirtualItem() {
		return this.virtualItem;
	}

	private int percentageForTicket = 0;

	/**
	 * A fresh Random seeded with the clock draws 0 to 99. The chance is the percentage: 0 never
	 * gives a ticket, 100 always does, and 30 succeeds for draws 0 to 29.
	 */
	public boolean isContainTicket() {
		boolean isContainTicket = false;
		Random random = new Random(System.currentTimeMillis());
		int randomNo = random.nextInt(100);

		if (randomNo < percentageForTicket) {
			isContainTicket = true;
		}
		return isContainTicket;
	}

	public int getPercentageForTicket() {
		return percentageForTicket;
	}

	public void setPercentageForTicket(int percentage) {
		percentageForTicket = percentage;
	}

	public int isShowOpenMePopUp() {
		return this.showOpenMePopUp;
	}

	public void setShowOpenMePopUp(int showOpenMePopUp) {
		this.showOpenMePopUp = showOpenMePopUp;
	}
	
	public boolean isFree() {
		return isFree;
	}

	public void onDestroy() {
		// Drops the sprite's bitmap reference before the base cleanup runs.
		bitmap = null;
		super.onDestroy();
	}
}
