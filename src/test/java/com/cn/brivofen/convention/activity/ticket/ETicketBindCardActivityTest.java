/*
 * Tests the card-binding screen that a real-name ticket purchase passes through. The ticket detail
 * starts it with the allowed card types, the test builds it from that intent and presses OK, and
 * its result is returned to the detail by hand. Buying then opens the order confirmation, while
 * adding to the cart stores the card with the cart line and makes no order. The card-rule test
 * drives the binding screen on its own.
 */
package com.cn.brivofen.convention.activity.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketBindCardActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketConfirmOrderActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ETicketBindCardActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /** "立即购买" on a real-name ticket first asks for an ID card; once bound, the order is made and confirmed. */
    @Test
    public void realNameTicketBindsCardThenBuys() {
        ETicketDetailActivity detail = TicketTestSupport.openDetail("102", 1);
        detail.findViewById(R.id.eticket_buy).performClick();
        Intent bind = AppTestSupport.nextStarted(detail);
        // The allowed card types travel as one comma-separated extra.
        assertEquals("身份证,护照", bind.getStringExtra("bind_cards"));
        ETicketBindCardActivity card = TicketTestSupport.open(bind);
        ((EditText) card.findViewById(R.id.eticket_addticket_cardId)).setText("11010519491231002X");
        // This 18-character number ending in X passes the ID-card rule, so the screen finishes.
        card.findViewById(R.id.eticket_bindcard_ok).performClick();
        assertTrue(card.isFinishing());
        // The detail carries on with the purchase only once it receives the card screen's result.
        shadowOf(detail).receiveResult(bind, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());

        Intent confirm = AppTestSupport.nextStarted(detail);
        assertEquals(ETicketConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(confirm.getStringExtra("order_no").startsWith("DD"));
        assertEquals("260.0", confirm.getStringExtra("order_amount"));
    }

    /** A missing number, or an ID-card number against its rule, is refused and the screen stays; a passport takes any number. */
    @Test
    public void cardNumbersAreCheckedByTheirRule() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ETicketBindCardActivity.class).putExtra("bind_cards", "身份证,护照");
        ETicketBindCardActivity card = TicketTestSupport.open(bind);
        EditText number = card.findViewById(R.id.eticket_addticket_cardId);
        card.findViewById(R.id.eticket_bindcard_ok).performClick();
        assertEquals("证件号码不能为空", TicketTestSupport.dialogMessage());
        // A 16-digit number is refused with its own message, while the 18-character one passes.
        number.setText("1101051949123100");
        card.findViewById(R.id.eticket_bindcard_ok).performClick();
        assertEquals("证件号码错误,请您查看或重填", TicketTestSupport.dialogMessage());
        assertFalse(card.isFinishing());

        ((Spinner) card.findViewById(R.id.sp_addticket_cardtype)).setSelection(1);
        // Idling delivers the spinner's selection of item 1, the passport, before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // This number would fail the ID-card rule, but a passport takes it.
        number.setText("E1234567");
        card.findViewById(R.id.eticket_bindcard_ok).performClick();
        assertTrue(card.isFinishing());
    }

    /** After "加入购物车" the bound card goes with the tickets into the cart; no order is made. */
    @Test
    public void cardBoundForCartAddsToCart() {
        // Reads the order-id query beforehand; an equal value afterwards shows that no order was
        // inserted.
        String orders = TicketTestSupport.firstRow("电子票_获得插入订单的ID", "1");
        ETicketDetailActivity detail = TicketTestSupport.openDetail("102", 2);
        detail.findViewById(R.id.eticket_cart).performClick();
        Intent bind = AppTestSupport.nextStarted(detail);
        ETicketBindCardActivity card = TicketTestSupport.open(bind);
        ((EditText) card.findViewById(R.id.eticket_addticket_cardId)).setText("11010519491231002X");
        card.findViewById(R.id.eticket_bindcard_ok).performClick();
        shadowOf(detail).receiveResult(bind, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());

        TicketTestSupport.waitForToast("加入购物车成功！");
        // No screen is started, because the cart path stays on the detail.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(orders, TicketTestSupport.firstRow("电子票_获得插入订单的ID", "1"));
        String line = TicketTestSupport.firstRow("电子票_购物车查询", "1", "1");
        // The cart line must carry the count 2 and end with the ticket type, the card type and the
        // number bound above.
        assertTrue(line, line.matches(".*\"2\",\"30\",.*\"102\",\"身份证\",\"11010519491231002X\"]"));
    }
}
