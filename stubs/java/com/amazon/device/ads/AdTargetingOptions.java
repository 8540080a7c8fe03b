// Stand-in for the Amazon Mobile Ads SDK: the targeting (age, gender) passed with an ad request.
package com.amazon.device.ads;

public class AdTargetingOptions {

	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	private int age = -1;
	private Gender gender = Gender.UNKNOWN;

	public AdTargetingOptions setAge(int age) {
		this.age = age;
		return this;
	}

	public AdTargetingOptions setGender(Gender gender) {
		this.gender = gender;
		return this;
	}

	@Override
	public String toString() {
		return "AdTargetingOptions [age=" + age + ", gender=" + gender + "]";
	}
}
