/*
 * A plain holder for one order line, with accessors only. Unlike GoodBean, it has no JSON parser
 * and does not implement Serializable.
 */
package com.garrivex.vo;

/**
 * 订单中的一件商品
 */
public class OrderGoodBean {
	private int goodsId;
	private int byId;
	private String goodsImg;
	private String goodsName;
	private int goodsNum;
	private double goodsPrice;
	private String orderNo;

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getById() {
		return byId;
	}

	public void setById(int byId) {
		this.byId = byId;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
