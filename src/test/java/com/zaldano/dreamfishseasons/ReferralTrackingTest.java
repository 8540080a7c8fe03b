package com.zaldano.dreamfishseasons;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The referrer of an INSTALL_REFERRER intent, encoded once or more, is read into its key/value pairs. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTrackingTest {

	@Test
	public void installReferrerIsParsed() throws Exception {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%253Dfriends%2526utm_medium%253Dinvite");
		com.dalrinor.gapi.common.logger.GapiLog.setSeverityLevel(1); // the receiver only logs what it read
		org.robolectric.shadows.ShadowLog.clear();
		new ReferralTracking().onReceive(org.robolectric.RuntimeEnvironment.getApplication(), intent);
		JSONObject pairs = new JSONObject();
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("result")) {
			String[] kv = item.msg.split("=");
			pairs.put(kv[0], kv[1]);
		}
		assertEquals("friends", pairs.getString("utm_source"));
		assertEquals("invite", pairs.getString("utm_medium"));
	}
}
