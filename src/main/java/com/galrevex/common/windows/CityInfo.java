package com.galrevex.common.windows;

public class CityInfo {

	private static String citystate;
	private static String zip;
	
	public String getCityState() {
		return citystate;
	}
	
	public void setCityState(String citystate) {
		CityInfo.citystate = citystate;
	}
	
	public String getZip() {
		return zip;
	}
	
	public void setZip(String zip) {
		CityInfo.zip = zip;
	}

}
