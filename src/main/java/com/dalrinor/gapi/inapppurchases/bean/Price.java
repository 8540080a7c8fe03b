package com.dalrinor.gapi.inapppurchases.bean;

public class Price {

	float price;

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
