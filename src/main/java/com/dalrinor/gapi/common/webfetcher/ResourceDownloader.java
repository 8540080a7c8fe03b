/*
 * Downloads a store model's zip archive or png thumbnail into a per-resource folder under the
 * app's data directory, unpacks archives there and records the folder on the model. The
 * constructor derives the request URL and the folder from the model's resource of the given type.
 * resourcePathExists, run from onPreExecute and again after extraction, inspects that folder and
 * sets m_ResourceAlreadyExists. onProgress and startFetching read that flag: while it is true, no
 * progress is sent and nothing is downloaded. startFetching copies the inherited bis stream to
 * disk and tracks a percentage in progress. It reports failures to the delegate through onError.
 */
package com.dalrinor.gapi.common.webfetcher;

import com.dalrinor.gapi.GapiDownloadManager.ResourceDownloadUtil;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.zipunzip.ZipUtil;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResourceDownloader extends WebFetcher {

	protected String fileName=null;
	protected String fileType=null;
	protected String folderPath = null;
	protected String fileId = null;
    protected IStoreModel model = null;
	/**
	 * Percentage from 0 to 100 computed in startFetching and passed on by onProgress.
	 */
	protected int progress = 0;
	/**
	 * Result of the last resourcePathExists call.
	 */
	protected boolean m_ResourceAlreadyExists = false;

	public ResourceDownloader(ResourceDownloaderInterface downloaderInterface,IStoreModel model,ResourceType resourceType)
    {
		// A model without this resource still yields a URL ending in an empty key; the tag is -1.
		super(downloaderInterface, GapiConfig.getInstance().responseObject.getStoreServer() + "image?key=" + (model.getResourceForType(resourceType.toString())!=null?model.getResourceForType(resourceType.toString()).id:"") ,-1);
        this.model = model;
        StoreResourceModel resource = model.getResourceForType(resourceType.toString());
        // Without a resource, folderPath, fileName, fileType and fileId stay null, and
        // resourcePathExists reports false because fileId is null.
        if(resource!=null)
        {
            // Dollar signs are dropped for the folder name, so id "a$b" gives .../download/ab.
            this.folderPath = "/data/data/" + BaseActivity.getContext().getPackageName() + "/download/" + resource.id.replace("$", "") ;
            this.fileName = resource.name;
            this.fileType = resourceType.getFileType();
            this.fileId = resource.id;
        }

	}

    protected  void onPreExecute(){
        // This call sets the flag that onProgress and startFetching read, so onStart fires only
        // when a download will take place.
        if(!resourcePathExists(model))
        {
            ResourceDownloaderInterface downloaderInterface = (ResourceDownloaderInterface) delegate;
            downloaderInterface.onStart();
        }
    }

    public boolean resourcePathExists(IStoreModel model)
    {
        boolean exists = false;
        // Cleared first so a stale true never survives a check that finds nothing.
        m_ResourceAlreadyExists= false;
        if(fileId == null || fileId.equals("") ){
            return exists;
        }
        try
        {

            File folderFile = new File(folderPath);
            // list() returns null when the path is not a directory; the loop below then throws,
            // and the catch yields false.
            String[] fileNames = folderFile.list();
            if(folderFile.exists()) // ... If zip file folder was resolved.
            {
                if(fileType.equalsIgnoreCase("zip"))
                {
                    //Check for other possibilities which may occur - delete old or possible corrupt data to be safe
                    boolean bDefaultZipExists = false;
                    for (String fileName : fileNames)
                    {
                        if(fileName.equalsIgnoreCase("default_zip"))
                        {
                            bDefaultZipExists = true;
                            break;
                        }
                    }


                    // Only default_zip, or an empty folder, counts as incomplete and is deleted;
                    // any other non-empty listing counts as extracted. For example,
                    // ["default_zip"] deletes the folder and returns false, while
                    // ["default_zip","a.png"] returns true.
                    if(bDefaultZipExists && fileNames.length == 1)
                    {
                        ResourceDownloadUtil.deleteDir(folderFile);
                    }
                    else if(!bDefaultZipExists && fileNames.length == 0)
                    {
                        ResourceDownloadUtil.deleteDir(folderFile);
                    }
                    else if(!bDefaultZipExists && fileNames.length > 0)
                    {
                        m_ResourceAlreadyExists = true; // Assume the 1st instance file is the extracted value

                    }
                    else
                    {
                        m_ResourceAlreadyExists = true;
                    }

                    // Only item models get the folder set as their path; other models are just
                    // reported as present.
                    if(model instanceof IStoreItemModel && m_ResourceAlreadyExists) // ...If zip file was successfully extracted and resolved
                    {
                        IStoreItemModel itemModel = (IStoreItemModel)model;
                        itemModel.setPath(folderPath);
                    }

                }
                else if(fileType.equalsIgnoreCase("png")) // ... If Thumbnail case
                {
                    // Any entry counts for thumbnails, and the folder itself becomes the thumbnail
                    // path.
                    if(fileNames.length > 0){ // Just such check is enough for checking the thumbnail
                        m_ResourceAlreadyExists=true;
                        model.setThumbnailPath(folderPath);
                    }
                }
            }
            exists = m_ResourceAlreadyExists;

        }// ...end try
        catch (Exception e) // ...Added to be safe.
        {
            // Do nothing
        }
        return exists;
    }

    @Override
	protected  void onProgress()
    {
        if(!m_ResourceAlreadyExists)
        {
            ResourceDownloaderInterface downloaderInterface = (ResourceDownloaderInterface) delegate;
            downloaderInterface.onProgress(progress);
        }
	}

	@Override
	protected void startFetching() throws  Exception  {
        if(m_ResourceAlreadyExists) return;

		BufferedInputStream in = null;

		FileOutputStream fos = null;
		ResourceDownloaderInterface downloaderInterface = (ResourceDownloaderInterface) delegate;

		try
        {
			File folderFile = new File(folderPath);

            // The response is read from the inherited bis once super.startFetching returns.
            super.startFetching();

            in = bis;

			//Create a folder if not exists
			if(!folderFile.exists())
            {
				folderFile.mkdirs();
			}

			//Add the file to the created folder and read contents from the server and write contents on to file
			if(fileId != null && !fileId.equals(""))
            {
				File f = new File(folderPath+"/"+fileName+"."+fileType);
				// Canonical paths are compared, so a fileName like "../x" that resolves above
				// folderPath fails. The IOException then reaches the generic catch, which deletes
				// the folder and reports the error.
				if(!isInsideFolder(folderFile, f))
				{
					throw new IOException("Resource file name resolves outside the download folder: " + fileName);
				}
				if(!f.exists())
                {
					f.createNewFile();
				}

				byte data[] = new byte[1024];
				int count=0;
				int bytesread = 0;
				fos = new FileOutputStream(f);
				// available() counts only bytes readable without blocking, yet is used as the
				// total; when it is 0, progress is never updated. With length 2048, two 1024-byte
				// reads give progress 100; bytes read past length are clamped, so progress never
				// exceeds 100.
				int length = in.available();   // total number of bytes
				downloaderInterface.onProgress(0);
				// Stops at end of stream (-1) and also on a read that returns 0 bytes.
				while((count=in.read(data,0,1024))>-1 && count != 0)
                {
					fos.write(data,0,count);
					bytesread += count;
					if(length>0)
                    {
						if(bytesread>length)
							bytesread =length;

						progress = bytesread * 100 / length;
					}
				}

                // Checks, if the zip file
				if(fileType.equalsIgnoreCase("zip"))
                {
                    // Extraction writes into the same folder that holds the archive.
                    Constants.Status status = ZipUtil.extractZipContentsOfSourceFile(folderPath + "/"+ fileName+"."+fileType, folderPath);
                    File extractedFileFolder = null;

					// On success only the archive file is removed, keeping the extracted contents.
					// On failure the whole folder is removed and the unzip status type and
					// description go to onError.
					if(status.isSuccess())
                    {
						extractedFileFolder = new File(folderPath + "/"+ fileName+"."+fileType);
					}
					else
                    {
						extractedFileFolder = new File(folderPath);

                        delegate.onError(this, status.getStatusType(), status.getDescription());
					}

					deleteFile(extractedFileFolder);

                    // Re-checks the extracted layout with the same rules as the pre-check; an
                    // archive that unpacks to nothing fails, and its folder is removed.
                    if (status.isSuccess() && !resourcePathExists(model))
                    {
                        File zipFileFolder = new File(folderPath);
                        ResourceDownloadUtil.deleteDir(zipFileFolder);

                        delegate.onError(this, Constants.StatusType.kGAFileVerificationFailed,
                                (new String("Physical directory verification, after extraction failed")));
                    }
                    else if(status.isSuccess() && model instanceof IStoreItemModel)
                    {
                        IStoreItemModel itemModel = (IStoreItemModel)model;
                        itemModel.setPath(folderPath);
                    }
				}
                else if(fileType.equalsIgnoreCase("png"))
                {
                    model.setThumbnailPath(folderPath);
                }
			}
            else
            {
                // With no fileId nothing is written, and the delegate gets a verification error.
                delegate.onError(this, Constants.StatusType.kGAFileVerificationFailed, (new String("Physical directory verification, after extraction failed")));
            }
		}
        catch(FileNotFoundException e)
        {
			// Both handlers delete the whole folder, report kGAFileVerificationFailed with the
			// exception text, then rethrow.
			GapiLog.e(Gapi.class.getName(), e);
			File folderFile = new File(folderPath);
			deleteFile(folderFile);
			delegate.onError(this, Constants.StatusType.kGAFileVerificationFailed, e.toString());
			throw e;
		}
        catch (Exception e)
        {
			GapiLog.e(Gapi.class.getName(), e);
			File folderFile = new File(folderPath);
			deleteFile(folderFile);
			delegate.onError(this, Constants.StatusType.kGAFileVerificationFailed, e.toString());
			throw e;
		}
        finally
        {
			// Runs after any rethrow too; a failure while closing removes the folder but is only
			// logged, not reported to the delegate.
			try
            {
				if(fos!= null)
                {
					fos.flush();
					fos.close();
				}
				if(in!=null){
					in.close();
				}
			}
            catch(Exception e){
				GapiLog.e(Gapi.class.getName(), e);
				File folderFile = new File(folderPath);
				deleteFile(folderFile);
			}
		}
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// The trailing separator keeps a sibling folder such as ".../ab2" from matching base
		// ".../ab".
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private static boolean deleteFile(File f) {
		if (f.isDirectory()) {
			return deleteDir(f);
		} else {
			return f.delete();
		}

	}

	/**
	 * Depth-first delete that stops and returns false at the first child it cannot remove; a path
	 * that does not exist also returns false.
	 */
	private static boolean deleteDir(File dir) {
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

			// The directory is now empty so delete it
			return dir.delete();
		}
		return false;
	}


    /**
     * toString gives the key passed to getResourceForType; fileType selects zip or png handling
     * and the saved file's extension.
     */
    public enum ResourceType
    {
        DEFAULT_ZIP("default_zip","zip"),
        IPAD_ZIP( "ipad_zip","zip"),
        ANDROID_ZIP( "android_zip","zip"),
        THUMBNAIL("thumb","png");

        private String resourcetype;
        private String fileType;
        private ResourceType(String resourceType,String fileType)
        {
            this.resourcetype = resourceType;
            this.fileType = fileType;
        }

        public String getResourcetype() {
            return resourcetype;
        }

        public String getFileType() {
            return fileType;
        }

        @Override
        public String toString() {
            return resourcetype;
        }
    }
}
