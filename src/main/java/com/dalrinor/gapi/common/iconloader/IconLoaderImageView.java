/*
 * Gets an icon for a URL, either from a file already saved under saveLocation or by starting an
 * asynchronous WebDownloader. If the file exists and no forced update is asked for, it decodes the
 * file into a new ImageView and calls onDownloadCompleted at once. filePath and icon are
 * overwritten on each call.
 */
package com.dalrinor.gapi.common.iconloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.webdownloader.WebDownloader;

import java.io.File;

public class IconLoaderImageView{
	
	private ImageView icon = null;
	private IconListener userIconListener = null;
	private String filePath;
	
	public IconLoaderImageView(IconListener iconListener) {
		icon = null;
		userIconListener = iconListener;
	}
	
	public WebDownloader loadIconWithURL(String imageURL, String saveLocation, boolean forceUpdate, String newFileName) {
		
		// Example: saveLocation "/data/icons" and URL "a/b/icon.png" give "/data/icons/icon.png".
		if (newFileName == null) {
			filePath = saveLocation + "/" + extractFileName(imageURL);
		} else {
			filePath = saveLocation + "/" + newFileName;
		}
		
		WebDownloader iconLoader = null;
		
		if (forceUpdate) {
			// forceUpdate skips the existence check and always downloads. newFileName is passed on
			// even when null.
			iconLoader = WebDownloader.getInstance(userIconListener, imageURL, 0, saveLocation, newFileName);
			iconLoader.startDownloadingAsynchronously();
		} else {
			File iconFile = new File(filePath);
			if (iconFile.exists()) {
				// already cached on disk: load it directly instead of downloading
				icon = new ImageView(BaseActivity.getContext());
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				icon.setImageBitmap(bitmap);
				if (userIconListener != null) {
					// In the cached case, iconLoader is still null, so the listener receives a
					// null downloader and the method returns null.
					userIconListener.onDownloadCompleted(iconLoader, saveLocation, newFileName);
				} 
			} else {
				iconLoader = WebDownloader.getInstance(userIconListener, imageURL, 0, saveLocation, newFileName);
				iconLoader.startDownloadingAsynchronously();
			}
		}
		return iconLoader;
	}
	
	private String extractFileName(String imageURL) {
		String fileName = null;
		if (imageURL != null) {
			int indexOfSlash = imageURL.lastIndexOf("/");
			// A URL with no slash is used whole. A URL ending in "/" yields an empty name.
			if (indexOfSlash > -1 && imageURL.length() > indexOfSlash) {
				fileName = imageURL.substring(indexOfSlash + 1, imageURL.length());
			} else {
				fileName = imageURL;
			}
		}
		return fileName;
	}
	
	/**
	 * Only set when a cached file was loaded. It is null before any call and after calls that
	 * started a download.
	 */
	public ImageView getIcon() {
		return icon;
	}
}
