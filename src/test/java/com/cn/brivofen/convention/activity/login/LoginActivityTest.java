/*
 * Checks LoginActivity's refusal and success paths through the toast, the intent it starts and the
 * user SharedPreferencesManager holds. The wrong attempt runs first, so the empty store afterwards
 * proves a refusal stores nothing.
 */
package com.cn.brivofen.convention.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** A wrong password is refused with a message; the e-mail and password log in, store the user and open the main screen unchecked. */
    @Test
    public void loginRefusesWrongPasswordThenLogsInByEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("test");
        ((EditText) login.findViewById(R.id.login_pswd)).setText("1234567");
        login.findViewById(R.id.login).performClick();
        // The reply comes asynchronously, so the toast is polled for.
        AppTestSupport.waitUntil("the refusal", () -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedPreferencesManager.Getinstance(login).GetUserInfo());

        ((EditText) login.findViewById(R.id.login_user)).setText("test@example.com");
        ((EditText) login.findViewById(R.id.login_pswd)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // Succeeds on the first try, so the next started intent is the main screen's.
        Intent main = AppTestSupport.nextStarted(login);
        assertEquals(ExhibitionMainActivity.class.getName(), main.getComponent().getClassName());
        // The default is true, so false here means the extra was put as false.
        assertFalse(main.getBooleanExtra("ischeck", true));
        UserInfoBean user = SharedPreferencesManager.Getinstance(login).GetUserInfo();
        // Logging in by e-mail still stores the member's id and phone number, along with the
        // password as typed.
        assertEquals("1", user.getMEMBER_ID());
        assertEquals("13800138000", user.getPHONE());
        assertEquals("123456", user.getPASSWORD());
    }
}
