/*
 * A serializable product record with accessors and one array parser that builds a fresh GoodBean
 * for each JSON element. Some JSON keys differ from the field names: goodsName, goodsImg and
 * group_code fill goodName, goodImg and groupCode. The parser never reads the receiver, so any
 * instance can parse. CartGoodBean inherits the parser, but the parser always produces plain
 * GoodBean objects.
 */
package com.garrivex.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String goodName;
	private String goodImg;
	private double price;
	private String goodsProperty;
	private String groupCode;
	private int bigCategory;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodImg() {
		return goodImg;
	}

	public void setGoodImg(String goodImg) {
		this.goodImg = goodImg;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getGoodsProperty() {
		return goodsProperty;
	}

	public void setGoodsProperty(String goodsProperty) {
		this.goodsProperty = goodsProperty;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public int getBigCategory() {
		return bigCategory;
	}

	public void setBigCategory(int bigCategory) {
		this.bigCategory = bigCategory;
	}

	/**
	 * Absent keys leave 0 or null. A bad element ends the loop; the goods read before it are
	 * returned.
	 */
	public ArrayList<GoodBean> praseFromJson(JSONArray jArray) {
		ArrayList<GoodBean> goodBeans = new ArrayList<GoodBean>();
		JSONObject jsonObject;
		// The try wraps the whole loop, and add comes last in each pass, so a wrongly typed value
		// drops its element and every element after it.
		try {
			for (int i = 0; i < jArray.length(); i++) {
				GoodBean goodBean = new GoodBean();
				jsonObject = jArray.getJSONObject(i);
				if (jsonObject.has("id")) {
					// getInt accepts a fractional number such as 3.7 and truncates it to 3.
					goodBean.setId(jsonObject.getInt("id"));
				}
				if (jsonObject.has("goodsName")) {
					goodBean.setGoodName(jsonObject.getString("goodsName"));
				}
				if (jsonObject.has("goodsImg")) {
					goodBean.setGoodImg(jsonObject.getString("goodsImg"));
				}
				if (jsonObject.has("price")) {
					// getDouble also accepts a numeric string such as "12.5".
					goodBean.setPrice(jsonObject.getDouble("price"));
				}
				if (jsonObject.has("goodsProperty")) {
					goodBean.setGoodsProperty(jsonObject.getString("goodsProperty"));
				}
				if (jsonObject.has("group_code")) {
					goodBean.setGroupCode(jsonObject.getString("group_code"));
				}
				if (jsonObject.has("bigCategory")) {
					goodBean.setBigCategory(jsonObject.getInt("bigCategory"));
				}
				goodBeans.add(goodBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodBeans;
	}
}
