/*
 * SAX handler that turns a current-conditions document into an RSSFeed with one RSSItem per
 * reporting-station element. Text between tags is gathered in chars; when dateabbr, city,
 * state-abbr, temperature, sky-conditions or icon-select closes, that text is stored on the
 * current item. When reporting-station closes, the item is added to the feed and replaced with a
 * new one. startDocument creates the feed, so getFeed returns null until a parse has started.
 */
package com.brasalix;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlCurrentConditionsHandler extends DefaultHandler
{

    // =========================================================== 
    // Fields 
    // =========================================================== 
    
    int depth = 0;
    int currentstate = 0;

    RSSFeed _feed;
    RSSItem _item;
    
    /**
     * Reset at every start tag and appended to by characters, so at a leaf element's end tag it
     * holds exactly that element's text.
     */
    StringBuffer chars = new StringBuffer(); 

    XmlCurrentConditionsHandler()
    {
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
        // A fresh feed and item per document, so each parse starts with no items.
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
    }
    /** Gets be called on closing tags like: 
     * </tag> */
    @Override 
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
    { 
    	// Closing current-conditions tags are ignored; this test is case-sensitive while the name
    	// checks below ignore case.
    	if (!localName.equals("current-conditions"))
		{
	        if (localName.equalsIgnoreCase("dateabbr")) 
	        {
				Log.d("LOGGING RSS XML", "Setting article published date: "+chars.toString());
				_item.setDateAbbr(chars.toString());
			}
	        else if (localName.equalsIgnoreCase("city")) 
	        {
				Log.d("LOGGING RSS XML", "Setting article published date: "+chars.toString());
				_item.setCity(chars.toString());
			}
	        else if (localName.equalsIgnoreCase("state-abbr")) 
	        {
				Log.d("LOGGING RSS XML", "Setting article published date: "+chars.toString());
				_item.setStateAbbr(chars.toString());
			}
	        else if (localName.equalsIgnoreCase("temperature")) 
	        {
				Log.d("LOGGING RSS XML", "Setting article published date: "+chars.toString());
				_item.setCurTemp(chars.toString());
			}
	        else if (localName.equalsIgnoreCase("sky-conditions")) 
	        {
				Log.d("LOGGING RSS XML", "Setting article published date: "+chars.toString());
				_item.setSkyCondition(chars.toString());
			}
	        else if (localName.equalsIgnoreCase("icon-select")) 
	        {
				Log.d("LOGGING RSS XML", "Setting article published date: "+chars.toString());
				_item.setIcon(chars.toString());
			}
			// Outside the else-if chain. A station's fields must close before its
			// reporting-station tag to land on the item added here; fields closing after it go to
			// the next item, which is added only at the next reporting-station close.
			if (localName.equalsIgnoreCase("reporting-station"))
	        {
	              _feed.addItem(_item);
	              _item = new RSSItem();
	        }
       }
    } 
    @Override 
    public void characters(char ch[], int start, int length) 
    {
        // The parser may split one text node across calls, so fragments are appended.
        chars.append(new String(ch, start, length));
    } 
}
