/*
 * Covers registration from the login screen: server-side name and e-mail checks, the phone code,
 * unbinding a phone another member holds, and the area and industry pickers feeding the stored
 * user. Each screen is built from the intent the previous click started. Picker results are handed
 * back to the register screen by hand through its shadow. A second test checks on its own that the
 * city list saves the picked area locally.
 */
package com.cn.brivofen.convention.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.selectdata.DBManager;
import com.cn.brivofen.convention.activity.selectdata.SelectAreaActivity;
import com.cn.brivofen.convention.activity.selectdata.SelectCityActivity;
import com.cn.brivofen.convention.activity.selectdata.SelectIndustryActivity;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @After
    public void tearDown() throws Exception {
        // Stops the code countdown so it cannot outlive this test.
        AppTestSupport.stopCountdowns();
    }

    @Before
    public void setUp() {
        AppTestSupport.start();
        // Creates the directory at DBManager.DB_PATH before any screen from the picker package
        // that holds DBManager is built.
        new File(DBManager.DB_PATH).mkdirs();
    }

    /**
     * From the login screen: a taken name is flagged as the field loses focus, the server checks the phone code,
     * a phone another member holds is taken over once the user agrees to unbind it, area and industry come from the
     * pickers, and the new user is stored and taken to the main screen.
     */
    @Test
    public void registerWithPickedAreaAndIndustry() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, AppTestSupport.nextStarted(login)).setup().get();
        EditText name = (EditText) register.findViewById(R.id.register_username);
        TextView nameError = (TextView) register.findViewById(R.id.tx_username_error);
        EditText email = (EditText) register.findViewById(R.id.register_email);
        TextView emailError = (TextView) register.findViewById(R.id.tx_email_error);
        name.setText("test");
        email.setText("test@example.com");
        // Focus moves from name to e-mail to password, so each of the first two fields loses focus
        // and runs its check.
        name.requestFocus();
        email.requestFocus();
        register.findViewById(R.id.register_pwd).requestFocus();
        // Both messages come from server replies, so they are polled for together.
        AppTestSupport.waitUntil("the name and e-mail checks", () -> nameError.getText().toString().equals("(该用户名已被使用)")
                && emailError.getText().toString().equals("(该邮箱已被使用)"));

        // A new phone, so the code and the takeover act on a number no earlier run left behind.
        String phone = AppTestSupport.freshPhone();
        AppTestSupport.post("phoneCodeSend", "PHONE", phone);
        AppTestSupport.post("phoneRegist", "PHONE", phone, "PASSWORD", "old111", "CGECKCODE", System.getProperty("stub.code")); // another member holds it, until unbound
        // Name and e-mail are built from the phone, so they are new too and pass the checks shown
        // above.
        name.setText("u" + phone);
        ((EditText) register.findViewById(R.id.register_pwd)).setText("abc123");
        ((EditText) register.findViewById(R.id.register_pwd_confirm)).setText("abc123");
        ((EditText) register.findViewById(R.id.register_phone)).setText(phone);
        email.setText(phone + "@example.com");
        register.findViewById(R.id.regist).performClick(); // the typed phone is checked before any code is asked for
        // With no code typed, the refusal is immediate and needs no wait.
        assertEquals(register.getString(R.string.verify_code_null), ShadowToast.getTextOfLatestToast());
        TextView verify = (TextView) register.findViewById(R.id.bt_verify);
        verify.performClick();
        // The phone is already held, so asking for a code first offers to unbind it.
        AppTestSupport.waitUntil("the unbinding offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only after the user agrees is the code sent, as the countdown label shows.
        AppTestSupport.waitUntil("the code countdown", () -> verify.getText().toString().endsWith("s"));

        register.findViewById(R.id.register_area).performClick();
        // The request is kept, so its intent can be used to build the picker and to deliver a
        // result back.
        IntentForResult areaRequest = shadowOf(register).getNextStartedActivityForResult();
        SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, areaRequest.intent).setup().get();
        // Picking a province starts the city list for it.
        AppTestSupport.pick((ListView) area.findViewById(R.id.all_city), "江苏省");
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, AppTestSupport.nextStarted(area)).setup().get();
        AppTestSupport.pick((ListView) city.findViewById(R.id.all_city), "南京");
        // Picking a city closes both pickers.
        assertTrue(city.isFinishing() && area.isFinishing());
        // The chain hands back no data here. A cancelled result with null data is what the
        // register screen receives, and the area still reaches the user stored at the end.
        shadowOf(register).receiveResult(areaRequest.intent, Activity.RESULT_CANCELED, null);

        register.findViewById(R.id.register_industry).performClick();
        IntentForResult industryRequest = shadowOf(register).getNextStartedActivityForResult();
        SelectIndustryActivity industry = Robolectric.buildActivity(SelectIndustryActivity.class, industryRequest.intent).setup().get();
        AppTestSupport.pickChild((ExpandableListView) industry.findViewById(R.id.all), "汽车", "汽车零部件");
        assertTrue(industry.isFinishing());
        // The industry picker's own result code and data are passed back as they are.
        shadowOf(register).receiveResult(industryRequest.intent, shadowOf(industry).getResultCode(), shadowOf(industry).getResultIntent());

        // Cleared, so the next started intent can only come from a successful regist.
        shadowOf(register).clearNextStartedActivities();
        EditText code = (EditText) register.findViewById(R.id.verify_edit);
        code.setText("x");
        register.findViewById(R.id.regist).performClick();
        // The value "x" passes the local check and is refused by the server.
        AppTestSupport.waitUntil("the server's refusal", () -> register.getString(R.string.verify_code_error).equals(ShadowToast.getTextOfLatestToast()));
        code.setText(System.getProperty("stub.code"));
        register.findViewById(R.id.regist).performClick();
        Intent main = AppTestSupport.nextStarted(register);
        assertEquals(ExhibitionMainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("ischeck", true));
        // Success closes the register screen and the login screen behind it.
        assertTrue(register.isFinishing() && login.isFinishing());
        UserInfoBean user = SharedPreferencesManager.Getinstance(register).GetUserInfo();
        // Six fields joined into one string, so a single assertion shows them all; the country
        // comes with the picked province.
        assertEquals("u" + phone + "," + phone + ",中国,江苏省,南京,汽车零部件", user.getUSER_NO() + "," + user.getPHONE() + ","
                + user.getCOUNTRY() + "," + user.getPROVINCE() + "," + user.getCITY() + "," + user.getINDUSTRY());
        // The server accepts the new password and returns the same member id that was stored.
        assertTrue(AppTestSupport.post("checkUser", "userInfo", phone, "PASSWORD", "abc123")
                .contains("\"MEMBER_ID\":\"" + user.getMEMBER_ID() + "\""));
    }

    /** The city list given a province and country but no flag keeps the picked city on the phone alone. */
    @Test
    public void cityPickedWithoutFlagIsSavedLocally() {
        // Built first, so the pick can be seen to close it too.
        SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class).setup().get();
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class,
                new Intent().putExtra("province", "江苏省").putExtra("country", "中国")).setup().get();
        AppTestSupport.pick((ListView) city.findViewById(R.id.all_city), "南京");
        assertTrue(city.isFinishing() && area.isFinishing());
        // The pick is kept as country, province and city joined by commas.
        assertEquals("中国,江苏省,南京", SharedPreferencesManager.Getinstance(city).GetString("area_bean"));
    }
}
