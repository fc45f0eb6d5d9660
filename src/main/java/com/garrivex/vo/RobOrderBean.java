/*
 * Holds a summary of one order and turns a JSON array of orders into a list of these beans through
 * parseFromJson. Each element's keys are copied onto a new bean only when present, and the
 * goodsImgs text is split on commas into an image array. Beans are added in array order, one for
 * each element that parses fully.
 */
package com.garrivex.vo;

import com.garrivex.util.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobOrderBean {
	private int id;

	private long createTime;

	private int deleteState;

	private int goodsNum;

	private boolean isComment;

	private boolean isPay;

	private double latitude;

	private double longitude;

	private double orderAmount;

	private String orderNo;
	
	private String orderCode;

	private int orderState;

	private int payMode;

	private int userId;

	/**
	 * Filled by splitting the goodsImgs text on commas; stays null when that key is absent.
	 */
	private String[] goodImage;
	
	/**
	 * Read with getLong, so a sendTime value that is non-numeric text throws and ends the parse.
	 */
	private long sendTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getDeleteState() {
		return deleteState;
	}

	public void setDeleteState(int deleteState) {
		this.deleteState = deleteState;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public boolean isComment() {
		return isComment;
	}

	public void setComment(boolean isComment) {
		this.isComment = isComment;
	}

	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public int getPayMode() {
		return payMode;
	}

	public void setPayMode(int payMode) {
		this.payMode = payMode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String[] getGoodImage() {
		return goodImage;
	}

	public void setGoodImage(String[] goodImage) {
		this.goodImage = goodImage;
	}

	/**
	 * Ignores the receiver and returns a new list that is never null; an empty array gives an
	 * empty list.
	 */
	public ArrayList<RobOrderBean> parseFromJson(JSONArray list) {
		ArrayList<RobOrderBean> arraylist = new ArrayList<RobOrderBean>();
		// The try wraps the whole loop, so a JSONException in element i ends parsing. The list
		// keeps elements 0 to i-1, and element i and all later ones are dropped. For an array of
		// five whose third element holds a value that cannot be read as its requested type, the
		// result holds two beans.
		try {
			for (int i = 0; i < list.length(); i++) {
				RobOrderBean orderBean = new RobOrderBean();
				JSONObject js = list.getJSONObject(i);
				if (js.has("createTime"))
					orderBean.setCreateTime(js.getLong("createTime"));
				if (js.has("sendTime"))
					orderBean.setSendTime(js.getLong("sendTime"));
				if (js.has("deleteState"))
					orderBean.setDeleteState(js.getInt("deleteState"));
				if (js.has("id"))
					orderBean.setId(js.getInt("id"));
				if (js.has("goodsNum"))
					orderBean.setGoodsNum(js.getInt("goodsNum"));
				if (js.has("isComment"))
					orderBean.setComment(js.getBoolean("isComment"));
				if (js.has("isPay"))
					orderBean.setPay(js.getBoolean("isPay"));
				if (js.has("latitude"))
					orderBean.setLatitude(js.getDouble("latitude"));
				if (js.has("longitude"))
					orderBean.setLongitude(js.getDouble("longitude"));
				if (js.has("orderAmount"))
					orderBean.setOrderAmount(js.getDouble("orderAmount"));
				if (js.has("orderNo"))
					orderBean.setOrderNo(js.getString("orderNo"));
				if (js.has("orderCode"))
					orderBean.setOrderCode(js.getString("orderCode"));
				if (js.has("orderState"))
					orderBean.setOrderState(js.getInt("orderState"));
				if (js.has("payMode"))
					orderBean.setPayMode(js.getInt("payMode"));
				if (js.has("userId"))
					orderBean.setUserId(js.getInt("userId"));
				// For "a.jpg,b.jpg" split gives two entries. An empty string gives one empty
				// entry, and trailing commas add nothing because split drops trailing empty
				// strings.
				if(js.has("goodsImgs"))
					orderBean.setGoodImage(js.getString("goodsImgs").split(","));
				// Logs each order number; the value passed is null when the element has no orderNo
				// key.
				MyLog.d("Order", orderBean.getOrderNo());
				arraylist.add(orderBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return arraylist;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
}
