/*
 * Robolectric tests of the venues screen for three conferences. With one stadium, its halls show
 * in a single layout. With two stadiums, tabs and pages are built that follow each other. With no
 * halls, a toast is shown. Each test waits for the asynchronous load and then reads the screen's
 * text through AppTestSupport.texts, and two of them check that the loading dialog is gone.
 */
package com.cn.brivofen.convention.activity.convention;

import static com.cn.brivofen.convention.activity.AppTestSupport.texts;
import static com.cn.brivofen.convention.activity.AppTestSupport.waitUntil;
import static com.cn.brivofen.convention.activity.convention.SubPages.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VenuesActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The exhibition's venues button: a conference in one stadium shows the stadium and each of its halls. */
    @Test
    public void oneStadiumShowsItsHalls() {
        VenuesActivity venues = open(VenuesActivity.class, "CONF_ID", "1002");
        View halls = venues.findViewById(R.id.layout_hall);
        // The halls layout becomes visible only once the load has filled it.
        waitUntil("the halls", () -> halls.getVisibility() == View.VISIBLE);
        // The whole screen's text, in order: the heading, the stadium, then each of its halls.
        assertEquals("场馆\n深圳会展中心\n1号馆\n9号馆\n", texts(venues.findViewById(android.R.id.content)));
        // The loading dialog shown for the load must be dismissed once the halls have arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Several stadiums: one tab each, each page holds only its own halls, and tab and page follow each other. */
    @Test
    public void severalStadiumsGetATabAndPageEach() {
        VenuesActivity venues = open(VenuesActivity.class, "CONF_ID", "1001");
        RadioGroup tabs = venues.findViewById(R.id.radioGroup);
        // One tab per stadium, so exactly two.
        waitUntil("the tabs", () -> tabs.getChildCount() == 2);
        ViewPager pager = venues.findViewById(R.id.pager);
        assertEquals("场馆1\n场馆2\n", texts(tabs));
        // The pager's text covers both pages in page order, and each stadium lists only its own
        // halls.
        assertEquals("国家会展中心(上海)\n1H馆\n2H馆\n3H馆\n上海新国际博览中心\nW1馆\n", texts(pager));
        // Tab k matches pager item k + 1, so the first stadium shows on item 1, tapping tab 1
        // moves to item 2, and setting item 1 checks tab 0.
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
    }

    /** A conference without halls says so and doesn't keep the loading dialog up. */
    @Test
    public void conferenceWithoutHallsSaysSo() {
        open(VenuesActivity.class, "CONF_ID", "1005");
        // The loading dialog must still be dismissed when the reply carries no halls.
        waitUntil("the toast", () -> SubPages.toast().equals("该展会尚未上传展馆图"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
