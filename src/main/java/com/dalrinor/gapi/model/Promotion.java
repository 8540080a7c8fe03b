/*
 * Reads the promotion settings (a frequency, an ID, a text and two URLs) from the first promotion
 * element of the parsed document.
 */
package com.dalrinor.gapi.model;

import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;

import org.w3c.dom.Element;

public class Promotion 
{
	
	private int promotionFrequency;
	private int promotionID;
	private String promotionText = null;
	private String promotionURL = null;
	private String promotionThumbnailURL = null;

	public Promotion(XMLParser xmlParser)
	{
        // xmlParser has to be non-null; ConnectResponse constructs this class only inside its own
        // null check.
        Element el = (Element) xmlParser.getDocument().getElementsByTagName("promotion").item(0); 
        promotionFrequency = XMLParserUtil.getIntValue(el, "promotionFrequency");
        // The frequency and the ID are read through two different helpers, getIntValue and
        // getIntegerValue, and the text fields use getTextValue rather than the getStrValue that
        // ConnectResponse uses.
        promotionID = XMLParserUtil.getIntegerValue(el, "promotionID");
        promotionText = XMLParserUtil.getTextValue(el, "promotionText");
        promotionURL = XMLParserUtil.getTextValue(el,"promotionURL");
        promotionThumbnailURL = XMLParserUtil.getTextValue(el,"promotionThumbnailURL");
	}
		
	public int getPromotionID() {
		return promotionID;
	}

	public void setPromotionID(int promotionID) {
		this.promotionID = promotionID;
	}
	
	public int getPromotionFrequency()
	{
		return promotionFrequency;
	}
	
	public void setPromotionFrequency(int promotionFrequency)
	{
		this.promotionFrequency = promotionFrequency;
	}
	
	public void setPromotionText(String promotionText)
	{
		this.promotionText = promotionText;
	}
	
	public String getPromotionText()
	{
		return promotionText;
	}
	
	public void setPromotionURL(String promotionURL)
	{
		this.promotionURL = promotionURL;
	}
	
	public String getPromotionURL()
	{
		return promotionURL;
	}
	
	public void setPromotionThumbnailURL(String promotionThumbnailURL)
	{
		this.promotionThumbnailURL = promotionThumbnailURL;
	}
	
	public String getPromotionThumbnailURL()
	{
		return promotionThumbnailURL;
	}
}
