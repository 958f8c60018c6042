/*
 * Static store for a page of labelled items grouped into ordered sections, with lookups that turn
 * it into label lists for display. pageDataSections holds the section names in display order, and
 * pageData maps each name to its item tables. Every lookup walks pageDataSections or looks a name
 * up in pageData, so each listed section needs an entry in pageData. Each item table is read as
 * holding a String under "label".
 */
package com.galrevex.common.windows;

import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AboutPage {

	public static Hashtable<String,Vector<Hashtable<String,Object>>> pageData = new Hashtable<String,Vector<Hashtable<String,Object>>>();
	public static Vector<String> pageDataSections = new Vector<String>();
	
	public static String selectedSection = "";
	public static String selectedLabel = "";

	
	/**
	 * Logs every item's keys and values section by section, using each key as the log tag; values
	 * are cast to String.
	 */
	public static void printData() {

		// Loop with key value, bc we need the section label
		for ( int i = 0; i < pageDataSections.size(); i++ ) {
			
			String sectionLabel = pageDataSections.elementAt( i );
			
			Vector<Hashtable<String,Object>> items = pageData.get( sectionLabel );
			
			Log.d( "#### SECTION LABEL ###", sectionLabel );
			
			for ( int it = 0; it < items.size(); it++ ) {
				
				Hashtable<String,Object> itm = items.elementAt( it );
				
				Enumeration<String> keys = itm.keys();
				
				while ( keys.hasMoreElements() ) {
					String tag = keys.nextElement();
					Log.d( tag, (String) itm.get( tag ) );
				}
			}
		}
	}

	/**
	 * Returns the stored vector itself, so a caller's changes alter the section order held here.
	 */
	public static Vector<String> getHeaders() {
		return pageDataSections;
	}
	
	public static Vector<String> getItemsUnderHeader( String header ) {
		
		Vector<Hashtable<String,Object>> items = pageData.get( header );
		// Presized to the item count; labels keep the stored item order.
		Vector<String> retVal = new Vector<String>( items.size() );
		
		for ( int i = 0; i < items.size(); i++ ) {

			Hashtable<String,Object> itm = items.elementAt( i );
			String title = (String) itm.get( "label" );
			
			retVal.addElement( title );
			
		}
		
		return retVal;
		
	}
	
	public static String[] getSectionLabels() {

		// An empty store gives an empty array.
		String[] retVal = new String[ pageDataSections.size() ];
		
		for ( int i = 0; i < retVal.length; i++ ) {
			retVal[ i ] = pageDataSections.elementAt( i );
		}
		
		return retVal;
		
	}
	
	public static String[] getItemLabelsForSection( String section ) {

		Vector<Hashtable<String,Object>> items = pageData.get( section );

		String[] retVal = new String[ items.size() ];
		
		for ( int i = 0; i < retVal.length; i++ ) {
			
			Hashtable<String,Object> itm = items.elementAt( i );

			retVal[ i ] = (String) itm.get( "label" );			
			
		}
		
		return retVal;
		
	}

	public static String[][] getItemLabels() {

		// Returns an array of sections, each element is an array of item labels
		String[][] children = new String[ pageDataSections.size() ][];
		
		for ( int i = 0; i < pageDataSections.size(); i++ ) {
			
			String sectionLabel = pageDataSections.elementAt( i );
			Vector<Hashtable<String,Object>> items = pageData.get( sectionLabel );
			
			// Each inner array is sized to its own section, so rows can differ in length. For
			// example, section A with two items and section B with one give {{a1,a2},{b1}}.
			String[] labels = new String[ items.size() ];
			
			for ( int it = 0; it < items.size(); it++ ) {
				Hashtable<String,Object> itm = items.elementAt( it );
				labels[ it ] = (String) itm.get( "label" );
			}
			
			children[ i ] = labels;

		}
		
		return children;
		
	}

	public static Hashtable<String, Object> getItemInSectionWithLabel(String section, String label) {

		Hashtable<String,Object> retVal = null;
		
		Vector<Hashtable<String,Object>> items = pageData.get( section );
		
		// Returns the first item whose label equals the given one, or null when none matches; the
		// section itself must exist in pageData.
		for ( int i = 0; i < items.size(); i++ ) {
			Hashtable<String,Object> itm = items.elementAt( i );
			if ( ((String)itm.get( "label" )).equals( label ) ) {
				retVal = itm;
				break;
			}
		}
		
		return retVal;
		
	}

}
