/*
 * A read-only area id and name, with no setters, for one list row.
 */
package com.prisatix.eneity;

/**
 * 省或市
 */
public class ProCityInfo {
	private String Area_id,Name;

	public String getArea_id() {
		return Area_id;
	}

	public String getName() {
		return Name;
	}
}
