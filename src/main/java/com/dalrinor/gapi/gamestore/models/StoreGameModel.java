/*
 * Holds no state; both parse hooks take a tag or value and do nothing with it.
 */
package com.dalrinor.gapi.gamestore.models;

import org.xml.sax.AttributeList;

public class StoreGameModel {

	public StoreGameModel() {

	}

	public void parseCustomTag(String tag, AttributeList atts) {
	}

	public void parseCustomValue(String preTagName, String buf) {
	}

}
