/*
 * Checks what ExhibitionMainActivity does at start for each kind of stored user: with none it
 * starts LoginActivity; an accepted one is refreshed from the server and the home data loads; one
 * with a changed password leads to LoginActivity while the launcher finishes. Each test sets up
 * the stored user first, then builds the launcher and reads the next intent it started.
 */
package com.cn.brivofen.convention.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.cn.brivofen.convention.activity.bean.UserInfoBean;

import com.cn.brivofen.convention.activity.login.LoginActivity;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionMainActivityTest {

    @Before
    public void setUp() {
        // No user is stored here, so the first test starts with none and the others store their
        // own.
        AppTestSupport.start();
    }

    /** The launcher starts, and with no stored user the home page sends the user to log in. */
    @Test
    public void launcherWithoutStoredUserGoesToLogin() {
        ExhibitionMainActivity main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        // The login intent is already started when setup returns, so no wait is needed.
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(main).getComponent().getClassName());
    }

    /** A stored user is checked again with the server (which refreshes it) and the home data loads. */
    @Test
    public void launcherWithStoredUserChecksItAndLoadsHome() {
        AppTestSupport.storeUser();
        ExhibitionMainActivity main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        GridView tiles = (GridView) main.findViewById(R.id.main_image_grid);
        // The adapter is null until the reply is bound, hence the null check before counting.
        AppTestSupport.waitUntil("the home data", () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0);
        // INDUSTRY is read back from the stored user, showing the server's reply replaced it.
        assertEquals("电子信息", SharedPreferencesManager.Getinstance(main).GetUserInfo().getINDUSTRY());
        // Null: an accepted user is sent nowhere.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A stored user the server refuses (password changed elsewhere) is sent to log in again. */
    @Test
    public void launcherWithRefusedUserGoesToLogin() {
        AppTestSupport.storeUser();
        SharedPreferencesManager prefs = SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication());
        UserInfoBean user = prefs.GetUserInfo();
        // Only the password of the stored user is changed, so the refusal comes from it alone.
        user.setPASSWORD("654321");
        prefs.SaveUerInfo(user);
        ExhibitionMainActivity main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
