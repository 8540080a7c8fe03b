package com.dalrinor.gapi.common.logger;

import android.content.Context;
import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.CustomAttributesInterface;
import com.dalrinor.gapi.common.CustomFetcherNotification;
import com.dalrinor.gapi.common.ExceptionManager;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * This class outputs the messages for display on the logs
 * To enable logging call GapiLog.setSeverityLevel(logging level) with a level from 1 (info) to 3 (error).
 * Any other value disables logging.
 *
 */
public class GapiLog {

    /**
     * 0 turns console output off. The e methods still append to the exception file at every level.
     */
    private static int severityLevel = 0;

    private static int SEVERITY_LEVEL_INFO = 1;

    private static int SEVERITY_LEVEL_WARNING = 2;

    private static int SEVERITY_LEVEL_ERROR = 3;
    
    private static String EXCEPTIOM_FILE = "exceptions.csv";

    private static int maxKB = 150;
    
    /**
     * This method is used to set the severityLevel for the log reporting
     * @param severityLevelParam: the type of response that will be reported to the log
     */
    public static void setSeverityLevel(int severityLevelParam) {
        // Only 1 to 3 are accepted. Any other value resets the level to 0.
        if (severityLevelParam >= SEVERITY_LEVEL_INFO && severityLevelParam <= SEVERITY_LEVEL_ERROR) {
            severityLevel = severityLevelParam;
        } else {
            severityLevel = 0;
        }
    }
    
    /**
     * This method is used to report the response when the value of severityLevel is SEVERITY_LEVEL_INFO
     * @param tag: the call object being responded to
     * @param msg: the message received
     */
    public static void i(String tag, String msg) {
        // i, v and d print at any enabled level, because INFO is the lowest.
        if (severityLevel >= SEVERITY_LEVEL_INFO) {
            Log.i((tag == null) ? "" : tag, (msg == null) ? "" : msg);
        }
    }
    
    /**
     * This method is used to report the response when the value of severityLevel is SEVERITY_LEVEL_INFO
     * @param tag: the call object being responded to
     * @param msg: the message received
     */
    public static void v(String tag, String msg) {
        if (severityLevel >= SEVERITY_LEVEL_INFO) {
            Log.v((tag == null) ? "" : tag, (msg == null) ? "" : msg);
        }
    }

    /**
     * This method is used to report the response when the value of severityLevel is SEVERITY_LEVEL_INFO
     * @param tag: the call object being responded to
     * @param msg: the message received
     */
    public static void d(String tag, String msg) {
        if (severityLevel >= SEVERITY_LEVEL_INFO) {
            Log.d((tag == null) ? "" : tag, (msg == null) ? "" : msg);
        }
    }

    /**
     * This method is used to report the response when the value of severityLevel is SEVERITY_LEVEL_ERROR
     * @param tag: the call object being responded to
     * @param error: the exception thrown
     */
    public static void e(String tag, Exception error) {
        // Non-null exceptions are always written to the exception file. Only console output needs
        // severityLevel 3.
        if (error != null) {
            String msg = ExceptionManager.getStackTrace(error);
            GapiLog.insertExceptionInDb(tag, msg);
            if (severityLevel >= SEVERITY_LEVEL_ERROR) {
                tag = (tag == null) ? "" : tag;
                msg = (msg == null) ? "" : msg;
                Log.e(tag, msg);
            }
        }
    }

    /**
     * This method is used to report the response when the value of severityLevel is SEVERITY_LEVEL_ERROR
     * @param tag: the call object being responded to
     * @param msg: the message received
     */
    public static void e(String tag, String msg) {
        // A null message is dropped entirely, neither filed nor printed.
        if (msg != null) {
            GapiLog.insertExceptionInDb(tag, msg);
            if (severityLevel >= SEVERITY_LEVEL_ERROR) {
                Log.e((tag == null) ? "" : tag, (msg == null) ? "" : msg);
            }
        }
    }

    /**
     * This method is used to report the response when the value of severityLevel is SEVERITY_LEVEL_WARNING
     * @param tag: the call object being responded to
     * @param msg: the message received
     */
    public static void w(String tag, String msg) {
        if (severityLevel >= SEVERITY_LEVEL_WARNING) {
            Log.w((tag == null) ? "" : tag, (msg == null) ? "" : msg);
        }
    }

    private static void insertExceptionInDb (String tag, String errorMessage) {
        long time = System.currentTimeMillis();
        // Whole seconds, e.g. 12345678 ms gives "12345".
        String currentUnixTimestamp = (time / 1000) + "";

	        logExceptionInFile(currentUnixTimestamp, errorMessage, tag);
    }
    
