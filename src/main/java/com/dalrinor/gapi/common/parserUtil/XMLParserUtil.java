/*
 * Static helpers that read typed values from DOM elements. The attribute readers take the named
 * attribute. The text readers (getIntegerValue, getLoongValue, getFlooatValue) first gather text
 * through getTextValue. A null element or a failed parse is logged through GapiLog and turned into
 * a default: an empty string, 0 or false, except that getIntValueForUserMessage returns -1 when
 * parsing fails. getNodeTrimValue and getNodeValue work on nodes rather than elements and return
 * null when they find no value.
 */
package com.dalrinor.gapi.common.parserUtil;

import com.dalrinor.gapi.common.logger.GapiLog;

import java.math.BigDecimal;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public  class XMLParserUtil {

	/**
	 * An absent attribute gives an empty string from getAttribute. Any other value comes back with
	 * surrounding whitespace trimmed.
	 */
	public static String getStrValue(Element element, String tagName){
		String attrValue = "";
		if(element!=null){
			try {
				String attrText = element.getAttribute(tagName);
				attrValue =(attrText!=null)? attrText.trim(): "";
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
				attrValue = "";
			}
		}
		return attrValue;
	}
	/**use for parsing interger value*/
	public static int getIntValue(Element element, String tagName) {
		double attrValue = 0;
		if(element != null) {
			try {
				String attrText = element.getAttribute(tagName);
				if(attrText != null && !attrText.equals("")) {
					attrValue =Double.parseDouble(attrText);
				}
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
			}
		}
		return (int) attrValue;
	}
	/**use for parsing interger value*/
	public static int getIntValueForUserMessage(Element element, String tagName) {
		float attrValue = 0;
		if(element!=null){
			try {
				String attrText = element.getAttribute(tagName);
				if(attrText!=null && !attrText.equals("")){
					attrValue =Float.parseFloat(attrText);
				}
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
				attrValue = -1;
			}
		}
		return (int)attrValue;
	}
	/**use for parsing float value*/
	public static float getFloatValue(Element element, String tagName){
		float attrValue = 0.0f;
		if(element!=null){
			try {
				String attrText = element.getAttribute(tagName);
				if(attrText !=null && !attrText.equals("")){
					attrValue = Float.parseFloat(attrText.trim());
				}
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
				attrValue = 0.0f;
			}
		}

		return attrValue;
	}
	/**use for parsing double value*/
	public static double getDoubleValue(Element element, String tagName){
		double attrValue = 0.0;
		if(element!=null){
			try {
				String attrText = element.getAttribute(tagName);
				if(attrText !=null && !attrText.equals("")){
					attrValue = Double.parseDouble(attrText.trim());
				}
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
				attrValue = 0.0;
			}
		}

		return attrValue;
	}
	/**use for parsing long value*/
	public static Long getLongValue(Element element, String tagName) {
		// Parsing through BigDecimal accepts decimal text and drops the fraction, so "12.7" gives
		// 12. Any exception returns 0 at once.
		long attrValue = 0;
		if(element != null) {
			try {
				String attrText = element.getAttribute(tagName);
				if(attrText!=null && !attrText.equals(""))
					attrValue = new BigDecimal(attrText.trim()).longValue();
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
				return 0l;
			}
		}
		return attrValue;
	}
	/**use for parsing boolean value*/
	public static Boolean getBooleanValue(Element element,String tagName){
		boolean attrValue = false;
		if(element!=null){
			try {
				String attrText = element.getAttribute(tagName);
				if(attrText!=null && !attrText.equals("")){
					if("false".equalsIgnoreCase(attrText.trim())){
						attrValue = false;
					}else if("true".equalsIgnoreCase(attrText.trim())){
						attrValue = true;
					}else if("".equalsIgnoreCase(attrText.trim())){
						attrValue = false;
					}else if(Integer.parseInt(attrText.trim())== 1){
						attrValue = true;
					}else{
						attrValue = false;
					}
				}
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
				attrValue = false;
			}
		}

		return attrValue;
	}
	/**
	 * Gets the text of the first child element with the given tag name.
	 * 
	 * @param ele,
	 *            tagName
	 * @return TextValue
	 */
	public static String getTextValue(Element ele, String tagName) {
		String textVal = "";
		if (ele != null) {
			try {
				NodeList nl = ele.getElementsByTagName(tagName);
				if (nl != null && nl.getLength() > 0) {
					Element el = (Element) nl.item(0);
					if (el != null) {
						NodeList list = el.getChildNodes();
						if (list != null) {
							int size = list.getLength();
							for (int i = 0; i < size; i++) {
								Node node = list.item(i);
								if(node != null){
									textVal = textVal + node.getNodeValue();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
			}	
		}
		return textVal;
	}// getTextValue
	/**
	 * User for getting Integer value.
	 * 
	 * @param ele,
	 *            tagname
	 * @return IntegerVal
	 */
	public static int getIntegerValue(Element ele, String tagName) {
		int result = 0;
		if (ele != null) {
			try {
				String textValue = XMLParserUtil.getTextValue(ele, tagName);
				if (textValue != null && !textValue.equals("")) {
					result = Integer.parseInt(textValue);
				}
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
				result = 0;
			}
		}

		return result;
	} //getIntegerValue
	/**
	 * use for getting long value
	 * @param ele,
	 * 			tagName
	 * @return long value
	 */
	public static Long getLoongValue(Element ele, String tagName) {
		Long result = 0l;
		if(ele!=null){
			try {
				String textValue = XMLParserUtil.getTextValue(ele, tagName);
				if (textValue != null && !textValue.equals("")) {
					result = Long.parseLong(textValue.trim());
				}
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
				result = 0l;
			}
		}
		return result;
	}
	/**
	 * use for float value
	 * @param ele,
	 * 			tagName
	 * @return float value
	 */
	public static Float getFlooatValue(Element ele, String tagName) {
		float  result = 0.0f;
		if(ele!=null){
			try {
				String textValue = XMLParserUtil.getTextValue(ele, tagName);
				if (textValue != null && !textValue.equals("")) {
					result = Float.parseFloat(textValue);
				}
			} catch (Exception e) {
				GapiLog.e(XMLParserUtil.class.getName(), e);
				result = 0.0f;
			}
		}
		return result;
	}

	/**
	 * Joins the child node values of the list's first element and trims the result. It returns
	 * null when the list has no first item. The list itself must not be null.
	 */
	public static String getNodeTrimValue(NodeList nodeList){
		String returnValue = null;
		Element element = (Element)nodeList.item(0);
		if(element != null){
			NodeList itemNodeList = element.getChildNodes();	
			int length = itemNodeList.getLength();
			StringBuilder value = new StringBuilder(length+1);
			for(int i=0;i<length;i++){
				Node node = itemNodeList.item(i);
				if(node!=null){
					value.append(node.getNodeValue());
				}
			}
			if(value != null && !value.equals("")){
				returnValue  = value.toString().trim();
			}
		}
		return returnValue;
	}

	/**
	 * use for getting value from node
	 * @param node
	 * @return String
	 */
	public static String getNodeValue(Node node) {
		String value = null;
		if (node != null) {
			Node child = node.getFirstChild();
			if (child != null && child.getNodeType() == Node.TEXT_NODE) {
				value = child.getNodeValue();
			}
		}
		return value;
	}
}
