/*
 * A popup that shows ActionItems as padded text rows in one LinearLayout and opens as a drop-down
 * below an anchor view. Each click reports the item's index in insertion order and its actionId to
 * the listener, then dismisses the popup.
 */
package newui.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** 在anchor下方弹出的选项菜单；orientation为1时竖排，否则横排。点一项回调并关闭。 */
public class QuickAction extends PopupWindow {
	private Context mContext;
	private LinearLayout mTrack;
	private OnActionItemClickListener mListener;

	public QuickAction(Context context, int orientation) {
		super(context);
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		setContentView(mTrack);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets touches outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		// The index is the child count before adding, so items are numbered 0, 1, 2 in the order
		// they were added.
		final int pos = mTrack.getChildCount();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				mContext.getResources().getDisplayMetrics());
		TextView tv = new TextView(mContext);
		tv.setText(action.title);
		tv.setTextColor(Color.DKGRAY);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(pad, pad, pad, pad);
		if (action.icon != null) {
			int size = (int) tv.getTextSize();
			// The icon becomes a square the size of the text, e.g. 42 px text gives 42 by 42.
			// setBounds changes the Drawable object that was passed in.
			action.icon.setBounds(0, 0, size, size);
			tv.setCompoundDrawables(action.icon, null, null, null);
			tv.setCompoundDrawablePadding(pad);
		}
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QuickAction.this, pos, action.actionId);
				}
				// Dismisses whether or not a listener is set.
				dismiss();
			}
		});
		mTrack.addView(tv);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
