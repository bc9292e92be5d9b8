/*
 * Holds a hall's name and icon, using the upper-case names for both fields and accessors, with no
 * conversion or checks.
 */
package com.cn.brivofen.convention.activity.bean;

//展馆，STADIUM_ICON为完整地址
public class StadiumBean {
	private String STADIUM_NAME;
	private String STADIUM_ICON;

	public String getSTADIUM_NAME() {
		return STADIUM_NAME;
	}

	public void setSTADIUM_NAME(String STADIUM_NAME) {
		this.STADIUM_NAME = STADIUM_NAME;
	}

	public String getSTADIUM_ICON() {
		return STADIUM_ICON;
	}

	public void setSTADIUM_ICON(String STADIUM_ICON) {
		this.STADIUM_ICON = STADIUM_ICON;
	}
}
