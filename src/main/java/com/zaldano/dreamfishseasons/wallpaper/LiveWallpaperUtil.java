/*
 * Loads item images for the live wallpaper and copies a tank into the wallpaper database. Image
 * names are built from an item's store, category and item IDs plus a frame number. Local items
 * come from the app's drawable resources, and all other items come from PNG files under the item's
 * download path. getBitmap puts the TextureManager cache in front of getNonCachedBitmap, and
 * getBitmapFrames calls getBitmap once per frame number. Every method logs caught exceptions
 * through GapiLog instead of throwing them.
 */
package com.zaldano.dreamfishseasons.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.common.bean.TankDB;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.tank.Tank;

import java.io.File;
import java.util.ArrayList;

public class LiveWallpaperUtil {
	
	private static final String tag = "LiveWallpaperUtil";
	
	/**
	 * Does nothing for a null tank. Otherwise it saves the tank through TapFishDataHelper, then,
	 * inside one wallpaper-database transaction, clears the old state and copies the tank's
	 * fishes, plants, decorations and background. Last it adds a TankDB that holds only the tank's
	 * shower, z-index, temperature and type settings.
	 */
	public static void  setCurrentTankAsLiveWallpaper(Context context, Tank iTank)
	{
		try{
			if (iTank != null)
			{
				TapFishDataHelper.getInstance().updateTank(iTank);
				
				LiveWallpaperDataHelper.getInstance(context).startTransaction();
				
				LiveWallpaperDataHelper.getInstance(context).clearDatabaseState();
				
				LiveWallpaperDataHelper.getInstance(context).insertFishes(TapFishDataHelper.getInstance().getFishes(iTank.getTankId()));
				
				LiveWallpaperDataHelper.getInstance(context).insertPlants(TapFishDataHelper.getInstance().getPlants(iTank.getTankId()));
				
				LiveWallpaperDataHelper.getInstance(context).insertDecorations(TapFishDataHelper.getInstance().getDecorations(iTank.getTankId()));
				
				LiveWallpaperDataHelper.getInstance(context).insertBackground(TapFishDataHelper.getInstance().getBackgroundByID(iTank.getBackgroundID()));
				
				TankDB tankDB = new TankDB();
				tankDB.showerItem = iTank.getShowerItem();
			    tankDB.showerEnable = iTank.isShowerEnable();
			    tankDB.showerItemCategory = iTank.getShowerItemCategory();
			    tankDB.maxZIndex = iTank.getMaxZIndex();
				tankDB.temperatureAdjustment = iTank.getTemperatureAdjustment();
				tankDB.tankType = iTank.getTankType();
				
				LiveWallpaperDataHelper.getInstance(context).insertTank(tankDB);

				LiveWallpaperDataHelper.getInstance(context).endTransaction();	
			}
		}catch(Exception ex){
			GapiLog.e(tag,ex);
		}
	}
	
	

	/**
	 * Decodes straight from the source with no caching. Returns null if a local resource name is
	 * not found (getIdentifier gives 0), if decoding fails, or if an exception is logged.
	 */
	public static Bitmap getNonCachedBitmap(Context context, LiveWallpaperDataHelper.LiveWallpaperVirtualItem virtualItem, String bitmapNumber)
	{
		Bitmap bitmap = null;
		
		try{
			String bitmapKey = "";
			
			bitmapKey = virtualItem.storeID + "_" + virtualItem.categoryID + "_" + virtualItem.virtualItemID + "_" + bitmapNumber;
			
			if(virtualItem.isLocal){bitmapKey = "l_" + bitmapKey;}
			else{bitmapKey = "s_" + bitmapKey;}
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// inScaled false keeps the image at its stored pixel size instead of scaling it for
			// screen density. RGB_565 uses two bytes per pixel and drops alpha. inTempStorage
			// gives the decoder a 32 KB scratch buffer.
			opt.inScaled = false;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inTempStorage = new byte[32768];
			if(virtualItem.isLocal)
			{
				int bitMapResource = context.getResources().getIdentifier(bitmapKey, "drawable", context.getPackageName());
				if(bitMapResource != 0)
				{
					bitmap = BitmapFactory.decodeResource(context.getResources(), bitMapResource, opt);
				}
			}
			else{
				// Remote items ignore the key and read a frame file named by the number alone,
				// such as downloadPath/2.png.
				bitmap = BitmapFactory.decodeFile(virtualItem.downloadPath + "/" +bitmapNumber + ".png", opt);
			}
		}catch(Exception ex)
		{
			GapiLog.e(tag,ex);
		}
		
		return bitmap;
	}
	
