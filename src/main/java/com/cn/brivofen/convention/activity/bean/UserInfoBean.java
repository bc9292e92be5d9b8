/*
 * Carries the logged-in member's profile fields as plain strings, each with a getter and setter
 * and no validation. The industry update writes INDUSTRY here and saves the whole object again
 * through SharedPreferencesManager.
 */
package com.cn.brivofen.convention.activity.bean;

//登录用户信息，以JSONIC存取，属性名与服务器的键相同
public class UserInfoBean {
	private String MEMBER_ID;
	private String PHONE;
	private String STATUS;
	private String USER_NO;
	private String EMAIL;
	private String PASSWORD;
	private String INDUSTRY;
	private String COUNTRY;
	private String PROVINCE;
	private String CITY;

	/**
	 * Allows the object to be created empty and filled later through the setters.
	 */
	public UserInfoBean() {
	}

	/**
	 * Arguments are assigned in declaration order, so callers must pass them in exactly this
	 * order; all are strings, so the compiler cannot catch a swap.
	 */
	public UserInfoBean(String MEMBER_ID, String PHONE, String STATUS, String USER_NO, String EMAIL,
			String PASSWORD, String INDUSTRY, String COUNTRY, String PROVINCE, String CITY) {
		this.MEMBER_ID = MEMBER_ID;
		this.PHONE = PHONE;
		this.STATUS = STATUS;
		this.USER_NO = USER_NO;
		this.EMAIL = EMAIL;
		this.PASSWORD = PASSWORD;
		this.INDUSTRY = INDUSTRY;
		this.COUNTRY = COUNTRY;
		this.PROVINCE = PROVINCE;
		this.CITY = CITY;
	}

	/**
	 * MEMBER_ID is the value the industry update sends to identify the member.
	 */
	public String getMEMBER_ID() {
		return MEMBER_ID;
	}

	public void setMEMBER_ID(String MEMBER_ID) {
		this.MEMBER_ID = MEMBER_ID;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String PHONE) {
		this.PHONE = PHONE;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

	public String getUSER_NO() {
		return USER_NO;
	}

	public void setUSER_NO(String USER_NO) {
		this.USER_NO = USER_NO;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String EMAIL) {
		this.EMAIL = EMAIL;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String PASSWORD) {
		this.PASSWORD = PASSWORD;
	}

	public String getINDUSTRY() {
		return INDUSTRY;
	}

	public void setINDUSTRY(String INDUSTRY) {
		this.INDUSTRY = INDUSTRY;
	}

	public String getCOUNTRY() {
		return COUNTRY;
	}

	public void setCOUNTRY(String COUNTRY) {
		this.COUNTRY = COUNTRY;
	}

	public String getPROVINCE() {
		return PROVINCE;
	}

	public void setPROVINCE(String PROVINCE) {
		this.PROVINCE = PROVINCE;
	}

	public String getCITY() {
		return CITY;
	}

	public void setCITY(String CITY) {
		this.CITY = CITY;
	}
}
