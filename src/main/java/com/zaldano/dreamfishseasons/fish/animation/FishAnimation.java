/*
 * Builds the engine animations that move a tank fish: random wandering, trick display, the
 * hatching drop, dead floating and swimming to a food brick. Each animation's end listener builds
 * and starts the next one, so a live fish keeps cycling through getRandomAnimation and
 * getMovingAnimation, and those two can call each other again when a chosen path lies wholly past
 * one screen edge. The state shared across calls lives on the Fish: animationState, isMovingFast,
 * tryToMoveWithinTank, direction, speed and the show-trick flag. One instance holds the Random,
 * the texture manager and a darkening paint.
 */
package com.zaldano.dreamfishseasons.fish.animation;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;

import com.dalrinor.gapi.GapiDownloadManager.ResourceDownloadUtil;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.bubble.TapFishBubblePopupManager;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.DownloadManager;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.fish.Fish;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.quest.common.TFQuestUtil;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.rewardanimation.TFRewardAnimationHandler;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.animation.Animation;
import com.zaldano.engine.animation.RepeatAnimation;
import com.zaldano.engine.animation.SequenceAnimation;
import com.zaldano.engine.animation.SpecialAnimation;
import com.zaldano.engine.animation.TrainingFishTrickAnimation;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.handlers.TrickAnimationHandler;
import com.zaldano.engine.animation.listeners.AnimationListener;

import java.io.File;
import java.util.Random;

public class FishAnimation
{
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static FishAnimation fishAnimation = null;
	private TextureManager textureManager = null;
	/**
	 * Public paint whose color filter, set in the constructor, darkens anything drawn with it.
	 */
	public Paint paint = null;
	private Random random = null;

	private FishAnimation()
	{
		textureManager = TextureManager.getInstance();
		
		paint = new Paint();
		ColorMatrix cm = new ColorMatrix(); 
        // Multiplies red, green and blue by 0.3 and keeps alpha at 1, so a red channel of 200 is
        // drawn as 60.
        cm.setScale(0.3f, 0.3f, 0.3f, 1f); 
           
        random = new Random();
        
        ColorMatrixColorFilter filter = 
        	new ColorMatrixColorFilter(cm);
        paint.setColorFilter(filter);
	}
	
	public static FishAnimation getInstance()
	{
		if(fishAnimation == null)
		{
			fishAnimation = new FishAnimation();
		}
		return fishAnimation;
	}
	
