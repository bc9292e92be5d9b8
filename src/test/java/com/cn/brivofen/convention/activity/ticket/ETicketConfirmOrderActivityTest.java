/*
 * Tests the order confirmation reached through a ticket detail; buyNow opens it for a typed count
 * and waits until the total is shown. Payment then runs either through PayActivity, chosen by
 * select_card, or through the Alipy pay screen by default. Each is steered by a static switch set
 * before pay is pressed. Server rows read through TicketTestSupport show whether the payment and
 * tickets were recorded and whether the cart line was emptied. A failing order lookup and a
 * payment the server refuses must open nothing.
 */
package com.cn.brivofen.convention.activity.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.alipay.Alipy;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketConfirmOrderActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketDetailActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketOrderDetailActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ETicketConfirmOrderActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /** "立即购买" confirms the typed count; a UnionPay payment is recorded, its cart line emptied, and the order's detail opened. */
    @Test
    public void unionPayPaymentIsRecorded() {
        ETicketConfirmOrderActivity confirm = buyNow("201", 2);
        // The list begins with the order number, then the ticket type with its count in brackets.
        assertTrue(AppTestSupport.texts(confirm.findViewById(R.id.list_confirm))
                .startsWith(confirm.getIntent().getStringExtra("order_no") + "\n观众票(2张)\n"));
        // Two tickets of type 201 at 60.0 each, the amount paid for one below, give 120.0.
        assertEquals("共计：120.0元", TicketTestSupport.text(confirm, R.id.ticket_amount));
        // Reads the cart line before paying so its removal can be checked afterwards.
        String line = TicketTestSupport.firstRow("电子票_购物车查询", "1", "1");
        // select_card switches to UnionPay; without it the Alipy screen is used, as the unpaid
        // test shows.
        confirm.findViewById(R.id.select_card).performClick();
        // PayActivity returns success on its next launch.
        PayActivity.setNextResult("success");
        confirm.findViewById(R.id.eticket_confirm_buy).performClick();
        Intent pay = AppTestSupport.nextStarted(confirm);
        PayActivity plugin = TicketTestSupport.open(pay);
        // The plugin's result is handed back under the confirmation's request.
        shadowOf(confirm).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());

        Intent detail = AppTestSupport.nextStarted(confirm);
        assertEquals(ETicketOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Two ticket rows, one for each ticket bought.
        assertEquals(2, TicketTestSupport.rows("电子票_获取订单detail", detail.getStringExtra("order_no")).length());
        assertTrue(confirm.isFinishing());
        assertFalse(TicketTestSupport.rows("电子票_购物车查询", "1", "1").toString().contains(line));
    }

    /** Neither payment stand-in pays unless told: the app shows the unpaid answer and issues no tickets. */
    @Test
    public void unpaidPaymentsAreShownAndNotRecorded() {
        ETicketConfirmOrderActivity confirm = buyNow("201", 2);
        String order = confirm.getIntent().getStringExtra("order_no");
        // With the default method and no paid switch set, the unpaid 120.0 is reported.
        confirm.findViewById(R.id.eticket_confirm_buy).performClick();
        TicketTestSupport.waitForToast("支付宝支付未完成，120.0元未支付");
        assertEquals(Alipy.PayScreen.class.getName(), AppTestSupport.nextStarted(confirm).getComponent().getClassName());

        confirm.findViewById(R.id.select_card).performClick();
        confirm.findViewById(R.id.eticket_confirm_buy).performClick();
        Intent pay = AppTestSupport.nextStarted(confirm);
        PayActivity plugin = TicketTestSupport.open(pay);
        // Without setNextResult, the plugin's answer makes the screen report failure and start
        // nothing.
        shadowOf(confirm).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // The unpaid order has no ticket rows.
        assertEquals(0, TicketTestSupport.rows("电子票_获取订单detail", order).length());
    }

    /** Pay does nothing while the order is not shown, e.g. when its lookup failed. */
    @Test
    public void payWithoutTheOrderDoesNothing() {
        // stub.fail makes eticketAction calls fail; the finally block clears it so later tests see
        // a working server.
        System.setProperty("stub.fail", "eticketAction");
        try {
            ETicketConfirmOrderActivity confirm = Robolectric.buildActivity(ETicketConfirmOrderActivity.class).setup().get();
            TicketTestSupport.waitForToast("访问服务器异常!");
            confirm.findViewById(R.id.eticket_confirm_buy).performClick();
            assertNull(shadowOf(confirm).getNextStartedActivity());
        } finally {
            System.clearProperty("stub.fail");
        }
    }

    /** A payment the server does not take, as for an order paid meanwhile elsewhere, is reported and opens nothing. */
    @Test
    public void refusedPaymentIsReported() {
        ETicketConfirmOrderActivity confirm = buyNow("201", 1);
        // Recording a payment for this order first, as if it had been paid elsewhere, makes the
        // app's own status update fail.
        ETicketTestSupport.send("dml", "电子票_插入支付订单", confirm.getIntent().getStringExtra("order_no"), "支付宝", "60.0");
        // Alipy reports paid, so the app goes on to update the payment status.
        Alipy.setNextPaid(true);
        confirm.findViewById(R.id.eticket_confirm_buy).performClick();
        TicketTestSupport.waitForToast("更新支付状态失败");
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    /** The order confirmation as the detail's "立即购买" opens it for a typed count, once it is shown. */
    private static ETicketConfirmOrderActivity buyNow(String typeId, int count) {
        ETicketDetailActivity detail = TicketTestSupport.openDetail(typeId, 1);
        ((EditText) detail.findViewById(R.id.eticket_detail_count)).setText(count + "");
        detail.findViewById(R.id.eticket_buy).performClick();
        ETicketConfirmOrderActivity confirm = TicketTestSupport.open(AppTestSupport.nextStarted(detail));
        // The total starts with 共计： only once the order is loaded; before that, pressing pay does
        // nothing.
        AppTestSupport.waitUntil("the order", () -> TicketTestSupport.text(confirm, R.id.ticket_amount).startsWith("共计："));
        return confirm;
    }
}
