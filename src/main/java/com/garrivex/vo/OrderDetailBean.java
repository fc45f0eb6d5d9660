/*
 * Holds one order's details as plain fields with getters and setters, and builds a new instance
 * from a JSON object through parseFromJson. The parser copies each scalar key it finds onto the
 * new bean, so absent keys leave Java defaults (0, false or null). It turns the nested goodsDetail
 * array into OrderGoodBean entries held in goodDetails. Two JSON keys map to fields with different
 * names: userName fills senderName and telephone fills senderPhone.
 */
package com.garrivex.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailBean {
	private int id;

	private long createTime;

	private int deleteState;

	private int goodsNum;

	/**
	 * Set from the JSON key isComment; in the boolean bean style its getter is isComment() and its
	 * setter is setComment().
	 */
	private boolean isComment;

	private boolean isPay;

	private double latitude;

	private double longitude;

	private double orderAmount;

	private String orderNo;
	
	private String orderCode;//订单编号

	private int orderState;

	private int payMode;
	
	/**
	 * Kept as an int, unlike orderAmount, which is a double, so a fractional carriageFee read
	 * through getInt loses its fraction, for example 5.5 becomes 5.
	 */
	private int carriageFee;

	private int userId;
	
	/**
	 * Stays null when the JSON has no goodsDetail key, but becomes an empty list when the key
	 * holds an empty array, so callers have to handle both cases.
	 */
	private ArrayList<OrderGoodBean> goodDetails;
	
	private String deliveryAddress;
	private String receipterName;
	private String receipterPhone;
	private String senderName;
	private String senderPhone;
	
	/**
	 * Kept as text here, whereas RobOrderBean reads its sendTime as a long.
	 */
	private String sendTime;
	private String remark;
	
	
	
	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderPhone() {
		return senderPhone;
	}

	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getReceipterName() {
		return receipterName;
	}

	public void setReceipterName(String receipterName) {
		this.receipterName = receipterName;
	}

	public String getReceipterPhone() {
		return receipterPhone;
	}

	public void setReceipterPhone(String receipterPhone) {
		this.receipterPhone = receipterPhone;
	}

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
	
	public int getCarriageFee() {
		return carriageFee;
	}

	public void setCarriageFee(int carriageFee) {
		this.carriageFee = carriageFee;
	}

	/**
	 * Ignores the receiver's own fields and returns a fresh bean, so it is called on a throwaway
	 * instance, as in new OrderDetailBean().parseFromJson(obj). Each key is checked with has()
	 * before it is read, so a missing key never throws. A key that is present but cannot be read
	 * as the requested type still throws.
	 */
	public OrderDetailBean parseFromJson(JSONObject jsonobj) {
		OrderDetailBean orderBean = new OrderDetailBean();
		// A JSONException stops the parse at the failing key. The stack trace is printed and the
		// partly filled bean is returned, so every field read after that key keeps its default.
		try {
			if (jsonobj.has("createTime"))
				orderBean.setCreateTime(jsonobj.getLong("createTime"));
			if (jsonobj.has("deleteState"))
				orderBean.setDeleteState(jsonobj.getInt("deleteState"));
			if (jsonobj.has("id"))
				orderBean.setId(jsonobj.getInt("id"));
			if (jsonobj.has("goodsNum"))
				orderBean.setGoodsNum(jsonobj.getInt("goodsNum"));
			if (jsonobj.has("carriageFee"))
				orderBean.setCarriageFee(jsonobj.getInt("carriageFee"));
			if (jsonobj.has("isComment"))
				orderBean.setComment(jsonobj.getBoolean("isComment"));
			if (jsonobj.has("isPay"))
				orderBean.setPay(jsonobj.getBoolean("isPay"));
			if (jsonobj.has("latitude"))
				orderBean.setLatitude(jsonobj.getDouble("latitude"));
			if (jsonobj.has("longitude"))
				orderBean.setLongitude(jsonobj.getDouble("longitude"));
			if (jsonobj.has("orderAmount"))
				orderBean.setOrderAmount(jsonobj.getDouble("orderAmount"));
			if (jsonobj.has("sendTime"))
				orderBean.setSendTime(jsonobj.getString("sendTime"));
			// The sender fields come from the keys userName and telephone, not from keys named
			// after the fields.
			if (jsonobj.has("userName"))
				orderBean.setSenderName(jsonobj.getString("userName"));
			if (jsonobj.has("telephone"))
				orderBean.setSenderPhone(jsonobj.getString("telephone"));
			
			if (jsonobj.has("orderNo"))
				orderBean.setOrderNo(jsonobj.getString("orderNo"));
			if (jsonobj.has("orderCode"))
				orderBean.setOrderCode(jsonobj.getString("orderCode"));
			if (jsonobj.has("remark"))
				orderBean.setRemark(jsonobj.getString("remark"));
			if (jsonobj.has("orderState"))
				orderBean.setOrderState(jsonobj.getInt("orderState"));
			if (jsonobj.has("payMode"))
				orderBean.setPayMode(jsonobj.getInt("payMode"));
			if (jsonobj.has("userId"))
				orderBean.setUserId(jsonobj.getInt("userId"));
			
			if (jsonobj.has("deliveryAddress"))
				orderBean.setDeliveryAddress(jsonobj.getString("deliveryAddress"));
			if (jsonobj.has("receipterName"))
				orderBean.setReceipterName(jsonobj.getString("receipterName"));
			if (jsonobj.has("receipterPhone"))
				orderBean.setReceipterPhone(jsonobj.getString("receipterPhone"));
			
			// The goods list is read as text and then parsed again as a JSON array. Each element
			// yields one OrderGoodBean, filled key by key with the same has() checks as the order.
			if (jsonobj.has("goodsDetail")){
				String _jsonarray = jsonobj.getString("goodsDetail");
				JSONArray jsonArray = new JSONArray(_jsonarray);
				ArrayList<OrderGoodBean> goods= new ArrayList<OrderGoodBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					OrderGoodBean goodBean = new OrderGoodBean();
					
					JSONObject _obj = jsonArray.getJSONObject(i);
					if (_obj.has("goodsId"))
						goodBean.setGoodsId(_obj.getInt("goodsId"));
					// The element's id key goes to setById, while goodsId goes to setGoodsId.
					if (_obj.has("id"))
						goodBean.setById(_obj.getInt("id"));
					if (_obj.has("goodsImg"))
						goodBean.setGoodsImg(_obj.getString("goodsImg"));
					if (_obj.has("goodsName"))
						goodBean.setGoodsName(_obj.getString("goodsName"));
					if (_obj.has("goodsNum"))
						goodBean.setGoodsNum(_obj.getInt("goodsNum"));
					if (_obj.has("goodsPrice"))
						goodBean.setGoodsPrice(_obj.getDouble("goodsPrice"));
					if (_obj.has("orderNo"))
						goodBean.setOrderNo(_obj.getString("orderNo"));
					// A bean is added only after all its keys are read. If any element throws, the
					// loop is left before setGoodDetails runs, so goodDetails stays null even when
					// earlier elements parsed. For example, if element 2 fails, elements 0 and 1
					// are lost as well.
					goods.add(goodBean);
				}
				orderBean.setGoodDetails(goods);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderBean;
	}

	public ArrayList<OrderGoodBean> getGoodDetails() {
		return goodDetails;
	}

	public void setGoodDetails(ArrayList<OrderGoodBean> goodDetails) {
		this.goodDetails = goodDetails;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
