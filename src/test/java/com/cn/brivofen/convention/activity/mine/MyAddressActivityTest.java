/*
 * Follows the profile's address entry into the address book and its add button into the
 * new-address screen. Each screen is built from the intent the previous click started.
 */
package com.cn.brivofen.convention.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        // The profile screen expects a stored user.
        AppTestSupport.storeUser();
    }

    /** The profile's address entry opens the address book under its title; its add button opens "新增地址". */
    @Test
    public void addressBookFromProfileOpensNewAddress() {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.layout_address).performClick();
        MyAddressActivity book = Robolectric.buildActivity(MyAddressActivity.class, AppTestSupport.nextStarted(profile)).setup().get();
        // All text in the window, collected in order, one piece per line.
        String shown = AppTestSupport.texts(book.getWindow().getDecorView());
        // The whole text is the failure message, so a mismatch shows what was on screen. The title
        // comes first, and this user has no address, so the empty message shows.
        assertTrue(shown, shown.startsWith("收货地址\n") && shown.contains("暂无收货地址"));

        // The header's right image is the add button.
        book.findViewById(R.id.details_imageview_right).performClick();
        NewAddressActivity add = Robolectric.buildActivity(NewAddressActivity.class, AppTestSupport.nextStarted(book)).setup().get();
        assertEquals("新增地址", ((TextView) add.findViewById(R.id.details_textview_title)).getText().toString());
    }
}
