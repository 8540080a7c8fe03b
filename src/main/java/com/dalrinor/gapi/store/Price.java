/*
 * Holds one price read from a node's attributes: bucket from "bucket", currency from "name" and
 * the long value from "type".
 */
package com.dalrinor.gapi.store;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Price {
	private String bucket, currency;
	private long value;

	public Price(Node price){
		if(price!=null){
			NamedNodeMap	 attrs = price.getAttributes();
			if(attrs!=null){
				Node node = attrs.getNamedItem("bucket");if(node!=null) bucket = node.getNodeValue();
				if(attrs.getNamedItem("name")!=null)		currency =  attrs.getNamedItem("name").getNodeValue();
				// Long.parseLong throws NumberFormatException on non-integer text; a missing
				// attribute leaves the value at 0.
				if(attrs.getNamedItem("type")!=null)	value = Long.parseLong(attrs.getNamedItem("type").getNodeValue());
			}
		}
		else{bucket=""; currency="";value=0;}
	}
	
	public String getBucket(){ return bucket;	}

	public String getCurrency(){ return currency;}

	public long getValue() {return value; }
}
