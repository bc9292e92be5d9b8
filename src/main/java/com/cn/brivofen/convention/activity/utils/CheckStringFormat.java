/*
 * Static regex checks for user input; each returns false for null instead of throwing, and
 * matches() requires the whole string to fit the pattern.
 */
package com.cn.brivofen.convention.activity.utils;

//输入格式校验
public class CheckStringFormat {

	/** 手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	}

	/** 用户名：字母开头，4-20位字母、数字或下划线 */
	public static boolean isUserName(String name) {
		return name != null && name.matches("^[A-Za-z][A-Za-z0-9_]{3,19}$");
	}

	/** 密码：6-16位字符，不含空白 */
	public static boolean isPassword(String password) {
		return password != null && password.matches("^\\S{6,16}$");
	}

	/** 证件号码是否符合该证件的规则（正则） */
	public static boolean isIDCard(String number, String rule) {
		// The rule is a regex supplied by the caller, such as an entry from
		// CommenMethods.getCradRule; an invalid pattern throws PatternSyntaxException.
		return number != null && rule != null && number.matches(rule);
	}
}
