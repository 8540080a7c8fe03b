package com.dalrinor.gapi.gamestore.handlers;

import android.widget.Toast;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.logger.Logger;
import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;

import java.io.InputStream;

/**
 * Singleton that runs the store connect request. connectProcessStatus gates requests: a completed
 * connect blocks all later requests on this instance, and a failed one permits a retry.
 */
public class GameConnectHandler implements WebFetcherInterface {

    // Singleton class object
    public static GameConnectHandler connectHandlerObject = null;
    // Delegate object for getting notified for the results.
    private GameConnectHandlerDeligate gameConnectDelegate = null;
    // Object to store the result of the XML parser.
    static XMLParser xmlParser = null;
    private WebFetcher connectFetcher = null;

    /**
     * <code>connectProcessStatus</code> is really important one. It indicates the current status of the game connect process.<br>
     * It can have one of these following <br>
     * <li>kInternalConnectInitialState</li>The process instance is inactive and no requests are hanging<br>
     * <li>kInternalConnectInProcess</li>The process instance is active and requests are hanging.<br>
     * <li>kInternalConnectCompleted</li>The process instance is active and completed successfully.<br>
     * <li>kInternalConnectFailed</li>The process instance is active and failed<br>
     */
    int connectProcessStatus = kInternalConnectProcessStatus.kInternalConnectInitialState;

    // Response obtained from the last successful connect request.
    ConnectResponseModel connectResponseModelObj = null;

    // Private constructor
    private GameConnectHandler() {
        this.connectProcessStatus = kInternalConnectProcessStatus.kInternalConnectInitialState;
    }

    /**
     * Static method of singleton class for getting the shared class instance.
     * 
     * @return Static shared instance.
     */
    public static GameConnectHandler getInstance() {
        // Created on first call and reused afterwards.
        if (connectHandlerObject == null) {
            connectHandlerObject = new GameConnectHandler();
        }
        return connectHandlerObject;
    }

