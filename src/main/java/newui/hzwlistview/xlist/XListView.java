/*
 * A ListView with its own pull-to-refresh header at position 0 and a load-more footer, registered
 * as its own scroll listener. onTouchEvent turns downward drags at the top into header height,
 * damped by OFFSET_RADIO. On release the header either locks at mHeaderMax and fires onRefresh, or
 * collapses. Load-more starts from a footer tap, or when scrolling goes idle with the last row
 * visible. mRefreshing and mLoading stay set until the caller calls stopRefresh or stopLoadMore;
 * load-more is refused while either is set, and pulls are ignored while refreshing.
 */
package newui.hzwlistview.xlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView。第0行是下拉头（点击位置要减1），最后一行是“查看更多”：
 * 点击它或把列表滚到底时回调onLoadMore，下拉头拉够高度松手时回调onRefresh。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Raw finger travel is divided by this factor, so a 180 px drag grows the header by 100 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint, mHeaderTime, mFooter;
	private int mHeaderMax;
	/**
	 * -1 marks that no gesture is in progress, so the first event seen seeds the reference Y.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true, mRefreshing, mEnablePullLoad, mLoading;
	private IXListViewListener mListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderMax = dp(60);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = text("下拉刷新");
		mHeaderTime = text("");
		mHeaderTime.setVisibility(GONE);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		LinearLayout header = new LinearLayout(context);
		// The header content starts at height 0 inside a wrapper row, and its height is what a
		// pull changes.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the header is not treated as an item, yet it still takes
		// position 0 and data rows start at 1.
		addHeaderView(header, null, false);
		mFooter = text("查看更多");
		mFooter.setPadding(0, dp(12), 0, dp(12));
		mFooter.setVisibility(GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		// Registers on super directly; the scroll callback is what triggers load-more at the
		// bottom.
		super.setOnScrollListener(this);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private TextView text(String s) {
		TextView tv = new TextView(getContext());
		tv.setText(s);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		return tv;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
		mHeaderTime.setVisibility(VISIBLE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// Collapses the header only when a refresh was in progress.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private int headerHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int h) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, h);
		mHeaderContent.setLayoutParams(lp);
		// The hint follows the state: the refreshing text takes priority, then release-to-refresh
		// once the height reaches mHeaderMax (60 dp), and otherwise pull-down.
		mHeaderHint.setText(mRefreshing ? "正在刷新..." : h >= mHeaderMax ? "松开刷新" : "下拉刷新");
	}

	private void startLoadMore() {
		// Ignored when disabled, already loading, or refreshing. Otherwise the footer keeps
		// showing the loading text until stopLoadMore.
		if (mEnablePullLoad && !mLoading && !mRefreshing) {
			mLoading = true;
			mFooter.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			// A gesture whose ACTION_DOWN went elsewhere starts with mLastY unset, so it is seeded
			// from the first event this view sees.
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only while the first row is showing. An upward move shrinks a header that is
			// already open, e.g. a -90 px move at height 100 takes off 50 and leaves 50.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release, a header at or beyond 60 dp locks at exactly that height and fires
			// onRefresh; a shorter one collapses to 0.
			if (!mRefreshing && headerHeight() > 0) {
				if (mEnablePullRefresh && headerHeight() >= mHeaderMax) {
					mRefreshing = true;
					setHeaderHeight(mHeaderMax);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// super still receives every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last visible position equals getCount()-1 only when the footer row is on screen.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