    // appends one CSV line (time, message, tag) to the exception file
    private static void logExceptionInFile(String time,String errorMsg, String tag){
    	try{
    		// Commas are stripped and newlines replaced, so each entry stays one line of three
    		// fields plus a trailing comma.
    		time = time.replaceAll(",", "");
    		errorMsg = (errorMsg == null) ? "" : errorMsg.replaceAll(",", "");
    		errorMsg = errorMsg.replaceAll("\n", "  ");
    		tag = (tag == null) ? "" : tag.replaceAll(",", "");
    		FileOutputStream fos = BaseActivity.getContext().openFileOutput(EXCEPTIOM_FILE, Context.MODE_APPEND);
    		fos.write(time.getBytes());
    		fos.write(",".getBytes());
    		fos.write(errorMsg.getBytes());
    		fos.write(",".getBytes());
    		fos.write(tag.getBytes());
    		fos.write(",".getBytes());
    		fos.write("\n".getBytes());
    		fos.close();
    	}catch(IOException exception){
    		exception.printStackTrace();
    	}
    }
    
    public static void pushLogFileToServer(){
    	try{
    	// Opening for append creates the file if it is absent, so openFileInput below finds it on
    	// first use.
    	BaseActivity.getContext().openFileOutput(EXCEPTIOM_FILE, Context.MODE_APPEND);
    	FileInputStream fis = BaseActivity.getContext().openFileInput(EXCEPTIOM_FILE);
    	// Only files of 1 to 153600 bytes (150 KB) are uploaded. An empty file is left as is.
    	if(fis.available() <= maxKB * 1024 && fis.available() > 0){
    		InputStreamReader isr = new InputStreamReader(fis);
        	char[] inputBuffer = new char[fis.available()];
        	isr.read(inputBuffer);
        	String data = new String(inputBuffer);
        	isr.close();
        	fis.close();
        	if(data != null && ! data.equals("")){
        		String udid = Gapi.getInstance().getUdid();
        		// Without a udid nothing is sent and the file is kept.
        		if(udid != null){
        			Hashtable <String , Object> paramMap = new Hashtable<String , Object>();
        			paramMap.put("udid",udid);
        			paramMap.put("log_batch",data);
        			paramMap.put("game", GapiConfig.getInstance().game);
        			// A null delegate means the file is cleared only after the server reports
        			// success.
        			serverDetailsPostRequest(paramMap,null);
        		}}
    	}else if(fis.available() > maxKB * 1024){
    		// too large to upload: discard the log
    		flushExceptionLogfile();
    	}}catch(FileNotFoundException   exception){
    		GapiLog.e("GapiLog",exception);
    	}
    	catch(IOException ioException){
    		GapiLog.e("GapiLog",ioException);
    	}
    }
    
    /**
     * Opening in MODE_PRIVATE truncates the file. The empty write adds nothing.
     */
    public static void flushExceptionLogfile(){
    	try{
    		FileOutputStream fos = BaseActivity.getContext().openFileOutput(EXCEPTIOM_FILE, Context.MODE_PRIVATE);
    		try {
				fos.write("".getBytes());
			} catch (IOException ioException) {
				GapiLog.e("GapiLog",ioException);
			}
    	}catch(FileNotFoundException exception){
    		GapiLog.e("GapiLog",exception);
    	}
    }
	
    /**
	 * Posts the given parameters to the exception logging server.
	 * Without a delegate, the log file is flushed on success.
     * @param paramMap 
	 */
	public static void serverDetailsPostRequest(Hashtable <String , Object> paramMap,WebFetcherInterface delegate){
		// The default delegate clears the log file on success. Failure, network failure and cancel
		// keep it for a later upload.
		if(delegate == null){
		CustomAttributesInterface customInterface = new CustomAttributesInterface() {
			
			@Override
			public void onSuccess(String responseDetails) {
				GapiLog.flushExceptionLogfile();
			}
			
			@Override
			public void onNetworkFailure(String responseDetails) {
				
			}
			
			@Override
			public void onFailure(String responseDetails) {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		};
		delegate = new CustomFetcherNotification(customInterface){};
		}
		
			String logServer = GapiConfig.getInstance().responseObject.getExceptionLoggingServer();
			// Nothing is sent when no logging server is set or paramMap is null. "logBatch" is
			// appended to logServer unchanged.
			if(logServer != null && ! logServer.equals("") && paramMap != null){
			WebFetcher webFetcher = WebFetcher.webFetcherPostRequestWithDelegate(delegate, logServer+"logBatch", 0, paramMap);
           if(webFetcher!=null) {
        	   webFetcher.startFetchingAsynchronously();
        	   
 
           }
			}
	}
}
