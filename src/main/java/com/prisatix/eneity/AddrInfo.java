/*
 * Holds one address as read-only strings. With no setters, the fields can only be set by
 * reflection, as a JSON mapper such as Gson does by field name.
 */
package com.prisatix.eneity;

/**
 * 收货地址, its fields named as the keys of the server's answer.
 */
public class AddrInfo {
	private String Address_id,Name,Phone,Province_id,Province,City_id,City,Detail;

	public String getAddress_id() {
		return Address_id;
	}

	public String getName() {
		return Name;
	}

	public String getPhone() {
		return Phone;
	}

	public String getProvince_id() {
		return Province_id;
	}

	public String getProvince() {
		return Province;
	}

	public String getCity_id() {
		return City_id;
	}

	public String getCity() {
		return City;
	}

	public String getDetail() {
		return Detail;
	}
}
