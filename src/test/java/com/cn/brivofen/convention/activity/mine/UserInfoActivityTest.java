/*
 * Tests the profile screen reached from the main screen's third tab, each time for a freshly
 * registered member saved as the logged-in user. The profile starts each child screen for result:
 * area, city, industry, field edit or crop. The test builds that child from the recorded intent
 * and returns its result through back(), which answers the request held in the shared field. The
 * tests check field edits against the server, avatar cropping from gallery and camera, and logout.
 */
package com.cn.brivofen.convention.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.login.LoginActivity;
import com.cn.brivofen.convention.activity.selectdata.SelectAreaActivity;
import com.cn.brivofen.convention.activity.selectdata.SelectCityActivity;
import com.cn.brivofen.convention.activity.selectdata.SelectIndustryActivity;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Phone number of the member registered in setUp, so every test starts with a new member.
     */
    private String phone;
    /**
     * Main screen the profile is opened from; logout must finish it as well.
     */
    private ExhibitionMainActivity main;
    /**
     * Latest start-for-result request made by the profile, set by open() and by the avatar test
     * and read by back(). Each child screen must therefore be answered before the next one is
     * opened.
     */
    private IntentForResult request;

    /** A member of its own (quick-registered), logged in, on the main screen. */
    @After
    public void tearDown() throws Exception {
        // Stops countdowns still running, such as the verify button's code countdown started in
        // the field test.
        AppTestSupport.stopCountdowns();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        phone = AppTestSupport.freshPhone();
        // A code is sent first so that phoneRegist, given the code from the stub.code property,
        // accepts the registration.
        AppTestSupport.post("phoneCodeSend", "PHONE", phone);
        Map<String, Object> reply = GsonUtil.toMap(AppTestSupport.post("phoneRegist", "PHONE", phone, "PASSWORD", "pro111",
                "CGECKCODE", System.getProperty("stub.code")));
        UserInfoBean user = new UserInfoBean();
        // The stored user takes the server's MEMBER_ID and the password just registered, so calls
        // made as this user match the server's record.
        user.setMEMBER_ID(reply.get("MEMBER_ID").toString());
        user.setPHONE(phone);
        // USER_NO drops the phone's first three digits; for example, 13800001111 gives
        // zlt00001111_2015.
        user.setUSER_NO("zlt" + phone.substring(3) + "_2015");
        user.setPASSWORD("pro111");
        SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).SaveUerInfo(user);
        main = Robolectric.buildActivity(ExhibitionMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExhibitionMainActivity.class).putExtra("ischeck", false)).setup().get();
    }

    /**
     * Area, industry, user name, e-mail, phone (with the code the server checks) and password are changed on the server, shown,
     * and kept. Asking for the code offline closes its spinner.
     */
    @Test
    public void profileFieldsChangeOnServerAndShow() throws Exception {
        UserInfoActivity info = openProfile();
        // Picking a province starts the city picker, which is built from the area screen's next
        // started intent.
        SelectAreaActivity area = open(info, R.id.layout_area, SelectAreaActivity.class);
        AppTestSupport.pick((ListView) area.findViewById(R.id.all_city), "广东省");
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, AppTestSupport.nextStarted(area)).setup().get();
        AppTestSupport.pick((ListView) city.findViewById(R.id.all_city), "深圳");
        // request still holds the area request, so the city's result answers it; the area screen
        // must be finishing afterwards too.
        back(info, city);
        assertTrue(area.isFinishing());
        SelectIndustryActivity industry = open(info, R.id.layout_industry, SelectIndustryActivity.class);
        AppTestSupport.pickChild((ExpandableListView) industry.findViewById(R.id.all), "汽车", "汽车后市场");
        back(info, industry);

        // A second new number is registered to another member, so changing the phone to it makes
        // the server offer to unbind it.
        String newPhone = AppTestSupport.freshPhone();
        AppTestSupport.post("phoneCodeSend", "PHONE", newPhone);
        AppTestSupport.post("phoneRegist", "PHONE", newPhone, "PASSWORD", "old111", "CGECKCODE", System.getProperty("stub.code")); // held by another, until unbound
        // Each pair is a profile row id, written as a string, and the text typed into the main
        // field. Every edit also fills both new-password fields with pro222, and the final
        // checkUser logs in with that password.
        String[][] edits = {{"" + R.id.layout_username, "p" + newPhone}, {"" + R.id.layout_email, newPhone + "@example.com"},
                {"" + R.id.layout_phone, newPhone}, {"" + R.id.layout_pswd, "pro111"}};
        for (String[] edit : edits) {
            ModifyUserInfoActivity modify = open(info, Integer.parseInt(edit[0]), ModifyUserInfoActivity.class);
            ((EditText) modify.findViewById(R.id.edittext)).setText(edit[1]);
            ((EditText) modify.findViewById(R.id.edit_pswd)).setText("pro222");
            ((EditText) modify.findViewById(R.id.edit_pswd_confirm)).setText("pro222");
            // Only the phone edit needs a verification code.
            if (edit[1].equals(newPhone)) {
                TextView verify = (TextView) modify.findViewById(R.id.verify);
                // Pressed offline, the code request must close its spinner, which is checked by
                // the latest dialog no longer showing.
                AppTestSupport.offline(verify::performClick);
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                // Keeps the current alert so the wait can tell the server's unbinding offer apart
                // as a new dialog.
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                verify.performClick();
                AppTestSupport.waitUntil("the unbinding offer", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Button text ending in s means the countdown has started, after the unbinding was
                // accepted.
                AppTestSupport.waitUntil("the code countdown", () -> verify.getText().toString().endsWith("s"));
                ((EditText) modify.findViewById(R.id.edit_verify)).setText("000000");
                // The wrong code 000000 must be refused by the server with its message. The right
                // code is then typed, and the commit at the end of the loop goes through.
                modify.findViewById(R.id.commit).performClick();
                AppTestSupport.waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
                ((EditText) modify.findViewById(R.id.edit_verify)).setText(System.getProperty("stub.code"));
            }
            modify.findViewById(R.id.commit).performClick();
            back(info, modify);
        }
        // %s stands for the phone column: the edited profile shows the full number, while a newly
        // opened profile masks it.
        String shown = "p" + newPhone + "/%s/" + newPhone + "@example.com/中国,广东省,深圳/汽车后市场/";
        assertEquals(String.format(shown, newPhone), shown(info));
        // Logging in with the new phone and pro222 shows the server stored every field, in this
        // order in its reply.
        assertTrue(AppTestSupport.post("checkUser", "userInfo", newPhone, "PASSWORD", "pro222").contains("\"USER_NO\":\"p" + newPhone
                + "\",\"PHONE\":\"" + newPhone + "\",\"EMAIL\":\"" + newPhone + "@example.com\",\"INDUSTRY\":\"汽车后市场\",\"COUNTRY\":\"中国\",\"PROVINCE\":\"广东省\",\"CITY\":\"深圳\""));
        // The mask keeps three leading digits, four stars and the digits from index 7 on; for
        // example, 13912345678 shows as 139****5678.
        assertEquals(String.format(shown, newPhone.substring(0, 3) + "****" + newPhone.substring(7)), shown(openProfile()));
    }

    /** 头像: the menu's gallery and camera pictures go through the cropping screen, and the square crop is shown. */
    @Test
    public void avatarFromGalleryAndCameraIsCroppedAndShown() throws Exception {
        UserInfoActivity info = openProfile();
        // Gallery answers point at this file. The camera instead writes to the EXTRA_OUTPUT path
        // that the profile put in its request.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        for (int item : new int[] {R.id.item_popupwindows_Photo, R.id.item_popupwindows_camera}) {
            info.findViewById(R.id.layout_userimage).performClick();
            // The photo menu is the latest popup window shown on the application.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
            request = shadowOf(info).getNextStartedActivityForResult();
            Intent answer = null;
            if (item == R.id.item_popupwindows_Photo) {
                ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
                // The gallery answer carries the picture's file Uri; the camera path leaves answer
                // null.
                answer = new Intent().setData(Uri.fromFile(picture));
            } else {
                ImageIO.write(new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB), "png",
                        new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            }
            shadowOf(info).receiveResult(request.intent, Activity.RESULT_OK, answer);
            // After the picture arrives, the profile starts the cropping screen for result, and
            // the field now holds that request for back().
            request = shadowOf(info).getNextStartedActivityForResult();
            CutPicActivity cut = Robolectric.buildActivity(CutPicActivity.class, request.intent).setup().get();
            cut.findViewById(R.id.cut_pic_ok).performClick();
            back(info, cut);
            Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.image_user)).getDrawable()).getBitmap();
            // The square crop takes the shorter side of the source picture: 20 for the 40x20
            // gallery image, 30 for the 30x50 camera image.
            assertEquals(item == R.id.item_popupwindows_Photo ? 20 : 30, shown.getWidth());
            assertEquals(shown.getWidth(), shown.getHeight());
        }
    }

    /** Logout, once confirmed, forgets the user and returns to the login screen. */
    @Test
    public void logoutClearsUserAndReturnsToLogin() {
        UserInfoActivity info = openProfile();
        info.findViewById(R.id.logout).performClick();
        // Logout waits for the confirmation alert, and its positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(info).getComponent().getClassName());
        // GetUserInfo gives null once the saved user has been removed.
        assertNull(SharedPreferencesManager.Getinstance(info).GetUserInfo());
        assertTrue(info.isFinishing() && main.isFinishing());
    }

    /**
     * Joins username, phone, e-mail, area and industry, each followed by a slash, in the order the
     * expected string in the field test uses.
     */
    private static String shown(UserInfoActivity info) {
        String shown = "";
        for (int id : new int[] {R.id.tx_username, R.id.tx_phone, R.id.tx_email, R.id.tx_area, R.id.tx_industry}) {
            shown += ((TextView) info.findViewById(id)).getText() + "/";
        }
        return shown;
    }

    /** The main screen's "更多" tab, then "个人资料". */
    private UserInfoActivity openProfile() {
        ((ViewGroup) main.findViewById(R.id.exhibition_main_tabs)).getChildAt(2).performClick();
        // The tab click above shows a list alert, and its first item starts UserInfoActivity from
        // the main screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return Robolectric.buildActivity(UserInfoActivity.class, AppTestSupport.nextStarted(main)).setup().get();
    }

    /**
     * Taps a profile row and stores the for-result request it starts in the shared field. The
     * child screen is then built from that intent, so back() can answer it.
     */
    private <T extends Activity> T open(UserInfoActivity info, int row, Class<T> screen) {
        info.findViewById(row).performClick();
        request = shadowOf(info).getNextStartedActivityForResult();
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /** Waits for the screen to close after the server's answer and hands its result back to the profile. */
    private void back(UserInfoActivity info, Activity screen) {
        AppTestSupport.waitUntil("the change", screen::isFinishing);
        // The child's own result code and intent are delivered under the profile's request, as a
        // real return from that screen would be.
        shadowOf(info).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
