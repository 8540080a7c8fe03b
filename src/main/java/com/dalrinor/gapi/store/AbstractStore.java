/*
 * Reads the id, name and visible_id attributes of a store node and the resources below it, as the
 * base that CoreStore builds on. A null node or the no-argument constructor gives empty strings
 * and a null resource map.
 */
package com.dalrinor.gapi.store;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AbstractStore {
	private String id,name,visible_id;
	private HashMap<String, Resource> resources = null;
	
	public AbstractStore(Node store){
		if(store!=null){
			// Without attributes, id, name, visible_id and resources all stay null.
			if(store.hasAttributes()){
				NamedNodeMap attrs = store.getAttributes();
				id = attrs.getNamedItem("id").getNodeValue();
				name = attrs.getNamedItem("name").getNodeValue();
				visible_id = attrs.getNamedItem("visible_id").getNodeValue();
				
				// Searches all descendants, so the first resources element in document order is
				// used; a later child with the same type replaces an earlier one in the map.
				NodeList resourceNodes = ((Element)store).getElementsByTagName("resources");  
				if(resourceNodes!=null && resourceNodes.getLength()>0){
					NodeList nodes = resourceNodes.item(0).getChildNodes(); 
					resources = new HashMap<String, Resource>(1);
					int size = nodes.getLength();
					for(int i=0;i<size;i++){
						Resource res = new Resource(nodes.item(i));
						resources.put(res.getType(), res);
					}
				}
			}
		}
		else{
			id = ""; name = ""; visible_id = "";
		}
	}
	
	public AbstractStore(){
		id = ""; name = ""; visible_id = "";
		resources = null;
	}
	
	public HashMap<String, Resource> getResources(){
		return resources; 	}
	
	public String getId(){
		return id; 	}
	
	public String getName(){
		return name; 	}
	
	public String getVisible_id(){
		return visible_id; 	}
	
}
