/*
 * Streams the playlist line by line and keeps only lines made of File in any letter case, a number
 * and an equals sign. The TreeMap keyed by that number sorts the entries, and a repeated number
 * keeps the later value. A read failure is logged and whatever was collected so far, possibly
 * nothing, is returned.
 */
package com.galrevex.wwj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Reads a .pls playlist from its URL; getUrls gives its FileN= entries in the order of N.
 */
public class PlsParser implements PlaylistParser {

	private final String url;

	public PlsParser(String url) {
		this.url = url;
	}

	public List<String> getUrls() {
		TreeMap<Integer, String> files = new TreeMap<Integer, String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.regionMatches(true, 0, "File", 0, 4) && eq > 4) {
					try {
						files.put(Integer.parseInt(line.substring(4, eq).trim()), line.substring(eq + 1).trim());
					}
					catch (NumberFormatException e) {
					}
				}
			}
			reader.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return new ArrayList<String>(files.values());
	}
}
