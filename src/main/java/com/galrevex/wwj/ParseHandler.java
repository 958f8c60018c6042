/*
 * Tracks which of four elements is open with boolean flags, which are set in startElement and
 * cleared in endElement. While a description element is open, characters passes each text chunk
 * and its length into one shared ParsedDataSet. getParsedData returns that set once parsing ends.
 */
package com.galrevex.wwj;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseHandler extends DefaultHandler{
	// Used to reference item title tags
	private boolean in_title = false;
	//used to reference link tags
	private boolean in_link = false;
	private boolean in_mytag = false;
	/**
	 * This is the only flag that characters reads. A closing description tag clears it even if an
	 * outer description is still open.
	 */
	private boolean in_description = false;
	private ParsedDataSet parsedDataSet = new ParsedDataSet();
	 
	//Called when tag starts
	@Override
	 public void startElement(String namespacesURI, String localName, String qName, Attributes atts) throws SAXException{
	  if (localName.equals("title")){
	   this.in_title = true;
	  } else if (localName.equals("link")){
	   this.in_link = true;
	  } else if (localName.equals("description")) {
	      this.in_description = true;
	  } else if (localName.equals("mytag")) {
	      this.in_mytag = true;
	  }
	 }
	//Called when tag closing    
	@Override
	public void endElement(String namespaceURL, String localName, String qName) throws SAXException{
	  if (localName.equals("title")){
	   this.in_title = false;
	  } else if (localName.equals("link")){
	   this.in_link = false;
	  } else if (localName.equals("description")) {
	      this.in_description = false;
	  } else if (localName.equals("mytag")) {
	      this.in_mytag = false;
	  }
	}
	//Called to get tag characters
	@Override
	 public void characters(char[] ch, int start , int length){
	 // A parser may deliver one element's text in several chunks, so the chunks are added
	 // together. For example, chunks of 5 and 3 characters give 8 characters and a count of 8.
	 if(this.in_description) {
	     parsedDataSet.setExtractedString(new String(ch, start, length));
	     parsedDataSet.setExtractedInt(length);
	 }
	 }
	@Override
	public void startDocument() throws SAXException {
	}
	@Override
	public void endDocument() throws SAXException {
	}
	/**
	 * Holds the text of every description element, joined without separators.
	 */
	public ParsedDataSet getParsedData(){
	 return this.parsedDataSet;
	}
}
