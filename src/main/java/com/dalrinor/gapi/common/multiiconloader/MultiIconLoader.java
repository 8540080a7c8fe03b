package com.dalrinor.gapi.common.multiiconloader;

import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.iconloader.IconListener;
import com.dalrinor.gapi.common.iconloader.IconLoaderImageView;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webdownloader.WebDownloader;
import com.dalrinor.gapi.database.SQLLiteDatabase;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.inapppurchases.bean.StoreItemsDb;
import com.dalrinor.gapi.store.StoreIconWrapper;
import com.dalrinor.gapi.store.StoreItemIconListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

@Deprecated
public class MultiIconLoader
{
	// Download status values kept in StoreIconWrapper.status.
	private static final int STATUS_FAILED = 0;
	/**
	 * clear() invalidates DOWNLOADING and COMPLETED downloads and deletes the folder of every
	 * status except PIC_SAVED.
	 */
	private static final int STATUS_DOWNLOADING = 11;
	private static final int STATUS_COMPLETED = 22;
	private static final int STATUS_PIC_SAVED = 33;

	// Shared singleton instance of MultiIconLoader.
	private static MultiIconLoader sharedObj = null;

	// This will be MultiIconLoaderListener.
	MultiIconLoaderListener multiListener = null;

	// Store item model.
	IStoreItemModel item = null;

	// List of IconLoaderImageview 's currently downloading - at most poolSize items.
	private final ArrayList<IconLoaderImageView> pool = new ArrayList<IconLoaderImageView>(3);

	// List of StoreIconWrapper 's which will contain items yet to be dowloaded.
	private final ArrayList<StoreIconWrapper> pending = new ArrayList<StoreIconWrapper>(3);

	// Hashmap containting StoreIconWrapper objects as value with object of WebDownloader class as key.
	private final HashMap<WebDownloader, StoreIconWrapper> downloadWrappers = new HashMap<WebDownloader, StoreIconWrapper>(3);

	// Hashmap containing IconLoaderImageview objects as value with object of WebDownloader class as key.
	private final HashMap<WebDownloader, IconLoaderImageView> poolItemsMap = new HashMap<WebDownloader, IconLoaderImageView>(3);

	// Default size of the pool.
	final int poolSize = 10;

	// Counter keeping track no. of downloading taking place.
	int poolCounter = 0;

	// GapiConfig
	GapiConfig config = null;

	// This boolean variable will specify whether download due to update of resource
	boolean downloadUpdated = false;

	//================================================================================
	// Public API's
	//================================================================================

	/**
	 * 
	 * This will return the object of {@link MultiIconLoader} class as singleton object.
	 * 
	 * @return obj of {@link MultiIconLoader} class.
	 */
	public static MultiIconLoader getInstance()
	{
		// Created lazily. onDestroy sets this back to null, so the next call builds a fresh
		// loader.
		if(sharedObj == null)
		{
			sharedObj = new MultiIconLoader();
		}

		return sharedObj;
	}

	/**
	 * 
	 * This will return the object of {@link MultiIconLoader} class as new object.
	 * 
	 * @return obj of {@link MultiIconLoader} class.
	 */
	public static MultiIconLoader getNewInstance()
	{
		// A separate loader with its own pool, pending list and maps, independent of the shared
		// instance.
		return new MultiIconLoader();
	}

	private MultiIconLoader()
	{

	}

