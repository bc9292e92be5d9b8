/*
 * Drives the e-ticket purchase screens under Robolectric: the event list leads to an event's
 * ticket kinds, a kind leads to its detail, and the detail's cart and buy buttons end in toasts,
 * dialogs and server rows that the tests check. Every test starts from the user stored in setUp.
 * The price test moves the app's notion of server time by writing the stored offset, so serverDate
 * must run before the detail screen it affects is opened.
 */
package com.cn.brivofen.convention.activity.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketConventionActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketDetailActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ETicketDetailActivityTest {

    @Before
    public void setUp() {
        // start runs before storeUser in every test, so the screens built afterwards see the
        // stored user.
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /** An event lists its ticket kinds; a kind opens its detail, whose "加入购物车" puts the tickets in the cart. */
    @Test
    public void eventKindOpensDetailThatAddsToCart() {
        ETicketMainActivity main = Robolectric.buildActivity(ETicketMainActivity.class).setup().get();
        ListView events = main.findViewById(R.id.choose_convetionitem);
        // The event list fills after setup, so the test waits for more than three rows before it
        // clicks position 1.
        AppTestSupport.waitUntil("the events", () -> events.getAdapter() != null && events.getAdapter().getCount() > 3);
        events.performItemClick(null, 1, 0);
        // nextStarted takes the intent that the click started, and open builds the activity from
        // it, so each step follows the screen's own navigation.
        ETicketConventionActivity event = TicketTestSupport.open(AppTestSupport.nextStarted(main));
        ListView kinds = event.findViewById(R.id.eticket_kind_list);
        AppTestSupport.waitUntil("the ticket kinds", () -> kinds.getAdapter() != null);
        // (?s) lets .* cross line breaks, so the three kinds must appear in this order with
        // anything between them.
        assertTrue(AppTestSupport.texts(kinds).matches("(?s)普通票\n.*实名通票\n.*贵宾票\n.*"));
        kinds.performItemClick(null, 0, 0);
        ETicketDetailActivity detail = TicketTestSupport.open(AppTestSupport.nextStarted(event));
        // Waiting on the kind text means the detail's load is done before the time range is read.
        AppTestSupport.waitUntil("the detail", () -> TicketTestSupport.text(detail, R.id.eticket_detail_kind).equals("普通票"));
        assertEquals("2027-04-08 09:00:00至2027-04-11 17:00:00", TicketTestSupport.text(detail, R.id.eticket_detail_time));
        detail.findViewById(R.id.eticket_cart).performClick();
        TicketTestSupport.waitForToast("加入购物车成功！");
    }

    /** The unit price is the tier for the (also typed) count before the server's date, else the kind's price; the count stops at MAXNUM. */
    @Test
    public void priceTierFollowsCountAndServerDate() {
        // At this date 5 tickets get a tier price of ￥70.00, so 5 × 70 = 350.0.
        serverDate("2027-01-15 12:00:00");
        ETicketDetailActivity early = TicketTestSupport.openDetail("101", 5);
        assertPrice(early, "￥70.00", "(共5张)350.0元");
        // Going down from 5 to 4 moves into a dearer tier: 4 × 80 = 320.0.
        early.findViewById(R.id.eticket_detail_count_des).performClick();
        assertPrice(early, "￥80.00", "(共4张)320.0元");
        ((EditText) early.findViewById(R.id.eticket_detail_count)).setText("5"); // typed: the tier of 5
        early.findViewById(R.id.eticket_cart).performClick();
        TicketTestSupport.waitForToast("加入购物车成功！");
        // The cart row holds 70.00 for the typed 5, so a typed count is priced by its own tier and
        // does not keep the 80.00 shown before typing.
        assertTrue(TicketTestSupport.firstRow("电子票_购物车查询", "1", "1").contains("\"70.00\",\"5\""));

        // At this later date 4 tickets cost the kind's ￥100.00 each, yet 10 tickets still get
        // ￥90.00, so tiers depend on the count as well as the date.
        serverDate("2027-03-01 12:00:00");
        ETicketDetailActivity later = TicketTestSupport.openDetail("101", 4);
        assertPrice(later, "￥100.00", "(共4张)400.0元");
        // Six clicks raise the count from 4 to 10, which is the limit here and brings up the limit
        // toast.
        for (int i = 4; i < 10; i++) {
            later.findViewById(R.id.eticket_detail_count_asc).performClick();
        }
        assertPrice(later, "￥90.00", "(共10张)900.0元");
        assertEquals("您一次最多可以买10张哦！", ShadowToast.getTextOfLatestToast());
        // One more click past the limit leaves the count at 10.
        later.findViewById(R.id.eticket_detail_count_asc).performClick();
        assertEquals("10", TicketTestSupport.text(later, R.id.eticket_detail_count));

        serverDate("2027-04-10 18:00:01");
        // At this date a single ticket costs the kind's ￥100.00: 1 × 100 = 100.0.
        assertPrice(TicketTestSupport.openDetail("101", 1), "￥100.00", "(共1张)100.0元");
    }

    /** An empty or zero-led count is refused on the screen; a count above MAXNUM is refused by the server. */
    @Test
    public void wrongCountsAreRefused() {
        ETicketDetailActivity detail = TicketTestSupport.openDetail("201", 1);
        EditText count = detail.findViewById(R.id.eticket_detail_count);
        count.setText("");
        detail.findViewById(R.id.eticket_cart).performClick();
        assertEquals("请填写购票数量！", TicketTestSupport.dialogMessage());
        // "05" is refused on the screen as zero-led even though it reads as 5; here the buy button
        // is used, so both buttons are shown to check.
        count.setText("05");
        detail.findViewById(R.id.eticket_buy).performClick();
        assertEquals("填写的数量有误，请您重新填写！", TicketTestSupport.dialogMessage());
        // 21 passes the screen's checks and reaches the server, which refuses it for both the cart
        // and the order.
        count.setText("21");
        detail.findViewById(R.id.eticket_cart).performClick();
        TicketTestSupport.waitForToast("加入购物车失败！");
        detail.findViewById(R.id.eticket_buy).performClick();
        TicketTestSupport.waitForToast("订单提交失败");
        // A failed order must not move on to another screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** Makes the app take the server's time as this date, as the stored device-minus-server offset does. */
    private static void serverDate(String date) {
        // Stores device time minus the target time as TIMESTAMP, so device time minus the offset
        // gives the target; for example, device 1000 and target 400 store 600.
        SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).SaveString("TIMESTAMP",
                CommenMethods.getCurrentStrTime() - CommenMethods.getTime(date) + "");
    }

    private static void assertPrice(ETicketDetailActivity detail, String price, String total) {
        // Price and total are checked together, because each count change updates both.
        assertEquals(price, TicketTestSupport.text(detail, R.id.eticket_detail_price));
        assertEquals(total, TicketTestSupport.text(detail, R.id.eticket_amount));
    }
}
