/*
 * Home-page response that adds a limit amount, a carray amount and a category id string to what
 * RegisterData holds; parseFromJson fills a new instance from a response object.
 */
package com.garrivex.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBean extends RegisterData {
	private int limitAmount;
	private int carrayAmount;
	private String categoryIds;

	public int getLimitAmount() {
		return limitAmount;
	}

	public void setLimitAmount(int limitAmount) {
		this.limitAmount = limitAmount;
	}

	public int getCarrayAmount() {
		return carrayAmount;
	}

	public void setCarrayAmount(int carrayAmount) {
		this.carrayAmount = carrayAmount;
	}

	/**
	 * Returns a new bean and leaves the receiver unchanged; keys missing from the response leave
	 * their fields at their defaults.
	 */
	@Override
	public HomeBean parseFromJson(JSONObject jsonObject) {
		HomeBean bean = new HomeBean();
		try {
			if (jsonObject.has("success")) {
				bean.setSuccess(jsonObject.getBoolean("success"));
			}
			if (jsonObject.has("message")) {
				bean.setMsg(jsonObject.getString("message"));
			}
			if (jsonObject.has("result")) {
				bean.setResult(jsonObject.getString("result"));
			}
			if (jsonObject.has("userId")) {
				bean.setUserId(jsonObject.getString("userId"));
			}
			if (jsonObject.has("shopNum")) {
				bean.setShopNum(jsonObject.getInt("shopNum"));
			}
			if (jsonObject.has("limitAmount")) {
				bean.setLimitAmount(jsonObject.getInt("limitAmount"));
			}
			if (jsonObject.has("carrayAmount")) {
				bean.setCarrayAmount(jsonObject.getInt("carrayAmount"));
			}			
			if (jsonObject.has("categoryIds")) {
				bean.setCategoryIds(jsonObject.getString("categoryIds"));
			}			
			// A JSONException from any read above, e.g. a non-numeric 'limitAmount', skips the
			// remaining reads and this raw-text copy, and the partial bean is still returned with
			// no error reported.
			bean.setObjString(jsonObject.toString());
		} catch (JSONException e) {

		}
		return bean;
	}

	public String getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}

}
