/*
 * Drives the exhibitor-scan record screen from start to finish, after setUp has started the test
 * support and stored a logged-in user. The single test first seeds eleven exhibitor scans, then
 * records one product scan by opening its detail, and waits for that to load before the record
 * screen fetches anything. It then walks through paging with a failed load-more, search,
 * pull-to-refresh, and the product segment. The offline check runs before the screen under test is
 * built.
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
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.convention.ZpDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanRecordActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /**
     * "扫描记录": exhibitor scans page by 10 (a failed load-more asks for the same page again), a product scanned with the
     * app shows on its tab, search narrows (a refresh too, to nothing when nothing matches), a row opens it. Offline,
     * the spinner and a pull stop.
     */
    @Test
    public void scansBySegmentPagedSearchedAndOpened() throws Exception {
        // Eleven scans, ids 2001 to 2011, are one more than a page of 10. The first load therefore
        // shows 10 rows, and only a load-more brings the eleventh.
        for (int id = 2001; id <= 2011; id++) {
            post("getExhibitorContent", "ENT_ID", "" + id, "TYPE", "scan", "MEMBER_ID", "1");
        }
        // a product scanned with the app: the scanner's result screen opens it so
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), ZpDetailActivity.class)
                .putExtra("ENTPROD_ID", "3004").putExtra("TYPE", "scan").putExtra("CONF_ID", "1001");
        // Opening the detail with TYPE scan is what records the product scan that the product
        // segment lists later.
        Robolectric.buildActivity(ZpDetailActivity.class, scanned).setup();
        // Waits for the detail so its scan is stored before the record list is fetched.
        AppTestSupport.waitLoaded();

        AppTestSupport.offline(ScanRecordActivity.class, null, R.id.record_list);
        ScanRecordActivity screen = Robolectric.buildActivity(ScanRecordActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.record_list);
        AppTestSupport.waitLoaded();
        assertEquals(10, rows(list).size());
        // A load-more that fails on getScan must not advance the page, so the next load-more asks
        // for page 2 again.
        AppTestSupport.loadMoreFailing(list, "getScan");
        AppTestSupport.loadMore(list);
        // More than 10 rows shows that the retry got page 2, the page holding the eleventh scan.
        AppTestSupport.waitUntil("page 2", () -> rows(list).size() > 10);

        EditText filter = screen.findViewById(R.id.filter_edit);
        filter.setText("恒驰");
        screen.findViewById(R.id.search_button).performClick();
        AppTestSupport.waitLoaded();
        // The search leaves exactly one row for this filter text.
        assertEquals(1, rows(list).size());
        // Keeps the adapter object so the wait can see the refresh replace it; the row count alone
        // is the same before and after.
        Object before = list.getAdapter();
        AppTestSupport.pullToRefresh(list);
        AppTestSupport.waitUntil("the refresh", () -> list.getAdapter() != before);
        assertEquals(1, rows(list).size());
        // With a filter that matches nothing, the refresh must empty the list rather than keep the
        // old row.
        filter.setText("没有这家展商");
        AppTestSupport.pullToRefresh(list);
        AppTestSupport.waitUntil("the empty refresh", () -> rows(list).isEmpty());

        filter.setText("中控屏");
        // Segment 1 is the product tab, and the filter typed just before applies to it.
        AppTestSupport.segment(screen, 1);
        AppTestSupport.waitLoaded();
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).contains("车载智能中控屏"));
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZpDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail is opened with the same product id the scan recorded above.
        assertEquals("3004", next.getStringExtra("ENTPROD_ID"));
    }
}
