/*
 * Makes a fish that lives inside a bubble during a bubble event: it waits out an evolve delay
 * taken from the active event, then glows, and can later be swapped for an ordinary fish. The
 * constructor reads the evolve delay and popup timing from the active event, and the popup
 * counters and tutorial stage from row 0 of the event's "tutorial_state" table. On each tick,
 * update checks the evolve time and cycles three glow frames. onDraw resizes the bubble to the
 * fish, picks the current effect frame, positions it, may draw a speech popup, and steps the pop,
 * wipe or smoke sequence. Counter and stage changes are written back through updateEventState.
 */
package com.zaldano.dreamfishseasons.fish;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.bubblefishevent.state.TutorialStateTable;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmPowerpopPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ConfirmSpeedupPopUp;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.GuaranteeTransformPopup;
import com.zaldano.dreamfishseasons.bubblefishevent.ui.ReadyPopup;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.fish.animation.FishAnimation;
import com.zaldano.dreamfishseasons.fish.listener.BubbleFishListener;
import com.zaldano.dreamfishseasons.tank.VirtualItemTankListener;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.HashMap;

public class BubbleFish extends Fish{

	/**
	 * Public flag; while it is true, drawTapMePopMeBubbleOnFish draws no speech popup.
	 */
	public boolean welcomePopUpshowing=false;
	/**
	 * Static, so all instances share it; each constructor call overwrites it with the stored
	 * stage.
	 */
	private static  int tutorialStage=0;
	/**
	 * Starts true, so an evolving fish plays the pop frames first, then the wipe frames, then
	 * shows the plain bubble; the constructor clears it for other fish.
	 */
	private boolean isBubblePoping =true;
	/**
	 * Set by showSmoke(); while true the smoke frames play over the bubble, and the sequence ends
	 * by asking the listener to evolve the fish.
	 */
	private boolean showSmoke = false;
	
	//Bitmap for the bubble that goes on the fish
	private Bitmap bubbleBitmap = null;
	private Bitmap glowBitmap=null;
	private Bitmap glowBitmap1=null;
	private Bitmap glowBitmap2=null;
	/**
	 * Mirrored white copy of the fish, drawn for timeForWhiteBitmap frames and then recycled.
	 */
	private Bitmap whiteFishBitmap = null;	
	private int whiteBitmapPositionX;
	private int whiteBitmapPositionY;

	/**
	 * Top-left of the bubble or of the current effect frame, recomputed on every draw and exposed
	 * through getBubbleBitmapPositionX/Y.
	 */
	private int positionX;
	private int positionY;
	
	private BubbleFishListener bubbleFishListener = null;
	
	/**
	 * Cached copies of the stored popup counters, refreshed whenever setPopUpsStatusInDB
	 * increments one.
	 */
	private int tapMeCounter =0;
	private int popMeCounter =0;
	
	/**
	 * The single overlay frame in use; it holds the hatching bubble, the pop, wipe or smoke
	 * frames, or the current glow frame.
	 */
	private Bitmap tempGlowBitmap = null;
	
	/**
	 * Speech bubble image for the current screen zone, loaded once per popup cycle.
	 */
	private Bitmap desiredBitmap=null;
	private TextureManager textureManager=null;
	private boolean isBubbleSizeDecided = false;
	private boolean isFishBlinking=false;
	//time count for the tool tip
	private long timeCountForTutorialMessage = 0;
	/**
	 * Once a popup has started, this lets it keep drawing even after its stored counter reaches
	 * the display limit.
	 */
	private boolean isPopupDisplayed = false;
	private int counterForWhiteBitmap = 0;
	private boolean createGlowBitmapOnlyOnce=true;
	private boolean showBubbleOnFish = false;
	private boolean hatched = false;
	
	/**
	 * Popup limits and timing, all left at 0 when the event is not active at construction; with a
	 * limit of 0 no new popup cycle can start.
	 */
	private int totalDisplayCountForPopups=0;
	private int visibleTimeofPopup=0;
	private int invisibleTimeofPopup=0;
	private int countForPopupShown=0;
	/**
	 * Evolve delay in seconds; it stays 0 when the event has no special item for this fish, so the
	 * first update turns blinking on.
	 */
	private long blinkingTime=0;
	private boolean showPopup =false;
	
	/**
	 * 1-based frame number appended to the pop, wipe and smoke texture keys, for example 2 gives
	 * "bubblewipe_02".
	 */
	private int bubbleWipeCount = 1;
	/**
	 * Glow frame in use, cycling 1, 2, 3, 1.
	 */
	private int glowCount=1;
	/**
	 * Update calls since the last glow frame change; because the test is countForWait > 10, the
	 * frame changes once every 12 calls.
	 */
	private int countForWait = 0;
	/**
	 * Draw calls since the last effect frame change; the frame advances once this exceeds
	 * maximumDelay, so a limit of 1 means every 2nd draw and 2 means every 3rd.
	 */
	private int delayInWipeBubble =0;
	private int maximumDelay =1;
	public boolean isPopUpshowing=false;
	private boolean showWelcomeMessage = false;
	