    /**
     * This method configures the <code>gameLoadDelegate</code> object with connect handler
     * 
     * @param gameLoadDelegate
     */
    public void configureConnectWithDelegate(GameConnectHandlerDeligate gameLoadDelegate) {
        int currentStatus = this.connectProcessStatus;

        // The delegate can be set only before the first request, because a request moves the
        // status out of the initial state. Toast.makeText needs a thread with a Looper.
        if (currentStatus == kInternalConnectProcessStatus.kInternalConnectInitialState) {
            this.gameConnectDelegate = gameLoadDelegate;
        } else {
            Logger.logWithLevel(4,
                    "Game Connect Already Cofigured");
            Toast.makeText(BaseActivity.getContext(),
                    "Game Connect Already Cofigured", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Getter for connect response.
     * 
     * @return Connect response model object.
     */
    public ConnectResponseModel getConnectResponseModelObj() {
        return connectResponseModelObj;
    }

    /**
     * Setter for connect response.
     * 
     * @param connectResponseModelObj
     */
    public void setConnectResponseModelObj(ConnectResponseModel connectResponseModelObj) {
        this.connectResponseModelObj = connectResponseModelObj;
    }

    /**
     * Method to start the connect with the server synchronously
     * 
     * @param aConnectURL connect URL.
     */
    public void startConnectRequestWithURL(String aConnectURL) {

        // Check for the connect process.
        int currentStatus = this.connectProcessStatus;

        if (currentStatus == kInternalConnectProcessStatus.kInternalConnectInProcess) {
            Logger.logWithLevel(3,
                    "REQUEST IGNORED:: Connect Instance already in process");
            Toast.makeText(BaseActivity.getContext(),
                    "Connect Instance already in process", Toast.LENGTH_SHORT).show();
        } else if (currentStatus == kInternalConnectProcessStatus.kInternalConnectCompleted) {
            Logger.logWithLevel(3,
                    "REQUEST IGNORED:: Connect Instance already completed");
            Toast.makeText(BaseActivity.getContext(),
                    " Connect Instance already completed", Toast.LENGTH_LONG).show();
        } else {
            // Create the request object.
            // Set request delegate object
            if (this.connectProcessStatus == kInternalConnectProcessStatus.kInternalConnectInitialState) {
                this.connectFetcher = WebFetcher.webFetcherGetRequestWithDelegate(this,
                        aConnectURL, 2);
            }
            // Update connect process status
            this.connectProcessStatus = kInternalConnectProcessStatus.kInternalConnectInProcess;
            connectFetcher.startFetchingSynchronously();
        }
    }

    // ==============================================
    // WebFetcher Delegate
    // ==============================================

    /**
     * webFetcher delegate implementation which will invoke on fetching successfully
     */
    public void onSuccess(WebFetcher currWebFetcher, InputStream inputData) {

        try {
            // Create an instance of parser class.
            xmlParser = new XMLParser(inputData);
            ConnectResponseModel responseObject = new ConnectResponseModel(xmlParser);
            // The comparison is case-sensitive. This branch reports failure and sets the status
            // Failed, so a later start call can retry.
            if (responseObject.getStatus().equals("error")) {
                this.connectProcessStatus = kInternalConnectProcessStatus.kInternalConnectFailed;
                if (gameConnectDelegate != null) {
                    gameConnectDelegate.connectFetchFailedWithErrorType(
                            Constants.StatusType.kGAResponseStatusNoOK, "Status Not OK from Store Server");
                }
            } else {
                // The status becomes Completed whether or not a delegate is set.
                this.connectProcessStatus = kInternalConnectProcessStatus.kInternalConnectCompleted;
                this.connectResponseModelObj = responseObject;
                if (gameConnectDelegate != null) {
                    gameConnectDelegate.connectFetchSuccessWithResponseData(responseObject);
                }
                inputData.close();
            }
        } catch (Exception e) {
            // The message may be null. The status is set Failed here, as it is in the
            // error-status branch.
            String message = e.getMessage();
            GapiLog.e(GameConnectHandler.class.getName(), e);
            this.connectProcessStatus = kInternalConnectProcessStatus.kInternalConnectFailed;
            if (gameConnectDelegate != null) {
                gameConnectDelegate.connectFetchFailedWithErrorType(Constants.StatusType.kGAResponseStatusNoOK,
                        message);
            }
        } finally {
            try {
                if (inputData != null) {
                    inputData.close();
                }
            } catch (Exception closeException) {
                GapiLog.e(GameConnectHandler.class.getName(), closeException);
            }
        }
    }

    /**
     * webFetcher delegate implementation which will invoke on error return by server
     */
    public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
        // Failed is the one state besides the initial state that lets a
        // new request start.
        this.connectProcessStatus = kInternalConnectProcessStatus.kInternalConnectFailed;
        if (gameConnectDelegate != null) {
            gameConnectDelegate.connectFetchFailedWithErrorType(errorType, errorDesc);
        }
    }

    /**
     * webFetcher delegate implementation which will invoke on cancel by user
     */
    public void onCancel(WebFetcher currWebFetcher) {
        // A cancel reports failure and sets the status Failed, so a retry is possible.
        this.connectProcessStatus = kInternalConnectProcessStatus.kInternalConnectFailed;
        if (gameConnectDelegate != null) {
            gameConnectDelegate.connectFetchFailedWithErrorType(Constants.StatusType.kGAResponseStatusNoOK,
                    "Fetch Request canceled by user");
        }
    }

    /**
     * A private class which defines the constants for the connect process status.
     * 
     */
    private static class kInternalConnectProcessStatus {
        /**
         * The process instance is not active and no requests are hanging
         */
        public static final int kInternalConnectInitialState = 0;
        /**
         * The process instance is active and requests are hanging.
         */
        public static final int kInternalConnectInProcess = 1;
        /**
         * The process instance is active and completed
         */
        public static final int kInternalConnectCompleted = 2;
        /**
         * The process instance is active and failed
         */
        public static final int kInternalConnectFailed = 3;
    }
}
