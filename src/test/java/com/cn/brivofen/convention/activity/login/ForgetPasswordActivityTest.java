/*
 * Drives the forgotten-password flow under Robolectric, from the login screen's link through
 * ForgetPasswordActivity to ResetPasswordActivity. Each screen is built from the intent its
 * predecessor just started, so the test follows the app's own navigation. The phone is registered
 * directly through post between the two code requests. This lets one number meet both the
 * unregistered and the registered branch.
 */
package com.cn.brivofen.convention.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @After
    public void tearDown() throws Exception {
        // The verify button starts a countdown that outlives the test; it is stopped here so it
        // cannot reach into the next test.
        AppTestSupport.stopCountdowns();
    }

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** An unknown phone is told so; a registered one gets a code, which the server checks as it sets the new password. */
    @Test
    public void resetPasswordByPhoneCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_pwd).performClick();
        // nextStarted reads the intent fired by the click on forgot_pwd, so that click must come
        // first.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, AppTestSupport.nextStarted(login)).setup().get();
        // The number must be new, since the first request has to meet a phone the server has never
        // seen.
        String phone = AppTestSupport.freshPhone();
        ((EditText) forget.findViewById(R.id.phone)).setText(phone);
        TextView verify = (TextView) forget.findViewById(R.id.bt_verify);
        verify.performClick();
        // The refusal arrives asynchronously, so the dialog's message is polled for rather than
        // asserted at once.
        AppTestSupport.waitUntil("the unknown phone", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该手机号码尚未注册！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        AppTestSupport.post("phoneCodeSend", "PHONE", phone);
        // The code sent just before is consumed with the value of the system property stub.code,
        // and old111 is the password the final check must see rejected.
        AppTestSupport.post("phoneRegist", "PHONE", phone, "PASSWORD", "old111", "CGECKCODE", System.getProperty("stub.code"));
        verify.performClick();
        // A label ending in "s" shows the countdown started, i.e. the registered phone was
        // accepted.
        AppTestSupport.waitUntil("the code countdown", () -> verify.getText().toString().endsWith("s"));
        ResetPasswordActivity reset = null;
        // The wrong code comes first, then the right one. Each pass opens a new reset screen from
        // the next intent the forget screen starts, because the code is only judged when reset is
        // pressed.
        for (String code : new String[] {"000000", System.getProperty("stub.code")}) {
            ((EditText) forget.findViewById(R.id.verify_edit)).setText(code);
            forget.findViewById(R.id.forgrt_pwd_next).performClick();
            reset = Robolectric.buildActivity(ResetPasswordActivity.class, AppTestSupport.nextStarted(forget)).setup().get();
            ((EditText) reset.findViewById(R.id.reset_pwd)).setText("new222");
            ((EditText) reset.findViewById(R.id.reset_pwd_confirm)).setText("new222");
            reset.findViewById(R.id.reset).performClick();
            // Only the wrong code waits here; the right one is judged by the wait after the loop.
            if (code.equals("000000")) {
                AppTestSupport.waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        // An effectively final copy, so the lambda below can capture the last reset screen.
        ResetPasswordActivity done = reset;
        AppTestSupport.waitUntil("the reset", () -> done.isFinishing() && forget.isFinishing());
        assertEquals(reset.getString(R.string.reset_pswd_sucessfull), ShadowToast.getTextOfLatestToast());
        // The server itself is asked: the new password returns member info, the old one a message.
        assertTrue(AppTestSupport.post("checkUser", "userInfo", phone, "PASSWORD", "new222").contains("MEMINFO"));
        assertTrue(AppTestSupport.post("checkUser", "userInfo", phone, "PASSWORD", "old111").contains("MESSAGE"));
    }
}
