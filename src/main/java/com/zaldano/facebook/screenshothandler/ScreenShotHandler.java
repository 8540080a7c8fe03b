/*
 * Renders every game handler, in list order, into one off-screen bitmap. It then shrinks the
 * bitmap to a 150-pixel-wide thumbnail and writes it as a JPEG under a SCREENSHOTS folder on
 * external storage. All of this runs in the constructor, which calls saveFile once; exceptions are
 * logged and swallowed, so construction never throws.
 */
package com.zaldano.facebook.screenshothandler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.engine.common.GameHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ScreenShotHandler 
{
	public ScreenShotHandler(ArrayList<GameHandler> m_gameHandlerList, float m_scale)
	{
		try
		{
			Canvas canvasBitmap = new Canvas();
			
			// The scale passed in is doubled before use. For example, 1.0 becomes 2.0, so a 480 by
			// 320 logical screen gives a 960 by 640 bitmap, and the canvas is scaled to match.
			m_scale *= 2;
			
			canvasBitmap.scale(m_scale, m_scale);
			
			int nGameHandler = m_gameHandlerList.size();
			
			int logicalScreenWidth = (int)GameUIManager.screenWidth;
	        int logicalScreenHeight = (int)GameUIManager.screenHeight;
	        
	        int screenWidth = (int)((float)logicalScreenWidth * m_scale);
	        int screenHeight = (int)((float)logicalScreenHeight * m_scale);
	        
			Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			canvasBitmap.setBitmap(bitmap);
			
			// Every handler draws onto the same canvas, so later entries paint over earlier ones.
			for(int i = 0; i < nGameHandler; ++i)
			{
				Log.i("Screenshot","screenshot 1");
				GameHandler gameHandler = m_gameHandlerList.get(i);
				
				gameHandler.onDraw(canvasBitmap);
			}
	        int bitmapWidth = 150;
	        // The height keeps the logical aspect ratio: 150 / 480 * 320 gives 100.
	        int bitmapHeight = (int)(((float)bitmapWidth / (float)logicalScreenWidth) * (float)logicalScreenHeight);
	                
	        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
	        saveFile(13,scaledBitmap);
		}
		catch (Exception e) 
		{
			GapiLog.e(getClass().getName(), e);
		}
	}
	
	private void saveFile(int fileNo,Bitmap bmp) {

		String root = Environment.getExternalStorageDirectory().toString();
		String SCREENSHOTS_LOCATIONS = root + "/SCREENSHOTS/";
		File loc = new File(SCREENSHOTS_LOCATIONS);
		if(!loc.exists())
			loc.mkdirs();
		FileOutputStream ostream;
		try {
			File file = new File(SCREENSHOTS_LOCATIONS);
			file.createNewFile();
			// The name is the file number followed directly by the current time in milliseconds,
			// so calls made in different milliseconds write different files.
			ostream = new FileOutputStream(SCREENSHOTS_LOCATIONS + fileNo+""+ System.currentTimeMillis()+ ".jpg");
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
			ostream.close();

		} catch (Exception e) {
			GapiLog.e(getClass().getName(), e);
		}
	}


}
