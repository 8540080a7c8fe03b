package com.dalrinor.gapi.inapppurchases.bean;

import java.util.ArrayList;

public class VirtualItems {

	ArrayList<Category> categories = new ArrayList<Category>(1);

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}
}
