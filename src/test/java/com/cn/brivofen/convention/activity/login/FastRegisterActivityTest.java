/*
 * Robolectric test of quick registration from the login screen. It registers a fresh phone, then
 * registers the same phone again and confirms unbinding it from the first account. Each pass
 * requests a code, submits a wrong code and then the right one through the password screen, and
 * reads the registered user from the preferences. Running countdowns are stopped after the test.
 */
package com.cn.brivofen.convention.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FastRegisterActivityTest {

    @After
    public void tearDown() throws Exception {
        // The code button's countdown keeps running after the test, so it is stopped here.
        AppTestSupport.stopCountdowns();
    }

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /**
     * A new phone registers with code and password; registering it again unbinds it from that account (phoneSetNullAndReg).
     * The server checks the code: a wrong one is refused on the password screen, and the right one then registers.
     */
    @Test
    public void quickRegistrationThenRebindingThePhone() {
        // A phone with no account yet, so the first pass is a new registration.
        String phone = AppTestSupport.freshPhone();
        UserInfoBean first = register(phone, false);
        // USER_NO is "zlt", then the phone from its fourth digit on, then "_2015": "13800000000"
        // gives "zlt00000000_2015".
        assertEquals("zlt" + phone.substring(3) + "_2015", first.getUSER_NO());
        UserInfoBean second = register(phone, true);
        // Rebinding registers a new member rather than reusing the first one.
        assertNotEquals(first.getMEMBER_ID(), second.getMEMBER_ID());
    }

    private static UserInfoBean register(String phone, boolean bound) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_fast).performClick();
        FastRegisterActivity fast = Robolectric.buildActivity(FastRegisterActivity.class, AppTestSupport.nextStarted(login)).setup().get();
        ((EditText) fast.findViewById(R.id.edit_phone)).setText(phone);
        TextView verify = (TextView) fast.findViewById(R.id.verify);
        verify.performClick();
        // For a phone that already has an account, the code request first asks whether to unbind,
        // and the test confirms.
        if (bound) {
            AppTestSupport.waitUntil("the unbinding question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // A countdown label ending in "s" shows the code request went through.
        AppTestSupport.waitUntil("the code countdown", () -> verify.getText().toString().endsWith("s"));
        FastRegisterPwdActivity pwd = null;
        // Reset so that the refusal wait sees only this pass's toasts.
        ShadowToast.reset();
        // A wrong code comes first, then the code held in the "stub.code" system property, which
        // the server accepts.
        for (String code : new String[] {"000000", System.getProperty("stub.code")}) {
            ((EditText) fast.findViewById(R.id.edit_verify)).setText(code);
            fast.findViewById(R.id.bt_register_fast).performClick();
            // Each attempt starts its own password screen, and the refused one simply stays
            // behind.
            Intent next = AppTestSupport.nextStarted(fast);
            // isBind is 1 when rebinding and 0 for a new phone; a missing extra gives -1 and
            // fails.
            assertEquals(bound ? 1 : 0, next.getIntExtra("isBind", -1));
            pwd = Robolectric.buildActivity(FastRegisterPwdActivity.class, next).setup().get();
            ((EditText) pwd.findViewById(R.id.register_pwd)).setText("fast88");
            ((EditText) pwd.findViewById(R.id.register_pwd_confirm)).setText("fast88");
            pwd.findViewById(R.id.commit).performClick();
            if (code.equals("000000")) {
                // The refusal comes back asynchronously after the commit, so it is polled.
                AppTestSupport.waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        // pwd now holds the second attempt's screen, which is the one that starts the main screen.
        Intent main = AppTestSupport.nextStarted(pwd);
        assertEquals(ExhibitionMainActivity.class.getName(), main.getComponent().getClassName());
        // The default of true makes a missing "ischeck" extra fail.
        assertFalse(main.getBooleanExtra("ischeck", true));
        UserInfoBean user = SharedPreferencesManager.Getinstance(pwd).GetUserInfo();
        // The stored user must carry the phone and the password typed on both fields.
        assertEquals(phone + "/fast88", user.getPHONE() + "/" + user.getPASSWORD());
        return user;
    }
}
