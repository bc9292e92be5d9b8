/*
 * Drives the screens opened from the "更多" list of the e-ticket main screen under Robolectric: each
 * test first writes orders and tickets to the server with the same statements the app sends, then
 * opens a screen and checks what its tabs show and start. The shadows declared at the top replace
 * Robolectric's tab handling, so a TabActivity really starts each tab's Intent and each tab
 * activity sees the tab screen as its parent. setUp stores a user and keeps its member id, which
 * the order helpers and the row queries use. more() must run after the data is written, because a
 * screen loads its lists when it opens.
 */
package com.cn.brivofen.convention.activity.ticket;

import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.row;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.send;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.shown;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketTabActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketTakeBackActivity;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens of "更多": all orders and all tickets (ETicketTabActivity hosting ETicketOrdersActivity and
 * ETicketTicketActivity as tab contents) and 关于电子票.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ETicketTabActivityTest.RealTabHost.class, ETicketTabActivityTest.RealTabSpec.class,
        ETicketTabActivityTest.RealActivityGroup.class, ETicketTabActivityTest.RealTabActivity.class,
        ETicketTabActivityTest.RealParent.class, ETicketTabActivityTest.NoSdkSandbox.class })
public class ETicketTabActivityTest {

    // Robolectric's own TabHost and TabActivity shadows never start a tab's Intent: these let the framework's code run.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // With no @Implementation methods, Robolectric runs the framework's own TabSpec code, which
    // builds the tab content from the Intent.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Extends ShadowActivity so Activity's shadowed behaviour still applies, while ActivityGroup's
    // own methods run as framework code.
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    // Declared for TabActivity itself so that this empty shadow, not Robolectric's own TabActivity
    // shadow, is applied to that class.
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    /** A tab's activity has the tab screen as its parent (Robolectric's ShadowActivity answers null). */
    @Implements(Activity.class)
    public static class RealParent extends ShadowActivity {
        /**
         * Robolectric injects the activity being shadowed here, and getParent reads its field.
         */
        @RealObject
        private Activity activity;

        @Implementation
        protected Activity getParent() {
            // Reads the framework field directly. For an activity started outside a tab host the
            // field stays null, so only tab contents get a parent.
            return ReflectionHelpers.getField(activity, "mParent");
        }
    }

