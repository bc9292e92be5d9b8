/*
 * Stand-in for part of the JMessage IM SDK (cn.jpush.im), which cannot be had. Written from the calls in
 * jmessage/JmessageActivity: users, login, conversations and messages are kept in memory in this
 * process; nothing is sent anywhere.
 */
package cn.jpush.im.android.api.model;

public class UserInfo {
	private final long userID;
	private final String userName;

	/** Made by JMessageClient for its accounts (stand-in plumbing). */
	public UserInfo(long userID, String userName) {
		this.userID = userID;
		this.userName = userName;
	}

	/** No nickname can be set here, so it is always empty. */
	public String getNickname() {
		return "";
	}

	public String getUserName() {
		return userName;
	}

	public long getUserID() {
		return userID;
	}
}
