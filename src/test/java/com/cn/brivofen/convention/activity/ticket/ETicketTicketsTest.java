/*
 * Tests the 我的票 tab of the e-ticket main screen and the single-ticket screen. Each test first buys
 * a ticket through ETicketTestSupport.paidOrder, then checks how the list shows it, what a tap on
 * its row passes on, and how the ticket screen loads its QR code. setUp stores the user the
 * screens read, so the lists load that member's tickets. The network is switched off and on
 * through AppTestSupport to reach the offline paths.
 */
package com.cn.brivofen.convention.activity.ticket;

import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.clickRow;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.mainTab;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.paidOrder;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.shown;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.tickets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketOneTicketInfoActivity;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import newui.hzwlistview.xlist.XListView;

@RunWith(RobolectricTestRunner.class)
public class ETicketTicketsTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /** 我的票: a bought ticket is on 未使用的票 with its number and use count; tapping it opens it as valid. */
    @Test
    public void unusedTicketShowsAndOpens() {
        String ticket = tickets(paidOrder("102", 1, "260")).get(0);
        ETicketMainActivity main = mainTab("我的票");
        // The list prefixes each number with "票号:", so the search cannot hit other texts holding
        // the number.
        View no = shown(main, "票号:" + ticket);
        // The row starts with the kind and use count, then the validity period.
        assertTrue(AppTestSupport.texts(ETicketTestSupport.row(no)).startsWith("实名通票(可使用4次)\n有效时间:2027-04-08至2027-04-11\n"));
        clickRow(no);
        Intent info = AppTestSupport.nextStarted(main);
        // The state extra this list passes, which the ticket screen reads.
        assertEquals("有效", info.getStringExtra("ticket_state"));
        assertEquals(ticket, ((ETicketMyTicketBean) info.getSerializableExtra("ticket_info")).getTicket_no());
    }

    /** One ticket: a valid ticket's QR code is drawn by the server (creatQrCode) and shown; the buyer holds it (自购). */
    @Test
    public void validTicketShowsItsQrCode() throws Exception {
        String ticket = tickets(paidOrder("101", 1, "100")).get(0);
        ETicketOneTicketInfoActivity info = TicketTestSupport.open(infoIntent(ticket, "有效", "1"));
        ImageView qr = info.findViewById(R.id.eticket_info_qr);
        // The QR image arrives asynchronously, so the test waits until the view holds a drawable.
        AppTestSupport.waitUntil("the QR code", () -> qr.getDrawable() != null);
        // Holder "1" in infoIntent makes the holder's name equal the buyer's, which the screen
        // marks 自购.
        assertEquals("张三(自购)", TicketTestSupport.text(info, R.id.eticket_info_username));
        // A real HTTP request checks that the server also serves the QR image as a file named
        // after the ticket.
        HttpURLConnection image = (HttpURLConnection) new URL(Constant.URLPATH + "qrcode/" + ticket + ".png").openConnection();
        assertEquals(200, image.getResponseCode());
    }

    /** A ticket whose use period is over is on 历史的票 and opens as invalid: the expired image, no QR code. */
    @Test
    public void pastTicketIsHistoryAndOpensWithoutQrCode() {
        String ticket = tickets(paidOrder("401", 1, "30")).get(0);
        ETicketMainActivity main = mainTab("我的票");
        // The 历史的票 page exists only once the pager's adapter is set.
        AppTestSupport.waitUntil("the pages", () -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
        shown(main, "历史的票").performClick();
        clickRow(shown(main, "票号:" + ticket));
        Intent intent = AppTestSupport.nextStarted(main);
        assertEquals("无效", intent.getStringExtra("ticket_state"));
        ETicketOneTicketInfoActivity info = TicketTestSupport.open(intent);
        ImageView qr = info.findViewById(R.id.eticket_info_qr);
        // getCreatedFromResId proves the drawable was loaded from the eticket_isover resource.
        assertEquals(R.drawable.eticket_isover, shadowOf(qr.getDrawable()).getCreatedFromResId());
    }

    /** After a pull to refresh, the second ticket of an event still carries its price into the ticket screen. */
    @Test
    public void refreshedTicketsKeepTheirPrice() {
        // Two tickets of one order at 60 each, so the order's amount is 120.
        List<String> tickets = tickets(paidOrder("201", 2, "60"));
        // In touch mode the list handles the events below as a finger drag.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ETicketMainActivity main = mainTab("我的票");
        View first = shown(main, "票号:" + tickets.get(1));
        // Climbs from the row's text to the list that handles the pull.
        while (!(first instanceof XListView)) {
            first = (View) first.getParent();
        }
        XListView list = (XListView) first;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            // A drag from y 0 to y 600 at a single timestamp: down, move and up pull the list's
            // header far down and release it, which starts a refresh.
            list.onTouchEvent(MotionEvent.obtain(t, t, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 600, 0));
        }
        // The refresh has ended once the header no longer shows 正在刷新.
        AppTestSupport.waitUntil("the refresh", () -> !AppTestSupport.texts(list).contains("正在刷新"));
        clickRow(shown(main, "票号:" + tickets.get(0)));
        ETicketMyTicketBean bean = (ETicketMyTicketBean) AppTestSupport.nextStarted(main).getSerializableExtra("ticket_info");
        // The price must still be in the row's data after the reload.
        assertEquals("60", bean.getTicket_price());
    }

    /** 我的票: a refresh without network keeps the tab's tickets and stops; the screen's next resume loads its tabs again. */
    @Test
    public void failedRefreshKeepsTicketsAndResumeReloads() {
        String ticket = tickets(paidOrder("101", 1, "100")).get(0);
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<ETicketMainActivity> main = Robolectric.buildActivity(ETicketMainActivity.class).setup();
        ETicketTestSupport.idle();
        ETicketTestSupport.view(main.get().findViewById(R.id.eticket_main_tabs), "我的票").performClick();
        XListView list = ETicketOrdersTest.list(shown(main.get(), "票号:" + ticket));
        // The list's row count before the failed refresh.
        int events = AppTestSupport.rows(list).size();
        AppTestSupport.network(false);
        AppTestSupport.pullToRefresh(list);
        TicketTestSupport.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.internet_not));
        assertEquals(events, AppTestSupport.rows(list).size());
        // The header must have stopped, not kept spinning.
        assertFalse(AppTestSupport.texts(list).contains("正在刷新"));
        AppTestSupport.network(true);
        // Resuming with the network back on must load the tabs again.
        main.pause().resume();
        ETicketTestSupport.idle();
        shown(main.get(), "票号:" + ticket);
    }

    /** One ticket: without network the screen says so; a screen left before its QR code arrives is not drawn into. */
    @Test
    public void qrCodeFailureIsToldAndLeftScreenIsNotDrawn() {
        String ticket = tickets(paidOrder("101", 1, "100")).get(0);
        AppTestSupport.network(false);
        TicketTestSupport.open(infoIntent(ticket, "有效", "1"));
        String offline = RuntimeEnvironment.getApplication().getString(R.string.internet_not);
        // Opening a ticket offline must raise the internet_not toast.
        AppTestSupport.waitUntil("toast " + offline, () -> ShadowToast.showedToast(offline));
        AppTestSupport.network(true);
        // A second screen is destroyed at once while its QR request runs; idle lets that request
        // end, and the test passes if nothing fails drawing into the destroyed screen.
        Robolectric.buildActivity(ETicketOneTicketInfoActivity.class, infoIntent(ticket, "有效", "1")).setup().pause().stop().destroy();
        ETicketTestSupport.idle();
    }

    /** The screen of one ticket as 我的票 opens it. */
    static Intent infoIntent(String ticket, String state, String holder) {
        // The bean's fields are positional. Holder "1" makes the holder's name equal the buyer's;
        // any other holder gets a different name.
        ETicketMyTicketBean bean = new ETicketMyTicketBean("upload/eticket_kind101.png", ticket, "普通票", "100", "1",
                "2027国际消费电子博览会", "消费电子博览会", "上海 国际博览中心", "", "2027-04-08 09:00:00", "2027-04-11 17:00:00",
                "1", "张三", holder, holder.equals("1") ? "张三" : "李华", "1");
        return new Intent(RuntimeEnvironment.getApplication(), ETicketOneTicketInfoActivity.class).putExtra("ticket_info", bean)
                .putExtra("ticket_state", state);
    }
}