	//fish animation
	public Animation getRandomAnimation(Fish fish)
	{
		Animation animation = null;
		if(fish == null)
			return null;
		
		int startX = (int) fish.getCurrentX();
		int startY = (int) fish.getCurrentY();
		int destinationX = startX;
		int destinationY = startY; 
		
		//random choice between swimming to the side edge and swimming near the bottom
		int separator = 2;
		// Yields 0 or 1: 0 picks a swim across to a side edge and 1 picks a swim along the bottom.
		int randomSelector = Math.abs(random.nextInt()) % separator;
		
		//near the bottom, always swim towards the side edge
		if(startY >= GameUIManager.screenHeight - 25)
		{
			randomSelector = 0;
		}
		
		// The random Y lands in [50, screenHeight - 51]; with a screen height of 800,
		// defaultHeight is 700 and Y falls in 50..749. A height of exactly 100 would make the
		// modulus zero, so 200 is used instead.
		int defaultHeight = (int)GameUIManager.screenHeight;
		defaultHeight -= 100;
		if(defaultHeight == 0)
		{
			defaultHeight = 200;
		}
		destinationY = Math.abs(random.nextInt()) % (defaultHeight) + 50;
		
		
		//fast move, towards the current direction
		if(fish.isMovingFast)
		{
			// Direction 1 is set when the previous move went leftward. Here X is picked in (0,
			// startX]; for example, startX 300 gives 1..300, and startX 0 uses a modulus of 1 and
			// stays at 0.
			if(fish.getDirection() == 1)
			{
				destinationX = startX - (Math.abs(random.nextInt()) % (
					startX == 0 ? 1 : startX));
			}
			else
			{
				// Rightward fast move: with a width of 1000 and startX 400, X lands in 400..999.
				// moveX of zero is replaced by 200 to avoid a zero modulus.
				int moveX = (int) GameUIManager.screenWidth - startX;
				if(moveX == 0)
				{
					moveX = 200;
				}
				destinationX = startX + (Math.abs(random.nextInt()) % moveX);
			}
			fish.isMovingFast = false;
			animation = getMovingAnimation(fish, startX, startY, destinationX, destinationY);
		}
		else
		{
			//generate random num to decide destination x
			if(randomSelector == 0)
			{
				// Edge swim: a fish last moving left (direction 1) heads to the right side and
				// vice versa, offset by half the bitmap width. With no bitmap the offset is 0.
				int fishWidth = 0;
				Bitmap fishBitmap = fish.getBitmap();
				if(fishBitmap != null)
					fishWidth = fishBitmap.getWidth()/2;
				
				if(fish.getDirection() == 1)
				{
					destinationX = (int) (GameUIManager.screenWidth - fishWidth);
				}
				else
				{
					destinationX = -fishWidth;
				}
					
			}
			//swim near the bottom
			else if(randomSelector == 1)
			{
				// Y ends between screenHeight - 25 and screenHeight - 6, and X moves 100..299 px
				// onward.
				destinationY = (int) GameUIManager.screenHeight - 25 
							+ (Math.abs(random.nextInt()) % 20);
				
				if(fish.getDirection() == 1)
				{
					destinationX = destinationX + (Math.abs(random.nextInt()) % 200) + 100;
				}
				else
				{
					destinationX = destinationX - (Math.abs(random.nextInt()) % 200) - 100;
				}
				
				// A bottom target closer than 50 px to either side is picked again. With a width
				// of 1000, moveX is 850: the right case gives 1000 - (100..949) = 51..900, and the
				// left case gives 100..949.
				int moveX = (int) GameUIManager.screenWidth - 150;
      			if(moveX == 0)
      			{
      				moveX = 200;
      			}
	      		if(destinationX > GameUIManager.screenWidth - 50)
	      		{
	      			destinationX = (int) GameUIManager.screenWidth - 
	      				(Math.abs(random.nextInt()) % (moveX) + 100);
	      		}
		    	if(destinationX < 50)
		    	{
		    		destinationX = (Math.abs(random.nextInt()) % (moveX) + 100);
		    	}
			}
			
			// This applies only when start and destination are both off screen on both axes. The
			// fish is then sent to the centre plus 0..49 px on each axis.
			if((destinationX > GameUIManager.screenWidth || destinationX < 0) &&
					(destinationY > GameUIManager.screenHeight || destinationY < 0) 
					&&(startX > GameUIManager.screenWidth || startX < 0) &&
					(startY > GameUIManager.screenHeight || startY < 0))
			{
				destinationX = (int)(GameUIManager.screenWidth / 2.0f 
					+ (Math.abs(random.nextInt()) % 50));
				destinationY = (int)(GameUIManager.screenHeight / 2.0f
					+ (Math.abs(random.nextInt()) % 50));
			}
			
			// A near-vertical path, under 50 px across and over 100 px down or up, is widened by
			// 50 px. For example, start 300 and destination 320 become 370.
			if((Math.abs(Math.abs(startX) - Math.abs(destinationX))) < 50 && 
					(Math.abs(Math.abs(startY) - Math.abs(destinationY))) > 100)
			{
				if(destinationX > startX )
				{
					destinationX = destinationX + 50;
				}
				else
				{
					destinationX = destinationX - 50;
				}
			}
			animation = getMovingAnimation(fish,startX, startY, destinationX, destinationY);
		}
		
		return animation;
	}
	
	
	//Helper Function for random animation
	public Animation getMovingAnimation(Fish fish, int startX, int startY, int destinationX, int destinationY)
	{
		// The state is set before any retry, so a recursive call through getRandomAnimation sets
		// it again.
		if(fish.getShowTrick() && fish.isTrainable())
			fish.animationState = FishGameConstants.SHOWING_TRICK;
		else
			fish.animationState = FishGameConstants.MOVING;
		
		// The counter is raised at each retry below. After more than five retries the target
		// becomes the screen centre, which is inside the screen, so the retry loop ends.
		if(fish.tryToMoveWithinTank > 5)
		{
			//we are stuck unable to move
			destinationX = (int)GameUIManager.screenWidth/2;
			destinationY = (int)GameUIManager.screenHeight/2;
			fish.tryToMoveWithinTank = 0;
		}
		
		// During a trick the facing direction is left as it was.
		if(!fish.getShowTrick())
		{
			fish.setDirection((startX > destinationX) ? 1 : 0);
		}
	
		Animation animation = null;
		// Both ends lie past the same edge, so the path would never be on screen. Another random
		// path is requested instead.
		if((startX < 0 && destinationX < 0) ||
			(startX > GameUIManager.screenWidth && destinationX > GameUIManager.screenWidth)
				|| (startY < 0 && destinationY < 0) ||
			(startY > GameUIManager.screenHeight && destinationY > GameUIManager.screenHeight))
		{
			
			fish.tryToMoveWithinTank++;
			animation = getRandomAnimation(fish);
		}
		else
		{
			if(fish.getShowTrick() && fish.isTrainable())
			{
				// The frame change duration defaults to 5 and is replaced by the fish's trick
				// frame rate when that is positive.
				int frameChangeDuration = 5;
				if(fish.getTricksFrameRate() > 0)
					frameChangeDuration = fish.getTricksFrameRate();
					

				// Trick sources are tried in this order: sprite sheet, then per-frame bitmaps,
				// then a download. In the download case animation stays null, so the null branch
				// below clears the trick and falls back to a random move.
				if(TrickAnimationHandler.isSpriteSheetAnimation(fish.getVirtualItem()))
				{
					animation = new TrainingFishTrickAnimation(fish, startX, startY, 
						destinationX, destinationY);

					if(animation instanceof TrainingFishTrickAnimation)
					{
						((TrainingFishTrickAnimation) animation).
								setSpriteSheetbyFileName("tricks/sprite");
						((TrainingFishTrickAnimation) animation).setBitmapFrameChangeDuration(frameChangeDuration);
					}
				}
				else if(TrickAnimationHandler.isFrameBitmapDataExist(fish.getVirtualItem()))
				{
					animation = new SpecialAnimation(fish, startX, startY, 
							destinationX, destinationY);
					
					if(animation instanceof SpecialAnimation)
					{
						((SpecialAnimation) animation).setBitmapFrames(
								TapFishUtil.getSpecialFishBitmapFrames(fish.getVirtualItem()));
					}
					((SpecialAnimation) animation).setBitmapFrameChangeDuration(frameChangeDuration);		
				}
				else
				{
					//call download
					if(fish.getVirtualItem().getPath() != null && !fish.getVirtualItem().getPath().equals(""))
					{
						//remove the incomplete resources before downloading again
						
						File file = new File(fish.getVirtualItem().getPath());
						ResourceDownloadUtil.deleteDir(file);
						fish.getVirtualItem().setPath("");
					}
					
					DownloadManager downloadManager = new DownloadManager();
					downloadManager.downloadMissingVirtualItems(fish.getVirtualItem());
				}
		 
				// After the download branch the path is empty, so no trick sound plays on that
				// pass.
				if(fish.getVirtualItem().getPath() != null && 
						!fish.getVirtualItem().getPath().equals(""))
				{
					//play trick sound
					if(TapFishSoundManager.getInstance().isMusicOn)
					{
						String soundExtension = TapFishUtil.getSoundFileExtension(
								fish.getVirtualItem(), "sound");
						String filePath;
						
						if(soundExtension != null && !soundExtension.equals(""))
						{
							// While the loading window shows, all tick sounds are stopped instead
							// of this one being played. Otherwise the file is the item path plus
							// "/sound." and the extension, keyed by the fish's primary key.
							if(LoadingWindow.isLoadingWindowShowing())
							{
								TapFishSoundManager.getInstance().stopAllTickSounds();
							}
							else
							{
								filePath = fish.getVirtualItem().getPath() + "/sound." + soundExtension; 
								TapFishSoundManager.getInstance().playTickSound(filePath, 
										fish.getPrimaryKey());
							}
						}
					}
				}
			}
			else
			{
				// Bubble fish keep their target 88 px from the left, 70 from the right, 70 from
				// the top and 55 from the bottom, and turn at the side edges. For example,
				// destinationX 40 becomes 128 with direction 1.
				if(fish.isBubbleFish() == 1)
				{
					if((destinationX - 88) < 0)
					{
						destinationX += 88;
						fish.setDirection(1);
					}
					else if((destinationX + 70) > GameUIManager.screenWidth)
					{
						destinationX -= 70;
						fish.setDirection(0);
					}
					
					if((destinationY - 70) < 0)
					{
						destinationY += 70;
					}
					else if((destinationY + 55) > GameUIManager.screenHeight)
					{
						destinationY -= 55;
					}
				}
			
				// The frame change duration is random in 5..7.
				animation = new TranslateAnimation(startX, startY, destinationX, destinationY);
				
				if(animation instanceof TranslateAnimation)
				{
					((TranslateAnimation) animation).setBitmapFrames(
						textureManager.getBitmapFrames(fish.getVirtualItem(), 1, 3));
					
					((TranslateAnimation)animation).setBitmapFrameChangeDuration 
											(random.nextInt(3) + 5);
					
				}
			}
		
			if(animation != null)
			{
				animation.setAnimationListener(new AnimationListener()
				{
					
					public void onStart(AnimationEvent event)
					{
					}
					
					
					// Ending any move clears the trick, resets speed to the X aspect ratio, chains
					// the next random animation and stops the fish's tick sound.
					public void onEnd(AnimationEvent animationEvent)
					{
						Fish fish = (Fish)animationEvent.getSprite();
						fish.setShowTrick(false);
						//reset speed and start a new animation
						float fishSpeed = 1.0f * GameUIManager.getAspectRatioX();
						
						fish.setSpeed(fishSpeed);
						
						fish.startAnimation(getRandomAnimation(fish));
						
						TapFishSoundManager.getInstance().stopTickSoundWithKey(fish.getPrimaryKey());
					}
				});
				
				animation.setSprite(fish);
				animation.update(0);
				
				// nextFloat is in [0, 1), so the remainder by 0.5 is in [0, 0.5), and the factor
				// is 0.75..1.25 times the X aspect ratio. For example, 0.8 gives 0.3, then 1.05.
				float fishSpeed = (0.75f + random.nextFloat()%0.5f)
               				 * GameUIManager.getAspectRatioX();
				
				fish.setSpeed(fishSpeed);
			}
			else
			{
				// Reached only when no trick animation could be built. The fish gives up the trick
				// and wanders at speed 1.
				fish.setShowTrick(false);
				fish.setSpeed(1.0f);
				animation = getRandomAnimation(fish);
			}
		}
		
		return animation;
	}
	
