/*
 * Shows one text bubble at a time over the current activity. It slides the bubble in from the
 * right, holds it for a configurable time, and slides it out on timeout or tap. Messages that
 * arrive while a bubble is up are queued in arrival order. When the slide-out animation ends, the
 * state returns to idle, the finished message's callback runs, and the next queued message is
 * shown. The single shared instance finds its views through BaseActivity's current context, and
 * the constructor reads the message view's text size, so that layout must already hold those
 * views. Once the tutorial is complete, the end of a bubble can also re-enable operations on the
 * host activity.
 */
package com.zaldano.dreamfishseasons.bubble;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.event.ui.HelpSplash;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * This class manages the showing bubbles, their queueing and animations
 */
public class TapFishBubblePopupManager implements Animation.AnimationListener, View.OnClickListener  {
	
	
	/**
	 * Pairs the bubble text with an optional callback, which may be null and runs only after the
	 * bubble has slid out.
	 */
	public class BubbleMessage {
		String message;
		Callable<Void> callback ;
		public BubbleMessage(String message, Callable<Void> callback) {
			this.message = message;
			this.callback = callback;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public Callable<Void> getCallback() {
			return callback;
		}
		public void setCallback(Callable<Void> callback) {
			this.callback = callback;
		}
		
		
	}
	
	/**
	 * The state becomes SHOWING_POPUP when a bubble is shown and returns to IDLE only in
	 * onAnimationEnd.
	 */
	public static final int IDLE = 0;
	public static final int SHOWING_POPUP = 1;
	private int currentState = IDLE;
	private BubbleMessage currentMessageShowing;
	private CountDownTimer moveOutTimer;
	private TextView bubbleText;
	private TextView bubbleTitle;
	/**
	 * standardSize is the message view's text size at construction; currentSize is the unscaled
	 * size chosen for the latest message.
	 */
	private float standardSize,currentSize;
	private ArrayList<BubbleMessage> bubblesQueue;
	private RelativeLayout bubble;
	
	/**
	 * true while the bubble is shown on screen and not yet moved out
	 */
	private boolean isMoveIn  = false;
	/**
	 * destroyAllObjects resets this to null, so the next getInstance rebuilds against the current
	 * context.
	 */
	public static TapFishBubblePopupManager instance = null;
	
	private TapFishBubblePopupManager() {
		 bubbleText = (TextView)((Activity)BaseActivity.getContext()).findViewById(R.id.bubble_message);
		 bubbleTitle = (TextView)((Activity)BaseActivity.getContext()).findViewById(R.id.bubble_message_header);
		 if(bubbleText!=null)
		 {
			 bubbleText.setDrawingCacheEnabled(false);
		 }
		 if(bubbleTitle!=null)
		 {
			 bubbleTitle.setDrawingCacheEnabled(false);
		 }
		 
		 new GameUIManager().setTypeFace(bubbleText, 0);
		 new GameUIManager().setTypeFace(bubbleTitle, 0);
		 standardSize = bubbleText.getTextSize();
		 currentSize = standardSize;
		 bubblesQueue = new ArrayList<TapFishBubblePopupManager.BubbleMessage>();
	}
	
	
	/**
	 * onAnimationEnd clears the bubble field, so the layout is looked up again for each bubble
	 * shown.
	 */
	private void populateView()
	{
		View bubbleBase = ((Activity)BaseActivity.getContext()).findViewById(R.id.bubble_layout);
		if(bubbleBase!=null)
		{
			bubble =  (RelativeLayout)bubbleBase;
			bubble.setOnClickListener(this);
			bubble.setDrawingCacheEnabled(false);
		}
		
	}
	
	public static TapFishBubblePopupManager getInstance()
	{
		if( instance == null)
		{
			instance = new TapFishBubblePopupManager();
		}
		return instance;
	}
	
	
	/**
	 * shows the bubble with the incoming message with animation effects
	 */
	public void show(String message)
	{
		BubbleMessage m = new BubbleMessage(message, null);
		show(m);
	}
	
