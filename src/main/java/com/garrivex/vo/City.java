/*
 * A plain holder with accessors: the code is numeric, but latitude and longitude are kept as text,
 * so callers parse them themselves.
 */
package com.garrivex.vo;

/**
 * 城市表的一行：编码、名称、纬度、经度
 */
public class City {
	private long cityCode;
	private String city;
	private String lat;
	private String lon;

	public long getCityCode() {
		return cityCode;
	}

	public void setCityCode(long cityCode) {
		this.cityCode = cityCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
