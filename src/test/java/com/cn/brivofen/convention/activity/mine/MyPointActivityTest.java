/*
 * Exercises "我的积分": its total, its newest record, its help and exchange screens, and paging of the
 * point records. Points are earned by posting feedback straight to the server, and the screen is
 * rebuilt to read the new total. The second test uses a new member whose records are only a
 * registration and ten feedbacks, so exactly one record falls on page 2.
 */
package com.cn.brivofen.convention.activity.mine;

import static com.cn.brivofen.convention.activity.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPointActivityTest {

    @Before
    public void setUp() {
        // A stored user must exist before any screen is built.
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /** "我的积分": points earned elsewhere raise the total and head the list; help and "积分兑换" open with their titles. Offline, the spinner and a pull stop. */
    @Test
    public void pointsShownWithHelpAndExchange() throws Exception {
        // Checks the offline behaviour named above on mlist first.
        AppTestSupport.offline(MyPointActivity.class, null, R.id.mlist);
        // The total before any new feedback, read from a screen of its own.
        int before = Integer.parseInt(point(Robolectric.buildActivity(MyPointActivity.class).setup().get()));
        // As the assertions below show, one feedback adds 5 points to member 1.
        post("opinion", "MEMBER_ID", "1", "OPINION_CONTENT", "希望增加展馆导航", "LINK_EMAIL", "");
        MyPointActivity screen = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        String total = point(screen);
        assertEquals(before + 5, Integer.parseInt(total));
        // The growth value shows the total over 5000.
        assertEquals(total + "/5000", ((TextView) screen.findViewById(R.id.tx_growth_value)).getText().toString());
        ListView list = screen.findViewById(R.id.mlist);
        // The row is built straight from the adapter; position 1 holds the newest record.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("意见反馈", ((TextView) newest.findViewById(R.id.text2)).getText().toString());
        assertEquals("+5", ((TextView) newest.findViewById(R.id.text3)).getText().toString());

        screen.findViewById(R.id.details_imageview_right).performClick();
        PointHelpActivity help = Robolectric.buildActivity(PointHelpActivity.class, AppTestSupport.nextStarted(screen)).setup().get();
        assertEquals("积分说明", ((TextView) help.findViewById(R.id.details_textview_title)).getText().toString());
        // The exchange screen is built directly, not reached by a click.
        PointExchangeActivity exchange = Robolectric.buildActivity(PointExchangeActivity.class).setup().get();
        assertEquals("积分兑换", ((TextView) exchange.findViewById(R.id.details_textview_title)).getText().toString());
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.details_imageview_right).getVisibility());
    }

    /** A failed load-more asks for the same page again: a new member's 11th record (registration) shows after it. */
    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
        // A new member, so no records from earlier runs change the count.
        AppTestSupport.storeNewUser();
        String member = SharedPreferencesManager.Getinstance(RuntimeEnvironment.getApplication()).GetUserInfo().getMEMBER_ID();
        // Ten feedbacks plus the registration record make 11, one past a page.
        for (int i = 0; i < 10; i++) {
            post("opinion", "MEMBER_ID", member, "OPINION_CONTENT", "意见" + i);
        }
        MyPointActivity screen = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        AppTestSupport.waitLoaded();
        ListView list = screen.findViewById(R.id.mlist);
        AppTestSupport.loadMoreFailing(list, "getMyPoint");
        AppTestSupport.loadMore(list);
        AppTestSupport.waitUntil("page 2", () -> AppTestSupport.rows(list).size() == 11);
        // The registration is the eleventh row, the only one on page 2.
        assertTrue(AppTestSupport.rows(list).get(10).contains("注册"));
    }

    /** The total the screen shows once its reply is in (its progress dialog closed). */
    private static String point(MyPointActivity screen) {
        AppTestSupport.waitLoaded();
        return ((TextView) screen.findViewById(R.id.tx_mypoint_value)).getText().toString();
    }
}