	public void show(String message, Callable<Void> callback)
	{
		BubbleMessage m = new BubbleMessage(message, callback);
		show(m);
	}
	
	
	private void show(BubbleMessage bubbleMessage)
	{
		// Null, empty or whitespace-only messages are dropped silently: they are neither shown nor
		// queued.
		if(bubbleMessage.getMessage()!=null && bubbleMessage.getMessage().trim().length()>0)
		{
			switch (currentState) {
				case IDLE:
					currentState = SHOWING_POPUP;
					populateView();
					if(bubble!=null)
					{
						bubble.setVisibility(View.VISIBLE);
					}
					// Size tiers by length: for example, a 400-character message gets 15f. A
					// message of 650 or more characters keeps whatever currentSize the previous
					// bubble left, or standardSize for the first bubble.
					if(bubbleMessage.getMessage().length()<340)
					{
						currentSize = 19f;
					}
					else if(bubbleMessage.getMessage().length()<420)
					{
						currentSize = 15f;
					}
					else if(bubbleMessage.getMessage().length()<500)
					{
						currentSize = 13f;
					}
					else if(bubbleMessage.getMessage().length()<650)
					{
						currentSize = 11f;
					}
					if(TutorialController.getInstance().isInTutorial())
					{
						bubbleTitle.setText("Bubble Tip");	
					}else
					{
						bubbleTitle.setText(" ");
					}
					
					// Example: 19f at an aspect ratio of 1.5 gives 28.5 px. The title gets the
					// same size as the message.
					float scaledSize = currentSize * GameUIManager.getAspectRatioX();
					bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaledSize);
					bubbleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaledSize);
					
					bubbleText.setText(bubbleMessage.getMessage());
					currentMessageShowing = bubbleMessage;
					moveIn();
					break;
				case SHOWING_POPUP:
					bubblesQueue.add(bubbleMessage);
					break;
				default:
					break;
				}
		}
		
	}
	
	/**
	 * Makes the bubble on the screen with animation
	 */
	public void moveIn()
	{

		// Starts 380 px to the right and slides into place over 500 ms.
		TranslateAnimation moveLefttoRight = new TranslateAnimation(380, 0, 0,0);
		moveLefttoRight.setDuration(500);
		if(bubble!=null)
		{
			bubble.startAnimation(moveLefttoRight);
			bubble.setClickable(true);
		}
		
		isMoveIn = true;
		
		int stayTime = 500; // default 500 milli seconds
		ConnectResponseModel responseModel = GapiConfig.getInstance().responseObject;
		
		if(responseModel!=null)
		{
			HashMap<String, String> customAttrHashMap = responseModel.getCustomAttributesMap();
			if(customAttrHashMap != null) {
				// A popUpDisplayTime custom attribute from the connect response overrides the 500
				// ms default, which is passed as the fallback value.
				stayTime =  TapFishUtil.parseInt(customAttrHashMap.get("popUpDisplayTime"),stayTime);
			}
		}
		
		// Adds the 500 ms of the slide-in, so the default gives an automatic slide-out 1000 ms
		// after moveIn.
		final int sTime = stayTime + 500;
		// Captured so the delayed check can tell whether the same message is still the current one
		// when it fires.
		final BubbleMessage shownMessage = currentMessageShowing;
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// If a tap already called moveOut, isMoveIn is false here and the bubble is not
				// animated out a second time. A later bubble is left to its own timer.
				if( isMoveIn && currentMessageShowing == shownMessage)
				{
					moveOut();
					isMoveIn = false;
				}
			}
		}, sTime);
	}
	
	public void moveOut()
	{
		// Reverses the slide-in. Registering this class as the listener makes onAnimationEnd drive
		// the cleanup and the queue.
		TranslateAnimation moveLefttoRight = new TranslateAnimation(0, 380, 0,0);
		moveLefttoRight.setDuration(500);
		moveLefttoRight.setAnimationListener(this);
		if(bubble!=null)
		{
			bubble.startAnimation(moveLefttoRight);
		}
		
		if( moveOutTimer!=null)
			moveOutTimer.cancel();
		
	}

	@Override
	public void onAnimationEnd(Animation animiation) {
		if(bubble!=null)
		{
			bubble.setVisibility(View.GONE);
			// Nulling the field forces populateView to find the view again for the next bubble.
			bubble = null;
		}
		// Must be IDLE before the show call below, otherwise the dequeued message would just be
		// put back into the queue.
		currentState = IDLE;
		// An exception from the callback is logged and not rethrown, so the queue still advances.
		if( currentMessageShowing.getCallback()!=null)
		{
			try {
				currentMessageShowing.getCallback().call();
			} catch (Exception e) {
				GapiLog.e("onAnimationEnd(TapFishBubblePopupManager)", e);
				GapiLog.e(getClass().getName(), e);
			}
		}
		
		if(bubblesQueue.size()>0)
		{
			BubbleMessage message = bubblesQueue.remove(0);
			show(message);
		}else
		{
			// The tutorial is notified only when no message is waiting and the tutorial is
			// unfinished.
			if(! TutorialController.getInstance().isTutorialComplete())
			TutorialController.getInstance().fishBubbleMessage();
		}
		
		if(TutorialController.getInstance().isTutorialComplete())
		{
			
			// Compares the class name of the current context. The folklore activity is re-enabled
			// only with an active version-7 event and a completed help splash; the main activity
			// is re-enabled unconditionally.
			if(BaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName()))
			{
				
				if( EventHandler.getInstance()!=null)
				{
					if( EventHandler.getInstance().getActiveEvent() !=null && EventHandler.getInstance().getEventVersion() == 7)
						{	
							if( HelpSplash.isTutorialComplete() && TapFishBaseActivity.getActivity()!=null )
							{
								TapFishBaseActivity.getActivity().EnableAllOperations();
							}
						}
				}
			}else if(BaseActivity.getContext().getClass().getName().equals(TapFishActivity.class.getName()))
			{
				TapFishActivity.getActivity().EnableAllOperations();
			}
			
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animiation) {}
	@Override
	public void onAnimationStart(Animation animiation) {}
	
	/**
	 * Starts the slide-out of the current bubble and drops the shared instance. The animation's
	 * end callback still runs on the old object.
	 */
	public static void destroyAllObjects()
	{
		if(instance!=null)
		{
			instance.moveOut();
			instance = null;
		}
	}
	
	public boolean isShowing()
	{
		// Stays true from show until the slide-out ends, including while queued messages wait.
		return currentState == SHOWING_POPUP;
	}
	
	
	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		// The first tap makes the bubble unclickable, so further taps do nothing until the next
		// moveIn makes it clickable again.
		if( v.isClickable())
		{
			if(bubble!=null)
			{
				bubble.setClickable(false);
			}
			
			
			if( isMoveIn)
			{
				moveOut();
				isMoveIn = false;
			}
		}
		
	}
}
