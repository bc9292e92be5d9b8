/*
 * Exercises the cart tab of the e-ticket main screen. Lines are put in the cart either through
 * TicketTestSupport or by direct server inserts, the tab is opened through openCart, and the tests
 * then select, delete, check out and reload lines while checking totals, toasts and the server's
 * cart rows. openCart keeps the activity controller in the static field cart, so a test that
 * pauses and resumes the screen must call openCart first. Each test stores a new user, so cart
 * queries filtered by member() see only that test's lines.
 */
package com.cn.brivofen.convention.activity.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.alipay.Alipy;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketConfirmOrderActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketDetailActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ETicketMyCartActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.storeNewUser(); // a cart of its own, whatever ran before
    }

    /**
     * Member id of the user stored in setUp; cart queries are filtered by it.
     */
    private static String member() {
        return SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).GetUserInfo().getMEMBER_ID();
    }

    /** A cart line is deleted once selected and confirmed; deleting with nothing selected is refused. */
    @Test
    public void cartLineIsSelectedAndDeleted() {
        TicketTestSupport.addToCart("201", 3);
        // The server row's text is kept so its absence can be checked after the delete.
        String line = TicketTestSupport.firstRow("电子票_购物车查询", member(), "1");
        ETicketMainActivity main = openCart();
        // group(main, 0) skips the list header; the first group shows the event, the kind and the
        // count of 3.
        assertTrue(AppTestSupport.texts(group(main, 0)).startsWith("2027家居设计周\n观众票\n数量：3张\n"));
        // A delete with nothing selected is refused by toast, and no dialog is shown.
        main.findViewById(R.id.details_imageview_right).performClick();
        TicketTestSupport.waitForToast("请选择要删除的订单");

        select(main, 0, 0);
        main.findViewById(R.id.details_imageview_right).performClick();
        assertEquals("您确定要删除该订单吗？", TicketTestSupport.dialogMessage());
        // Confirming the dialog sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TicketTestSupport.waitForToast("订单删除成功！");
        ETicketTestSupport.idle(); // the cart's reload ends in this test, not in the next one
        // The row missing from the user's server cart shows that the delete reached the server,
        // not only the screen.
        assertFalse(TicketTestSupport.rows("电子票_购物车查询", member(), "1").toString().contains(line));
    }

    /** Two selected lines are checked out as one order with exactly their tickets; paying empties those lines. */
    @Test
    public void checkoutPaysExactlyTheSelectedLines() throws Exception {
        TicketTestSupport.addToCart("201", 1);
        TicketTestSupport.addToCart("201", 2);
        // Kept before checkout so that both lines' ids, the first column of each row, can be
        // checked as gone after paying.
        JSONArray mine = TicketTestSupport.rows("电子票_购物车查询", member(), "1");
        ETicketMainActivity main = openCart();
        select(main, 0, 0);
        select(main, 0, 1);
        // Three tickets of 201 at 60 each: 3 × 60 = 180.0.
        assertEquals("合计：180.0元", total(main));
        main.findViewById(R.id.tx_goto_buy).performClick();

        ETicketConfirmOrderActivity confirm = TicketTestSupport.open(AppTestSupport.nextStarted(main));
        AppTestSupport.waitUntil("the order", () -> TicketTestSupport.text(confirm, R.id.ticket_amount).equals("共计：180.0元"));
        // Makes the next payment succeed, so the confirm screen moves on with the order number.
        Alipy.setNextPaid(true);
        confirm.findViewById(R.id.eticket_confirm_buy).performClick();
        String order = AppTestSupport.nextStarted(confirm).getStringExtra("order_no");
        // There is one order-detail row per ticket, 1 + 2 = 3, so the order holds exactly the two
        // selected lines.
        assertEquals(3, TicketTestSupport.rows("电子票_获取订单detail", order).length());
        String cart = TicketTestSupport.rows("电子票_购物车查询", member(), "1").toString();
        assertFalse(cart.contains(mine.getJSONArray(0).getString(0)));
        assertFalse(cart.contains(mine.getJSONArray(1).getString(0)));
    }

    /** A line whose pay minutes are over by the server's clock is shown expired and is neither summed nor checked out. */
    @Test
    public void expiredLinesAreNotCheckedOut() {
        TicketTestSupport.addToCart("101", 1);
        // A negative device-minus-server offset puts the server's clock 31 × 60 ahead of the
        // device, which takes the new line past its pay minutes.
        SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).SaveString("TIMESTAMP", -31 * 60 + "");
        ETicketMainActivity main = openCart();
        assertTrue(AppTestSupport.texts(group(main, 0)).contains("已过期"));
        // Select-all leaves out the expired line, so the total stays 0.0.
        main.findViewById(R.id.bottom_all_select).performClick();
        assertEquals("合计：0.0元", total(main));
        main.findViewById(R.id.tx_goto_buy).performClick();
        TicketTestSupport.waitForToast("请选择未过期的订单进行结算！");
    }

    /** A cart line opens its ticket detail with its count, also before any event has stored the server's time. */
    @Test
    public void cartLineOpensDetailWithoutStoredServerTime() {
        // No event screen runs in this test, so the detail opens with no stored server time.
        TicketTestSupport.addToCart("101", 2);
        ETicketMainActivity main = openCart();
        ((ListView) group(main, 0).findViewById(R.id.orderlist_kind)).performItemClick(null, 0, 0);
        ETicketDetailActivity detail = TicketTestSupport.open(AppTestSupport.nextStarted(main));
        AppTestSupport.waitUntil("the detail", () -> TicketTestSupport.text(detail, R.id.eticket_detail_kind).equals("普通票"));
        assertEquals("2", TicketTestSupport.text(detail, R.id.eticket_detail_count));
    }

    /** Without a network the cart says so. */
    @Test
    public void noNetworkIsShown() {
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.network(false);
        // index 1 opens the main screen on its cart tab, as openCart does.
        Robolectric.buildActivity(ETicketMainActivity.class, new Intent(app, ETicketMainActivity.class).putExtra("index", 1)).setup();
        TicketTestSupport.waitForToast(app.getString(R.string.internet_not));
    }

    /** Cancelling a delete keeps the lines not selected; a delete or checkout that fails offline leaves the cart loading its lines. */
    @Test
    public void cancelledOrFailedDeleteAndCheckoutKeepTheCart() {
        TicketTestSupport.addToCart("201", 1);
        TicketTestSupport.addToCart("201", 2);
        ETicketMainActivity main = openCart();
        select(main, 0, 0);
        main.findViewById(R.id.details_imageview_right).performClick();
        // After cancelling, no line stays selected, so select-all then sums both lines to 180.0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.bottom_all_select).performClick();
        assertEquals("合计：180.0元", total(main));

        // Offline, the confirmed delete and the checkout both fail; each idle lets an attempt end
        // before the next step.
        AppTestSupport.network(false);
        main.findViewById(R.id.details_imageview_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ETicketTestSupport.idle();
        select(main, 0, 0);
        main.findViewById(R.id.tx_goto_buy).performClick();
        ETicketTestSupport.idle();
        AppTestSupport.network(true);
        // Resuming with the network back reloads the cart; both lines must still be there and no
        // checkout screen may have started.
        cart.pause().resume(); // back from another screen
        ETicketTestSupport.idle();
        // The latest toast is still the offline message from the failed attempts.
        assertEquals(main.getString(R.string.internet_not), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(2, ((ListView) group(main, 0).findViewById(R.id.orderlist_kind)).getCount());
    }

    /** Eleven lines of one event are more than a page: load-more adds the last; the cart shown again starts from the first page. */
    @Test
    public void linesBeyondAPageAreLoadedAndKept() {
        for (int i = 0; i < 11; i++) {
            // Eleven one-ticket lines of kind 201 at 60, inserted straight on the server for this
            // test's member.
            ETicketTestSupport.send("dml", "电子票_插入购物车", "2", "201", "1", "60", member(), "", "");
        }
        ETicketMainActivity main = openCart();
        // The first page shows 10 lines in the group, and load-more brings the 11th into the same
        // group.
        AppTestSupport.loadMore(main.findViewById(R.id.eticket_cart_list));
        AppTestSupport.waitUntil("the second page", () -> ((ListView) group(main, 0).findViewById(R.id.orderlist_kind)).getCount() == 11);
        // Resuming reloads from the first page, so the group falls back to 10 lines.
        cart.pause().resume(); // back from another screen
        ETicketTestSupport.idle();
        assertEquals(10, ((ListView) group(main, 0).findViewById(R.id.orderlist_kind)).getCount());
    }

    /** A line drawn anew, by its list, by select-all or by a reload, stops the pay countdown of the row it replaces. */
    @Test
    public void redrawnLineStopsTheOldCountdown() {
        TicketTestSupport.addToCart("201", 1);
        ETicketMainActivity main = openCart();
        ListView lines = main.findViewById(R.id.eticket_cart_list);
        // Three ways to redraw a line: the inner adapter's notify, select-all, and a resume that
        // reloads the cart.
        for (int redraw = 0; redraw < 3; redraw++) {
            ListView kinds = group(main, 0).findViewById(R.id.orderlist_kind);
            // Holds the order-number view of the row as it was before the redraw.
            TextView old = kinds.getChildAt(0).findViewById(R.id.tx_order_no);
            // Captured so that the reload branch can wait until the outer list gets a new adapter.
            Object before = lines.getAdapter();
            if (redraw == 0) {
                ((BaseAdapter) kinds.getAdapter()).notifyDataSetChanged();
            } else if (redraw == 1) {
                main.findViewById(R.id.bottom_all_select).performClick();
            } else {
                cart.pause().resume(); // back from another screen
                AppTestSupport.waitUntil("the reload", () -> lines.getAdapter() != before);
            }
            // Idle first so the redraw is done, then clear the old view; if its countdown were
            // still running, the next two seconds would write to it again.
            shadowOf(Looper.getMainLooper()).idle();
            old.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("", old.getText().toString());
        }
    }

    /**
     * Controller of the screen last opened by openCart, shared so that tests can pause and resume
     * it; each openCart replaces it.
     */
    private static ActivityController<ETicketMainActivity> cart;

    /** The cart tab as the detail's cart icon opens it, once its lines are shown. */
    private static ETicketMainActivity openCart() {
        cart = Robolectric.buildActivity(ETicketMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ETicketMainActivity.class).putExtra("index", 1)).setup();
        ETicketMainActivity main = cart.get();
        ListView lines = main.findViewById(R.id.eticket_cart_list);
        // Waits for an adapter and at least one child, so group() has rows to read.
        AppTestSupport.waitUntil("the cart lines", () -> lines.getAdapter() != null && lines.getChildCount() > 0);
        return main;
    }

    /** The row of the i-th event group (newest first), below the list's header. */
    private static ViewGroup group(ETicketMainActivity main, int i) {
        ListView lines = main.findViewById(R.id.eticket_cart_list);
        // Only visible rows are children, so position i + 1 (past the header) is shifted by the
        // first visible position; for example, i 0 with first visible 0 gives child 1.
        return (ViewGroup) lines.getChildAt(i + 1 - lines.getFirstVisiblePosition());
    }

    /** The cart's total in its bottom bar (the lines have views of the same id). */
    private static String total(ETicketMainActivity main) {
        // Searched inside layout_bottom, because the lines also have tx_amount views that a plain
        // findViewById could return.
        return ((TextView) main.findViewById(R.id.layout_bottom).findViewById(R.id.tx_amount)).getText().toString();
    }

    /** Taps the select icon of one line of a group. */
    private static void select(ETicketMainActivity main, int group, int line) {
        View row = ((ListView) group(main, group).findViewById(R.id.orderlist_kind)).getChildAt(line);
        row.findViewById(R.id.img_select).performClick();
        // Idles the main looper so the selection's effect on the total is done before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
