/*
 * Runs one fish-training session in a dialog: the player fills a progress bar by swiping across a
 * touch area or by shaking the device, and the session ends on either a success screen or a
 * failure screen. `show` must be called after construction. It rolls a random number against the
 * fish's chance to learn a trick to decide whether, and at what percentage, the session will fail.
 * It then loads the images and registers the accelerometer. Touch and sensor callbacks share
 * `progressValue`, `willFail`, `failPoint` and `traingComplete`. `hide` unregisters the sensor,
 * and the dismiss listener resets progress and releases the textures.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventFailureCaseScreen;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventSuccessScreen;
import com.zaldano.dreamfishseasons.trainingevent.ui.TrainingEventTrainingTank;

import java.util.Random;

/**
 * Serves as the swipe area's touch listener, the dialog's key listener and the accelerometer
 * listener, so both ways of training advance the same fields below.
 */
public class TrainingFishPopUp implements View.OnTouchListener, DialogInterface.OnKeyListener ,SensorEventListener {

	private TrainingEventTrainingTank trainingEventTrainingTank = null;
	private Dialog trainFishDialog = null;
	private View view = null;
	private LayoutInflater layoutInflater = null;
	private ImageView trainingProgress = null;
	private ImageView trainingProgressBackground = null;
	private ImageView touchableArea = null;
	private ImageView offSpringImageView = null;
	private ImageView shakeDevice = null;
	private ImageView swipeDevice = null;
	private ImageView shakeBackGround = null;
	private ImageView swipeBackGround = null;
	private TextView progressText = null;
	private TextView offSpringName = null;
	private TextView offSpringTrainableText = null;
	private TextView startTrainingNowText = null;
	private TextView progress = null;
	private TextView shakeText = null;
	private TextView swipeText = null;
	private TextView orText = null;

	private Bitmap offSpringBitmap = null;
	private Bitmap shakeBitmap = null;
	private Bitmap swipeBitmap = null;
	private Bitmap shakeBitmapBackGround = null;
	private Bitmap swipeBitmapBackGround = null;

	private RelativeLayout.LayoutParams progressParams = null;
	private SensorManager sensorMgr = null;
	private Sensor mAccelerometer = null;

	private TrainingEventTrainingTank.FishSprite fish = null;
	/**
	 * Training percentage, clamped to 100 by `updateProgressBar`; it goes back to 0 only in the
	 * dismiss listener.
	 */
	private float progressValue = 0.0f;
	/**
	 * X coordinate of the previous touch event; `onTouch` compares each move against it.
	 */
	private float xPixelValue =  0.0f;

	/**
	 * True while the session may still advance; both `trainingComplete` and `showFailScreen` set
	 * it false, which freezes the bar and stops either end screen from opening twice.
	 */
	private boolean traingComplete = true;
	/**
	 * When true, the session ends on the failure screen once `progressValue` reaches `failPoint`;
	 * `show` sets it from the random roll.
	 */
	private boolean willFail = false;
	private int failPoint = 0;
	
