/*
 * Covers the orders tab, the order detail and navigation from cart lines on the e-ticket screens.
 * Paid orders are made with paidOrder, a tab is opened by its name with mainTab, and shown, row,
 * view and clickRow find and tap views by their text. The tests then check the started intents'
 * extras, such as order_no, sign and ticket_info. Pending loads are run out with
 * ETicketTestSupport.idle, and the network is switched off with AppTestSupport.network to reach
 * the offline paths.
 */
package com.cn.brivofen.convention.activity.ticket;

import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.clickRow;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.mainTab;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.paidOrder;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.row;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.shown;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.tickets;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketOrderDetailActivity;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import newui.hzwlistview.xlist.XListView;

@RunWith(RobolectricTestRunner.class)
public class ETicketOrdersTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /** 我的订单: a paid order shows on 已支付 with its amount and line; tapping the line opens its detail (sign 5). */
    @Test
    public void paidOrderShowsAndOpensItsDetail() {
        // An order of 2 tickets of 101 at 100, so the row shows 2 × 100 = 200元.
        String order = paidOrder("101", 2, "100");
        ETicketMainActivity main = mainTab("我的订单");
        View row = row(shown(main, order));
        assertTrue(AppTestSupport.texts(row).contains("200元\n普通票(2张)\n"));
        clickRow(view(row, "普通票(2张)"));
        Intent detail = AppTestSupport.nextStarted(main);
        assertEquals(ETicketOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(order, detail.getStringExtra("order_no"));
        // sign 5 marks a detail opened from 已支付; the past-order test shows 6 for 历史的.
        assertEquals(5, detail.getIntExtra("sign", 0));
    }

    /** Order detail: one row per ticket with its holder and 送他人; a ticket still held opens as valid. */
    @Test
    public void orderDetailListsItsTicketsAndOpensOne() {
        // An order of two 201 tickets has two ticket numbers, and the detail shows one row for
        // each.
        String order = paidOrder("201", 2, "60");
        List<String> tickets = tickets(order);
        ETicketOrderDetailActivity detail = TicketTestSupport.open(detailIntent(order, 5));
        shown(detail, tickets.get(0));
        View row = row(shown(detail, tickets.get(1)));
        // In the row's text, the holder's name comes before the ticket number.
        assertTrue(AppTestSupport.texts(row).contains("张三\n" + tickets.get(1)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tx_send).getVisibility());
        clickRow(row);
        Intent info = AppTestSupport.nextStarted(detail);
        assertEquals("有效", info.getStringExtra("ticket_state"));
        assertEquals(tickets.get(1), ((ETicketMyTicketBean) info.getSerializableExtra("ticket_info")).getTicket_no());
        // Back on the screen, a tap before the reload's reply opens its row; offline, all of the order's tickets show.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(detail);
        // Resuming starts a reload, and the row tapped before its reply arrives must still open
        // its own ticket.
        clickRow(row);
        info = AppTestSupport.nextStarted(detail);
        assertEquals(tickets.get(1), ((ETicketMyTicketBean) info.getSerializableExtra("ticket_info")).getTicket_no());
        SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).SaveConfId("2");
        // Offline, a newly opened detail must still list both of the order's tickets.
        AppTestSupport.network(false);
        ETicketOrderDetailActivity offline = TicketTestSupport.open(detailIntent(order, 5));
        shown(offline, tickets.get(0));
        shown(offline, tickets.get(1));
    }

    /** 我的订单 after its view is made anew: a refresh without network stops; one answered after a switch to 历史的 fills 已支付. */
    @Test
    public void refreshFillsItsOwnTab() {
        String paid = paidOrder("101", 1, "100");
        // An order of 401 falls under 历史的, as the past-order test shows, while the 101 and 102
        // orders are expected on 已支付.
        String past = paidOrder("401", 1, "30");
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ETicketMainActivity main = mainTab("我的订单");
        shown(main, paid);
        Fragment page = main.getFragmentManager().findFragmentByTag("我的订单");
        // Detaching and then attaching the 我的订单 fragment makes its view anew, which is the case
        // the refresh must handle.
        main.getFragmentManager().beginTransaction().detach(page).commit();
        ETicketTestSupport.idle();
        main.getFragmentManager().beginTransaction().attach(page).commit();
        XListView list = list(shown(main, paid));
        AppTestSupport.network(false);
        AppTestSupport.pullToRefresh(list);
        // The offline refresh ends with a toast, and the list no longer shows 正在刷新.
        TicketTestSupport.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.internet_not));
        assertFalse(AppTestSupport.texts(list).contains("正在刷新"));
        AppTestSupport.network(true);
        // Made after the first load, so only a refresh can bring it into the list.
        String later = paidOrder("102", 1, "260");
        list.setSelection(0); // back at the top, where a pull refreshes
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.pullToRefresh(list);
        // Switches to 历史的 before the refresh reply; the reply must still fill the 已支付 list, and
        // the history list must not get the paid order.
        shown(main, "历史的").performClick();
        ETicketTestSupport.idle();
        assertTrue(AppTestSupport.rows(list).toString().contains(later));
        assertFalse(AppTestSupport.rows(list(shown(main, past))).toString().contains(paid));
    }

    /** Leaving the e-ticket screen before 我的订单 and 我的票 have their replies is no crash. */
    @Test
    public void leavingBeforeTheRepliesIsNoCrash() {
        ActivityController<ETicketMainActivity> main = Robolectric.buildActivity(ETicketMainActivity.class).setup();
        // The first idle lets the screen's own start-up loads end, so only the two tabs' loads are
        // pending when it is destroyed.
        ETicketTestSupport.idle();
        view(main.get().findViewById(R.id.eticket_main_tabs), "我的订单").performClick();
        view(main.get().findViewById(R.id.eticket_main_tabs), "我的票").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pending replies arrive after destroy; the final idle delivers them, and the test
        // passes if nothing throws.
        main.pause().stop().destroy();
        ETicketTestSupport.idle();
    }

    /** An order whose tickets' use period is over is under 历史的 (sign 6); its detail offers no send or take-back. */
    @Test
    public void pastOrderIsHistoryWithoutTicketActions() {
        String order = paidOrder("401", 1, "30");
        ETicketMainActivity main = mainTab("我的订单");
        clickRow(view(row(shown(main, order)), "参观票"));
        Intent intent = AppTestSupport.nextStarted(main);
        assertEquals(6, intent.getIntExtra("sign", 0));
        ETicketOrderDetailActivity detail = TicketTestSupport.open(intent);
        View row = row(shown(detail, tickets(order).get(0)));
        // tx_send, tx_send2 and tx_tome all stay GONE on a history ticket.
        for (int id : new int[] { R.id.tx_send, R.id.tx_send2, R.id.tx_tome }) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
    }

    /** With no network the orders and tickets tabs say so. */
    @Test
    public void noNetworkIsToldOnOrdersAndTickets() {
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.network(false);
        ETicketMainActivity main = mainTab("我的订单");
        TicketTestSupport.waitForToast(app.getString(R.string.internet_not));
        ETicketTestSupport.idle();
        // Reset so that the second wait needs a new toast from the tickets tab, not the one from
        // the orders tab.
        ShadowToast.reset();
        view(main.findViewById(R.id.eticket_main_tabs), "我的票").performClick();
        TicketTestSupport.waitForToast(app.getString(R.string.internet_not));
    }

    /** In the cart, a line of an event's group opens its own kind, not the group's first. */
    @Test
    public void cartLineOpensItsOwnKind() {
        // Two lines with kinds 101 and 103, inserted with the same other arguments apart from the
        // price.
        ETicketTestSupport.send("dml", "电子票_插入购物车", "1", "101", "1", "100", "1", "", "");
        ETicketTestSupport.send("dml", "电子票_插入购物车", "1", "103", "1", "500", "1", "", "");
        ETicketMainActivity main = mainTab("购物车");
        shown(main, "贵宾票");
        clickRow(shown(main, "普通票"));
        // Tapping 普通票 must start the detail with typeID 101, not the group's first line.
        assertEquals("101", AppTestSupport.nextStarted(main).getStringExtra("typeID"));
    }

    /** The pulled list (of a tab's page) that shows the view. */
    static XListView list(View v) {
        // Walks up the parents from v until it reaches an XListView, so v must lie inside one.
        return v instanceof XListView ? (XListView) v : list((View) v.getParent());
    }

    static Intent detailIntent(String order, int sign) {
        // The order number also fills the event_name extra; sign picks the detail's mode, 5 for a
        // paid order as in the tests.
        return new Intent(RuntimeEnvironment.getApplication(), ETicketOrderDetailActivity.class).putExtra("order_no", order)
                .putExtra("event_name", order).putExtra("sign", sign);
    }
}
