/*
 * Stand-in for part of the JMessage IM SDK (cn.jpush.im), which cannot be had. Written from the calls in
 * jmessage/JmessageActivity: users, login, conversations and messages are kept in memory in this
 * process; nothing is sent anywhere.
 */
package cn.jpush.im.api;

/** Result of a call: responseCode 0 = done, anything else = refused (responseMessage says why). */
public abstract class BasicCallback {
	public abstract void gotResult(int responseCode, String responseMessage);
}
