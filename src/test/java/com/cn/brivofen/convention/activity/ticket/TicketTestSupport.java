/*
 * Helpers for the e-ticket tests under Robolectric. open builds whatever activity an Intent names;
 * openDetail and addToCart drive the ticket detail screen through its views; rows and firstRow
 * query the ticket endpoint directly, to check what the server holds. All waiting goes through
 * AppTestSupport.waitUntil, on a view's text or on the latest toast or dialog. Callers therefore
 * read results only after the app's replies have been shown.
 */
package com.cn.brivofen.convention.activity.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketDetailActivity;
import com.cn.brivofen.convention.activity.utils.CommenMethods;

import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the e-ticket purchase tests share: opening a started screen, the ticket detail, toasts and dialogs. */
final class TicketTestSupport {

    /**
     * Only static helpers, so it is never instantiated.
     */
    private TicketTestSupport() {
    }

    /** Creates and shows the screen an Intent names, as the system does after startActivity. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The Intent must name its component; an implicit Intent has a null component and
            // fails here with NullPointerException. T is inferred from the caller's assignment, so
            // a wrong type shows up as ClassCastException at the caller, not here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its views can be found as soon as this returns.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers need not declare a checked exception; it happens only when the
            // named class is not on the test classpath.
            throw new IllegalStateException(e);
        }
    }

    /** The ticket detail as a cart line opens it (typeID, count, sign "cart"), once its reply is shown. */
    static ETicketDetailActivity openDetail(String typeId, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ETicketDetailActivity.class)
                .putExtra("typeID", typeId).putExtra("count", count + "").putExtra("sign", "cart");
        ETicketDetailActivity detail = open(intent);
        TextView kind = detail.findViewById(R.id.eticket_detail_kind);
        // A non-empty kind field is taken as the sign that the detail reply has been shown;
        // clicking before that would act on an empty screen.
        AppTestSupport.waitUntil("the ticket detail", () -> kind.length() > 0);
        return detail;
    }

    /** Puts count tickets of a kind in the cart through the ticket detail's "加入购物车". */
    static void addToCart(String typeId, int count) {
        ShadowToast.reset(); // the toast of an earlier add must not count for this one
        openDetail(typeId, count).findViewById(R.id.eticket_cart).performClick();
        waitForToast("加入购物车成功！");
    }

    /** The rows the stand-in server answers to a query statement sent as the app sends it. */
    static JSONArray rows(String statement, String... params) {
        try {
            // statement is placed between quotes without escaping, so it must hold no double quote
            // or backslash; params go through JSONArray, which escapes them. For statement S with
            // params "a","b" this builds {"myType":"query","dmlA":[[["S"],["a","b"]]]}.
            String json = "{\"myType\":\"query\",\"dmlA\":[[[\"" + statement + "\"]," + new JSONArray(Arrays.asList(params)) + "]]}";
            // The JSON is URL-encoded into the myData form field, and the rows are read from
            // data[0].dataA of the reply. Any failure on the way, I/O or a missing key, becomes an
            // IllegalStateException.
            return new JSONObject(CommenMethods.getStringByURL(Constant.eticketAction,
                    Arrays.asList(new BasicNameValuePair("myData", URLEncoder.encode(json, "UTF-8")))))
                    .getJSONArray("data").getJSONObject(0).getJSONArray("dataA");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first of those rows, "null" when there is none. */
    static String firstRow(String statement, String... params) {
        // opt(0) gives null on an empty array and String.valueOf turns that into "null"; a row
        // that is JSON null also reads "null".
        return String.valueOf(rows(statement, params).opt(0));
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForToast(String text) {
        // Only the newest toast counts, so a matching toast left over from earlier satisfies this
        // at once; addToCart resets ShadowToast first for that reason.
        AppTestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the newest dialog, "" when none was shown. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog shown without a message gives "null" here, not "", since String.valueOf is
        // applied to a null message.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