	/**
	 * The egg sinks 50 px while it is more than 100 px above the bottom, else 5 px. With a height
	 * of 800, y 600 ends at 650 and y 750 ends at 755. On end the fish switches to its normal
	 * bitmap and starts wandering.
	 */
	public Animation getEggAnimation(Fish fish)
	{
		fish.animationState = FishGameConstants.HATCHING;
		
		Point point = new Point();
		point.x = (int) fish.getCurrentX();
		point.y = (int) fish.getCurrentY();

		TranslateAnimation animation = null;
		if(point.y < (GameUIManager.screenHeight - 100))
		{
			animation = new TranslateAnimation(point.x, point.y, 
					point.x, point.y + 50);
		}
		else
		{
			animation = new TranslateAnimation(point.x, point.y, 
					point.x, point.y + 5);
		}

		if(animation != null)
		{
			animation.setAnimationListener(new AnimationListener()
			{
				
				public void onStart(AnimationEvent event)
				{
				}
				
				
				public void onEnd(AnimationEvent animationEvent)
				{
					Fish fish = (Fish)animationEvent.getSprite();
					fish.animationState = FishGameConstants.MOVING;
					fish.setNormalBitmap();
					fish.update(0);
					fish.setSpeed(1.0f);
					fish.startAnimation(
							FishAnimation.getInstance().getRandomAnimation(fish));
				}
			});
		}
		return animation;
	}
	
