/*
 * Robolectric tests of the products list and the product detail screen. The list is opened either
 * for a conference or for one exhibitor. The tests follow from a row, open a product from the
 * intent that a row tap starts, check that an exhibitor's list keeps its filter through a refresh,
 * and send the shared failure scenario through SubPages. A failing detail load must still let its
 * comment count open the comments. Every test starts with a user who follows nothing, and
 * "stub.fail" is cleared after each one.
 */
package com.cn.brivofen.convention.activity.convention;

import static com.cn.brivofen.convention.activity.AppTestSupport.nextStarted;
import static com.cn.brivofen.convention.activity.AppTestSupport.texts;
import static com.cn.brivofen.convention.activity.AppTestSupport.waitUntil;
import static com.cn.brivofen.convention.activity.convention.SubPages.icon;
import static com.cn.brivofen.convention.activity.convention.SubPages.open;
import static com.cn.brivofen.convention.activity.convention.SubPages.row;
import static com.cn.brivofen.convention.activity.convention.SubPages.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZpListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.storeNewUser(); // follows nothing yet, whatever ran before
    }

    @After
    public void serverUp() {
        System.clearProperty("stub.fail");
    }

    /** The exhibition's products button: a row's follow shows the new count; a row opens the product with its facts and follow. */
    @Test
    public void productListToProduct() {
        ZpListActivity list = open(ZpListActivity.class, "CONF_ID", "1001");
        ListView lv = list.findViewById(R.id.exhibitor_list);
        // This conference has exactly five products.
        waitRows(lv, 5);
        // Data row 3 is list position 4.
        View row = row(lv, 3);
        assertTrue(texts(row).startsWith("车载智能中控屏\n￥1599.00\n上海瑞丰汽车电子有限公司\n展位：1H-B12\n"));
        SubPages.followRow(row, R.id.exhibitor_zannum);

        // Data row 1 must start the detail for product 3002 of conference 1001, passed as
        // ENTPROD_ID.
        SubPages.click(lv, 1);
        Intent intent = nextStarted(list);
        assertEquals(ZpDetailActivity.class.getName() + " 1001 3002", intent.getComponent().getClassName() + " "
                + intent.getStringExtra("CONF_ID") + " " + intent.getStringExtra("ENTPROD_ID"));
        ZpDetailActivity product = open(ZpDetailActivity.class, intent);
        View content = product.findViewById(android.R.id.content);
        waitUntil("the product", () -> texts(content).contains("转向拉杆球头"));
        assertTrue(texts(content).contains("转向拉杆球头\n￥ 120.00\n上传时间：2026-11-20 10:20:00\n0评论\n"));
        View follow = product.findViewById(R.id.zpdetail_attention);
        ShadowToast.reset(); // the row's follow showed the same toast
        follow.performClick();
        waitUntil("the followed icon", () -> icon(follow) == R.drawable.icon_focus_big_active);
        // After the reset, the latest toast can only come from the detail screen's follow.
        assertEquals("关注成功", SubPages.toast());
    }

    /** Opened from an exhibitor, the list keeps to that exhibitor's products when refreshed. */
    @Test
    public void exhibitorsProductsStayFilteredOnRefresh() {
        // Only an exhibitor id is given, with no conference.
        ZpListActivity list = open(ZpListActivity.class, "ENT_ID", "2001");
        ListView lv = list.findViewById(R.id.exhibitor_list);
        waitRows(lv, 2);
        // refresh checks that the refreshing text appears and then waits until it is gone; still
        // two rows afterwards shows the reload kept the exhibitor filter.
        SubPages.refresh(lv);
        assertEquals(2, SubPages.rows(lv));
    }

    /** The server down from the first load: load-more and pull say so and leave the screen up; back up, a pull that finds no products ends. */
    @Test
    public void failedFirstLoadThenNoRows() {
        SubPages.failedFirstLoadThenNoRows(ZpListActivity.class, "getProductList", "1004");
    }

    /** The product fails to load: its comment count still opens the product's comments. */
    @Test
    public void commentsOfAProductThatFailedToLoad() {
        // Set before opening, so the detail's own load fails; @After clears it.
        System.setProperty("stub.fail", "getZpContent");
        ZpDetailActivity product = open(ZpDetailActivity.class, "CONF_ID", "1001", "ENTPROD_ID", "3002");
        waitUntil("the failure toast", () -> SubPages.toast().equals("获取数据失败"));
        // The comment count is tapped after the failed load, with no product data on screen.
        product.findViewById(R.id.text_comment_num).performClick();
        Intent intent = nextStarted(product);
        // The comments screen must get the product id from the opening intent as "ID".
        assertEquals(CommetActivity.class.getName() + " 3002", intent.getComponent().getClassName() + " " + intent.getStringExtra("ID"));
    }
}
