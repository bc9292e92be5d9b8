/*
 * Helpers shared by the Robolectric tests: they reset app singletons, seed a logged-in user, post
 * forms to the local StubServer, drive lists and gestures, read visible text, and switch the
 * emulated network. Anything asynchronous is awaited through waitUntil, which idles the main
 * looper in a polling loop so that work posted from other threads runs before the condition is
 * checked. A test usually calls start first, then storeUser or storeNewUser, then builds a screen
 * and uses waitLoaded or nextStarted. Several helpers reach private fields and methods by name,
 * and they fail with an exception when those names change.
 */
package com.cn.brivofen.convention.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the job tests share: the stand-in server, a clean start, a stored user, and waiting for replies. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server once and forgets the app's singletons of an earlier test. */
    public static void start() {
        StubServer.start();
        System.setProperty("stub.code", "135790"); // the SMS code the stand-in server sends, as the user's phone shows it
        // Clearing the cached instances keeps objects built for an earlier test's application from
        // carrying over into this one.
        setStatic(SharedPreferencesManager.class, "instance", null);
        setStatic(ExhibitionMainActivity.class, "minstance", null);
    }

    /** Stores the seeded user as a past login does (server data: test / 123456). */
    public static void storeUser() {
        UserInfoBean user = new UserInfoBean();
        user.setMEMBER_ID("1");
        user.setUSER_NO("test");
        user.setPHONE("13800138000");
        user.setEMAIL("test@example.com");
        user.setPASSWORD("123456");
        // Saved through the app's own preferences manager, so screens read it the same way they
        // read a real login.
        SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).SaveUerInfo(user);
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), or fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // A wall-clock deadline of 15 s. Each round idles the looper, checks the condition, then
        // sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the latest progress dialog has closed, i.e. the screen has shown its reply. */
    public static void waitLoaded() {
        // Having no dialog at all also counts as loaded, so a screen that shows none passes at
        // once.
        waitUntil("the reply", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The next screen the activity started, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the found intent out. getNextStartedActivity
        // takes the intent off the queue, so it is kept on the first hit.
        waitUntil("a screen to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Posts a form to the stand-in server, as another device of the member would, and returns the reply. */
    public static String post(String path, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // Arguments alternate key and value, and only values are URL-encoded, e.g. PHONE with "1
        // 2" becomes PHONE=1+2. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // The port comes from the convention.port property, defaulting to 18089. NO_PROXY keeps
        // system proxy settings from rerouting the local call.
        URL url = new URL("http://127.0.0.1:" + System.getProperty("convention.port", "18089") + "/" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        // With output enabled, HttpURLConnection sends a POST carrying the body written next.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a failing endpoint surfaces
        // here as an exception.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts of each data row a list shows (its header and footer rows left out). */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Adapter positions skip the header rows at the start and the footer rows at the end; an
        // XListView with 5 data rows has count 7 and reads positions 1 to 5. Each row is built
        // anew with a null convertView, so it reflects the adapter's data rather than what is on
        // screen.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.add(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    /**
     * Bumped on each call so two numbers made in the same millisecond still differ.
     */
    private static long phones;

    /** A mobile number no member has yet (the server keeps its members for the whole run). */
    public static String freshPhone() {
        // Clock plus counter, reduced to nine digits after the 13 prefix.
        return String.format("13%09d", (System.currentTimeMillis() + phones++) % 1000000000L);
    }

    /** A private field of a screen, e.g. the list views of a tabbed list screen. */
    public static Object field(Object screen, String name) {
        try {
            // Looks only at fields declared by the screen's own class, not inherited ones.
            Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps tab i of the SegmentView that a list screen puts into its layout_segment. */
    public static void segment(Activity screen, int i) {
        // Assumes the tabs sit in the first child of layout_segment, one child per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.layout_segment)).getChildAt(0);
        tabs.getChildAt(i).performClick();
    }

    /** Taps the "查看更多" footer row of an XListView. */
    public static void loadMore(ListView list) {
        // The footer is the adapter's last item, and the first child of its wrapper is the footer
        // text with the click listener, so this runs XListView's startLoadMore.
        ListAdapter adapter = list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** Taps the row of a list that shows the text, e.g. a province in the area picker. */
    public static void pick(ListView list, String text) {
        // rows ends each text with a newline, so a row matches only if it shows exactly this one
        // text.
        int i = rows(list).indexOf(text + "\n");
        if (i < 0) fail(text + " is not listed");
        // The index from rows is shifted by the header count to get the adapter position. The id
        // passed is the data index, and the view is null.
        list.performItemClick(null, i + list.getHeaderViewsCount(), i);
    }

    /** Opens a group of an expandable list and taps its child that shows the text, e.g. in the industry picker. */
    public static void pickChild(ExpandableListView list, String group, String child) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // Groups are compared with equals against getGroup, so the adapter's groups have to be
            // the label strings themselves.
            if (group.equals(list.getExpandableListAdapter().getGroup(g))) list.expandGroup(g);
        }
        // Idling lets the expansion lay out the child rows. Only rows currently attached as
        // children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).equals(child + "\n")) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail(child + " is not shown");
    }

    /** The screen an intent opens and its extras, e.g. "ExhibitionDetailActivity CONF_ID=1001". */
    public static String opened(Intent intent) {
        TreeSet<String> extras = new TreeSet<>();
        // Extras are sorted by key through the TreeSet so the string is stable; the intent is
        // expected to carry extras.
        for (String key : intent.getExtras().keySet()) {
            extras.add(key + "=" + intent.getExtras().get(key));
        }
        String name = intent.getComponent().getClassName();
        // Keeps only the simple class name after the last dot.
        return name.substring(name.lastIndexOf('.') + 1) + " " + String.join(" ", extras);
    }

    /** Registers a new member on the stand-in server (no follows yet) and stores it as logged in. */
    public static void storeNewUser() throws IOException {
        String phone = freshPhone();
        UserInfoBean user = new UserInfoBean();
        user.setUSER_NO("u" + phone);
        user.setPHONE(phone);
        user.setPASSWORD("123456");
        // Asks the server to send a code first, then registers with the code from stub.code, which
        // start sets.
        post("phoneCodeSend", "PHONE", phone);
        // The reply is parsed as a map and its MEMBER_ID is stored, so later requests carry the
        // server's id for this member.
        user.setMEMBER_ID(GsonUtil.toMap(post("regist", "USER_NO", user.getUSER_NO(), "PHONE", phone, "PASSWORD", "123456",
                "CGECKCODE", System.getProperty("stub.code")))
                .get("MEMBER_ID").toString());
        SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).SaveUerInfo(user);
    }

    /**
     * Pulls an XListView's header down past its height and lets go, as a refresh gesture. The list takes the touches
     * itself, as it does when its top row holds nothing that takes a touch (which rows come first depends on the data).
     */
    public static void pullToRefresh(ListView list) {
        // All three events share one time. The 390 px drag, divided by XListView's damping of 1.8,
        // adds 216 px of header, which reaches the 60 dp trigger at densities up to 3.6, so the
        // release starts a refresh.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** All the texts a view tree shows, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Stops the code countdowns (the screens' TimeThread) a test started and runs their last update, so that
     * they don't touch a finished screen while the next test sets up.
     */
    public static void stopCountdowns() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Countdown threads are recognised by a class name ending in $TimeThread, the nested
            // TimeThread of any screen.
            if (thread.getClass().getName().endsWith("$TimeThread")) {
                // getMethod finds only public methods; setAccessible still matters because the
                // declaring nested class may not be public.
                Method stop = thread.getClass().getMethod("StopThread");
                stop.setAccessible(true);
                stop.invoke(thread);
                // Waits up to 3 s for each thread to end. Its final update is posted to the main
                // looper, and the idle below runs it.
                thread.join(3000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            // A static field is set with a null receiver.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the device's network off or back on. */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline remembers the connected NetworkInfo so that coming back online restores
        // the same object; going offline while already offline keeps the earlier one.
        online = on || cm.getActiveNetworkInfo() == null ? online : cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    /**
     * The connected NetworkInfo saved by network(false) and restored by network(true).
     */
    private static NetworkInfo online;

    /** Runs the action with the device offline (VolleyUtil then calls back neither way), then what it posted. */
    public static void offline(Runnable action) {
        // The finally restores the network even if the action throws, while the idle inside still
        // runs the posted work offline.
        network(false);
        try {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            network(true);
        }
    }

    /** Opens the screen offline: its spinner closes, and a pull on its list stops refreshing. */
    public static void offline(Class<? extends Activity> screen, Intent intent, int listId) {
        ListView[] list = new ListView[1];
        // The activity is built inside the offline window, so its first requests find no network.
        offline(() -> list[0] = Robolectric.buildActivity(screen, intent).setup().get().findViewById(listId));
        assertFalse("the spinner", ShadowDialog.getLatestDialog().isShowing());
        offline(() -> pullToRefresh(list[0]));
        // Reads XListView's private mRefreshing; false means the screen called stopRefresh after
        // the failed pull.
        assertFalse("the pull", (Boolean) field(list[0], "mRefreshing"));
    }

    /** Taps "查看更多" while the endpoint answers 503, and waits for the screen's failure toast. */
    public static void loadMoreFailing(ListView list, String endpoint) {
        ShadowToast.reset();
        // stub.fail names the endpoint that is to answer 503; it is cleared in finally so later
        // tests get normal replies.
        System.setProperty("stub.fail", endpoint);
        try {
            loadMore(list);
            // Success is the latest toast matching the text of R.string.internet_get_faile.
            waitUntil("the failure", () -> list.getContext().getString(R.string.internet_get_faile).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("stub.fail");
        }
    }
}