	public TrainingFishPopUp ( )
	{		
		layoutInflater = ( LayoutInflater ) BaseActivity.getContext ( ).getSystemService ( BaseActivity.LAYOUT_INFLATER_SERVICE );
		this.view = layoutInflater.inflate ( R.layout.trainingevent_start_training , ( ViewGroup ) TapFishActivity.getActivity ( ).findViewById ( R.layout.game ) );
		
		trainingProgress = ( ImageView ) view.findViewById ( R.id.trainingProgress );
		trainingProgressBackground = ( ImageView ) view.findViewById ( R.id.trainingProgressBackground );
		touchableArea = ( ImageView ) view.findViewById ( R.id.swipeViewArea );
		offSpringImageView = ( ImageView ) view.findViewById ( R.id.fishImage );
		shakeBackGround = ( ImageView ) view.findViewById ( R.id.shakedeviceimage );
		shakeDevice = ( ImageView ) view.findViewById ( R.id.device );
		swipeBackGround = ( ImageView ) view.findViewById ( R.id.swipeimage );
		swipeDevice = ( ImageView ) view.findViewById ( R.id.swipetouch );
		progressText =  ( TextView ) view.findViewById ( R.id.progressValue );
		offSpringName =  ( TextView ) view.findViewById ( R.id.fishName );
		offSpringTrainableText =  ( TextView ) view.findViewById ( R.id.fishTypeText );
		startTrainingNowText =  ( TextView ) view.findViewById ( R.id.startTrainingNowText );
		progress =  ( TextView ) view.findViewById ( R.id.progress );
		shakeText =  ( TextView ) view.findViewById ( R.id.shakeText );
		swipeText =  ( TextView ) view.findViewById ( R.id.swipeText );
		orText =  ( TextView ) view.findViewById ( R.id.orText );
		
		new GameUIManager ( ).setTypeFace ( progressText );
		new GameUIManager ( ).setTypeFace ( offSpringName );
		new GameUIManager ( ).setTypeFace ( offSpringTrainableText );
		new GameUIManager ( ).setTypeFace ( startTrainingNowText );
		new GameUIManager ( ).setTypeFace ( progress );
		new GameUIManager ( ).setTypeFace ( shakeText );
		new GameUIManager ( ).setTypeFace ( swipeText );
		new GameUIManager ( ).setTypeFace ( orText );
		
		// Starts at zero width with the bar's own height and is reused on every update, so only
		// the width ever changes.
		progressParams = new RelativeLayout.LayoutParams ( 0 , trainingProgress.getLayoutParams ( ).height );
		progressParams.leftMargin = 2;
		progressParams.rightMargin = 2;
		progressParams.topMargin = 2;
		progressParams.bottomMargin = 2;
		
		offSpringImageView.setImageBitmap ( null );
		TextureManager.getInstance ( ).unRegisterBitmap ( offSpringBitmap );
		
		shakeBackGround.setImageBitmap ( null );
		TextureManager.getInstance ( ).unRegisterBitmap ( shakeBitmapBackGround );
		
		swipeBackGround.setImageBitmap ( null );
		TextureManager.getInstance ( ).unRegisterBitmap ( swipeBitmapBackGround );
		
		shakeDevice.setImageBitmap ( null );
		TextureManager.getInstance ( ).unRegisterBitmap ( shakeBitmap );
		
		shakeDevice.setImageBitmap ( null );
		TextureManager.getInstance ( ).unRegisterBitmap ( swipeBitmap );

		trainingProgress.setDrawingCacheEnabled(false);
		trainingProgressBackground.setDrawingCacheEnabled(false);
		if(view!=null)
			view.setDrawingCacheEnabled(false);
		if(touchableArea!=null)
			touchableArea.setDrawingCacheEnabled(false);		
		if(offSpringImageView!=null)
			offSpringImageView.setDrawingCacheEnabled(false);		
		if(shakeBackGround!=null)
			shakeBackGround.setDrawingCacheEnabled(false);		
		if(shakeDevice!=null)
			shakeDevice.setDrawingCacheEnabled(false);		
		if(swipeBackGround!=null)
			swipeBackGround.setDrawingCacheEnabled(false);
		if(swipeDevice!=null)
			swipeDevice.setDrawingCacheEnabled(false);		
		if(progressText!=null)
			progressText.setDrawingCacheEnabled(false);		
		if(offSpringName!=null)
			offSpringName.setDrawingCacheEnabled(false);		
		if(offSpringTrainableText!=null)
			offSpringTrainableText.setDrawingCacheEnabled(false);
		if(startTrainingNowText!=null)
			startTrainingNowText.setDrawingCacheEnabled(false);
		if(progress!=null)
			progress.setDrawingCacheEnabled(false);
		if(shakeText!=null)
			shakeText.setDrawingCacheEnabled(false);
		if(swipeText!=null)
			swipeText.setDrawingCacheEnabled(false);
		if(orText!=null)
			orText.setDrawingCacheEnabled(false);
		
		// Only the swipe area listens for touches; touches elsewhere in the dialog do not advance
		// training.
		touchableArea.setOnTouchListener ( this );
		trainFishDialog = new Dialog ( BaseActivity.getContext ( ) , R.style.LigthGrey );
		trainFishDialog.setContentView ( view );
		trainFishDialog.setOnKeyListener ( this );
		// `cancel()` in `hide` dismisses the dialog, so this listener runs on both the success and
		// failure paths.
		trainFishDialog.setOnDismissListener ( onDismissListener );
	}
	