	/**
	 * Screen zone from determineZoneOfScreen; it selects the speech bubble image and the text
	 * offset.
	 */
	private int zone =0;
	public BubbleFish(StoreVirtualItem virtualItem, float x, float y, boolean isNewFish, boolean evolvingFish) {
		super(virtualItem, x, y, isNewFish,true);
		setBubbleFish(true);
		// A fish that is not evolving skips the pop and wipe intro and shows the finished bubble
		// at once.
		if (!evolvingFish) {
			isBubblePoping = false;
			showBubbleOnFish = true;
		}
		textureManager= TextureManager.getInstance();
		bubbleBitmap = textureManager.getBitmap("bubblefisheventbubble");
		// A 50x50 bubble, used as the image while the fish is hatching.
		tempGlowBitmap = textureManager.getScaledBitmap("bubblefisheventbubble", 50, 50);
		glowBitmap= textureManager.getBitmap("bubbleeventglow01");
		fishState =FishGameConstants.ALIVE;
		bubbleFishListener = new BubbleFishListener();
		setTouchListener(bubbleFishListener);
		if (null != EventHandler.getInstance() && EventHandler.getInstance().getActiveEvent()!=null && EventHandler.getInstance().getActiveEvent()instanceof BubbleFishEvent) {
			BubbleFishEvent event=(BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
			if (event != null) {
				HashMap<String, SpecialItem> specialItems = event.getSpecialItem();
				if (specialItems != null) {
					SpecialItem specialItem = specialItems.get(getName());
					if (specialItem != null) {
						// Minutes converted to seconds, for example 30 becomes 1800.
						blinkingTime=(specialItem.getEvolveTimeInMin()*60);
					}
				}
			}
			// Last feed time is placed 126000 (35*60*60) before the event's end time.
			setLastFeedTime(event.getEndTime()-(35*60*60));//35 hours
		}
	
		tapMeCounter=getPopUpsStatusFromDB(true);
		popMeCounter=getPopUpsStatusFromDB(false);
		tutorialStage=getTutorialStageFromDB();
		// Popup limits and timing are read only when the event is active for the user's level at
		// the current game time.
		if(null!=EventHandler.getInstance() && null!=EventHandler.getInstance().getActiveEvent() && EventHandler.getInstance().getActiveEvent() instanceof BubbleFishEvent){
			if(EventHandler.getInstance()!=null &&
					EventHandler.getInstance().getActiveEvent()!=null &&
					EventHandler.getInstance().isEventActive(UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime())){
				BubbleFishEvent event=(BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
				totalDisplayCountForPopups=event.getDisplayCountOfPopUp();
				visibleTimeofPopup=event.getVisibleTimeOfPopUpInSec();
				invisibleTimeofPopup=event.getInvisibleTimeOfPopUpInSec();
			}
		}
	}
	
	
	/**
	 * Builds a horizontally mirrored white copy of texture frame "1" and clears the running
	 * animation. The alpha argument is not read.
	 */
	public void setWhiteBitmapWithAlpha(int alphaValue){
		if(null != virtualItem) {
			Bitmap bitmap = textureManager.getBitmap(virtualItem, "1");
			Matrix mat = new Matrix();
			 // preScale(-1, 1) flips the x axis, so createBitmap with this matrix returns a
			 // left-right mirrored copy.
			 mat.preScale(-1f, 1f);
			 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			whiteFishBitmap = getWhiteBitmap(bitmap);
			setAnimation(null);
		}
	
	}
	public void setWhiteBitmap(boolean isNewFish) {
		if(null != virtualItem) {
		 // Scale grows with age: 0.6 + 0.4*age/100, so age 50 gives 0.8 and age 100 gives 1.0.
		 setScale((float)(0.6f + 0.4*getAge()/100.0));
		 setNormalBitmap();
		 Bitmap bitmap = currentBitmap;
		 Matrix mat = new Matrix();
		 mat.preScale(-1f, 1f);
		 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
		 
			whiteFishBitmap = getWhiteBitmap(bitmap);
			
			// A new fish becomes visible and starts a random animation; otherwise it stays hidden
			// and the listener's addNewFish takes over.
			if(isNewFish==true){
				convertToNormalBitmap();
			}else{
				setVisible(false);
				bubbleFishListener.addNewFish();
			}
		}
	}
	/**
	 * The white copy is sized to the current frame times the scale, so it matches the fish as
	 * drawn.
	 */
	public Bitmap getWhiteBitmap(Bitmap orignalBitmap){
		return textureManager.getWhiteBitmap(this.getVirtualItem(),orignalBitmap , (int)(currentBitmap.getWidth() * scaleX), (int)(currentBitmap.getHeight() * scaleY));
	}
	private void convertToNormalBitmap(){
		setVisible(true);
		// Shows the white overlay for 7 draws before it is recycled.
		timeForWhiteBitmap=7;
		startAnimation(FishAnimation.getInstance().getRandomAnimation(this));
	}
	@Override
	public void onDraw(Canvas canvas) {
		// The fish body is drawn first so the bubble and its effects land on top of it.
		super.onDraw(canvas);
		// Nothing is added while a trick plays. The save here is matched by the restore at the end
		// of this block.
		if (animationState!=FishGameConstants.SHOWING_TRICK) {
			canvas.save();
			Bitmap bodyBitmap = null;
			if(animationState == FishGameConstants.HATCHING) {
			
			hatched=false;
			
			String key = "bubblefisheventbubble";
			int bitmapWidth = currentBitmap.getWidth()/2;
			int bitmapHeight = currentBitmap.getHeight()/2;
			if(null == tempGlowBitmap){
				tempGlowBitmap = textureManager.getScaledBitmap(key, 50, 50);
			}
			bodyBitmap=tempGlowBitmap;
			// Centres the 50x50 bubble on the fish: with a frame width of 100, scaleX 1 and a
			// bubble width of 50, x = currentX + 50 - 25.
			positionX = (int) (getCurrentX() + (bitmapWidth * scaleX) - (bodyBitmap.getWidth() * scaleX) / 2);
			positionY = (int)(getCurrentY() - (bitmapHeight * scaleY) - (bodyBitmap.getHeight()*scaleY)/2);
			// Scales by the screen aspect ratio about the bubble's top-left, so the bubble stays
			// anchored while it is resized.
			canvas.scale(1.0f * GameUIManager.getAspectRatioX(), 1.0f * GameUIManager.getAspectRatioY(), positionX, positionY);
			canvas.drawBitmap(bodyBitmap, positionX, positionY, null);
			BubbleFishManager.getInstance().showEvolveStars=true;
		}else if(fishState == FishGameConstants.ALIVE){
			hatched=true;

			Bitmap tempBubble = null;
			// These fall back to 50 if reading the frame throws.
			int bitmapWidth=50;
			int bitmapHeight=50;
			try {
				bitmapWidth = currentBitmap.getWidth()/2;
				bitmapHeight  = currentBitmap.getHeight()/2;
				isBubbleSizeDecided=true;
				
				// The scale is refreshed before the bubble is sized, so the bubble follows the
				// fish as it ages.
				setScale((float)(0.6f + 0.4*getAge()/100.0));
				setNormalBitmap();
				tempBubble = bubbleBitmap;
				// Square bubble with a side of frame width*scaleX + 10*scaleX, for example 100*0.8
				// + 8 = 88; width is used for both sides.
				bubbleBitmap = textureManager.getScaledBitmap("bubblefisheventbubble", (int)(currentBitmap.getWidth() * scaleX + 10*scaleX), (int)(currentBitmap.getWidth() * scaleX +10*scaleX));
				
				// When a bitmap of a new size comes back, the old one is released and every glow
				// frame is dropped, and the flag is reset so the glow is rebuilt at the new size.
				if(tempBubble != null && tempBubble != bubbleBitmap) {
					textureManager.unRegisterBitmap(tempBubble);
					tempGlowBitmap=null;
					glowBitmap2= null;
					glowBitmap1=null;
					glowBitmap=null;
					createGlowBitmapOnlyOnce=true;
				}
				
			} catch (Exception exception) {
				GapiLog.e("Fish", exception);
			}
			
			
			// The frame must be chosen before positioning, because setPositionOfAnimation reads
			// tempGlowBitmap's size during the wipe.
			createBitmapForAnimation();
			setPositionOfAnimation(bitmapWidth, bitmapHeight); 
			// The speech popup is held back while any of the four event popups is on screen.
			if (!GuaranteeTransformPopup.getInstance().isShowing() &&
					!ReadyPopup.getInstance().isShowing() &&
					!ConfirmPowerpopPopUp.getInstance().isShowing() &&
					!ConfirmSpeedupPopUp.getInstance().isShowing()) {
				drawTapMePopMeBubbleOnFish(canvas);
			}
			if(getDirection()==1){
				setAnimationDirection(canvas, bitmapWidth);
			}
			drawBubblePopWipeAndSmokeOnFish(canvas);
			
			// When the fish faces direction 1, the restore drops the effect mirror and a new
			// mirror is applied around the white copy's own x.
			if(null != whiteFishBitmap) {
				if (getDirection()==1) {
					canvas.restore();
					canvas.save();
					canvas.scale(-1f, 1f, (whiteBitmapPositionX), whiteBitmapPositionY+(20f*scaleY));
				}
				canvas.drawBitmap(whiteFishBitmap, whiteBitmapPositionX, whiteBitmapPositionY+(20f*scaleY), null);
			
				// After timeForWhiteBitmap draws, for example 7, the white copy is recycled and
				// the count resets.
				counterForWhiteBitmap++;
				if(counterForWhiteBitmap >=timeForWhiteBitmap) {
					counterForWhiteBitmap = 0;
					whiteFishBitmap.recycle();
					whiteFishBitmap = null;
					timeForWhiteBitmap=7;
				}
			}
		}
		canvas.restore();
		}
	}
	
	private int timeForWhiteBitmap=7;
	
	/**
	 * this will create bitmap for animation bubblepop, bubble wipe
	 * and glow animation
	 */
	private void createBitmapForAnimation() {
		if(isBubblePoping) {
			tempGlowBitmap = textureManager.getScaledBitmap("bubblepoping_0"+bubbleWipeCount, (int)(currentBitmap.getWidth() * scaleX + 10*scaleX), (int)(currentBitmap.getWidth() * scaleX +10*scaleX));
		} else if(!showBubbleOnFish){
			tempGlowBitmap = textureManager.getScaledBitmap("bubblewipe_0"+bubbleWipeCount, (int)(currentBitmap.getWidth() * scaleX + 100*scaleX), (int)(currentBitmap.getWidth() * scaleX +100*scaleX));
		} else if(showSmoke) {
			// Smoke turns blinking off, so update stops swapping the glow frames in over the
			// smoke.
			isFishBlinking = false;
			
			tempGlowBitmap = textureManager.getScaledBitmap("smokebubble0"+bubbleWipeCount, (int)(currentBitmap.getWidth() * scaleX + 50*scaleX), (int)(currentBitmap.getWidth() * scaleX +50*scaleX));
		}
		// All three glow frames are built together, and frame 1 is shown first.
		if(isFishBlinking && createGlowBitmapOnlyOnce){
			createGlowBitmapOnlyOnce =false;
			glowBitmap = textureManager.getScaledBitmap("bubbleeventglow01", (int)(currentBitmap.getWidth() * scaleX + 50*scaleX), (int)(currentBitmap.getWidth() * scaleX +50*scaleX));
			glowBitmap1 = textureManager.getScaledBitmap("bubbleeventglow02", (int)(currentBitmap.getWidth() * scaleX + 50*scaleX), (int)(currentBitmap.getWidth() * scaleX +50*scaleX));
			glowBitmap2 = textureManager.getScaledBitmap("bubbleeventglow03", (int)(currentBitmap.getWidth() * scaleX + 50*scaleX), (int)(currentBitmap.getWidth() * scaleX +50*scaleX));
			tempGlowBitmap=glowBitmap;
		}
	}

	/**
	 * this will set postion of animation
	 * @param bitmapWidth
	 * @param bitmapHeight
	 */
	private void setPositionOfAnimation(int bitmapWidth, int bitmapHeight) {
		if(!showBubbleOnFish && !isBubblePoping) {
			positionX = (int) (getCurrentX() + (bitmapWidth * scaleX) - tempGlowBitmap.getWidth()/2);
			positionY = (int) (getCurrentY() - (bitmapHeight * scaleY) - tempGlowBitmap.getHeight()/2);
		} else {
			positionX = (int) (getCurrentX() + (bitmapWidth * scaleX) - bubbleBitmap.getWidth()/2);
			positionY = (int) (getCurrentY() - (bitmapHeight * scaleY) - bubbleBitmap.getHeight()/2);
		}
		if(null != whiteFishBitmap) {
			whiteBitmapPositionX = (int) (getCurrentX() + (bitmapWidth * scaleX) - bubbleBitmap.getWidth()/2);
			whiteBitmapPositionY = (int) (getCurrentY() - (bitmapHeight * scaleY) - bubbleBitmap.getHeight()/2);
		}
	}

	/**
	 * draw tap me pop me bubble on tutorial fish
	 * @param canvas
	 */
	private void drawTapMePopMeBubbleOnFish(Canvas canvas) {
		if (welcomePopUpshowing==false) {
			if (isFishBlinking==true) {
				if(getTutorialStageFromDB()>=2){
					if (isPopupDisplayed==true || getPopUpsStatusFromDB(false)<totalDisplayCountForPopups) {
						drawTapMePopUpOnTutorialFish(canvas,false);
					}
					
				} else if (isPopupDisplayed==true || getPopUpsStatusFromDB(true)<totalDisplayCountForPopups) {
					drawTapMePopUpOnTutorialFish(canvas,true);
				}
			} else {
				if (isPopupDisplayed==true || getPopUpsStatusFromDB(true)<totalDisplayCountForPopups) {
				drawTapMePopUpOnTutorialFish(canvas,true);
					}
			}
		}
	}

	/**
	 * mirrors the bubble animation for the flipped direction
	 * @param canvas
	 * @param bitmapWidth
	 */
	private void setAnimationDirection(Canvas canvas, int bitmapWidth) {
		if(!showBubbleOnFish && !isBubblePoping) {
			positionX = (int) (positionX+(bitmapWidth*2*scaleX+50));
			canvas.scale(-1, 1, positionX, positionY);
		} else {
			positionX = (int) (positionX+(bitmapWidth*2*scaleX+6));
			canvas.scale(-1, 1, positionX, positionY);
		}
		if(null != whiteFishBitmap) {
			whiteBitmapPositionX = (int) (whiteBitmapPositionX+(bitmapWidth*2*scaleX+2));
		}
	}

	/**
	 * this will draw bubble , bubble pop,bubble wipe , smoke on fish
	 * @param canvas
	 */
	private void drawBubblePopWipeAndSmokeOnFish(Canvas canvas) {
		if(null != bubbleBitmap && !bubbleBitmap.isRecycled()) {
			if(showBubbleOnFish) {
				canvas.drawBitmap(bubbleBitmap, positionX, positionY, null);
				if((isFishBlinking && null != tempGlowBitmap) || showSmoke) {
					// The overlay is offset by 22 scaled pixels up and left of the bubble.
					canvas.drawBitmap(tempGlowBitmap, positionX-22*scaleX, positionY-22*scaleY, null);
				}
				if(showSmoke) {
					maximumDelay = 1;
					delayInWipeBubble++;
					if(delayInWipeBubble >maximumDelay) {
						delayInWipeBubble = 0;
						bubbleWipeCount++;
						if(bubbleWipeCount >=4) {
							bubbleFishListener.evolveFishItselfAfterSmoke();
							showSmoke = false;
							tempGlowBitmap = null;
						}
					}
				}
			} else {
				
				if(null !=tempGlowBitmap){
					canvas.drawBitmap(tempGlowBitmap, positionX, positionY, null);}
				delayInWipeBubble++;
				if(isBubblePoping) {
					maximumDelay = 1;
				} else {
					maximumDelay = 2;
				}
				if(delayInWipeBubble >maximumDelay) {
					delayInWipeBubble = 0;
					bubbleWipeCount++;
					if(bubbleWipeCount >=3) {
						if(isBubblePoping) {
							isBubblePoping =false;
						} else {
							showBubbleOnFish = true;
						}
						bubbleWipeCount =1;
						// The finished frame is recycled and cleared, so the next draw loads the
						// first frame of the next phase.
						tempGlowBitmap.recycle();
						tempGlowBitmap = null;
					}
				}
			}
		}
	}

	/**
	 * draw tap me popup on tutorial fish
	 * @param canvas 
	 * @param isTapMe 
	 */
	private void drawTapMePopUpOnTutorialFish(Canvas canvas, boolean isTapMe) {
		// Runs a show and hide cycle. The first call picks a zone, counts one display in storage
		// and starts the timer. The popup then shows for visibleTimeofPopup seconds and stays
		// hidden for invisibleTimeofPopup seconds, after which isPopUpshowing clears and the next
		// call starts a new cycle.
		if (getPopupStatus()==0) {
			canvas.save();
			if(isPopUpshowing==false){
				zone=new GameUIManager().determineZoneOfScreen(getCurrentX(), getCurrentY());
				isPopUpshowing=true;
			

				isPopupDisplayed=true;
				showPopup=true;
				setPopUpsStatusInDB(isTapMe);
				
				timeCountForTutorialMessage = System.currentTimeMillis() / 1000;
				// Even zones reuse the image of the odd zone before them, mirrored; for example
				// zone 2 flips "small_speech_bubble_01".
				if (zone%2==0) {
					Bitmap localBitmap=textureManager.getBitmap("small_speech_bubble_0"+(zone-1));
					Matrix mat = new Matrix();
					mat.preScale(-1f, 1f);
					desiredBitmap=  Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), localBitmap.getHeight(), mat, true);
				} else {
					desiredBitmap=textureManager.getBitmap("small_speech_bubble_0"+zone);
				}
			}
			if(showPopup){
				checkTimerToShowTutorialPopups();
				Paint paint2;
				paint2 = new Paint();

				paint2.setStyle(Paint.Style.FILL);
				paint2.setTextSize(20);
				paint2.setAntiAlias(true);
				paint2.setTypeface(new GameUIManager().getFontTypeFace());
				Point point = new GameUIManager().deteminePositionOfPopUpWithScaling(zone, desiredBitmap.getHeight(), desiredBitmap.getWidth(), bubbleBitmap, getBubbleBitmapPositionX(), getBubbleBitmapPositionY(), getDirection(),true);
				canvas.scale(1.0f * GameUIManager.getAspectRatioX(), 1.0f * GameUIManager.getAspectRatioY(),point.x, point.y);
				canvas.drawBitmap(desiredBitmap, point.x, point.y, null);
				String counterToPrint= "Tap Me";
				if (!isTapMe) {
					counterToPrint= "Pop Me";
				}
	
				// Text offsets per zone; a zone outside 1 to 6 draws the bubble with no text.
				switch (zone) {
				case 1:	
				case 2:
					canvas.drawText(counterToPrint, point.x+48, point.y+76, paint2);
					break;

				case 3:
					canvas.drawText(counterToPrint, point.x+64, point.y+60, paint2);
					break;

				case 4:
					canvas.drawText(counterToPrint, point.x+50, point.y+60, paint2);
					break;	
				case 5:
				case 6:
					canvas.drawText(counterToPrint, point.x+48, point.y+60, paint2);
					break;
				default:
					break;
				}
			}else{
				checkTimerToHideTutorialPopups();
			}				
			canvas.restore();
	}
	}

