package com.cn.brivofen.convention.activity;

import static org.junit.Assert.assertEquals;

import com.cn.brivofen.convention.activity.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionMainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The launcher starts, and with no stored user the home page sends the user to log in. */
    @Test
    public void launcherWithoutStoredUserGoesToLogin() {
        ExhibitionMainActivity main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(main).getComponent().getClassName());
    }
}
