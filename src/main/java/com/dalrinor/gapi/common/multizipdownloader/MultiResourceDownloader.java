package com.dalrinor.gapi.common.multizipdownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrinor.gapi.GapiDownloadManager.ResourceDownloadUtil;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloaderInterface;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Downloads store resources with at most poolSize transfers in flight. Each finished transfer
 * starts the next queued request, and onDownloadingFinished fires once failures plus successes
 * reach requestSize.
 */
public class MultiResourceDownloader {


	private MultiResourceDownloadListener multiResourceDownloadListener = null;
	private ArrayList<ResourceDownloadRequest> pendingRequests = null;
	private int poolSize =3;
	private int downloadProgress  = 0;
	private int  itemsDownloaded = 0;
	private int requestSize = 0;
	private boolean downloadStarted = false; 
	private int m_failedRequests = 0;
	private int m_invalidRequests = 0;
	private int m_successfulRequests = 0;
	/**
	 * This flag is static, so it is shared by every instance. resourcePathExists resets it on each
	 * call.
	 */
	private static boolean m_ResourceAlreadyExists = false;

	/**
	 * constructor 
	 * @param multiResourceDownloadListener
	 */
	public MultiResourceDownloader(MultiResourceDownloadListener multiResourceDownloadListener){

		this.multiResourceDownloadListener = multiResourceDownloadListener;
		pendingRequests = new ArrayList<ResourceDownloadRequest>();

	}
	
	/**
	 * This method adds resource to download
	 * @param items
	 */
	public void fetchStoreItems(ArrayList<ResourceDownloadRequest> items){

		for(Iterator<ResourceDownloadRequest> it = items.iterator(); it.hasNext();){
			ResourceDownloadRequest storeResourceItem = it.next();
			// Equality here uses the item model and resource type. Duplicates are removed from the
			// caller's list itself, not from a copy.
			if(pendingRequests.contains(storeResourceItem)){
				it.remove();
			}
		}
		if(downloadStarted) {
			// queued requests are counted again when download() adds the queue to requestSize
			requestSize = requestSize - pendingRequests.size();
		}
		pendingRequests.addAll(items);
		
		// Calling download() again while transfers are running adds the current queue to
		// requestSize.
		download();

	}

	/**
	 * This method start download of the request from the given thread pool size
	 */
	protected void download(){
		boolean wasRunning = downloadStarted;
		if(pendingRequests.size() > 0) {
			for(int i = 0 ; i < pendingRequests.size() ; i++){
				
				IStoreModel itemModel = pendingRequests.get(i).getItemModel();
				StoreResourceModel itemResources = itemModel.getResourceForType(
						pendingRequests.get(i).getResourceType().toString());
                
                if ((itemResources == null || itemResources.id == null || itemResources.id.equals("")) && itemModel.isLocal()) {
                	// a local item's pictures are the app's drawables: nothing to fetch
                	pendingRequests.remove(i--);
                }
                else if (itemResources== null || itemResources.id==null || itemResources.id.equals(""))
                {
                	short storeVisibleId = -1;
                
                	if(itemModel instanceof IStoreItemModel)
                	{
                
                	   storeVisibleId = ((IStoreItemModel)itemModel).getStoreVisibleId();
                	}
                	GapiLog.e("Invalid Resource Data", "Name: "+itemModel.getName()+", Store Id: "+storeVisibleId);
                	// Steps the index back after removal so the element shifted into slot i is
                	// still checked.
                	pendingRequests.remove(i--);
                	m_invalidRequests++;
                }
			}
			
			// Stops at the first request whose files are missing. Requests before it are reported
			// to onSuccess here and removed from pendingRequests.
			for(Iterator<ResourceDownloadRequest> it = pendingRequests.iterator(); it.hasNext();) {
				ResourceDownloadRequest storeResourceItem = it.next();
				//check resource path exists or not
				if(!resourcePathExists(storeResourceItem)) {
					downloadStarted = true;//download starts, so set flag to true
					multiResourceDownloadListener.onDownloadingStart();
					break;
				}
				else 
				{
					multiResourceDownloadListener.onSuccess(storeResourceItem.getItemModel());
					it.remove();
				}
			}
			
			if(downloadStarted) {
				// Invalid requests were already removed, so they never count toward requestSize.
				requestSize = (wasRunning ? requestSize : 0) + pendingRequests.size(); //get size of request
				int pendingsize = 0;
				// With 5 requests and poolSize 3, three transfers start now. Each callback pulls
				// the next request, so at most 3 run at once.
				if(poolSize < requestSize) {
					pendingsize = poolSize;
				}
				else {
					pendingsize = requestSize;
				}
				for(int i = 0 ; i < pendingsize && !wasRunning && pendingRequests.size() > 0 ; i++){
					storeItemPath(pendingRequests.remove(0));
				}	
			}else { //No Download required so donout call storeItemPath method to call multiResourceDownloadListener.onDownloadingFinished method correctly
				// Nothing was started, so no callback will report completion. It must be reported
				// here.
				multiResourceDownloadListener.onDownloadingFinished(m_failedRequests + m_invalidRequests, m_successfulRequests);
				m_invalidRequests = 0;
			}

		}
	}

