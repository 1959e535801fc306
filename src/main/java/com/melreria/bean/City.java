/*
 * Read-only holder for a selectable city's area code and vender name.
 */
package com.melreria.bean;

/**
 * 可选的城市
 */
public class City {

	private String areaCode;
	private String venderName;

	public String getAreaCode() {
		return areaCode;
	}

	public String getVenderName() {
		return venderName;
	}
}
