/*
 * Turns the raw fetch callbacks into IFetchInviteDetailsListener calls. A response body is parsed
 * as JSON. When its status is "OK", it becomes a list of milestones, a list of accepted invites
 * and a total count, which are passed to onSuccess. Every other outcome ends in onFailure with a
 * message: a non-OK status, a null stream, a parse exception, a fetch error or a cancel. The
 * setter can swap postListener; whichever listener is set when a callback runs receives the
 * result.
 */
package com.zaldano.dreamfishseasons.inviteothers.listener;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.inviteothers.model.AcceptedInvite;
import com.zaldano.dreamfishseasons.inviteothers.model.Milestone;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchInviteDetailsListener implements WebFetcherInterface {
	
	/**
	 * Every callback path calls this without a null check, so it must be set before the fetch
	 * reports back.
	 */
	private IFetchInviteDetailsListener postListener;
	public FetchInviteDetailsListener(IFetchInviteDetailsListener postListener) {
		this.postListener = postListener;
	}
	public void setPostListner(IFetchInviteDetailsListener postListner) {
		this.postListener = postListner;
	}
	public IFetchInviteDetailsListener getPostListner() {
		return postListener;
	}
	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		if (inputStream != null ) {
			try {
				// A missing key or a wrong type throws, is logged and is reported to postListener
				// through onFailure.
				JSONObject jsonObject = new JSONObject(TapFishUtil.inputStreamToString(inputStream));
				String status  = jsonObject.getString("status");
				// The literal is compared first, so a null status cannot throw here; case is
				// ignored.
				if("OK".equalsIgnoreCase(status)) {
					JSONArray acceptedInvitesJA = jsonObject.getJSONArray("accepted_invites");
					JSONArray milestonesJA = jsonObject.getJSONArray("milestones");
					ArrayList<Milestone> milestones = new ArrayList<Milestone>();
					ArrayList<AcceptedInvite> acceptedInvites = new ArrayList<AcceptedInvite>();
					
					// Each milestone needs string "reward", "detail" and "status" keys; one bad
					// entry throws and fails the whole response instead of being skipped.
					for(int i = 0; i < milestonesJA.length(); i++) {
						JSONObject milestone = milestonesJA.getJSONObject(i);
						milestones.add(new Milestone(milestone.getString("reward"), milestone.getString("detail"), milestone.getString("status")));
					}
					
					for(int i = 0; i < acceptedInvitesJA.length(); i++) {
						JSONObject acceptedInvite = acceptedInvitesJA.getJSONObject(i);
						// "level" is read as an int and "date" as a long; a missing key or wrong
						// type in any entry fails the whole response.
						acceptedInvites.add(new AcceptedInvite(acceptedInvite.getString("name"), acceptedInvite.getInt("level"), acceptedInvite.getString("invite_id"), acceptedInvite.getLong("date")));
					}
					
					// The total comes from the server's own field, not from the size of
					// accepted_invites, so the two can differ.
					int totalInvitationsAccepted = jsonObject.getInt("totalInvitationsAccepted");
					postListener.onSuccess(milestones, acceptedInvites, totalInvitationsAccepted);
				} else {
					// For a non-OK status the server's message is passed on; if "message" is
					// missing, getString throws and the generic failure text is sent instead.
					postListener.onFailure(jsonObject.getString("message"));
				}
			} catch (Exception e) {
				GapiLog.e("GetPhotoInfoListener", e);
				postListener.onFailure("Fetching Invite Details Failed");
			}
		} else {
			postListener.onFailure("Fetching Invite Details Failed");
		}
	}

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType,
			String errorDesc) {
		// Only the description is passed on; the error type is dropped.
		postListener.onFailure(errorDesc);
	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {
		postListener.onFailure("Fetching Invite Details Request Cancelled");
	}

}