	public void show (TrainingEventTrainingTank.FishSprite fish , TrainingEventTrainingTank trainingEventTrainingTank )
	{
		TapFishUtil.callSystemGCAndFinalization ( );
		StoreVirtualItem offSpring = null;
		
		if ( view != null )
		{
			// Blocks the rest of the game while the dialog is open; the dismiss listener turns it
			// back on.
			TapFishActivity.getActivity ( ).DisableAllOperations ( );
			traingComplete = true;
			
			PopUpManager.getInstance ( ).isFishTrainingPopupShowing = true;
			
			this.trainingEventTrainingTank =  trainingEventTrainingTank;
			this.fish = fish;
			
			offSpring = fish.getVirtualItem ( );
			Random random = new Random(System.currentTimeMillis());
			// The roll is 0 to 94; failure is planned only when it is greater than the fish's
			// chance to learn.
			int tempProgressValue = random.nextInt(95);
			
			int probabilityToLearnTrick = TFTrainingEventHandler.getInstance ( ).getChancesToLearnTrick(offSpring);
			
			// The training fails at a random point of at least 50% when the roll exceeds the chance to learn
			if(tempProgressValue > probabilityToLearnTrick){
				willFail = true;
				// Rolls under 50 are raised by 50. For example, roll 30 against chance 20 fails at
				// 80, and roll 70 against chance 60 fails at 70. The fail point therefore stays
				// between 50 and 99, below the 100 that counts as success.
				if(tempProgressValue < 50)
					failPoint = 50 + tempProgressValue;
				else
					failPoint = tempProgressValue;
			}
			
			if(offSpring != null){
				offSpringBitmap = TapFishUtil.getSpecialFishImage ( fish.getVirtualItem ( ) );			
				offSpringImageView.setImageBitmap(offSpringBitmap);
				offSpringName.setText(offSpring.getName());
				offSpringTrainableText.setText ("(Trainable)");
			}
			
			// These four texture keys are the same ones the dismiss listener releases, so they
			// must be changed in both places together.
			shakeBitmapBackGround = TextureManager.getInstance ( ).getNonCachedBitmap ( "arrow1" );
			if ( shakeBackGround != null && shakeBitmapBackGround != null && !shakeBitmapBackGround.isRecycled ( ) )
			{
				shakeBackGround.setImageBitmap ( shakeBitmapBackGround );
			}
			
			shakeBitmap = TextureManager.getInstance ( ).getNonCachedBitmap ( "android_icon" );
			if ( shakeDevice != null && shakeBitmap != null && !shakeBitmap.isRecycled ( ) )
			{
				shakeDevice.setImageBitmap ( shakeBitmap );	
			}
			
			
			swipeBitmapBackGround = TextureManager.getInstance ( ).getNonCachedBitmap ( "arrow2" );
			if ( swipeBackGround != null && swipeBitmapBackGround != null && !swipeBitmapBackGround.isRecycled ( ) )
			{
				swipeBackGround.setImageBitmap ( swipeBitmapBackGround );					
			}
			
			swipeBitmap = TextureManager.getInstance ( ).getNonCachedBitmap ( "hand" );
			if ( swipeDevice != null && swipeBitmap != null && !swipeBitmap.isRecycled ( ) )
			{
				swipeDevice.setImageBitmap ( swipeBitmap );
			}
			
			Animation shakeAnimation = AnimationUtils.loadAnimation( BaseActivity.getContext(), R.anim.shake);
			shakeDevice.setAnimation(shakeAnimation);
			
			Animation swipeAnimation = AnimationUtils.loadAnimation( BaseActivity.getContext(), R.anim.swipe);
			swipeDevice.setAnimation(swipeAnimation);					
			
			TankManager.getInstance ( ).deselectItem ( );
			int tempValue = 0;
			// With `tempValue` at 0, the bar width is 0 and the label reads "0%" whenever the
			// dialog opens.
			progressParams.width =  (int) ( ( ( float ) tempValue * trainingProgressBackground.getLayoutParams ( ).width ) / 100.0 );
			progressText.setText ( String.valueOf ( tempValue ) + "%" );
			trainingProgress.setLayoutParams ( progressParams );
			
			

			trainFishDialog.show ( );
	
			// Early tutorial states override the roll, so training there always reaches 100; this
			// runs before the accelerometer is registered.
			if(TFTrainingEventHandler.getInstance ( ).getTutotialState ( ) <= 10)
				willFail = false;
			
			addSensorListener();
		}
	}
	
