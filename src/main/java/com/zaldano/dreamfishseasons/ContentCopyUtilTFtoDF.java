/*
 * Mirrors a source directory tree into a destination path, recursing into subdirectories and
 * skipping those whose names are in an exclusion list. Files that already exist at the destination
 * are left alone, so a repeated run only fills in what is missing. Nothing is returned or thrown;
 * a missing source or any exception is recorded in the shared static status. The nested enum pairs
 * each status with an integer code and looks statuses up by that code.
 */
package com.zaldano.dreamfishseasons;

import com.dalrinor.gapi.common.logger.GapiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentCopyUtilTFtoDF {
	
	/**
	 * Shared across all calls and recursion levels, so a failure deep in the tree stays visible
	 * after the top-level call returns; the shown code sets it only to failure or not-found
	 * values.
	 */
	public static ContentCopyStateEnum contentCopyStatus = ContentCopyStateEnum.DEFAULT;
	
	/**
	 * Each recursive call catches its own exceptions, so a failed subdirectory marks the status
	 * and the parent loop moves on, while a failed file copy ends the loop for its own directory
	 * level.
	 */
	public static void copyFolderHierarchy(String srcPath,String destPath,ArrayList<String> excludeDirectories) {
		 
		try{
			
			File srcfile = new  File(srcPath);
			
			// A missing source creates nothing at the destination and only records the not-found
			// status.
			if(srcfile.exists() == true){ 
				File currFolder = new File(destPath);
			     
				
			     // mkdirs also creates any missing parent directories of destPath.
			     if(currFolder.exists()== false ){
			            	currFolder.mkdirs();
			     }
			   
			     File[] filesInsideFolderObjects = srcfile.listFiles();
			    
			     
			     for(int index =0; index < filesInsideFolderObjects.length;++index)
			     {
			          if(filesInsideFolderObjects[index].isDirectory()== false)
			          {
			        	  copyFile(currFolder, (filesInsideFolderObjects[index]));
			          }else
			          {
				             String newDirectoryPath = currFolder.getPath()+File.separator+filesInsideFolderObjects[index].getName();
				             // Matching is by bare directory name with case-sensitive equals, at
				             // every depth, so excluding "cache" skips every directory named
				             // exactly "cache".
				             if(excludeDirectories.contains(filesInsideFolderObjects[index].getName()) == false){
			            	 copyFolderHierarchy(filesInsideFolderObjects[index].getPath(),newDirectoryPath,excludeDirectories); // copy recursively  
			          }  
			          } 
			     }
			} else {
				contentCopyStatus =  ContentCopyStateEnum.ATTEMPTED_DEST_APP_NOT_FOUND;
			}
		}catch(FileNotFoundException ex){
			
			GapiLog.e("ContentCopyUtilTFtoDF",  ex);
			contentCopyStatus =  ContentCopyStateEnum.ATTEMPTED_FAILED;
		
		} catch (IOException e) {
			
			GapiLog.e("ContentCopyUtilTFtoDF",  e);
			contentCopyStatus =  ContentCopyStateEnum.ATTEMPTED_FAILED;
		}catch (Exception e) {
			GapiLog.e("ContentCopyUtilTFtoDF",  e);
			contentCopyStatus =  ContentCopyStateEnum.ATTEMPTED_FAILED;
		}
	}

	/**
	 * Copies in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and 452 bytes, then
	 * -1 ends the loop.
	 */
	private static void copyFile(File toDirectory,File fromFileObject) throws Exception{
		
		 InputStream in = null;
		    OutputStream out = null;
		    File partialFile = null;
		    try {

		    	// only copy if the file doesn't already exist
		    	String currFileToPath = toDirectory.getPath()+File.separator+fromFileObject.getName();
		        File checkFile = new File(currFileToPath);
		        if (checkFile.exists() == false) {
		        	 // The empty target is created first so partialFile can name it for deletion
		        	 // if the copy throws.
		        	 checkFile.createNewFile();
		        	 partialFile = checkFile;
		            	// copy the file.
		        	in = new FileInputStream(fromFileObject);
		                out = new FileOutputStream(checkFile);

		                byte[] buf = new byte[1024];
		                int len;
		                while ((len = in.read(buf)) > 0) {
		                    out.write(buf, 0, len);
		                }
		                // Reaching this line means every byte was written, so clearing partialFile
		                // stops the finally block from deleting the finished copy.
		                partialFile = null;
		        }
		        
		    } finally {
		        if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						System.out.println(e);
					}
		        if (out != null)
					try {
						out.close();
					} catch (IOException e) {
						GapiLog.e("ContentCopyUtilTFtoDF",  e);
					}
		        // drop an incomplete copy so a later run copies the file again
		        if (partialFile != null)
		        	partialFile.delete();
		    }
		
	}
	public enum ContentCopyStateEnum{
	    DEFAULT(-1),
	    COPY_STARTED(1),
	    IN_PROGRESS(2), 
	    SUCCESSFULY_COPIED(3),
	    ATTEMPTED_FAILED(4), 
	    ATTEMPTED_DEST_APP_NOT_FOUND(5);
	    
	    /**
	     * Filled in the static block once all constants exist; get returns null for an unknown
	     * code, e.g. get(0).
	     */
	    public static Map<Integer, ContentCopyStateEnum> map = new HashMap<Integer, ContentCopyStateEnum>();
	    static {
	               for (ContentCopyStateEnum item : ContentCopyStateEnum.values()) {
	                    map.put(item.getState(), item);
	                 }
	    }
	    
	    int state;
	    
	    private ContentCopyStateEnum(int state){
	        this.state = state;
	    }

		public int getState() {
			return state;
		}

		/**
		 * The map keeps the old code as key, so after this call get with the old code still
		 * returns this constant.
		 */
		public void setState(int state) {
			this.state = state;
		}
		public static ContentCopyStateEnum get(int state){
	            return map.get(state);
	    } 
	}  
}
