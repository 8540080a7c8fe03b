package com.dalrinor.gapi.store;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One resource of a store entry, known by its type attribute. A node without attributes (such as
 * whitespace text) leaves the type null.
 */
public class Resource {
	private String type;

	public Resource(Node resource){
		if(resource!=null){
			NamedNodeMap attrs = resource.getAttributes();
			if(attrs!=null){
				Node node = attrs.getNamedItem("type");if(node!=null) type = node.getNodeValue();
			}
		}
	}

	public String getType(){ return type; }
}
