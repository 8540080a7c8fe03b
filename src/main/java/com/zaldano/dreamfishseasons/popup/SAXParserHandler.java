/*
 * A SAX handler that pulls a verified purchase out of the input elements of a parsed page. A
 * hidden marker input turns on status-page mode. While the mode is on, later hidden inputs supply
 * currency type, amount, package price, signature and timestamp as name/value attribute pairs.
 * Once all five are known, a SHA-1 hash of amount, type, timestamp and a fixed string is compared
 * with the signature. On a match, a PurchasedOrder is built and the mode ends. getPurchasedOrder
 * returns null until that happens.
 */
package com.zaldano.dreamfishseasons.popup;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Util;
import com.dalrinor.gapi.inapppurchases.PurchasedOrder;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParserHandler extends DefaultHandler{

	/**
	 * These values persist across elements, so one page can supply them through separate inputs.
	 */
	private String currencyType = null;
	private String currencyAmount = null;
	private String packagePrice = null;
	private String timeStamp = null;
	private String signature = null;
	private PurchasedOrder purchasedOrder = null;
	/**
	 * While this is true, input attributes are scanned for purchase details.
	 */
	private boolean statusPage = false;
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, 
			String localName, 
			String qName, 
			Attributes attributes)
	throws SAXException {

		if(qName.equalsIgnoreCase("input")){
			if (statusPage) {
				// Per element, only attributes after a type="hidden" attribute are read as
				// name/value pairs.
				boolean detailsPage = false;
				for (int index = 0; index < attributes.getLength(); index++) {
					if (qName.equalsIgnoreCase("input")) {
						if (detailsPage) {
							if (attributes.getQName(index)
									.equalsIgnoreCase("name")) {
								if (attributes.getValue(index)
										.equalsIgnoreCase("currencyType")) {
									// The value is taken from the following attribute: with type,
									// name="amount", value="50", index goes from 1 to 2, and the
									// loop resumes at 3.
									index=index+1;
									currencyType = attributes.getValue(index);
								}else if (attributes.getValue(index)
										.equalsIgnoreCase("amount")) {
									index=index+1;
									currencyAmount = attributes.getValue(index);
								}else if (attributes.getValue(index)
										.equalsIgnoreCase("packagePrice")) {
									index=index+1;
									packagePrice = attributes.getValue(index);
								}else if (attributes.getValue(index)
										.equalsIgnoreCase("signature")) {
									index=index+1;
									signature = attributes.getValue(index);
								}else  if (attributes.getValue(index)
										.equalsIgnoreCase("timeStamp")) {
									index=index+1;
									timeStamp = attributes.getValue(index);	
								}
								// Rechecked after every name attribute once all five values are
								// present; after a mismatch, each later one recomputes the hash.
								if (currencyType != null
										&& currencyAmount != null
										&& packagePrice != null
										&& signature != null
										&& timeStamp != null) {
									String clientSignature = null;
									try {
										// With amount "100", type "coins" and timestamp "T", the
										// hashed text is "100coinsT" followed by the fixed string.
										clientSignature = Util
												.generateSHA1Hash(new StringBuilder(
														currencyAmount)
														.append(currencyType)
														.append(timeStamp)
														.append("SHA1_HASH_SALT_PLACEHOLDER")
														.toString());
										if (clientSignature != null) {
											if (clientSignature.equals(signature)) {
												purchasedOrder = new PurchasedOrder(
														currencyType,
														Integer.parseInt(currencyAmount),
														packagePrice);
												// Ending status-page mode stops further scanning, so
												// this order is kept.
												statusPage = false;
											}
										}
									} catch (NoSuchAlgorithmException e) {
										GapiLog.e(
												"startElement(SAXParserHandler)",
												e);
										GapiLog.e(this.getClass().getName(), e);
									} catch (UnsupportedEncodingException e) {
										GapiLog.e(
												"startElement(SAXParserHandler)",
												e);
										GapiLog.e(this.getClass().getName(), e);
									}
								}
							}
						}else{
							if (attributes.getQName(index)
									.equalsIgnoreCase("type")) {
								if (attributes.getValue(index)
										.equalsIgnoreCase("hidden")) {
									detailsPage = true;
								}
							}
						}
					}
				}
			}
			// Runs after the scan above, so the marker input is never read for details. It matches
			// when the first three attributes are type="hidden", the status-page name and
			// value="true", compared case-insensitively.
			if (attributes.getQName(0).equalsIgnoreCase("type")) {
				if (attributes.getValue(0).equalsIgnoreCase("hidden")
						&& attributes.getQName(1).equalsIgnoreCase("name")
						&& attributes.getValue(1).equalsIgnoreCase(
								"paypalStatusPage")
								&& attributes.getQName(2).equalsIgnoreCase("value")
								&& attributes.getValue(2).equalsIgnoreCase("true")) {
					statusPage = true;
				}
			}
		}
	}
	/**
	 * Method <CODE>getPurchasedOrder</CODE>  returns the <CODE>PurchasedOrder<CODE> object
	 * @return PurchasedOrder 
	 * @see com.dalrinor.gapi.inapppurchases.PurchasedOrder
	 **/
	public PurchasedOrder getPurchasedOrder() {
		return purchasedOrder;
	}
}
