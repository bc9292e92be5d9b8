/*
 * Robolectric test of the JMessage demo screen, reached from the home screen's third tab and a
 * dialog item. It taps the screen's buttons in a fixed order and captures what they print to
 * System.out, then checks the printed lines for the login, the user info and the conversations.
 * The original System.out is kept in a field and put back after the test, so later tests print
 * normally.
 */
package com.cn.brivofen.convention.activity.jmessage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class JmessageActivityTest {

    /**
     * Taken when the test instance is built, before any redirection, and restored in tearDown.
     */
    private final PrintStream out = System.out;
    /**
     * Collects everything printed once the redirection starts.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /** From "更多": send nothing before login, log in, get a user's info, send a text message, and list the conversations with it and a picture. */
    @Test
    public void loginUserInfoSendAndListConversations() {
        ExhibitionMainActivity main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        AppTestSupport.waitLoaded(); // the home page's own replies end in this test, not in the next one
        ((ViewGroup) main.findViewById(R.id.exhibition_main_tabs)).getChildAt(2).performClick();
        // Item 7 of the dialog that the third tab opens starts the JMessage screen, and its intent
        // is reused below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        JmessageActivity im = Robolectric.buildActivity(JmessageActivity.class, AppTestSupport.nextStarted(main)).setup().get();
        // Capture starts only after setup, so only the buttons' output is checked; autoflush makes
        // each println show at once.
        System.setOut(new PrintStream(printed, true));

        // The order matters. A send before login must print nothing that the checks match, then
        // come login, user info, a real send and the conversation list.
        for (int id : new int[] {R.id.sendmsg, R.id.denglu, R.id.getuser, R.id.sendmsg, R.id.gethuihua}) {
            if (id == R.id.gethuihua) {
                // Just before the list is fetched, an image message is sent through the client, so
                // the conversation also holds a picture.
                JMessageClient.sendMessage(Conversation.createConversation(ConversationType.single, "test_user").createSendMessage(new ImageContent(new File("a.jpg"))));
                shadowOf(Looper.getMainLooper()).idle();
            }
            im.findViewById(id).performClick();
            // Idling the main looper runs the callbacks the tap posted, so their printing is done
            // before the next button.
            shadowOf(Looper.getMainLooper()).idle();
        }
        String lines = printed.toString();
        // A successful login prints the user's own id immediately followed by the peer's name.
        assertTrue(lines, lines.contains(JMessageClient.getMyInfo().getUserID() + "test_user\n")); // logged in
        assertTrue(lines, lines.contains(",test_user3\n")); // user info
        assertTrue(lines, lines.contains("test_user,asdasdasd\n")); // the conversation holds the sent message
        assertTrue(lines, lines.contains("test_user,image\n"));
    }
}
