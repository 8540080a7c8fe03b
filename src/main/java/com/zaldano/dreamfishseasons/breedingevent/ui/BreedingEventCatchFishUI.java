/*
 * Runs the breeding-event catch-fish dialog. A single shared instance shows the target fish, a row
 * of trap cards with price badges and free-use countdowns, and a tank surface where the event's
 * required fish swim through endless random moves. Picking a trap opens a confirm dialog. On yes,
 * the event handler decides the catch, the net layer animates on the matching fish sprite, and the
 * outcome is kept in fishCaught, resultentFish and usedTrapItem for showCatchFishAlert. That
 * alert's listeners charge paid traps, log analytics, grant any caught fish, and then either close
 * the dialog or re-enable it and rebuild the tank. The actionsEnabled flag, set through
 * actionOnUI, blocks further taps while a popup or catch is running.
 */
package com.zaldano.dreamfishseasons.breedingevent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.breedingevent.ItemInfoListener;
import com.zaldano.dreamfishseasons.breedingevent.TFAwardAlertDialog;
import com.zaldano.dreamfishseasons.breedingevent.TextViewTimer;
import com.zaldano.dreamfishseasons.breedingevent.TextViewTimerListener;
import com.zaldano.dreamfishseasons.breedingevent.TrapDialogListener;
import com.zaldano.dreamfishseasons.breedingevent.handler.TFBreedingEventHandler;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventStoreItem;
import com.zaldano.dreamfishseasons.breedingevent.model.TFBreedingEventTrapItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.popup.ItemInfoPopUp;
import com.zaldano.dreamfishseasons.popup.store.StoreController;
import com.zaldano.engine.animation.TranslateAnimation;
import com.zaldano.engine.animation.events.AnimationEvent;
import com.zaldano.engine.animation.listeners.AnimationListener;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.sprites.Sprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Acts as its own click listener for the close button, key and dismiss listener for the dialog,
 * and listener for the trap countdown timers.
 */
public class BreedingEventCatchFishUI implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener, TextViewTimerListener {

	private Dialog catchFishDialog = null;
	private View view = null;
	private LayoutInflater layoutInflater = null;
	private Button closeButton = null;
	private TextView targetFishText = null;
	private ImageView targetFishImage = null;
	private ImageView targetFishInfo = null;
	private ProgressBar targetFishProgressBar = null;
	private LinearLayout netListLayout = null;
	private HashMap<StoreVirtualItem,Bitmap> bitmaps = null;
	private BreedingEventFishTankSurface fishTank = null;
	private StoreVirtualItem targetFish = null;
	/**
	 * One time-seeded generator shared by start points, move choices, frame timing and swim
	 * speeds.
	 */
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * Tank size used by the fish movement maths. These defaults hold only until show, loadTank or
	 * getRandomAnimation read the real size of fishTank.
	 */
	private float width = 480;
	private float height = 320;
	
	/**
	 * Catch outcome written in onYes and read later by the alert and its listeners. On a miss,
	 * resultentFish is set to targetFish and fishCaught stays false.
	 */
	private boolean fishCaught =false;
	private StoreVirtualItem resultentFish = null;
	/**
	 * Shared instance returned by getInstance; onDestroy clears it.
	 */
	private static BreedingEventCatchFishUI instance = null;
	private Bitmap caughtFishAlertBitmap = null;
	private TFBreedingEventTrapItem usedTrapItem = null;
	private NetLayer netLAyer = null;
	private Layer fishLayer = null;
	/**
	 * Checked by the preview and trap listeners before they act, so a second popup cannot open
	 * while one is pending or a net animation is running.
	 */
	private boolean actionsEnabled = true;
	/**
	 * Countdown per trap item, reused when the same trap is started again; show replaces it with
	 * an empty map each time.
	 */
	private HashMap<TFBreedingEventTrapItem,TextViewTimer> timers;
	public ProgressBar tankProgress = null;
	
	/**
	 * Inflates and scales the catch layout once, wires the close and info listeners, and wraps the
	 * view in a dialog with no open animation that also reports key presses and dismissal back to
	 * this object.
	 */
	private BreedingEventCatchFishUI()
	{
		layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.breedingevent_catch_fish,
				(ViewGroup) ((Activity) BaseActivity.getContext()).findViewById(R.layout.game));
		
		ViewFactory.getInstance().scaleView(view);
		
		closeButton = ((Button) view.findViewById(R.id.breedingEventCatchFishClosebutton));
		
		targetFishText  = ((TextView) view.findViewById(R.id.breedingEventTargetFishText));
		
		targetFishImage = ((ImageView) view.findViewById(R.id.thumbnailImage));
		
