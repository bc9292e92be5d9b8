/*
 * Checks the e-ticket main screen under Robolectric: entry from the home page, its four tabs,
 * event rows that do not open, the search box, and paged loading of events. Replies arrive
 * asynchronously, so each step waits on the shown text or rows before it acts. A test that leaves
 * loads running idles them before it ends, so they don't spill into the next test.
 */
package com.cn.brivofen.convention.activity.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ETicketMainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /** The home page's e-ticket entry opens the events tab; the cart, orders and tickets tabs each show their page. */
    @Test
    public void homeEntryOpensEventsAndEveryTab() {
        ExhibitionMainActivity home = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        // The test waits until the e-ticket entry exists before clicking it.
        AppTestSupport.waitUntil("the home page", () -> home.findViewById(R.id.fun_eticket) != null);
        home.findViewById(R.id.fun_eticket).performClick();
        ETicketMainActivity main = TicketTestSupport.open(AppTestSupport.nextStarted(home));
        // The decor view holds every tab's page, so texts(screen) reads whichever tab is shown.
        View screen = main.getWindow().getDecorView();
        ListView events = main.findViewById(R.id.choose_convetionitem);
        AppTestSupport.waitUntil("the events", () -> events.getAdapter() != null && events.getAdapter().getCount() > 3);
        assertTrue(AppTestSupport.texts(screen).contains("2027国际消费电子博览会门票预售\n举办城市:上海 国际博览中心"));

        ViewGroup tabs = main.findViewById(R.id.eticket_main_tabs);
        // Children 1 to 3 of the tab bar are the cart, orders and tickets tabs; the screen opens
        // on the events tab.
        tabs.getChildAt(1).performClick();
        AppTestSupport.waitUntil("the cart", () -> AppTestSupport.texts(screen).startsWith("购物车\n"));
        tabs.getChildAt(2).performClick();
        AppTestSupport.waitUntil("my orders", () -> AppTestSupport.texts(screen).startsWith("我的订单\n已支付\n历史的\n"));
        tabs.getChildAt(3).performClick();
        AppTestSupport.waitUntil("my tickets", () -> AppTestSupport.texts(screen).startsWith("我的票\n未使用的票\n"));
        // Once my tickets is shown, the events page's text is no longer on screen.
        assertFalse(AppTestSupport.texts(screen).contains("门票预售"));
        ETicketTestSupport.idle(); // the tabs' loads end in this test, not in the next one
    }

    /**
     * A paused event shows its reason instead of opening, an event without its dates is listed and does not open; the
     * search box keeps only matching events or says none match.
     */
    @Test
    public void pausedEventShowsReasonAndSearchFilters() {
        ETicketMainActivity main = Robolectric.buildActivity(ETicketMainActivity.class).setup().get();
        ListView events = main.findViewById(R.id.choose_convetionitem);
        AppTestSupport.waitUntil("the events", () -> events.getAdapter() != null && events.getAdapter().getCount() > 3);
        // Clicking the paused event gives its reason in a dialog and starts no activity.
        events.performItemClick(null, 3, 0);
        assertEquals("场馆调整，暂停售票", TicketTestSupport.dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The event without dates is still listed, and it is marked 售完.
        assertEquals("2027春季花卉展门票（展期待定）\n举办城市:成都 世纪城\n售完\n", AppTestSupport.rows(events).get(4));
        // Clicking at position 5 is answered by the sold-out dialog, not by a new screen.
        events.performItemClick(null, 5, 0);
        assertEquals("该售票活动的票已售完", TicketTestSupport.dialogMessage());

        EditText search = main.findViewById(R.id.search_edit);
        search.setText("家居");
        main.findViewById(R.id.search_button).performClick();
        // The search reply comes later, so filtering is awaited by the 博览会 events disappearing.
        AppTestSupport.waitUntil("one event", () -> !AppTestSupport.texts(events).contains("博览会"));
        assertTrue(AppTestSupport.texts(events).contains("2027家居设计周观展票\n"));
        search.setText("没有这个展");
        main.findViewById(R.id.search_button).performClick();
        // A search with no matches is reported by toast.
        TicketTestSupport.waitForToast("没有符合条件的展会活动");
    }

    /** Load-more puts the next page of events below the page shown, also when the first try failed. */
    @Test
    public void loadMoreAppendsTheNextPage() {
        ETicketMainActivity main = Robolectric.buildActivity(ETicketMainActivity.class).setup().get();
        ListView events = main.findViewById(R.id.choose_convetionitem);
        // The first page holds exactly 10 rows, and the next page adds one, making 11.
        AppTestSupport.waitUntil("the events", () -> AppTestSupport.rows(events).size() == 10);
        // Reset so that the wait below sees only the toast produced by this load-more.
        ShadowToast.reset();
        // While stub.fail names eticketAction, that request fails; finally clears it even if the
        // wait times out, so the retry and later tests succeed.
        System.setProperty("stub.fail", "eticketAction");
        try {
            AppTestSupport.loadMore(events); // fails: the next try asks for the same page
            AppTestSupport.waitUntil("the failure", () -> "访问服务器异常!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("stub.fail");
        }
        // The retry must ask for the page that failed and not skip it, so the list grows to 11 and
        // the first row stays on top.
        AppTestSupport.loadMore(events);
        AppTestSupport.waitUntil("the next page", () -> AppTestSupport.rows(events).size() == 11);
        assertTrue(AppTestSupport.rows(events).get(0).startsWith("2027国际消费电子博览会门票预售\n"));
        assertTrue(AppTestSupport.rows(events).get(10).startsWith("2025秋季书展门票\n"));
    }
}
