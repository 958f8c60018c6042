/*
 * SAX handler that builds an RSSFeed of daily forecast entries from attributes rather than element
 * text. A day start tag stores its dayname attribute, and Temperature and Icon start tags supply
 * max, min and summary for the current item. Each closing day appends the current item and starts
 * a new one until seven items have been added. daysAdded is static, so it is shared by every
 * instance and set back to zero whenever a new handler is constructed.
 */
package com.brasalix;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDailyHandler extends DefaultHandler
{

    // =========================================================== 
    // Fields 
    // =========================================================== 
    
    final int RSS_TITLE         = 1;
    final int RSS_LINK          = 2;
    final int RSS_DESCRIPTION   = 3;
    final int RSS_CATEGORY      = 4;
    final int RSS_PUBDATE       = 5;
    final int RSS_STORY = 6;
    
    
    int depth = 0;
    int currentstate = 0;

    
    RSSFeed _feed;
    RSSItem _item;
    static int daysAdded;
    
    StringBuffer chars = new StringBuffer(); 

    XmlDailyHandler()
    {
        daysAdded = 0;
    }

    // =========================================================== 
    // Getter & Setter 
    // =========================================================== 
    
    RSSFeed getFeed()
    {
        return _feed;
    }
    
    // =========================================================== 
    // Methods 
    // =========================================================== 
    @Override 
    public void startDocument() throws SAXException 
    { 
        this._feed = new RSSFeed();
        this._item = new RSSItem();
    } 
    
    @Override 
    public void endDocument() throws SAXException 
    {
        // Nothing to do
    }
    
    String _lastElementName="";
    boolean bFoundChannel=false;
    @Override 
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
    {
        chars = new StringBuffer();
        
        // Values are read at start tags, so a day's entry gets the Temperature and Icon tags
        // opened before that day closes; atts.getValue returns null when an attribute is absent.
        if (localName.equalsIgnoreCase("day"))
        	_item.setDay(atts.getValue("dayname"));
        
        if (localName.equalsIgnoreCase("Temperature"))
        {
        	_item.setMax(atts.getValue("max"));
        	_item.setMin(atts.getValue("min"));
        }
        
        if (localName.equalsIgnoreCase("Icon"))
        {
        	_item.setIcon(atts.getValue("summary"));
        }
    }
    /** Gets be called on closing tags like: 
     * </tag> */
    @Override 
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
    { 
    	if (!localName.equals("dailysummary"))
		{
	        if (localName.equalsIgnoreCase("day")) 
	        {
	        	// Caps the feed at seven entries: with ten day elements, the first seven closings
	        	// add items and the last three add nothing.
	        	if ( daysAdded < 7)
	        	{
					_feed.addItem(_item);
					daysAdded++;
					_item = new RSSItem();
	        	}
			}
       }
    } 
    @Override 
    public void characters(char ch[], int start, int length) 
    {
        chars.append(new String(ch, start, length));
    } 
}
