/*
 * Helpers shared by the conference sub-page tests. open builds and runs an activity through
 * Robolectric. row, click and pull work on the list by list position, which is the data index plus
 * one because of the pull header, and show lays the list out at a fixed 480 by 800 so that the
 * needed child views exist at once. followRow and failedFirstLoadThenNoRows bundle whole scenarios
 * that several list screens repeat. The scenario uses the "stub.fail" system property, which names
 * one endpoint that fails until the property is cleared.
 */
package com.cn.brivofen.convention.activity.convention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import newui.hzwlistview.xlist.XListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the conference sub-page tests share: starting a screen, the rows of a pull-to-refresh list (its header is position 0), icons and toasts. */
final class SubPages {

    private SubPages() {
    }

    /** Starts the screen with the extras its caller puts, given as key, value, ... */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        // Extras come in pairs, so ("CONF_ID", "1001") puts one string extra. An odd count throws
        // on the last key, because its value index runs past the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(screen, intent);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its first load has
     * begun by the time it is returned.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** How many data rows the list holds. */
    static int rows(ListView list) {
        // For example, a count of 5 with one header and one footer gives 3 data rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void waitRows(ListView list, int n) {
        AppTestSupport.waitUntil(n + " rows", () -> rows(list) == n);
    }

    /** The view of data row i as the list shows it. */
    static View row(ListView list, int i) {
        // Data row i sits at list position i + 1. show scrolls there and lays the list out, so the
        // row has a child view.
        show(list, i + 1);
        // getChildAt counts only the visible children, so the first visible position is
        // subtracted: row 2 at position 3 with position 3 first visible is child 0.
        View row = list.getChildAt(i + 1 - list.getFirstVisiblePosition());
        assertNotNull("row " + i, row);
        return row;
    }

    /** Taps data row i. */
    /** Follows from a list row (its follow icon) and waits for the row's count to go up by one; bound again, the row keeps both. */
    static void followRow(View row, int countId) {
        TextView count = row.findViewById(countId);
        // The expected text is worked out before the tap, for example "0" becomes "1"; a count
        // that is not a number throws here.
        String more = "" + (Integer.parseInt(count.getText().toString()) + 1);
        row.findViewById(R.id.image_comments).performClick();
        // The same TextView is polled, so this passes only if the shown row is updated in place.
        AppTestSupport.waitUntil("the new follow count", () -> count.getText().toString().equals(more));
        // The cast holds because row() returns a direct child of the ListView.
        ListView list = (ListView) row.getParent();
        // getPositionForView gives the position including the header, which matches the
        // header-wrapping adapter that getAdapter returns; a null convert view forces a fresh bind
        // from the data.
        View again = list.getAdapter().getView(list.getPositionForView(row), null, list);
        assertEquals(more, ((TextView) again.findViewById(countId)).getText().toString());
        assertEquals(R.drawable.icon_focus_active, icon(again.findViewById(R.id.image_comments)));
    }

    /**
     * The list position i + 1 accounts for the header, and i is passed as the item id.
     */
    static void click(ListView list, int i) {
        list.performItemClick(row(list, i), i + 1, i);
    }

    /** Pulls the list down far enough and lets go. */
    static void pull(ListView list) {
        // Scrolling to position 0 first puts the header at the top, where a downward drag starts a
        // refresh.
        show(list, 0);
        long t = SystemClock.uptimeMillis();
        // The press, a 590-pixel drag 50 ms later and the release at 100 ms are fed straight to
        // onTouchEvent, and all three share the same down time t.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    /** Pulls a list that shows its header, and waits until the refresh is over. */
    static void refresh(ListView list) {
        pull(list);
        // Checked at once after the release: if the drag did not start a refresh, this fails
        // straight away instead of waiting.
        assertTrue(AppTestSupport.texts(list).contains("正在刷新"));
        AppTestSupport.waitUntil("the refresh", () -> !AppTestSupport.texts(list).contains("正在刷新"));
    }

    /** The list's "more" footer, shown while a further page may be loaded. */
    static View footer(ListView list) {
        // The cast holds only while the list has header or footer views, since only then does
        // ListView wrap its adapter.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the wrapper's last item, and the view returned is its first child.
        return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }

    /** The drawable resource an image view shows. */
    static int icon(View image) {
        // The shadow gives the resource id the drawable was created from, so tests compare it with
        // an R.drawable id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static String toast() {
        // With no toast shown, valueOf gives the text "null", so string comparisons fail instead
        // of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Scrolls the list to a position and lays it out at once. */
    private static void show(ListView list, int position) {
        // setSelection alone creates no children until a layout pass. The explicit measure and
        // layout make them at once.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** With the endpoint down, a list screen's first load, a load-more at the list's end and a pull fail with the failure toast; back up, a pull of no rows ends. */
    static void failedFirstLoadThenNoRows(Class<? extends Activity> screen, String endpoint, String confId) {
        // Set before opening, so the screen's first load already hits the failing endpoint.
        System.setProperty("stub.fail", endpoint);
        XListView lv = open(screen, "CONF_ID", confId).findViewById(R.id.exhibitor_list);
        // The failed first load is let finish before the list is driven.
        AppTestSupport.waitLoaded();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // scrolled to the end
        // mLoading and mRefreshing are private fields of XListView read reflectively, and their
        // going false marks each request as handled.
        AppTestSupport.waitUntil("the load-more", () -> !(boolean) AppTestSupport.field(lv, "mLoading"));
        pull(lv);
        AppTestSupport.waitUntil("the failed refresh", () -> !(boolean) AppTestSupport.field(lv, "mRefreshing"));
        // This is the latest toast, which the failed pull left behind.
        assertEquals("获取数据失败", toast());
        // Cleared with the same screen still open, so the second pull reaches the endpoint
        // normally.
        System.clearProperty("stub.fail");
        pull(lv);
        // This conference yields no rows, and the only pass condition is that the refresh ends
        // instead of hanging.
        AppTestSupport.waitUntil("the refresh", () -> !(boolean) AppTestSupport.field(lv, "mRefreshing"));
    }
}
