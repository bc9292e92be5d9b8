/*
 * Checks what two screens show when the stub server fails or the device is offline. The system
 * property "stub.fail" names the request the stub should fail, and AppTestSupport.network switches
 * connectivity. Each test starts the app with a stored user, then checks the toast text and that
 * nothing was filled in or opened. The @After hook clears the property, so a failing test can't
 * leave the server failing for the next one.
 */
package com.cn.brivofen.convention.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the screens show when the server fails or there is no network. */
@RunWith(RobolectricTestRunner.class)
public class ServerFailureTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
        AppTestSupport.storeUser();
    }

    @After
    public void serverUp() {
        System.clearProperty("stub.fail");
    }

    /** The home page's request fails (HTTP 503): VolleyUtil's error path shows the failure toast, no tiles. */
    @Test
    public void failedRequestShowsTheFailureToast() {
        // The value names the home page's request, getFirstPageDate, so that call comes back as a
        // failure.
        System.setProperty("stub.fail", "getFirstPageDate");
        ExhibitionMainActivity main = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        AppTestSupport.waitUntil("the toast", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // The tile grid sits in the fragment tagged with the home tab's name. A null adapter shows
        // that the failed reply built no tiles.
        GridView grid = (GridView) main.getFragmentManager().findFragmentByTag("首页").getView().findViewById(R.id.main_image_grid);
        assertNull(grid.getAdapter());
    }

    /** With no network VolleyUtil sends nothing and the screen says so. */
    @Test
    public void noNetworkShowsTheNoNetworkToast() {
        // No stub.fail is set here: with the network off, the request is not sent at all.
        AppTestSupport.network(false);
        ExhibitionDetailActivity detail = Robolectric.buildActivity(ExhibitionDetailActivity.class, new Intent().putExtra("CONF_ID", "1001")).setup().get();
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
        // the placeholder cells of the exhibitor and product grids open nothing
        for (int id : new int[] {R.id.exhibition_image_grid, R.id.exhibition_image_grid2}) {
            ((GridView) detail.findViewById(id)).performItemClick(null, 0, 0);
        }
        // Clicking the first cell of both grids, with no data loaded, must start no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
