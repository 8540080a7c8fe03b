/*
 * Builds a store item from its node, collecting every buy_price and sell_price element below it
 * into two maps of Price keyed by bucket and currency. A null node leaves both maps null instead
 * of empty.
 */
package com.dalrinor.gapi.store;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Item extends CoreStore {
	private HashMap<String, Price> buyPrice = new HashMap<String, Price>(1);
	private HashMap<String, Price> sellPrice = new HashMap<String, Price>(1);

	public Item(Node item){
		// The id, name and visible_id are read from the item node itself.
		super(item);
		if(item!=null){
			// prices are keyed as "<bucket>_<currency>"
			NodeList nodes = ((Element)item).getElementsByTagName("buy_price"); 
			int size = 0;
			if(nodes!=null) {
				size = nodes.getLength();
				for(int i=0;i<size;i++) {
					Price buying = new Price(nodes.item(i));
					// With bucket "3" and currency "gold" the key is "3_gold". A missing bucket
					// yields "null_gold", and a repeated key keeps the last Price.
					buyPrice.put(new StringBuilder(String.valueOf(buying.getBucket())).append("_").
							append(buying.getCurrency()).toString(), buying);
				}
			}
			nodes = ((Element)item).getElementsByTagName("sell_price"); 
			if(nodes!=null) {
				size = nodes.getLength();
				for(int i=0;i<size;i++) {
					Price selling = new Price(nodes.item(i));
					sellPrice.put(new StringBuilder(String.valueOf(selling.getBucket())).append("_").
							append(selling.getCurrency()).toString(), selling);
				}
			}
		}
		else{
			// Callers must null-check the maps, which are otherwise never null.
			buyPrice = null; sellPrice = null;
		}
	}
	
	public HashMap<String, Price> getBuyPrice(){
		return buyPrice; 	}
	
	public HashMap<String, Price> getSellPrice(){
		return sellPrice; 	}
}
