/*
 * Builds the home screen as a fragment. onCreateView inflates the layout, binds views and starts
 * an update check. It then either checks the stored login against the server or loads the
 * home-page data directly. A successful check saves the returned user record and loads the data;
 * any other result opens LoginActivity and finishes the host activity. The home data is split by
 * item name into carousel images, a function list and grid news, and each tapped entry opens a
 * screen chosen by its LINKTYPE. A receiver registered in onCreateView and removed in onDestroy
 * copies pushed messages into the marquee text.
 */
package com.cn.brivofen.convention.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.adapter.GridViewAdapter;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.bean.UserInfoResult;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.convention.ExhibitionActActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitorsInfoActivity;
import com.cn.brivofen.convention.activity.convention.MultipleInfoListActivity;
import com.cn.brivofen.convention.activity.convention.ZpDetailActivity;
import com.cn.brivofen.convention.activity.login.LoginActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.GsonUtil.Item;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.VolleyUtil.VolleyJsonCallback;
import com.cn.brivofen.convention.activity.version.UpdateVersion;
import com.cn.brivofen.convention.activity.view.MyGridView;
import com.cn.brivofen.convention.activity.zxing.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import newui.marqueeText.MarqueeText;
import newui.tagviewoager.TagViewPager;

/**
 * View fields are bound in initView and are used from network callbacks, the handler and the
 * receiver. The data lists are replaced when the home-page response arrives.
 */
@SuppressLint("NewApi")
public class ExhibitionHomePageActivity extends Fragment {

	/**
	 * These keys name the string extras that MessageReceiver reads from the broadcast intent.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	private EditText et_search;
	private TagViewPager viewPager;
	private View fragmetView;
	private MarqueeText main_push_message;
	private TextView tx_ticke, tx_public_service, tx_exhibition_service,
			tx_all;
	private MyGridView gridView;
	private RelativeLayout layout_eticket;
	private TextView tx_scan, tx_message;
	/**
	 * getDate replaces this list with the topNews array, and the carousel closures read it by
	 * position. It must stay the same list whose size was passed to setAdapter.
	 */
	private List<Object> imgList = new ArrayList<Object>();
	/**
	 * Passed as a Serializable extra to MorePhoneFuncActivity. Until the home data arrives it is
	 * the empty list created here.
	 */
	public List<Object> funcList = new ArrayList<Object>();
	public List<Object> gridNewsList = new ArrayList<Object>();
	/**
	 * Static and shared by checkUser and getDate. Each show overwrites the reference, and
	 * callbacks and the handler dismiss whatever it currently holds.
	 */
	public static Dialog progressDialog = null;
	/**
	 * The value here is only a default. initData overwrites it from the host intent before
	 * onCreateView reads it.
	 */
	public boolean ischeck=true;
	/**
	 * 存放解析后的首页数据
	 */
	private ArrayList<Item> list;

	private LinearLayout layout_topnews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		fragmetView = inflater.inflate(R.layout.exhibition_main, container,
				false);
		// initView must run first, because initData uses the view fields and also sets ischeck,
		// which the branch below tests.
		initView();
		initData();
		// The update checker posts its messages to this fragment's handler.
		new UpdateVersion(getActivity(), handler, 2).checkUpdate(); // 检查版本更新

		
		/**
		 *检测登陆用户信息
		 */
		if(ischeck){    //ischeck为true时先校验用户信息,否则直接获取首页数据
		checkUser();
		}
		else {
			getDate();
		}

