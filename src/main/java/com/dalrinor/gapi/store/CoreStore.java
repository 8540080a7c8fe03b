/*
 * Adds the active, local and new flags and a supported_from number to the base store fields, all
 * read from the first category element found below the node. Each value stays at its Java default
 * when its element is missing. A null node sets active to true and the other flags to false.
 */
package com.dalrinor.gapi.store;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoreStore extends AbstractStore{

	private boolean avtive,local,new_;
	private String visibleTo;
	private float supported_from;
	
	public CoreStore( Node store){
		super(store == null ? null:store);
		if(store!=null){
			NodeList categoryNodes = ((Element)store).getElementsByTagName("category");  
			if(categoryNodes!=null && categoryNodes.getLength()>0){
				Node categoryNode = categoryNodes.item(0);
				
				NodeList  nl = ((Element)categoryNode).getElementsByTagName("is_active");
				if(nl!=null && nl.getLength()>0) {
					// Only the exact text "1" sets the flag; "true" or " 1" leaves it false.
					if("1".equals(nl.item(0).getTextContent())) avtive = true;
					else avtive = false;
				}
				
				nl = ((Element)categoryNode).getElementsByTagName("supported_from"); 
				// Float.parseFloat throws NumberFormatException on text that is not a number, so
				// bad input aborts construction; "2.5" gives 2.5f.
				if(nl!=null && nl.getLength()>0) supported_from = Float.parseFloat(nl.item(0).getTextContent());

				nl = ((Element)categoryNode).getElementsByTagName("is_local"); 
				if(nl!=null && nl.getLength()>0) {
					if("1".equals(nl.item(0).getTextContent())) local = true;
					else local = false;
				}
				
				nl = ((Element)categoryNode).getElementsByTagName("is_new"); 
				if(nl!=null && nl.getLength()>0) {
					if("1".equals(nl.item(0).getTextContent())) new_ = true;
					else new_ = false;
				}

				nl = ((Element)categoryNode).getElementsByTagName("supported_from"); 
				if(nl!=null && nl.getLength()>0) visibleTo = nl.item(0).getNodeValue();
			}
		}
		else{
			avtive = true;
			local = false;
			new_=false;
			visibleTo = "";
		}
	}

	public boolean isAvtive() {
		return avtive;
	}

	public boolean isLocal() {
		return local;
	}

	public boolean isNew_() {
		return new_;
	}

	public String getVisibleTo() {
		return visibleTo;
	}

	public float getSupported_from() {
		return supported_from;
	}
	
	
}
