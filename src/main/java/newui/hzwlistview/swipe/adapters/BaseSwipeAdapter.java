/*
 * A BaseAdapter that owns getView: subclasses create rows in generateView and bind them in
 * fillValues, and getSwipeLayoutResourceId names the SwipeLayout inside a row. It keeps at most
 * one row open by remembering the last opened layout in mOpened and closing it when another opens.
 */
package newui.hzwlistview.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import newui.hzwlistview.swipe.SimpleSwipeListener;
import newui.hzwlistview.swipe.SwipeLayout;

/**
 * 行里有SwipeLayout的Adapter：新行用generateView生成，每次用fillValues填数据。
 * 同时只打开一行；复用的行先关上。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
	private SwipeLayout mOpened;

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			SwipeLayout swipe = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (swipe != null) {
				// The listener is attached once, when the row is created, so reused rows do not
				// collect duplicate listeners.
				swipe.addSwipeListener(new SimpleSwipeListener() {
					@Override
					public void onOpen(SwipeLayout layout) {
						// Opening another row closes the previous one; reopening the same row only
						// records it again.
						if (mOpened != null && mOpened != layout) {
							mOpened.close();
						}
						mOpened = layout;
					}
				});
			}
		} else {
			SwipeLayout swipe = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (swipe != null) {
				// A reused row may still be open from the item it showed before, so it is closed
				// before the new data is bound.
				swipe.close();
			}
		}
		fillValues(position, v);
		return v;
	}
}
