/*
 * Fetches one zip or png resource of a store item into its own folder inside the app's download
 * folder. The constructor derives the request address from the resource id and the folder, name
 * and type from the same resource. startFetching checks that the paths stay inside the download
 * folder and skips the network if verifyResource finds a copy. Otherwise it streams the file to
 * disk; a zip is extracted, the archive deleted and the folder re-verified, and a png's folder
 * becomes the model's thumbnail path. Progress is kept in m_Progress and reported through the
 * onProgress hook.
 */
package com.dalrinor.gapi.GapiDownloadManager;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.zipunzip.ZipUtil;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a single resource (zip or png) of a store item from the store server
 * into the application's download folder.
 */
public class GapiResourceDownloader extends WebFetcher
{

  /**
   * Receives the folder path or thumbnail path once the resource is on disk.
   */
  protected IStoreModel                     m_Model                 = null;
  /**
   * This and the next two fields stay null when the model has no resource of the requested type.
   */
  protected String                          m_FolderPath            = null;
  protected String                          m_FileType              = null;
  protected String                          m_FileName              = null;
  /**
   * Last computed percentage of bytes written, set by readRemoteFile.
   */
  protected int                             m_Progress              = 0;
  /**
   * Set by verifyResource. While true, onProgress reports nothing and startFetching skips all
   * work.
   */
  protected boolean                         m_ResourceAlreadyExists = false;

  public GapiResourceDownloader( GapiResourceDownloaderInterface gapiResourceDownloaderInterface, 
      IStoreModel model, final ResourceDownloader.ResourceType resourceType ) 
  {
    // The address is the store server followed by "image?key=" and the resource id, with an empty
    // key when the model has no resource of this type.
    super( gapiResourceDownloaderInterface,
          GapiConfig.getInstance().responseObject.getStoreServer() + 
          "image?key=" +
           (( model.getResourceForType( resourceType.toString()) != null ) ? 
            model.getResourceForType( resourceType.toString()).id : "" ),
           -1 );
    
    this.m_Model = model;
    StoreResourceModel resource  = model.getResourceForType( resourceType.toString());
    if ( resource != null )
    {
      // Uses the same folder rule as GapiMultiResourceDownloader.verifyResource, so both see the
      // same copy on disk.
      this.m_FolderPath            = "/data/data/" + BaseActivity.getContext().getPackageName()+ "/download/" + resource.id.replace("$", "");
      this.m_FileName              = resource.name;
      this.m_FileType              = resourceType.getFileType();
    }
  }

  @Override
  protected void onPreExecute() 
  {
    // The constructor passes a GapiResourceDownloaderInterface to WebFetcher as the delegate, and
    // this cast relies on that.
    GapiResourceDownloaderInterface delegate = ( GapiResourceDownloaderInterface )super.delegate;
    delegate.onStart();
  }

