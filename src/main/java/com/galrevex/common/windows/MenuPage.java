/*
 * Per-instance store for a menu page's items, with a count of items per "itemtype" and a list of
 * the "story" items for moving from story to story. countTypes must run before getCountForType,
 * because it creates the count table. indexForStory and getStoryAtIndex work on the story list
 * that countTypes fills, and stories are matched by guid.
 */
package com.galrevex.common.windows;

import java.util.Hashtable;
import java.util.Vector;

public class MenuPage {

	public Vector<Hashtable<String, Object>> items = new Vector<Hashtable<String, Object>>();
	public Vector<Hashtable<String, Object>> menuitems = new Vector<Hashtable<String, Object>>();
	public Vector<Hashtable<String, Object>> storyitems = new Vector<Hashtable<String, Object>>();

	public Hashtable<String, Object> pageData = new Hashtable<String, Object>();
	
	private Hashtable<String,Integer> typeCount;

	/**
	 * Adds to the existing counts and appends to storyitems on every call, so a second call counts
	 * each item twice and lists each story twice.
	 */
	public void countTypes() {

		// Create the counter table on first use
		if (typeCount == null)
			typeCount = new Hashtable<String, Integer>();

		for (int i = 0; i < items.size(); i++) {
			Hashtable<String, Object> itm = items.elementAt(i);

			String type = (String) itm.get("itemtype");

			boolean hasItem = typeCount.containsKey(type);

			if (!hasItem) {
				Integer startVal = new Integer(0);
				typeCount.put(type, startVal);
			}

			Integer aTotal = typeCount.get(type);
			// For example, two stories and one video give story=2 and video=1.
			aTotal = new Integer(aTotal + 1);
			typeCount.put(type, aTotal);

			// cache up the stories
			if (type.equals("story")) {
				storyitems.addElement(itm);
			}

		}
	}

	public int getCountForType(String type) {

		if (typeCount.containsKey(type))
			return typeCount.get(type).intValue();
		else
			return 0;
	}

	public int indexForStory(Hashtable<String, Object> story) {

		int retVal = -1;
		String currentGUID = (String) story.get("guid");

		for (int i = 0; i < storyitems.size(); i++) {

			String guid = (String) storyitems.elementAt(i).get("guid");

			// Gives the position of the first story with the same guid, or -1 when none matches.
			if (currentGUID.equals(guid)) {
				retVal = i;
				break;
			}

		}

		return retVal;

	}

	public Hashtable<String, Object> getStoryAtIndex(int i) {

		Hashtable<String, Object> retVal = null;

		// An index out of range, including -1 from indexForStory, gives null.
		if (i >= 0 && i < storyitems.size()) {
			retVal = storyitems.elementAt(i);
		}

		return retVal;

	}

}
