/*
 * Models one tag or tag category, with a category holding its tags in childs. parseFromJson builds
 * this tree recursively from the server's JSON and accepts either of two key spellings for the id,
 * the name and the child array. isSelected and selectedTags hold the user's picks on the client;
 * parsing never sets them.
 */
package com.raltator.jobnowchina.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A tag or a tag category: industries, job types, skills, evaluations, areas. Categories hold
 * their tags in childs. Tags compare by identity; the screens match them by id where needed.
 */
public class Tag implements Serializable {

	public int id;
	public String name;
	/**
	 * A drawable resource id as text, or an image URL (IntentMenuAdapter tries both).
	 */
	public String icon;
	public int type;
	public int parentId;
	/**
	 * Typed in by the user rather than picked from the server's list.
	 */
	public boolean isCustom;
	public boolean isSelected;

	/**
	 * Starts empty: parsers add children to it without a null check.
	 */
	public List<Tag> childs = new ArrayList<Tag>();

	/**
	 * The tags picked under this category; starts empty.
	 */
	public ArrayList<Tag> selectedTags = new ArrayList<Tag>();

	public Tag() {
	}

	public Tag(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * One tag object of the server: "id" (or "tagId"), "name" (or "tagName"), "type",
	 * "parentId", and children under "tags" or "tagList" when present. Null gives null.
	 */
	public static Tag parseFromJson(JSONObject object) {
		if (object == null) {
			return null;
		}
		Tag tag = new Tag();
		// The key is chosen by whether it is present, not by its value: {"id":0,"tagId":5} gives
		// id 0. When neither key exists, fastjson's getIntValue returns 0.
		tag.id = object.containsKey("id") ? object.getIntValue("id") : object.getIntValue("tagId");
		tag.name = object.containsKey("name") ? object.getString("name") : object.getString("tagName");
		tag.type = object.getIntValue("type");
		tag.parentId = object.getIntValue("parentId");
		// Children come from "tags" whenever that key holds an array, even an empty one. "tagList"
		// is tried only when "tags" is absent or null.
		JSONArray children = object.getJSONArray("tags");
		if (children == null) {
			children = object.getJSONArray("tagList");
		}
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				// The recursion builds the whole subtree. A null entry in the array parses to null
				// and is skipped, so parsing never adds null to childs.
				Tag child = parseFromJson(children.getJSONObject(i));
				if (child != null) {
					tag.childs.add(child);
				}
			}
		}
		return tag;
	}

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

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public List<Tag> getChilds() {
		return childs;
	}

	public void setChilds(List<Tag> childs) {
		this.childs = childs;
	}

	public List<Tag> getSelectedTags() {
		return selectedTags;
	}
}