	/**
	 * this method will load thumb icon from server without checking the local database first.
	 * 
	 * @param listener {@link StoreItemIconListener}.
	 * @param stm object of {@link IStoreModel}.
	 */
	public void loadStoreIcon(StoreItemIconListener listener, IStoreModel stm)
	{
		if(config == null)
		{
			config = GapiConfig.getInstance();
		}
		ConnectResponseModel res = config.responseObject;

		// Get Thumb resource from StoreItem .
		Set<String> set = stm.getResourcesKeys();
		if(set != null)
		{
			// for loop to find thumb resource from resourcsModel.
			Iterator<String> itr=set.iterator();
			StoreResourceModel resource = null;
			while(itr.hasNext()) 
			{ 
				String key = itr.next(); 
				resource = stm.getResourceForType(key);				
				if(resource.getType().equals("thumb"))
				{
					//set resource here.
					break;
				}
				// Reset so that resource is non-null after the loop only when a "thumb" entry was
				// found.
				resource = null;
			}
			if(resource != null)
			{
				// Build the image URL.
				String storeURL = res.getStoreServer() + "/image?key=" + resource.getId();

				// This is object will have storeitemModel,resourcemodel and icon listener..This object will represent an item in the pool.
				// This object will also work as a wrapper class of objects required for downloading the data.
				StoreIconWrapper obj = new StoreIconWrapper(listener, stm, resource);

				// Here we need to check whether pool Size not exceeded.
				if(poolCounter<poolSize)
				{
					// Unlike loadIcon, this path never checks the database.
					obj.status = STATUS_DOWNLOADING;

					// Create MyIconListener by passing Details like storemodel/resource/oldresourceid for deletion/this object(StoreIconWrapper)
					IconLoaderImageView x = new IconLoaderImageView(new MyIconListener(stm, resource,null,obj));

					// Download the file from web..
					WebDownloader web = x.loadIconWithURL(storeURL, "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + resource.getId().substring(1, resource.getId().length()), false, resource.getName() + "." + resource.getFileType());
					
					
					if(listener != null)
					{
						listener.onDownoadingStart();
					}

					// Both maps are keyed by the downloader, because completion callbacks receive
					// only the downloader.
					downloadWrappers.put(web, obj);
					poolItemsMap.put(web, x);
					
					// Add current downloading item in the pool.
					pool.add(x);
					// poolCounter mirrors the number of views in pool and is compared against
					// poolSize (10).
					poolCounter++;					
				}
				else
				{
					// If Pool size reached the max limit...then add it into pending list..
					pending.add(obj);	
				}	
			}
			else
			{
				if(listener != null)
				{
					listener.onError(null,"Store item do not contains thumb resource.");
				}
			}
		}
		else
		{
			if(listener != null)
			{
				listener.onError(null,"Store item do not contains no resourcse.");
			}
		}		
	}

	/**
	 * this method will load thumb icon from local storage if present, otherwise from server, and store it in local database.
	 * 
	 * @param listener {@link StoreItemIconListener}.
	 * @param stm object of {@link IStoreModel}.
	 */
	public void loadIcon(StoreItemIconListener listener, IStoreModel stm)
	{
		// Local items and categories are rejected with onError and never downloaded.
		if(stm instanceof StoreItemModel)
		{
			StoreItemModel storeItem =(StoreItemModel)stm;
			if(storeItem != null && storeItem.isLocal() == true)
			{
				if(listener != null)
				{
					listener.onError(null,stm.getName() + " : Store item is not server item.");
				}
				return;
			}
		}
		else if(stm instanceof StoreCategoryModel)
		{
			StoreCategoryModel scat =(StoreCategoryModel)stm;
			if(scat != null && scat.isLocal() == true)
			{
				if(listener != null)
				{
					listener.onError(null,stm.getName() + " : Store category item is not server item.");
				}
				return;
			}
		}

		// Get Thumb resource from StoreItem .
		Set<String> set = stm.getResourcesKeys();
		
		// Config is fetched again on every call here, unlike the lazy fetch in loadStoreIcon.
		config = GapiConfig.getInstance();
		ConnectResponseModel res = config.responseObject;
		if(set != null)
		{
			// for loop to find thumb resource from resourcsModel.
			Iterator<String> itr=set.iterator();
			StoreResourceModel resource = null;
			while(itr.hasNext()) 
			{ 
				String key = itr.next(); 
				resource = stm.getResourceForType(key);				
				if(resource.getType().equals("thumb"))
				{
					//set resource here.
					break;
				}
				// Reset so that resource is non-null after the loop only when a "thumb" entry was
				// found.
				resource = null;
			}
			if(resource != null)
			{
				// Accessing the GapiDatabase instance.
				SQLLiteDatabase sql = SQLLiteDatabase.getGapiDatabaseInstance();

				// Check whether resource is already downloaded and stored.
				StoreItemsDb storeItems = sql.getAbstractStore(stm, resource);
				// A stored record whose path is empty counts as not downloaded and falls through
				// to a fresh download.
				if(storeItems != null && (storeItems.getPath().equals("") == false))
				{
					// downloadUpdated is one field shared by every MyIconListener. Whether an old
					// record and folder are removed is decided by each listener's oldResId.
					downloadUpdated = false;
					String dbKey = storeItems.getKey();
					if(resource.getId().equals(dbKey))
					{
						// Get the Icon from Local Storage.
						String foldername =  resource.getId().substring(1, resource.getId().length());
						String path = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + foldername;
						getIconBitmap(path,stm,listener);
						return;
					}
					else
					{
						// This is for case in which resource is updated.
						downloadUpdated = true;

						// Build the image URL.
						String storeURL = res.getStoreServer() + "/image?key=" + resource.getId();

						// dbKey is passed as oldResId so completion deletes the old record and
						// folder.
						StoreIconWrapper obj = new StoreIconWrapper(listener, stm, resource);
						obj.status = STATUS_DOWNLOADING;

						// Create MyIconListener by passing Details like storemodel/resource/oldresourceid for deletion/this object(StoreIconWrapper)
						IconLoaderImageView x = new IconLoaderImageView(new MyIconListener(stm, resource,dbKey,obj));

						// Download the file from web..
						String foldername = resource.getId().substring(1, resource.getId().length());
						WebDownloader web = x.loadIconWithURL(storeURL, "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + foldername+"/", true, resource.getName() + "." + resource.getFileType());
						
						
						if(listener != null)
						{
							listener.onDownoadingStart();
						}

						// Updates bypass the pool.
						downloadWrappers.put(web, obj);
						// Update downloads go only into downloadWrappers, not into pool or
						// poolItemsMap. They never count against poolSize, and when one finishes
						// startDownloadPendingIcons finds no pool entry, so no pending item is
						// started.
						return;
					}
				}	
				
				// Build the image URL.
				String storeURL = res.getStoreServer() + "/image?key=" + resource.getId();

				// This is object will have storeitemModel,resourcemodel and icon listener..This object will represent an item in the pool.
				// This object will also work as a wrapper class of objects required for downloading the data.
				StoreIconWrapper obj = new StoreIconWrapper(listener, stm, resource);

				// Here we need to check whether pool Size not exceeded.
				if(poolCounter<poolSize)
				{
					obj.status = STATUS_DOWNLOADING;

					// Create MyIconListener by passing Details like storemodel/resource/oldresourceid for deletion/this object(StoreIconWrapper)
					IconLoaderImageView x = new IconLoaderImageView(new MyIconListener(stm, resource,null,obj));

					// Download the file from web..
					String foldername = resource.getId().substring(1, resource.getId().length());
					WebDownloader web = x.loadIconWithURL(storeURL, "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + foldername, false, resource.getName() + "." + resource.getFileType());
					
					
					if(listener != null)
					{
						listener.onDownoadingStart();
					}

					downloadWrappers.put(web, obj);
					poolItemsMap.put(web, x);
					
					// Add current downloading item in the pool.
					pool.add(x);
					poolCounter++;							
				}
				else
				{
					// If Pool size reached the max limit...then add it into pending list,
					// unless the same item is already downloading or pending.
					
					boolean isExist = false;
					// The duplicate check by name runs only when the pool is full. Wrappers stay
					// in downloadWrappers after finishing or failing, so a name that matches any
					// earlier download that has not failed is not queued again.
					Iterator<StoreIconWrapper> it = downloadWrappers.values().iterator();
					while(it.hasNext())
					{
						StoreIconWrapper info = it.next();
						if(info != null && info.status != STATUS_FAILED && info.stm != null && obj != null && obj.stm != null 
								&& info.stm.getName().equals(obj.stm.getName()))
						{
							isExist = true;
							break;
						}
					}
					
					if(!isExist)
					{
						for(StoreIconWrapper tempStoreIconWrapper : pending)
						{
							if(tempStoreIconWrapper == null || tempStoreIconWrapper.stm == null || obj == null ||obj.stm == null)
								continue;
							
							if(tempStoreIconWrapper.stm.getName().equals(obj.stm.getName()))
							{
								isExist = true;
								break;
							}
							isExist = false;
						}
						if(!isExist)
							pending.add(obj);	
					}
				}	
			}
			else
			{
				if(listener != null)
				{
					listener.onError(null,"Store item do not contains thumb resourcse.");
				}
			}
		}
		else
		{
			if(listener != null)
			{
				listener.onError(null,"Store item do not contains no resourcse.");
			}
		}		
	}

	/** 
	 * Decodes the first file in the given folder and passes the bitmap to the listener.
	 */
	public void getIconBitmap(String strPath, IStoreModel stm,StoreItemIconListener listener)
	{
		File dir = new File(strPath);
		// An error callback is made if the folder is missing, is not a directory, or is empty.
		if((dir.exists()) && (dir.isDirectory()))
		{
			File [] files = dir.listFiles();

			if((files != null) && (files.length > 0))
			{
				// listFiles gives no order, so "first" is whatever the file system returns.
				File imageFile = new File(files[0].getAbsolutePath());
				if(imageFile.exists())			
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// decodeFile returns null for an unreadable image, and onSuccess then receives
					// a null bitmap.
					Bitmap bm = BitmapFactory.decodeFile(files[0].getAbsolutePath(), options);
					if(listener != null)
					{
						listener.onSuccess(stm, bm);
					}
				}
				else
				{
					if(listener != null)
					{
						listener.onError(Constants.StatusType.kGADBFileNotExists, "The image file not found");
					}
				}
			}
			else if(listener != null)
			{
				listener.onError(Constants.StatusType.kGADBFileNotExists, "The image file not found");
			}
		}	
		else if(listener != null)
		{
			listener.onError(Constants.StatusType.kGADBFileNotExists, "The image file not found");
		}
	}


	/**
	 * Recursive delete. It stops at the first child that cannot be removed and returns false,
	 * leaving the rest, and it returns false when dir does not exist.
	 */
	private boolean deleteDir(File dir) {
		boolean deleted = false;
		if (dir.exists()) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return deleted;
					}
				}
			}
			deleted = dir.delete();
		}
		return deleted;
	}

	//================================================================================
	// Private API's
	//================================================================================

	private class MyIconListener extends IconListener
	{
		// Store item details.
		IStoreModel stm = null;

		// Resource details.
		StoreResourceModel resource = null;

		// this will represent StoreIconWrapper object..
		StoreIconWrapper obj = null;

		// This will represent old resource ID.
		String oldResId = "";

		/**
		 * oldResId is null for fresh downloads and set only for resource updates.
		 */
		MyIconListener(IStoreModel stm, StoreResourceModel resource,String oldResId,StoreIconWrapper obj)
		{
			this.stm = stm;
			this.resource = resource;
			this.oldResId = oldResId;
			this.obj = obj;
		}

		@Override
		public void onDownloadCompleted(WebDownloader currDownloader, String fileSavePath, String fileNameWithType)  
		{
			if(obj != null)
			{
				// Status becomes COMPLETED before the database insert. If the insert throws, it
				// stays COMPLETED, so clear() will invalidate the downloader and delete its
				// folder.
				obj.status = STATUS_COMPLETED;
				String path = fileSavePath + "/" + fileNameWithType;
				// Decoded before the database insert and passed to onSuccess as is.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// Store URL into database..
				SQLLiteDatabase sql = SQLLiteDatabase.getGapiDatabaseInstance();				
				
				
				// If this call is due to update of resource,then we need to delete old resource and folder.
				if(oldResId != null)
				{
					// If DB Deleted successfully..then only delete dir..
					if(sql.deleteStoreItems(oldResId))
					{
						// Both the whole old resource id and the id without its first character are
						// tried as the old folder name.
						File oldDir = new File("/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + oldResId);
						deleteDir(oldDir);
						deleteDir(new File("/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + oldResId.substring(1)));
					}
				}
				try
				{
					sql.insertAbstractStore(stm,fileSavePath,resource.getId(),resource.getType());
					obj.status = STATUS_PIC_SAVED;
					// Putting the wrapper back keeps it in the map with status PIC_SAVED, which
					// stops clear() from deleting its saved folder.
					downloadWrappers.put(currDownloader, obj);
					if(obj.listener != null)
					{
						obj.listener.onSuccess(obj.stm, bitmap);
					}
				}
				catch (SQLException e) 
				{
					String msg =  e.getMessage();
					GapiLog.e(MultiIconLoader.class.getName(),e);
					if(obj.listener != null)
					{
						obj.listener.onError(null, msg);
					}
				}	
			}
			// Called whether or not obj is set, so the pool slot of this downloader is released.
			startDownloadPendingIcons(currDownloader, obj);
		}

		@Override
		public void onDownloadFailed(WebDownloader currDownloader, Constants.StatusType status, String errorDesc) 
		{
			if(obj != null)
			{
				if(obj.listener != null)
				{
					obj.listener.onError(status, errorDesc);
				}
				obj.status = STATUS_FAILED;	
			}
			// A failed wrapper stays in the map as FAILED. clear() will delete its folder but will
			// not invalidate its downloader.
			downloadWrappers.put(currDownloader, obj);
			startDownloadPendingIcons(currDownloader, obj);
		}

		private boolean deleteDir(File dir) {
			boolean deleted = false;
			if (dir.exists()) {
				if (dir.isDirectory()) {
					String[] children = dir.list();
					for (int i = 0; i < children.length; i++) {
						boolean success = deleteDir(new File(dir, children[i]));
						if (!success) {
							return deleted;
						}
					}
				}
				deleted = dir.delete();
			}
			return deleted;
		}
	}

	/**
	 * This method will start downloading pending item from Pending List..
	 */
	private void startDownloadPendingIcons(WebDownloader currDownloader, StoreIconWrapper storeIconWrapper) 
	{
		// Only pooled downloads have an entry here. For update downloads this returns null and
		// nothing more happens.
		IconLoaderImageView iconLoaderImageView = poolItemsMap.remove(currDownloader);

		if(iconLoaderImageView != null)
		{
			// Removing from pool. This view is completed.
			boolean isRemoved = pool.remove(iconLoaderImageView);

			if(isRemoved)
			{
				// If the head of pending has the same name as the download that just ended, it is
				// discarded before the next one is started.
				if(pending != null && pending.size() > 0 
					&& pending.get(0).stm.getName().equals(storeIconWrapper.stm.getName()))
				{
					pending.remove(0);
				}
				// Decrement before the next pending item is checked, so its vacancy test sees the
				// freed slot.
				poolCounter--;

				if(pending.size() > 0)
				{
					// The item is taken off pending before its resource and the pool vacancy are
					// checked. If either check fails, it is dropped and not re-queued.
					StoreIconWrapper obj  = pending.remove(0);

					if((obj != null) && (obj.resource != null))
					{
						// Check vacancy in the pool.
						if(poolCounter<poolSize)
						{
							if(config == null)
							{
								config = GapiConfig.getInstance();
							}
							ConnectResponseModel res = config.responseObject;

							// Build the image URL.
							String storeURL = res.getStoreServer() + "/image?key=" + obj.resource.getId();

							obj.status = STATUS_DOWNLOADING;

							// Create MyIconListener by passing Details like storemodel/resource/oldresourceid for deletion/obj(StoreIconWrapper)
							IconLoaderImageView  tempIconLoaderImageView = new IconLoaderImageView(new MyIconListener(obj.stm, obj.resource,null,obj));

							// Download the file from web..
							String foldername = obj.resource.getId().substring(1, obj.resource.getId().length());
							WebDownloader web = tempIconLoaderImageView.loadIconWithURL(storeURL, "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + foldername + "/", false, obj.resource.getName() + "." + obj.resource.getFileType());
							
							if(obj.listener != null)
							{
								obj.listener.onDownoadingStart();
							}

							downloadWrappers.put(web, obj);
							poolItemsMap.put(web, tempIconLoaderImageView);

							// Add current downloading item in the pool.
							pool.add(tempIconLoaderImageView);
							poolCounter++;
						}
					}
				}
			}
		}
	}

	/**
	 * Also nulls the shared instance even when called on a loader from getNewInstance.
	 */
	public void onDestroy()
	{
		clear();
		sharedObj = null;
	}
	
	public void clear()
	{
		if(pending != null && pending.size() > 0)
		{
			pending.clear();
		}

		poolCounter = 0;

		if(downloadWrappers != null && !downloadWrappers.isEmpty())
		{
			Set<WebDownloader> wdSet = downloadWrappers.keySet();
			Iterator<WebDownloader> it = wdSet.iterator();
			while(it.hasNext())
			{
				WebDownloader wd = it.next();
				StoreIconWrapper info = downloadWrappers.get(wd);
				
				//Delete the folder for that particular resource.
				if(info != null)
				{
					// Only downloads still in flight or just completed are invalidated. FAILED and
					// PIC_SAVED entries are left alone.
					if((info.status == STATUS_DOWNLOADING || info.status == STATUS_COMPLETED) && wd != null)
					{
						wd.invalidateRequest();
					}
					
					// Any entry not yet saved has its folder removed. Both the full resource id
					// and the id without its first character are used as folder names.
					if(info.status != STATUS_PIC_SAVED)
					{
						File dir = new File("/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" +  info.resource.getId() + "/");
						deleteDir(dir);	
						deleteDir(new File("/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" +  info.resource.getId().substring(1) + "/"));
					}
				}
				// Removing through the iterator avoids ConcurrentModificationException, so the map
				// is already empty when clear() runs below.
				it.remove();
			}
			downloadWrappers.clear();
		}
		
		if(pool != null)
		{
			pool.clear();
		}
		
		if(poolItemsMap != null)
		{
			poolItemsMap.clear();
		}

		downloadUpdated = false;
	}
}
