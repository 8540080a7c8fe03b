package com.dalrinor.gapi.connect;

import com.dalrinor.gapi.gamestore.models.ConnectResponseModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Through ServerConnect, newStoreList is always null, and onFailure's message is null after an
 * exception. Store loading starts only when the implementer calls the callable passed to
 * onConnect. That callable reports its own exceptions through onFailure, so a later onSuccess or
 * onFailure follows it. An inactive user gets onSuccess with no onConnect and no store loading.
 */
public interface ConnectListener {

	/**
	 * This method must be implemented by the clients. Serves as a callback after the game connect response has been parsed; the supplied callable starts loading the stores.
	 * 
	 * @param connectResponseModel
	 * @param newStoreList
	 * @param streamingCallingBack
	 */
	public void onConnect(ConnectResponseModel connectResponseModel, ArrayList<StoreModel> newStoreList, Callable<Void> streamingCallingBack);

	/**
	 * This method must be implemented by the clients. Serves as a callback after successfully fetching the game connect http request.
	 * 
	 * @param connectResponseModel
	 * @param newStoreList
	 */
	public void onSuccess(ConnectResponseModel connectResponseModel, ArrayList<StoreModel> newStoreList);

	/**
	 * This method must be implemented by the clients. Serves as a callback when the http request, parsing or fetch of the store fails.
	 * 
	 * @param message
	 * @param connectResponseModel
	 * @param newStoreList
	 */
	public void onFailure(String message, ConnectResponseModel connectResponseModel, ArrayList<StoreModel> newStoreList);

	/**
	 * This method must be implemented by the clients. Serves as a callback when the downloaded store databases begin to be parsed.
	 * 
	 * @param connectResponseModel
	 * @param newStoreList
	 */
	public void onParse(ConnectResponseModel connectResponseModel, ArrayList<StoreModel> newStoreList);

	/**
	 * This method must be implemented by the clients. Serves as a callback when the stores begin to download.
	 * 
	 * @param connectResponseModel
	 * @param newStoreList
	 */
	public void onDownloadStores(ConnectResponseModel connectResponseModel, ArrayList<StoreModel> newStoreList);

	/**
	 * This method must be implemented by the clients. Serves as a callback when store images begin to download.
	 * 
	 * @param connectResponseModel
	 * @param newStoreList
	 * @param message
	 */
	public void onDownloadStoreImage(ConnectResponseModel connectResponseModel, ArrayList<StoreModel> newStoreList, String message);

}
