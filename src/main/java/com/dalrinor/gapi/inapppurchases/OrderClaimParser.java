/*
 * Parses an order claim XML reply, checks its signature, and reports a PurchasedOrder or a failure
 * to an OrderClaimListener. When the gco-claim-response status is OK, it reads the signature,
 * currency type, timestamp, currency amount and package price into fields. It then recomputes a
 * hash from amount, type, timestamp and the config's secretKey2, and succeeds only when that hash
 * equals the server signature. Other statuses report the first message element's text, and any
 * exception reports an empty failure string.
 */
package com.dalrinor.gapi.inapppurchases;

import android.content.Context;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;
import com.dalrinor.gapi.common.util.Util;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrderClaimParser {
	XMLParser xmlParser = null;
	/**
	 * Parsed values live in fields, so each parser instance should handle one response;
	 * OrderClaimWebFetcherListener creates one per reply.
	 */
	private String timeStamp = "";
	private String serverSignature = "";
	private String currencyType = "";
	private int currencyAmount = 0;
	private String amount = "";

	/**
	 * Both arguments are ignored.
	 */
	public OrderClaimParser(String game, Context context) {

	}

	public void parseXmlResponse(InputStream inputStream,
			OrderClaimListener listener) {
		String status = "";
		try {
			xmlParser = new XMLParser(inputStream);
			NodeList statusNode = xmlParser.getDocument().getElementsByTagName(
					"gco-claim-response");
			if (statusNode != null) {
				Element element = (Element) statusNode.item(0);
				status = XMLParserUtil.getStrValue(element, "status");
			}
			// OK is matched ignoring case.
			if (status.equalsIgnoreCase("OK")) {
				// getting server signature value...
				NodeList serverSignatureNode = xmlParser.getDocument()
						.getElementsByTagName("signature");
				if (serverSignatureNode != null) {
					Element element = (Element) serverSignatureNode.item(0);
					// With no signature element, serverSignature keeps its empty starting value.
					if (element != null) {
						serverSignature = XMLParserUtil.getTextValue(element,
								"signature");
					}
				}

				NodeList currencyTypeNode = xmlParser.getDocument()
						.getElementsByTagName("currency-type");
				if (currencyTypeNode != null) {
					Element element = (Element) currencyTypeNode.item(0);
					currencyType = XMLParserUtil.getTextValue(element,
							"currency-type");
				}

				// getting timestamp value...
				NodeList timeStampNode = xmlParser.getDocument()
						.getElementsByTagName("timestamp");
				if (timeStampNode != null) {
					Element element = (Element) timeStampNode.item(0);
					timeStamp = XMLParserUtil.getTextValue(element, "timestamp");
				}

				// getting currency amount here....
				NodeList currencyAmountNode = xmlParser.getDocument()
						.getElementsByTagName("currency-amount");
				if (currencyAmountNode != null) {
					Element element = (Element) currencyAmountNode.item(0);
					// A missing amount leaves 0, and the int enters the hash as decimal text.
					currencyAmount = XMLParserUtil.getIntegerValue(element,
							"currency-amount");
				}

				// getting package price here....
				NodeList amountNode = xmlParser.getDocument()
						.getElementsByTagName("package-price");
				if (amountNode != null) {
					Element element = (Element) amountNode.item(0);
					amount = XMLParserUtil.getTextValue(element, "package-price");
				}

				// Example: amount 100, type "buck", timestamp "1700" and key K are hashed as
				// "100buck1700K".
				String stringToBeHashed = currencyAmount + currencyType
						+ timeStamp + GapiConfig.getInstance().secretKey2;

				// verify the server signature before handing the order to the application.
				String signature = Util.generateSHA1Hash(stringToBeHashed);
				if (signature.equals(serverSignature)) {
					PurchasedOrder purchasedOrder = null;
					purchasedOrder = new PurchasedOrder(
							"", currencyAmount,amount);
					// bucks or coins.
					if (currencyType.equals("buck")) {
						purchasedOrder.setCurrencyType("bucks");
					} else {
						purchasedOrder.setCurrencyType("coins");
					}
					// number of bucks or coins.
					purchasedOrder.setCurrencyAmount(currencyAmount);
					if (listener != null) {
						listener.onSuccess(purchasedOrder);
					}
				} else {
					if (listener != null) {
						// A signature mismatch reports an empty failure string, the same as a
						// parse error.
						listener.onFailure("");
					}
				}
			} else {
				// Any status other than OK takes this path; if there is no message element, the
				// listener gets no call.
				NodeList ErrorMessageNode = xmlParser.getDocument()
						.getElementsByTagName("message");
				if (ErrorMessageNode != null) {
					Element element = (Element) ErrorMessageNode.item(0);
					String errorMessage = XMLParserUtil.getTextValue(element,
							"message");
					if (listener != null) {
						listener.onFailure(errorMessage);
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e(OrderClaimParser.class.getName(), e);
			// Parse and hash exceptions are reported as an empty failure string.
			if (listener != null) {
				listener.onFailure("");
			}
		}
	}
}
