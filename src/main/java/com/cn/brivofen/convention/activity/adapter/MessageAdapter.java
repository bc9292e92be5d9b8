/*
 * Inherits all binding from CommentListAdapter unchanged, so message maps need the same three
 * keys.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.content.Context;

import java.util.List;

/**
 * 留言列表, 行为Map: USER_NO(留言人), CONTENT, RECTIME (与评论同样显示)
 */
public class MessageAdapter extends CommentListAdapter {

	public MessageAdapter(Context context, List<Object> list) {
		super(context, list);
	}
}