    /** Starting a tab's activity asks whether it is an SDK sandbox activity, which Robolectric can't answer. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * Answering false for every Intent lets the tab's activity start as an ordinary activity.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    // The stored user's member id, read once per test; order() records it as the buyer and the row
    // queries filter by it.
    private String member;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.storeNewUser();
        // Read after the user is stored, so it is that user's id.
        member = SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).GetUserInfo().getMEMBER_ID();
    }

    /** 全部订单: an unpaid order is under 未支付 with its pay countdown and is deleted through its swipe; a paid one is under 已支付. */
    @Test
    public void unpaidOrderCountsDownAndIsDeletedPaidOneIsUnderPaid() {
        // Two orders of different kinds and prices, so each tab's rows can be told apart by price
        // (100 paid, 260 unpaid).
        String paid = paidOrder("101", "100");
        String unpaid = order("102", "260");
        // Item 0 opens the orders screen, whose first tab is 未支付.
        ETicketTabActivity tabs = more(0);
        View row = row(shown(tabs, unpaid));
        // (?s) lets "." cross line breaks. The row's texts must be, in order: the event title, the
        // order number, a line ending in a minutes:seconds countdown such as "…14:59", "1张" and
        // "260元", each followed by a newline.
        assertTrue(AppTestSupport.texts(row), AppTestSupport.texts(row).matches("(?s)2027国际消费电子博览会\n" + unpaid + "\n.+\\d+:\\d\\d\n1张\n260元\n"));
        // getCurrentView holds only the selected tab's content, so the paid order's absence shows
        // it is not listed under 未支付.
        assertFalse(AppTestSupport.texts(tabs.getTabHost().getCurrentView()).contains(paid));

        // The delete button sits in the row's swipe area; performClick reaches it without a swipe
        // gesture.
        row.findViewById(R.id.recent_del_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要删除该订单吗？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TicketTestSupport.waitForToast("订单删除成功");
        // After the toast the server must hold no unpaid order of this member: the query returns
        // an empty array.
        assertEquals(0, TicketTestSupport.rows("电子票_获取订单", member, "未支付", "1", "1").length());
        // shown waits until the reloaded list shows its empty text.
        shown(tabs, "没有订单信息");

        // Tabs are found by their label text in the tab widget.
        view(tabs.getTabWidget(), "已支付").performClick();
        assertTrue(AppTestSupport.texts(row(shown(tabs, paid))).contains("100元"));
        assertEquals("已支付", TicketTestSupport.text(tabs, R.id.details_textview_title));
    }

    /** 全部订单, 未支付: scrolled down a long list, a row's swipe delete removes that row's own order, not another's. */
    @Test
    public void deleteRemovesItsRowsOwnOrder() {
        // Six identical orders make the list long enough to scroll, so row views are reused; the
        // check below shows the delete acts on the tapped row's own order.
        for (int i = 0; i < 6; i++) {
            order("101", "100");
        }
        ETicketTabActivity tabs = more(0);
        // row() stops at the view whose parent is the AdapterView, so its parent is the list
        // itself.
        ListView list = (ListView) row(shown(tabs, "100元")).getParent();
        list.setSelection(list.getCount() - 1);
        // Lets the scroll lay out the last rows and any load it starts finish before a child is
        // read.
        ETicketTestSupport.idle();
        // The last child is the bottom-most row on screen, which after the scroll is the last
        // order.
        View row = list.getChildAt(list.getChildCount() - 1);
        // The order number is read from the row itself, so the check below names exactly the order
        // this row showed.
        String last = ((TextView) row.findViewById(R.id.eticket_order_no)).getText().toString();
        row.findViewById(R.id.recent_del_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TicketTestSupport.waitForToast("订单删除成功");
        // The remaining unpaid orders, as JSON text, must not contain the deleted order's number.
        assertFalse(TicketTestSupport.rows("电子票_获取订单", member, "未支付", "1", "1").toString().contains(last));
    }

    /** 全部电子票, 已转赠: 收回 asks first; 取消 opens nothing, 确定 opens the take-back of that ticket. */
    @Test
    public void takeBackOpensOnlyOnConfirm() {
        String ticket = ETicketTestSupport.tickets(paidOrder("102", "260")).get(0);
        // A ticket given away is what makes a row appear under 已转赠.
        ETicketTestSupport.giveAway(ticket, "赵六");
        ETicketTabActivity tabs = more(1);
        view(tabs.getTabWidget(), "已转赠").performClick();
        // eticket_myeticket_tome is the 收回 button of that row.
        View back = row(shown(tabs, ticket)).findViewById(R.id.eticket_myeticket_tome);
        back.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // getNextStartedActivity returns and clears the next started Intent; null means cancelling
        // started nothing. The cast selects the Activity overload of shadowOf.
        assertNull(shadowOf((Activity) tabs).getNextStartedActivity());
        back.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = AppTestSupport.nextStarted(tabs);
        // Class name and extra are joined into one string so that a failure shows both.
        assertEquals(ETicketTakeBackActivity.class.getName() + " " + ticket, intent.getComponent().getClassName() + " " + intent.getStringExtra("ticket_no"));
    }

    /** 全部电子票: a bought ticket is under 未使用 with its kind and use period, and opens as a valid ticket with its price. */
    @Test
    public void boughtTicketIsUnderUnusedAndOpens() {
        String ticket = ETicketTestSupport.tickets(paidOrder("102", "260")).get(0);
        ETicketTabActivity tabs = more(1);
        View no = shown(tabs, ticket);
        // The row's texts must match exactly: event, kind with its use count, use period, ticket
        // number and the 转赠 button.
        assertEquals("消费电子博览会\n实名通票(可使用4次)\n2027-04-08至 2027-04-11\n" + ticket + "\n转赠\n", AppTestSupport.texts(row(no)));
        // clickRow calls the list's item click with the row's own position and id, as a tap would.
        ETicketTestSupport.clickRow(no);
        Intent info = AppTestSupport.nextStarted(tabs);
        // The 全部电子票 list passes "有效票券" as the state; the 我的票 list passes "有效" for the same kind of
        // ticket.
        assertEquals("有效票券", info.getStringExtra("ticket_state"));
        ETicketMyTicketBean bean = (ETicketMyTicketBean) info.getSerializableExtra("ticket_info");
        assertEquals(ticket + " 260", bean.getTicket_no() + " " + bean.getTicket_price());
    }

    /** 关于电子票 opens from "更多" and shows its text. */
    @Test
    public void aboutOpensFromMore() {
        // Item 2 opens the about screen, a plain Activity, so T is inferred as Activity.
        Activity about = more(2);
        assertTrue(AppTestSupport.texts(about.getWindow().getDecorView())
                .startsWith("关于电子票\n" + about.getString(R.string.about_content) + "\n"));
    }

    /** With no network the order tabs show the paid orders and the ticket tabs the tickets this device stored on their last load. */
    @Test
    public void noNetworkShowsWhatTheDeviceStored() {
        // Both screens are first opened online, so the device stores the paid order and the ticket
        // from that load.
        String order = paidOrder("101", "100");
        String ticket = ETicketTestSupport.tickets(order).get(0);
        ETicketTabActivity orders = more(0);
        view(orders.getTabWidget(), "已支付").performClick();
        shown(orders, order);
        shown(more(1), ticket);
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.network(false);

        // Opened again offline; idle lets the 未支付 tab's failed request end before its toast is
        // reset.
        orders = more(0);
        ETicketTestSupport.idle();
        ShadowToast.reset(); // the 未支付 tab's toast must not count for 已支付
        view(orders.getTabWidget(), "已支付").performClick();
        // Switching to 已支付 must raise the internet_not toast of its own.
        TicketTestSupport.waitForToast(app.getString(R.string.internet_not));
        // The paid order still shows, from what the device stored, with its count and price.
        assertTrue(AppTestSupport.texts(row(shown(orders, order))).endsWith("1张\n100元\n"));
        ETicketTabActivity tickets = more(1);
        // The tickets screen also warns first and then shows the stored ticket.
        TicketTestSupport.waitForToast(app.getString(R.string.internet_not));
        shown(tickets, ticket);
    }

    /** The member's paid order of one ticket of a kind, as the confirm screen reports the payment. */
    private String paidOrder(String typeId, String price) {
        String order = order(typeId, price);
        // Records the payment with the order number, a payment method and the same amount as the
        // order.
        send("dml", "电子票_插入支付订单", order, "支付宝", price);
        return order;
    }

    /** The order of one ticket of a kind, as the buy button makes it. */
    private String order(String typeId, String price) {
        // Inserts the order with its price and this member, then its single line: member, kind,
        // count 1, price and two empty fields.
        send("dml", "电子票_插入订单", price, member);
        send("dml", "电子票_插入订单list", member, typeId, "1", price, "", "");
        // The new order's id is the first column of the first row the id query returns for this
        // member.
        return TicketTestSupport.rows("电子票_获得插入订单的ID", member).optJSONArray(0).optString(0);
    }

    /** Item which of the e-ticket screen's "更多" list, as the screen it opens. */
    private <T extends Activity> T more(int which) {
        // A fresh main screen each time; idle waits for its first loads.
        ETicketMainActivity main = Robolectric.buildActivity(ETicketMainActivity.class).setup().get();
        ETicketTestSupport.idle();
        ShadowToast.reset(); // a toast of the events tab must not count for the screen opened
        // Tapping "更多" shows a list dialog; clickOnItem picks the item by position: 0 orders, 1
        // tickets, 2 about.
        view(main.findViewById(R.id.eticket_main_tabs), "更多").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // The Intent started by that item is opened as its own activity and cast to T without a
        // check, so the caller's type must match the item.
        return TicketTestSupport.open(AppTestSupport.nextStarted(main));
    }
}
