/*
 * Defines the event state table for claimed rewards, where each row holds one artifact id.
 * createTuple wraps a JSON object in an EventClaimedRewardsTuple, whose init reads artifact_id.
 * getJSONRepresentation writes that key back as a single quoted pair without braces.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONObject;

public class EventClaimedRewardsTable extends EventStateTable<EventClaimedRewardsTable.EventClaimedRewardsTuple> {

  private static final long serialVersionUID = 1L;

  public EventClaimedRewardsTable(String tableId) {
    // Registers with table code 9 and the given table id.
    super((short) 9, tableId);
  }

  @Override
  public EventClaimedRewardsTuple createTuple(JSONObject jsonObject) {
    return new EventClaimedRewardsTuple(jsonObject);
  }

  public static class EventClaimedRewardsTuple extends EventStateTuple {

    // The state variables that we provide specific methods for setting.
    private String artifactId;

    // Construction and initialization.
    public EventClaimedRewardsTuple(JSONObject json) {
      super(json);
    }

    public EventClaimedRewardsTuple(String artifactId) {
      super(null);
      this.artifactId = artifactId;
    }

    @Override
    protected void init(JSONObject json) {
      try {
        // Any exception from reading the key is caught, not only JSONException. It is logged
        // twice, once under a fixed tag and once under the runtime class name, and artifactId is
        // left unchanged.
        artifactId = json.getString("artifact_id");
      } catch (Exception j) {
        GapiLog.e("init(EventClaimedRewardsTuple)", j);
        GapiLog.e(getClass().getName(), j);
      }
    }

    @Override
    protected String getJSONRepresentation() {
      // The id is not escaped. A null id is written as the text null inside quotes, so for example
      // id abc gives "artifact_id":"abc".
      return "\"artifact_id\":" + "\"" + artifactId + "\"";
    }

    public String getArtifactId() {
      return artifactId;
    }

    public void setArtifactId(String artifactId) {
      this.artifactId = artifactId;
    }

  }

}
