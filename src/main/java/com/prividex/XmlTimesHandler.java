/*
 * Collects the frame times of a map layer's inventory XML into an RSSFeed, one RSSItem per time
 * element, whose text is set with setTime. Element text is gathered by characters between a start
 * tag and its end tag.
 */
package com.prividex;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTimesHandler extends DefaultHandler{

	RSSFeed _feed;
	StringBuffer chars = new StringBuffer();

	XmlTimesHandler(){
	}

	RSSFeed getFeed(){
		return this._feed;
	}

	@Override
    public void startDocument() throws SAXException {
        this._feed = new RSSFeed();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes atts) {
        chars = new StringBuffer();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException{
    	if(localName.equalsIgnoreCase("time")){
    		RSSItem item = new RSSItem();
    		item.setTime(this.chars.toString().trim());
    		this._feed.addItem(item);
    	}
    }

    @Override
    public void characters(char ch[], int start, int length) {
    	chars.append(new String(ch, start, length));
    }
}
