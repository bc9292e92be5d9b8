/*
 * Checks the conference list fragment that ExhibitionMainActivity shows under its second tab,
 * tagged "展会". setUp builds the launcher, taps the second tab, waits for the fragment's view and
 * then for ten rows, and keeps the activity, the page view and its ListView in fields that every
 * test reads. The tests drive the list through its adapter and views, and read results as row
 * texts, toasts, drawable ids and started intents through AppTestSupport.
 */
package com.cn.brivofen.convention.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The conference list, the launcher's second tab: pages of 10, search, filters, follow from a row. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionExhibitionPageActivityTest {

    private ExhibitionMainActivity main;
    private View page;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.storeNewUser();
        main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.exhibition_main_tabs)).getChildAt(1).performClick();
        // The tag lookup is checked for null before getView is called, so the wait does not throw
        // while the fragment is not yet added.
        AppTestSupport.waitUntil("the second tab", () -> main.getFragmentManager().findFragmentByTag("展会") != null
                && main.getFragmentManager().findFragmentByTag("展会").getView() != null);
        page = main.getFragmentManager().findFragmentByTag("展会").getView();
        list = (ListView) page.findViewById(R.id.exhibition_list);
        AppTestSupport.waitUntil("the first page", () -> AppTestSupport.rows(list).size() == 10);
    }

    /** The list's "查看更多" row. */
    private View footer() {
        // The adapter's last item is the footer row and the "查看更多" view is its first child;
        // getView without a recycled view builds it from the adapter's current state.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    /** 13 conferences: a page of 10, "more" adds the last 3 and then stops; a row opens its detail. */
    @Test
    public void listPagesByTenAndRowOpensDetail() {
        // The footer is shown while pages remain; after the last 3 of 13 arrive it is GONE.
        assertEquals(View.VISIBLE, footer().getVisibility());
        AppTestSupport.loadMore(list);
        AppTestSupport.waitUntil("the second page", () -> AppTestSupport.rows(list).size() == 13);
        List<String> rows = AppTestSupport.rows(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("[上海]上海汽配展\n举办时间：2027-04-21 09:00:00至2027-04-24 17:00:00\n"));
        assertTrue(rows.get(12), rows.get(12).startsWith("[郑州]郑州车展\n"));
        assertEquals(View.GONE, footer().getVisibility());
        // The list has a header at position 0, so position 13 is the thirteenth conference,
        // CONF_ID 1013.
        list.performItemClick(null, 13, 13);
        assertEquals("ExhibitionDetailActivity CONF_ID=1013 CONF_NAME=郑州车展",
                AppTestSupport.opened(AppTestSupport.nextStarted(main)));
    }

    /** The search button asks again from page 1 with the box text (no match: no rows); the area filter offers its choices. */
    @Test
    public void searchAndAreaFilter() {
        ((TextView) page.findViewById(R.id.filter_edit)).setText("汽车");
        // The result replaces the 10 rows shown after setUp instead of adding to them, hence a
        // size of 3.
        page.findViewById(R.id.search_button).performClick();
        AppTestSupport.waitUntil("the search result", () -> AppTestSupport.rows(list).size() == 3);
        assertTrue(AppTestSupport.rows(list).get(2).startsWith("[郑州]郑州车展\n"));
        ((TextView) page.findViewById(R.id.filter_edit)).setText("无此展会");
        page.findViewById(R.id.search_button).performClick();
        // A search that matches nothing clears the rows rather than keeping the previous three.
        AppTestSupport.waitUntil("the empty search result", () -> AppTestSupport.rows(list).isEmpty());
        // dq opens the area filter, whose choices appear in a popup window; their texts are read
        // in order.
        page.findViewById(R.id.dq).performClick();
        View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(AppTestSupport.texts(choices).startsWith("地区一\n地区二\n地区三"));
    }

    /** The follow icon of a row follows the conference and shows the new follow count, also when bound again; a second tap says so; a refused follow says so and goes back. */
    @Test
    public void followFromRowShowsNewCount() throws Exception {
        // Child 0 is the header, so child 1 is the first conference row.
        View row = list.getChildAt(1);
        TextView count = (TextView) row.findViewById(R.id.exhibition_zannum);
        int before = Integer.parseInt(count.getText().toString());
        row.findViewById(R.id.exhibition_zan).performClick();
        AppTestSupport.waitUntil("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The count changes in place on the same row view, without rebuilding the list.
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        row.findViewById(R.id.exhibition_zan).performClick();
        assertEquals("您已关注过了", ShadowToast.getTextOfLatestToast());
        // Binding the row's position again through getView, without a recycled view, shows that
        // the new count and the active icon are kept in the adapter's data, not only in the old
        // view.
        View again = list.getAdapter().getView(list.getPositionForView(row), null, list);
        assertEquals(String.valueOf(before + 1), ((TextView) again.findViewById(R.id.exhibition_zannum)).getText().toString());
        assertEquals(R.drawable.icon_focus_active, icon(again));

        // The next row's conference was followed meanwhile on another device: the server refuses the row's follow
        View next = list.getChildAt(list.indexOfChild(row) + 1);
        // The fragment's private listal holds one map per conference without the header, hence the
        // position minus 1; that conference is followed through the post helper before its row is
        // tapped.
        Map<?, ?> conf = (Map<?, ?>) ((List<?>) AppTestSupport.field(main.getFragmentManager().findFragmentByTag("展会"), "listal"))
                .get(list.getPositionForView(next) - 1);
        AppTestSupport.post("attention", "TYPE", "2", "CONF_ID", conf.get("CONF_ID").toString(),
                "MEMBER_ID", SharedPreferencesManager.Getinstance(main).GetUserInfo().getMEMBER_ID());
        next.findViewById(R.id.exhibition_zan).performClick();
        // The refusal is told by a toast; the wait for icon_focus below shows the icon is put back
        // afterwards.
        AppTestSupport.waitUntil("the refusal", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // The next row is looked up again by index rather than reusing the view taken before the
        // tap.
        AppTestSupport.waitUntil("the icon back", () -> icon(list.getChildAt(list.indexOfChild(row) + 1)) == R.drawable.icon_focus);
    }

    /**
     * Reads which drawable resource a row's follow icon was last set from.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.exhibition_zan)).getDrawable()).getCreatedFromResId();
    }
}