  /**
   * Applies the same on-disk checks as GapiMultiResourceDownloader.verifyResource, using this
   * instance's fields. A null folder path makes new File throw inside the try, so the result is
   * false.
   */
  public boolean verifyResource( IStoreModel model )
  {
    boolean resourceExists = false;
    m_ResourceAlreadyExists = false;
    
    try
    {
      File targetFile = new File( m_FolderPath );
      if ( isInsideDownloadFolder( targetFile ) == false )
      {
        return false;
      }
      // Listed before the exists check. It is null for a missing folder but is only used inside
      // that branch.
      String[] fileList = targetFile.list();
      if ( targetFile.exists()) 
      {
        // A zip folder that is empty or holds only default_zip counts as missing.
        if ( m_FileType.equalsIgnoreCase( "zip" )) 
        {
          boolean bDefaultZipExists = false;
          for ( String s : fileList )
          {
            if ( s.equalsIgnoreCase( "default_zip" ))
            {
              bDefaultZipExists = true;
              break;
            }
          }
          
          if ( bDefaultZipExists == true && fileList.length == 1 )
          {
            ResourceDownloadUtil.deleteDir( targetFile );
          }
          else if ( bDefaultZipExists == false && fileList.length == 0 )
          {
            ResourceDownloadUtil.deleteDir( targetFile );
          }
          else if( bDefaultZipExists == false && fileList.length > 0 )
          {
            // Any folder holding entries besides a lone default_zip counts as present.
            m_ResourceAlreadyExists = true;
          }
          else 
          {
            m_ResourceAlreadyExists = true;
          }
          
          if ( model instanceof IStoreItemModel && m_ResourceAlreadyExists )
          {
            ((IStoreItemModel) model).setPath( m_FolderPath );
          }
        } 
        else if ( m_FileType.equalsIgnoreCase("png")) 
        {
          try 
          {
            if ((fileList.length > 0)) 
            {
              String fileName = fileList[0];
              if (fileName.equalsIgnoreCase( m_FileName + "."+ m_FileType )) 
              {
                m_ResourceAlreadyExists = true;
                model.setThumbnailPath( m_FolderPath );
              }
            }
          } 
          catch ( Exception e )
          {
            m_ResourceAlreadyExists = false;
          }
        }
      }
      resourceExists = m_ResourceAlreadyExists;
    } 
    catch ( Exception e )
    {
      // DO NOTHING.
    }
    return resourceExists;
  }

  @Override
  protected void onProgress() 
  {
    if ( m_ResourceAlreadyExists == false )
    {
      GapiResourceDownloaderInterface delegate = ( GapiResourceDownloaderInterface )super.delegate;
      delegate.onProgress( this.m_Progress );
    }
  }

