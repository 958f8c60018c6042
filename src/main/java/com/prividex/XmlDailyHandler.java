/*
 * Turns daily-summary forecast XML into an RSSFeed holding at most seven RSSItem days. Values come
 * from attributes as start tags open: day name, max and min temperature and icon summary go onto
 * the pending item. When a day element closes, that item joins the feed and a new one starts. Text
 * gathered by characters is never read.
 */
package com.prividex;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDailyHandler extends DefaultHandler{

	RSSFeed _feed;
	RSSItem _item;
	StringBuffer chars = new StringBuffer();
	String _lastElementName = "";
	boolean bFoundChannel = false;
	/**
	 * Static, so every instance shares this count, and it resets only when a new handler is
	 * constructed.
	 */
	static int daysAdded;
	
	final int RSS_TITLE = 1;
    final int RSS_LINK = 2;
    final int RSS_DESCRIPTION = 3;
    final int RSS_CATEGORY = 4;
    final int RSS_PUBDATE = 5;
    final int RSS_STORY = 6;
    
    int depth = 0;
	
    
    int currentstate = 0;
	
	XmlDailyHandler(){
		daysAdded = 0;
	}
	
	RSSFeed getFeed(){
		return this._feed;
	}
	
	@Override
    public void startDocument() throws SAXException {
        this._feed = new RSSFeed();
        this._item = new RSSItem();
    }
 
    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes atts) {
        chars = new StringBuffer();

        if (localName.equalsIgnoreCase("day")) {
        	// SAX getValue returns null for a missing attribute, and that null is passed to the
        	// setter.
        	this._item.setDay(atts.getValue("dayname"));
        }
        
        if (localName.equalsIgnoreCase("Temperature")) {
        	this._item.setMax(atts.getValue("max"));
        	this._item.setMin(atts.getValue("min"));
        }
        
        if (localName.equalsIgnoreCase("Icon")) {
        	this._item.setIcon(atts.getValue("summary"));
        }

        
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException{
    	
    	if(!localName.equals("dailysummary")){
    		
    		if(localName.equalsIgnoreCase("day")){
    			// After seven days no new item is created, so later days' attributes overwrite the
    			// pending item that is never added; nine day elements still give seven items.
    			if(daysAdded<7){
	    			this._feed.addItem(this._item);
	    			daysAdded++;
	        		this._item = new RSSItem();
    			}
        	}
    		
    	}
    	
    }
 
    @Override
    public void characters(char ch[], int start, int length) {
        //pulls the contents of the xml tags.
    	chars.append(new String(ch, start, length));
    }
}
