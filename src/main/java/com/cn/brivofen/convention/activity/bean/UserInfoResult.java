/*
 * Holds a login check reply: the MESSAGE string and the MEMINFO list of UserInfoBean. Both stay
 * null until set.
 */
package com.cn.brivofen.convention.activity.bean;

import java.util.List;

//登录校验的返回：MESSAGE为空且MEMINFO有数据时成功
public class UserInfoResult {
	private String MESSAGE;
	private List<UserInfoBean> MEMINFO;

	public String getMESSAGE() {
		return MESSAGE;
	}

	public void setMESSAGE(String MESSAGE) {
		this.MESSAGE = MESSAGE;
	}

	public List<UserInfoBean> getMEMINFO() {
		return MEMINFO;
	}

	public void setMEMINFO(List<UserInfoBean> MEMINFO) {
		this.MEMINFO = MEMINFO;
	}
}
