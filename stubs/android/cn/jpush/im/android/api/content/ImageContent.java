/*
 * Stand-in for part of the JMessage IM SDK (cn.jpush.im), which cannot be had. Written from the calls in
 * jmessage/JmessageActivity: users, login, conversations and messages are kept in memory in this
 * process; nothing is sent anywhere.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.io.File;

/** A picture message's content: the local picture file. */
public class ImageContent extends MessageContent {
	private final File file;

	public ImageContent(File file) {
		this.file = file;
	}

	@Override
	public ContentType getContentType() {
		return ContentType.image;
	}
}
