/*
 * setUp opens article 6004 of conference 1001 as a fresh user and waits for its title, so both
 * tests start from a loaded, unfollowed article. The first test checks the shown fields, then that
 * following works once and is refused the second time. The second test posts through the
 * MessagePopupWindow and checks both comment counts. It then opens the comment list and feeds a
 * result back, to see both counts take the returned NUM.
 */
package com.cn.brivofen.convention.activity.convention;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.view.MessagePopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One news article of a conference, as its news list opens it: follow and comments. */
@RunWith(RobolectricTestRunner.class)
public class ConfNewsDetailActivityTest {

    private ConfNewsDetailActivity article;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        // A new user makes the article start unfollowed, whatever earlier tests followed.
        AppTestSupport.storeNewUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfNewsDetailActivity.class)
                .putExtra("CONF_ID", "1001").putExtra("title", "行业资讯").putExtra("CONFNEWS_ID", "6004");
        article = Robolectric.buildActivity(ConfNewsDetailActivity.class, intent).setup().get();
        // The title is filled from the server reply, so its text marks the load as done.
        AppTestSupport.waitUntil("the article", () -> text(R.id.newsdetail_title).equals("新能源汽车热管理市场规模持续扩大"));
    }

    /**
     * Reads a TextView of the article screen as a string.
     */
    private String text(int id) {
        return ((TextView) article.findViewById(id)).getText().toString();
    }

    /** The article shows its title, time and page; the follow icon follows it once. */
    @Test
    public void articleShowsAndFollows() {
        assertEquals("发布时间：2026-12-11 14:00:00", text(R.id.newsdetail_date));
        assertEquals(Constant.URLPATH + "content/6004.html",
                shadowOf((WebView) article.findViewById(R.id.newsdetail_content)).getLastLoadedUrl());
        // The follow label reads 未关注 before any follow.
        assertEquals("未关注", text(R.id.tx_attention));
        article.findViewById(R.id.newsdetail_attention).performClick();
        AppTestSupport.waitUntil("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注", text(R.id.tx_attention));
        // The second tap is checked without waiting: the already-followed toast comes straight
        // from the click.
        article.findViewById(R.id.newsdetail_attention).performClick();
        assertEquals("您已关注过了", ShadowToast.getTextOfLatestToast());
    }

    /** A posted comment updates both counts; the count opens the comments, whose count comes back. */
    @Test
    public void commentCountsAndCommentList() {
        // text_comment_num holds the bare count, while newsdetail_comments shows it with 评论
        // appended.
        int before = Integer.parseInt(text(R.id.text_comment_num));
        article.findViewById(R.id.edit_comment).performClick();
        MessagePopupWindow popup = (MessagePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.edit_message.setText("热泵方案的能耗数据有吗？");
        popup.getContentView().findViewById(R.id.bt_send).performClick();
        // The pop-up closing marks the post as finished, and the counts are checked only after
        // that.
        AppTestSupport.waitUntil("the comment", () -> !popup.isShowing());
        assertEquals(String.valueOf(before + 1), text(R.id.text_comment_num));
        assertEquals((before + 1) + "评论", text(R.id.newsdetail_comments));
        article.findViewById(R.id.text_comment_num).performClick();
        // The count starts CommetActivity for a result. TYPE 5 with IDNAME CONFNEWS_ID addresses
        // news comments, and the title and time come from the loaded article.
        Intent comments = shadowOf(article).getNextStartedActivityForResult().intent;
        assertEquals("CommetActivity ID=6004 IDNAME=CONFNEWS_ID TITLE=新能源汽车热管理市场规模持续扩大 TITLETIME=2026-12-11 14:00:00 TYPE=5",
                AppTestSupport.opened(comments));
        // Feeding back NUM, as CommetActivity does on back, replaces both counts with it whatever
        // they were before.
        shadowOf(article).receiveResult(comments, Activity.RESULT_OK, new Intent().putExtra("NUM", "42"));
        assertEquals("42", text(R.id.text_comment_num));
        assertEquals("42评论", text(R.id.newsdetail_comments));
    }
}
