/*
 * Parses a purchase response stream with SAX into a PurchasedOrder, using SAXParserHandler to
 * collect the result. External entities are turned off where the parser supports it. Errors are
 * logged rather than thrown, and the stream is closed in every case.
 */
package com.zaldano.dreamfishseasons.popup;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class HTMLParser 
{
	public HTMLParser() 
	{
		
	}
	

	/**
	 * Returns null only when the parser could not be created; if parsing fails partway, it returns
	 * whatever the handler has gathered by then.
	 */
	public PurchasedOrder parserHTML(InputStream inputStream)
	{
		SAXParserHandler mHandler = null;
		try 
		{
			SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
			// Keep external entities out of the parsed document where the parser supports it
			try
			{
				mSAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mSAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
			}
			SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
			mHandler = new SAXParserHandler();
			mSAXParser.parse(inputStream, mHandler);
		} 
		catch (Exception mException) 
		{
			GapiLog.e(this.getClass().getName(), mException);
		}
		finally
		{
			try
			{
				if(inputStream != null)
					inputStream.close();
			}
			catch(IOException ex)
			{
				GapiLog.e("parserHTML(HTMLParser)",ex);
			}
		}
		
		PurchasedOrder mPurchasedOrder = null;
		if(mHandler != null)
			mPurchasedOrder = mHandler.getPurchasedOrder();
		
		return mPurchasedOrder;
	}

}
