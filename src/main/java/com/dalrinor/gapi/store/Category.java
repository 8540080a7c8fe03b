package com.dalrinor.gapi.store;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Category extends CoreStore {
	private ArrayList<Item> items;

	public Category(Node category){
		// The id, name and visible_id are read from the category node itself.
		super(category);
		if(category!=null){
			NodeList itemsNodes = ((Element)category).getElementsByTagName("items");  
			if(itemsNodes!=null && itemsNodes.getLength()>0){
				NodeList nodes = itemsNodes.item(0).getChildNodes(); 
				int size = nodes.getLength();
				// Each child element of the first "items" element becomes one Item; items stays null
				// without an "items" element.
				items = new ArrayList<Item>(size+1);
				
				for(int i=0;i<size;i++){
					if(nodes.item(i).getNodeType()==Node.ELEMENT_NODE)
						items.add(new Item(nodes.item(i)));
				}
			}
		}
		else
			items = null;
	}
	
	public ArrayList<Item> getItems(){
		return items; 	}
}
