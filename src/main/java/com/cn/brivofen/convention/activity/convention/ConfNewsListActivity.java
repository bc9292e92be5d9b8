/*
 * Shows a conference's news as a row of tabs over a ViewPager, one pull-to-refresh list per news
 * type. onCreate finds the views, reads the conference id and sends one request for all types.
 * Only when that reply arrives does iniVariable build the tab buttons, the indicator bar and the
 * pages. After that, the tabs and the pager drive each other: a checked tab moves the pager, and a
 * selected page clicks its tab. Refresh and load-more each request one page for the checked tab
 * and update that tab's list in place.
 */
package com.cn.brivofen.convention.activity.convention;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.ConfNewsListAdapter;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.hzwlistview.xlist.XListView;

/**
 * 会议新闻
 *
 */
public class ConfNewsListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	/**
	 * Indicator bar under the tabs. It stays hidden until the tabs exist, is one tab wide, and is
	 * moved sideways by a translate animation.
	 */
	private ImageView mImageView;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Pager pages: a layout_0 filler page first, one list page per tab, and another filler page
	 * last, so pager index = tab index + 1.
	 */
	private ArrayList<View> mViews;
	private ViewPager mViewPager;
	private ArrayList<RadioButton> radioButtonList;// 栏目head rb
	private int host_width; // 每一栏目的宽度
	/**
	 * Left offset in pixels of the checked tab, used as the start point of the next indicator
	 * animation.
	 */
	private float mCurrentCheckedRadioLeft;//// 当前机动距离

	/**
	 * Conference id from the intent extra CONF_ID. It is sent with every request and passed on to
	 * the detail screen.
	 */
	public static String confId;
	private List<XListView> listViews = new ArrayList<XListView>();
	/**
	 * Read from the checked RadioButton's id, which equals the tab index because iniVariable gives
	 * buttons the ids 0..n-1; it indexes list, ids, listViews and pageNo alike.
	 */
	private int checknum = 0; // 当前选中栏目ID
	/**
	 * One item per tab from the ALL request; each item's row list ends with an extra map that
	 * carries the type id.
	 */
	private List<GsonUtil.Item> list = new ArrayList<GsonUtil.Item>();
	private List<GsonUtil.Item> pageItems = new ArrayList<GsonUtil.Item>();
	private List<String> ids = new ArrayList<String>(); // 存储每个栏目的类型ID
	/**
	 * Per-tab page counter, sized and set to 1 in iniVariable.
	 */
	private int[] pageNo;

	/**
	 * Row list of the tab most recently built or requested, shared with the request callbacks.
	 */
	private List<Object> listal;
	private ConfNewsListAdapter adapter = null;
	/**
	 * Message 9 closes the progress dialog and shows a load-failure toast, 10 shows a no-network
	 * toast, and 11 shows the load-failure toast only.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(ConfNewsListActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(ConfNewsListActivity.this,
						R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(ConfNewsListActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initData must run before getData so confId is set when the request is built; getData is
	 * asynchronous, so the tabs appear later in its callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conf_hall);
		initView();
		initData();
		iniListener();
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		initTitle(getString(R.string.conf_news), true, false);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mImageView = (ImageView) findViewById(R.id.img1);
		// Indicator and tab strip stay hidden until iniVariable has data to fill them.
		mImageView.setVisibility(View.GONE);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mHorizontalScrollView.setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);// 监听进行导航栏
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());// viewpage监听进行翻页

	}

	/**
	 * Runs once the first reply is parsed: it makes one RadioButton and one XListView page per
	 * item in list, then selects the first tab.
	 */
	private void iniVariable() {
		int width = ScreenManager.GetInstance(this).getScreenWidth();
		float density = ScreenManager.GetInstance(this).getScreenDensity();
		mImageView.setVisibility(View.VISIBLE);
		mHorizontalScrollView.setVisibility(View.VISIBLE);
		if (list.size() != 0) {
			pageNo = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				RadioButton rdbtn = (RadioButton) LayoutInflater.from(this)
						.inflate(R.layout.radiobutton, null);
				// A tab is a third of the screen width, e.g. 1080 px gives 360 px per tab; with
				// more than three tabs the strip scrolls.
				host_width = width / 3;

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(host_width,
						LinearLayout.LayoutParams.MATCH_PARENT);
				rdbtn.setLayoutParams(params);
				// The id doubles as the tab index; getFreshVolley, getLoadVolley and
				// onCheckedChanged depend on that.
				rdbtn.setId(i);
				rdbtn.setText(list.get(i).getName());
				mRadioGroup.addView(rdbtn);
				radioButtonList.add(rdbtn);
				// The last map in the item's rows holds CONFNEWSTYPE_ID; it is stored in ids at
				// the tab's index and removed from the rows further down.
				HashMap<String, Object> map = list
						.get(i).getAl().get(list.get(i).getAl().size() - 1);
				ids.add(map.get("CONFNEWSTYPE_ID").toString());
				pageNo[i] = 1;
			}
		}
		// Bar height is 4 dp in pixels, e.g. density 3.0 gives 12 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(host_width, (int) (4 * density));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mImageView.setLayoutParams(params);

		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(R.layout.layout_0, null));
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			View view = getLayoutInflater().inflate(R.layout.confnews_layout,
					null);
			XListView listView = (XListView) view.findViewById(R.id.listview);
			listal = list.get(i).getAl();
			// Drops the type-id map so only news rows reach the adapter; this must come after the
			// first loop has read it.
			listal.remove(listal.size() - 1);
			adapter = new ConfNewsListAdapter(ConfNewsListActivity.this, listal);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ItemClickListener());
			// Checked after the removal: a first page under 10 rows turns off the load-more
			// footer.
			if (list.get(i).getAl().size() < 10) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}

			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					// Each tab keeps its own page counter, captured through position. A refresh
					// restarts at page 1, and load-more asks for the next page, stepped back when
					// that request fails.
					pageNo[position] = 1;
					getFreshVolley(pageNo[position]);

				}

				@Override
				public void onLoadMore() {
					pageNo[position] = pageNo[position] + 1;
					getLoadVolley(pageNo[position]);
				}
			});
			mViews.add(view);
			listViews.add(listView);
		}
		mViews.add(getLayoutInflater().inflate(R.layout.layout_0, null));
		mViewPager.setAdapter(new MyPagerAdapter());
		// Checking the first button fires onCheckedChanged(0), which also moves the pager to item
		// 1.
		radioButtonList.get(0).setChecked(true);
		mViewPager.setCurrentItem(1);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(1);
	}

	@Override
	public void initData() {
		confId = getIntent().getStringExtra("CONF_ID");
		radioButtonList = new ArrayList<RadioButton>();

	}

	/**
	 * 下拉刷新数据
	 * 
	 * @param pageNo
	 */
	public void getFreshVolley(final int pageNo) {
		// The target tab comes from the checked button, not from the page that was pulled; the two
		// match while tabs and pager stay in sync.
		checknum = this.mRadioGroup.getCheckedRadioButtonId();
		listal = list.get(checknum).getAl();
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("CONF_ID", confId);
		params.put("SEARCH_TYPE", ids.get(this.checknum));
		params.put("PageNo", pageNo + "");
		// Member id comes from the stored user info.
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(
				ConfNewsListActivity.this).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				// Of the parsed items, only the one named ConfNews is used.
				if (!result.isEmpty()) {
					pageItems = GsonUtil.format(result);
					for (GsonUtil.Item item : pageItems) {
						if (item.getName().equals("ConfNews")) {
							// 获取数据
							if (item.getAl().size() > 0) {
								// Replaces the rows in place in the tab's own list, which list
								// also holds, so item clicks index the refreshed rows.
								listal.clear();
								listal.addAll(item.getAl());

								adapter = new ConfNewsListAdapter(
										ConfNewsListActivity.this, listal);
								listViews.get(checknum).setAdapter(adapter);
								listViews.get(checknum).setOnItemClickListener(
										new ItemClickListener());
							}

							// 底部加载状态
							if (item.getAl().size() < 10) {
								listViews.get(checknum).setPullLoadEnable(
										false);
							} else {
								listViews.get(checknum).setPullLoadEnable(true);
							}
							adapter.notifyDataSetChanged();
							// 刷新状态
							listViews.get(checknum).stopRefresh();
						}
					}
				} else {
					// An empty reply is handled like a failure: footer off, toast, refresh header
					// stopped.
					listViews.get(checknum).setPullLoadEnable(false);
					handler.sendEmptyMessage(11);
					adapter.notifyDataSetChanged();
					listViews.get(checknum).stopRefresh();
				}
			}

			@Override
			public void onFailed(String result) {
				listViews.get(checknum).setPullLoadEnable(false);
				handler.sendEmptyMessage(11);
				adapter.notifyDataSetChanged();
				listViews.get(checknum).stopRefresh();

			}
		};
		volleyUtil.getDataFromServer(Constant.getConfNews, params, callback);
	}

	/**
	 * 加载更多数据
	 * 
	 * @param pageNo
	 */
	public void getLoadVolley(final int pageNo) {
		// Same request as getFreshVolley; the callbacks differ.
		checknum = this.mRadioGroup.getCheckedRadioButtonId();
		listal = list.get(checknum).getAl();
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("CONF_ID", confId);
		params.put("SEARCH_TYPE", ids.get(checknum));
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(
				ConfNewsListActivity.this).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					pageItems = GsonUtil.format(result);
					for (GsonUtil.Item item : pageItems) {
						if (item.getName().equals("ConfNews")) {
							// 获取数据
							if (item.getAl().size() > 0) {
								// New rows are appended to the tab's list rather than replacing
								// it.
								listal.addAll(item.getAl());
								adapter = new ConfNewsListAdapter(
										ConfNewsListActivity.this, listal);
								listViews.get(checknum).setAdapter(adapter);
								listViews.get(checknum).setOnItemClickListener(
										new ItemClickListener());
							}
							// 底部加载状态
							if (item.getAl().size() < 10) {
								listViews.get(checknum).setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
							listViews.get(checknum).stopLoadMore();
							// Scrolls to the last row so the user stays at the bottom of the grown
							// list.
							listViews.get(checknum).setSelection(
									listal.size() - 1);
						}
					}
				} else {
					// Steps the counter back so a retry asks for the same page again: page 3
					// fails, the counter returns to 2, and the next load-more asks for 3.
					ConfNewsListActivity.this.pageNo[checknum]--;
					handler.sendEmptyMessage(11);
					adapter.notifyDataSetChanged();
					listViews.get(checknum).stopLoadMore();
					listViews.get(checknum).setSelection(listal.size() - 1);
				}
			}

			@Override
			public void onFailed(String result) {
				ConfNewsListActivity.this.pageNo[checknum]--;
				handler.sendEmptyMessage(11);
				adapter.notifyDataSetChanged();
				listViews.get(checknum).stopLoadMore();
				listViews.get(checknum).setSelection(listal.size() - 1);
			}
		};
		volleyUtil.getDataFromServer(Constant.getConfNews, params, callback);
	}

	/**
	 * First request: page 1 with SEARCH_TYPE ALL and no member id; with no connection, only
	 * message 10 is sent.
	 */
	private void getData() {
		if (checkInternetConnection()) {
			progressDialog = CommenMethods
					.showProgressDialog(ConfNewsListActivity.this);

			VolleyUtil volleyUtil = new VolleyUtil(this, handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("CONF_ID", confId);
			params.put("PageNo", "1");
			params.put("SEARCH_TYPE", "ALL");

			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

				@Override
				public void onSuccess(String result) {
					if (!result.isEmpty()) {
						// Replaces the tab items; tabs are built only when parsing gives a
						// non-null list.
						list = GsonUtil.format(result);
						if (list != null) {
							iniVariable();
						}
					} else {
						Toast.makeText(ConfNewsListActivity.this,
								"该展会下暂无新闻！", Toast.LENGTH_SHORT).show();
					}
					CommenMethods.dismisProgressDialog(progressDialog);
				}

				@Override
				public void onFailed(String result) {

					handler.sendEmptyMessage(11);
				}

			};
			volleyUtil.getDataFromServer(Constant.getConfNews, params, callback);
		} else {
			handler.sendEmptyMessage(10);
		}

	}

	/**
	 * 
	 * getCurrentLeft(获取当前RadioButton的绝对位置)
	 * 
	 * @param checkedId
	 * @return
	 */
	private float getCurrentCheckedRadioLeft(int checkedId) {

		// Tab left edge = width × index, e.g. tab 2 at 360 px per tab starts at 720 px.
		return host_width * checkedId;

	}

	// 为rg导航的checkedChanged添加监听器 左右滑动时上面的标签走的方法
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 设置动画
		AnimationSet animationSet = new AnimationSet(true);

		// 平移动画
		TranslateAnimation translateAnimation = new TranslateAnimation(
				mCurrentCheckedRadioLeft, host_width * checkedId, 0f, 0f);

		// Slides the bar from the previous tab's left edge to the new one's.
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(false);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animationSet.setFillAfter(true);// 同上
		// Duration in milliseconds equals the tab width, e.g. 360 ms for 360 px tabs.
		animationSet.setDuration(host_width);// 动画时间

		// 待动画集播放完毕后，底部显示条滚动到点击的条目正下方。
		mImageView.startAnimation(animationSet);

		// Plus one skips the leading filler page.
		mViewPager.setCurrentItem(checkedId + 1);

		// 记录当前 机动距离
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(checkedId);

		// Scrolls the strip so the checked tab sits at its left edge.
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft, 0);// 平滑层级滑动视图

	}

	/*
	 * ViewPager适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Views live in mViews for the whole screen, so instantiateItem later re-adds the same
		 * view object.
		 */
		@Override
		public void destroyItem(View container, int position, Object obj) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// Tabs plus the two filler pages.
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/*
	 * ViewPager滑动监听
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// 选中标签
			if (position == 0) {
				// The filler pages are never kept: landing on either one jumps back to the nearest
				// real tab.
				mViewPager.setCurrentItem(1);
			} else if (position == list.size() + 1) {
				mViewPager.setCurrentItem(list.size());
			} else {
				// Clicking the tab fires onCheckedChanged, which moves the indicator and sets the
				// pager to this same page.
				radioButtonList.get(position - 1).performClick();
			}
		}

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Current page minus the leading filler gives the tab index.
			int index = mViewPager.getCurrentItem() - 1;
			intent.putExtra("CONF_ID", confId);
			intent.putExtra("title", list.get(index).getName());
			// The clicked row id is used as the index into the tab's rows to read CONFNEWS_ID.
			intent.putExtra("CONFNEWS_ID", list
					.get(index).getAl().get((int) id).get("CONFNEWS_ID")
					.toString());
			intent.setClass(ConfNewsListActivity.this,
					ConfNewsDetailActivity.class);
			// Opens the detail screen with the conference id, the tab name as title and the news
			// id.
			startActivity(intent);
		}

	}

}
