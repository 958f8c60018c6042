/*
 * A SAX handler that turns a current-conditions document into RSSFeed items. Character data is
 * buffered per element, and at each element end the buffer is stored in the matching field of the
 * item being built, matched by local name without regard to case. The end of each
 * reporting-station closes the current item, adds it to the feed and starts a new one. The feed
 * and the first item are created in startDocument, so getFeed returns null until a parse has
 * begun.
 */
package com.prividex;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {
	RSSFeed _feed;

	RSSItem _item;

	/**
	 * Reset at each startElement, so it only holds text seen since the most recent opening tag. A
	 * parent's end therefore sees only the text from its last child's start onward.
	 */
	StringBuffer chars = new StringBuffer();

	String _lastElementName = "";

	boolean bFoundChannel = false;

	final int RSS_TITLE = 1;

	final int RSS_LINK = 2;

	final int RSS_DESCRIPTION = 3;

	final int RSS_CATEGORY = 4;

	final int RSS_PUBDATE = 5;

	final int RSS_STORY = 6;

	int depth = 0;

	int currentstate = 0;

	RSSHandler() {
	}

	RSSFeed getFeed() {
		return _feed;
	}

	public void startDocument() throws SAXException {
		_feed = new RSSFeed();
		_item = new RSSItem();
	}

	public void endDocument() throws SAXException {

	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		chars = new StringBuffer();

	}

	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		// The current-conditions name is matched case-sensitively and changes nothing. image, also
		// matched case-sensitively, copies the item's title and description up to the feed.
		if (!localName.equals("current-conditions")) {
			if (localName.equals("image")) {
				_feed.setTitle(_item.getTitle());
				_feed.setDescription(_item.getDescription());
			} else
				if (localName.equalsIgnoreCase("title")) {
					Log.d("LOGGING RSS XML",
					"Setting article title: " + chars.toString());
					_item.setTitle(chars.toString());
				} else if (localName.equalsIgnoreCase("description")) {
					Log.d("LOGGING RSS XML",
					"Setting article description: " + chars.toString());
					_item.setDescription(chars.toString());
				} else if (localName.equalsIgnoreCase("dateabbr")) {
					Log.d("LOGGING RSS XML",
					"Setting article published date: " + chars.toString());
					_item.setDateAbbr(chars.toString());
				} else if (localName.equalsIgnoreCase("city")) {
					Log.d("LOGGING RSS XML",
					"Setting article published date: " + chars.toString());
					_item.setCity(chars.toString());
				} else if (localName.equalsIgnoreCase("state-abbr")) {
					Log.d("LOGGING RSS XML",
					"Setting article published date: " + chars.toString());
					_item.setStateAbbr(chars.toString());
				} else if (localName.equalsIgnoreCase("temperature")) {
					Log.d("LOGGING RSS XML",
					"Setting article published date: " + chars.toString());
					_item.setCurTemp(chars.toString());
				} else if (localName.equalsIgnoreCase("sky-conditions")) {
					Log.d("LOGGING RSS XML",
					"Setting article published date: " + chars.toString());
					_item.setSkyCondition(chars.toString());
				} else if (localName.equalsIgnoreCase("icon-select")) {
					Log.d("LOGGING RSS XML",
					"Setting article published date: " + chars.toString());
					_item.setIcon(chars.toString());
				} else if (!localName.equalsIgnoreCase("item") && localName.equalsIgnoreCase("link")) {
					Log.d("LOGGING RSS XML",
					"Setting article link url: " + chars.toString());
					_item.setLink(chars.toString());
				}
				// This check sits outside the chain above. Fields that end after the last
				// reporting-station go into a new item, which is added only if another
				// reporting-station ends.
				if (localName.equalsIgnoreCase("reporting-station")) {
					_feed.addItem(_item);
					_item = new RSSItem();
				}
		}
	}

	/**
	 * SAX may split one text run over several calls, so the text is appended rather than assigned.
	 */
	public void characters(char ch[], int start, int length) {
		chars.append(new String(ch, start, length));
	}
}
