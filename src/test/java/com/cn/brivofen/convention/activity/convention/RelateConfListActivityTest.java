/*
 * Robolectric tests of the related-conferences list of an exhibition. One test follows from a row
 * and checks that the follow is kept in the row's data, then opens the related conference detail
 * screen from the intent that a row tap starts. The other test sends the shared failure scenario
 * through SubPages against this screen's endpoint. Every test begins with a user who follows
 * nothing, and the "stub.fail" endpoint is cleared after each test.
 */
package com.cn.brivofen.convention.activity.convention;

import static com.cn.brivofen.convention.activity.AppTestSupport.nextStarted;
import static com.cn.brivofen.convention.activity.AppTestSupport.texts;
import static com.cn.brivofen.convention.activity.AppTestSupport.waitUntil;
import static com.cn.brivofen.convention.activity.convention.SubPages.icon;
import static com.cn.brivofen.convention.activity.convention.SubPages.open;
import static com.cn.brivofen.convention.activity.convention.SubPages.row;
import static com.cn.brivofen.convention.activity.convention.SubPages.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelateConfListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.storeNewUser(); // follows nothing yet, whatever ran before
    }

    @After
    public void serverUp() {
        System.clearProperty("stub.fail");
    }

    /** The exhibition's related button: conferences of the same industry, a row's follow; a row opens the related conference with its facts and follow. */
    @Test
    public void relatedListToRelatedConference() {
        RelateConfListActivity list = open(RelateConfListActivity.class, "CONF_ID", "1001");
        ListView lv = list.findViewById(R.id.exhibitor_list);
        // Exactly two related conferences are expected; the header row is not counted.
        waitRows(lv, 2);
        assertTrue(texts(row(lv, 0)).startsWith("武汉汽车后市场展\n举办地点：武汉\n举办时间：2027-05-20 09:00:00\n"));
        TextView count = row(lv, 1).findViewById(R.id.item_zannum);
        // The expected count is taken before the tap from what data row 1 shows, for example a
        // shown "4" gives "5".
        String more = "" + (Integer.parseInt(count.getText().toString()) + 1);
        row(lv, 1).findViewById(R.id.image_comments).performClick();
        // The wait is on the success toast rather than on the count, and the rebinding below then
        // checks the count.
        waitUntil("the follow", () -> SubPages.toast().equals("关注成功"));
        // Adapter position 2 is data row 1 (the header holds 0). With a null convert view the row
        // is built afresh from the adapter's data, so both checks below fail if the follow only
        // changed the old view.
        View again = lv.getAdapter().getView(2, null, lv); // bound again, the row keeps the follow
        // trim drops the line end that texts adds after each text.
        assertEquals(more, texts(again.findViewById(R.id.item_zannum)).trim());
        assertEquals(R.drawable.icon_focus_active, icon(again.findViewById(R.id.image_comments)));

        // Data row 0 must start the detail screen with conference id 1007 and the row's name as
        // CONF_NAME.
        SubPages.click(lv, 0);
        Intent intent = nextStarted(list);
        assertEquals(RelateConfDetailActivity.class.getName() + " 1007 武汉汽车后市场展", intent.getComponent().getClassName() + " "
                + intent.getStringExtra("CONF_ID") + " " + intent.getStringExtra("CONF_NAME"));
        RelateConfDetailActivity related = open(RelateConfDetailActivity.class, intent);
        View content = related.findViewById(android.R.id.content);
        waitUntil("the conference", () -> texts(content).contains("2027中国(武汉)国际汽车后市场展览会"));
        // The screen must open with the name it was given, while the full name and dates only
        // appear once its own load has finished.
        assertTrue(texts(content).startsWith("武汉汽车后市场展\n"));
        assertTrue(texts(content).contains("2027中国(武汉)国际汽车后市场展览会\n2027-05-20 09:00:00至2027-05-22 17:00:00\n"));
        View follow = related.findViewById(R.id.img_attention);
        follow.performClick();
        waitUntil("the followed icon", () -> icon(follow) == R.drawable.icon_focus_big_active);
    }

    /** The server down from the first load: load-more and pull say so and leave the screen up; back up, a pull that finds no related conferences ends. */
    @Test
    public void failedFirstLoadThenNoRows() {
        SubPages.failedFirstLoadThenNoRows(RelateConfListActivity.class, "getRelatedConfList", "1005");
    }
}
