/*
 * A FrameLayout whose last child (the surface) slides left over its first child (the bottom
 * layer), which onLayout pins to the right edge. onInterceptTouchEvent and onTouchEvent share the
 * down point and the drag flag: a horizontal move past the touch slop starts a drag, setOffset
 * applies each move, and release settles through setOpen. setOpen notifies SwipeListeners only
 * when the open state changes. A GestureDetector fed from dispatchTouchEvent reports double taps.
 * With fewer than two children the swipe logic does nothing.
 */
package newui.hzwlistview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 左滑露出底层按钮的布局。第一个子View是底层（靠右放，如删除按钮），最后一个子View是表层。
 * 表层左滑超过底层一半宽度松手即打开，否则关闭；打开时点表层关闭，关闭时点表层等于点列表项。
 */
public class SwipeLayout extends FrameLayout {
	private final int mTouchSlop;
	private final GestureDetector mGesture;
	private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
	private DoubleClickListener mDoubleClickListener;
	/**
	 * mDownX and mDownY are the reference point, reset when a drag starts; mStartX is the surface
	 * offset at ACTION_DOWN.
	 */
	private float mDownX, mDownY, mStartX;
	private boolean mDragging, mOpen;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mDoubleClickListener != null) {
					// The flag is true when the tap lands left of the surface's right edge; with
					// the surface shifted by -120 in a 400 px layout, any x below 280 counts as
					// the surface.
					mDoubleClickListener.onDoubleClick(SwipeLayout.this,
							e.getX() < getWidth() + getSurface().getTranslationX());
				}
				return true;
			}
		});
	}

	public void addSwipeListener(SwipeListener l) {
		mListeners.add(l);
	}

	public void setOnDoubleClickListener(DoubleClickListener l) {
		mDoubleClickListener = l;
	}

	public void close() {
		setOpen(false);
	}

	private View getSurface() {
		return getChildAt(getChildCount() - 1);
	}

	private void setOpen(boolean open) {
		if (getChildCount() < 2) {
			return;
		}
		// Open means shifted left by the bottom layer's full width. The offset is applied even
		// when the state is unchanged, which snaps a partial drag back into place.
		setOffset(open ? -getChildAt(0).getWidth() : 0);
		if (open != mOpen) {
			mOpen = open;
			// Iterates over a copy so a listener may add listeners during its callback without
			// disturbing the loop.
			for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
				if (open) {
					l.onOpen(this);
				} else {
					l.onClose(this);
				}
			}
		}
	}

	private void setOffset(float x) {
		View bottom = getChildAt(0);
		// Clamps to the range from minus the bottom width to 0: with an 80 px bottom layer, -100
		// becomes -80 and 10 becomes 0. The bottom layer stays invisible while the surface fully
		// covers it.
		x = Math.max(-bottom.getWidth(), Math.min(0, x));
		getSurface().setTranslationX(x);
		bottom.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() > 1) {
			View b = getChildAt(0);
			// Runs after FrameLayout's own layout and places the bottom layer against the right
			// edge in local coordinates, keeping its visibility in step with the current offset.
			b.layout(right - left - b.getMeasuredWidth(), 0, right - left, bottom - top);
			b.setVisibility(getSurface().getTranslationX() < 0 ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the detector before the children, so double taps are seen even when
		// a child consumes the touch.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartX = getSurface().getTranslationX();
		mDragging = false;
	}

	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// A drag needs more horizontal than vertical travel beyond the slop. mDownX is reset so
		// the surface does not jump by the slop distance, and the parent is told not to take the
		// gesture for vertical scrolling.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			mDownX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			down(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
			checkDrag(ev);
		}
		// Once dragging starts, later events are taken from the children and handled in
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkDrag(ev);
			}
			if (mDragging) {
				setOffset(mStartX + ev.getX() - mDownX);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Settles open when more than half of the bottom layer is revealed: with an 80 px
				// layer, an offset of -41 opens and -40 closes.
				setOpen(-getSurface().getTranslationX() > getChildAt(0).getWidth() / 2);
			} else if (mOpen) {
				close();
			} else {
				performItemClick();
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag settles by the same half-width rule, while a cancelled tap restores
			// the current state.
			setOpen(mDragging ? -getSurface().getTranslationX() > getChildAt(0).getWidth() / 2 : mOpen);
			mDragging = false;
			break;
		}
		// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	/** 表层被点击：在列表里就当作点了这一项。 */
	private void performItemClick() {
		ViewParent p = getParent();
		// Walks up the parents to the nearest AdapterView, stopping at the first parent that is
		// not a View.
		while (p instanceof View && !(p instanceof AdapterView)) {
			p = p.getParent();
		}
		if (p instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) p;
			int pos = list.getPositionForView(this);
			if (pos != AdapterView.INVALID_POSITION) {
				// The row view is the adapter position minus the first visible position, e.g.
				// position 12 with first visible 10 is child 2.
				list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos,
						list.getItemIdAtPosition(pos));
			}
		} else {
			// Outside a list the tap becomes a plain click on this layout.
			performClick();
		}
	}

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	public interface DoubleClickListener {
		void onDoubleClick(SwipeLayout layout, boolean surface);
	}
}
