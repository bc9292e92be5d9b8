/*
 * Plain holder for one exhibition activity's id, name, date and address. It has a getter and
 * setter for each field and no checks or defaults, so every field stays null until set.
 */
package com.cn.brivofen.convention.activity.bean;

//展会活动
public class ExhibitionHuodong {
	private String huodongId;
	private String huodongName;
	private String huodongDate;
	private String huodongAddres;

	public String getHuodongId() {
		return huodongId;
	}

	public void setHuodongId(String huodongId) {
		this.huodongId = huodongId;
	}

	public String getHuodongName() {
		return huodongName;
	}

	public void setHuodongName(String huodongName) {
		this.huodongName = huodongName;
	}

	public String getHuodongDate() {
		return huodongDate;
	}

	public void setHuodongDate(String huodongDate) {
		this.huodongDate = huodongDate;
	}

	public String getHuodongAddres() {
		return huodongAddres;
	}

	public void setHuodongAddres(String huodongAddres) {
		this.huodongAddres = huodongAddres;
	}
}
