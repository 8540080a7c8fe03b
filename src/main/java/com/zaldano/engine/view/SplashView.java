/*
 * Shows the splash screen: it gives a background bitmap to the dialog and draws plant, bubble and
 * fish bitmaps over the surface. A PanelThread started in surfaceCreated loops, locking and
 * unlocking the canvas and calling postInvalidate, which makes onDraw run and advance counter.
 * setSplashScreenBitmaps takes frames from a downloaded store item when one is given and fills any
 * gaps with bundled frames; any Throwable switches to the default splash image. After onDestroy
 * the surface starts no new thread and onDraw draws nothing.
 */
package com.zaldano.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.TapFishSplashDialog;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/***********************************************************************************************************
* The class handles animation 
*************************************************************************************************************/
public class SplashView extends SurfaceView implements SurfaceHolder.Callback 
{
	/**
	 * Replaced by a new thread on each surfaceCreated while the view is not destroyed.
	 */
	private PanelThread _thread = null;
	
	/**
	 * As filled in this class, each list holds one bitmap, so counter % size is always 0 and the
	 * same frame is drawn every time.
	 */
	private ArrayList<Bitmap> bubbleFrames = null;
	private ArrayList<Bitmap> plantFrames = null;
	private ArrayList<Bitmap> fishFrames = null;
	private Bitmap backgroundBitmap = null;
	/**
	 * Incremented once per onDraw and used as the frame index modulo each list's size.
	 */
	private int counter = 0;
	/**
	 * Set by onDestroy; it blocks thread restarts and all drawing.
	 */
	private boolean isDestroyed = false;
	class PanelThread extends Thread 
	{
		private SurfaceHolder _surfaceHolder;
		private SplashView _panel;
		private volatile boolean _run = false;

		public PanelThread(SurfaceHolder surfaceHolder, SplashView panel)
		{
			_surfaceHolder = surfaceHolder;
			_panel = panel;
		}

		public void setRunning(boolean run) 
		{
			_run = run;
		}

