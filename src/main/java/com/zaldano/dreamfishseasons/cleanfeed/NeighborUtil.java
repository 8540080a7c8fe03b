/*
 * Exchanges neighbour actions with a server through asynchronous web fetches, reporting every
 * outcome to a NeighborActionInterface. sendRequest serialises a dirty NeighborModel into a JSON
 * "action" parameter and POSTs it; getResponse GETs pending actions and rebuilds NeighborModel
 * objects from them; acknowledgeNeighborActions POSTs only udid and game. Each success handler
 * reads the whole body, parses it as JSON and passes it on only when its "status" is "OK". Revive
 * data travels as a JSON array of one-key objects mapping a tank id to hyphen-joined fish ids,
 * built by getReviveJson and read back by getId and getValues.
 */
package com.zaldano.dreamfishseasons.cleanfeed;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeighborUtil {
	/**
	 * Shared by all getResponse calls: each successful GET replaces it, and the same array
	 * instance is what the delegate receives.
	 */
	private static NeighborModel[] response = null;
	public static void sendRequest(NeighborModel model, String ROOT_URL, final NeighborActionInterface delegate){
		// A model with no clean, feed or revive change is not sent; the delegate gets a fixed OK
		// body at once, on the caller's thread.
		if(model.isUpdated){
			JSONObject data = new JSONObject();
			try{
				data.put("user-info", new JSONObject()
					.put("name", model.getUserName())
					.put("udid", model.getUserUdid())
					.put("game", model.getUserGame())
				);
				JSONObject actions = new JSONObject();
				actions.put("clean", model.getCleanTime());
				actions.put("feed", model.getFeedTime());
				actions.put("exp", model.getExperience());
				data.put("actions", actions);
				JSONArray jsonRevive = new JSONArray();
				// An absent or empty revive map is still sent as an empty array, so the "revive"
				// key is always present.
				if(model.getReviveDetail()!=null && model.getReviveDetail().size()>0) jsonRevive = getReviveJson(model.getReviveDetail());
				data.put("revive", jsonRevive);
				
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				// The neighbour's udid and game go as separate parameters, while the acting user's
				// identity rides inside the action JSON.
				params.put("udid", model.getNeighbourUdid());//send neighbours
				params.put("game", model.getNeighbourGame());
				params.put("action", data.toString());
				WebFetcher webFetcher=WebFetcher.webFetcherPostRequestWithDelegate(new WebFetcherInterface() {
					
					@Override
					public void onSuccess(WebFetcher currWebFetcher, InputStream src) {
						BufferedInputStream inServerResponse = new BufferedInputStream(src);
						
						//convert response to string
						if (inServerResponse != null) {
							ByteArrayOutputStream baos = null;
							try{
								baos = new ByteArrayOutputStream();
								byte[] b = new byte[1024];
								int n;
								// Copies the stream in 1 KB chunks until read returns -1, so
								// bodies of any length are collected whole.
								while ((n = inServerResponse.read(b, 0, 1024)) > -1) {
									baos.write(b, 0, n);
								}
								byte[] result = baos.toByteArray();
								// Decodes with the platform default charset.
								String responseString = new String(result);
								JSONObject json = new JSONObject(responseString);
								// A missing "status" key throws JSONException, which the catch
								// below turns into onFailure like any non-OK status.
								if(json.getString("status").equals("OK")) delegate.onPostSuccess(responseString);
								else delegate.onFailure();
							}catch(JSONException e1){
									GapiLog.e("REQUEST", e1);
									delegate.onFailure();
								
							  }catch (IOException e) {
									GapiLog.e("REQUEST", e);
									delegate.onFailure();
							}finally{
								if(baos!=null){
									try {
										baos.close();
									} catch (IOException e) {
										GapiLog.e("REQUEST", e);
									}
								}
							}
						}
					}
					
					@Override
					public void onError(WebFetcher currWebFetcher, Constants.StatusType errorStatus,
							String descriptionMessage) {
						// Fetch errors and cancellations are not distinguished; each becomes a
						// plain onFailure.
						delegate.onFailure();
						
					}
					
					@Override
					public void onCancel(WebFetcher currWebFetcher) {delegate.onFailure();}
				},ROOT_URL, 1, params);
				
				webFetcher.startFetchingAsynchronously();
				
			}catch ( JSONException e) {
				// If building the request JSON fails, the error is only logged and the delegate
				// receives no callback at all.
				GapiLog.e("sendRequest(NeighborUtil)", e);
				GapiLog.e("NeighborUtil", e);
				
			}
		}else{
			delegate.onPostSuccess("{\"status\":\"OK\"}");
		}
		
	}
	
	public static void getResponse(final String udid,final String game, String ROOT_URL, final NeighborActionInterface delegate){
		// udid and game are appended to the query string exactly as given.
		String url = ROOT_URL+"?udid="+udid+"&game="+game;
		WebFetcher webFetcher=WebFetcher.webFetcherGetRequestWithDelegate(new WebFetcherInterface() {
			
			@Override
			public void onSuccess(WebFetcher currWebFetcher, InputStream src) {
				BufferedInputStream inServerResponse = new BufferedInputStream(src);
				
				//convert response to string
				if (inServerResponse != null) {
					ByteArrayOutputStream baos = null;
					try{
						baos = new ByteArrayOutputStream();
						byte[] b = new byte[1024];
						int n;
						while ((n = inServerResponse.read(b, 0, 1024)) > -1) {
							baos.write(b, 0, n);
						}
						byte[] result = baos.toByteArray();
						String responseString = new String(result);
						JSONObject json = new JSONObject(responseString);
						String status = json.getString("status");
						if(status.equals("OK")){
							//get action array
							JSONArray actions = json.getJSONArray("actions");
							// Each element of "actions" becomes one model tagged with the queried
							// udid and game and the server's status; an empty array yields a
							// zero-length result passed to onGetSuccess.
							response = new NeighborModel[actions.length()];
							for(int i = 0;i<actions.length();i++){
								JSONObject obj = actions.getJSONObject(i);
								response[i] = populateNeighborModel(obj, udid, game);
								response[i].setStatus(status);
							}
							/*
							 * pass each neighbor details thru delegate
							 */
							
							delegate.onGetSuccess(response);
						}else{delegate.onFailure();}
	
					}catch (IOException e) {
							GapiLog.e("REQUEST", e);
							delegate.onFailure();
					}catch(JSONException e1){
						GapiLog.e("REQUEST", e1);
						delegate.onFailure();
					
						}finally{
						if(baos!=null){
							try {
								baos.close();
							} catch (IOException e) {
								GapiLog.e("REQUEST", e);
							}
						}
					}
					
					
				}
			}
			@Override
			public void onError(WebFetcher currWebFetcher, Constants.StatusType errorStatus,
					String descriptionMessage) {
				delegate.onFailure();
				
			}
			
			@Override
			public void onCancel(WebFetcher currWebFetcher) {delegate.onFailure();}
		},url, 1);
		
		webFetcher.startFetchingAsynchronously();
	}
	
	/*
	 * This is used to acknowledge the request
	 */
	public static void acknowledgeNeighborActions(String udid, String game, String ROOT_URL, final NeighborActionInterface delegate){
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("udid", udid);//send neighbours
		params.put("game", game);
	
		WebFetcher webFetcher=WebFetcher.webFetcherPostRequestWithDelegate(new WebFetcherInterface() {
			
			@Override
			public void onSuccess(WebFetcher currWebFetcher, InputStream src) {
				BufferedInputStream inServerResponse = new BufferedInputStream(src);
				
				//convert response to string
				if (inServerResponse != null) {
					ByteArrayOutputStream baos = null;
					try{
						baos = new ByteArrayOutputStream();
						byte[] b = new byte[1024];
						int n;
						while ((n = inServerResponse.read(b, 0, 1024)) > -1) {
							baos.write(b, 0, n);
						}
						byte[] result = baos.toByteArray();
						String responseString = new String(result);
						JSONObject json = new JSONObject(responseString);
						if(json.getString("status").equals("OK")) delegate.onPostSuccess(responseString);
						else delegate.onFailure();
					}catch(JSONException e1){
							GapiLog.e("REQUEST", e1);
							delegate.onFailure();
						
					  }catch (IOException e) {
							GapiLog.e("REQUEST", e);
							delegate.onFailure();
					}finally{
						if(baos!=null){
							try {
								baos.close();
							} catch (IOException e) {
								GapiLog.e("REQUEST", e);
							}
						}
					}
				}
			}
			
			@Override
			public void onError(WebFetcher currWebFetcher, Constants.StatusType errorStatus,
					String descriptionMessage) {
				delegate.onFailure();
				
			}
			
			@Override
			public void onCancel(WebFetcher currWebFetcher) {delegate.onFailure();}
		},ROOT_URL, 1, params);
		
		webFetcher.startFetchingAsynchronously();
		
	}
	
	/**
	 * Flattens each tank's list into a hyphen-joined string, e.g. {t1=[3, 7, 9]} becomes
	 * [{"t1":"3-7-9"}]; an empty list yields "t1":"". Key order follows the HashMap's iteration
	 * order.
	 */
	private static JSONArray getReviveJson(HashMap<String, ArrayList<Integer>> map) throws JSONException{
		JSONArray array = new JSONArray();
		
		for(String tankId: map.keySet()){
			ArrayList<Integer> array_ = map.get(tankId);
			String jsonArray = "";
			for(int i =0;i<array_.size();i++){
				if(i!= array_.size()-1) jsonArray+= array_.get(i)+"-";
				else jsonArray+= array_.get(i); 
			}
				
			array.put(new JSONObject().put(tankId, jsonArray));
	
		}
		return array;
		
	}
	/**
	 * The three action values are read with getString and parsed as longs, so numbers sent as text
	 * are accepted. Because setCleanTime and setFeedTime run here, every model built this way has
	 * isUpdated set.
	 */
	private static NeighborModel populateNeighborModel(JSONObject json, String udid, String game) throws JSONException{
		NeighborModel neighbor = new NeighborModel();
		neighbor.setNeighbourGame(game);
		neighbor.setNeighbourUdid(udid);
		
		JSONObject userInfo = json.getJSONObject("user-info");
		neighbor.setUserUdid(userInfo.getString("udid"));
		neighbor.setUserName(userInfo.getString("name"));
		neighbor.setUserGame(userInfo.getString("game"));
		
		
		JSONObject actions = json.getJSONObject("actions");
		neighbor.setCleanTime(Long.parseLong(actions.getString("clean")));
		neighbor.setFeedTime(Long.parseLong(actions.getString("feed")));
		neighbor.setExperience(Long.parseLong(actions.getString("exp")));
		
		JSONArray revive = json.getJSONArray("revive");
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		
		for(int i = 0;i<revive.length();i++){
		
			JSONObject reviveDetail = revive.getJSONObject(i);
			
			// Each revive entry is expected to hold one key; if two entries name the same tank,
			// the later one overwrites the earlier in the map.
			String id = getId(reviveDetail);
			ArrayList<Integer> vals = getValues(reviveDetail);
			
			map.put(id, vals);
		}
		neighbor.setReviveDetail(map);
		return neighbor;
	}
	
	/**
	 * Returns the first key the object yields, relying on the one-key-per-entry layout written by
	 * getReviveJson.
	 */
	private static String getId(JSONObject json){
		Iterator<?> iterator = json.keys();
		 
		 return (String)iterator.next();
	}
	private static ArrayList<Integer> getValues(JSONObject json) throws JSONException{
		Iterator<?> iterator = json.keys();
		String key=(String)iterator.next();
		// Reverses getReviveJson: "3-7-9" gives [3, 7, 9], while "" splits to one empty segment
		// that the length check below skips, giving an empty list.
		String[] val = json.getString(key).split("-");
		ArrayList<Integer> array = new ArrayList<Integer>();
		for(int i=0;i<val.length;i++){
			if(val[i].length()>0) array.add(Integer.parseInt(val[i]));
		}
		
		return array;
	}

}
