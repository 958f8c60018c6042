/*
 * Holds a parsed feed (title, publication date, description and an ordered list of RSSItem
 * entries) and also fetches and parses remote XML into new instances of itself. getDailyFeed and
 * getCurrentConditionsFeed follow the same steps: open an HTTP connection, build a SAX reader with
 * external entity resolution switched off, attach a handler, parse the response stream, then
 * return the RSSFeed that handler built. The instance these two are called on is left unchanged,
 * and the caller gets a separate object, or null when anything fails. Handlers fill the returned
 * feed through addItem and the setters.
 */
package com.brasalix;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
* RSS Feed Parser
*
*/
public class RSSFeed
{
    private String _title   = null;
    private String _pubdate = null;
    private String _description = null;
    private int _itemcount  = 0;
    private List<RSSItem> _itemlist;

    public RSSFeed()
    {
        // Initial capacity 0 means the backing array is allocated on the first add.
        _itemlist = new Vector<RSSItem>(0);
    }

    /**
     * Appends the item and returns the new count, so the first call returns 1. _itemcount is kept
     * beside the list instead of derived from it, so every change to _itemlist must go through
     * addItem or clearItems to keep the two equal.
     */
    int addItem(RSSItem _item)
    {
        _itemlist.add(_item);
        _itemcount++;
        return _itemcount;
    }

    /**
     * location is a zero-based index; an out-of-range value throws from the list's get, e.g.
     * getItem(0) on a feed with no items.
     */
    RSSItem getItem(int location)
    {
        return _itemlist.get(location);
    }

    /**
     * Returns the backing list itself, not a copy, so adding or removing through it bypasses
     * _itemcount.
     */
    List getAllItems() {
    	return _itemlist;
    }
    
    /**
     * Resets the list and the counter together so getItemCount stays in step with the list.
     */
    void clearItems() {
    	_itemlist.clear();
    	_itemcount = 0;
    }
    
    int getItemCount()
    {
        return _itemcount;
    }

    void setTitle(String title)
    {
        _title = title;
    }

    void setPubDate(String pubdate)
    {
        _pubdate = pubdate;
    }

    void setDescription(String description)
    {
        _description = description;
    }

    String getTitle()
    {
        return _title;
    }

    String getPubDate()
    {
        return _pubdate;
    }

    String getDescription()
    {
        return _description;
    }
    /**
     * Returns a feed of daily entries built by XmlDailyHandler, or null if the URL is malformed,
     * the parser cannot be created, or the connection or parse fails.
     */
    public RSSFeed getDailyFeed(String urlToRssFeed)
    {
    	RSSFeed feed = null;
        try 
        {
            URL url = new URL(urlToRssFeed);
            Log.d("URL", ""+url.getHost()+url.getPath());
            HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
            
            // The header must be added before getInputStream, which is where the request is sent;
            // adding it after the connection is made throws.
            urlCon.addRequestProperty("Referer", "http://news-provider.example/");
             
            SAXParserFactory factory = SAXParserFactory.newInstance();
            
            Log.d("fact", ""+factory);
            SAXParser parser = factory.newSAXParser();

            XMLReader xmlreader = parser.getXMLReader();
            // don't resolve external entities from the remote document
            try{
                // If the reader does not support either feature, setFeature throws and the empty
                // catch below lets parsing continue with the reader's defaults.
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e)
            {
            }
            XmlDailyHandler theHandler = new XmlDailyHandler();
            xmlreader.setContentHandler(theHandler);
            Log.d("xmlreader", ""+xmlreader);
            try{
                // getInputStream sends the request and throws on connection failure; parse calls
                // theHandler's callbacks synchronously, so the feed is complete once parse
                // returns.
                InputStream in = new BufferedInputStream(urlCon.getInputStream());
                InputSource is = new org.xml.sax.InputSource(in);
                Log.d("is", ""+is);
                xmlreader.parse(is);
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
            	// Returns early on any read or parse failure; the finally block still disconnects
            	// first.
            	return null;
            }
            finally
            {
                urlCon.disconnect();
            }
            // Only valid after parse, because the handler creates its feed in startDocument.
            feed=theHandler.getFeed();
        } 
        catch (Exception ee) 
        {
            ee.printStackTrace();
        }
        return feed;
    }
    /**
     * Same fetch-and-parse sequence as getDailyFeed but with XmlCurrentConditionsHandler, giving
     * one item per reporting-station element, or null on failure.
     */
    public RSSFeed getCurrentConditionsFeed(String urlToRssFeed)
    {

    	RSSFeed feed = null;
        try 
        {
            URL url = new URL(urlToRssFeed);
            Log.d("URL", ""+url.getHost()+url.getPath());
            HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
            
            urlCon.addRequestProperty("Referer", "http://news-provider.example/");
             
            SAXParserFactory factory = SAXParserFactory.newInstance();
            
            Log.d("fact", ""+factory);
            SAXParser parser = factory.newSAXParser();

            XMLReader xmlreader = parser.getXMLReader();
            // don't resolve external entities from the remote document
            try{
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e)
            {
            }
            XmlCurrentConditionsHandler theHandler = new XmlCurrentConditionsHandler();
            xmlreader.setContentHandler(theHandler);
            Log.d("xmlreader", ""+xmlreader);
            try{
                InputStream in = new BufferedInputStream(urlCon.getInputStream());
                InputSource is = new org.xml.sax.InputSource(in);
                Log.d("is", ""+is);
                xmlreader.parse(is);
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
            	return null;
            }
            finally
            {
                urlCon.disconnect();
            }
            feed=theHandler.getFeed();
        } 
        catch (Exception ee) 
        {
            ee.printStackTrace();
        }
        return feed;
    }
}
