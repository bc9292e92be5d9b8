/*
 * Exercises JMessageClient from four buttons on a title-less screen: logging in, fetching one
 * user's profile, dumping the conversations and their messages, and sending a text message into a
 * single conversation. initView gives every button a ClickListener, and onClick picks the action
 * from the clicked view id. Results are only printed to standard output. Work on the dialog inside
 * SDK callbacks is wrapped in runOnUiThread. The progressDialog field comes from BaseActivity and
 * is shared by the login and user-info paths: login shows it, and both callbacks dismiss it.
 */
package com.cn.brivofen.convention.activity.jmessage;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.List;

public class JmessageActivity extends BaseActivity {
	private Button denglu, getuser, gethuihua,sendmsg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jmessage);
		initView();
	}

	@Override
	public void initView() {
		denglu = (Button) findViewById(R.id.denglu);
		getuser = (Button) findViewById(R.id.getuser);
		gethuihua = (Button) findViewById(R.id.gethuihua);
		sendmsg = (Button) findViewById(R.id.sendmsg);
		// Each button gets its own listener instance, but the listener holds no state, so the
		// action depends only on the view id.
		denglu.setOnClickListener(new ClickListener());
		gethuihua.setOnClickListener(new ClickListener());
		sendmsg.setOnClickListener(new ClickListener());
		getuser.setOnClickListener(new ClickListener());

	}

	@Override
	public void initData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.denglu:
				// The dialog is stored in the shared field so the login callback can dismiss it
				// whichever way login ends.
				progressDialog = CommenMethods
						.showProgressDialog(JmessageActivity.this);
				JMessageClient.login("test_user", "PASSWORD_PLACEHOLDER", new BasicCallback() {
					@Override
					public void gotResult(final int status, String desc) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// Status 0 means success, and only then is the logged-in user's
								// profile read through getMyInfo. Both branches dismiss the
								// dialog, so it never stays up after a result arrives.
								if (status == 0) {
									String nickname = JMessageClient.getMyInfo()
											.getNickname();
									String name = JMessageClient.getMyInfo()
											.getUserName();

									long userid = JMessageClient.getMyInfo()
											.getUserID();
									System.out.println(nickname + userid + name);
									CommenMethods
											.dismisProgressDialog(progressDialog);
								} else {
									CommenMethods
											.dismisProgressDialog(progressDialog);
								}
							}
						});
					}
				});
				break;
			case R.id.getuser:
				JMessageClient.getUserInfo("test_user3", new GetUserInfoCallback() {
					@Override
					public void gotResult(int responseCode, String responseMessage,
							UserInfo userInfo) {
						// The dismiss is posted to the UI thread, while the print below runs on
						// the thread that delivered the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CommenMethods
										.dismisProgressDialog(progressDialog);
							}
						});
						// Response code 0 means success, and userInfo is read only in that case.
						if(responseCode==0){
						System.out.println(userInfo.getNickname()+","+userInfo.getUserID()+","+userInfo.getUserName());
						}
					}
				});
				break;
			case R.id.gethuihua:
				// getConversationList returns its list directly, so the whole dump runs
				// synchronously inside the click handler.
				List<Conversation> mDatas = JMessageClient.getConversationList();
				for (Conversation conversation : mDatas) {
					System.out.println(conversation.getTargetId()+","+conversation.getDisplayName()+","+conversation.getLastMsgDate());
					// Every message of each conversation is printed first.
					// getMessagesFromNewest(0,2) then prints the two newest ones (offset 0, count
					// 2) again, so those messages appear twice.
					List<cn.jpush.im.android.api.model.Message> msg = conversation.getAllMessage();
					for(cn.jpush.im.android.api.model.Message message:msg){
						// Text messages print their text, and any other content prints its content
						// type instead.
						System.out.println(message.getFromName()+","+(message.getContent() instanceof TextContent ? ((TextContent)message.getContent()).getText() : message.getContentType()));
					}
					List<cn.jpush.im.android.api.model.Message> msg2 = conversation.getMessagesFromNewest(0,2);
					for(cn.jpush.im.android.api.model.Message message:msg2){
						System.out.println(message.getFromName()+","+(message.getContent() instanceof TextContent ? ((TextContent)message.getContent()).getText() : message.getContentType()));
					}
 				}
				break;
			case R.id.sendmsg:
				// An existing single conversation is looked up first, and createConversation runs
				// only when the lookup returns null.
				Conversation mConv=JMessageClient.getSingleConversation("test_user2");
				if(mConv==null){
					mConv = Conversation.createConversation(ConversationType.single, "test_user");
				}
				if (mConv != null) {
					System.out.println(mConv.getDisplayName());
					mConv.resetUnreadCount();
				}
				// If creation also returned null there is no conversation to send into, so the
				// case ends here.
				if (mConv == null)
					break;
				TextContent content = new TextContent("asdasdasd");
				cn.jpush.im.android.api.model.Message msg = mConv.createSendMessage(content);
				// The completion callback is attached before sendMessage so the send result has
				// somewhere to go. Response code 0 means the send succeeded.
				msg.setOnSendCompleteCallback(new BasicCallback() {
					@Override
					public void gotResult(int responseCode, String responseMessage) {
						if (responseCode == 0) {
						} else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								}
							});
						}
					}
				});

				JMessageClient.sendMessage(msg);
			// The sendmsg case has no break and falls into default, which breaks at once, so the
			// behaviour is the same.
			default:
				break;
			}
		}
 	}

	@Override
	public void showProgressDialog() {
		// Inflates the loading layout, sets the loading text, and shows only its dialog_view
		// inside a Dialog using the loading_dialog style.
		View v = LayoutInflater.from(JmessageActivity.this).inflate(
				R.layout.dialog_loading, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.dialog_view);// 加载布局
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.img);
		((TextView) v.findViewById(R.id.tipTextView)).setText(R.string.loading);// 提示文字
		// The new Dialog replaces whatever the shared field held before.
		progressDialog = new Dialog(JmessageActivity.this, R.style.loading_dialog);// 创建自定义样式dialog
		progressDialog.setCancelable(false);// 不可以用 "返回键"取消
		progressDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		progressDialog.show();
	}

	@Override
	public void dismisProgressDialog() {
		// The null and isShowing checks let this be called before any show or called twice.
		// Nulling the field after dismiss makes the second call a no-op.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Maps message codes to toasts: 12 is the login error, 10 means no network, and 9 and 11 both
	 * show the same fetch-failure text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 12: // 登录
				Toast.makeText(JmessageActivity.this, R.string.login_error, Toast.LENGTH_LONG)
						.show();
				break;
			case 9:
				Toast.makeText(JmessageActivity.this, R.string.internet_get_faile,
						Toast.LENGTH_LONG).show();
				break;
			case 10: // 没有网络
				Toast.makeText(JmessageActivity.this, R.string.internet_not, Toast.LENGTH_LONG)
						.show();
				break;
			case 11: // 异常
				Toast.makeText(JmessageActivity.this, R.string.internet_get_faile,Toast.LENGTH_LONG)
						.show();
				break;
			}
		};
	};

}
