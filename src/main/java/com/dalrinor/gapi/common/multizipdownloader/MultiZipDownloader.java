/*
 * Fetches each store item's "default_zip" resource from the configured store server, unpacks it
 * into the app's download folder, records it in the SQLite store-items table and reports to a
 * StoreItemListener. fetchStoreItems queues items and starts the first few. Every item that ends,
 * whether finished, failed or skipped, calls startNextPending, which takes the next queued item,
 * so a batch runs as a few parallel chains. An item whose stored row has the same resource id is
 * reported as successful without downloading. A different id downloads again and, after
 * extraction, removes the old row and folder.
 */
package com.dalrinor.gapi.common.multizipdownloader;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webdownloader.WebDownloadListener;
import com.dalrinor.gapi.common.webdownloader.WebDownloader;
import com.dalrinor.gapi.common.zipunzip.ZipUtil;
import com.dalrinor.gapi.database.SQLLiteDatabase;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.inapppurchases.bean.StoreItemsDb;
import com.dalrinor.gapi.store.StoreItemListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is used for downloading the zip resources of store items.
 */
@Deprecated
public class MultiZipDownloader {


    /**
     * May be null; each callback checks it before use.
     */
    private StoreItemListener storeItemListener = null;
    /**
     * Its responseObject supplies the store server base URL for every download.
     */
    private GapiConfig config = null;
    /**
     * FIFO queue: items are always taken with remove(0).
     */
    private ArrayList<IStoreItemModel> pendingItems = null;
    /**
     * How many queued items fetchStoreItems starts directly; the rest start as earlier ones end.
     */
    private int poolSize =3;

    public MultiZipDownloader(StoreItemListener storeItemListener){

        this.storeItemListener = storeItemListener;
        this.config = GapiConfig.getInstance();
        pendingItems = new ArrayList<IStoreItemModel>();

    }

    /**
     * Counts everything queued, including items left from earlier calls, and starts the smaller of
     * that count and poolSize. Example: 5 queued gives 3 started now and 2 left for
     * startNextPending.
     */
    public void fetchStoreItems(ArrayList<? extends IStoreItemModel> virtualItems){

        pendingItems.addAll(virtualItems);
        int pendingsize = pendingItems.size();
        if(pendingsize < poolSize){
            for(int i = 0 ; i < pendingsize ; i++){
                storeItemPath(pendingItems.remove(0));
            }
        }else{
            for(int i = 0 ; i < poolSize ; i++){
                storeItemPath(pendingItems.remove(0));
            }


        }

    }

    /**
     * Starts one item at once without queuing it; when it ends, it still pulls the next item from
     * the queue.
     */
    public void fetchStoreItem(IStoreItemModel virtualItem){

        storeItemPath(virtualItem);
    }

    private void storeItemPath(IStoreItemModel stm){

        if(stm != null && !stm.isLocal()){

            // Only becomes true when a stored row exists with a different resource id.
            boolean isUpdated = false;
            ConnectResponseModel res = config.responseObject;
            String storeURL = res.getStoreServer();
            Set<String> set = stm.getResourcesKeys();
            if(set != null){

                Iterator<String> itr = set.iterator();
                StoreResourceModel resource = null;
                // Keeps the first resource whose type is "default_zip"; other resources are reset
                // to null, so a non-null value after the loop means a match was found.
                while(itr.hasNext()){
                    String key = itr.next();
                    resource = stm.getResourceForType(key);
                    if(resource != null && resource.getType() != null &&
                            resource.getType().equals("default_zip")){

                        break;
                    }else{
                        resource = null;
                    }
                }

                if(resource != null){
                    SQLLiteDatabase sql = SQLLiteDatabase.getGapiDatabaseInstance();
                    StoreItemsDb storeItems = sql.getStoreItemModel(stm, resource);
                    // With no row, or a row with an empty path, the resource counts as never
                    // downloaded.
                    if(storeItems == null || storeItems.getPath().equals("")) {           
                        // The folder name is the id minus its first character, e.g. id "xabc"
                        // gives folder "abc".
                        String foldername = resource.getId().substring(1, resource.getId().length());
                        String zipFilePath = "/data/data/"+BaseActivity.getContext().
                                getPackageName()+"/download/" + foldername + "/"; 

                        // The archive is saved as name.fileType inside that folder, and the
                        // listener gets the full file path to extract. oldResId is null because
                        // nothing is replaced.
                        WebDownloader iconFetcher = WebDownloader.getInstance(
                                new StoreItemZipWebFetcherListener(stm, resource, null,
                                        isUpdated,zipFilePath+resource.getName()+"."+resource.getFileType()), 
                                        storeURL + "image?key="+resource.getId(), 0, zipFilePath, 
                                        resource.getName()+"."+resource.getFileType());
                        iconFetcher.startDownloadingThread();
                        if(storeItemListener != null){
                            storeItemListener.onDownloadingStart();
                        }
                    }else{
                        String dbKey = storeItems.getKey();
                         // The same id means the stored copy is current. No transfer starts, so
                         // the next queued item has to be started here.
                         if(resource.getId().equals(dbKey)){
                            if(storeItemListener != null){
                                storeItemListener.onSuccess(stm, storeItems.getPath());            			
                            }
                            startNextPending();
                        } else{
                            // A new id for this item: dbKey is passed on so that the old row and
                            // folder are removed after a successful extraction.
                            isUpdated = true;
                            
                            String foldername = resource.getId().substring(1, resource.getId().length());
                            String zipFilePath = "/data/data/"+BaseActivity.getContext().
                                    getPackageName()+"/download/" + foldername + "/"; 

                            WebDownloader iconFetcher = WebDownloader.getInstance(
                                    new StoreItemZipWebFetcherListener(stm, resource, dbKey,
                                            isUpdated,zipFilePath+resource.getName()+"."+resource.getFileType()), 
                                            storeURL + "image?key="+resource.getId(), 0, zipFilePath, 
                                            resource.getName()+"."+resource.getFileType());
                            iconFetcher.startDownloadingThread();
                            if(storeItemListener != null){
                                storeItemListener.onDownloadingStart();
                            }
                        }
                    }
                }else{
                    // An item without a default_zip resource fails, but the chain goes on.
                    if(storeItemListener != null){
                        storeItemListener.onFail(stm, null, "Zip resource do not found in this item.");
                    }
                    startNextPending();
                }
            }else{
                if(storeItemListener != null){
                    storeItemListener.onFail(stm, null, "No resource is defined for this item.");
                }
                startNextPending();
            }
        }else{
            // Reached for a null item as well as a local one, so onFail may receive a null model.
            if(storeItemListener != null){
                GapiLog.i("download", "This is local item.");
                storeItemListener.onFail(stm, null, "This is local item.");
            }
            startNextPending();
        }
    }


