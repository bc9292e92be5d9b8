/*
 * Opens CommetActivity with the extras a detail page passes: the object ID, the key name it goes
 * under, TYPE, title and time. It then reads the count and rows the activity shows. open() waits
 * for the count text and parses the number out of it. post() types into the MessagePopupWindow,
 * sends, and waits for the reloaded list to show the text. The paging test first seeds the stub
 * through AppTestSupport.post until the total spans several pages with a short last one, then
 * walks those pages, including one failed load.
 */
package com.cn.brivofen.convention.activity.convention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.view.MessagePopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

/** The comments on one object, as a detail page's comment count opens them. */
@RunWith(RobolectricTestRunner.class)
public class CommetActivityTest {

    /**
     * Both fields are set by open(), and post() and the assertions read them, so open() must run
     * first.
     */
    private CommetActivity comments;
    private ListView list;

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    @After
    public void serverUp() {
        System.clearProperty("stub.fail");
    }

    /** Opens the comments on an event and waits for the count. */
    private int open(String activityId) {
        // TYPE 3 with IDNAME ACTIVITY_ID addresses the comments of an event, matching the method's
        // purpose.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommetActivity.class).putExtra("ID", activityId)
                .putExtra("IDNAME", "ACTIVITY_ID").putExtra("TYPE", "3").putExtra("TITLE", "活动").putExtra("TITLETIME", "2027-04-21");
        comments = Robolectric.buildActivity(CommetActivity.class, intent).setup().get();
        list = (ListView) comments.findViewById(R.id.comment_list);
        TextView count = (TextView) comments.findViewById(R.id.comment_num);
        AppTestSupport.waitUntil("the count", () -> count.getText().length() > 0);
        // The count reads as a number followed by 评论, so "12评论" gives 12.
        return Integer.parseInt(count.getText().toString().replace("评论", ""));
    }

    /** A comment posted through the pop-up is shown, newest first, after the list reloads; back returns the count. */
    @Test
    public void postedCommentShowsAfterReload() {
        int before = open("4005");
        // nanoTime makes the text unique, so the wait in post() can't be satisfied by a comment
        // from an earlier run.
        post("研讨会有同传吗？" + System.nanoTime());
        // Row 0 must begin with the line "test", so the new comment is the one that sorts to the
        // top.
        assertTrue(AppTestSupport.rows(list).get(0).startsWith("test\n"));
        // The total line includes the new comment: with before = 7 it reads 共8条评论.
        assertEquals("共" + (before + 1) + "条评论", ((TextView) comments.findViewById(R.id.comment_record)).getText().toString());
        comments.findViewById(R.id.goback).performClick();
        // Back hands the new count to the caller as the NUM string extra with RESULT_OK, the pair
        // the detail pages read.
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        assertEquals(String.valueOf(before + 1), shadowOf(comments).getResultIntent().getStringExtra("NUM"));
    }

    /** Posts a comment through the pop-up and waits for the reloaded first page to show it. */
    private void post(String text) {
        // Tapping the comment field opens the pop-up, so the app's latest pop-up window is that
        // one.
        comments.findViewById(R.id.edit_comment).performClick();
        MessagePopupWindow popup = (MessagePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.edit_message.setText(text);
        popup.getContentView().findViewById(R.id.bt_send).performClick();
        // Checking the size first keeps get(0) from failing while the reloaded list is still
        // empty.
        AppTestSupport.waitUntil("the reloaded list", () -> AppTestSupport.rows(list).size() > 0
                && AppTestSupport.rows(list).get(0).contains(text));
    }

    /**
     * "More" appends the next page of 10 until a short page ends it, each comment once; a failed "more" asks for
     * the same page again, and after a post reloads page one, "more" asks for page two.
     */
    @Test
    public void loadMoreAppendsPagesUntilTheLast() throws Exception {
        int n;
        // Reads the total NUM from page one's reply and adds comments until the total is over 10
        // and not a multiple of 10. That guarantees at least two pages and a short last one: a
        // total of 20 gets one more comment, making 21 over three pages.
        while ((n = Integer.parseInt(GsonUtil.format(AppTestSupport.post("getComment", "ID", "4006", "PageNo", "1")).get(1)
                .getAl().get(0).get("NUM").toString())) <= 10 || n % 10 == 0) {
            AppTestSupport.post("addComment", "TYPE", "3", "ACTIVITY_ID", "4006", "MEMBER_ID", "2", "CONTENT", "第" + n + "条");
        }
        assertEquals(n, open("4006"));
        // The footer is the adapter's last view. Its first child is the text that reads 查看更多 when
        // more can be loaded and is hidden at the end.
        TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        // With getComment failing, the page-2 load fails and the footer goes back to 查看更多. The
        // loop below starts at page 2 again, so a skipped page would show up as a wrong row count.
        System.setProperty("stub.fail", "getComment");
        AppTestSupport.loadMore(list);
        AppTestSupport.waitUntil("the failed page", () -> footer.getText().toString().equals("查看更多"));
        System.clearProperty("stub.fail");
        // (n + 9) / 10 is the page count: n = 21 gives 3 pages, and page 3 brings the rows to
        // min(21, 30) = 21.
        for (int page = 2; page <= (n + 9) / 10; page++) {
            AppTestSupport.loadMore(list);
            int want = Math.min(n, page * 10);
            AppTestSupport.waitUntil("page " + page, () -> AppTestSupport.rows(list).size() == want);
        }
        List<String> rows = AppTestSupport.rows(list);
        // As many distinct rows as the total means no page was appended twice.
        assertEquals(n, new HashSet<>(rows).size());
        assertEquals(View.GONE, footer.getVisibility());
        // Posting reloads page one, so the next "more" must ask for page two. With n = 21 that
        // shows 20 rows; with n = 11 it shows all 12.
        post("翻页" + System.nanoTime());
        AppTestSupport.loadMore(list);
        int all = Math.min(n + 1, 20);
        AppTestSupport.waitUntil("page 2 again", () -> AppTestSupport.rows(list).size() == all);
    }
}
