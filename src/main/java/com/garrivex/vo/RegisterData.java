/*
 * Carries a server reply: a success flag, a message, a result string, a user id, a shop count, and
 * the whole reply as text. parseFromJson builds a new instance from a JSON object, copying each
 * key only when it is present. RegisterManager uses it to wrap its POST response.
 */
package com.garrivex.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterData {
	private String msg;

	private boolean success;

	private String userId;
	
	private String result;
	
	private String objString;
	
	private int shopNum;

	public RegisterData parseFromJson(JSONObject jsonobj) {
		RegisterData _data = new RegisterData();
		try {
			if (jsonobj.has("success"))
				_data.setSuccess(jsonobj.getBoolean("success"));
			// The JSON key message fills msg.
			if (jsonobj.has("message"))
				_data.setMsg(jsonobj.getString("message"));
			if (jsonobj.has("result"))
				_data.setResult(jsonobj.getString("result"));
			if (jsonobj.has("userId"))
				_data.setUserId(jsonobj.getString("userId"));
			if (jsonobj.has("shopNum"))
				_data.setShopNum(jsonobj.getInt("shopNum"));
			// Runs last, so objString is set only when every earlier read succeeded. A
			// JSONException is swallowed without logging, which leaves objString null and later
			// keys unread.
			_data.setObjString(jsonobj.toString());
		} catch (JSONException e) {
		}
		return _data;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getObjString() {
		return objString;
	}

	public void setObjString(String objString) {
		this.objString = objString;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getShopNum() {
		return shopNum;
	}

	public void setShopNum(int shopNum) {
		this.shopNum = shopNum;
	}
	
	
}
