/*
 * A plain holder of string fields for one feed entry. The parsing handlers fill it through
 * package-private setters and callers read it through getters; every field starts out null.
 * toString shows only the title, shortened for display.
 */
package com.prividex;

public class RSSItem {
	private String _title = null;
	private String _description = null;
	private String _link = null;
	private String _category = null;
	private String _dateabbr = null;
	private String _city = null;
	private String _stateabbr = null;
	private String _curtemp = null;
	private String _max = null; 
	private String _min = null;
	private String _skycondition = null;
	private String _icon = null;
	private String _day = null;
	private String _time = null;
	private String _curtime;
	
	RSSItem(){
		
	}
	
	void setTitle(String title){
		_title = title;
	}
	
	void setDescription(String description){
		_description = description;
	}
	
	void setLink(String link){
		_link = link;
	}
	
	void setCategory(String category){
		_category = category;
	}
	
	void setDateAbbr(String dateabbr){
		_dateabbr = dateabbr;
	}
	
	void setCity(String city){
		_city = city;
	}
	
	void setStateAbbr(String stateabbr){
		_stateabbr = stateabbr;
	}
	
	void setIcon(String icon){
		_icon = icon;
	}
	
	void setCurTemp(String curtemp){
		_curtemp = curtemp;
	}
	
	void setSkyCondition(String skycondition){
		_skycondition = skycondition;
	}
	
	void setMax(String max){
		_max = max;
	}
	
	void setMin(String min){
		_min = min;
	}
	
	void setDay(String day){
		_day = day;
	}
	
	void setTime(String time){
		_time = time;
	}
	void setCurTime(String curtime){
		_curtime = curtime;
	}
	
	String getTitle(){
		return _title;
	}
	
	String getDescription(){
		return _description;
	}
	
	String getLink(){
		return _link;
	}
	
	String getCategory(){
		return _category;
	}
	
	String getIcon(){
		return _icon;
	}
	
	String getCurTemp(){
		return _curtemp;
	}
	
	String getSkyCondition(){
		return _skycondition;
	}
	
	String getDateAbbr(){
		return _dateabbr;
	}
	
	String getCity(){
		return _city;
	}
	
	String getStateAbbr(){
		return _stateabbr;
	}
	
	String getMax(){
		return _max;
	}
	
	String getMin(){
		return _min;
	}
	
	String getDay(){
		return _day;
	}
	
	public String getTime(){
		return _time;
	}

	public String getCurTime(){
		return _curtime;
	}
	
	/**
	 * A null title gives an empty string, and titles over 42 characters are cut to their first 42
	 * plus "...", so a 50-character title becomes 45 characters.
	 */
	public String toString() {
		String str=_title == null ? "" : _title;
		if (str.length() > 42)
			str=str.substring(0, 42) + "...";
	    return str;
	}
}
