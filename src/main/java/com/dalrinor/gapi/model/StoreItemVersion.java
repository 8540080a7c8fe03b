/*
 * Reads eight float values, one for each store category such as jobs, roads and decorations, from
 * the first storeItemVersion element of the parsed document. Each value is exposed through a
 * getter and setter pair.
 */
package com.dalrinor.gapi.model;

import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;

import org.w3c.dom.Element;

public class StoreItemVersion {

	private float jobs;
	private float currency;
	private float funBuildings;
	private float residentials;
	private float factories;
	private float roads;
	private float decorations;
	private float expand;

	public StoreItemVersion(XMLParser xmlParser) 
	{
		// As with Currency and Promotion, the parser has to be non-null, and the search covers the
		// whole document, so an element with this tag counts wherever it is nested.
		Element el = (Element) xmlParser.getDocument().getElementsByTagName("storeItemVersion").item(0);
		jobs = XMLParserUtil.getFlooatValue(el, "jobs");
		currency = XMLParserUtil.getFlooatValue(el, "currency");
		// The XML tag names are all lower case, so funBuildings comes from the funbuildings tag;
		// renaming a field does not change the tag it is read from.
		funBuildings = XMLParserUtil.getFlooatValue(el, "funbuildings");
		residentials = XMLParserUtil.getFlooatValue(el, "residentials");
		factories = XMLParserUtil.getFlooatValue(el, "factories");
		roads = XMLParserUtil.getFlooatValue(el, "roads");
		decorations = XMLParserUtil.getFlooatValue(el, "decorations");
		expand = XMLParserUtil.getFlooatValue(el, "expand");
	}

	public float getJobs() {
		return jobs;
	}

	public void setJobs(float jobs) {
		this.jobs = jobs;
	}

	public float getCurrency() {
		return currency;
	}

	public void setCurrency(float currency) {
		this.currency = currency;
	}

	public float getDecorations() {
		return decorations;
	}

	public void setDecorations(float decoration) {
		this.decorations = decoration;
	}

	public float getRoads() {
		return roads;
	}

	public void setRoads(float roads) {
		this.roads = roads;
	}

	public float getFactories() {
		return factories;
	}

	public void setFactories(float factories) {
		this.factories = factories;
	}

	public float getResidentials() {
		return residentials;
	}

	public void setResidentials(float residentials) {
		this.residentials = residentials;
	}

	public float getFunBuildings() {
		return funBuildings;
	}

	public void setFunBuildings(float funBuildings) {
		this.funBuildings = funBuildings;
	}

	public float getExpand() {
		return expand;
	}

	public void setExpand(float expand) {
		this.expand = expand;
	}

}
