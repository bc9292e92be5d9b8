package com.cn.brivofen.convention.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the job tests share: the stand-in server, a clean start, a stored user, and waiting for replies. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server once and forgets the app's singletons of an earlier test. */
    public static void start() {
        StubServer.start();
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
        SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).SaveUerInfo(user);
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), or fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next screen the activity started, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("a screen to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** All the texts a view tree shows, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
