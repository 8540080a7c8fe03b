/*
 * Turns a saved-games web response into UserGameModel objects for the IUserGameModelListener
 * passed to the constructor. onSuccess reads the whole stream and parses it as JSON. A status of
 * OK maps each element of the games array to a model and passes the list to onSuccess, and a
 * status of Error calls onFailure("Error"). Any exception while reading or parsing calls onFailure
 * with its message. A fetcher cancel maps to the listener's onCancel, and a fetcher error maps to
 * onFailure with the description.
 */
package com.zaldano.dreamfishseasons.fb.interop;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGamesWebFetcherCB implements WebFetcherInterface {
	
	private IUserGameModelListener	gameModelListener;

	public UserGamesWebFetcherCB(IUserGameModelListener _gameModelListener) {
		gameModelListener = _gameModelListener;
	}
	
	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		GapiLog.i("UserGamesWebFetcherCB","onSuccess");

		BufferedInputStream bis = null;
		// A null stream is only logged, and no listener method is called, so the caller gets no
		// result.
		if (inputStream == null) {
			GapiLog.e("UserGamesWebFetcherCB:onSuccess","inputStream is null");
		} else {
			bis = new BufferedInputStream(inputStream);			
		}
		if (bis != null) {

			try {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				int read;
				// Reads one byte per call into a two-byte buffer and stops when read returns -1 at
				// end of stream.
				byte[] buf = new byte[2];
				try {
					while ((read = bis.read(buf, 0, 1)) > -1) {
						byteStream.write(buf, 0, read);
					}
				} finally {
					// Closing the BufferedInputStream also closes the underlying inputStream, even
					// when a read throws.
					bis.close();
				}
				byte[] responseData = byteStream.toByteArray();
				byteStream.close();
				
				// new String(byte[]) decodes with the platform default charset, which is UTF-8 on
				// Android.
				JSONObject jsonArgs = new JSONObject(
						new String(responseData));

				if (jsonArgs != null) {
					String status = jsonArgs.getString("status");
					// The match ignores case, so "ok" also counts. A status that is neither OK nor
					// Error calls no listener method.
					if (status.equalsIgnoreCase("OK")){
						ArrayList<UserGameModel> gameModels = new ArrayList<UserGameModel>();
						GapiLog.i("UserGamesWebFetcherCB:onSuccess","OK");
						JSONArray userGameModel = jsonArgs
						 										.getJSONArray("games");
						 										for (int i = 0; i < userGameModel
						 												.length(); i++) {
						 											UserGameModel gameModel = new UserGameModel();
						 											gameModel
						 													.setUdid(userGameModel
						 															.getJSONObject(
						 																	i)
						 															.getString(
						 																	"udid"));
						 											gameModel
						 													.setGameName(userGameModel
						 															.getJSONObject(
						 																	i)
						 															.getString(
						 																	"game"));
						 											gameModel
						 													.setLastSavedTime(userGameModel
						 															.getJSONObject(
						 																	i)
						 															.getString(
						 																	"last_saved"));
						 											// exp and level are read as strings and then parsed.
						 											// For example, "exp":"1500" gives 1500L, while
						 											// "level":"" throws NumberFormatException, and the
						 											// catch turns that into onFailure, dropping entries
						 											// already parsed.
						 											gameModel
						 													.setXp(Long.parseLong(userGameModel
						 															.getJSONObject(
						 																	i)
						 															.getString(
						 																	"exp")));
						 											gameModel
						 													.setLevel(Integer.parseInt(userGameModel
						 															.getJSONObject(
						 																	i)
						 															.getString(
						 																	"level")));
						 											gameModels
						 													.add(gameModel);
						 										}
						 										// The list reaches the listener only after every
						 										// entry has parsed, and an empty games array yields
						 										// an empty list.
						 										gameModelListener.onSuccess(gameModels);
					}else if(status.equalsIgnoreCase("Error")){
						gameModelListener.onFailure("Error");
						GapiLog.i("UserGamesWebFetcherCB:onSuccess","Error");
					}
										
				}
			} catch (Exception e) {
				// getMessage() can be null, for example for a NullPointerException, so the
				// listener may receive null.
				gameModelListener.onFailure(e.getMessage());
				GapiLog.e("UserGamesWebFetcherCB:onSuccess", e);
			}
		}

	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {
		
		GapiLog.e("UserGamesWebFetcherCB","onCancel");
		gameModelListener.onCancel();
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType,
			String errorDesc) {
		// Only errorDesc is forwarded, and errorType is dropped.
		gameModelListener.onFailure(errorDesc);
		GapiLog.e("UserGamesWebFetcherCB","onError");
	}

}
