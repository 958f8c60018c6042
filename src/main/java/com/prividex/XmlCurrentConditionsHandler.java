/*
 * Collects current-conditions weather XML into an RSSFeed of RSSItem records through SAX
 * callbacks. startDocument creates a fresh feed and pending item, startElement empties the text
 * buffer, characters appends element text to it, and endElement copies that text into the pending
 * item's field that matches the closing tag. When a reporting-station element closes, the pending
 * item joins the feed and a blank one replaces it, so each reporting station yields one item.
 * getFeed returns null until startDocument has run.
 */
package com.prividex;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlCurrentConditionsHandler extends DefaultHandler{

	RSSFeed _feed;
	RSSItem _item;
	StringBuffer chars = new StringBuffer();
	String _lastElementName = "";
	boolean bFoundChannel = false;
	int depth = 0;
	
	
	int currentstate = 0;
	
	XmlCurrentConditionsHandler(){
		//Handler constructor...
		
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
        // Resetting here means endElement sees only text gathered since the latest start tag,
        // which for a leaf element is exactly its content.
        chars = new StringBuffer();
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException{
    	
    	// This root check is case-sensitive while the tag matches below ignore case; a closing
    	// current-conditions element changes nothing.
    	if(!localName.equals("current-conditions")){
    		
    		if (localName.equalsIgnoreCase("dateabbr")) {
				Log.d("LOGGING RSS XML", "Setting article published date: " + this.chars.toString());
				this._item.setDateAbbr(this.chars.toString());
			}  else if (localName.equalsIgnoreCase("time")) {
				Log.d("LOGGING RSS XML", "Setting article published date: " + this.chars.toString());
				this._item.setCurTime(this.chars.toString());
			} else if (localName.equalsIgnoreCase("city")) {
				Log.d("LOGGING RSS XML", "Setting article published date: " + this.chars.toString());
				this._item.setCity(this.chars.toString());
			} else if (localName.equalsIgnoreCase("state-abbr")) {
				Log.d("LOGGING RSS XML", "Setting article published date: " + this.chars.toString());
				this._item.setStateAbbr(this.chars.toString());
			} else if (localName.equalsIgnoreCase("temperature")) {
				Log.d("LOGGING RSS XML", "Setting article published date: " + this.chars.toString());
				this._item.setCurTemp(this.chars.toString());
			} else if (localName.equalsIgnoreCase("sky-conditions")) {
				Log.d("LOGGING RSS XML", "Setting article published date: " + this.chars.toString());
				this._item.setSkyCondition(this.chars.toString());
			} else if (localName.equalsIgnoreCase("icon-select")) {
				Log.d("LOGGING RSS XML", "Setting article published date: " + this.chars.toString());
				this._item.setIcon(this.chars.toString());
			} 
    		        		
    		// Checked after the setters, so fields whose tags close before reporting-station
    		// closes, for example city and temperature, land in the item added here. Tags closing
    		// afterwards fill the next item.
    		if(localName.equalsIgnoreCase("reporting-station")){
        		this._feed.addItem(this._item);
        		this._item = new RSSItem();
        		
        	}
    		
    	}
    	
    }
 
    @Override
    public void characters(char ch[], int start, int length) {
        //pulls the contents of the xml tags.
    	chars.append(new String(ch, start, length));
    }

}
