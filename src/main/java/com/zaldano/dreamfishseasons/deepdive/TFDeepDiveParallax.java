package com.zaldano.dreamfishseasons.deepdive;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.dalrinor.gapi.common.logger.GapiLog;

/**
 * This class plays the parallax for Deep Dive
 */
public class TFDeepDiveParallax extends SurfaceView implements
		SurfaceHolder.Callback {
	private DeepDiveThread thread;
	private LinearLayout rewardsRelativeLayout;
	private TFDeepDiveManager deepDiveManager = null;
	private boolean first = true;
	private LinearLayout topPannel;

	// -------------------------------------------------------------------------
	// Construction Chain
	// -------------------------------------------------------------------------
	class DeepDiveThread extends Thread {
		/** To check whether the surface is running of not */
		private volatile boolean mRun = false;
		private long gameTime;
		private boolean initializeLayout = true;

		/** The surface holder that can access the physical surface */
		private SurfaceHolder mSurfaceHolder;

		public DeepDiveThread(SurfaceHolder surfaceHolder, Handler handler) {
			mSurfaceHolder = surfaceHolder;
			gameTime = System.currentTimeMillis();
			// The thread constructor creates a new manager and stores it in the view's field, so
			// each new thread replaces the manager that getDeepDiveManager returns.
			deepDiveManager = new TFDeepDiveManager();
		}

		/**
		 * draws the parallax effect
		 * 
		 * @param canvas
		 */
		private void doDrawRunning(Canvas canvas) {
			// Layout setup runs once, on the first drawn frame and on this thread, so
			// setRelativeLayout and setTopPanel must be called before the surface is created.
			if (initializeLayout) {
				initializeLayout = false;
				deepDiveManager
						.setRewardRelativeLauout(rewardsRelativeLayout);
				deepDiveManager.setTopPanelAndResetValue(topPannel);
				deepDiveManager.initializeDeepDiveLevel();
			}
			long curr = System.currentTimeMillis();
			// Milliseconds since the previous frame. For example, frames at 1000 and 1016 give a
			// delta of 16.
			long deltaTime = curr - gameTime;
			gameTime = curr;
			deepDiveManager.update(deltaTime);
			deepDiveManager.onDraw(canvas);
			// Once the game is complete, objects stop moving, but update and draw still run every
			// frame.
			if(!deepDiveManager.isGameSuccessfullyComplete()) {
				deepDiveManager.manageObjectsMovement();
			}
		}

		@Override
		public void run() {
			Canvas c = null;
			while (mRun) {
				// While a popup is shown and no monster has been found, the loop keeps spinning
				// without locking or drawing the canvas.
				if (deepDiveManager != null
						&& deepDiveManager.isPopupShown()
						&& !deepDiveManager.isMonsterFound()) {

				} else {
					try {
						c = mSurfaceHolder.lockCanvas(null);
						doDrawRunning(c);
					} catch (Exception exception) {
						GapiLog.e(this.getClass().getName(), exception);
					} finally {
						// The canvas is posted only if the lock returned one. lockCanvas returns
						// null when the surface is not available.
						if (c != null) {
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}
		}

		public void setRunning(boolean b) {
			if (!b) {
				deepDiveManager.setShowPopup(false);
			}
			// Resetting the clock keeps the first delta after a resume from including the paused
			// time.
			gameTime = System.currentTimeMillis();
			mRun = b;
		}

		public void setSurfaceSize(int width, int height) {
			synchronized (mSurfaceHolder) {
			}
		}

		public TFDeepDiveManager getDeepDiveManager() {
			return deepDiveManager;
		}

	}

	/**
	 * This is a constructor method which creates an instance of the
	 * DeepDiveThread and initialises the SurfaceHolder.
	 * 
	 * @param context
	 * @param attrs
	 */
	public TFDeepDiveParallax(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);

		if (!isInEditMode()) {
			thread = new DeepDiveThread(mSurfaceHolder, new Handler() {
				@Override
				public void handleMessage(Message msg) {
				}
			});
		}
		setFocusable(true);
	}

	public void onDestroy() {
		// This does nothing once surfaceDestroyed has cleared the thread reference.
		if (thread != null && deepDiveManager != null) {
			deepDiveManager.onDestroy();
			deepDiveManager = null;
		}
	}

	/*
	 * Callback invoked when the surface dimensions change.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (first) {
			first = false;
		}
		thread.setSurfaceSize(width, height);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// After surfaceDestroyed the thread is null, so a new thread and manager are built,
		// because a finished Thread cannot be started again.
		if (thread == null) {
			SurfaceHolder mSurfaceHolder = getHolder();
			mSurfaceHolder.addCallback(this);
			thread = new DeepDiveThread(mSurfaceHolder, new Handler() {
				@Override
				public void handleMessage(Message msg) {
				}
			});
		}
		thread.setRunning(true);
		// The thread built in the constructor is started here, on the first surfaceCreated.
		if (!thread.isAlive()) {
			thread.start();
		}
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// This must run before the thread is cleared, because checkPopupStatusOnDivePause does
		// nothing without a thread.
		checkPopupStatusOnDivePause();
		if (thread != null) {
			// This stops the loop after its current frame and waits for the thread to end.
			thread.setRunning(false);
			boolean retry = true;
			boolean interrupted = false;
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			deepDiveManager.getDeepDiveModelManager().onDestroy();
			thread = null;
		}

	}

	/**
	 * sets the relative layout for rewards
	 * 
	 * @param rewardsRelativeLayout
	 */
	public void setRelativeLayout(LinearLayout rewardsRelativeLayout) {
		this.rewardsRelativeLayout = rewardsRelativeLayout;
	}

	/**
	 * check the status of the pop up if the dive is paused or someother screen
	 * rather than deep dive comes into place
	 */
	public void checkPopupStatusOnDivePause() {
		if (thread != null) {
			thread.getDeepDiveManager().checkPopupStatusOnDivePause();
		}
	}

	public boolean isGameSuccessfullyComplete() {
		return thread.getDeepDiveManager().isGameSuccessfullyComplete();
	}

	/**
	 * Sets the top pannel of the deep dive screen
	 * 
	 * @param topPannel
	 */
	public void setTopPanel(LinearLayout topPannel) {
		this.topPannel = topPannel;
	}

	/**
	 * return deep dive manager
	 */
	public TFDeepDiveManager getDeepDiveManager() {
		return deepDiveManager;
	}
}
