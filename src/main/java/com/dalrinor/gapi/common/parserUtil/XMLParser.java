/*
 * Parses an XML input stream into a DOM Document once, in the constructor, and keeps it for
 * callers to read or replace through the getter and setter. Entity-reference expansion and
 * external general and parameter entities are switched off on the factory before the builder is
 * made. If the factory rejects those settings, the error is only logged and parsing continues.
 * Parse, I/O and configuration errors are logged and then rethrown, so a constructor that returns
 * has parsed the stream.
 */
package com.dalrinor.gapi.common.parserUtil;

import com.dalrinor.gapi.common.logger.GapiLog;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

	/**Parsing XML*/
	private Document doc = null;

	/**
	 * @param is
	 * @throws Exception
	 */
	public XMLParser(InputStream is) throws Exception {
		InputSource ip =  new InputSource(is);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed document
		dbf.setExpandEntityReferences(false);
		// These settings must be made before newDocumentBuilder, because the builder takes its
		// configuration from the factory when it is created.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			GapiLog.e(XMLParser.class.getName(), e);
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(ip);
		}catch (IOException ioException) {
			GapiLog.e(XMLParser.class.getName(), ioException);
			throw ioException;
		} catch (ParserConfigurationException e) {
			GapiLog.e(XMLParser.class.getName(), e);
			throw e;
		} catch (SAXException e) {
			GapiLog.e(XMLParser.class.getName(), e);
			throw e;
		}
	}

	/**
	 * @return doc
	 */
	public Document getDocument() {
		return doc;
	}

	/**
	 * @param doc
	 */
	public void setDocument(Document doc) {
		this.doc = doc;
	}

}//XMLParser
