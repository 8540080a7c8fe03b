/*
 * Result contract for fetching invite details: success brings milestones, accepted invites and the
 * total accepted count; failure brings a message.
 */
package com.zaldano.dreamfishseasons.inviteothers.listener;

import com.zaldano.dreamfishseasons.inviteothers.model.AcceptedInvite;
import com.zaldano.dreamfishseasons.inviteothers.model.Milestone;

import java.util.ArrayList;

public interface IFetchInviteDetailsListener {
	void onSuccess(ArrayList<Milestone> milestones, ArrayList<AcceptedInvite> acceptedInvites, int totalInvitationsAccepted);
	void onFailure(String failureMessage);

}