		@Override
		public void run() 
		{
			Canvas c;
			while (_run) 
			{
				c = null;
				try 
				{
					// Nothing is drawn on c. Locking and posting only paces the loop, and
					// postInvalidate asks for onDraw on the UI thread.
					c = _surfaceHolder.lockCanvas(null);
					synchronized (_surfaceHolder) 
					{
						SplashView.this.postInvalidate();
					}
				} 
				catch (Exception e) 
				{
					GapiLog.e("PanelThread", e);
				} 
				finally 
				{
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) 
					{
						_surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
	
	//Constructor
	public SplashView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		
		holder.addCallback(this);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Once onDestroy has run, a recreated surface does not restart the animation.
		if(!isDestroyed)
		{
			// SurfaceView skips onDraw by default; clearing this flag lets the invalidations reach
			// onDraw.
			setWillNotDraw(false);
			
			_thread = new PanelThread(getHolder(), this);
			_thread.setRunning(true);
			_thread.start();
		}
	}
	
	/**
	 * The method sets bitmaps of animation
	 * @param item
	 * @param dialog
	 */
	public void setSplashScreenBitmaps( IStoreItemModel item, TapFishSplashDialog dialog) 
	{
			Boolean showAnimated = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showAnimatedSplash", false);
			try
			{
				
				if(item != null)
				{
					StoreItemModel splashItem = (StoreItemModel) item;
					if(splashItem!=null)
					{
						StoreResourceModel resource = item.getResourceForType(ResourceDownloader.ResourceType.DEFAULT_ZIP.toString());
						if (resource != null) 
						{
							// Resource folder is the app's data directory plus "/download/" and
							// the resource id with every "$" removed.
							String folderPath = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + resource.id.replace("$",""); //Removing $ from the resource id
							splashItem.setPath(folderPath);
							// Background is scaled to the full screen size from GameUIManager.
							backgroundBitmap = TextureManager.getInstance().getScaledBitmap(splashItem.getPath() + "/background.png",(int) GameUIManager.screenWidth,(int) GameUIManager.screenHeight);
							if(plantFrames==null)
							{
								plantFrames = new ArrayList<Bitmap>();	
								plantFrames.add( (TextureManager.getInstance().getBitmapFrames(splashItem, "plant_")).get(0));
							}
							
							String fishNumber = item.getAttribute("_fish_count");
							
							if(fishNumber!=null && !(fishNumber.equals("")))
							{
								// A random fish is chosen in 1..N and zero-padded to two digits.
								// Example: "_fish_count" "12" gives nextInt(12)+1 in 1..12; 7
								// becomes "07", giving prefix "fish07_", while 12 stays "12".
								int fish_count = TapFishUtil.parseInt(fishNumber, 0);
								if(fish_count > 0 )
								{
									Random r = new Random();
									fish_count = (r.nextInt(fish_count) + 1);
									if(fish_count < 10)
										fishNumber = "0" + fish_count;
									else
										fishNumber = String.valueOf(fish_count);
									if(fishFrames==null)
									{
										fishFrames = new ArrayList<Bitmap>();
										fishFrames.add( (TextureManager.getInstance().getBitmapFrames(splashItem, ("fish"+ fishNumber +"_"))).get(0));
									}
								}
							}
							
						}
					}
				}
				
				// Bundled frames fill any list still null. Bubbles always come from here, since no
				// item frames are loaded for them.
				if(bubbleFrames==null)
				{
					bubbleFrames = new ArrayList<Bitmap>();
					bubbleFrames.add( (TextureManager.getInstance().getBitmapFrames("bubbles_")).get(0));
				}
				
				if(plantFrames==null)
				{
					plantFrames = new ArrayList<Bitmap>();	
					plantFrames.add( (TextureManager.getInstance().getBitmapFrames("plant_")).get(0));
				}
				
				if(fishFrames==null)
				{
					fishFrames = new ArrayList<Bitmap>();
					fishFrames.add( (TextureManager.getInstance().getBitmapFrames("fish01_")).get(0));
				}
				
					if(backgroundBitmap==null)
					{
						backgroundBitmap = TextureManager.getInstance().getBitmap("splash");
					}
				 
				dialog.setSplashImage(backgroundBitmap);
			}
			catch (Throwable e1) 
			{
				showDefaultSplash(dialog);
			}
	}
	
	 /**
	 * The method shows default screen(image)
	 * @param dialog
	 */
    private void showDefaultSplash(TapFishSplashDialog dialog)
    {
    	// Frames are released and the lists nulled so onDraw skips them; only the default
    	// background is shown.
    	unRegisterFrames(bubbleFrames);
    	unRegisterFrames(fishFrames);
    	unRegisterFrames(plantFrames);
    	bubbleFrames = null ;
		fishFrames = null ;
		plantFrames = null; 
		backgroundBitmap = TextureManager.getInstance().getBitmap("default_splash");
		dialog.setSplashImage(backgroundBitmap);
		System.gc();
    }

    private void unRegisterFrames(ArrayList<Bitmap> frames)
    {
    	if(frames == null)
    		return;
    	for(Bitmap frame : frames)
    		TextureManager.getInstance().unRegisterBitmap(frame);
    }
    
	/**
	 * Stops the thread and waits for it, so no canvas is locked after the surface is gone; an
	 * interrupt during the wait is ignored.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		if (_thread == null)
			return;
		try 
		{
			_thread.setRunning(false);
			_thread.join();
		} 
		catch (InterruptedException e) 
		{
		}
	}
	
	/**
	 * This method unregisters the bitmaps and clears the frame lists
	 */
	public void onDestroy()
	{
		// Only signals the thread to stop; unlike surfaceDestroyed, it does not wait for it.
		isDestroyed = true;
		if(_thread != null) 
		{
			
			_thread.setRunning(false);
		}
		
		if(plantFrames!=null)
		{
			Iterator<Bitmap> itr = plantFrames.iterator();
			while(itr.hasNext())
			{
				Bitmap plant =  itr.next();
				TextureManager.getInstance().unRegisterBitmap(plant);
			}
			
			plantFrames.clear();
			plantFrames = null;
		}
		
		if(bubbleFrames!=null)
		{
			Iterator<Bitmap> itr = bubbleFrames.iterator() ;
			while(itr.hasNext())
			{
				Bitmap bubble =  itr.next();
				TextureManager.getInstance().unRegisterBitmap(bubble);
			}
			
			bubbleFrames.clear();
			bubbleFrames = null;
			
		}
		
		if(fishFrames!=null)
		{
			Iterator<Bitmap> itr = fishFrames.iterator();
			while(itr.hasNext())
			{
				Bitmap fish =  itr.next();
				TextureManager.getInstance().unRegisterBitmap(fish);
			}
			
			fishFrames.clear() ;
			fishFrames = null ;
		}
		
		backgroundBitmap = null;
	}
	
	/**
	 * Render functionality of the class
	 */
	@Override
	public void onDraw(Canvas canvas) 
	{
		if(!isDestroyed)
		{
			super.onDraw(canvas);
			Boolean showAnimated = TFPreferencesManager.getDefaultSharedPreferences().getBoolean("showAnimatedSplash", false);
			Bitmap bubbleBitmap = null;
			Bitmap plantBitmap = null;
			Bitmap fishBitmap = null;
				
			if(plantFrames!=null)
			{
				plantBitmap = plantFrames.get(counter % plantFrames.size());
				if (plantBitmap != null && !plantBitmap.isRecycled()) 
					canvas.drawBitmap(plantBitmap, 0.0f, canvas.getHeight() - plantBitmap.getScaledHeight(canvas), null);
			}
	
			if(bubbleFrames!=null)
			{
				bubbleBitmap = bubbleFrames.get(counter % bubbleFrames.size());
				if (bubbleBitmap != null && !bubbleBitmap.isRecycled()) 
					canvas.drawBitmap(bubbleBitmap, 10, GameUIManager.screenHeight - bubbleBitmap.getScaledHeight(canvas), null);
			}
			
			if(fishFrames!=null)
			{
				 fishBitmap = fishFrames.get(counter % fishFrames.size());
				 if (fishBitmap != null && !fishBitmap.isRecycled()) 
				 {
					int x = (int) (GameUIManager.screenWidth / 2.0f);
					// Fish is centred horizontally at half the width, with its centre at height /
					// 1.7. Example: a 1280 px screen height puts it at y = 752, before half the
					// bitmap height is subtracted.
					int y = (int) (GameUIManager.screenHeight / 1.7);
					Point mCenter = new Point(x, y);
					x = mCenter.x - fishBitmap.getScaledWidth(canvas) / 2;
					y = mCenter.y - fishBitmap.getScaledHeight(canvas) / 2;
					canvas.drawBitmap(fishBitmap, x, y, null);
				}
			 }
			counter++;
			 
		}
		
	}

}
