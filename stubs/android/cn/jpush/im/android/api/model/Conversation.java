/*
 * Stand-in for part of the JMessage IM SDK (cn.jpush.im), which cannot be had. Written from the calls in
 * jmessage/JmessageActivity: users, login, conversations and messages are kept in memory in this
 * process; nothing is sent anywhere.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A one-to-one conversation of its owner with targetId. */
public class Conversation {
	private static final Map<String, List<Conversation>> byOwner = new HashMap<String, List<Conversation>>();
	private final String owner, targetId;
	private final List<Message> messages = new ArrayList<Message>();
	private long lastMsgDate = System.currentTimeMillis();
	int unread;

	private Conversation(String owner, String targetId) {
		this.owner = owner;
		this.targetId = targetId;
	}

	/** The conversations of a user (stand-in plumbing for JMessageClient). */
	public static List<Conversation> of(String owner) {
		List<Conversation> list = byOwner.get(owner);
		if (list == null) {
			list = new ArrayList<Conversation>();
			byOwner.put(owner, list);
		}
		return list;
	}

	static Conversation get(String owner, String targetId) {
		for (Conversation c : of(owner)) {
			if (c.targetId.equals(targetId)) {
				return c;
			}
		}
		Conversation c = new Conversation(owner, targetId);
		of(owner).add(c);
		return c;
	}

	/** The logged-in user's conversation with targetId, made if new; null when nobody is logged in. */
	public static Conversation createConversation(ConversationType type, String targetId) {
		UserInfo me = JMessageClient.getMyInfo();
		return me == null ? null : get(me.getUserName(), targetId);
	}

	void add(Message message) {
		messages.add(message);
		lastMsgDate = System.currentTimeMillis();
	}

	public String getTargetId() {
		return targetId;
	}

	public String getDisplayName() {
		return targetId;
	}

	public long getLastMsgDate() {
		return lastMsgDate;
	}

	/** All messages, oldest first. */
	public List<Message> getAllMessage() {
		return new ArrayList<Message>(messages);
	}

	/** Up to limit messages, newest first, skipping the offset newest ones. */
	public List<Message> getMessagesFromNewest(int offset, int limit) {
		List<Message> list = new ArrayList<Message>();
		for (int i = messages.size() - 1 - offset; i >= 0 && list.size() < limit; i--) {
			list.add(messages.get(i));
		}
		return list;
	}

	public void resetUnreadCount() {
		unread = 0;
	}

	public Message createSendMessage(MessageContent content) {
		return new Message(this, owner, content);
	}
}
