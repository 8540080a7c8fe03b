/*
 * Runs the render loop on its own thread. Each pass measures the milliseconds since the previous
 * pass and locks the surface canvas. Under this thread's monitor it then carries out the requests
 * flagged on TankManager and the background manager, updates and draws the game view and the
 * animation overlays, and drains the queued cycle listeners. The canvas is posted in finally.
 * setRunning(false) ends the loop after the current pass.
 */
package com.zaldano.engine.view;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.AnimationsManager;
import com.zaldano.dreamfishseasons.common.BackgroundManager;
import com.zaldano.dreamfishseasons.common.GameThreadListener;
import com.zaldano.dreamfishseasons.common.GameThreadQueueManager;
import com.zaldano.dreamfishseasons.common.TankManager;

import java.util.Queue;

public class GameThread extends Thread {

	/**
	 * Volatile because other threads write it while the loop thread reads it.
	 */
	private volatile boolean running = false;
	private SurfaceHolder surfaceHolder;
	private GameView gameView;
	/**
	 * Start time of the previous pass; each pass uses it as the base for its elapsed time dT.
	 * Example: 1000 then 1016 gives dT = 16.
	 */
	private long gameTime;
	private Canvas canvas;
	public boolean lockThread = false;
	/**
	 * Constructor
	 * 
	 * @param surfaceHolder
	 * @param gameView
	 */
	public GameThread(SurfaceHolder surfaceHolder, GameView gameView) {
		
		this.surfaceHolder = surfaceHolder;
		this.gameView = gameView;
	}

	/**
	 * The method sets the running state and resets game time
	 * 
	 * @param run
	 */
	public void setRunning(boolean run) 
	{
		running = run;
		// Resetting here makes the first dT count from this call. Left at 0, the first dT would
		// equal the whole epoch time in milliseconds.
		gameTime = System.currentTimeMillis();
	}
	
	/**
	 * The method returns game time
	 * 
	 * @return
	 */
	public long getGameTime() 
	{
		return gameTime;
	}
	
	public SurfaceHolder getSurfaceHolder() 
	{
		return surfaceHolder;
	}

	@Override
	public void run()
	{
		long dT, cT;		
		Queue<GameThreadListener> threadListnerQueue;
		// Created per run, so each started thread has its own background and animation managers.
		BackgroundManager bgManager  = new BackgroundManager();
		AnimationsManager animationsManager = new AnimationsManager();
		
		while (running)
		{
			canvas = null;
			try 
			{
				cT = System.currentTimeMillis();
				dT = cT - gameTime;
				gameTime = cT;
				canvas = surfaceHolder.lockCanvas(null);
				// Other code that synchronizes on this GameThread object waits for the frame to
				// finish, and a frame waits for that code.
				synchronized (this)
				{
					if (gameView != null && canvas != null && gameView.getCanvasDensity() !=  canvas.getDensity())
						gameView.setCanvasDensity(canvas.getDensity());
					
					// Each TankManager flag is a one-shot request set elsewhere; it is carried out
					// here and then cleared, so the work runs on this thread between frames.
					if(TankManager.getInstance().m_loadHome)
					{
						TankManager.getInstance().loadHome();
						TankManager.getInstance().m_loadHome = false;
					}
					
				    if(bgManager.isBackgroundChanged()){
                    	bgManager.changeNewBackground();
                    	bgManager.setBackgroundChanged(false);
                    }
                    
					if(TankManager.getInstance().m_isTankChanged)
					{
						TankManager.getInstance().loadCurrentTank();
						TankManager.getInstance().m_isTankChanged = false;
					}
						
					if(TankManager.getInstance().m_removeFood)
					{
						TankManager.getInstance().removeFoodFromTank();
						TankManager.getInstance().m_removeFood = false;
					}
					if(TankManager.getInstance().getRemoveFoodBrick())
					{
						TankManager.getInstance().removeFoodBrickFromTank();
						TankManager.getInstance().setRemoveFoodBrick(false);
					}
					if(TankManager.getInstance().m_removeText)
					{
						TankManager.getInstance().removeFromTextLayer();
						TankManager.getInstance().m_removeText = false;
					}
					// Overlay state is advanced with the same dT as the game view, before anything
					// is drawn.
					if(animationsManager.starsShowing()){
						animationsManager.updateStars(dT);
					}
					if(AnimationsManager.showHearts){
						animationsManager.updateHearts(dT);
					}
					if(AnimationsManager.showPointStars){
						animationsManager.updatePointStars(dT);
					}
					if (gameView != null) 
					{						
						gameView.update(dT);
						gameView.onCollision();
						gameView.onDraw(canvas);
					}	
					
					// Overlays are drawn after gameView.onDraw, so they appear on top of the
					// scene.
					if(animationsManager.starsShowing()){
						animationsManager.drawStars(canvas);
					}
					if(AnimationsManager.showHearts){
						animationsManager.drawHearts(canvas);
					}
					if(AnimationsManager.showPointStars){
						animationsManager.drawPointStars(canvas);
					}
					
					// Dead fish are cleared only after the frame is drawn.
					if(TankManager.getInstance().m_clearAll)
					{
						TankManager.getInstance().clearAllDeadFishes();
						TankManager.getInstance().m_clearAll = false;
					}
					threadListnerQueue = GameThreadQueueManager.getInstance().getQueue();
					if(threadListnerQueue != null)
					{
						// Empties the queue completely each pass; listeners added before it is
						// seen as empty also run in this pass.
						while(!threadListnerQueue.isEmpty())
						{
							GameThreadListener listener = threadListnerQueue.poll();
							
							if(listener != null)
								listener.onCycleCompletion();
						}
					}
				} // end of lock
			}
			catch (Exception e)
			{
				// Any exception is logged and the loop goes on to the next pass.
				GapiLog.e("GameThread", e);
			}
			finally 
			{								
				// Posting in finally returns a locked canvas even when the frame threw.
				if (canvas != null && surfaceHolder != null) 
				{
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}//end of finally
		}//end of while loop
	}
}