  @SuppressWarnings("resource")
  @Override
  protected void startFetching() throws Exception 
  {
    // Call this only when resource is not available
    if ( this.m_ResourceAlreadyExists == false )
    {
      FileOutputStream fileoutputstream = null;
      BufferedInputStream bufferedInputStream = null;
      GapiResourceDownloaderInterface delegate = ( GapiResourceDownloaderInterface )super.delegate;
      try 
      {
        File targetFile = new File( m_FolderPath );
        File downloadedFile  = new File( m_FolderPath + "/" + m_FileName + "." + m_FileType );
        // Both checks are needed: the id places the folder and the resource name places the file,
        // so either could resolve outside its parent.
        if ( isInsideDownloadFolder( targetFile ) == false
             || downloadedFile.getCanonicalPath().startsWith( targetFile.getCanonicalPath() + File.separator ) == false )
        {
          super.delegate.onError( this, Constants.StatusType.kGAFileVerificationFailed, "Resource path is outside the download folder" );
          return;
        }
        // An existing copy reports success with a null stream and makes no network request.
        if ( verifyResource( m_Model ))
        {
          super.delegate.onSuccess( this, bufferedInputStream );
          return;  
        }
        super.startFetching();
        // The stream is read only after super.startFetching(), which opens it.
        bufferedInputStream = super.bis;
        
        if ( targetFile.exists() == false )
        {
          // mkdirs also creates any missing parent folders.
          targetFile.mkdirs();
        }
        if ( downloadedFile.exists() == false )
        {
          downloadedFile.createNewFile();
        }
        // A FileOutputStream opened this way truncates any partial file left from before.
        fileoutputstream = new FileOutputStream( downloadedFile );
        readRemoteFile( fileoutputstream, bufferedInputStream, delegate, downloadedFile );
        
        if ( m_FileType.equalsIgnoreCase( "zip" )) 
        {
          // The archive is extracted into the same folder that holds it.
          Constants.Status zipExtractionResult = ZipUtil.extractZipContentsOfSourceFile( m_FolderPath + "/" + m_FileName + "." + m_FileType,
                                                                          m_FolderPath );
          File extractedFile = null;
          if ( zipExtractionResult.isSuccess())
          {
            extractedFile = new File( m_FolderPath + "/" + m_FileName + "." + m_FileType );
          }
          else 
          {
            extractedFile =  new File( m_FolderPath );
            super.delegate.onError( this, zipExtractionResult.getStatusType(), zipExtractionResult.getDescription());
          }
          // On success only the archive file is removed. On failure the whole folder goes, so
          // verifyResource cannot later accept partial contents.
          ResourceDownloadUtil.deleteFile( extractedFile ); // Whether download failed or extraction failed,
                                                // this part will be executed

          if ( zipExtractionResult.isSuccess() == false )
          {
            // Extraction failure has already been reported.
          }
          else if ( verifyResource( m_Model ) == false ) 
          {
            // Physical verification failed.
            File target = new File( m_FolderPath );
            // Extraction that leaves only default_zip or nothing fails verification, and the
            // folder is removed so the next attempt starts clean.
            ResourceDownloadUtil.deleteDir( target );
            super.delegate.onError( this, Constants.StatusType.kGAFileVerificationFailed, "Physical directory verification, after extraction failed" );
          } 
          else 
          {
            if ( m_Model instanceof IStoreItemModel ) 
            {
              ((IStoreItemModel) m_Model).setPath(m_FolderPath); 
            }
          }
        }
        else if (m_FileType.equalsIgnoreCase("png")) 
        {
          // For a png the model's thumbnail path is the folder, not the file.
          m_Model.setThumbnailPath(m_FolderPath);
        }
      } 
      catch ( Exception cException ) 
      {
        GapiLog.e( Gapi.class.getName(), cException );
        File f = new File( m_FolderPath );
        ResourceDownloadUtil.deleteFile( f );
        // Any exception removes the resource folder and is rethrown to the caller.
        throw cException;
      } finally 
      {
        try 
        {
          if ( fileoutputstream != null ) 
          {
            fileoutputstream.flush(); // Flush before you close
            fileoutputstream.close();
          }
          if ( bufferedInputStream != null ) 
          {
            bufferedInputStream.close();
          }
        } 
        catch ( Exception e ) 
        {
          // A failure while closing the streams also removes the folder.
          GapiLog.e( Gapi.class.getName(), e );
          File f = new File( m_FolderPath );
          ResourceDownloadUtil.deleteFile( f );
        }
      }
    }
  }

  private static boolean isInsideDownloadFolder( File target ) throws IOException
  {
    File base = new File( "/data/data/" + BaseActivity.getContext().getPackageName() + "/download" );
    // The separator is appended so that the base folder itself and siblings such as download2 are
    // rejected.
    return target.getCanonicalPath().startsWith( base.getCanonicalPath() + File.separator );
  }

  private void readRemoteFile( FileOutputStream fileoutputstream,
      BufferedInputStream bufferedInputStream, GapiResourceDownloaderInterface delegate, File targetFile ) 
          throws FileNotFoundException, IOException 
  {
    byte[] buffer = new byte[1024];
    int read = -1;
    if ( fileoutputstream == null )
      fileoutputstream = new FileOutputStream(targetFile);
    // The total comes from available(), the number of bytes readable without blocking at this
    // moment. When it is 0, m_Progress stays 0.
    int i = 0, total = bufferedInputStream.available();
    // Sends 0 straight to the delegate before any byte is written.
    delegate.onProgress(0);
    while ((read = bufferedInputStream.read(buffer, 0, buffer.length)) > -1) 
    {
      // A zero-length read ends the copy as well as end of stream.
      if (read == 0)
        break;
      fileoutputstream.write(buffer, 0, read);
      // Adds 1024 per read whatever the actual count. With a total of 4096, three reads give 3072
      // * 100 / 4096 = 75, and the cap keeps later reads at 100.
      i += 1024;
      if (total > 0) 
      {
        if (i > total)
          i = total;
        m_Progress = i * 100 / total;
      }
    }       
  }
}
