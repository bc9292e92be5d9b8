/*
 * Stand-in for part of the JMessage IM SDK (cn.jpush.im), which cannot be had. Written from the calls in
 * jmessage/JmessageActivity: users, login, conversations and messages are kept in memory in this
 * process; nothing is sent anywhere.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** What a message holds: a text, or a file such as a picture. */
public abstract class MessageContent {
	public abstract ContentType getContentType();
}
