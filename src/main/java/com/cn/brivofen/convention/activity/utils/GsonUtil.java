/*
 * Turns a server JSON object into Items: format makes one Item per top-level array or object and
 * keeps each object element as a row map, while toMap flattens a single object into one map. Parse
 * errors and roots that are not objects give an empty result instead of an exception.
 */
package com.cn.brivofen.convention.activity.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析服务器返回的json：{"名称":[{...},{...}],...}。
 * 每个名称按原顺序成为一个Item，每行是HashMap，值一律为字符串（null为""）。
 */
public class GsonUtil {

	public static ArrayList<Item> format(String json) {
		ArrayList<Item> list = new ArrayList<Item>();
		JsonObject root = parse(json);
		if (root == null)
			return list;
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			JsonElement value = e.getValue();
			// Elements inside an array that are not objects, and top-level primitive values, are
			// dropped: {"a":[{"x":1,"y":null},5],"b":"s"} yields a single Item a holding the row
			// {x="1", y=""}.
			if (value.isJsonArray()) {
				Item item = new Item(e.getKey());
				for (JsonElement row : value.getAsJsonArray()) {
					if (row.isJsonObject())
						item.al.add(toRow(row.getAsJsonObject()));
				}
				list.add(item);
			} else if (value.isJsonObject()) {
				Item item = new Item(e.getKey());
				item.al.add(toRow(value.getAsJsonObject()));
				list.add(item);
			}
		}
		return list;
	}

	public static Map<String, Object> toMap(String json) {
		JsonObject root = parse(json);
		return root == null ? new HashMap<String, Object>() : toRow(root);
	}

	private static JsonObject parse(String json) {
		try {
			JsonElement e = JsonParser.parseString(json);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static HashMap<String, Object> toRow(JsonObject object) {
		// Keeps the server's key order; nested arrays or objects are stored as their JSON text and
		// are not converted.
		HashMap<String, Object> row = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : object.entrySet()) {
			JsonElement v = e.getValue();
			row.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
		return row;
	}

	public static class Item {
		private String name;
		private MapList al = new MapList();

		public Item(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public MapList getAl() {
			return al;
		}
	}

	/** 行的列表，get直接返回一行的Map */
	public static class MapList extends ArrayList<Object> {
		/**
		 * The cast holds only while every added element is a HashMap, as format ensures.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public HashMap<String, Object> get(int index) {
			return (HashMap<String, Object>) super.get(index);
		}
	}
}
