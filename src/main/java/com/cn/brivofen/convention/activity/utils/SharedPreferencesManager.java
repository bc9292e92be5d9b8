/*
 * Wraps one private SharedPreferences file, named by Constant.SHAREDPREFERENCES, behind a lazily
 * created single instance that offers typed getters, setters and key constants. Every save opens
 * its own editor and commits synchronously. The logged-in user is stored as a JSON string and
 * decoded when it is read.
 */
package com.cn.brivofen.convention.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.constant.Constant;

import net.arnx.jsonic.JSON;

public class SharedPreferencesManager {

	private static SharedPreferencesManager instance;
	private SharedPreferences sharedPreferences;

	private SharedPreferencesManager(Context context) {
		// The Context given to the first Getinstance call opens the file, and contexts passed in
		// later calls are ignored.
		sharedPreferences = context.getSharedPreferences(
				Constant.SHAREDPREFERENCES, context.MODE_PRIVATE);
	}

	public static SharedPreferencesManager Getinstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesManager(context);
		}
		return instance;
	}

	public String GetString(String string) {
		// A missing key returns null, whereas GetInt and getBoolean default to 0 and false.
		return sharedPreferences.getString(string, null);
	}

	public static final String TIMESTAMP="TIMESTAMP";
	public void SaveConfId(String confId) {
		Editor editor = sharedPreferences.edit();
		editor.putString("CONF_ID", confId);
		// commit writes to disk on the calling thread and returns whether it succeeded, and that
		// result is ignored here.
		editor.commit();
	}

	public static final String ENTERBACKGROUND="enterbackground";
	
	public String GetConfId() {
		return sharedPreferences.getString("CONF_ID", null);
	}

	public void SaveString(String string, String value) {
		Editor editor = sharedPreferences.edit();
		editor.putString(string, value);
		editor.commit();
	}
	
	public void SetBoolean(String string,Boolean value){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(string, value);
		editor.commit();
	}
	
	public Boolean getBoolean(String key){
		return sharedPreferences.getBoolean(key, false);
	}

	public static final String AREA_BEAN="area_bean";
	
	
	public int GetInt(String string) {
		return sharedPreferences.getInt(string, 0);
	}
	public void SaveInt(String string, int value) {
		Editor editor = sharedPreferences.edit();
		editor.putInt(string, value);
		editor.commit();
	}
	
	//用户登录的信息
	public static final String USER_LOGIN_BEAN="user_login_bean";
	public void SaveUerInfo(UserInfoBean bean) {
		if (bean!=null) {
			SaveString(USER_LOGIN_BEAN, JSON.encode(bean));
		}else {
			// A null bean stores an empty string instead of removing the key, and GetUserInfo
			// reads an empty string as no user.
			SaveString(USER_LOGIN_BEAN, "");
		}
	}
	
	public UserInfoBean GetUserInfo() {
		// Reads the key up to three times; null or empty gives null, and anything else is decoded
		// from JSON into a UserInfoBean.
		return GetString(USER_LOGIN_BEAN)!=null&&GetString(USER_LOGIN_BEAN).length()>0?JSON.decode(GetString(USER_LOGIN_BEAN), UserInfoBean.class):null;
	}
	
	public static final String ETICKETBINDCARDNUM="eticketbindcardnum";
	public static final String ETICKETBINDCARDTYPE="eticketbindcardtype";


	public static final String EXHIBITDISCOUNT = "exhibitdiscount";
	public static final String EXHIBITPRICE = "exhibitprice";

	public static final String ETICKETPAYMINIUTE = "ETICKETPAYMINIUTE";
}