	/**
	 * This method checks whether the resource exists or not 
	 * @param storeResourceItem
	 * @return true if resource is exist on the path
	 */
	private static boolean resourcePathExists(ResourceDownloadRequest storeResourceItem) {
		m_ResourceAlreadyExists = false;//reinitialize
		IStoreModel storeItem = storeResourceItem.getItemModel();
		StoreResourceModel resource = 	storeItem.getResourceForType(
				storeResourceItem.getResourceType().toString());
		if(resource == null) {
			return m_ResourceAlreadyExists;
		}
		
		// The folder name is the resource id with every "$" removed.
		String path = "/data/data/"+BaseActivity.getContext().getPackageName()+"/download/"+
				resource.id.replace("$", "");
		String fileType = storeResourceItem.getResourceType().getFileType();
		boolean exists = false;

		try{
			File folder = new File(path);
			if (folder.exists()) {
				String listFile[] = folder.list();
				if(listFile != null){
					if(fileType.equalsIgnoreCase("zip")){ //for zip resources
						boolean defaultzip = false;
						for(String f : listFile){
							if(f.equalsIgnoreCase("default_zip")){
								defaultzip =true;
								break;
							}
						}

						// An empty folder, or one holding only default_zip, is deleted so the
						// resource is fetched again.
						if(defaultzip && listFile.length == 1){
							ResourceDownloadUtil.deleteDir(folder);
							m_ResourceAlreadyExists = false;
						}else if((!defaultzip) && listFile.length == 0){
							ResourceDownloadUtil.deleteDir(folder);
							m_ResourceAlreadyExists = false;
						}else{
							m_ResourceAlreadyExists = ((!defaultzip) && listFile.length > 0) ? true : true;
						}						

						if(storeItem instanceof IStoreItemModel && m_ResourceAlreadyExists){
							IStoreItemModel sm = (IStoreItemModel)storeItem;
							sm.setPath(path);
						}					
					}
					else if(fileType.equalsIgnoreCase("png") && listFile.length > 0) //for image or png resources
					{
						m_ResourceAlreadyExists = true;

						storeItem.setThumbnailPath(path);
						
					}
				}
			}
			// Any exception leaves exists false, which causes a download.
			exists = m_ResourceAlreadyExists;
		}
		catch(Exception exe){
		}
		return exists;
	}


