/*
 * A serializable address record with plain accessors and two parsers. The object parser fills a
 * new bean from whichever keys are present. The array parser calls the object parser for each
 * element and collects the results. Neither parser touches the receiver's fields, so any instance
 * can do the parsing.
 */
package com.garrivex.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class AddressBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String district;
	private String street;
	private String address;
	private boolean valid;// 是否默认地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Returns a new bean; absent keys leave 0, null or false. "valid" counts as true when it is 1
	 * or true.
	 */
	public AddressBean praseFromJson(JSONObject jsonObject) {
		AddressBean bean = new AddressBean();
		// One try covers every key, so a wrongly typed value, say a non-text city, leaves
		// district, street, address and valid unset in the returned bean.
		try {
			if (jsonObject.has("id")) {
				bean.setId(jsonObject.getInt("id"));
			}
			if (jsonObject.has("name")) {
				bean.setName(jsonObject.getString("name"));
			}
			if (jsonObject.has("phone")) {
				bean.setPhone(jsonObject.getString("phone"));
			}
			if (jsonObject.has("province")) {
				bean.setProvince(jsonObject.getString("province"));
			}
			if (jsonObject.has("city")) {
				bean.setCity(jsonObject.getString("city"));
			}
			if (jsonObject.has("district")) {
				bean.setDistrict(jsonObject.getString("district"));
			}
			if (jsonObject.has("street")) {
				bean.setStreet(jsonObject.getString("street"));
			}
			if (jsonObject.has("address")) {
				bean.setAddress(jsonObject.getString("address"));
			}
			if (jsonObject.has("valid")) {
				// getString turns a JSON number 1 into "1" and a boolean true into "true", so both
				// forms match; anything else gives false.
				String valid = jsonObject.getString("valid");
				bean.setValid("1".equals(valid) || "true".equals(valid));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * A bad element ends the loop; the addresses read before it are returned.
	 */
	public ArrayList<AddressBean> praseFromJson(JSONArray jArray) {
		ArrayList<AddressBean> addressBeans = new ArrayList<AddressBean>();
		try {
			for (int i = 0; i < jArray.length(); i++) {
				// getJSONObject throws on an element that is not an object, and that exception is
				// what ends the loop.
				addressBeans.add(praseFromJson(jArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addressBeans;
	}
}
