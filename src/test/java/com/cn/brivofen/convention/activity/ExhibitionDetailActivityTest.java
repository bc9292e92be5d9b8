/*
 * Drives ExhibitionDetailActivity under Robolectric as the conference list would start it, with a
 * CONF_ID and a short CONF_NAME extra, and checks what it shows and what it starts. Each test
 * begins from setUp, then calls open, which builds the activity and waits until the title has been
 * replaced by the server's reply. The tests then read views by id, click them, and compare the
 * intents the activity starts, flattened by AppTestSupport.opened into a class name followed by
 * its extras, or compare the latest toast and drawable resource ids.
 */
package com.cn.brivofen.convention.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.view.MessagePopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A conference's page, as the conference list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every page is opened with the test support started and a user
        // stored; the follow and comment tests below act as that user.
        AppTestSupport.start();
        AppTestSupport.storeNewUser();
    }

    /** Opens a conference's page as the list does and waits for its reply. */
    static ExhibitionDetailActivity open(String confId) {
        // The short name is what the page shows as title before its reply, so the wait in this
        // method treats any other title text as the reply having arrived.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExhibitionDetailActivity.class)
                .putExtra("CONF_ID", confId).putExtra("CONF_NAME", "列表中的简称");
        // setup() runs the activity's lifecycle up to resumed, so its views exist for the lookup
        // below.
        ExhibitionDetailActivity detail = Robolectric.buildActivity(ExhibitionDetailActivity.class, intent).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.details_textview_title);
        // Without this wait the assertions would read the title before the reply fills the page;
        // the lambda keeps the same TextView, so it sees later updates.
        AppTestSupport.waitUntil("the conference", () -> !title.getText().toString().equals("列表中的简称"));
        return detail;
    }

    /** Info from section CONF, one banner per venue (halls of one venue share it), and the first rows of each part. */
    @Test
    public void detailShowsInfoBannersAndParts() {
        ExhibitionDetailActivity detail = open("1001");
        assertEquals("上海汽配展", ((TextView) detail.findViewById(R.id.details_textview_title)).getText().toString());
        assertEquals("2027中国(上海)国际汽车零部件博览会", ((TextView) detail.findViewById(R.id.exhibition_title)).getText().toString());
        assertEquals("举办时间：2027-04-21 09:00:00至2027-04-24 17:00:00", ((TextView) detail.findViewById(R.id.exhibition_date)).getText().toString());
        assertEquals("举办地点：中国·上海市·上海", ((TextView) detail.findViewById(R.id.exhibition_address)).getText().toString());
        // The pager is the first child of the mTagViewPager container, not the container itself,
        // hence the cast of getChildAt(0).
        ViewPager banners = (ViewPager) ((ViewGroup) detail.findViewById(R.id.mTagViewPager)).getChildAt(0);
        assertEquals(2, banners.getAdapter().getCount());
        // These are the adapter views' item counts: 10 and 5 for the two image grids, 3 each for
        // the two lists.
        assertEquals(10, ((AdapterView<?>) detail.findViewById(R.id.exhibition_image_grid)).getCount());
        assertEquals(5, ((AdapterView<?>) detail.findViewById(R.id.exhibition_image_grid2)).getCount());
        assertEquals(3, ((AdapterView<?>) detail.findViewById(R.id.exhibition_duodong_list)).getCount());
        assertEquals(3, ((AdapterView<?>) detail.findViewById(R.id.exhibition_news_list)).getCount());
        // Opening the page also leaves its conference id stored in SharedPreferencesManager.
        assertEquals("1001", SharedPreferencesManager.Getinstance(detail).GetConfId());
    }

    /** Every button, "more" link, grid cell and row opens its sub-page with the conference's id. */
    @Test
    public void buttonsOpenSubPagesWithTheConfId() {
        ExhibitionDetailActivity detail = open("1001");
        // One flattened intent per click, in click order, so the single list comparison below
        // checks both the targets and their order.
        List<String> opened = new ArrayList<>();
        for (int id : new int[] {R.id.btn_one, R.id.btn_two, R.id.venues_grid_more, R.id.btn_three, R.id.exhibition_grid1_more,
                R.id.btn_four, R.id.exhibition_grid2_more, R.id.btn_five, R.id.exhibition_list_more, R.id.btn_six,
                R.id.btn_seven, R.id.exhibition_list2_more, R.id.btn_eight, R.id.text_comment_num}) {
            detail.findViewById(id).performClick();
            // getNextStartedActivity takes the started intent off Robolectric's queue, so each
            // click is paired with the intent it caused; the pairing relies on every click
            // starting exactly one activity.
            opened.add(AppTestSupport.opened(shadowOf(detail).getNextStartedActivity()));
        }
        for (int id : new int[] {R.id.exhibition_image_grid, R.id.exhibition_image_grid2, R.id.exhibition_duodong_list,
                R.id.exhibition_news_list}) {
            ((AdapterView<?>) detail.findViewById(id)).performItemClick(null, 1, 1);
            // Position 1 is each part's second item, so the expected ids are the second rows'
            // 2002, 3002, 4002 and 6002.
            opened.add(AppTestSupport.opened(shadowOf(detail).getNextStartedActivity()));
        }
        // Expected entries are the class name followed by space-separated KEY=value extras; the
        // comment entry swaps CONF_ID for ID through replace and adds IDNAME, the title, the time
        // line and TYPE=2.
        String sub = " CONF_ID=1001";
        assertEquals(Arrays.asList("ConfDetailActivity" + sub, "VenuesActivity" + sub, "VenuesActivity" + sub,
                "ExhibitorListActivity" + sub, "ExhibitorListActivity" + sub, "ZpListActivity" + sub, "ZpListActivity" + sub,
                "EventsListActivity" + sub, "EventsListActivity" + sub, "ProjectListActivity" + sub,
                "ConfNewsListActivity" + sub, "ConfNewsListActivity" + sub, "RelateConfListActivity" + sub,
                "CommetActivity" + sub.replace("CONF_ID", "ID") + " IDNAME=CONF_ID TITLE=2027中国(上海)国际汽车零部件博览会"
                        + " TITLETIME=举办时间：2027-04-21 09:00:00至2027-04-24 17:00:00 TYPE=2",
                "ExhibitorsInfoActivity" + sub + " ENT_ID=2002",
                "ZpDetailActivity" + sub + " ENTPROD_ID=3002",
                "ExhibitionActActivity ACTIVITY_ID=4002" + sub,
                "ConfNewsDetailActivity CONFNEWS_ID=6002" + sub + " title=展会同期活动日程公布"), opened);
    }

    /** The follow icon follows the conference; the server keeps it, and a second tap only says so. */
    @Test
    public void followTurnsIconActive() {
        ExhibitionDetailActivity detail = open("1005");
        ImageView follow = (ImageView) detail.findViewById(R.id.img_attention);
        // getCreatedFromResId tells which drawable resource the icon was set from; meet_focus is
        // the unfollowed state.
        assertEquals(R.drawable.meet_focus, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        // The icon is checked only after the success toast, since it changes with the server's
        // reply.
        AppTestSupport.waitUntil("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.meet_focus_active, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        // No wait here: the toast is already shown when the click returns, so the second tap is
        // answered without a reply.
        assertEquals("您已关注过了", ShadowToast.getTextOfLatestToast());
        // A new activity for the same id starts with the active icon, so the followed state comes
        // from the reply, not from the first activity's views.
        ImageView again = (ImageView) open("1005").findViewById(R.id.img_attention);
        assertEquals(R.drawable.meet_focus_active, shadowOf(again.getDrawable()).getCreatedFromResId());
    }

    /** The comment box posts through the pop-up (empty text is refused) and shows the new comment count. */
    @Test
    public void commentShowsTheNewCount() {
        ExhibitionDetailActivity detail = open("1006");
        TextView count = (TextView) detail.findViewById(R.id.text_comment_num);
        // The count view holds a bare integer; parseInt throws, failing the test there, if it
        // shows anything else.
        int before = Integer.parseInt(count.getText().toString());
        detail.findViewById(R.id.edit_comment).performClick();
        // Tapping the edit field opens a MessagePopupWindow, which is the application's latest
        // popup window.
        MessagePopupWindow popup = (MessagePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.bt_send).performClick();
        // The empty send is refused at once with a toast, and the popup stays open for the second
        // send.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        popup.edit_message.setText("展馆之间有接驳车吗？");
        popup.getContentView().findViewById(R.id.bt_send).performClick();
        // The popup closing marks the post's reply; only then is the count compared, which must be
        // one more than before.
        AppTestSupport.waitUntil("the comment", () -> !popup.isShowing());
        assertEquals(String.valueOf(before + 1), count.getText().toString());
    }
}
