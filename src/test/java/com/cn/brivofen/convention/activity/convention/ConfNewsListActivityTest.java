/*
 * Opens ConfNewsListActivity for a conference and waits until the RadioGroup holds one tab per
 * news category. Each tab's list is an XListView taken by reflection from the activity's listViews
 * field, at the tab's own index. A tab is shown by clicking its radio button before its rows are
 * tapped. The intent a row starts is read back through AppTestSupport.opened as the class name
 * followed by its extras.
 */
package com.cn.brivofen.convention.activity.convention;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import newui.hzwlistview.xlist.XListView;

/** A conference's news, one tab per category, as the conference page's "news" button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ConfNewsListActivityTest {

    private ConfNewsListActivity news;
    private RadioGroup tabs;

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /**
     * tabCount must equal the number of categories the stub returns, or the wait fails.
     */
    private void open(String confId, int tabCount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfNewsListActivity.class).putExtra("CONF_ID", confId);
        news = Robolectric.buildActivity(ConfNewsListActivity.class, intent).setup().get();
        tabs = (RadioGroup) news.findViewById(R.id.radioGroup);
        AppTestSupport.waitUntil("the tabs", () -> tabs.getChildCount() == tabCount);
    }

    @SuppressWarnings("unchecked")
    private XListView tab(int i) {
        // The list holds one XListView per tab, in tab order, so i picks the list of radio button
        // i.
        return ((List<XListView>) AppTestSupport.field(news, "listViews")).get(i);
    }

    /** Taps row 0 of the shown tab and returns what it opens. */
    private String tapFirstRow(int i) {
        tabs.getChildAt(i).performClick();
        // Position 1 is row 0, as the method's comment says, and the id passed is the adapter's
        // own id for that position.
        tab(i).performItemClick(null, 1, tab(i).getAdapter().getItemId(1));
        return AppTestSupport.opened(AppTestSupport.nextStarted(news));
    }

    /** Tabs come in the server's section order; a row opens its article with the tab name as title. */
    @Test
    public void tabsInSectionOrderAndRowOpensArticle() {
        open("1001", 3);
        // The tab labels, split on newlines, must follow the server's section order.
        assertEquals(Arrays.asList("展会动态", "行业资讯", "展商新闻"), Arrays.asList(AppTestSupport.texts(tabs).split("\n")));
        // Each row shows the title, then the source, one per line.
        assertEquals(Collections.singletonList("恒驰汽车部件将发布新一代电动转向产品\n苏州恒驰\n"), AppTestSupport.rows(tab(2)));
        assertEquals("ConfNewsDetailActivity CONFNEWS_ID=6005 CONF_ID=1001 title=展商新闻", tapFirstRow(2));
    }

    /** A conference with a single news category gets its one tab. */
    @Test
    public void oneCategoryGivesOneTab() {
        open("1003", 1);
        assertEquals(Collections.singletonList("北京医博会将设立创新医疗器械专区\n组委会\n"), AppTestSupport.rows(tab(0)));
        assertEquals("ConfNewsDetailActivity CONFNEWS_ID=6008 CONF_ID=1003 title=展会动态", tapFirstRow(0));
    }

    /** Refreshing one tab reloads that tab only: the other tabs keep their own rows. */
    @Test
    public void refreshOfOneTabKeepsTheOthers() {
        open("1001", 3);
        // A refresh installs a new adapter, so a changed adapter object marks the refresh as over.
        ListAdapter before = tab(0).getAdapter();
        AppTestSupport.pullToRefresh(tab(0));
        AppTestSupport.waitUntil("the refresh", () -> tab(0).getAdapter() != before);
        // Tab 0 reloads its 2 rows while tab 2 keeps its 1 row. Tapping tab 2 still opens its own
        // article, not one from tab 0.
        assertEquals(2, AppTestSupport.rows(tab(0)).size());
        assertEquals(1, AppTestSupport.rows(tab(2)).size());
        assertEquals("ConfNewsDetailActivity CONFNEWS_ID=6005 CONF_ID=1001 title=展商新闻", tapFirstRow(2));
    }

    /** An empty reply (no news at all) says so. */
    @Test
    public void noNewsSaysSo() {
        // Conference 1004 has no news, so no tab count is waited for; only the toast is.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfNewsListActivity.class).putExtra("CONF_ID", "1004");
        Robolectric.buildActivity(ConfNewsListActivity.class, intent).setup();
        AppTestSupport.waitUntil("the toast", () -> "该展会下暂无新闻！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
