/*
 * Holds an item's title and the letters it is sorted by; the title can be set but has no getter
 * here.
 */
package com.cn.brivofen.convention.activity.bean;

//按拼音首字母排序的条目
public class Exhibition {
	private String title;
	private String sortLetters;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
