/*
 * Downloads a batch of store-item resources and reports each item and the batch result to one
 * listener. fetchStoreItems appends new requests to a shared queue and calls download().
 * download() first reports the leading requests already on disk as successes. If it finds a
 * missing one, it resets the batch counters and starts up to m_poolSize requests through
 * storeItemPath. Each fetch's success or error callback takes the next request off the queue, and
 * so does recordFailure for requests that fail without a fetch. When successes plus failures equal
 * the batch size, onFinish reports the counts and the failed requests.
 */
package com.dalrinor.gapi.GapiDownloadManager;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class downloads a batch of resources, up to three at a time.
 */
public class GapiMultiResourceDownloader 
{
  /**
   * download() and the fetch callbacks call this without a null check, so it must be set before
   * any request is queued.
   */
  private GapiMultiResourceDownloadListener m_multiResourceDownloadListener;
  /**
   * Requests not yet started. download() and every counted completion take from index 0, so
   * requests start in queue order.
   */
  private ArrayList <ResourceDownloadRequest> m_pendingRequests = null;
  /**
   * Number of fetches download() starts at once. After that, each completion that starts the next
   * request keeps the pool refilled.
   */
  private int                                 m_poolSize = 3;
  /**
   * Finished share of the batch in whole percent, used as the base for per-file progress.
   */
  private int                                 m_downloadProgress = 0;
  /**
   * Counts fetches whose success callback ran in the current batch. download() resets it to zero.
   */
  private int                                 m_itemsDownloaded = 0;
  /**
   * Never zero when used as a divisor: it is set only after the scan found a missing request,
   * which is left in the queue, so it is at least 1.
   */
  private int                                 m_requestSize = 0; 
  private int                                 m_SuccessfulDownloadCount = 0;
  private int                                 m_FailedDownloadCount = 0;
  /**
   * Replaced with a new list at each batch start, so a list already passed to onFinish is not
   * changed by later batches.
   */
  private ArrayList<ResourceDownloadRequest>  m_failedDownloadRequests = null;
  private boolean                             m_downloadStarted = false;
  /**
   * Scratch result for verifyResource, reset at the start of every call.
   */
  private boolean                             m_ResourceAlreadyExists = false;

  public GapiMultiResourceDownloader( GapiMultiResourceDownloadListener listener) 
  {
    this.m_multiResourceDownloadListener    = listener;
    this.m_pendingRequests                  = new ArrayList< ResourceDownloadRequest>();
    m_failedDownloadRequests                = new ArrayList< ResourceDownloadRequest>();
  }

  /**
   * Gets the store items according to the resource types given by the application
   * @param resourcesToFetch download requests to fetch; requests already pending are dropped from this list.
   */
  public void fetchStoreItems( ArrayList<ResourceDownloadRequest> resourcesToFetch) 
  {
    // Changes the caller's list: an entry equal to a pending request is removed before queuing.
    // Duplicates within resourcesToFetch itself are not removed, because only the queue is
    // checked.
    Iterator<ResourceDownloadRequest> iterator = resourcesToFetch.iterator();
    while ( iterator.hasNext() )
    {
      if ( this.m_pendingRequests.contains( iterator.next() ))
      {
        iterator.remove();
      }
    }
    
    this.m_pendingRequests.addAll( resourcesToFetch );
    // Runs even when nothing new was added; it rescans the whole queue, including requests queued
    // earlier.
    this.download();
  }

  protected void download() 
  {
    // With an empty queue no callback is sent at all, not even onFinish.
    if ( this.m_pendingRequests.size() >  0 )
    {
      // Each request already on disk leaves the queue and gets onSuccess, in order, until the first
      // one that is missing. That request sets the started flag, fires onDownloadingStart once, and
      // stops the scan.
      this.m_downloadStarted = false;
      Iterator<ResourceDownloadRequest> pendingIterator = this.m_pendingRequests.iterator();
      while ( pendingIterator.hasNext() )
      {
        ResourceDownloadRequest request = pendingIterator.next();
        // verifyResource can delete stale folders and set paths on the model while it checks.
        if ( verifyResource( request ) == false )
        {
          this.m_downloadStarted = true;
          this.m_multiResourceDownloadListener.onDownloadingStart();
          break;
        }
        else 
        {
          pendingIterator.remove();
          this.m_multiResourceDownloadListener.onSuccess( request.getItemModel());
        }
      }
      
      // Nothing is fetched unless this scan found a missing resource. Otherwise no fetch will send
      // onFinish, so it is sent here.
      if ( this.m_downloadStarted == true )
      {
        // m_requestSize is taken before any request is dequeued, and is the total used for
        // progress and completion. For example, with 7 pending and a pool of 3, three fetches
        // start now and each finished fetch starts one of the other 4.
        this.m_SuccessfulDownloadCount = 0;
        this.m_FailedDownloadCount     = 0;
        this.m_itemsDownloaded         = 0;
        this.m_downloadProgress        = 0;
        this.m_failedDownloadRequests  = new ArrayList< ResourceDownloadRequest>();
        this.m_requestSize      = this.m_pendingRequests.size(); 
        int pendingrequestsWaiting = (( m_poolSize < m_requestSize ) ? m_poolSize : m_requestSize );
        for ( int i = 0; i < pendingrequestsWaiting; i++ )
        {
          // storeItemPath can fail synchronously and pull further requests through recordFailure,
          // so the queue may empty before the loop ends; this check keeps remove(0) off an empty
          // list.
          if ( this.m_pendingRequests.size() > 0 )
          {
            ResourceDownloadRequest request = this.m_pendingRequests.remove(0);
            this.storeItemPath( request );        
          }
        }
      }
      else
      {
        this.m_multiResourceDownloadListener.onFinish( 0, 0, new ArrayList< ResourceDownloadRequest>() );
      }
    }
  }

