/*
 * Holds the user data that login and registration return as plain fields: an int result code, an
 * error message, and text fields for the body, type, id, name, balance, image, phone, car number,
 * remark, order count and honor. Apart from getErrmsg the class has only setters, so the error
 * message is the one stored value that other code can read back through a method.
 */
package com.garrivex.vo;

/**
 * analyzedata 中登录、注册返回的用户信息
 */
public class UserInfoVo {
	/**
	 * reulst is the only numeric field; every other value, including counts and amounts, is held
	 * as a String.
	 */
	private int reulst;
	private String errmsg;
	private String body;
	private String type;
	private String id;
	private String name;
	/**
	 * blance and orderSum are text, so any arithmetic on them needs parsing first.
	 */
	private String blance;
	private String imgurl;
	private String phone;
	private String carNo;
	private String remark;
	private String orderSum;
	private String honor;

	public void setReulst(int reulst) {
		this.reulst = reulst;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBlance(String blance) {
		this.blance = blance;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setOrderSum(String orderSum) {
		this.orderSum = orderSum;
	}

	public void setHonor(String honor) {
		this.honor = honor;
	}
}