	/**
	 * The X position is clamped to [50, screenWidth - 100], and the body rises to y 80.
	 */
	public Animation getDeadAnimation(Fish fish)
	{
		fish.setyFlip(0);
		fish.animationState = FishGameConstants.DEAD_FLOATING;
				
		Point point = new Point();
		if(fish.getCurrentX() > GameUIManager.screenWidth - 100)
		{
			point.x = (int) (GameUIManager.screenWidth - 100);
		}
		else if(fish.getCurrentX() < 50)
		{
			point.x = 50;
		}
		else
		{
			point.x = (int) fish.getCurrentX();
		}

		point.y = (int) fish.getCurrentY();
	
		TranslateAnimation animation = new TranslateAnimation(point.x, point.y, 
				point.x, 80);
		animation.setAnimationListener(new AnimationListener()
		{
			public void onStart(AnimationEvent event)
			{
			}

			// Once the body is at the top, it swaps to the dead bitmap and sways 5 px right and
			// back, with the pair replayed by RepeatAnimation.
			public void onEnd(AnimationEvent animationEvent)
			{
				Fish fish = (Fish) animationEvent.getSprite();
				fish.setDeadBitmap();
				Point p = new Point();
				p.x = (int) fish.getCurrentX();
				p.y = (int) fish.getCurrentY();

				TranslateAnimation animation1 = new TranslateAnimation(p.x, p.y, 
						p.x + 5, p.y, 2000, true);
				TranslateAnimation animation2 = new TranslateAnimation(p.x + 5, p.y, 
						p.x, p.y, 2000, true);

				RepeatAnimation repeatAnimation = new RepeatAnimation(
						new SequenceAnimation(animation1, animation2));
				fish.startAnimation(repeatAnimation);
			}	
		});
		return animation;
	}
	