	/**
	 * Reads a counter from row 0 of the tutorial table and returns 0 when there is no active
	 * event, state or row. Unlike the other readers, it does not check whether the event is
	 * active.
	 */
	private int getPopUpsStatusFromDB(boolean isTapMePopup) {
		int popUpValue=0;
		if (null != EventHandler.getInstance()&&null!=EventHandler.getInstance().getActiveEvent()) {
		EventState eventState = EventHandler.getInstance().getCurrentEventState();
		if (eventState != null) {
			TutorialStateTable tutorialStateTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
			if (tutorialStateTable != null && !tutorialStateTable.isEmpty()) {
				TutorialStateTable.TutorialStateTuple localTutuple = tutorialStateTable.get(0);
				
				if (isTapMePopup) {
					popUpValue = localTutuple.getTapMeCounter();	
				} else {
					popUpValue = localTutuple.getPopMeCounter();	
				}
			}

		}
	}
		return popUpValue;
	}
	
	/**
	 * Adds one to the chosen counter in row 0, caches the new value and saves the event state.
	 */
	private void setPopUpsStatusInDB(boolean isTapMePopup) {
		if(null!=EventHandler.getInstance() && null!=EventHandler.getInstance().getActiveEvent()){
			if(EventHandler.getInstance()!=null &&
					EventHandler.getInstance().getActiveEvent()!=null &&
					EventHandler.getInstance().isEventActive(UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime())){
				EventState eventState = EventHandler.getInstance().getCurrentEventState();
		
				if (eventState != null) {
					TutorialStateTable tutorialStateTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
					if (tutorialStateTable != null) {
					if (!tutorialStateTable.isEmpty()) {
							TutorialStateTable.TutorialStateTuple localTutuple = tutorialStateTable.get(0);
							if (isTapMePopup) {
								localTutuple.setTapMeCounter(localTutuple.getTapMeCounter()+1);
								tapMeCounter=localTutuple.getTapMeCounter();
						} else {
								localTutuple.setPopMeCounter(localTutuple.getPopMeCounter()+1);
								popMeCounter=localTutuple.getPopMeCounter();
						}
					}
					EventHandler.getInstance().updateEventState(eventState);
				}
			}
		}
	}
	}
	
