/*
 * A SwipeListener whose methods do nothing, so callers override only onOpen or onClose as they
 * need.
 */
package newui.hzwlistview.swipe;

/** SwipeListener的空实现，只覆盖需要的方法。 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
