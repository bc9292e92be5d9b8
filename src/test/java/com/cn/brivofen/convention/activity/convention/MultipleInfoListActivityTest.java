/*
 * setUp opens MultipleInfoListActivity with the term 车 as a fresh user and waits for the first
 * page of 10 results, so every test starts from that list. Rows mix conferences, exhibitors,
 * products and news. A tap starts the detail the row's LINKTYPE names, which the tests read back
 * through AppTestSupport.opened. The footer serves both as "more" and, by its visibility, as the
 * sign that another page exists. stub.fail makes one request fail and is cleared after each test.
 */
package com.cn.brivofen.convention.activity.convention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.NewsDetailActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.WebActivity;
import com.cn.brivofen.convention.activity.constant.Constant;

import org.junit.After;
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

/** The site-wide search as the home page's search key opens it ("车": 3 conferences, 5 exhibitors, 2 products, 4 news). */
@RunWith(RobolectricTestRunner.class)
public class MultipleInfoListActivityTest {

    private MultipleInfoListActivity search;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.storeNewUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipleInfoListActivity.class).putExtra("SEARCH_MSG", "车");
        search = Robolectric.buildActivity(MultipleInfoListActivity.class, intent).setup().get();
        list = (ListView) search.findViewById(R.id.exhibitor_list);
        AppTestSupport.waitUntil("the results", () -> AppTestSupport.rows(list).size() == 10);
    }

    @After
    public void serverUp() {
        System.clearProperty("stub.fail");
    }

    /** Results page by 10, a failed "more" asking for its page again; a row opens the detail its LINKTYPE names. */
    @Test
    public void resultsPageAndOpenByLinkType() {
        // With getMultipleInfo failing, the page-2 load fails and the footer goes back to 查看更多.
        // The next "more" then asks for page 2 again.
        System.setProperty("stub.fail", "getMultipleInfo");
        AppTestSupport.loadMore(list);
        AppTestSupport.waitUntil("the failed page", () -> ((TextView) SubPages.footer(list)).getText().toString().equals("查看更多"));
        System.clearProperty("stub.fail");
        AppTestSupport.loadMore(list);
        // There are 14 results in all (3 + 5 + 2 + 4), so page 2 adds 4 rows and row 13 is the
        // last news item.
        AppTestSupport.waitUntil("the second page", () -> AppTestSupport.rows(list).size() == 14);
        assertTrue(AppTestSupport.rows(list).get(13).startsWith("国产MCU芯片车规认证提速\n展会新闻\n第十八届中国(深圳)国际电子信息博览会\n"));
        List<String> opened = new ArrayList<>();
        // The id passed is one less than the position, that is, the row index. Positions 1, 4, 10
        // and 11 land on a conference, an exhibitor, a product and a conference news item.
        for (int position : new int[] {1, 4, 10, 11}) {
            list.performItemClick(null, position, position - 1);
            opened.add(AppTestSupport.opened(AppTestSupport.nextStarted(search)));
        }
        assertEquals(Arrays.asList("ExhibitionDetailActivity CONF_ID=1001", "ExhibitorsInfoActivity ENT_ID=2001",
                "ZpDetailActivity ENTPROD_ID=3004",
                "ConfNewsDetailActivity CONFNEWS_ID=6003 CONF_ID=1001 title=前11个月我国汽车零部件出口同比增长12.6%"), opened);
    }

    /**
     * General news is found by a word of its title, with type 新闻, and its row opens the news page; a later search
     * with a full page pages on again, and a search without hits empties the list.
     */
    @Test
    public void newsFoundAndOpensItsPage() throws Exception {
        ((TextView) search.findViewById(R.id.filter_edit)).setText("会展");
        // The term 会展 finds 2 rows. Row 1 is general news of type 新闻, and it opens
        // NewsDetailActivity with NEWS_ID alone.
        search.findViewById(R.id.search_button).performClick();
        AppTestSupport.waitUntil("the news results", () -> AppTestSupport.rows(list).size() == 2);
        assertTrue(AppTestSupport.rows(list).get(1).startsWith("会展经济持续回暖 全年办展数量创新高\n新闻\n"));
        list.performItemClick(null, 2, 1);
        Intent news = AppTestSupport.nextStarted(search);
        assertEquals("NewsDetailActivity NEWS_ID=7002", AppTestSupport.opened(news));
        // NewsDetailActivity is built as a WebActivity and loads Constant.URLPATH plus
        // content/<NEWS_ID>.html. The stub serves that page with the title as its heading.
        WebActivity page = Robolectric.buildActivity(NewsDetailActivity.class, news).setup().get();
        assertEquals(Constant.URLPATH + "content/7002.html",
                shadowOf((WebView) page.findViewById(R.id.web_activity_webview)).getLastLoadedUrl());
        assertTrue(AppTestSupport.post("content/7002.html").contains("<h3>会展经济持续回暖 全年办展数量创新高</h3>"));
        // Each step holds a term and its expected row count. A full page of 10 keeps the footer
        // visible for more, while a search with no hits hides it.
        for (String[] step : new String[][] {{"车", "10"}, {"无此结果", "0"}}) {
            ((TextView) search.findViewById(R.id.filter_edit)).setText(step[0]);
            search.findViewById(R.id.search_button).performClick();
            AppTestSupport.waitUntil(step[0], () -> AppTestSupport.rows(list).size() == Integer.parseInt(step[1]));
            assertEquals(step[0], step[1].equals("10") ? View.VISIBLE : View.GONE, SubPages.footer(list).getVisibility());
        }
    }

    /** The shown row of a result, by its title. */
    private View row(String title) {
        // Only the children on screen are searched, so a title that is not bound to a view gives
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_title);
            if (name != null && name.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The follow icon of a row follows its object (TYPE from ID_TYPE): a new search shows it followed. */
    @Test
    public void followFromRowIsKept() {
        // On these rows the follow icon is image_comments, and item_zannum holds the follow count.
        View row = row("上海汽配展");
        int before = Integer.parseInt(((TextView) row.findViewById(R.id.item_zannum)).getText().toString());
        row.findViewById(R.id.image_comments).performClick();
        AppTestSupport.waitUntil("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Binding the row's position again from the adapter shows that the adapter's data holds
        // the new count, not just the tapped view.
        ListView lv = (ListView) row.getParent(); // bound again, the row keeps the new count
        View again = lv.getAdapter().getView(lv.getPositionForView(row), null, lv);
        assertEquals(String.valueOf(before + 1), ((TextView) again.findViewById(R.id.item_zannum)).getText().toString());
        search.findViewById(R.id.search_button).performClick();
        // A new search rebuilds the rows, so the wait needs a row with this title that is a
        // different view from the old one.
        AppTestSupport.waitUntil("the new search", () -> row("上海汽配展") != null && row("上海汽配展") != row);
        assertEquals(String.valueOf(before + 1), ((TextView) row("上海汽配展").findViewById(R.id.item_zannum)).getText().toString());
        ImageView icon = (ImageView) row("上海汽配展").findViewById(R.id.image_comments);
        // The rebuilt row shows the active follow icon, so the followed state came back with the
        // new results.
        assertEquals(R.drawable.icon_focus_active, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