		// Registered on each onCreateView call and unregistered in onDestroy.
		registerMessageReceiver();
		return fragmetView;
	}

	/**
	 * 检测用户信息是否正确
	 */
	private void checkUser() {
		// Shown before the stored user is read. The server callbacks dismiss it.
		progressDialog = CommenMethods.showProgressDialog(getActivity());
		UserInfoBean userInfoBean = SharedPreferencesManager.Getinstance(
				getActivity()).GetUserInfo();
		if(userInfoBean!=null){
		VolleyUtil volleyUtil = new VolleyUtil(getActivity(), handler);
		// Picks the login identifier in order: phone, then USER_NO, then EMAIL. For example, a
		// phone of "" with a USER_NO of "A1" sends "A1".
		String userinfo;
		if (userInfoBean.getPHONE() == null || userInfoBean.getPHONE().equals("")) {
			if (userInfoBean.getUSER_NO() == null || userInfoBean.getUSER_NO().equals("")) {
				userinfo = userInfoBean.getEMAIL();
			} else {
				userinfo = userInfoBean.getUSER_NO();
			}
		} else {
			userinfo = userInfoBean.getPHONE();
		}
		// Final so the callback can copy it onto the record the server returns before that record
		// is saved.
		final String pwd = userInfoBean.getPASSWORD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userInfo", userinfo);
		params.put("PASSWORD", pwd);
		VolleyJsonCallback callback = new VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				CommenMethods.dismisProgressDialog(progressDialog);
				// An empty body is treated like a rejected login.
				if (!result.isEmpty()) {
					UserInfoResult results=JSON.decode(result, UserInfoResult.class);
					String message=results.getMESSAGE();
					// The server signals success with a null MESSAGE. Any message text sends the
					// user to the login screen.
					if(message==null){  //如果message内容为空验证成功。
					if (results.getMEMINFO() != null&& results.getMEMINFO().size() > 0) {
						UserInfoBean userInfoBean = results.getMEMINFO().get(0);
						// The stored password is put back on the returned record, so the next
						// checkUser can send it again.
						userInfoBean.setPASSWORD(pwd);
						SharedPreferencesManager.Getinstance(getActivity()).SaveUerInfo(userInfoBean);
						getDate();
					}
					}else{
						startActivity(new Intent(getActivity(),LoginActivity.class));
						getActivity().finish();
					}
				} else {
					startActivity(new Intent(getActivity(),LoginActivity.class));
					getActivity().finish();
				}
			}

			@Override
			public void onFailed(String result) {
				CommenMethods.dismisProgressDialog(progressDialog);
				startActivity(new Intent(getActivity(),LoginActivity.class));
				getActivity().finish();
			}
		};
		volleyUtil.getDataFromServer(Constant.checkUser, params, callback);
		}
		else {
			startActivity(new Intent(getActivity(),LoginActivity.class));
			getActivity().finish();
		}
	}

	/**
	 * 获取所有首页数据
	 */

	private void getDate() {
		// Shows the same shared dialog that checkUser uses. It is dismissed after parsing, or by
		// the handler on failure.
		progressDialog = CommenMethods.showProgressDialog(getActivity());

		VolleyUtil volleyUtil = new VolleyUtil(getActivity(), handler);
		VolleyJsonCallback callback = new VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {

				if (!result.isEmpty()) {
					// GsonUtil.format yields named items. Each name below selects one section of
					// the screen, and names not listed are ignored.
					list = GsonUtil.format(result);

					for (Item item : list) {
						// The carousel is filled only when topNews has entries. With none, it
						// keeps whatever it showed before.
						if (item.getName().equals("topNews")) {
							if (item.getAl().size() > 0) {
								imgList.clear();
								imgList = item.getAl();
								viewPager.setVisibility(View.VISIBLE);
								// Each page is a new ImageView loaded by Glide from
								// Constant.URLPATH plus the entry's LOGOURL. It is added to the
								// container before being returned.
								viewPager
										.setOnGetView(new TagViewPager.OnGetView() {

											@Override
											public View getView(
													ViewGroup container,
													final int position) {
												ImageView iv = new ImageView(
														getActivity());
												iv.setScaleType(ScaleType.FIT_XY);
												Glide.with(getActivity())
														.load(Constant.URLPATH
																+ ((Map) imgList
																		.get(position))
																		.get("LOGOURL")
																		.toString())
														.into(iv);
												container.addView(iv);
												iv.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														// LINKTYPE picks the target screen, and each branch
														// reads different map keys. For example, "展品" sends
														// ENTPROD_ID, and also sends PROD_CONF under the
														// name CONF_ID.
														String type = ((Map) imgList
																.get(position))
																.get("LINKTYPE")
																.toString();
														Intent intent = new Intent();
														if (type.equals("展会")) {
															String url = ((Map) imgList
																	.get(position))
																	.get("CONTENT")
																	.toString();
															intent.putExtra(
																	"CONF_ID",
																	url);
															intent.setClass(
																	getActivity(),
																	ExhibitionDetailActivity.class);
														} else if (type
																.equals("展品")) {
															String url = ((Map) imgList
																	.get(position))
																	.get("ENTPROD_ID")
																	.toString();
															intent.putExtra(
																	"ENTPROD_ID",
																	url);
															String confId = ((Map) imgList
																	.get(position))
																	.get("PROD_CONF")
																	.toString();
															intent.putExtra(
																	"CONF_ID",
																	confId);
															intent.setClass(
																	getActivity(),
																	ZpDetailActivity.class);
														} else if (type
																.equals("展商")) {
															String url = ((Map) imgList
																	.get(position))
																	.get("ENT_ID")
																	.toString();
															intent.putExtra(
																	"ENT_ID",
																	url);
															String confId = ((Map) imgList
																	.get(position))
																	.get("ENT_CONF")
																	.toString();
															intent.putExtra(
																	"CONF_ID",
																	confId);
															intent.setClass(
																	getActivity(),
																	ExhibitorsInfoActivity.class);
														} else if (type
																.equals("URL")) {
															String url = ((Map) imgList
																	.get(position))
																	.get("LINKURL")
																	.toString();
															intent.putExtra(
																	"LINKURL",
																	url);
															intent.setClass(
																	getActivity(),
																	WebActivity.class);
														} else if (type
																.equals("无")) {
															// For "无", FILEURL is prefixed with
															// Constant.URLPATH. The "URL" branch passes LINKURL
															// unchanged.
															String url = Constant.URLPATH
																	+ ((Map) imgList
																			.get(position))
																			.get("FILEURL")
																			.toString();
															intent.putExtra(
																	"LINKURL",
																	url);
															intent.setClass(
																	getActivity(),
																	WebActivity.class);
														}
														// Other link types name no screen here.
														if (intent.getComponent() != null)
															startActivity(intent);

													}
												});
												return iv;
											}
										});
								// The adapter is sized from imgList, so getView positions run from
								// 0 to size minus 1.
								viewPager.setAdapter(imgList.size());
							}
						}

						if (item.getName().equals("funcList")) {
							// Stored only here. FuncOnclick later passes it to
							// MorePhoneFuncActivity.
							funcList = item.getAl();
						}

						if (item.getName().equals("gridNews")) {
							gridNewsList = item.getAl();
							if (gridNewsList.size() > 0) {
								GridViewAdapter gridViewAdapter = new GridViewAdapter(
										2, gridNewsList.size(), getActivity(), gridNewsList);
								gridView.setAdapter(gridViewAdapter);
								gridView.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The grid uses the same link rules as the carousel, plus
										// "hd".
										String type = ((Map) gridNewsList.get(position))
												.get("LINKTYPE").toString();
										Intent intent = new Intent();
										// "hd" is handled only in the grid. It sends LINKURL under
										// the name ACTIVITY_ID to ExhibitionActActivity.
										if (type.equals("hd")) {
											String url = ((Map) gridNewsList.get(position))
													.get("LINKURL").toString();
											intent.putExtra("ACTIVITY_ID", url);
											intent.setClass(getActivity(),
													ExhibitionActActivity.class);
										} else if (type.equals("展会")) {
											String url = ((Map) gridNewsList.get(position))
													.get("CONTENT").toString();
											intent.putExtra("CONF_ID", url);
											intent.setClass(getActivity(),
													ExhibitionDetailActivity.class);
										} else if (type.equals("展品")) {
											String url = ((Map) gridNewsList.get(position))
													.get("ENTPROD_ID")
													.toString();
											intent.putExtra("ENTPROD_ID", url);
											String confId = ((Map) gridNewsList.get(position))
													.get("PROD_CONF")
													.toString();
											intent.putExtra("CONF_ID", confId);
											intent.setClass(getActivity(),
													ZpDetailActivity.class);
										} else if (type.equals("展商")) {
											String url = ((Map) gridNewsList.get(position))
													.get("ENT_ID").toString();
											intent.putExtra("ENT_ID", url);
											String confId = ((Map) gridNewsList.get(position))
													.get("ENT_CONF").toString();
											intent.putExtra("CONF_ID", confId);
											intent.setClass(getActivity(),
													ExhibitorsInfoActivity.class);
										} else if (type.equals("URL")) {
											String url = ((Map) gridNewsList.get(position))
													.get("LINKURL").toString();
											intent.putExtra("LINKURL", url);
											intent.setClass(getActivity(),
													WebActivity.class);
										} else if (type.equals("无")) {
											// Unlike the carousel, the grid's "无" branch passes
											// LINKURL without the URLPATH prefix.
											String url = ((Map) gridNewsList.get(position))
													.get("LINKURL").toString();
											intent.putExtra("LINKURL", url);
											intent.setClass(getActivity(),
													WebActivity.class);
										}
										// Other link types name no screen here.
										if (intent.getComponent() != null)
											startActivity(intent);
									}
								});
							}

						}
					}
					// Dismissed only after every item has been processed. On the empty-result
					// path, the handler does the dismissing instead.
					CommenMethods.dismisProgressDialog(progressDialog);
				} else {
					// Message 11 is the code this fragment uses for an empty home-page response or
					// a failed request.
					handler.sendEmptyMessage(11);
				}
			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
				CommenMethods.dismisProgressDialog(progressDialog);
			}
		};
		volleyUtil.getDataFromServer(Constant.getFirstPageDate, null, callback);
	}

	/**
	 * Every message first dismisses the shared dialog, whatever its code. Codes 9 and 11 show the
	 * same toast, and 10 shows the no-network toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			CommenMethods.dismisProgressDialog(progressDialog);
			switch (msg.what) {
			case 9: // 获取数据失败！
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(getActivity(), R.string.internet_get_faile, Toast.LENGTH_LONG)
						.show();
				break;
			case 10: // 当前没有网络.请检查后重试
				Toast.makeText(getActivity(), R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(getActivity(), R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	private void initView() {

		tx_scan = (TextView) fragmetView.findViewById(R.id.tx_scan);
		// tx_scan and tx_message share the id-based listener. Only tx_scan has a case there, so
		// tapping tx_message does nothing.
		tx_scan.setOnClickListener(new onClickListener());
		tx_message = (TextView) fragmetView.findViewById(R.id.tx_message);
		tx_message.setOnClickListener(new onClickListener());
		et_search = (EditText) fragmetView.findViewById(R.id.et_search);
		viewPager = (TagViewPager) fragmetView.findViewById(R.id.mTagViewPager);
		main_push_message = (MarqueeText) fragmetView
				.findViewById(R.id.main_push_message);
		gridView = (MyGridView) fragmetView.findViewById(R.id.main_image_grid);
		tx_ticke = (TextView) fragmetView.findViewById(R.id.main_ticket);
		tx_public_service = (TextView) fragmetView
				.findViewById(R.id.main_public_service);
		tx_exhibition_service = (TextView) fragmetView
				.findViewById(R.id.main_exhibition_service);
		tx_all = (TextView) fragmetView.findViewById(R.id.main_all);
		layout_eticket = (RelativeLayout) fragmetView
				.findViewById(R.id.fun_eticket);
		layout_eticket.setOnClickListener(new onClickListener());
		layout_topnews = (LinearLayout) fragmetView
				.findViewById(R.id.layout_topnews);
		// Sizes the carousel area to the full screen width at a 2.65:1 ratio. For example, a width
		// of 1080 gives (int)(1080 / 2.65) = 407 pixels high.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) layout_topnews
				.getLayoutParams();
		params.width = ScreenManager.GetInstance(getActivity())
				.getScreenWidth();
		params.height = (int) (params.width / 2.65);
		layout_topnews.setLayoutParams(params);

	}

	private void initData() {
		
		// A missing extra leaves ischeck true, which means the stored user is checked before any
		// data is loaded.
		ischeck=getActivity().getIntent().getBooleanExtra("ischeck", true);

		// setCompoundDrawables draws at the bounds it is given, so every icon here gets a fixed
		// pixel size.
		Drawable picture_scan = getResources().getDrawable(
				R.drawable.icon_scanning);
		// 这一步必须要做,否则不会显示.
		picture_scan.setBounds(0, 0, 50, 50);
		tx_scan.setCompoundDrawables(null, picture_scan, null, null);
		Drawable picture_message = getResources().getDrawable(
				R.drawable.icon_message);
		// 这一步必须要做,否则不会显示.
		picture_message.setBounds(0, 0, 50, 50);
		tx_message.setCompoundDrawables(null, picture_message, null, null);
		Drawable picture_search = getResources().getDrawable(R.drawable.search);
		// 这一步必须要做,否则不会显示.
		picture_search.setBounds(0, 0, 50, 50);
		et_search.setCompoundDrawables(picture_search, null, null, null);

		// A single drawable with 78 x 78 bounds is shared by all four function buttons.
		Drawable picture = getResources().getDrawable(R.drawable.home_all);

		// 这一步必须要做,否则不会显示.
		picture.setBounds(0, 0, 78, 78);
		tx_ticke.setCompoundDrawables(null, picture, null, null);
		tx_public_service.setCompoundDrawables(null, picture, null, null);
		tx_exhibition_service.setCompoundDrawables(null, picture, null, null);
		tx_all.setCompoundDrawables(null, picture, null, null);
		// FuncOnclick matches views by tag text. This tag routes tx_all to the branch that opens
		// the full function list.
		tx_all.setTag(getActivity().getResources().getText(R.string.main_all));
		tx_all.setOnClickListener(new FuncOnclick());
		initTagViewPager();
		// This placeholder text stays until MessageReceiver replaces it.
		main_push_message.setText("--展览通--展览通--展览通--展览通--展览通--展览通--展览通--展览通--");
		// 搜索
		et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Only the keyboard's search action is consumed. Other actions return false, so
				// default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) et_search
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// 关闭软键盘
					imm.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String msg = et_search.getText().toString().trim();
					// A query that is blank after trimming still consumes the action and hides the
					// keyboard, but opens nothing.
					if(!"".equals(msg)){
						Intent intent = new Intent();
						intent.putExtra("SEARCH_MSG", msg);
						intent.setClass(getActivity(), MultipleInfoListActivity.class);
						startActivity(intent);
					}
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * Sets up the carousel's indicator drawables and auto-advance every 5000 ms. It is made
	 * visible before any page data exists.
	 */
	private void initTagViewPager() {

		// 装载邦定数据
		viewPager.init(R.drawable.tagvewpager_point01,
				R.drawable.tagvewpager_point02, 14, 5, 2, 20);
		// 开启自动轮播，参数指定轮播时间
		viewPager.setAutoNext(true, 5000);
		viewPager.setVisibility(View.VISIBLE);

	}

	// 接收推送消息
	private MessageReceiver mMessageReceiver;
	/**
	 * Only broadcasts with this exact action update the marquee.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// SYSTEM_HIGH_PRIORITY affects only ordered broadcasts. For normal sends, the receiver is
		// invoked regardless of it.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Registered on the host activity, so onDestroy must unregister it from that same
		// activity.
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, while getActivity() still returns the host it was
		// registered on.
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroy();

	}

	// --自定义的监听器
	class FuncOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Views given this listener must carry a tag, because getTag() is dereferenced before
			// the comparison. Tags are compared with resource text, so changing a string resource
			// changes the routing.
			if (v.getTag().equals(
					getResources().getText(R.string.main_ticket))) {
				System.out.println("1");
				Intent intent = new Intent();
				intent.setClass(getActivity(), ETicketMainActivity.class);
				startActivity(intent);

			} else if (v.getTag().equals(
					getResources().getText(R.string.main_public_service))) {
				System.out.println("2");
			} else if (v.getTag()
					.equals(getResources().getText(
							R.string.main_exhibition_service))) {
				System.out.println("3");
			} else if (v.getTag().equals(
					getResources().getText(R.string.main_all))) {
				Intent intent = new Intent();
				// The cast relies on funcList being a Serializable list. The empty list it starts
				// with also passes.
				intent.putExtra("list", (Serializable) funcList);
				intent.setClass(getActivity(), MorePhoneFuncActivity.class);
				startActivity(intent);
			}
		}
	}

	// 接收推送消息并显示在滚动文字中
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String messge;
			// Other actions are ignored even if they reach this receiver.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				// The message and its extras are joined with a comma. A missing extra concatenates
				// as the text null.
				main_push_message.setText(messge + "," + extras);
			}
		}
	}

	/**
	 * 监听
	 */
	private class onClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Views are matched by id. tx_message and any other id fall through without action.
			switch (v.getId()) {
			case R.id.tx_scan: // 扫描二维码
				startActivity(new Intent(getActivity(), CaptureActivity.class));

				break;
			case R.id.fun_eticket: // 电子票
				Intent intent = new Intent();
				intent.setClass(getActivity(), ETicketMainActivity.class);
				startActivity(intent);
				break;
			}
		}

	}

}
