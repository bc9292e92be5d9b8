/*
 * Plain holder for a version name and download address, filled through setters and read through
 * getters; both fields start as null.
 */
package com.cn.brivofen.convention.activity.version;

//服务器上的最新版本：版本号和下载地址
public class Version {
	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
