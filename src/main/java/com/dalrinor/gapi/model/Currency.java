/*
 * Reads four balances from the first currency element of the parsed document: bucks, purchased
 * bucks, coins and purchased coins.
 */
package com.dalrinor.gapi.model;

import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;

import org.w3c.dom.Element;

public class Currency 
{
	
	/**
	 * bucks is a boxed Long while the other three are primitive long. All getters return Long and
	 * all setters take Long, so passing null to setCoins, setPurchasedcoins or setPurchasedbucks
	 * throws NullPointerException on unboxing, while setBucks stores the null.
	 */
	private Long bucks;
	private long coins;
	private long purchasedcoins;
	private long purchasedbucks;
	
	public Currency(XMLParser xmlParser)
	{
		Element el = (Element) xmlParser.getDocument().getElementsByTagName("currency").item(0); 
		bucks = XMLParserUtil.getLoongValue(el, "bucks");
		coins = XMLParserUtil.getLoongValue(el,"coins");
		purchasedcoins = XMLParserUtil.getLoongValue(el,"purchasedcoins");
		purchasedbucks = XMLParserUtil.getLoongValue(el,"purchasedbucks");
	}
	
	public Long getCoins()
	{
		return coins;
	}
	
	public void setCoins(Long coins)
	{
		this.coins = coins;
	}
	
	public Long getPurchasedcoins()
	{
		return purchasedcoins;
	}
	
	public void setPurchasedcoins(Long purchasedcoins)
	{
		this.purchasedcoins = purchasedcoins;
	}

	public Long getBucks() {
		return bucks;
	}

	public void setBucks(Long bucks) {
		this.bucks = bucks;
	}

	public Long getPurchasedbucks() {
		return purchasedbucks;
	}

	public void setPurchasedbucks(Long purchasedbucks) {
		this.purchasedbucks = purchasedbucks;
	}

}
