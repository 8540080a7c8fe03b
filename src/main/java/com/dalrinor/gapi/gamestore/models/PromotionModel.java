/*
 * Holds one promotion's fields and downloads a promotion thumbnail in the background into the
 * app's download/promotion directory. Both download methods first check that GapiConfig's
 * responseObject carries a promotion model, then start a WebDownloader with an inner listener.
 * That listener decodes the saved file into a Bitmap, deletes the file, and passes the bitmap to
 * the caller's PromotionThumbnailListener. A missing response, an exception or a failed download
 * each end in onDownloadFail, with a null listener allowed throughout.
 */
package com.dalrinor.gapi.gamestore.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.iconloader.PromotionThumbnailListener;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webdownloader.WebDownloadListener;
import com.dalrinor.gapi.common.webdownloader.WebDownloader;

import java.io.File;

public class PromotionModel {

	/**
	 * The ID starts as "0" until a value is set.
	 */
	private String promotionID = "0";
	private int promotionFrequency = 0;
	private String promotionText = null;
	private String promotionURL = null;
	private String promotionThumbnailURL = null;
	private String type = null;
	private String priority = null;

	private String downloadPath = "";
	GapiConfig config = null;
	
	public PromotionModel() {
		// BaseActivity.getContext() must return a context here, since getPackageName is called on
		// it.
		downloadPath = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/promotion";
		config = GapiConfig.getInstance();
	}
	
	/**
	 * Downloads the promotion file
	 * If the promotion image is being downloaded asynchronously, then callback with 
	 * bitmap will be sent on respective callback(WebDowloaderListener)
	 * 
	 * @param PromotionThumbnailListener
	 */
	
	public void getPromotionBitmap( PromotionThumbnailListener listener , String PromotionThumbnailPath) {
		try {
			// The config is fetched again on each call, so a response object set after
			// construction is still seen.
			config = GapiConfig.getInstance();
			ConnectResponseModel responseObject = config.responseObject;
			if (responseObject != null && responseObject.getPromotionModel() != null) {
			// The two download methods use different file names, promotion.png and
			// promotiontj.png, so their downloads do not share one file.
			WebDownloader webDownloader = WebDownloader.getInstance(new PromotionThumbnailDownloadListener(listener), PromotionThumbnailPath, 0,downloadPath, "promotion.png" );
			webDownloader.startDownloadingAsynchronously();
			}
			else {
				GapiLog.i("promotion", "responseObject is null");
				if(listener!=null)
					listener.onDownloadFail();
			}
		} catch(Exception e) {
			// Any exception while starting the download is reported as a failure to the listener
			// and logged.
			if(listener!=null)
				listener.onDownloadFail();
			
			GapiLog.e(getClass().getName(), e);
		}
	}	
	
	public void getPromotionBitmapforTJ( PromotionThumbnailListener listener,String ofwinfo) {
		try {
			config = GapiConfig.getInstance();
			ConnectResponseModel responseObject = config.responseObject;
			// Besides the promotion model, ofwinfo must be non-empty, since it is used as the
			// download source.
			if (responseObject != null && responseObject.getPromotionModel() != null && ofwinfo != null && !ofwinfo.equals("")) {
			WebDownloader webDownloader = WebDownloader.getInstance(new PromotionThumbnailDownloadListener(listener), ofwinfo, 0,downloadPath, "promotiontj.png" );
			webDownloader.startDownloadingAsynchronously();
			}
			else {
				GapiLog.i("promotion", "responseObject is null");
				if(listener!=null)
					listener.onDownloadFail();
			}
		} catch(Exception e) {
			if(listener!=null)
				listener.onDownloadFail();
			
			GapiLog.e(getClass().getName(), e);
		}
	}

	public void setPromotionID(String promotionID) {
		this.promotionID = promotionID;
	}


	public String getPromotionID() {
		return promotionID;
	}


	public void setPromotionFrequency(int promotionFrequency) {
		this.promotionFrequency = promotionFrequency;
	}


	public int getPromotionFrequency() {
		return promotionFrequency;
	}


	public void setPromotionText(String promotionText) {
		this.promotionText = promotionText;
	}


	public String getPromotionText() {
		return promotionText;
	}


	public void setPromotionURL(String promotionURL) {
		this.promotionURL = promotionURL;
	}


	public String getPromotionURL() {
		return promotionURL;
	}


	public void setPromotionThumbnailURL(String promotionThumbnailURL) {
		this.promotionThumbnailURL = promotionThumbnailURL;
	}


	public String getPromotionThumbnailURL() {
		return promotionThumbnailURL;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	public String getPriority() {
		return priority;
	}
	
	public void setPriority(String priority) {
		this.priority = priority;
	}
	
	/**
	 * Turns WebDownloadListener callbacks into PromotionThumbnailListener calls, skipping them
	 * when no listener was given.
	 */
	private class PromotionThumbnailDownloadListener extends WebDownloadListener {
		private PromotionThumbnailListener Listener = null;
		public PromotionThumbnailDownloadListener(PromotionThumbnailListener promotionlistener) {
			Listener = promotionlistener;
		}
			@Override
			public void onDownloadCompleted(WebDownloader currDownloader, String fileSavePath, String fileNameWithType) {
				// The file is decoded before it is deleted, so the bitmap lives only in memory. If
				// the file cannot be decoded, BitmapFactory.decodeFile returns null, and the
				// listener receives null.
				String path = fileSavePath + "/" + fileNameWithType;
				Bitmap b =BitmapFactory.decodeFile(path);
				File f = new File(path);
				f.delete();
				GapiLog.i("promotion",path);
				if(Listener!=null)
				Listener.onDownloadComplete(b);
			}
		
			@Override
			public void onDownloadFailed(WebDownloader currDownloader, Constants.StatusType status, String errorDesc) {
			//	callback on fail of download
				GapiLog.i("promotion","fail");
				// Failure details are logged only as "fail"; the listener gets no status or error
				// text.
				if(Listener!=null)
					Listener.onDownloadFail();
			}
		
		
	}
	
	
	
}
