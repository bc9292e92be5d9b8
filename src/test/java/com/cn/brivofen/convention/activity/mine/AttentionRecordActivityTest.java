/*
 * Exercises the "我的关注" screen against follows posted directly to the server for member 1. One test
 * covers paging, tab switches, search, opening an exhibitor and an empty refresh. The other checks
 * which screen, with which ids, each kind of follow opens. The open helper chains search text, tab
 * switch and tap, and both tests rely on a reload keeping the text in filter_edit.
 */
package com.cn.brivofen.convention.activity.mine;

import static com.cn.brivofen.convention.activity.AppTestSupport.post;
import static com.cn.brivofen.convention.activity.AppTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.NewsDetailActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.convention.ConfNewsDetailActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitionActActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitorsInfoActivity;
import com.cn.brivofen.convention.activity.convention.ProjectDetailActivity;
import com.cn.brivofen.convention.activity.convention.ZpDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttentionRecordActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        // A user must be stored before any screen is built.
        AppTestSupport.storeUser();
    }

    /**
     * "我的关注": the exhibitors tab pages by 10 (also after a failed load-more), another tab starts at page 1, search narrows the list, a row opens its
     * exhibitor, and a refresh that finds nothing empties the list. Offline, the spinner and a pull stop.
     */
    @Test
    public void followsBySegmentPagedSearchedAndOpened() throws Exception {
        // Eleven exhibitor follows, ids 2001 to 2011, one past a page of 10, so a second page
        // exists.
        for (int id = 2001; id <= 2011; id++) {
            post("attention", "TYPE", "0", "ENT_ID", "" + id, "MEMBER_ID", "1");
        }
        // Checks the offline behaviour named above before any screen here loads.
        AppTestSupport.offline(AttentionRecordActivity.class, null, R.id.record_list);
        AttentionRecordActivity screen = Robolectric.buildActivity(AttentionRecordActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.record_list);
        AppTestSupport.waitLoaded();
        // Tab 2 is where the exhibitor follows show; switching reloads, hence the second wait.
        AppTestSupport.segment(screen, 2);
        AppTestSupport.waitLoaded();
        // The first page holds 10 of the 11.
        assertEquals(10, rows(list).size());
        // The failure injected on getMyAttention must leave the page counter alone, or the retry
        // would skip the eleventh row.
        AppTestSupport.loadMoreFailing(list, "getMyAttention"); // then asks for the same page again
        AppTestSupport.loadMore(list);
        AppTestSupport.waitUntil("page 2", () -> rows(list).size() > 10);

        // Tab 1 starts again at page 1 with its own rows.
        AppTestSupport.segment(screen, 1);
        AppTestSupport.waitLoaded();
        assertTrue(rows(list).stream().anyMatch(r -> r.contains("深圳电子展")));

        AppTestSupport.segment(screen, 2);
        AppTestSupport.waitLoaded();
        ((EditText) screen.findViewById(R.id.filter_edit)).setText("恒驰");
        screen.findViewById(R.id.search_button).performClick();
        AppTestSupport.waitLoaded();
        // Only 2001 matches the search text.
        assertEquals(1, rows(list).size());
        // The single row sits at position 1, so the list counts one item ahead of its rows.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExhibitorsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("ENT_ID"));

        ((EditText) screen.findViewById(R.id.filter_edit)).setText("没有这家展商");
        AppTestSupport.pullToRefresh(list);
        AppTestSupport.waitUntil("the empty refresh", () -> rows(list).isEmpty());
    }

    /** A followed fair news, general news, product, event and project each open their own screen with the ids it reads. */
    @Test
    public void followedRowsOpenTheirScreens() throws Exception {
        // Five follows, one per TYPE, each posted with the id field that type's screen reads.
        post("attention", "TYPE", "6", "CONFNEWS_ID", "6001", "MEMBER_ID", "1");
        post("attention", "TYPE", "4", "NEWS_ID", "7001", "MEMBER_ID", "1");
        post("attention", "TYPE", "1", "ENTPROD_ID", "3001", "MEMBER_ID", "1");
        post("attention", "TYPE", "3", "ACTIVITY_ID", "4001", "MEMBER_ID", "1");
        post("attention", "TYPE", "5", "CONFITEM_ID", "5001", "MEMBER_ID", "1");
        AttentionRecordActivity screen = Robolectric.buildActivity(AttentionRecordActivity.class).setup().get();
        AppTestSupport.waitLoaded();

        Intent product = open(screen, 3, "转向机总成");
        assertEquals(ZpDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("3001", product.getStringExtra("ENTPROD_ID"));
        // The CONF_ID was never posted; it comes back from the server with the product.
        assertEquals("1001", product.getStringExtra("CONF_ID"));
        // General news and fair news both show on tab 0 and are told apart by the search text.
        Intent general = open(screen, 0, "全国会展");
        assertEquals(NewsDetailActivity.class.getName(), general.getComponent().getClassName());
        assertEquals("7001", general.getStringExtra("NEWS_ID"));
        Intent event = open(screen, 4, "高峰论坛");
        assertEquals(ExhibitionActActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("4001", event.getStringExtra("ACTIVITY_ID"));
        Intent project = open(screen, 5, "动力电池生产基地");
        assertEquals(ProjectDetailActivity.class.getName(), project.getComponent().getClassName());
        assertEquals("5001", project.getStringExtra("CONFITEM_ID"));
        assertEquals("1001", project.getStringExtra("CONF_ID"));
        Intent news = open(screen, 0, "预登记");
        assertEquals(ConfNewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("6001", news.getStringExtra("CONFNEWS_ID"));
        assertEquals("1001", news.getStringExtra("CONF_ID"));
        assertEquals("展会新闻", news.getStringExtra("title"));
    }

    /** Searches the text on tab i and taps the only row found. */
    private static Intent open(AttentionRecordActivity screen, int i, String search) {
        ListView list = screen.findViewById(R.id.record_list);
        ((EditText) screen.findViewById(R.id.filter_edit)).setText(search);
        AppTestSupport.segment(screen, i);
        AppTestSupport.waitLoaded();
        assertEquals(1, rows(list).size());
        list.performItemClick(null, 1, 0);
        return shadowOf(screen).getNextStartedActivity();
    }
}