		targetFishInfo =  ((ImageView) view.findViewById(R.id.infoImage));
		
		targetFishProgressBar =  ((ProgressBar) view.findViewById(R.id.loading));
		
		tankProgress =  ((ProgressBar) view.findViewById(R.id.tankProgress));
		
		netListLayout =  ((LinearLayout) view.findViewById(R.id.breedingEventNetListLayout));
		
		fishTank = (BreedingEventFishTankSurface) view.findViewById(R.id.breedingEventFishTank);
		
		new GameUIManager().setTypeFace(targetFishText,Typeface.NORMAL);
		
		targetFishProgressBar.setVisibility(View.GONE);
		tankProgress.setVisibility(View.GONE);
		closeButton.setOnClickListener(this);
		targetFishInfo.setOnClickListener(this);
		
		// Drawing caches are switched off on the main views, so no extra cached bitmap is kept for
		// them.
		targetFishText.setDrawingCacheEnabled(false);
		targetFishImage.setDrawingCacheEnabled(false);
		targetFishInfo.setDrawingCacheEnabled(false);
		
		if(view != null) view.setDrawingCacheEnabled(false);
		if(targetFishProgressBar != null) targetFishProgressBar.setDrawingCacheEnabled(false);
		if(tankProgress != null) tankProgress.setDrawingCacheEnabled(false);
		if(netListLayout != null) netListLayout.setDrawingCacheEnabled(false);
		if(fishTank != null) fishTank.setDrawingCacheEnabled(false);
		
