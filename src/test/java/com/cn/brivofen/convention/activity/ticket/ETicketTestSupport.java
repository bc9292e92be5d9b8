/*
 * Helpers the ticket tests share, in two groups: server statements posted to
 * Constant.eticketAction in the form the app posts them, and lookups that walk the shown view
 * tree. A statement is a name followed by its parameters; post packs one or more into a JSON
 * "dmlA" array, sends it as the form field "myData" and fails unless the reply's state is "OK". A
 * reply carries result sets under "data", each with column names in "nameA" and rows in "dataA",
 * which rows and cell read by column name. Screen lookups wait through AppTestSupport.waitUntil or
 * idle before returning, so asynchronous loads have ended.
 */
package com.cn.brivofen.convention.activity.ticket;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;
import com.cn.brivofen.convention.activity.utils.CommenMethods;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * What the orders and tickets tests share: orders and tickets made on the stand-in server with the eticketAction
 * statements the app itself sends, and finding rows and texts on the screens.
 */
final class ETicketTestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private ETicketTestSupport() {
    }

    /** The e-ticket main screen after a tap on one of its tabs. */
    static ETicketMainActivity mainTab(String tab) {
        ETicketMainActivity main = Robolectric.buildActivity(ETicketMainActivity.class).setup().get();
        idle();
        // Reset after the first load, so a later toast check sees only toasts raised after the
        // tap.
        ShadowToast.reset(); // a toast of the events tab must not count for the tab's
        view(main.findViewById(R.id.eticket_main_tabs), tab).performClick();
        return main;
    }

    /** Waits until a screen shows the text, then the shown view holding it. */
    static View shown(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // find runs again after the wait to return the view; the text is passed to waitUntil to
        // name what was waited for.
        AppTestSupport.waitUntil(text, () -> find(root, text) != null);
        return find(root, text);
    }

    /** Waits until the requests sent so far (AsyncTasks, run one after another) are answered and handled. */
    static void idle() {
        // Runs queued main-thread work first, so a posted click has started its task before the
        // marker task below is queued.
        shadowOf(Looper.getMainLooper()).idle(); // e.g. a dialog button's click, which sends its request
        // An array, because the anonymous task's callback needs an effectively final holder it can
        // change.
        boolean[] done = { false };
        // execute runs tasks one at a time in order, so this empty task finishes its background
        // step only after every task started with execute before it; its onPostExecute then sets
        // the flag waitUntil watches.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        AppTestSupport.waitUntil("the replies", () -> done[0]);
    }

    /** The visible view under root whose text contains text. */
    static View view(View root, String text) {
        View v = find(root, text);
        // The text is the assertion message, so a failure names what was missing.
        assertNotNull(text, v);
        return v;
    }

    /** The list row holding the view. */
    static View row(View v) {
        // Climbs until the parent is an AdapterView. The view must lie inside a list: past the
        // window's root the parent is no View and the cast fails.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row holding the view. */
    static void clickRow(View v) {
        View row = row(v);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // Position and id come from the list, so the item click listener receives the same
        // arguments a tap gives, headers included in the position.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static View find(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, since its children are never
        // visited.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Any TextView matches, buttons and edit fields included, and the text need only be a
        // substring; the first match in depth-first child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The stored user's order of count tickets of one kind as the buy button makes it, paid as the confirm screen reports it. */
    static String paidOrder(String typeId, int count, String price) {
        // The order's amount is price times count, e.g. price "60" and count 2 give "120". The
        // order line is priced per ticket.
        String amount = String.valueOf(Integer.parseInt(price) * count);
        // One dmlquery posts three statements together, for member id "1": the order, its line,
        // and the query for the new order's id.
        JSONObject reply = post("dmlquery", new String[][] { { "电子票_插入订单", amount, "1" },
                { "电子票_插入订单list", "1", typeId, String.valueOf(count), price, "", "" },
                { "电子票_获得插入订单的ID", "1" } });
        // The id is read by column name from the reply's first result set.
        String order = cell(reply, 0, 0, "ORDERID");
        send("dml", "电子票_插入支付订单", order, "支付宝", amount);
        return order;
    }

    /** The ticket numbers of an order, as the order detail screen gets them. */
    static List<String> tickets(String order) {
        JSONObject reply = send("query", "电子票_获取订单detail", order);
        List<String> no = new ArrayList<String>();
        for (int i = 0; i < rows(reply, 0); i++) {
            // Ticket numbers in the order the server's rows give them, from column TICKITNO.
            no.add(cell(reply, 0, i, "TICKITNO"));
        }
        return no;
    }

    /** The member that holds a ticket now. */
    static String holder(String ticketNo) {
        // The holder's member id, "" when the query returns no row.
        return cell(send("query", "电子票_查看持票人", ticketNo), 0, 0, "LINK2_ID");
    }

    /** Gives a ticket away as the send screen does, to a newly registered person of that name; their phone. */
    static String giveAway(String ticketNo, String name) {
        String phone = newPhone();
        // The new phone serves as both the registration's phone and its last field.
        send("dml", "电子票_用户注册", name, phone, "", "123456", phone);
        // Gives the ticket to that phone, with two empty fields.
        send("dml", "电子票_转赠他人", phone, "", "", ticketNo);
        return phone;
    }

    /** The member registered with a phone, "" if none. */
    static String member(String phone) {
        // "" when no member has that phone, since cell returns "" for a missing row.
        return cell(send("query", "电子票_用户登录", phone), 0, 0, "MEMBER_ID");
    }

    /** A phone number no test has used before. */
    static String newPhone() {
        // Eight digits from the microsecond clock, e.g. nanoTime 123456789012345 gives
        // 123456789012 µs, modulo 10^8 is 56789012, so "13956789012".
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    static JSONObject send(String type, String... statement) {
        // A single statement posted alone.
        return post(type, new String[][] { statement });
    }

    private static JSONObject post(String type, String[][] statements) {
        try {
            JSONArray dml = new JSONArray();
            for (String[] s : statements) {
                JSONArray params = new JSONArray();
                // Index 0 is the statement name; the rest are its parameters.
                for (int i = 1; i < s.length; i++) {
                    params.put(s[i]);
                }
                JSONArray one = new JSONArray().put(new JSONArray().put(s[0]));
                // A statement becomes [[name]] alone, or [[name],[p1,p2,…]] when it has
                // parameters.
                dml.put(params.length() > 0 ? one.put(params) : one);
            }
            // myType is the kind of request: "query", "dml" or "dmlquery" as the helpers use it.
            String json = new JSONObject().put("myType", type).put("dmlA", dml).toString();
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            // The JSON is URL-encoded as UTF-8 before going into the form, so the statement names
            // keep their characters.
            form.add(new BasicNameValuePair("myData", URLEncoder.encode(json, "UTF-8")));
            JSONObject reply = new JSONObject(CommenMethods.getStringByURL(Constant.eticketAction, form));
            if (!"OK".equals(reply.getString("state"))) {
                // The message names the first statement and the server's state.
                throw new IllegalStateException(statements[0][0] + ": " + reply.getString("state"));
            }
            return reply;
        } catch (Exception e) {
            // Every failure, network and JSON errors included, becomes an unchecked exception, so
            // callers need no throws clause; the state failure above is wrapped once more.
            throw new IllegalStateException(e);
        }
    }

    private static int rows(JSONObject reply, int set) {
        // The number of rows in result set set.
        return reply.optJSONArray("data").optJSONObject(set).optJSONArray("dataA").length();
    }

    private static String cell(JSONObject reply, int set, int row, String column) {
        JSONObject data = reply.optJSONArray("data").optJSONObject(set);
        JSONArray names = data.optJSONArray("nameA");
        JSONArray line = data.optJSONArray("dataA").optJSONArray(row);
        // Columns are found by name in nameA, not by position; a missing row (null line) or an
        // absent column gives "".
        for (int i = 0; line != null && i < names.length(); i++) {
            if (names.optString(i).equals(column)) {
                return line.optString(i);
            }
        }
        return "";
    }
}
