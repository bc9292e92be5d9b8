/*
 * Robolectric test of the sub-pages with no network. It opens two detail screens and three list
 * screens while offline and requires each one to show the no-network toast with no loading dialog
 * left showing. It then turns the network back on and requires a pull on each kept list screen to
 * bring in at least one row. The offline helper resets the toasts after each screen, so each
 * screen's wait sees only its own toast.
 */
package com.cn.brivofen.convention.activity.convention;

import static com.cn.brivofen.convention.activity.AppTestSupport.waitUntil;
import static com.cn.brivofen.convention.activity.convention.SubPages.open;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubPagesOfflineTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    /** Offline, the sub-pages say there is no network and keep no loading dialog up; back online, a pulled list fills. */
    @Test
    public void offlineSaysSoAndListsRecoverOnRefresh() {
        AppTestSupport.network(false);
        for (Class<? extends Activity> screen : Arrays.asList(ExhibitorsInfoActivity.class, ExhibitionActActivity.class)) {
            // Both detail screens get the same conference, exhibitor and activity ids.
            offline(open(screen, "CONF_ID", "1001", "ENT_ID", "2001", "ACTIVITY_ID", "4001"));
        }
        List<Activity> lists = new ArrayList<>();
        for (Class<? extends Activity> screen : Arrays.asList(ExhibitorListActivity.class, ZpListActivity.class, ProjectListActivity.class)) {
            // Only the list screens are kept, since only they are pulled once the network is back.
            lists.add(offline(open(screen, "CONF_ID", "1001")));
        }

        AppTestSupport.network(true);
        for (Activity list : lists) {
            ListView lv = list.findViewById(R.id.exhibitor_list);
            SubPages.pull(lv);
            // Any number of rows passes; the point is only that the list fills again after the
            // failed load.
            waitUntil(list.getLocalClassName() + " rows", () -> SubPages.rows(lv) > 0);
        }
    }

    private static Activity offline(Activity screen) {
        waitUntil("the toast of " + screen.getLocalClassName(), () -> SubPages.toast().equals("网络未连接，请检查网络"));
        // A missing dialog passes, and only one still showing fails.
        assertFalse(screen.getLocalClassName(), ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Without this reset, the next screen's wait could match the toast left by this one.
        ShadowToast.reset();
        return screen;
    }
}
