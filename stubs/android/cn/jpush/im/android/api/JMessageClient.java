/*
 * Stand-in for part of the JMessage IM SDK (cn.jpush.im), which cannot be had. Written from the calls in
 * jmessage/JmessageActivity: the service's two accounts that the screen uses, login, conversations and messages
 * are kept in memory in this process; nothing is sent anywhere.
 */
package cn.jpush.im.android.api;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Callbacks arrive on the main thread, after the call has returned. */
public class JMessageClient {
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
	private static UserInfo me;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void answer(final BasicCallback callback, final int code, final String desc) {
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, desc);
				}
			});
		}
	}

	/** The service's accounts, as jmessage/JmessageActivity logs in with and looks them up. */
	static {
		add("test_user", "PASSWORD_PLACEHOLDER");
		add("test_user3", "secret3");
	}

	private static void add(String userName, String password) {
		passwords.put(userName, password);
		users.put(userName, new UserInfo(users.size() + 1, userName));
	}

	public static void login(String userName, String password, BasicCallback callback) {
		if (password != null && password.equals(passwords.get(userName))) {
			me = users.get(userName);
			answer(callback, 0, "ok");
		} else {
			answer(callback, 3, "wrong user name or password");
		}
	}

	/** The logged-in user, null if nobody is. */
	public static UserInfo getMyInfo() {
		return me;
	}

	public static void getUserInfo(String userName, final GetUserInfoCallback callback) {
		final UserInfo info = users.get(userName);
		post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(info == null ? 4 : 0, info == null ? "user not registered" : "ok", info);
			}
		});
	}

	/** The logged-in user's conversations, latest message first. */
	public static List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<Conversation>();
		if (me != null) {
			list.addAll(Conversation.of(me.getUserName()));
		}
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
			}
		});
		return list;
	}

	/** The logged-in user's conversation with userName, null if there is none. */
	public static Conversation getSingleConversation(String userName) {
		for (Conversation c : getConversationList()) {
			if (c.getTargetId().equals(userName)) {
				return c;
			}
		}
		return null;
	}

	public static void sendMessage(Message message) {
		message.send();
	}
}
