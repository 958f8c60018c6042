/*
 * Holds one parsed feed (title, pubdate, description and an ordered item list) and offers three
 * fetchers. Each fetcher downloads a URL with HttpURLConnection and parses it with a SAX reader
 * into a new RSSFeed. The fetchers differ only in the content handler used (daily, current
 * conditions or times), whose getFeed supplies the result; the instance that calls a fetcher is
 * left unchanged. External entities resolve to empty input, and any exception on the way makes the
 * fetcher return null.
 */
package com.prividex;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RSSFeed {
	// resolves every external entity to empty input
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	private String _title = null;
	private String _pubdate = null;
	private String _description = null;
	/**
	 * Kept equal to the list size by addItem and clearItems, which are the only methods here that
	 * change the list.
	 */
	private int _itemcount = 0;
	private List<RSSItem> _itemlist;
	
	public RSSFeed(){
		_itemlist = new Vector<RSSItem>(0);
	}
	
	/**
	 * Returns the count after adding, for example 1 for the first item.
	 */
	int addItem(RSSItem item){
		_itemlist.add(item);
		_itemcount++;
		return _itemcount;
	}
	
	/**
	 * List.get throws IndexOutOfBoundsException when location is out of range, for example
	 * getItem(0) on an empty feed.
	 */
	public RSSItem getItem(int location){
		return _itemlist.get(location);
	}
	
	/**
	 * Returns the live Vector, so changes the caller makes go straight into this feed without
	 * updating _itemcount.
	 */
	List getAllItems(){
		return _itemlist;
	}
	
	void clearItems(){
		_itemlist.clear();
		_itemcount = 0;
	}
	
	public int getItemCount(){
		return _itemcount;
	}
	
	void setTitle(String title){
		_title = title;
	}
	
	void setPubDate(String pubdate){
		_pubdate = pubdate;
	}
	
	void setDescription(String description){
		_description = description;
	}
	
	String getTitle(){
		return _title;
	}
	
	String getPubDate(){
		return _pubdate;
	}
	
	String getDescription(){
		return _description;
	}
	
	/**
	 * Opens the connection, adds a Referer header, builds the parser, attaches the resolver and
	 * handler, then parses the response synchronously on the calling thread. The connection is
	 * disconnected in finally whether parsing succeeds or fails, and errors during URL or parser
	 * setup fall to the outer catch and return null.
	 */
	public RSSFeed getDailyFeed(String urlToRssFeed)
	{
		RSSFeed feed = null;
		try
		{
		    // setup the url
	       URL url = new URL(urlToRssFeed);

	       Log.d("URL", url+"");
	       
	       HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
	       urlCon.addRequestProperty("Referer", "http://weather-feeds.example/");


	       SAXParserFactory factory = SAXParserFactory.newInstance();
	       Log.d("fact", factory+"");

	       // create a parser
	       SAXParser parser = factory.newSAXParser();

	       // create the reader (scanner)
	       XMLReader xmlreader = parser.getXMLReader();
	       // Set before parse so that external entity references in this document go through the
	       // empty-input resolver.
	       xmlreader.setEntityResolver(NO_EXTERNAL_ENTITIES);
	       // instantiate our handler
	       XmlDailyHandler theHandler = new XmlDailyHandler();
	       // assign our handler
	       xmlreader.setContentHandler(theHandler);
	       Log.d("xmlreader",xmlreader+"");
	       // get our data via the url class
	       try {
	    	   InputStream in = new BufferedInputStream(urlCon.getInputStream());
	    	   InputSource is = new InputSource(in);
	    	   Log.d("is",is+"");
	             // perform the synchronous parse           
	    	   xmlreader.parse(is);
	       }
	       catch (Exception ee) {
	    	   ee.printStackTrace();
	    	   // Returning here skips getFeed, and the finally block still disconnects.
	    	   return null;
	       }
	       finally {
	    	   urlCon.disconnect();
	       }
	       feed =  theHandler.getFeed();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return feed;

	}
	
	/**
	 * Same steps as getDailyFeed but with the current-conditions handler, so any change to the
	 * fetch or parser setup has to be repeated in all three fetchers.
	 */
	public RSSFeed getCurrentConditionsFeed(String urlToRssFeed)
	{
		RSSFeed feed = null;
		try
		{
		    // setup the url
	       URL url = new URL(urlToRssFeed);

	       Log.d("URL", url+"");
	       
	       HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
	       urlCon.addRequestProperty("Referer", "http://weather-feeds.example/");


	       SAXParserFactory factory = SAXParserFactory.newInstance();
	       Log.d("fact", factory+"");

	       // create a parser
	       SAXParser parser = factory.newSAXParser();

	       // create the reader (scanner)
	       XMLReader xmlreader = parser.getXMLReader();
	       xmlreader.setEntityResolver(NO_EXTERNAL_ENTITIES);
	       // instantiate our handler
	       XmlCurrentConditionsHandler theHandler = new XmlCurrentConditionsHandler();
	       // assign our handler
	       xmlreader.setContentHandler(theHandler);
	       Log.d("xmlreader",xmlreader+"");
	       // get our data via the url class
	       try {
	    	   InputStream in = new BufferedInputStream(urlCon.getInputStream());
	    	   InputSource is = new InputSource(in);
	    	   Log.d("is",is+"");
	             // perform the synchronous parse           
	    	   xmlreader.parse(is);
	       }
	       catch (Exception ee) {
	    	   ee.printStackTrace();
	    	   return null;
	       }
	       finally {
	    	   urlCon.disconnect();
	       }
	       feed =  theHandler.getFeed();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return feed;
	}
	
	/**
	 * Same pipeline again, here producing its feed from XmlTimesHandler.
	 */
	public RSSFeed getMapTimesFeed(String urlToRssFeed)
	{
		RSSFeed feed = null;
		try
		{
		    // setup the url
	       URL url = new URL(urlToRssFeed);

	       Log.d("URL", url+"");
	       
	       HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
	       urlCon.addRequestProperty("Referer", "http://weather-feeds.example/");


	       SAXParserFactory factory = SAXParserFactory.newInstance();
	       Log.d("fact", factory+"");

	       // create a parser
	       SAXParser parser = factory.newSAXParser();

	       // create the reader (scanner)
	       XMLReader xmlreader = parser.getXMLReader();
	       xmlreader.setEntityResolver(NO_EXTERNAL_ENTITIES);
	       // instantiate our handler
	       XmlTimesHandler theHandler = new XmlTimesHandler();
	       // assign our handler
	       xmlreader.setContentHandler(theHandler);
	       Log.d("xmlreader",xmlreader+"");
	       // get our data via the url class
	       try {
	    	   InputStream in = new BufferedInputStream(urlCon.getInputStream());
	    	   InputSource is = new InputSource(in);
	    	   Log.d("is",is+"");
	             // perform the synchronous parse           
	    	   xmlreader.parse(is);
	       }
	       catch (Exception ee) {
	    	   ee.printStackTrace();
	    	   return null;
	       }
	       finally {
	    	   urlCon.disconnect();
	       }
	       feed =  theHandler.getFeed();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return feed;

	}
}
