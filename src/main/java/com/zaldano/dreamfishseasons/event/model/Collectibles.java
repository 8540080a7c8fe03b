/*
 * Parses one collectible's artifact id, required count and probability from a JSON object, reading
 * all three fields as strings and converting them to numbers.
 */
package com.zaldano.dreamfishseasons.event.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Collectibles {
	
	private int artifactId;
	private int requiredArtifactCount;
	private float artifcatProbability;
	
	/**
	 * A missing key throws JSONException. Text that is not a valid number, such as an empty
	 * string, throws NumberFormatException, which is not declared but still escapes the
	 * constructor.
	 */
	public Collectibles(JSONObject object) throws JSONException{
		
		JSONObject jsonLevel = object;
		
		String artifcatId = jsonLevel.getString("artifact_id");
		String required_artifact_count = jsonLevel.getString("required_artifact_count");
		String artifact_probability = jsonLevel.getString("artifact_probability");
		
		artifactId = Integer.parseInt(artifcatId);
		requiredArtifactCount = Integer.parseInt(required_artifact_count);
		artifcatProbability = Float.parseFloat(artifact_probability);
		
	}
	
	public int getArtifactId() {
		return artifactId;
	}
	
	public void setArtifactId(int artifactId) {
		this.artifactId = artifactId;
	}
	
	public int getRequiredArtifactCount() {
		return requiredArtifactCount;
	}
	
	public void setRequiredArtifactCount(int requiredArtifactCount) {
		this.requiredArtifactCount = requiredArtifactCount;
	}
	
	public float getArtifcatProbability() {
		return artifcatProbability;
	}
	
	/**
	 * Takes an int, which is widened to the float field, so a fractional probability can only come
	 * from the constructor.
	 */
	public void setArtifcatProbability(int artifcatProbability) {
		this.artifcatProbability = artifcatProbability;
	}

}
