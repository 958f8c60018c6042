package com.galrevex.common.windows;

import java.util.Vector;

public class PageManager {
	
	// Static Page Stack 
	private static Vector<Object> pageStack = new Vector<Object>();
	
	// Clear the Static Page Stack
	public static void clearPageStack() {
		pageStack.clear();
	}
	
	// Return the Current Page from the Static Page Stack
	public static Object getCurrentPage() {
		if (pageStack.size() > 0)
			return pageStack.lastElement();
		else 
			return null;
	}
	
	// Set the Current Page to the Static Page Stack
	public static void setCurrentPage(Object page) { 
		pageStack.addElement(page);
	}
	
	// Pop the Current Page from the Static Page Stack
	public static boolean popCurrentPage() {
		int stackSize = pageStack.size();
		boolean retval = false;
		
		// If we have something other than the first page...
		if (stackSize > 1) {
			// Remove the current page
			pageStack.removeElementAt(stackSize - 1);
			retval = true;
		}
		return retval;
	}
	
	// Return the Page Stack Size
	public static int getStackSize() {
		return pageStack.size();
	}

}
