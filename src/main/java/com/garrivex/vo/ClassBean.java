/*
 * Category tree node holding an id, name, image path, parent id, sort order and child nodes.
 * parseFromJson turns a JSON array into a list of nodes and recurses into each element's 'child'
 * array, so one call builds the whole nested tree. It ignores the receiver's fields, so any
 * instance, even a fresh one, can serve as the parser.
 */
package com.garrivex.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassBean {

	private int id;
	private String name;
	private String imagePath;
	private int parentId;
	private int orderNum;

	/**
	 * Stays null for nodes whose JSON had no 'child' key, so leaves carry no empty list.
	 */
	private ArrayList<ClassBean> childBeans;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public ArrayList<ClassBean> getChildBeans() {
		return childBeans;
	}

	public void setChildBeans(ArrayList<ClassBean> childBeans) {
		this.childBeans = childBeans;
	}

	public ArrayList<ClassBean> parseFromJson(JSONArray jArray) {
		ArrayList<ClassBean> classBeans = new ArrayList<ClassBean>();
		JSONObject jsonObject;
		try {
			for (int i = 0; i < jArray.length(); i++) {
				ClassBean classBean = new ClassBean();
				jsonObject = jArray.getJSONObject(i);
				if (jsonObject.has("id")) {
					classBean.setId(jsonObject.getInt("id"));
				}

				if (jsonObject.has("parent_id")) {
					classBean.setParentId(jsonObject.getInt("parent_id"));
				}

				if (jsonObject.has("order_num")) {
					classBean.setOrderNum(jsonObject.getInt("order_num"));
				}

				// The name uses the upper-case key 'NAME', unlike the other keys.
				if (jsonObject.has("NAME")) {
					classBean.setName(jsonObject.getString("NAME"));
				}
				if (jsonObject.has("img_path")) {
					classBean.setImagePath(jsonObject.getString("img_path"));
				}
				if (jsonObject.has("child")) {
					// 递归解析子分类
					ArrayList<ClassBean> cc = parseFromJson(jsonObject.getJSONArray("child"));
					classBean.setChildBeans(cc);
				}
				classBeans.add(classBean);
			}
		} catch (JSONException e) {
			// A JSONException stops this loop, so nodes built before it are returned and the rest
			// are dropped; inside a recursive call this yields a partial child list while the
			// parent's loop carries on.
			e.printStackTrace();
		}
		return classBeans;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
