/*
 * Plain holder pairing a city-and-state text with a zip code, read and written through getters and
 * setters.
 */
package com.galrevex.common.windows;

public class CityInfo {

	private String citystate;
	private String zip;
	
	public String getCityState() {
		return citystate;
	}
	
	public void setCityState(String citystate) {
		this.citystate = citystate;
	}
	
	public String getZip() {
		return zip;
	}
	
	public void setZip(String zip) {
		this.zip = zip;
	}

}
