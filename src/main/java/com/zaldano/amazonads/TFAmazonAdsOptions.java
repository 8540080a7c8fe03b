/*
 * Holds the ad targeting age, gender and refresh interval in seconds, and converts them to and
 * from JSON with Gson. Two static slots sit beside the instances: a fixed default and the
 * process-wide active options that the ads manager fills on first use.
 */
package com.zaldano.amazonads;

import android.util.Log;

import com.amazon.device.ads.AdTargetingOptions;
import com.google.gson.Gson;

public class TFAmazonAdsOptions {
	
	public static final String TAG = TFAmazonAdsOptions.class.getName();
	
	private int age;
	/**
	 * Because Gson uses the public no-arg constructor, JSON that has no gender keeps UNKNOWN,
	 * while missing ints stay 0.
	 */
	private AdTargetingOptions.Gender gender = AdTargetingOptions.Gender.UNKNOWN;
	private int refreshAfter;
	
	/**
	 * Every caller shares this single default instance, so calling a setter on it changes the
	 * default everywhere.
	 */
	private final static TFAmazonAdsOptions defaultAdOptions = new TFAmazonAdsOptions(16, AdTargetingOptions.Gender.UNKNOWN, 15);
	
	/**
	 * Stays null until the ads manager stores parsed or default options; while it is null the
	 * manager rereads the custom attribute.
	 */
	private static TFAmazonAdsOptions activeTFAmazonAdsOptions = null;
	
	public TFAmazonAdsOptions() {
	}

	public TFAmazonAdsOptions(int age, AdTargetingOptions.Gender gender, int refreshAfter) {
		this.age = age;
		this.gender = gender;
		this.refreshAfter = refreshAfter;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public AdTargetingOptions.Gender getGender() {
		return gender;
	}

	public void setGender(AdTargetingOptions.Gender gender) {
		this.gender = gender;
	}

	public int getRefreshAfter() {
		return refreshAfter;
	}

	public void setRefreshAfter(int refreshAfter) {
		this.refreshAfter = refreshAfter;
	}
	
	public static TFAmazonAdsOptions getActiveTFAmazonAdsOptions() {
		return activeTFAmazonAdsOptions;
	}

	public static void setActiveTFAmazonAdsOptions(
			TFAmazonAdsOptions activeTFAmazonAdsOptions) {
		TFAmazonAdsOptions.activeTFAmazonAdsOptions = activeTFAmazonAdsOptions;
	}

	public static TFAmazonAdsOptions getDefaultAdOptions() {
		return defaultAdOptions;
	}

	public String toJsonString(){
		Gson gson = new Gson();
		String jsonString = gson.toJson(this);
		Log.d(TAG, TAG + "::toJsonString(): "+ jsonString);
		return jsonString; 
	}
 
	/**
	 * Returns null instead of throwing when parsing fails, so callers must supply their own
	 * fallback.
	 */
	public static TFAmazonAdsOptions fromJson(String jsonString){
		TFAmazonAdsOptions tfAmazonAdsOptions = null;
		try {
			Gson gson = new Gson();
			tfAmazonAdsOptions = gson.fromJson(jsonString, TFAmazonAdsOptions.class); 
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, TAG + ":: exception in parsing ex: "+ e);
		}
		Log.d(TAG, TAG + "::GameCircleData::fromJson(): "+ tfAmazonAdsOptions);
		return tfAmazonAdsOptions; 
	}

	@Override
	public String toString() {
		return "TFAmazonAdsOptions [age=" + age + ", gender=" + gender
				+ ", refreshAfter=" + refreshAfter + "]";
	}
	
}
