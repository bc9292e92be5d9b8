/*
 * Follows the events path from the exhibition page: its event list, the events button into
 * EventsListActivity, a row's follow, and a row into ExhibitionActActivity with its facts and
 * follow icon. Each screen is opened through SubPages.open, either with key-value extras or with
 * the intent the previous screen started. That way every step receives exactly what the app
 * passed. The second test feeds the sign-up form a sequence of inputs and reads the toast each tap
 * leaves.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.ExhibitionDetailActivity;
import com.cn.brivofen.convention.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.storeNewUser(); // follows nothing yet, whatever ran before
    }

    /** The exhibition page shows events with address and date in their places; its events button lists them, a row's follow shows the new count, a row opens the event with its facts and follow. */
    @Test
    public void exhibitionEventsToEvent() {
        // The event list on the exhibition page fills from the server, and the first event's title
        // marks the load as done.
        ExhibitionDetailActivity detail = open(ExhibitionDetailActivity.class, "CONF_ID", "1001", "CONF_NAME", "上海汽配展");
        ListView shown = detail.findViewById(R.id.exhibition_duodong_list);
        waitUntil("the events", () -> texts(shown).startsWith("2027新能源汽车零部件产业发展高峰论坛\n"));
        // Binding row 0 afresh shows where the address and date land in the row layout.
        View event = shown.getAdapter().getView(0, null, shown);
        assertEquals("国家会展中心(上海)1H会议室", ((TextView) event.findViewById(R.id.exhibition_address)).getText().toString());
        assertEquals("2027-04-21 14:00:00", ((TextView) event.findViewById(R.id.exhibition_date)).getText().toString());

        // btn_five is the events button, and the intent it starts is opened unchanged.
        detail.findViewById(R.id.btn_five).performClick();
        EventsListActivity list = open(EventsListActivity.class, nextStarted(detail));
        ListView lv = list.findViewById(R.id.exhibitor_list);
        // Conference 1001 lists 4 events, so the row count marks the load as done.
        waitRows(lv, 4);
        View row = row(lv, 2);
        assertTrue(texts(row).startsWith("采购商对接洽谈会\n上海新国际博览中心W1洽谈区\n2027-04-23 09:30:00\n"));
        // followRow taps the row's follow and checks item_zannum, the row's count view, for the
        // raised count.
        SubPages.followRow(row, R.id.item_zannum);

        SubPages.click(lv, 3);
        Intent intent = nextStarted(list);
        // Row 3 opens ExhibitionActActivity with the conference and that event's ACTIVITY_ID.
        assertEquals(ExhibitionActActivity.class.getName() + " 1001 4004", intent.getComponent().getClassName() + " "
                + intent.getStringExtra("CONF_ID") + " " + intent.getStringExtra("ACTIVITY_ID"));
        ExhibitionActActivity act = open(ExhibitionActActivity.class, intent);
        View content = act.findViewById(android.R.id.content);
        waitUntil("the event", () -> texts(content).contains("2027-04-23 15:00:00"));
        // The event name appears twice, then its time, then the sign-up and comment counts, both 0
        // for this event.
        assertTrue(texts(content).startsWith("优秀展品颁奖典礼\n优秀展品颁奖典礼\n2027-04-23 15:00:00\n报名(0)\n评论(0)\n"));
        View follow = act.findViewById(R.id.img_attention);
        follow.performClick();
        // The icon's resource switches to the active one once the follow has gone through.
        waitUntil("the followed icon", () -> icon(follow) == R.drawable.icon_focus_big_active);
    }

    /** The sign-up form asks for a phone, then a valid mobile number, then a name, before it signs up. */
    @Test
    public void signUpChecksPhoneThenName() {
        ExhibitionActActivity act = open(ExhibitionActActivity.class, "ACTIVITY_ID", "4001", "CONF_ID", "1001");
        // The loading dialog closing marks the event as loaded, so the form is tested against a
        // loaded event.
        waitUntil("the event", () -> !ShadowDialog.getLatestDialog().isShowing());
        EditText phone = act.findViewById(R.id.edit_phone);
        EditText name = act.findViewById(R.id.edit_name);
        View signUp = act.findViewById(R.id.iwant);
        // Each step holds a phone, a name and the expected toast. The 10-digit number fails the
        // mobile check. The 11-digit one passes, so the empty name is caught next, and the last
        // step signs up.
        String[][] steps = {{"", "", "请输入电话号码！"}, {"1391234567", "王五", "电话号码有误！"}, {"13912345678", "", "请输入姓名！"},
                {"13912345678", "王五", "报名成功！"}};
        for (String[] step : steps) {
            phone.setText(step[0]);
            name.setText(step[1]);
            signUp.performClick();
            // Each click's toast is read before the next step overwrites the fields.
            assertEquals(step[2], SubPages.toast());
        }
    }
}
