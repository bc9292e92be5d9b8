/*
 * Stand-in for part of the JMessage IM SDK (cn.jpush.im), which cannot be had. Written from the calls in
 * jmessage/JmessageActivity: users, login, conversations and messages are kept in memory in this
 * process; nothing is sent anywhere.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

/** Result of JMessageClient.getUserInfo: responseCode 0 and the user, or non-zero and null. */
public abstract class GetUserInfoCallback {
	public abstract void gotResult(int responseCode, String responseMessage, UserInfo info);
}