    /**
     * Registers this object for accelerometer events at game rate; on success `sensorMgr` stays
     * set so `hide` knows to unregister.
     */
    private void addSensorListener(){
            sensorMgr = (SensorManager) BaseActivity.getContext().getSystemService(BaseActivity.SENSOR_SERVICE);
            mAccelerometer = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            
            boolean accelSupported = sensorMgr.registerListener(this, mAccelerometer,
                    SensorManager.SENSOR_DELAY_GAME);

            // If registration fails, `sensorMgr` is cleared so that only touch drives progress and
            // `hide` skips unregistering.
            if (!accelSupported) {
                    sensorMgr.unregisterListener(this, mAccelerometer);
                    sensorMgr = null;
            }

    }
	
	public void hide ( )
	{
		// Cancelling triggers the dismiss listener, which resets progress to 0 and frees the
		// images.
		trainFishDialog.cancel ( );
		PopUpManager.getInstance ( ).isFishTrainingPopupShowing = false;
		if(sensorMgr != null)
		{
			sensorMgr.unregisterListener(this, mAccelerometer);
			sensorMgr = null;
		}
	}
	
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener (	) 
	{
		@Override
		public void onDismiss ( DialogInterface dialog ) 
		{
			// Resets progress here so the next `show` starts from an empty bar.
			progressValue = 0.0f;
			TapFishActivity.getActivity ( ).EnableAllOperations ( );
			PopUpManager.getInstance ( ).isFishTrainingPopupShowing = false;
			offSpringImageView.setImageBitmap ( null );
			offSpringBitmap = null;
			shakeBackGround.setImageBitmap ( null );	
			TextureManager.getInstance ( ).releaseCachedResource ( "arrow1" );
			shakeBitmapBackGround = null;
			shakeDevice.setImageBitmap ( null );
			TextureManager.getInstance ( ).releaseCachedResource ( "android_icon" );
			shakeBitmap = null;
			swipeBackGround.setImageBitmap ( null );
			TextureManager.getInstance ( ).releaseCachedResource ( "arrow2" );
			swipeBitmapBackGround = null;
			swipeDevice.setImageBitmap ( null );
			TextureManager.getInstance ( ).releaseCachedResource ( "hand" );
			swipeBitmap = null;
		}
		
	};
	
	public float getProgressValue ( )
	{
		return progressValue;
	}
	
	/**
	 * Advances progress only while the session is active, then redraws the bar width and the
	 * percentage label from the new value.
	 */
	public void updateProgressBar ( double difference )
	{
		if(traingComplete)
		{
			Random random = new Random ( );
			// Adds `difference` plus a random 0 to 2, so the step of 4 used by both inputs adds 4
			// to 6 percent.
			progressValue = ( float ) ( progressValue + ( random.nextInt ( 3 ) + difference ) );
			if ( progressValue >= 100 )
			{
				progressValue = 100;
			}
			// Scales by the background's measured width. For example, 50 percent of a 300 px
			// background gives a 150 px bar.
			progressParams.width = (int) (( progressValue * trainingProgressBackground.getWidth ( ) ) / 100.0);
			int tempPregressValue = (int) progressValue;
			progressText.setText ( String.valueOf ( tempPregressValue ) + "%" );
			trainingProgress.setLayoutParams ( progressParams );
		}
	}
	
