/*
 * Robolectric tests of the projects list opened from an exhibition. They wait for its rows, follow
 * from one row, tap another and check the intent it starts, then open the project detail screen
 * from that very intent and follow there. The list handling comes from the SubPages helpers. Each
 * test starts with a freshly stored user, so every follow count rises by exactly one. A test that
 * sets the "stub.fail" endpoint has it cleared afterwards.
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

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.storeNewUser(); // follows nothing yet, whatever ran before
    }

    @After
    public void serverUp() {
        // Clearing runs in @After, so a test that fails halfway still leaves every endpoint
        // answering for the next test.
        System.clearProperty("stub.fail");
    }

    /** The exhibition's projects button: a row's follow shows the new count; a row opens the project with its facts and follow. */
    @Test
    public void projectListToProject() {
        ProjectListActivity list = open(ProjectListActivity.class, "CONF_ID", "1001");
        ListView lv = list.findViewById(R.id.exhibitor_list);
        // Counts only data rows, so three means three projects with the pull header left out; a
        // list that settles at another count keeps the wait going.
        waitRows(lv, 3);
        // Data row 2 is list position 3, because the header holds position 0.
        View row = row(lv, 2);
        assertTrue(texts(row).startsWith("轻量化铝合金轮毂扩产项目\n公司:广州盛达轮毂制造有限公司\n行业:汽车零部件\n"));
        SubPages.followRow(row, R.id.exhibitor_zannum);

        // Taps data row 1, which must start the detail screen for item 5002 of conference 1001;
        // both ids travel as string extras.
        SubPages.click(lv, 1);
        Intent intent = nextStarted(list);
        assertEquals(ProjectDetailActivity.class.getName() + " 1001 5002", intent.getComponent().getClassName() + " "
                + intent.getStringExtra("CONF_ID") + " " + intent.getStringExtra("CONFITEM_ID"));
        // Opening with the started intent gives the detail screen exactly the extras the list put,
        // so the list-to-detail handoff is what gets tested.
        ProjectDetailActivity project = open(ProjectDetailActivity.class, intent);
        View content = project.findViewById(android.R.id.content);
        waitUntil("the project", () -> texts(content).contains("L4级自动驾驶域控制器研发项目"));
        assertTrue(texts(content).contains("L4级自动驾驶域控制器研发项目\n上传时间：2026-12-02 10:30:00\n合肥智行汽车科技有限公司\n智能驾驶\n"));
        View follow = project.findViewById(R.id.img_attention);
        follow.performClick();
        // The follow reply comes back asynchronously, so the big icon is polled until it switches
        // to the active drawable.
        waitUntil("the followed icon", () -> icon(follow) == R.drawable.icon_focus_big_active);
    }

    /** The server down from the first load: load-more and pull say so and leave the screen up; back up, a pull that finds no projects ends. */
    @Test
    public void failedFirstLoadThenNoRows() {
        SubPages.failedFirstLoadThenNoRows(ProjectListActivity.class, "getConfProjectList", "1004");
    }
}
