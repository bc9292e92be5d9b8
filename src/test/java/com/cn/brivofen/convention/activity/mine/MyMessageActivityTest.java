/*
 * Exercises "我的留言" and its message thread against leave-words posted directly for member 1. It
 * covers paging and retry after a failed load-more, tab switches, search kept across refreshes,
 * and posting in a thread. A product thread is checked separately, as is a thread whose first load
 * failed. openPopup is the one way the tests reach the message box, whose popup shows on the
 * application.
 */
package com.cn.brivofen.convention.activity.mine;

import static com.cn.brivofen.convention.activity.AppTestSupport.post;
import static com.cn.brivofen.convention.activity.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.convention.ZpDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        // A stored user must exist before any screen is built.
        AppTestSupport.storeUser();
    }

    /**
     * "我的留言": exhibitor messages page by 10 (also after a failed load-more), the product tab starts at page 1, search
     * narrows (a refresh too, to nothing when nothing matches), and a message posted in the thread shows after reload.
     * Offline, the spinner and a pull stop.
     */
    @Test
    public void messagesByTypeThreadAndNewMessage() throws Exception {
        // Eleven exhibitor messages, one past a page of 10, so a second page exists.
        for (int id = 2001; id <= 2011; id++) {
            post("addLeaveWord", "TYPE", "0", "ENT_ID", "" + id, "MEMBER_ID", "1", "CONTENT", "请寄一份产品目录");
        }
        // One product message, so tab 1 has a row to find.
        post("addLeaveWord", "TYPE", "1", "ENTPROD_ID", "3001", "MEMBER_ID", "1", "CONTENT", "是否支持小批量定制？");
        AppTestSupport.offline(MyMessageActivity.class, null, R.id.record_list);
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.record_list);
        AppTestSupport.waitLoaded();
        assertEquals(10, rows(list).size());
        // The failure injected on getleaveWordList must leave the page counter alone, or the retry
        // would skip the eleventh row.
        AppTestSupport.loadMoreFailing(list, "getleaveWordList"); // then asks for the same page again
        AppTestSupport.loadMore(list);
        AppTestSupport.waitUntil("page 2", () -> rows(list).size() > 10);

        AppTestSupport.segment(screen, 1);
        AppTestSupport.waitLoaded();
        assertTrue(rows(list).stream().anyMatch(r -> r.contains("电动助力转向机总成")));

        AppTestSupport.segment(screen, 0);
        AppTestSupport.waitLoaded();
        EditText filter = screen.findViewById(R.id.filter_edit);
        filter.setText("恒驰");
        screen.findViewById(R.id.search_button).performClick();
        AppTestSupport.waitLoaded();
        assertEquals(1, rows(list).size());
        // A refresh replaces the adapter, so a new adapter marks it done even though the row count
        // stays at 1.
        Object before = list.getAdapter();
        AppTestSupport.pullToRefresh(list); // keeps the filter
        AppTestSupport.waitUntil("the refresh", () -> list.getAdapter() != before);
        assertEquals(1, rows(list).size());
        // Position 1 is the single row; the list counts one item ahead of it.
        list.performItemClick(null, 1, 0);

        MessageDetailActivity thread = Robolectric.buildActivity(MessageDetailActivity.class, AppTestSupport.nextStarted(screen)).setup().get();
        AppTestSupport.waitLoaded();
        assertEquals("苏州恒驰汽车部件有限公司", ((TextView) thread.findViewById(R.id.tx_zp_name)).getText().toString());
        assertEquals("江苏省苏州市工业园区星湖街218号", ((TextView) thread.findViewById(R.id.tx_zp_address)).getText().toString());
        // The nanoTime suffix makes the text unique, so only this run's message can match.
        String text = "请问交货周期多久？" + System.nanoTime();
        View popup = openPopup(thread).getContentView();
        ((EditText) popup.findViewById(R.id.edit_message)).setText(text);
        popup.findViewById(R.id.bt_send).performClick();
        ListView messages = thread.findViewById(R.id.listview);
        AppTestSupport.waitUntil("the new message", () -> rows(messages).stream().anyMatch(r -> r.contains(text)));
        // The refresh keeps the filter, so a name no exhibitor has empties the list.
        filter.setText("没有这家展商");
        AppTestSupport.pullToRefresh(list);
        AppTestSupport.waitUntil("the empty refresh", () -> rows(list).isEmpty());
    }

    /** A product's thread, opened from the product page, shows its price instead of an address, and refuses an empty message. */
    @Test
    public void productThreadShowsPriceAndRefusesEmptyMessage() {
        // The product page is opened directly with the ids it reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZpDetailActivity.class)
                .putExtra("ENTPROD_ID", "3001").putExtra("CONF_ID", "1001");
        ZpDetailActivity product = Robolectric.buildActivity(ZpDetailActivity.class, intent).setup().get();
        AppTestSupport.waitLoaded();
        product.findViewById(R.id.img_message).performClick();
        MessageDetailActivity thread = Robolectric.buildActivity(MessageDetailActivity.class, AppTestSupport.nextStarted(product)).setup().get();
        AppTestSupport.waitLoaded();
        assertEquals("￥3800.00", ((TextView) thread.findViewById(R.id.tx_zp_price)).getText().toString());
        // A product thread keeps the address view but hides it.
        assertEquals(View.INVISIBLE, thread.findViewById(R.id.tx_zp_address).getVisibility());

        PopupWindow popup = openPopup(thread);
        popup.getContentView().findViewById(R.id.bt_send).performClick();
        // An empty message is refused with a toast, and the popup stays open.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
    }

    /**
     * Offline, a thread closes its spinner and stops a pull. A thread whose first load failed closes its spinner and
     * loads no more; a refresh then shows page 1, a failed load-more and a reload (the screen resumed) each leave page 2
     * as the next to load.
     */
    @Test
    public void threadRecoversFromFailedLoadAndPagesAfterReload() throws Exception {
        // Eleven messages to exhibitor 2002, one past a page.
        for (int i = 0; i < 11; i++) {
            post("addLeaveWord", "TYPE", "0", "ENT_ID", "2002", "MEMBER_ID", "1", "CONTENT", "留言" + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class).putExtra("ID", "2002").putExtra("TYPE", "0");
        AppTestSupport.offline(MessageDetailActivity.class, intent, R.id.listview);
        // stub.fail names the request to fail. It is cleared in finally, so a timeout in the wait
        // cannot leave later requests failing.
        System.setProperty("stub.fail", "getleaveWord");
        ActivityController<MessageDetailActivity> thread = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup();
        try {
            AppTestSupport.waitLoaded();
        } finally {
            System.clearProperty("stub.fail");
        }
        ListView messages = thread.get().findViewById(R.id.listview);
        // After the failed first load, loading more stays switched off.
        assertFalse((Boolean) AppTestSupport.field(messages, "mEnablePullLoad"));
        AppTestSupport.pullToRefresh(messages);
        // A pull reloads page 1 and recovers the thread.
        AppTestSupport.waitUntil("page 1", () -> rows(messages).size() == 10);
        AppTestSupport.loadMoreFailing(messages, "getleaveWord");
        // Two rounds: a resume reloads page 1, and the next load-more must ask for page 2 again,
        // not page 3.
        for (int reload = 0; reload < 2; reload++) {
            AppTestSupport.loadMore(messages);
            AppTestSupport.waitUntil("page 2", () -> rows(messages).size() > 10);
            thread.pause().resume();
            AppTestSupport.waitUntil("page 1", () -> rows(messages).size() == 10);
        }
    }

    /**
     * Tapping edit_comment shows the message popup, fetched as the application's latest one.
     */
    private static PopupWindow openPopup(MessageDetailActivity thread) {
        thread.findViewById(R.id.edit_comment).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