	/**
	 * The local variable hides the static field; the result is 0 when the event is inactive or no
	 * row exists.
	 */
	private int getTutorialStageFromDB() {
		int tutorialStage=0;
		
		if(null!=EventHandler.getInstance() && null!=EventHandler.getInstance().getActiveEvent()){
if(EventHandler.getInstance()!=null &&
		EventHandler.getInstance().getActiveEvent()!=null &&
		EventHandler.getInstance().isEventActive(UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime())){	
		EventState eventState = EventHandler.getInstance().getCurrentEventState();
		if (eventState != null) {
			TutorialStateTable tutorialStateTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
			if (tutorialStateTable != null && !tutorialStateTable.isEmpty()) {
				TutorialStateTable.TutorialStateTuple localTutuple = tutorialStateTable.get(0);
				tutorialStage=localTutuple.getTutorialStage();
			}

		}
	}
}
		return tutorialStage;
	}
	
	@Override
	public int getAdultAge() {
		// A very large adult-age threshold is returned.
		return 999999999;
	}
	
	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		// The state is forced back to ALIVE on every tick.
		fishState = FishGameConstants.ALIVE;
		// The evolve time is checked only until blinking starts.
		if (!isFishBlinking) {
			getEvolveTime();
		} 
		if (glowCount <= 3&&isFishBlinking) {
			if (countForWait>10) {
				if (glowCount==3) {
					glowCount = 1;
				} else {
					glowCount=glowCount+1;
				}
				countForWait = 0;
			} else {
				countForWait = countForWait + 1;	
			}
			
		} 
			// Glow frames are not swapped in while hatching, when tempGlowBitmap holds the
			// hatching bubble.
			if (isFishBlinking && animationState!=FishGameConstants.HATCHING) {
				if(glowCount == 1){
					tempGlowBitmap=glowBitmap;
				}else if(glowCount ==2){
					tempGlowBitmap=glowBitmap1;
				}else if(glowCount ==3){
					tempGlowBitmap=glowBitmap2;
				}
			}
	}
	

	/**
	 * Uses wall-clock seconds; with visibleTimeofPopup 5, the popup hides 5 s after it appears,
	 * and the timer restarts for the hidden phase.
	 */
	private void checkTimerToShowTutorialPopups(){
		long currentTimeOfTapFish=	System.currentTimeMillis()/1000;
		
		long diff=currentTimeOfTapFish-timeCountForTutorialMessage;
		if (diff>=visibleTimeofPopup) {
			showPopup=false;
			isPopupDisplayed=false;
			timeCountForTutorialMessage = System.currentTimeMillis() / 1000;
		}
		
	}
	
	private void checkTimerToHideTutorialPopups(){
		long currentTimeOfTapFish=	System.currentTimeMillis()/1000;
		long diff=currentTimeOfTapFish-timeCountForTutorialMessage;
		if (diff>=invisibleTimeofPopup) {
			isPopUpshowing=false;
			timeCountForTutorialMessage = System.currentTimeMillis() / 1000;
		}
		
	}
	
	/**
	 * The virtual item is stored on TankManager before removal and then used to add a replacement
	 * fish at the same spot. Tutorial stage 2 moves to 3.
	 */
	public void changedToNormalFish(boolean isEventOver) {
		TankManager.getInstance().m_fishVirtualItem = getVirtualItem();
		if (isEventOver) {
			removeBubbleFishOnEventExpiry();
		}else{
			removeBubbleFish();
		}
		
		if(true==TapFishSoundManager.getInstance().isMusicOn){
			TapFishSoundManager.getInstance().playTickSound(R.raw.bubblepop);
		}
		TankManager.getInstance().addFish(TankManager.getInstance().m_fishVirtualItem, (int)getCurrentX(), (int)getCurrentY(), true, false,null,new VirtualItemTankListener(){

					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure() {
						
					}});
		if(EventHandler.getInstance()!=null &&
				EventHandler.getInstance().getActiveEvent()!=null &&
				EventHandler.getInstance().isEventActive(UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime())){
			EventState eventState = EventHandler.getInstance().getCurrentEventState();
		
				if (eventState != null) {
			TutorialStateTable tutorialStateTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
			if (tutorialStateTable != null) {
				if (!tutorialStateTable.isEmpty()) {
					TutorialStateTable.TutorialStateTuple localTutuple = tutorialStateTable.get(0);
					if(localTutuple.getTutorialStage() == 2) {
						localTutuple.setTutorialStage(3);
					}
					
				}
				}
			EventHandler.getInstance().updateEventState(eventState);
			}
		}
	}
	
	
	
	
	
	/**
	 * Removes the fish from the db and from the tank
	 */
	public void removeBubbleFish(){
		removeTankBlinkingBubbleFishModel();
		int fishCategoryCount = TankManager.getInstance().getExistingFishCount(getVirtualItem());
		if (TutorialController.getInstance().isTutorialComplete()) {
			TapFishDataHelper.getInstance().deleteFish(this);
		}
		if(fishCategoryCount <= 1) {
			StoreVirtualItem storeVirtualItem = getVirtualItem();
			TextureManager.getInstance().releaseCachedResources(storeVirtualItem, "1","2", "3", "selected");
			TankManager.getInstance().removeFishFromTank(this);
			TankManager.getInstance().removeFishTypeFromTank(getVirtualItem());
		} else {
			TankManager.getInstance().removeFishFromTank(this);
		}
	}
	/**
	 * Works like removeBubbleFish but leaves the event's blinking record alone.
	 */
	public void removeBubbleFishOnEventExpiry(){
		int fishCategoryCount = TankManager.getInstance().getExistingFishCount(getVirtualItem());
		if (TutorialController.getInstance().isTutorialComplete()) {
			TapFishDataHelper.getInstance().deleteFish(this);
		}
		if(fishCategoryCount <= 1) {
			StoreVirtualItem storeVirtualItem = getVirtualItem();
			TextureManager.getInstance().releaseCachedResources(storeVirtualItem, "1","2", "3", "selected");
			TankManager.getInstance().removeFishFromTank(this);
			TankManager.getInstance().removeFishTypeFromTank(getVirtualItem());
		} else {
			TankManager.getInstance().removeFishFromTank(this);
		}
	}
	
	public void removeTankBlinkingBubbleFishModel() {
		BubbleFishEvent bubbleFishEvent = null;
		if (null != EventHandler.getInstance() && null != EventHandler.getInstance().getActiveEvent()) {
			bubbleFishEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
		}
		if (null != bubbleFishEvent) {
			// Passes this fish's primary key with fixed arguments to the event's blinking-fish
			// update.
			bubbleFishEvent.updateBlinkingBubbleFish(3, null, getPrimaryKey(), -1);
		}
	}

	/**
	 * Blinking starts once the seconds since birth reach blinkingTime; for example, a fish born
	 * 2000 s ago with a delay of 1800 starts blinking.
	 */
	public void getEvolveTime() {
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		int timeOfFishPlayed =(int)(currentTime-getBirthTime());
		if (timeOfFishPlayed >= blinkingTime) {
			setFishBlinking(true);
		}
	}
	
	 /**
	  * Seconds still to wait, never below 0; for example, a delay of 1800 at age 600 gives 1200.
	  */
	 public long remainingTimeToEvolve()
	  {
	    long currentTime = GameTimeUtil.getInstance().getCurrentTime();
	    currentTime -= getBirthTime();
	    if (blinkingTime > currentTime)
	    {
	      currentTime = blinkingTime - currentTime;
	    }
	    else
	    {
	      currentTime = 0;
	    }
	    return currentTime;
	  }

	@Override
	public long getTotalHungriness() {
		return 0;
	}

	public boolean isFishBlinking() {
		return isFishBlinking;
	}

	/**
	 * Moves birth time to now minus blinkingTime, so the elapsed time equals the delay exactly,
	 * then saves the fish. It does this for either argument value. During the tutorial it creates
	 * row (1,0,0,0) when the table is empty, or moves stage 4 to 5.
	 */
	public void setFishBlinking(boolean isFishBlinking) {
		long currentTime = GameTimeUtil.getInstance().getCurrentTime();
		long newBirthTime = currentTime - blinkingTime;
		setBirthTime(newBirthTime);
		TapFishDataHelper.getInstance().updateFish(this);
		
		this.isFishBlinking = isFishBlinking;
			if (null != EventHandler.getInstance() && null != EventHandler.getInstance().getActiveEvent() &&
					EventHandler.getInstance().getActiveEvent() instanceof BubbleFishEvent &&
					EventHandler.getInstance().isEventActive(UserManager.getInstance().level,GameTimeUtil.getInstance().getCurrentTime())) {
				BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) EventHandler.getInstance().getActiveEvent();
					if (!bubbleFishEvent.isTutorialCompleted()) {
					EventState eventState = EventHandler.getInstance().getCurrentEventState();
					
					if (eventState != null) {
						TutorialStateTable tutorialStateTable = (TutorialStateTable) eventState.getStateTable("tutorial_state");
						if (tutorialStateTable != null) {
							if (tutorialStateTable.isEmpty()) {
								TutorialStateTable.TutorialStateTuple localTutuple = new TutorialStateTable.TutorialStateTuple(1,0,0,0);
								tutorialStateTable.add(localTutuple);
								EventHandler.getInstance().updateEventState(eventState);
							} else {
								TutorialStateTable.TutorialStateTuple localTutuple = tutorialStateTable.get(0);
								if(localTutuple!=null){
								if(localTutuple.getTutorialStage() == 4){
									localTutuple.setTutorialStage(5);
									EventHandler.getInstance().updateEventState(eventState);
							}
						}
					}
				}
			}
		}
	}
	}

	/**
	 * Returns the height of the first glow frame, not of the bubble.
	 */
	public int getBubbleHeight() {
		return glowBitmap.getHeight();
	}
	/**
	 * Starts the smoke sequence on the next draw that has the bubble shown.
	 */
	public void showSmoke() {
		showSmoke = true;
	}
	@Override
	public void onDestroy() {
		// Only the bubble is recycled here, and only once, because it is nulled afterwards.
		if(null != bubbleBitmap && !bubbleBitmap.isRecycled()){
			bubbleBitmap.recycle();
			bubbleBitmap = null;
		}
	}

	public Bitmap getBubbleBitmap() {
		return bubbleBitmap;
	}

	public int getBubbleBitmapPositionX() {
		return positionX;
	}

	public int getBubbleBitmapPositionY() {
		return positionY;
	}
	
	public int getCountForPopupShown() {
		return countForPopupShown;
	}

	public void setCountForPopupShown(int countForPopupShown) {
		this.countForPopupShown = countForPopupShown;
	}
	
	public boolean isShowWelcomeMessage() {
		return showWelcomeMessage;
	}

	public void setShowWelcomeMessage(boolean showWelcomeMessage) {
		this.showWelcomeMessage = showWelcomeMessage;
	}
	
	public long getBlinkingTime() {
		return blinkingTime;
	}
	public static void setTutorialStage(int tutorialStageNew) {
		tutorialStage=tutorialStageNew;
	}

	public boolean isHatched() {
		return hatched;
	}

	public void setHatched(boolean hatched) {
		this.hatched = hatched;
	}

	@Override
	public long getCurrentPrice() {
		return super.getAdultPrice();
	}



}
