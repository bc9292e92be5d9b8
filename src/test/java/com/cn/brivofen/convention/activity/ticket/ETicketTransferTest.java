/*
 * Tests giving tickets away and taking them back: from 我的票 rows, from an order's detail screen and
 * through the send screen's input checks. Each test starts from a ticket bought for member "1" and
 * checks both the screens and the holder the server then records, read with
 * ETicketTestSupport.holder. Contacts is a one-person contacts provider, so the send screen's
 * pick-from-contacts path runs without a device address book. Some tests give the ticket to a
 * freshly registered phone or switch the stored user to member "2", so a change of holder can be
 * seen.
 */
package com.cn.brivofen.convention.activity.ticket;

import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.clickRow;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.holder;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.mainTab;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.paidOrder;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.row;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.shown;
import static com.cn.brivofen.convention.activity.ticket.ETicketTestSupport.tickets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketAddTellOtherActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketOneTicketInfoActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketOrderDetailActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketTakeBackActivity;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ETicketTransferTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /** 转赠 from 我的票 to a person picked from the contacts: the new phone is registered (用户注册) and then holds the ticket. */
    @Test
    public void sendTicketToAPickedContact() {
        String ticket = tickets(paidOrder("101", 1, "100")).get(0);
        ETicketMainActivity main = mainTab("我的票");
        // tx_send is the row's 转赠 button.
        row(shown(main, "票号:" + ticket)).findViewById(R.id.tx_send).performClick();
        ETicketAddTellOtherActivity send = TicketTestSupport.open(AppTestSupport.nextStarted(main));
        String phone = ETicketTestSupport.newPhone();
        // Spaced in groups of 3, 4 and 4, e.g. "139 5678 9012"; member(phone) below looks the
        // member up by the unspaced number.
        Contacts.phone = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        send.findViewById(R.id.bt_addticket_fromContacts).performClick();
        // The button must start a pick for a result.
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with contact id 7, the id the provider's person row carries.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        send.findViewById(R.id.eticket_addticket_ok).performClick();
        // The toast names the ticket and the picked contact.
        TicketTestSupport.waitForToast(ticket + "已成功转赠给王五");
        assertTrue(send.isFinishing());
        // Waits for the send's follow-up request, which must not end with the server-error toast.
        ETicketTestSupport.idle();
        assertFalse("the message to the receiver failed", ShadowToast.showedToast("访问服务器异常!"));
        String member = ETicketTestSupport.member(phone);
        // The phone was registered, so a member exists for it.
        assertFalse(member.isEmpty());
        assertEquals(member, holder(ticket));
    }

    /** 收回: a ticket given away shows its holder on 转赠出的票; 收回 and 确定 give it back to the buyer. */
    @Test
    public void takeBackAGivenTicket() {
        String ticket = tickets(paidOrder("101", 1, "100")).get(0);
        // A name unique to this run, e.g. nanoTime …12345 gives suffix 12345, so "持票人:" + name
        // cannot match a ticket an earlier test gave away.
        String name = "赵" + System.nanoTime() % 100000;
        ETicketTestSupport.giveAway(ticket, name);
        ETicketMainActivity main = mainTab("我的票");
        // tx_tome is the row's 收回 button.
        row(shown(main, "持票人:" + name)).findViewById(R.id.tx_tome).performClick();
        ETicketTakeBackActivity back = TicketTestSupport.open(AppTestSupport.nextStarted(main));
        // The take-back screen opens with a confirm dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TicketTestSupport.waitForToast("已成功收回");
        assertTrue(back.isFinishing());
        // The buyer, member "1", holds the ticket again.
        assertEquals("1", holder(ticket));
    }

    /** Before asking the server: name, phone, a mobile number, not one's own; a ticket bound to an ID card needs a valid one. */
    @Test
    public void sendChecksTheInputFirst() {
        String ticket = tickets(paidOrder("101", 1, "100")).get(0);
        ETicketAddTellOtherActivity send = TicketTestSupport.open(sendIntent(ticket, ""));
        // Checks run in this order: name, empty phone, malformed phone, own phone; each is
        // answered by a dialog.
        assertRefused(send, "", "13912345678", "", "姓名不能为空，请您继续填写！");
        assertRefused(send, "李华", "", "", "手机号码不能为空，请您继续填写！");
        // Ten digits are refused as a malformed mobile number.
        assertRefused(send, "李华", "1391234567", "", "手机号码有误,请您重新填写！");
        // Spaces do not stop the number being recognised as one's own.
        assertRefused(send, "李华", "138 0013 8000", "", "电话号码为自己的，票不能转赠自己！");
        // A non-empty bind_card makes the card number required and checked.
        ETicketAddTellOtherActivity bound = TicketTestSupport.open(sendIntent(ticket, "身份证,护照"));
        assertRefused(bound, "李华", "13912345678", "", "该票已绑定证件，证件号码不能为空，请您继续填写！");
        // 17 characters are refused; with the 18 characters below the card passes and the phone
        // check is reached.
        assertRefused(bound, "李华", "13912345678", "11010119900307123", "身份证号码错误，请您检查或重新填写！");
        assertRefused(bound, "李华", "1391234567", "110101199003071234", "手机号码有误,请您重新填写！");
        // A null bind_card behaves as no binding: no card check, only the phone check.
        ETicketAddTellOtherActivity unbound = TicketTestSupport.open(sendIntent(ticket, null));
        assertRefused(unbound, "李华", "1391234567", "", "手机号码有误,请您重新填写！");
        // No refusal reached the server, so the buyer still holds the ticket.
        assertEquals("1", holder(ticket));
    }

    /** 送他人 from an order's detail (to a registered member) comes back to it: the new holder with 收回, and tapping says it is given. */
    @Test
    public void sendFromOrderDetailReturnsToIt() {
        String order = paidOrder("101", 1, "100");
        String ticket = tickets(order).get(0);
        ETicketOrderDetailActivity detail = TicketTestSupport.open(ETicketOrdersTest.detailIntent(order, 5));
        row(shown(detail, ticket)).findViewById(R.id.tx_send).performClick();
        // The detail screen closes as it starts the send screen.
        assertTrue(detail.isFinishing());
        ETicketAddTellOtherActivity send = TicketTestSupport.open(AppTestSupport.nextStarted(detail));
        fill(send, "小李", "13912345678", "");
        send.findViewById(R.id.eticket_addticket_ok).performClick();
        // After sending, the send screen starts the order's detail again, carrying the order
        // number.
        Intent again = AppTestSupport.nextStarted(send);
        assertEquals(order, again.getStringExtra("order_no"));
        // The number sent to belongs to member "2".
        assertEquals("2", holder(ticket));
        ETicketOrderDetailActivity back = TicketTestSupport.open(again);
        View row = row(shown(back, ticket));
        assertTrue(AppTestSupport.texts(row).contains("李华\n" + ticket));
        // On the reopened detail the row shows the new holder's name before the ticket number, and
        // its 收回 button is visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tx_tome).getVisibility());
        clickRow(row);
        TicketTestSupport.waitForToast("您已经转赠给他人！");
    }

    /** The receiver sees the ticket on 未使用的票 as given by the buyer, with no 转赠, and opens it as (转赠). */
    @Test
    public void receiverSeesTheGivenTicket() {
        String ticket = tickets(paidOrder("101", 1, "100")).get(0);
        // Gives the ticket to the phone of member "2", then stores that member as the user, so 我的票
        // loads the receiver's tickets.
        ETicketTestSupport.send("dml", "电子票_转赠他人", "13912345678", "", "", ticket);
        UserInfoBean lihua = new UserInfoBean();
        lihua.setMEMBER_ID("2");
        lihua.setPHONE("13912345678");
        SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).SaveUerInfo(lihua);
        ETicketMainActivity main = mainTab("我的票");
        View row = row(shown(main, "票号:" + ticket));
        assertTrue(AppTestSupport.texts(row).contains("张三赠送"));
        // A received ticket cannot be sent on.
        assertEquals(View.GONE, row.findViewById(R.id.tx_send).getVisibility());
        clickRow(row);
        ETicketOneTicketInfoActivity info = TicketTestSupport.open(AppTestSupport.nextStarted(main));
        ETicketTestSupport.idle(); // its QR code task and the list's reload end in this test, not in the next one
        assertEquals("李华(转赠)", TicketTestSupport.text(info, R.id.eticket_info_username));
    }

    /** 收回 of a ticket not given away (any more) is refused by the server: no success, the screen says so and closes, the buyer keeps it. */
    @Test
    public void takeBackOfATicketNotGivenAwayIsRefused() {
        String ticket = tickets(paidOrder("101", 1, "100")).get(0);
        // Opens the take-back screen directly for a ticket never given away.
        Activity back = TicketTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ETicketTakeBackActivity.class).putExtra("ticket_no", ticket));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the refused request and its toast.
        ETicketTestSupport.idle();
        assertFalse(ShadowToast.showedToast("已成功收回"));
        assertTrue(ShadowToast.showedToast("收回失败"));
        // The screen closes even on refusal.
        assertTrue(back.isFinishing());
        assertEquals("1", holder(ticket));
    }

    private static Intent sendIntent(String ticket, String bindCard) {
        // bind_card may be null; the null is still put as the extra.
        return new Intent(RuntimeEnvironment.getApplication(), ETicketAddTellOtherActivity.class).putExtra("ticket_no", ticket)
                .putExtra("bind_card", bindCard);
    }

    private static void fill(Activity send, String name, String phone, String card) {
        ((EditText) send.findViewById(R.id.eticket_addticket_username)).setText(name);
        ((EditText) send.findViewById(R.id.eticket_addticket_userphone)).setText(phone);
        ((EditText) send.findViewById(R.id.eticket_addticket_cardId)).setText(card);
    }

    private static void assertRefused(Activity send, String name, String phone, String card, String message) {
        fill(send, name, phone, card);
        // Each attempt goes through the same OK button as a real send.
        send.findViewById(R.id.eticket_addticket_ok).performClick();
        // The refusal is read from the dialog the screen shows.
        assertEquals(message, TicketTestSupport.dialogMessage());
    }

    /** The contacts of the phone: one person, 王五, with the number the test sets. */
    public static class Contacts extends ContentProvider {
        /**
         * Static because the provider instance is built by Robolectric; the test sets the number
         * before the query runs.
         */
        static String phone;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Paths starting "/contacts" are the person lookup, answered with id 7 and a display
            // name; every other query is the phone lookup, answered with the one number. Selection
            // and projection are ignored.
            boolean person = uri.getPath().startsWith("/contacts");
            MatrixCursor c = new MatrixCursor(person ? new String[] { "_id", "display_name" } : new String[] { "data1" });
            c.addRow(person ? new Object[] { 7, "王五" } : new Object[] { phone });
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Writes and type lookups are not served: every one returns null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