	/**
	 * Speed 2 and isMovingFast are set here. Because of that, the random animation chained at the
	 * end is a fast move that keeps the fish's heading.
	 */
	public Animation getAnimationTowardsFoodBrick(Fish fish, 
			Point position, Point destPoint)
	{
		TranslateAnimation animation = null;
		fish.setDirection((position.x > destPoint.x) ? 1 : 0);
		fish.setSpeed(2.0f);
		fish.isMovingFast = true;
		fish.animationState = FishGameConstants.FOODBRICK_FEEDING;

		animation = new TranslateAnimation(position.x, position.y, 
				destPoint.x, destPoint.y);
		
		
		animation.setBitmapFrames(textureManager.getBitmapFrames(fish.getVirtualItem(), 1, 3));		
		// The frame change duration is random in 3..5, faster than normal swimming.
		animation.setBitmapFrameChangeDuration (random.nextInt(3) + 3);
		
		if(animation != null)
		{
			animation.setAnimationListener(new AnimationListener()
			{
				
				public void onStart(AnimationEvent event)
				{
				}
				
				
				public void onEnd(AnimationEvent animationEvent)
				{
					Fish fish = (Fish)animationEvent.getSprite();
					// If the brick was used up on the way, the fish only resumes wandering and
					// records no feeding.
					if(!TankManager.getInstance().isFoodBrickExists())
					{
						fish.startAnimation(
								FishAnimation.getInstance().getRandomAnimation(fish));
					}
					else
					{
						// The fish counts as fed until the brick runs out, so lastFeedTime is set
						// to the current time plus the brick's remaining time and saved to the
						// database.
						long lastFeedTime = GameTimeUtil.getInstance().getCurrentTime() + 
									TankManager.getInstance().getFoodBrickRemainingTime();
						fish.setLastFeedTime(lastFeedTime);
						TapFishDataHelper.getInstance().updateFish(fish);
						fish.fishState = FishGameConstants.ALIVE;
						
						//log the feed action for quests
						final String info = fish.getStoreId() + "-" + fish.getCategoryId()  +
								"-" + fish.getVirtualItemId();
						
						// Quest logging and the tank-happiness call run on the UI thread. The info
						// string is storeId-categoryId-virtualItemId.
						TapFishActivity.getActivity().runOnUiThread(new Runnable()
						{
							public void run() 
							{
								TFQuestHandler.getInstance().logQuestActionOfType(TFQuestUtil.kQuestActionType.kQuestActionTypeFeedFish, info);
			
								if(TankManager.getInstance().getCurrentTank() != null)
								{
									TankManager.getInstance().getCurrentTank().getTankHappiness();
								}
							}
						});
						
						//check if all fishes are fed then reward coins and confetti
						if(TankManager.getInstance().getHungryFishCount() == 0)
						{
							TapFishActivity.getActivity().runOnUiThread(new Runnable()
							{
								public void run() 
								{
									if(!SocialManager.getInstance().neighborShowing && 
											!SocialManager.getInstance().neighborInProgress && 
											!TapFishActivity.getActivity().isRestoreGame()
											&& TapFishActivity.getActivity() != null)
									{
										TapFishBubblePopupManager.getInstance().show(GapiConfig.getInstance().
												getMsgById("message_feed_fish"));
									}
									
									TFRewardAnimationHandler rewardAnimationHandler = 
																new TFRewardAnimationHandler();
									rewardAnimationHandler.awardAnimation("reward_coin", "1", 
											GameUIManager.screenWidth/2.0f, 
											GameUIManager.screenHeight/2.0f, "coins");
									
									UserManager.getInstance().updateUser();
								}
							});
							
							AnimationsManager animationManager = new AnimationsManager();
							animationManager.startConfetti(TapFishConstant.confettiAnimationType.starsConfetti);
						}
						fish.animationState = FishGameConstants.MOVING;
						fish.setSpeed(1.0f);
						fish.startAnimation(FishAnimation.getInstance().getRandomAnimation(fish));
					}
				}
			});
		}
		
		return animation;	
	}

	/**
	 * Dialog callback that hides the current dialog on OK and does nothing on cancel.
	 */
	DialogNotification pointerClick = new DialogNotification()
	{	
		public void onOk()
		{
			DialogManager.getInstance().hide();
		}	
		public void onCancel()
		{
		}
	};
}
