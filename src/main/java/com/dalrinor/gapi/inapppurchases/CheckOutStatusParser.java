/*
 * Parses a checkout status XML reply and reports the result to a CheckOutStatusListener. The
 * status text of the gco-checkout-status-response element picks the branch. AVAILABLE turns
 * checkout elements into Orders. NOT-AVAILABLE reports onFailure with that word, and ERROR reports
 * it with the server's message text. Any exception during parsing reports onFailure with an empty
 * string.
 */
package com.dalrinor.gapi.inapppurchases;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckOutStatusParser {
	XMLParser xmlParser = null;

	public CheckOutStatusParser() {

	}

	public void parseXmlResponse(InputStream inputStream,
			CheckOutStatusListener listener) {
		// A status other than the three handled values matches no branch, so the listener gets no
		// call.
		String status = "";
		try {
			xmlParser = new XMLParser(inputStream);
			NodeList packageLayoutList = xmlParser.getDocument()
					.getElementsByTagName("gco-checkout-status-response");
			if (packageLayoutList != null) {
				// Only the first response element is read.
				Element element = (Element) packageLayoutList.item(0);
				status = XMLParserUtil.getStrValue(element, "status");
			}
			if (status.equalsIgnoreCase("AVAILABLE")) {
				NodeList checkOutNodeList = xmlParser.getDocument()
						.getElementsByTagName("checkout");
				if (checkOutNodeList != null) {
					int length = checkOutNodeList.getLength();
					// The list can hold fewer orders than there are checkouts, because statuses
					// other than PENDING or READY are skipped.
					ArrayList<Order> orders = new ArrayList<Order>(length);
					for (int i = 0; i < length; i++) {
						Element subChileElement = (Element) checkOutNodeList
								.item(i);
						if (subChileElement != null) {
							String orderStatus = XMLParserUtil.getStrValue(
									subChileElement, "status");
							if (orderStatus
									.equalsIgnoreCase(Order.PENDING)) {
								// Pending orders carry an empty url.
								Order order = new Order(Order.PENDING, "");
								orders.add(order);
								continue;
							}
							// a ready checkout becomes a claimable order carrying its claim url
							if (orderStatus
									.equalsIgnoreCase("READY")) {
								NodeList orderReadyNodeList = subChileElement.getChildNodes();	
								// The claim url is read from the checkout element's child nodes
								// through getNodeTrimValue.
								Order order = new Order(Order.CLAIM, XMLParserUtil.getNodeTrimValue(orderReadyNodeList));								
								orders.add(order);
								continue;
							}
						}
					}
					if (listener != null) {
						// An AVAILABLE reply with no checkout elements still reports onSuccess,
						// with an empty list.
						listener.onSuccess(orders);
					}
				} else {
					if (listener != null) {
						listener.onFailure("");
					}
				}

			} else if (status.equalsIgnoreCase("NOT-AVAILABLE")){
				if (listener != null) {
					listener.onFailure("NOT-AVAILABLE");
				}
			} else if (status.equalsIgnoreCase("ERROR")){
				// The error text comes from the first message element.
				NodeList ErrorMessageNode = xmlParser.getDocument()
						.getElementsByTagName("message");
				if (ErrorMessageNode != null) {
					Element element = (Element) ErrorMessageNode.item(0);
					String errorMessage = XMLParserUtil.getTextValue(element, "message");
					if (listener != null) {
						listener.onFailure(errorMessage);
					}
				}else{
					if (listener != null) {
						listener.onFailure("");
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e(CheckOutStatusParser.class.getName(), e);
			// Parse and cast failures are reported the same way as other failures, with an empty
			// string.
			if (listener != null) {
				listener.onFailure("");
			}
		}

	}
}
