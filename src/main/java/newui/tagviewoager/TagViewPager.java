/*
 * A FrameLayout holding a ViewPager with a row of indicator dots along the bottom edge. init sets
 * the dot images and sizes. setAdapter(count) builds a PagerAdapter whose pages come from
 * OnGetView and rebuilds one dot per page. setAutoNext arms a delayed Runnable that advances one
 * page, wrapping back to 0. Every page change, attach and settings change reposts that Runnable
 * through schedule, so at most one advance is pending and a manual swipe restarts the delay. init
 * has to run before setAdapter, because the dots are sized from its values.
 */
package newui.tagviewoager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 带圆点指示的轮播图。页面由OnGetView生成（由它把View加入container），setAdapter(个数)装载，
 * setAutoNext开启自动轮播。
 */
public class TagViewPager extends FrameLayout {
	private ViewPager mPager;
	private LinearLayout mPoints;
	private int mPointRes, mPointActiveRes, mPointWidth, mPointHeight, mPointMargin;
	private OnGetView mOnGetView;
	private boolean mAutoNext;
	private int mDelay;
	/**
	 * Advances one page and wraps: from index 2 of 3 pages it moves to 0. With 0 or 1 pages it
	 * does nothing.
	 */
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = mPager.getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// The page change reaches onPageSelected, which reposts this Runnable; that is
				// what keeps the rotation going.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % adapter.getCount());
			}
		}
	};

	public TagViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPoints = new LinearLayout(context);
		addView(mPoints, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoint(position);
				schedule();
			}
		});
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/**
	 * @param pointRes 圆点图片  @param pointActiveRes 当前页圆点图片
	 * @param width 圆点宽(dp)  @param height 圆点高(dp)  @param margin 圆点左右间距(dp)  @param bottom 圆点离底部距离(dp)
	 */
	public void init(int pointRes, int pointActiveRes, int width, int height, int margin, int bottom) {
		mPointRes = pointRes;
		mPointActiveRes = pointActiveRes;
		mPointWidth = dp(width);
		mPointHeight = dp(height);
		mPointMargin = dp(margin);
		((LayoutParams) mPoints.getLayoutParams()).bottomMargin = dp(bottom);
		mPoints.requestLayout();
	}

	public void setAutoNext(boolean autoNext, int delayMillis) {
		mAutoNext = autoNext;
		mDelay = delayMillis;
		schedule();
	}

	public void setOnGetView(OnGetView onGetView) {
		mOnGetView = onGetView;
	}

	public void setAdapter(final int count) {
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page View itself, so an identity comparison matches
				// pages.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// OnGetView has to add the view to the container itself, and setOnGetView has to
				// be called before the pager builds its first page.
				return mOnGetView.getView(container, position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Destroyed pages are removed here, balancing the add done in OnGetView.
				container.removeView((View) object);
			}
		});
		mPoints.removeAllViews();
		for (int i = 0; i < count; i++) {
			// Dot sizes are the pixel values init computed, and they are 0 if init has not run.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPointWidth, mPointHeight);
			lp.setMargins(mPointMargin, 0, mPointMargin, 0);
			mPoints.addView(new View(getContext()), lp);
		}
		// Highlights the first dot to match the first page.
		showPoint(0);
		schedule();
	}

	private void showPoint(int position) {
		for (int i = 0; i < mPoints.getChildCount(); i++) {
			mPoints.getChildAt(i).setBackgroundResource(i == position ? mPointActiveRes : mPointRes);
		}
	}

	private void schedule() {
		removeCallbacks(mNext);
		// A delay of 0 or less disables rotation even when autoNext is on.
		if (mAutoNext && mDelay > 0) {
			postDelayed(mNext, mDelay);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts rotation when the view comes back to a window.
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending advance so it does not run on a detached view.
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}

	public interface OnGetView {
		View getView(ViewGroup container, int position);
	}
}
