/*
 * Adds a quantity to GoodBean and inherits its fields, parser and serializability.
 */
package com.garrivex.vo;

/**
 * 购物车中的商品
 */
public class CartGoodBean extends GoodBean {
	private static final long serialVersionUID = 1L;
	private int goodNum;

	public int getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}
}