	/**
	 * Starts one asynchronous transfer. A null request does nothing. Local items are counted as
	 * failed and the next queued request is started. Items without a resource of this type are
	 * reported to onFail without starting a transfer or queuing the next one.
	 */
	private void storeItemPath(ResourceDownloadRequest stm)
	{
		if(null != stm)
		{
			final IStoreModel stmt = stm.getItemModel();
			final ResourceDownloader.ResourceType resourceType = stm.getResourceType();
			if(stmt != null && !stmt.isLocal()){
				StoreResourceModel resource = stmt.getResourceForType(
						resourceType.toString());
				if(resource != null){ 
					ResourceDownloader iconFetcher = new ResourceDownloader (new ResourceDownloaderInterface() {
						// when download is successful 
						@Override
						public void onSuccess(final WebFetcher currWebFetcher,
								final InputStream responseInputStream) {

							m_successfulRequests++;
							itemsDownloaded = itemsDownloaded + 1;
							// 2 of 5 items done gives 40.
							downloadProgress =  (itemsDownloaded * 100) / requestSize;
							multiResourceDownloadListener.onSuccess(stmt);
							

							// The check and counter reset happen under the instance lock, so only
							// one callback sees the totals hit requestSize.
							synchronized (MultiResourceDownloader.this)
							{
								if (isDownloadCompleted()) 
								{
									return;
								}
							}
							
							if(pendingRequests != null && pendingRequests.size() > 0){
								storeItemPath(pendingRequests.remove(0));
							}

						}
						
						@Override
						public void onError(WebFetcher currWebFetcher,
								Constants.StatusType errorType, String errorDesc) {
							// send notification when not able to download
							m_failedRequests++;
							multiResourceDownloadListener.onFail(stmt, 
									errorType, errorDesc);

							synchronized(MultiResourceDownloader.this) 
							{
								if(isDownloadCompleted())
								{
									return;
								}
								else if (pendingRequests != null 
										&& pendingRequests.size() > 0
										&& !isConnectedToInternet())
								{
									// When offline, the queued requests are counted as failed and
									// discarded. This lets the totals reach requestSize and fire
									// onDownloadingFinished.
									m_failedRequests = m_failedRequests + pendingRequests.size();
									pendingRequests.clear();
									if(isDownloadCompleted())
									{
										return;
									}
								}
							}

							//start downloading next store item
							if(pendingRequests != null && pendingRequests.size() > 0){
								storeItemPath(pendingRequests.remove(0));
							}
						}
						
						@Override
						public void onCancel(WebFetcher currWebFetcher) {
							// A cancel reports the end immediately and starts no further request.
							multiResourceDownloadListener.onFail(stmt,
									Constants.StatusType.kGAResponseTimeout, "Download Cancelled!");
							multiResourceDownloadListener.onDownloadingFinished(
									m_failedRequests + m_invalidRequests, m_successfulRequests);
						}
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onProgress(int percentageCompleted) {
							// With 3 requests, one already done (33) and the current one at 60%:
							// 60/3 + 33 = 53.
							int progressPercentage = (percentageCompleted /requestSize) + downloadProgress;
							multiResourceDownloadListener.onTotalProgress(progressPercentage);
                            			
						}
					},stmt, resourceType);

					iconFetcher.startFetchingAsynchronously();
				}else{
					if(multiResourceDownloadListener != null){
						multiResourceDownloadListener.onFail(stmt, null, "Resource not found!");
					}
				}
			}else{
				m_failedRequests++;
				if(multiResourceDownloadListener != null){
					GapiLog.i("download", "This is local item.");
					multiResourceDownloadListener.onFail(stmt, null, "This is local item.");
				}
				synchronized (this)
				{
					if (isDownloadCompleted())
					{
						return;
					}
				}
				if(pendingRequests != null && pendingRequests.size() > 0){
					storeItemPath(pendingRequests.remove(0));
				}
			}            
		}    
	}

	public void clear() {
		if(pendingRequests != null){
			pendingRequests.clear();
		}
	}
	
	private boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager)BaseActivity.getContext().
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		} 

		return false;
	}
	
	/**
	 * Fires onDownloadingFinished and resets the batch counters once every counted
	 * request has ended.
	 */
	private boolean isDownloadCompleted()
	{
		if(m_failedRequests+m_successfulRequests  == requestSize)
		{
			multiResourceDownloadListener.onDownloadingFinished(
					m_failedRequests+m_invalidRequests, m_successfulRequests);
			m_failedRequests  = 0;
			m_successfulRequests = 0;
			m_invalidRequests = 0;
			itemsDownloaded = 0;
			downloadProgress = 0;
			downloadStarted = false;
			return true;
		}
		return false;
	}
}