		bitmaps = new HashMap<StoreVirtualItem,Bitmap>();
		catchFishDialog = new Dialog(BaseActivity.getContext(), R.style.preview_no_animation);
		catchFishDialog.setContentView(view);
		catchFishDialog.setOnKeyListener(this);
		catchFishDialog.setOnDismissListener(this);
	}
	
	/**
	 * Builds the UI on first use. After onDestroy the next call inflates a fresh layout against
	 * the current activity context.
	 */
	public static BreedingEventCatchFishUI getInstance()
	{
		if(instance == null)
			instance = new BreedingEventCatchFishUI();
		
		return instance;
	}
	
	
	public void show(StoreVirtualItem targetFish,ArrayList<TFBreedingEventTrapItem> traps)
	{
		TapFishUtil.callSystemGCAndFinalization();
		if(view != null)
		{
			timers = new HashMap<TFBreedingEventTrapItem, TextViewTimer>();
			this.targetFish = targetFish;
			// The tank's current on-screen size seeds the fish start points and moves until
			// loadTank supplies its own size.
			this.width = fishTank.getWidth();
			this.height = fishTank.getHeight();
			
			// Game input stays off while the dialog is up. Only the close button turns it back on.
			TapFishActivity.getActivity().DisableAllOperations();
			
			actionOnUI(true);
			setBitmap(targetFish, targetFishImage, "1");
			targetFishText.setText("Target");
			targetFishInfo.setTag(targetFish);
			// Replaces the listener set in the constructor, so a tap on the info icon opens the
			// item preview for the target fish.
			targetFishInfo.setOnClickListener(this.previewListener);
			
			showExistingNets(traps);
			tankProgress.setVisibility(View.GONE);
			catchFishDialog.show();
		}
	}
	
	/**
	 * Rebuilds the trap row from scratch. Each trap gets an inflated card showing its icon, a coin
	 * or buck badge, a sale flag, and either a Select button or a Free label with a countdown.
	 */
	private void showExistingNets(ArrayList<TFBreedingEventTrapItem> traps){

		TFBreedingEventTrapItem trapItem = null;
		StoreVirtualItem virtualItem = null;
		netListLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i =0;i<traps.size();i++)
		{
			trapItem = traps.get(i);
			virtualItem = trapItem.trapItem;
			// This local view hides the field of the same name inside the loop.
			View view = inflater.inflate(R.layout.breedingevent_net_container, null);
			ViewFactory.getInstance().scaleView(view);
			ImageView netImage = (ImageView) view.findViewById(R.id.thumbnailImage);
			ImageView netTopLeftImage = (ImageView) view.findViewById(R.id.breedingEventTopLeftImage);
			ImageView netBottomRightImage = (ImageView) view.findViewById(R.id.breedingEventBottomRightImage);
			TextView netText = (TextView) view.findViewById(R.id.breedingEventNetText);  
			Button netUseButton = (Button)view.findViewById(R.id.breedingEventUseNetButton);
			ProgressBar fishProgressBar = (ProgressBar)view.findViewById(R.id.loading);
			RelativeLayout backgroundLayout = (RelativeLayout) view.findViewById(R.id.innerLayout);
			backgroundLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("breedingevent_net_bg")));
			fishProgressBar.setVisibility(View.GONE);
			setBitmap(virtualItem , netImage, "2");
			// The same trap item is set as the tag on the icon, label, button and card. Any of
			// them opens the trap dialog, and onYes can find the card again with findViewWithTag.
			netImage.setTag(trapItem);
			netImage.setOnClickListener(this.useTrapClickListener);
			long coins = (long) virtualItem.getCoins();
			long bucks = (long) virtualItem.getBucks();	
			netBottomRightImage.setVisibility(View.VISIBLE);
			// Badge choice example: coins 0 and bucks 0 hide the badge; coins 50 shows the coin
			// icon whatever bucks is; coins 0 and bucks 5 shows the buck icon.
			if(coins == 0 && bucks == 0)
				netBottomRightImage.setVisibility(View.GONE);
			else if (coins >0)
				netBottomRightImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
			else
				netBottomRightImage.setImageBitmap(TextureManager.getInstance().getBitmap("bucks"));
			
			
			// A trap with a positive freeAfterTime shows the Free label instead of a priced Select
			// button, and its badge is hidden even if a price was set above.
			if(trapItem.freeAfterTime >0)
			{
				netText.setVisibility(View.VISIBLE);
				netUseButton.setVisibility(View.GONE);
				netBottomRightImage.setVisibility(View.GONE);
				netText.setText("Free");
			}
			else
			{
				netUseButton.setVisibility(View.VISIBLE);
				netText.setVisibility(View.GONE);
				netUseButton.setText("Select");
			}
			
			  // Any active bucket other than "default", in any letter case, gets the sale flag;
			  // otherwise the flag keeps its layout visibility.
			  if(!virtualItem.getActiveBucket().equalsIgnoreCase("default"))
			  {
				  netTopLeftImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagsale"));
				  netTopLeftImage.setVisibility(View.VISIBLE);
			  }
			netText.setTag(trapItem);
			netUseButton.setTag(trapItem);
			
			netText.setOnClickListener(this.useTrapClickListener);
			netUseButton.setOnClickListener(this.useTrapClickListener);
			GameUIManager gameUIManager = new GameUIManager();
			gameUIManager.setTypeFace(netText,Typeface.NORMAL);
			netUseButton.setTypeface(gameUIManager.getFontTypeFace(), Typeface.NORMAL);
			view.setTag(trapItem);
			netListLayout.addView(view);
			// Starting the timer last means the label already exists in the row when the countdown
			// first writes to it.
			startTimerForFreeTrapItem(netText, trapItem);
		}
	}
	
	/**
	 * Asks the event handler how long the trap has left. Zero or less sets the label to Free
	 * straight away; otherwise it starts a countdown on that label.
	 */
	public void startTimerForFreeTrapItem(TextView netText,TFBreedingEventTrapItem trapItem)
	{
		
		long timeRemaing = TFBreedingEventHandler.getInstance().getTimeRemainingForTrapItem(trapItem, null);
		if(timeRemaing <=0)
			timerFinished(netText);
		else
		{
			// A timer already stored for this trap is reset to the new remaining time rather than
			// duplicated, so using a trap again restarts its countdown.
			TextViewTimer timer = timers.get(trapItem);
			if(timer == null)
			{
				timer = new TextViewTimer(trapItem,netText,this);
				timers.put(trapItem, timer);
				
			}
			else
				timer.reset(timeRemaing);
			timer.start();
		}
	}

	@Override
	public void onStart() {
		
	}
	
	/**
	 * Called when a trap countdown runs out; it shows Free on that countdown's label.
	 */
	@Override
	public void onFinish(TextView textView) {
		timerFinished(textView);
	}
	/**
	 * Used both when a countdown ends and when the handler reports no time left. A null label is
	 * ignored.
	 */
	public void timerFinished(TextView textView)
	{
		if(textView != null)
			textView.setText("Free");
	}

	/**
	 * Cancelling the dialog also fires onDismiss, which releases the textures and bitmaps this
	 * screen loaded.
	 */
	public void hide ()
	{
		catchFishDialog.cancel();
	}
	
	@Override
	public void onClick(View view) {
		actionOnUI(false);
		int id = view.getId();
		switch (id) {
		case R.id.breedingEventCatchFishClosebutton:
		{
			// Leaving the screen clears the global in-progress flag and hands input back to the
			// game after the dialog is cancelled.
			TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS = false;
			hide();
			TapFishActivity.getActivity().EnableAllOperations();
		}
		break;
		default:
		{
			actionOnUI(true);
		}
		break;
		}
		
	}
	
	/**
	 * Sets the gate flag and the enabled state of the close button, info icon and trap row
	 * together.
	 */
	private void actionOnUI(boolean enable){
		actionsEnabled = enable;
		closeButton.setEnabled(enable);
		targetFishInfo.setEnabled(enable);
		netListLayout.setEnabled(enable);
	}

	// Swallow back, menu and search keys while the dialog is open.
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
			return false;
	}
	/**
	 * Drops the shared instance so a later getInstance call inflates a new layout.
	 */
	public static void onDestroy()
	{
		instance = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			actionOnUI(true);
			targetFishImage.setImageBitmap(null);
			TextureManager.getInstance().releaseCachedResource("breedingevent_net_bg");
			TextureManager.getInstance().releaseCachedResource("breedingevent_tank_bg");
			bitmaps.clear();
			caughtFishAlertBitmap = null;
			
		} catch (Exception e) {
			GapiLog.e("BreedingEventCatchFishUI", e);
		}
		
	}
	
	/**
	 * Builds a new scene for the tank surface: a scaled background sprite, a layer with one
	 * swimming sprite per required fish, and a fresh net layer. It replaces fishLayer and
	 * netLAyer, which onYes and getDesiredFish then use.
	 */
	public void loadTank(int width,int height)
	{
		this.width = width;
		this.height = height;
		
		ModelManager modelManager = new ModelManager();
		Bitmap tankBackground = TextureManager.getInstance().getBitmap("breedingevent_tank_bg");
		Sprite background = new Sprite(tankBackground,0,0,0);
		if(tankBackground != null)
			{
				// The background is stretched to the tank. For example, a 960×640 texture in a
				// 480×320 tank gives a scale of 0.5 on both axes.
				background.setScaleX((width+0f)/(tankBackground.getWidth()+0f));
				background.setScaleY((height+0f)/(tankBackground.getHeight()+0f));
			}
		 fishLayer = new Layer();
		 netLAyer = new NetLayer(width,height);
		
		addFishes(fishLayer);
		modelManager.add(background);
		modelManager.add(fishLayer);
		modelManager.add(netLAyer);
		fishTank.setModelManager(modelManager);
	}
	
	/**
	 * Adds a sprite for each required fish of the current event, starting at a random point and
	 * already moving.
	 */
	private void addFishes(Layer fishLayer)
	{
		ArrayList<StoreVirtualItem> requiredFishes = TFBreedingEventHandler.getInstance().getRequiredFishVItemsArrayForEventItem(null);
		FishSprite fish = null;
		StoreVirtualItem requiredFish = null;
		for (int i=0 ;i< requiredFishes.size();i++)
		{
			requiredFish = requiredFishes.get(i);
			
			// Only fish whose bitmaps "1", "2" and "3" all exist are added, since each move plays
			// frames 1 to 3 of the item.
			if(requiredFish != null && TextureManager.getInstance().isAllBitmapsExists(requiredFish,"1","2","3"))
			{
				Point point  = getRandomStartPoint();
				fish = new FishSprite( TextureManager.getInstance().getBitmap(requiredFish,"1"),point.x,point.y,0);
				fish.setAnchor(0F);
				fish.virtualItem = requiredFish;
				fish.startAnimation(getRandomAnimation(fish));
				fishLayer.add(fish);
			}
		}
	}
	
	/**
	 * Picks a point at least 70 px inside each edge. With a 480×320 tank, x falls in 70..409 and y
	 * in 70..249. Width and height must exceed 140, otherwise Random.nextInt gets a bound that is
	 * not positive and throws.
	 */
	private Point getRandomStartPoint()
	{
		Point point = new Point();
		point.x = random.nextInt((int)(width-140))+70;
		point.y = random.nextInt((int)(height-140))+70;
		return point;
	}
	
	/**
	 * Chooses the fish's next move from its current position. Type 0 is a horizontal swim to an
	 * edge and type 1 is a dip toward the bottom with a sideways shift. The target is then nudged
	 * and clamped so it lands inside the tank.
	 */
	public TranslateAnimation getRandomAnimation(FishSprite fish)
	{
		
		width = fishTank.getWidth();
		height = fishTank.getHeight();
		int srcX = (int)fish.getCurrentX();
		int srcY =(int)fish.getCurrentY();
		TranslateAnimation animation = null;
		// The move type is picked at random, but a fish already within 25 px of the bottom always
		// takes type 0, so it does not dip again.
		int type = random.nextInt(2);
		
		if(srcY >= (height - 25))
			type =0;
		
		int destX = srcX;
		// The default target y is in 50..height-51. A height of exactly 100 uses 200 as the bound
		// instead; a height below 100 leaves a negative bound.
		int yDivisor = (int)height-100;
		Bitmap currentBitmap = fish.getCurrentBitmap();
		int offsetOfFish = 100;
		if(yDivisor == 0)
			yDivisor = 200;
		int destY = random.nextInt(yDivisor)+50;
		
		if(type == 0)
		{
			// Swim towards the edge the fish is facing
			if(currentBitmap != null)
				offsetOfFish = currentBitmap.getWidth()+20;
			// Edge example: width 480 and a 60 px wide bitmap give an offset of 80. Direction 1
			// aims at x 400; any other direction aims at -80, which the clamps below turn into a
			// small positive x.
			destX = fish.getDirection() == 1 ? (int)width - offsetOfFish : -1*(offsetOfFish);
		}
		else if(type == 1)
		{
			// Dip down near the bottom and move sideways
			destY = (int)height-25+random.nextInt(20);
			// Type 1 example with height 320: y becomes 295..314, and x moves 100..299 px in the
			// facing direction. It is pulled back to width minus 100..width-51 when past width-50,
			// or to 100..width-51 when below 50.
			destX +=fish.getDirection() == 1 ? random.nextInt(200)+100 :-1*(random.nextInt(200)+100);
			int xDivisor = (int)width-150;
			if(xDivisor == 0)
				xDivisor = 200;
			if(destX > width -50)
				destX = (int)width -(random.nextInt(xDivisor) + 100);
			if(destX <50)
				destX =random.nextInt(xDivisor) +100;
		}
		// When the source and the target lie outside the tank on both axes, the target is reset
		// near the centre, within 50 px right of and below it.
		if((destX >width || destX <0) && (destY >height|| destY <0) &&
				(srcX >width || srcX <0)&& (srcY >height|| srcY <0))
		{
			destX = (int)(width/2 + random.nextInt(50));
			destY = (int)(height/2 + random.nextInt(50));
		}
		// A move that is nearly vertical (under 50 px sideways but over 100 px up or down) gets 50
		// px more sideways travel in the direction it was already leaning.
		if(Math.abs(Math.abs(srcX)- Math.abs(destX)) < 50 && Math.abs(Math.abs(srcY) - Math.abs(destY)) > 100)
		{
			if(destX > srcX)
			{
				destX +=50;
			}
			else 
			{
				destX -=50;
			}
		}
		
		int W = 100, H =100;
		if(currentBitmap !=null)
		{
			W = currentBitmap.getWidth();
			H = currentBitmap.getHeight();
		}
		// Two-step clamp. Out-of-range values first snap to -1 or size+1, then the block below
		// replaces them with points inside, using the bitmap size (100×100 if none).
		if(destX <=0)
			destX =-1;
		if(destX>=width)
			destX =(int) width+1;
		if(destY <=0)
			destY =-1;
		if(destY>=height)
			destY =(int)height+1;
		
		// Example: destX -1 with a 60 px bitmap becomes 20..79; destX 481 in a 480 px tank becomes
		// 480 minus 60..89.
		if(destX <=0)
			destX = random.nextInt(W)+20;
		else if(destX>width)
			destX =(int)width - (random.nextInt(30)+W);
		
		if(destY<=0)
			destY =random.nextInt(30)+H;
		else if(destY >= height)
			destY = (int)height-(random.nextInt(30)+H);
		
		animation = getMovingAnimation(fish,srcX,srcY,destX,destY);
		return animation;
	}
	
	/**
	 * Wraps the chosen target in a translate animation playing frames 1 to 3 of the fish's item.
	 * When it ends, the fish immediately gets another random move.
	 */
	public TranslateAnimation getMovingAnimation(FishSprite fish,int srcX,int srcY, int destX,int destY)
	{
		TranslateAnimation animation = null;
		// The direction is 1 when this move goes left and 0 otherwise. The next call to
		// getRandomAnimation reads it.
		fish.setDirection(srcX > destX ? 1 :0);
		// If the source and target both lie past the left edge, both past the right edge, or both
		// above the top, no animation is built here and a new random move is drawn instead.
		if(!((srcX < 0 && destX <0) || (srcX > width && destX >width) || (srcY < 0 && destY <0) || (srcY > height && destY >width)))
		{
			animation = new TranslateAnimation(srcX,srcY,destX,destY);
			animation.setBitmapFrames(TextureManager.getInstance().getBitmapFrames(fish.virtualItem, 1, 3));
			animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onStart(AnimationEvent animationEvent) {
					
				}
				
				@Override
				public void onEnd(AnimationEvent animationEvent) {
				
					// Each finished move resets the speed to 1 and chains a new random move, so
					// the fish keep swimming for as long as the scene runs.
					FishSprite fish= (FishSprite)animationEvent.getSprite();
					fish.setSpeed(1);
					fish.startAnimation(getRandomAnimation(fish));
				}
			});
			// Frames change every 5 to 7 units of the animation's own timing.
			animation.setBitmapFrameChangeDuration(random.nextInt(3)+5);
			animation.setSprite(fish);
			animation.update(0f);
			// nextFloat() is in [0,1), so the remainder by 0.5 is in [0,0.5) and the speed ends in
			// [0.75,1.25).
			fish.setSpeed(0.75f+random.nextFloat()%0.5f);
		}
		else
		{
			animation =getRandomAnimation(fish);
		}
		return animation;
	}
	
	/**
	 * Opens the item preview for the fish tagged on the tapped view. The gate stays closed until
	 * the preview reports its dismissal.
	 */
	private View.OnClickListener previewListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if(actionsEnabled)
			{
				actionOnUI(false);
				StoreVirtualItem virtualItem = (StoreVirtualItem) view.getTag();
				
				PopUpManager.getInstance().show(ItemInfoPopUp.class, virtualItem, "2", virtualItem.getName(), new ItemInfoListener() {
					
					@Override
					public void onFailure (String result)
					{	
						// The error text is compared exactly, ignoring case. Any other text or
						// null gets the generic connection message.
						if(null != result  && "No space left on device".equalsIgnoreCase(result) )
						{
							DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application","No space left", "OK", "",true, false, unableToPreview);
						}
						else
						{
							DialogManager.getInstance().show("We are unable to connect to the server at the moment. Please try later.","Unable to connect", "OK",null, true, false, unableToPreview);
						}
						
					}
					
					@Override
					public void onDismissListener() {
						actionOnUI(true);
					}
					
					@Override
					public void onClickView() {
						 
					}
					
					@Override
					public void onClickMessage() {
						
					}
				});
				
				
			}
			
		}

		
	};

	/**
	 * Keeps one bitmap per item and loads it only when none is stored or the stored one was
	 * recycled. The key is the item alone, so the resource suffix of the first load is reused for
	 * that item.
	 */
	private void setBitmap(StoreVirtualItem virtualItem, ImageView imageView, String resource){
		
		Bitmap bmp = bitmaps.get(virtualItem);
		if(bmp == null || bmp.isRecycled())
		{
			bmp = TextureManager.getInstance().getNonCachedBitmap(virtualItem, resource);
			bitmaps.put(virtualItem, bmp);
		}
		if(imageView != null)
		{
			imageView.setImageBitmap(bmp);
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens the trap confirm dialog for the trap tagged on the tapped view. A yes runs the catch
	 * attempt; "no thanks" re-enables the screen.
	 */
	private View.OnClickListener useTrapClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View view) {
			if(actionsEnabled)
			{
				actionOnUI(false);
				final BreedingEventTrapDialog dialog = BreedingEventTrapDialog.getInstance();
				dialog .show((TFBreedingEventTrapItem)view.getTag(), "2", new TrapDialogListener() {
					
					@Override
					public void onYes(TFBreedingEventTrapItem trapItem) {

						// Marks the event as busy before the handler decides the catch. The close
						// button or an alert's OK clears the flag again.
						TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS = true;
						usedTrapItem = trapItem;
						resultentFish = TFBreedingEventHandler.getInstance().catchTargetFish(targetFish,trapItem,null);
						
						fishCaught = true;
						// A null result means a miss, and the target fish is used so the net still
						// plays over it. A non-null result counts as caught, even when it differs
						// from the target.
						if(resultentFish == null)
						{
							resultentFish = targetFish;
							fishCaught = false;
						}
						
						// The net is played on the sprite for the resulting item. If it does not
						// start, the screen is re-enabled at once; otherwise it stays locked.
						boolean isStarted = netLAyer.startAnimation(getDesiredFish(resultentFish),fishCaught,usedTrapItem.trapItem);
						if(!isStarted)
							actionOnUI(true);
						else
							actionOnUI(false);
						
						// Finds the trap's card by its tag and restarts its countdown from the
						// handler's new remaining time.
						View itemView = netListLayout.findViewWithTag(trapItem);
						
						if(itemView != null)
						{
							TextView timerText = ((TextView)itemView.findViewById(R.id.breedingEventNetText));
							startTimerForFreeTrapItem(timerText, trapItem);
						}
					}
					
					@Override
					public void onNoThanks() {
						actionOnUI(true);
						
					}
				});
			}	
			
		}
	};
	
	/**
	 * Shows one of three alerts from the stored outcome: target caught, a different fish caught,
	 * or a miss with the broken net image. Each alert has its own listener.
	 */
	public void showCatchFishAlert()
	{
		final TFAwardAlertDialog dialog = new TFAwardAlertDialog();

		
		if (fishCaught) {
			// Reference comparison. onYes sets resultentFish to targetFish only when the handler
			// returned that same object or missed; a miss is already handled by the else branch.
			boolean isTargetFish = targetFish == resultentFish ? true :false;
			caughtFishAlertBitmap = TextureManager.getInstance().getNonCachedBitmap(resultentFish, "1");
			if(isTargetFish)
				dialog.show( "Awesome!", "You've caught the "+targetFish.getName(), "Click Ok to release it to your tank!", "Ok", true, "", false, caughtFishAlertBitmap, true, new AddFishNoticationListener( dialog));
		    else
		       dialog.show( "Oops!", "You've caught the wrong fish! Please try again!","", "Try Again", true, "", false, caughtFishAlertBitmap, true, new AddWrongFishNoticationListener(dialog));	
	    } else {
			caughtFishAlertBitmap = TextureManager.getInstance().getNonCachedBitmap("broken_net");
			dialog.show("Oops!","You missed the "+targetFish.getName(),"","Try Again",true,"",false,caughtFishAlertBitmap,true,new DialogNotificationListener() {

				@Override
				public void onOk() {

					TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS = false;
					dialog.hide();

				}

				@Override
				public void onDismiss() {
					// Only traps with freeAfterTime 0 are charged on dismissal. A miss logs the
					// trap use and a missed fish, then unlocks the screen.
					if(usedTrapItem.freeAfterTime == 0)
					{
						StoreController.getInstance().itemPriceDeduction(usedTrapItem.trapItem);
					}
					updateFlurry(0, "");
					actionOnUI(true);
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onClose() {

				}
			});
		}
	}
	
	/**
	 * Logs one trap-use event and then the result. Bucks are checked before coins, so a trap with
	 * both is logged as bought with bucks. The free-use event is logged only when neither price is
	 * positive. Type 0 logs a miss; any other value logs a capture with the given fish id.
	 */
	private void updateFlurry(int type,String StoreTemVisibleId){
		TFBreedingEventStoreItem currentEvent = TFBreedingEventHandler.getInstance().getCurrentEventItem();
		
		if(usedTrapItem.trapItem.getBucks() > 0)
		{
			FlurryHandler.logFlurryEventBreedingEventAction(currentEvent.getObjectId(),currentEvent.getEventName(),TapFishUtil.getNameOfEventActionOfType(TapFishConstant.kEventActionType.kEventActionTypeUseTrapWithBucks), TapFishConstant.kEventActionType.kEventActionTypeUseTrapWithBucks.num, new StringBuilder().append(usedTrapItem.trapItem.getVisible_id()).toString());
			
			FlurryHandler.logFlurryEventBuyEventBucksItem(currentEvent.getObjectId(),currentEvent.getEventName(), (int)usedTrapItem.trapItem.getBucks(), usedTrapItem.trapItem.getName(), usedTrapItem.trapItem.getStoreVisibleId(), usedTrapItem.trapItem.getCategorVisibleId(), usedTrapItem.trapItem.getVisible_id());
		}
		else if(usedTrapItem.trapItem.getCoins() > 0)
		{
			FlurryHandler.logFlurryEventBreedingEventAction(currentEvent.getObjectId(),currentEvent.getEventName(),TapFishUtil.getNameOfEventActionOfType(TapFishConstant.kEventActionType.kEventActionTypeUseTrapWithCoins), TapFishConstant.kEventActionType.kEventActionTypeUseTrapWithCoins.num, new StringBuilder().append(usedTrapItem.trapItem.getVisible_id()).toString());
			
			FlurryHandler.logFlurryEventBuyEventCoinItem(currentEvent.getObjectId(), currentEvent.getEventName(),(int) usedTrapItem.trapItem.getCoins(), usedTrapItem.trapItem.getName(),usedTrapItem.trapItem.getStoreVisibleId(), usedTrapItem.trapItem.getCategorVisibleId(), usedTrapItem.trapItem.getVisible_id());
		}
		else
		{
			FlurryHandler.logFlurryEventBreedingEventAction(currentEvent.getObjectId(),currentEvent.getEventName(),TapFishUtil.getNameOfEventActionOfType(TapFishConstant.kEventActionType.kEventActionTypeUseTrapFree), TapFishConstant.kEventActionType.kEventActionTypeUseTrapFree.num, new StringBuilder().append(usedTrapItem.trapItem.getVisible_id()).toString());
		}
		
		if(type == 0)
		{
			FlurryHandler.logFlurryEventBreedingEventAction(currentEvent.getObjectId(),currentEvent.getEventName(),TapFishUtil.getNameOfEventActionOfType(TapFishConstant.kEventActionType.kEventActionTypeMissFish), TapFishConstant.kEventActionType.kEventActionTypeMissFish.num, "");
		}
		else
		{
			FlurryHandler.logFlurryEventBreedingEventAction(currentEvent.getObjectId(),currentEvent.getEventName(),TapFishUtil.getNameOfEventActionOfType(TapFishConstant.kEventActionType.kEventActionTypeCaptureFish), TapFishConstant.kEventActionType.kEventActionTypeCaptureFish.num, StoreTemVisibleId);
		}
	}
	
	
	
	
	/**
	 * Listener for the wrong-fish alert. The wrong fish is still kept, and the screen stays open
	 * for another try.
	 */
	private class AddWrongFishNoticationListener implements DialogNotificationListener
	{
		TFAwardAlertDialog dialog = null;
		public AddWrongFishNoticationListener(TFAwardAlertDialog dialog) 
		{
			this.dialog = dialog;
		}

		@Override 
		public void onOk() {
			TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS = false;
			dialog.hide();
		}

		@Override
		public void onDismiss() {
			// Charges a paid trap, logs a capture of the fish actually caught, and grants it
			// through claimReward.
			if(usedTrapItem.freeAfterTime == 0)
			{
				StoreController.getInstance().itemPriceDeduction(usedTrapItem.trapItem);
			}
			updateFlurry(1, new StringBuilder().append(resultentFish.getVisible_id()).toString());
			addFish(resultentFish);
			actionOnUI(true);
			// Rebuilds the tank scene with the current size, so every required fish gets a new
			// sprite and position.
			loadTank((int)width, (int)height);
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onClose() {
			
		}
	}
	
	/**
	 * Listener for the target-caught alert. After charging and logging, it grants the fish, closes
	 * this screen and shows the event's parents view and its all-parents alert.
	 */
	private class AddFishNoticationListener implements DialogNotificationListener
	{
		private final TFAwardAlertDialog dialog;

		public AddFishNoticationListener(TFAwardAlertDialog dialog) {
			this.dialog = dialog;
		
		}

		@Override
		public void onOk() {
			TFBreedingEventHandler.TF_BREEDING_EVENT_IN_PROCESS = false;
			dialog.hide();
		}

		@Override
		public void onDismiss() {
			if(usedTrapItem.freeAfterTime == 0)
				StoreController.getInstance().itemPriceDeduction(usedTrapItem.trapItem);
			
			updateFlurry(1, new StringBuilder().append(resultentFish.getVisible_id()).toString());
			
			addFish(resultentFish);
			 hide();
			 TFBreedingEventHandler.getInstance().showBreedingEventParentsView();
			 TFBreedingEventHandler.getInstance().showAlertOnCatchingAllParentFish();
			
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onClose() {
		}
	}
	
	/**
	 * A sprite that carries its store item. Moves use the item to fetch frames, and getDesiredFish
	 * matches on it.
	 */
	public class FishSprite extends Sprite 
	{
		public StoreVirtualItem virtualItem = null;
		public FishSprite(Bitmap bitmap, float x, float y, float angle) {
			super(bitmap, x, y, angle);
		}
	}
	
	// Returns the fish showing the given item, or the last fish checked if none matches.
	private Sprite  getDesiredFish(StoreVirtualItem desiredFishItem)
	{
		FishSprite fish = null;
		try {
			// The list holds only FishSprite children added by addFishes; an empty layer returns
			// null. If fishLayer is null or a cast fails, the exception is logged and the last
			// fish assigned is returned.
			ArrayList<GameHandler> allFishes = fishLayer.getChildren();
				for (int i = 0; i < allFishes.size(); i++) {
					fish = (FishSprite) allFishes.get(i);
					if(fish.virtualItem == desiredFishItem)
					{
						return fish;
					}
				}
		} catch (Exception e) {
			GapiLog.e("BreedingEventCathFishUI", e);
		}
		
		return fish;
	}
	
	/**
	 * Grants the fish through the shared reward routine with this screen's fixed set of flags.
	 */
	private void addFish(StoreVirtualItem fishItem)
	{
		TapFishUtil.claimReward(fishItem, false, true, true, false);
	}
	
	/**
	 * Handles the preview error dialogs; OK hides the shown dialog.
	 */
	private DialogNotificationListener	unableToPreview	= new DialogNotificationListener()
														{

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
}
