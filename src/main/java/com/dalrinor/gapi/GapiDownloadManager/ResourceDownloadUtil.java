package com.dalrinor.gapi.GapiDownloadManager;

import java.io.File;

public class ResourceDownloadUtil 
{
  /**
   * Delete a file or folder from the application storage space.
   * 
   * @param targetFile
   *          The target file/folder to be deleted
   * @return true if file was deleted, false if not
   */
  public static boolean deleteFile( File targetFile ) 
  {
    // A directory goes through the recursive deleteDir, because File.delete removes only empty
    // directories.
    boolean result = true;
    if ( targetFile.isDirectory() == true )
    {
      result = ResourceDownloadUtil.deleteDir( targetFile );
    }
    else
    {
      result = targetFile.delete();
    }
    return result;
  }

  /**
   * This method deletes a directory from the device.
   * 
   * @param targetDirectory
   *          The directory to be deleted.
   */
  public static boolean deleteDir(File targetDirectory)
  {
    // Returns false when the target is missing. Stops at the first child that fails to delete,
    // leaving the remaining children and the directory in place.
    boolean result = false;
    if ( targetDirectory.exists())
    {
      if ( targetDirectory.isDirectory()) 
      {
        String[] targetFileList = targetDirectory.list();
        for ( int i = 0; i < targetFileList.length; i++ ) 
        {
          boolean success = ResourceDownloadUtil.deleteDir( new File( targetDirectory, targetFileList[i] ));
          if ( success == false )
          {
            return result;
          }
        }
      }
      result = targetDirectory.delete();
    }
    return result;
  }
}
