/*
 * Defines the event state table whose rows each hold one submarine reward artifact id. createTuple
 * wraps a JSON object in a SubmarineRewardTuples, whose init reads artifact_id.
 * getJSONRepresentation writes that key back as a single quoted pair.
 */
package com.zaldano.dreamfishseasons.deepdive.state;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.state.EventStateTable;
import com.dalrinor.gapi.event.state.EventStateTuple;

import org.json.JSONObject;

public class SubmarineRewards extends
    EventStateTable<SubmarineRewards.SubmarineRewardTuples> {

  private static final long serialVersionUID = 1L;

  @Override
  public SubmarineRewardTuples createTuple(JSONObject jsonObject) {
    return new SubmarineRewardTuples(jsonObject);
  }

  public SubmarineRewards(String tableId) {
    // Registers with table code 7 and the given table id.
    super((short) 7, tableId);
  }

  public static class SubmarineRewardTuples extends EventStateTuple {
    // The state variables that we provide specific methods for setting.
    private String artifactId;

    // Construction and initialization.
    public SubmarineRewardTuples(JSONObject json) {
      super(json);
    }

    public SubmarineRewardTuples(String artifactId) {
      super(null);
      this.artifactId = artifactId;
    }

    @Override
    protected void init(JSONObject json) {
      try {
        // String.valueOf accepts any JSON value, so a numeric id such as 17 becomes "17". Any
        // exception, including one for a missing key, is logged under two tags and leaves
        // artifactId unchanged.
        artifactId = String.valueOf(json.get("artifact_id"));
      } catch (Exception j) {
        GapiLog.e("init(SubmarineRewardTuple)", j);
        GapiLog.e(getClass().getName(), j);
      }
    }

    @Override
    protected String getJSONRepresentation() {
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
