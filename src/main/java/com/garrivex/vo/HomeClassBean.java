/*
 * One home-page section: a top-level category id and name with its goods. parseFromJson maps each
 * element of a JSON array to a section and hands the element's 'goodsList' array to
 * GoodBean.praseFromJson.
 */
package com.garrivex.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeClassBean {
	private int bigCategoryId;
	private String bigCategoryName;
	/**
	 * Starts empty, so a section whose JSON lacks 'goodsList' still reports a non-null list.
	 */
	private ArrayList<GoodBean> goodsList = new ArrayList<GoodBean>();

	public int getBigCategoryId() {
		return bigCategoryId;
	}

	public void setBigCategoryId(int bigCategoryId) {
		this.bigCategoryId = bigCategoryId;
	}

	public String getBigCategoryName() {
		return bigCategoryName;
	}

	public void setBigCategoryName(String bigCategoryName) {
		this.bigCategoryName = bigCategoryName;
	}

	public ArrayList<GoodBean> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<GoodBean> goodsList) {
		this.goodsList = goodsList;
	}

	public ArrayList<HomeClassBean> parseFromJson(JSONArray jArray) {
		ArrayList<HomeClassBean> homeClassBeans = new ArrayList<HomeClassBean>();
		JSONObject jsonObject;
		try {
			for (int i = 0; i < jArray.length(); i++) {
				HomeClassBean homeClassBean = new HomeClassBean();
				jsonObject = jArray.getJSONObject(i);
				if (jsonObject.has("bigCategoryId")) {
					homeClassBean.setBigCategoryId(jsonObject
							.getInt("bigCategoryId"));
				}

				if (jsonObject.has("bigCategoryName")) {
					homeClassBean.setBigCategoryName(jsonObject
							.getString("bigCategoryName"));
				}

				if (jsonObject.has("goodsList")) {
					// A fresh GoodBean serves only as the receiver for its parser.
					GoodBean bean=new GoodBean();
					ArrayList<GoodBean> goodsList = bean.praseFromJson(jsonObject.getJSONArray("goodsList"));
					homeClassBean.setGoodsList(goodsList);
				}

				homeClassBeans.add(homeClassBean);
			}
		} catch (JSONException e) {
			// A malformed element or key type ends the loop; sections built before it are still
			// returned.
			e.printStackTrace();
		}
		return homeClassBeans;
	}
}
