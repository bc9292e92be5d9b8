/*
 * Tests the feedback screen as a logged-in user: send() fills the e-mail and text fields and
 * presses commit, and toasts report the outcome. A valid pair is sent, confirmed and closes the
 * screen. Invalid pairs each get one refusing toast, and the screen stays open.
 */
package com.cn.brivofen.convention.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity screen;

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /** "意见反馈": text with a valid e-mail is sent, confirmed, and the screen closes. */
    @Test
    public void feedbackIsSentAndConfirmed() {
        // nanoTime makes the text different on every run.
        send("test@example.com", "希望展会地图支持离线查看" + System.nanoTime());
        // The screen closes only after the server answers, so the test waits for it.
        AppTestSupport.waitUntil("the screen to close", screen::isFinishing);
        assertEquals("意见已提交！", ShadowToast.getTextOfLatestToast());
    }

    /** A bad e-mail is refused before the text is looked at; the e-mail may be left out, the text may not. */
    @Test
    public void badEmailOrEmptyTextIsRefused() {
        // Bad e-mail with empty text gets the e-mail message, so the e-mail is checked first.
        send("test@example", "");
        assertEquals("邮箱错误！", ShadowToast.getTextOfLatestToast());
        send("test@example.com", "");
        assertEquals("请填写您的意见或建议！", ShadowToast.getTextOfLatestToast());
        // An empty e-mail is accepted; only the empty text is refused.
        send("", "");
        assertEquals("请填写您的意见或建议！", ShadowToast.getTextOfLatestToast());
        // Exactly three toasts, one for each refused send.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }

    private void send(String email, String text) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.content)).setText(text);
        screen.findViewById(R.id.commit).performClick();
    }
}