	public static void onDestroy ( )
	{
		
	}
	
	/**
	 * Synchronized and guarded by `traingComplete` so that touch and sensor callbacks cannot both
	 * run the success path.
	 */
	public synchronized void trainingComplete ( )
	{
		if(traingComplete)
		{
			traingComplete = false;
			hide ( );
			
			int currentTutorial = TFTrainingEventHandler.getInstance ( ).getTutotialState ( );
			
			// At tutorial state 10, a success advances the stored tutorial to step 11 and shows
			// that step before the success screen.
			if(currentTutorial == 10)
			{
				TFTrainingEventHandler.getInstance ( ).logFlurryEventTutorialProgress ( Byte.toString ( ( byte ) 10 ) );
				trainingEventTrainingTank.showTutorialStep ( 11 );
				TFTrainingEventHandler.getInstance ( ).setTutotialStateWithDB ( 11 );
			}
			
			TrainingEventSuccessScreen trainingEventSuccessScreen = new TrainingEventSuccessScreen ( trainingEventTrainingTank );
			trainingEventSuccessScreen.show ( fish );
		}
	}

	@Override
	public boolean onKey ( DialogInterface dialog , int keyCode , KeyEvent event )
	{
		// Consumes Back, Menu and Search so the player cannot close the dialog with keys; other
		// keys pass through.
		if ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH )
			return true;
		else
			return false;
	}

	/**
	 * The end checks come before this event's movement, so crossing a threshold is acted on at the
	 * next event.
	 */
	@Override
	public boolean onTouch ( View v , MotionEvent event )
	{
		
		if(willFail && progressValue >= failPoint)
		{
			// `willFail` is cleared first so later events cannot open a second failure screen;
			// `traingComplete` being false keeps the success branch from running.
			willFail = false;
			showFailScreen();
		}
		else if(!willFail && progressValue >= 100)
		{
			trainingComplete ( );
			return true;
		}
		
		if ( event.getAction ( ) == MotionEvent.ACTION_DOWN )
		{
			xPixelValue = event.getX ( );
			event.getX ( );
		}
		else if ( event.getAction ( ) == MotionEvent.ACTION_MOVE )
		{
			float xmove = event.getX ( );
			// Any horizontal change counts the same, whatever its direction or distance, so each
			// move event adds one step.
			if ( xmove > xPixelValue || xmove < xPixelValue )
			{
				updateProgressBar ( 4 );
			}
			xPixelValue = xmove;
		}
		
		// Always consumes the event so that the swipe area keeps receiving the move stream.
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Acceleration along the device's x axis, in m/s².
		float x = event.values[0];

		if(willFail && progressValue >= failPoint)
		{
			willFail = false;
			showFailScreen();
		}
		else if(!willFail && progressValue >= 100)
		{
			trainingComplete ( );
		}
		
		// Only a sideways shake stronger than 19 m/s², about twice standard gravity, advances
		// training.
		if((x > 19) || (x < -19))
		{
			if(progressValue < 100)
				updateProgressBar ( 4 );
		}
	}
	
	/**
	 * Ends the session as a failure: it freezes progress, closes this dialog and hands the same
	 * fish and tank to the failure screen.
	 */
	private void showFailScreen()
	{
		traingComplete = false;
		hide ( );
		
		TrainingEventFailureCaseScreen trainingEventFailureCaseScreen = new TrainingEventFailureCaseScreen ( trainingEventTrainingTank );
		trainingEventFailureCaseScreen.show ( fish );
	}
}
