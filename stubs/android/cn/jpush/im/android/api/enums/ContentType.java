/*
 * Stand-in for part of the JMessage IM SDK (cn.jpush.im), which cannot be had. Written from the calls in
 * jmessage/JmessageActivity: users, login, conversations and messages are kept in memory in this
 * process; nothing is sent anywhere.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
	text, image
}
