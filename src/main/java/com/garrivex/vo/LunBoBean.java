/*
 * Item with an image URL, a link URL and a name; parseFromJson maps each element of a JSON array
 * to one item, taking the image from 'img_path' and the link from 'remark'.
 */
package com.garrivex.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LunBoBean {
	private String imageUrl;
	private String connectUrl;
	private String name;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getConnectUrl() {
		return connectUrl;
	}

	public void setConnectUrl(String connectUrl) {
		this.connectUrl = connectUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<LunBoBean> parseFromJson(JSONArray jArray) {
		ArrayList<LunBoBean> lunBoBeans = new ArrayList<LunBoBean>();
		JSONObject jsonObject;
		try {
			for (int i = 0; i < jArray.length(); i++) {
				LunBoBean lunBoBean = new LunBoBean();
				// A non-object element throws here and ends the loop; items built before it are
				// still returned.
				jsonObject = jArray.getJSONObject(i);
				if (jsonObject.has("img_path")) {
					lunBoBean.setImageUrl(jsonObject.getString("img_path"));
				}

				if (jsonObject.has("remark")) {
					lunBoBean.setConnectUrl(jsonObject.getString("remark"));
				}

				if (jsonObject.has("name")) {
					lunBoBean.setName(jsonObject.getString("name"));
				}
				// Missing keys leave the matching field null, and the item is added anyway.
				lunBoBeans.add(lunBoBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lunBoBeans;
	}
}
