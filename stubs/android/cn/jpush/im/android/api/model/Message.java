/*
 * Stand-in for part of the JMessage IM SDK (cn.jpush.im), which cannot be had. Written from the calls in
 * jmessage/JmessageActivity: users, login, conversations and messages are kept in memory in this
 * process; nothing is sent anywhere.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.api.BasicCallback;

public class Message {
	private final Conversation conv;
	private final String fromName;
	private final MessageContent content;
	private BasicCallback onSendComplete;

	Message(Conversation conv, String fromName, MessageContent content) {
		this.conv = conv;
		this.fromName = fromName;
		this.content = content;
	}

	public String getFromName() {
		return fromName;
	}

	public MessageContent getContent() {
		return content;
	}

	public ContentType getContentType() {
		return content.getContentType();
	}

	public void setOnSendCompleteCallback(BasicCallback callback) {
		onSendComplete = callback;
	}

	/**
	 * Called by JMessageClient.sendMessage (stand-in plumbing): if the sender is still logged in and the
	 * target is a registered user, the message is kept in the sender's conversation and in the target's
	 * conversation with the sender (unread there); then the send-complete callback gets the result.
	 */
	public void send() {
		JMessageClient.getUserInfo(conv.getTargetId(), new GetUserInfoCallback() {
			@Override
			public void gotResult(int responseCode, String responseMessage, UserInfo info) {
				UserInfo me = JMessageClient.getMyInfo();
				if (me == null || !me.getUserName().equals(fromName)) {
					responseCode = 5;
					responseMessage = "not logged in as " + fromName;
				}
				if (responseCode == 0) {
					conv.add(Message.this);
					Conversation other = Conversation.get(conv.getTargetId(), fromName);
					if (other != conv) {
						other.add(Message.this);
						other.unread++;
					}
				}
				if (onSendComplete != null) {
					onSendComplete.gotResult(responseCode, responseMessage);
				}
			}
		});
	}
}
