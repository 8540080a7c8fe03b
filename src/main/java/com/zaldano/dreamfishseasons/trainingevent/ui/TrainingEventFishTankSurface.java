package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.soundmanager.SoundManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.TapFishSoundManager;
import com.zaldano.dreamfishseasons.popup.PrestitialPopup;
import com.zaldano.engine.common.GameHandler;
import com.zaldano.engine.layers.Layer;
import com.zaldano.engine.model.ModelManager;
import com.zaldano.engine.touch.TouchManager;
import com.zaldano.engine.touch.events.TouchEvent;
import com.zaldano.engine.touch.handlers.TouchHandler;

/**
 * Surface with its own game loop thread. It draws and updates through the model manager and sends
 * presses to the training tank's fish layer through the touch manager.
 */
public class TrainingEventFishTankSurface extends SurfaceView implements SurfaceHolder.Callback,GameHandler, TouchHandler{
	
	/**
	 * The training tank shown on this surface.
	 */
	private TrainingEventTrainingTank trainingTank = null;
	/**
	 * Updates and draws the models of this surface.
	 */
	private ModelManager modelManager = new ModelManager ();
	private TouchManager touchManager = new TouchManager();

	/**
	 * Game loop thread; cleared when the surface is destroyed.
	 */
	public TrainingEventFishTankGameThread renderer = null;
	
	/**
	 * These defaults hold only until the first surfaceChanged reports the real size.
	 */
	public float width = 480;
	public float height = 320;
	
	/**
	 * The tank is loaded once, with the size from the first surfaceChanged. Later size changes
	 * only update width and height.
	 */
	private boolean surfaceInitialized = false;

	/**
	 * Constructor for the class.
	 * @param context - context in which this view is used
	 * @param attrs - attribute set
	 */
	public TrainingEventFishTankSurface (Context context, AttributeSet attrs) {
		super(context, attrs);

		SurfaceHolder holder = getHolder();

		// Register this view to the callback, so that control comes to surfaceCreated and other methods
		holder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// The fish layer is registered with the touch manager as soon as the tank exists, so
		// presses can reach the fish.
		trainingTank = new TrainingEventTrainingTank(this);
		Layer fishLayer = trainingTank.getFishLayer();
		touchManager.add(fishLayer);
	}
	
	/**
	 * If the field is null, this rebuilds the tank and registers its fish layer again, so the tank
	 * and its touch layer are always created together.
	 */
	public TrainingEventTrainingTank getTrainingTank() {
		if(trainingTank == null)
		{
			trainingTank = new TrainingEventTrainingTank(this);
			Layer fishLayer = trainingTank.getFishLayer();
			touchManager.add(fishLayer);
		}
		return trainingTank;
	}
	
	public void setModelManager(ModelManager mM) {
		synchronized (this) {
			modelManager = mM;
		}
	}

	public ModelManager getModelManager() {
		return modelManager;
	}
	
	@Override	
	public boolean onTouchEvent (MotionEvent motionEvent) {
		boolean bResult = false;
		// Only ACTION_DOWN is handled. Moves and releases return false and are not consumed.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				TouchEvent touchEvent = new TouchEvent();
				touchEvent.setMotionEvent(motionEvent);
				onTouchEvent(touchEvent);
				bResult = true;
			} break;
		}
		return bResult;
	}
	
	/**
	 * Returns true only when a touch handler consumed the event. A press that nothing consumed
	 * plays the tap sound, but only when music is on.
	 */
	public boolean onTouchEvent (TouchEvent touchEvent) {
		boolean bResult = false;
		if(touchManager != null)
			bResult = touchManager.onTouchEvent(touchEvent);
		
		if(bResult == false && touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_DOWN){
			if(SoundManager.getInstance() != null){
				if(TapFishSoundManager.getInstance().isMusicOn){
					TapFishSoundManager.getInstance().playTickSound(R.raw.tapping);
				}
			}
			bResult = false;
		}
		return bResult;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		invalidate();
		this.width = (float) width;
		this.height = (float) height;

		if (!surfaceInitialized) {
			trainingTank.loadTank(width, height);
			surfaceInitialized = true;
		}
	}
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		final Object[] params = null;
		
		PopUpManager.getInstance().show(PrestitialPopup.class, params);

		super.onConfigurationChanged(newConfig);
	}
	

	/**
	 * A new thread is made on every creation because a finished Thread cannot be started again.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Create the game thread each time the view is created, as in the first
		// launch, creation occurs
		renderer = new TrainingEventFishTankGameThread(holder, this);
		// Game thread is now ready, start the game loop
		renderer.setRunning(true);
		// Run the rendering thread in a background
		renderer.start();
	}
	

	/**
	 * Stops the loop, then waits for the thread to end so nothing draws on the destroyed surface.
	 * If join throws, the error is logged and the join is retried.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Run the game thread to end whenever the view is destroyed
		boolean retry = true;
		// End the game thread
		renderer.setRunning(false);
		// Complete the thread
		while (retry) {
			try {
				renderer.join();
				renderer = null;
				retry = false;
			} catch (Exception e) {
				GapiLog.e("TrainingEventFishTankSurface", e);;
			}
		}
	}

	/**
	 * frameDelta is the number of milliseconds since the previous frame, measured by the game
	 * thread.
	 */
	@Override
	public void update(float frameDelta) {
		if(modelManager != null) {
			modelManager.update(frameDelta);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(canvas != null && modelManager != null)
			modelManager.onDraw(canvas);
	}

	@Override
	public void onDestroy() {
		if(modelManager != null)
			modelManager.onDestroy();
	}
	
	private class TrainingEventFishTankGameThread extends Thread {
		private SurfaceHolder surfaceHolder = null;
		private TrainingEventFishTankSurface surface = null;
		private volatile boolean running = false;
		private Canvas canvas = null;
		private long gameTime = System.currentTimeMillis();
		
		public TrainingEventFishTankGameThread (SurfaceHolder surfaceHolder, TrainingEventFishTankSurface TrainingEventFishTankSurface) {
			this.surfaceHolder = surfaceHolder;
			this.surface = TrainingEventFishTankSurface;
		}

		/**
		 * Resetting gameTime keeps the idle time out of the first frame. Starting 2000 ms after
		 * construction would otherwise give a first delta of 2000.
		 */
		public void setRunning(boolean isRunning) {
			running = isRunning;
			//Reset the game time
			gameTime = System.currentTimeMillis();
		}

		public void run () {
			while(running) {
				canvas = null;
				try {
					long curr = System.currentTimeMillis();
					long deltaTime = curr - gameTime;
					gameTime = curr;

					// Get the canvas to lock and edit pixels.
					canvas = surfaceHolder.lockCanvas(null);
					synchronized (surface) {
						// Update a frame
						surface.update(deltaTime);
						surface.onDraw(canvas);
					}
				} catch (Exception e) {
					GapiLog.e("TrainingEventFishTankGameThread", e);
				} finally {
					if (canvas != null && surfaceHolder != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
