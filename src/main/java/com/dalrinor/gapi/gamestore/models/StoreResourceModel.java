/*
 * Describes one resource of a store item, filled from the attributes of a SAX tag by parseTag or
 * through the setters. The type attribute is stored as a small byte code, and getType maps the
 * code back to its name.
 */
package com.dalrinor.gapi.gamestore.models;

import com.dalrinor.gapi.common.util.GapiStringCache;

import org.xml.sax.AttributeList;

public class StoreResourceModel 
{
	public String id="";
	public String name="";
	/**
	 * -1 means no recognised type has been parsed, and getType returns "" for it.
	 */
	public byte type=-1;
	public String fileType="";
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		// Codes 1 to 4 map back to the names parseTag accepts; any other code, such as 9 given
		// through setType, yields "unknown".
		final String result=type==-1?"":
			type==1?"thumb":
				type==2?"default_zip":
					type==3?"ipad_zip":
						type==4?"android_zip":
							"unknown";
		return result;
	}
	
	public String getFileType() {
		return fileType;
	}
	/**
	 * method which parsed the resources models attributes and its tags.
	 * @param tagName name of the resource model tag
	 * @param attrs Attributes of the resource model tagName 
	 * 
	 */
	public void parseTag(String tagName, AttributeList attrs) {
		
		id = GapiStringCache.getCachedString(attrs.getValue("id"));
		
		name = GapiStringCache.getCachedString(attrs.getValue("name"));
		
		fileType = GapiStringCache.getCachedString(attrs.getValue("filetype"));
		
		String typeName = attrs.getValue("type");
				
		// A missing type attribute gives null here and equals then throws. An unrecognised name
		// leaves type as it was, so a reused object keeps its earlier code.
		if(typeName.equals("thumb"))
			type = 1;
		else if(typeName.equals("default_zip"))
		    type=2;
		else if(typeName.equals("ipad_zip"))
			type=3;
		else if(typeName.equals("android_zip"))
			type=4;
		
	}
	
	
	public void setId(String val)
	{
		id=val;
	}
	
	public void setName(String val)
	{
		name=val;
	}
	public void setType(byte val)
	{
		type=val;
	}
	public void setFileType(String val)
	{
		fileType=val;
	}
}