    /**
     * Holds the state of one download and finishes it: extract, update the database, clean up,
     * then move the queue on.
     */
    private class StoreItemZipWebFetcherListener extends WebDownloadListener {
        IStoreItemModel stm = null;
        StoreResourceModel resource = null; 
        /**
         * The id being replaced; only read when isUpdated is true.
         */
        String oldResId = ""; 
        boolean isUpdated = false;
        String zipFilePath = null;
        /**
         * Set in onDownloadCompleted and read by the catch block for cleanup.
         */
        String destinationPath = "";

        StoreItemZipWebFetcherListener(IStoreItemModel stm, 
                StoreResourceModel resource, String oldResId, boolean isUpdated,String zipFilePath){
            this.stm = stm;
            this.resource = resource;
            this.oldResId = oldResId;
            this.isUpdated = isUpdated;
            this.zipFilePath = zipFilePath;
        }

        @Override
        public void onDownloadCompleted(final WebDownloader currDownloader, final String fileSavelocation, 
                final String fileName) 
        {
        	File file = null;
        	
            try {
                File f = new File(zipFilePath);
                // Strips the file name to get its folder, e.g. ".../download/abc/pack.zip" gives
                // ".../download/abc/".
                destinationPath = zipFilePath.replace(f.getName(), "");
                Constants.Status status = ZipUtil.extractZipContentsOfSourceFile(zipFilePath,destinationPath);
                if (status.isSuccess()) 
                {
                    File f1 = new File(zipFilePath);
                    // The archive is removed once its contents are extracted.
                    f1.delete();
                    SQLLiteDatabase sql = SQLLiteDatabase.getGapiDatabaseInstance();

                    if(isUpdated){
                        // The old folder is deleted only if its row was deleted, so a row never
                        // points to a removed folder.
                        if(sql.deleteStoreItems(oldResId)){
                            
                        	File dir = new File("/data/data/"+BaseActivity.getContext().
                                    getPackageName()+"/download/" + oldResId.substring(1, oldResId.length()));
                            deleteDir(dir);
                        }
                    }
                    // This row is what storeItemPath checks later, to skip the download when the
                    // id matches.
                    sql.insertStoreItems(stm, fileSavelocation, resource.getId(),
                            resource.getType());
                    
                    if(storeItemListener != null){
                        GapiLog.i("download", "on success of " + resource.getName());
                        storeItemListener.onSuccess(stm,  fileSavelocation);           			
                    }                    
                }
                else 
                {
                    // On a failed extraction, both the archive and any partly extracted folder are
                    // removed.
                    File f1 = new File(zipFilePath);
                    f1.delete();
                    file = new File(destinationPath);
                    if(file.isDirectory()){
                        deleteDir(file);                                              
                    }else{
                        file.delete();
                    }
                    
                    if(storeItemListener != null){
                        storeItemListener.onFail(stm, status.getStatusType(), status.getDescription());
                    }
                }
                // Runs after success and after a failed extraction alike, so the chain continues
                // either way.
                startNextPending();
            }
            catch (Exception e) 
            {
                GapiLog.e("MultiZipDownloader", e);
                file = new File(destinationPath);
                if(file.isDirectory()){
                    deleteDir(file);                                              
                }else{
                    file.delete();
                }
                // Reuses the failure path, which reports the error and starts the next item.
                onDownloadFailed(currDownloader, null, e.getMessage());
            }
        }

        /**
         * Called by WebDownloader on a failed transfer and by the catch above; status may be null.
         */
        @Override
        public void onDownloadFailed(WebDownloader currDownloader, 
                Constants.StatusType status, String error) {
            if(storeItemListener != null){
                storeItemListener.onFail(stm, status, error); 
            }
            startNextPending();

        }
    }

    /**
     * Deletes depth-first, stopping at the first child that can't be deleted. Returns false for a
     * missing path, otherwise whether the directory itself was deleted.
     */
    private boolean deleteDir(File dir) {
        boolean flag = false;
        if (dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        }
        return flag;
    }
    
    /**
     * Does nothing on an empty queue, which is how each chain ends.
     */
    private void startNextPending(){
        if(pendingItems != null && pendingItems.size() > 0){
            storeItemPath(pendingItems.remove(0));
        }
    }

    /**
     * Only empties the queue; downloads already running still finish and then find nothing more to
     * start.
     */
    public void clear(){
        if(pendingItems != null){
            pendingItems.clear();
        }
    }
}