  /**
   * A remote model with a resource of the requested type gets an asynchronous
   * GapiResourceDownloader whose callbacks update the batch counters. A null model or a local item
   * is reported through onFail and counted by recordFailure. A model with no such resource takes
   * the same path. A null request does nothing and is never counted.
   */
  private void storeItemPath( final ResourceDownloadRequest request ) 
  {
    if ( request != null )
    {
      final IStoreModel storeModel  = request.getItemModel();
      final ResourceDownloader.ResourceType resourceType = request.getResourceType();
      
      if ( storeModel != null && !storeModel.isLocal() ) 
      {
        // Resources are looked up by the resource type's toString() value.
        StoreResourceModel resource = storeModel.getResourceForType( resourceType.toString());
        if ( resource != null )
        {
          GapiResourceDownloader downloader = new GapiResourceDownloader( new GapiResourceDownloaderInterface()
          {
            @Override
            public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) 
            {
              m_itemsDownloaded++;
              // For example, with 7 requests and 3 finished, progress is 300 / 7 = 42 in integer
              // division.
              m_downloadProgress = ( m_itemsDownloaded * 100 ) / m_requestSize;
              if ( m_pendingRequests != null && m_pendingRequests.size() > 0 ) 
              {
                // The next request starts before this success is counted. The listener may
                // therefore hear about the next item first, but the batch cannot reach
                // m_requestSize early.
                storeItemPath( m_pendingRequests.remove(0));
              }
              m_SuccessfulDownloadCount++;
              m_multiResourceDownloadListener.onSuccess( storeModel );
              
              // For example, with 7 requests, 5 successes and 2 failures, onFinish gets (5, 2, the
              // two failed requests) once the seventh result arrives.
              if ( isDownloadFinished() )
                m_multiResourceDownloadListener.onFinish( m_SuccessfulDownloadCount, m_FailedDownloadCount, m_failedDownloadRequests );
            }
  
            @Override 
            public void onStart()
            {
            }
  
            @Override
            public void onProgress(int percentageComplete) 
            {
              // Scales the file's percentage to its share of the batch. With 7 requests, 42
              // already done and the file at 50, it reports 50 / 7 + 42 = 49.
              int microProgress = (percentageComplete / m_requestSize) + m_downloadProgress;
              m_multiResourceDownloadListener.onTotalProgress( microProgress );
            }
  
            @Override
            public void onCancel( WebFetcher currWebFetcher )
            {
              m_multiResourceDownloadListener.onFail( storeModel, Constants.StatusType.kGAResponseTimeout, "Download Cancelled!" );
            }
  
            @Override
            public void onError( WebFetcher currWebFetcher, final Constants.StatusType errorType, final String errorDesc ) 
            {
              // An error frees a slot just as success does, so the queue keeps draining.
              if ( m_pendingRequests != null && m_pendingRequests.size() > 0 ) 
              {
                storeItemPath( m_pendingRequests.remove(0));
              }
              m_multiResourceDownloadListener.onFail( storeModel, errorType, errorDesc );
              if ( m_failedDownloadRequests != null )
              {
                m_failedDownloadRequests.add( request );
                m_FailedDownloadCount++;
              }
              
              if ( isDownloadFinished() )
                m_multiResourceDownloadListener.onFinish( m_SuccessfulDownloadCount, m_FailedDownloadCount, m_failedDownloadRequests );
            }
          }, storeModel, resourceType ); 
          // Returns without waiting; results arrive only through the callbacks above.
          downloader.startFetchingAsynchronously();
        } 
        else 
        {
          if ( this.m_multiResourceDownloadListener != null )
          {
            // These failures carry a null status type and count toward onFinish.
            this.m_multiResourceDownloadListener.onFail( storeModel, null, "Resource not found for this item against the provided key." ); 
            recordFailure( request );
          }
        }
      } 
      else if ( this.m_multiResourceDownloadListener != null )
      {
        // Local items are never fetched. They are reported as failures and counted toward
        // onFinish.
        GapiLog.i( "download", "This is a local item." );
        this.m_multiResourceDownloadListener.onFail( storeModel, null, "This is a local item." );
        recordFailure( request );
      }
    }
  }

  /**
   * Takes the next queued request first, so the queue keeps draining even when items fail without
   * a fetch. A run of consecutive local items recurses once per item through storeItemPath.
   */
  private void recordFailure( ResourceDownloadRequest request )
  {
    if ( m_pendingRequests.size() > 0 )
    {
      storeItemPath( m_pendingRequests.remove(0) );
    }
    m_failedDownloadRequests.add( request );
    m_FailedDownloadCount++;
    if ( isDownloadFinished() )
      m_multiResourceDownloadListener.onFinish( m_SuccessfulDownloadCount, m_FailedDownloadCount, m_failedDownloadRequests );
  }

  private boolean isDownloadFinished()
  {
    // Exact equality, reached once per batch when the last counted result arrives.
    return ( m_SuccessfulDownloadCount + m_FailedDownloadCount ) == m_requestSize;
  }
  
  /**
   * Checks for a copy in the download folder, named by the resource id with '$' removed. A zip
   * folder counts as present unless it is empty or holds only default_zip. A png counts only if
   * the first listed entry is name.png, compared case-insensitively. Other file types and any
   * exception inside the try give false. The request and its model must be non-null, because
   * exceptions before the try propagate. On success it sets the model's path or thumbnail path.
   */
  public boolean verifyResource(ResourceDownloadRequest request)
  {
    m_ResourceAlreadyExists = false; 

    IStoreModel model = request.getItemModel();
    StoreResourceModel resource = model.getResourceForType( request.getResourceType().toString() );
    if ( resource == null )
    {
      return m_ResourceAlreadyExists;
    }

    // For example, a resource id "ab$12" maps to the folder download/ab12 under the app's data
    // directory.
    String folderPath = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + resource.id.replace("$", "");
    String fileType = request.getResourceType().getFileType();
    String sourceFileName = resource.name;
    boolean resourceExists = false;
    
    try
    {
      File targetFile = new File(folderPath);
      // Rejects ids whose canonical path leaves the download folder, for example through "..".
      if (!isInsideDownloadFolder(targetFile))
      {
        return false;
      }
      if (targetFile.exists())
      {
        // If the path is a plain file, list() returns null, and the exception that follows makes
        // the method return false.
        String[] fileList = targetFile.list();
        // A zip folder that is empty or holds only default_zip counts as missing.
        if (fileType.equalsIgnoreCase("zip")) 
        {
          boolean bDefaultZipExists = false;
          for (String s : fileList) 
          {
            if (s.equalsIgnoreCase("default_zip"))
            {
              bDefaultZipExists = true;
              break;
            }
          }
          
          if (bDefaultZipExists == true && fileList.length == 1) 
          {
            // Removing the stale folder lets the next fetch recreate it.
            ResourceDownloadUtil.deleteDir(targetFile);
          }
          else
          {
            if (bDefaultZipExists == false && fileList.length == 0) 
            {
              ResourceDownloadUtil.deleteDir(targetFile);
            }
            else if(bDefaultZipExists == false && fileList.length > 0) 
            {
              // A folder with default_zip plus other entries falls through to the final branch and
              // also counts as present.
              m_ResourceAlreadyExists = true;
            }
            else
            {
              m_ResourceAlreadyExists = true;
            }
          }
          
          if ( model instanceof IStoreItemModel && m_ResourceAlreadyExists )
          {
            ((IStoreItemModel) model).setPath( folderPath );
          }
        }
        else if (fileType.equalsIgnoreCase("png")) 
        {
          try 
          {
            if ((fileList.length > 0)) 
            {
              // Only the first entry is examined, and File.list() guarantees no order, so a folder
              // with several files may not match.
              String fileName = fileList[0];
              if (fileName.equalsIgnoreCase(sourceFileName + "." + fileType)) 
              {
                m_ResourceAlreadyExists = true;
                // The thumbnail path is the folder, not the png file itself.
                model.setThumbnailPath( folderPath );
              }
            }
          } 
          catch (Exception e) 
          {
            m_ResourceAlreadyExists = false;
          }
        }
      }
      resourceExists = m_ResourceAlreadyExists;
    } 
    catch (Exception e) {}
    return resourceExists;
  }
  
  private static boolean isInsideDownloadFolder(File target) throws IOException
  {
    File base = new File("/data/data/" + BaseActivity.getContext().getPackageName() + "/download");
    // The separator is appended so that the base folder itself and sibling names such as download2
    // do not match.
    return target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
  }
  
  /**
   * This method cancels all the pending download requests.
   */
  public void clear()
  {
    // Only queued requests are dropped. Fetches already started keep running and their callbacks
    // still fire.
    if ( m_pendingRequests != null )
    {
      m_pendingRequests.clear();
    }
  }
}