	/**
	 * Returns true only when every requested frame exists, and also when no frame numbers are
	 * given. It stops at the first missing frame, and any exception gives false.
	 */
	public static boolean isAllBitmapsExists(Context context, LiveWallpaperDataHelper.LiveWallpaperVirtualItem virtualItem , String... bitmapNumbers){
		try {
			for (String bitmapNumber : bitmapNumbers) {
				if(virtualItem.isLocal){
					// The IDs are cast to int here before joining, so the resource name carries no
					// fractional part.
					String bitmapKey = "l_" + (int) virtualItem.storeID + "_"
							+ (int) virtualItem.categoryID + "_"
							+ (int) virtualItem.virtualItemID + "_" + bitmapNumber;
					int bitMapResource = context.getResources().getIdentifier(
							bitmapKey, "drawable", context.getPackageName());
					if (bitMapResource == 0)
						return false;
				}else{
					File folder = new File(virtualItem.downloadPath+"/"+bitmapNumber+".png");
					if (!folder.exists()) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			GapiLog.e(tag,e);
			return false;
		}
	}

	/**
	 * Builds the same key as getNonCachedBitmap, so cache entries and decoded images share names.
	 * It decodes and stores the image when the cache holds none for the key or holds a recycled
	 * one.
	 */
	public static Bitmap getBitmap(Context context, LiveWallpaperDataHelper.LiveWallpaperVirtualItem virtualItem, String bitmapNumber)
	{
		Bitmap bitmap = null;
		
		try{
			String bitmapKey = "";
			
			bitmapKey = virtualItem.storeID + "_" + virtualItem.categoryID + "_" + virtualItem.virtualItemID + "_" + bitmapNumber;
			
			if(virtualItem.isLocal){bitmapKey = "l_" + bitmapKey;}
			else{bitmapKey = "s_" + bitmapKey;}
			
			bitmap = TextureManager.getInstance().getBitmapByKey(bitmapKey);
			
			if(bitmap == null || bitmap.isRecycled())
			{
				bitmap = LiveWallpaperUtil.getNonCachedBitmap(context, virtualItem, bitmapNumber);
				TextureManager.getInstance().cacheBitmapWithKey(bitmapKey, bitmap);
			}
		}catch(Exception ex)
		{
			GapiLog.e(tag,ex);
		}
		
		return bitmap;
	}
	
	/**
	 * Loads frames startIndex through endIndex inclusive and skips any that come back null, so the
	 * list can be shorter than the range; for example, 1 to 4 with frame 3 missing gives three
	 * bitmaps. Returns null when nothing loaded, which includes startIndex greater than endIndex.
	 */
	public static ArrayList<Bitmap> getBitmapFrames(Context context, LiveWallpaperDataHelper.LiveWallpaperVirtualItem imageDB, int startIndex, int endIndex)
	{
		ArrayList<Bitmap> bitmapFrameList = new ArrayList<Bitmap>(3);
		
		try{
			for(int count=startIndex; count<=endIndex; count++)
			{
				String bitmapNumber = Integer.toString(count);
				Bitmap bitmap = LiveWallpaperUtil.getBitmap(context, imageDB, bitmapNumber);
				if(bitmap != null)
				{
					bitmapFrameList.add(bitmap);
				}
			}
			
			if(bitmapFrameList.size() == 0)
			{
				return null;
			}
		}catch(Exception ex)
		{
			GapiLog.e(tag,ex);
			// After an exception, the frames loaded so far are still returned if there are any.
			if(bitmapFrameList.size() == 0)
				return null;
		}
		
		return bitmapFrameList;
	}

	
	
}
