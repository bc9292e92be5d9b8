/*
 * Exercises ExhibitorListActivity and ExhibitorsInfoActivity against the stub server as a fresh
 * user. It covers the list's rows and follow, the exhibitor page's facts, products and follow, and
 * the intents its entries start. It also covers paging by 10 through the footer, search, empty
 * results and failed loads. Screens open through SubPages.open, and list state is read through the
 * SubPages helpers. Failures are switched on by naming a request in the stub.fail property, which
 * the @After hook clears so later tests get a working server.
 */
package com.cn.brivofen.convention.activity.convention;

import static com.cn.brivofen.convention.activity.AppTestSupport.nextStarted;
import static com.cn.brivofen.convention.activity.AppTestSupport.texts;
import static com.cn.brivofen.convention.activity.AppTestSupport.waitUntil;
import static com.cn.brivofen.convention.activity.convention.SubPages.icon;
import static com.cn.brivofen.convention.activity.convention.SubPages.open;
import static com.cn.brivofen.convention.activity.convention.SubPages.row;
import static com.cn.brivofen.convention.activity.convention.SubPages.rows;
import static com.cn.brivofen.convention.activity.convention.SubPages.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.mine.MessageDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.storeNewUser(); // follows nothing yet, whatever ran before
    }

    @After
    public void serverUp() {
        System.clearProperty("stub.fail");
    }

    /** The exhibition's exhibitors button: a row's follow shows the new count; a row opens the exhibitor, its facts, products and follow. */
    @Test
    public void exhibitorListToExhibitor() {
        ExhibitorListActivity list = open(ExhibitorListActivity.class, "CONF_ID", "1001");
        ListView lv = list.findViewById(R.id.exhibitor_list);
        // The first page holds 10 exhibitors, and waiting for that count marks the load as done.
        waitRows(lv, 10);
        View row = row(lv, 4);
        // A row shows the name, address, booth and category, one per line.
        assertTrue(texts(row).startsWith("重庆长青减震器有限公司\n重庆市九龙坡区西彭工业园区\n展位：2H-C10\n悬架减震\n"));
        // followRow taps the row's follow and checks exhibitor_zannum for the raised count.
        SubPages.followRow(row, R.id.exhibitor_zannum);

        // Row 2 opens exhibitor 2003 with its conference, and that same intent then opens the
        // detail screen.
        SubPages.click(lv, 2);
        Intent intent = nextStarted(list);
        assertEquals(ExhibitorsInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("CONF_ID"));
        assertEquals("2003", intent.getStringExtra("ENT_ID"));
        ExhibitorsInfoActivity info = open(ExhibitorsInfoActivity.class, intent);
        View content = info.findViewById(android.R.id.content);
        waitUntil("the exhibitor", () -> texts(content).contains("上海瑞丰汽车电子有限公司"));
        // Each fact must end a shown text: category, phone, address, site, booth, and the name of
        // one product.
        for (String fact : new String[]{"汽车电子", "021-69570118", "上海市嘉定区安亭镇墨玉路185号", "http://www.ruifeng-ae.example", "1H-B12", "车载智能中控屏"}) {
            assertTrue(fact, texts(content).contains(fact + "\n"));
        }
        View follow = info.findViewById(R.id.exhibitor_zan);
        // The icon starts unfollowed for the new user. After the follow it turns active, and a
        // second tap gives the already-followed toast.
        assertEquals(R.drawable.icon_focus_big, icon(follow));
        follow.performClick();
        waitUntil("the followed icon", () -> icon(follow) == R.drawable.icon_focus_big_active);
        follow.performClick();
        assertEquals("您已关注过了", SubPages.toast());
    }

    /** The exhibitor's entries: its comment count opens its comments and shows the count they send back; a product, "more" and the message icon open their screens with the keys those read. */
    @Test
    public void exhibitorEntriesCarryItsKeys() {
        ExhibitorsInfoActivity info = open(ExhibitorsInfoActivity.class, "CONF_ID", "1001", "ENT_ID", "2001");
        GridView products = info.findViewById(R.id.main_image_grid);
        // The wait covers both the adapter and its 2 products, since the adapter is null until the
        // reply arrives.
        waitUntil("the products", () -> products.getAdapter() != null && products.getCount() == 2);
        ListAdapter cells = products.getAdapter(); // a cell recycled for the other product shows that one
        // Binding position 1 into the view built for position 0 must give the same texts as a
        // fresh view for position 1. This shows a recycled cell keeps no field of the earlier
        // product.
        assertEquals(texts(cells.getView(1, null, products)), texts(cells.getView(1, cells.getView(0, null, products), products)));
        TextView count = info.findViewById(R.id.text_comment_num);
        count.performClick();
        Intent comments = nextStarted(info);
        assertEquals(CommetActivity.class.getName(), comments.getComponent().getClassName());
        // TYPE 0 with IDNAME ENT_ID addresses an exhibitor's comments. TITLE is its name, and
        // TITLETIME here carries its category.
        assertEquals("2001 ENT_ID 0 苏州恒驰汽车部件有限公司 汽车零部件", comments.getStringExtra("ID") + " " + comments.getStringExtra("IDNAME")
                + " " + comments.getStringExtra("TYPE") + " " + comments.getStringExtra("TITLE") + " " + comments.getStringExtra("TITLETIME"));
        // The NUM sent back replaces both the count and the 评论 label beside it.
        shadowOf(info).receiveResult(comments, Activity.RESULT_OK, new Intent().putExtra("NUM", "3"));
        assertEquals("3", count.getText().toString());
        assertEquals("3评论", ((TextView) info.findViewById(R.id.exhibition_attition)).getText().toString());

        // Product cell 1 opens ZpDetailActivity with ENTPROD_ID 3002 and the conference. "more"
        // opens ZpListActivity for the exhibitor. The message icon opens MessageDetailActivity
        // with the exhibitor as ID under IDNAME ENT_ID with TYPE 0.
        products.performItemClick(products.getChildAt(1), 1, 1);
        Intent product = nextStarted(info);
        assertEquals(ZpDetailActivity.class.getName() + " 1001 3002", product.getComponent().getClassName() + " "
                + product.getStringExtra("CONF_ID") + " " + product.getStringExtra("ENTPROD_ID"));
        info.findViewById(R.id.exhibition_grid1_more).performClick();
        Intent more = nextStarted(info);
        assertEquals(ZpListActivity.class.getName() + " 2001", more.getComponent().getClassName() + " " + more.getStringExtra("ENT_ID"));
        info.findViewById(R.id.img_message).performClick();
        Intent message = nextStarted(info);
        assertEquals(MessageDetailActivity.class.getName() + " 2001 0 ENT_ID 1001", message.getComponent().getClassName() + " "
                + message.getStringExtra("ID") + " " + message.getStringExtra("TYPE") + " " + message.getStringExtra("IDNAME")
                + " " + message.getStringExtra("CONF_ID"));
    }

    /** Pages of 10: a failed "more" asks for its page again, "more" appends the next page, and the last, short page ends the paging. */
    @Test
    public void pagingEndsAtTheLastPage() {
        ExhibitorListActivity list = open(ExhibitorListActivity.class, "CONF_ID", "1001");
        ListView lv = list.findViewById(R.id.exhibitor_list);
        waitRows(lv, 10);
        // The failed "more" leaves 10 rows and resets the footer to 查看更多. The next tap must ask
        // for page 2 again, bringing the list to 12.
        System.setProperty("stub.fail", "getEntList");
        SubPages.footer(lv).performClick();
        waitUntil("the failed page", () -> ((TextView) SubPages.footer(lv)).getText().toString().equals("查看更多"));
        System.clearProperty("stub.fail");
        SubPages.footer(lv).performClick();
        // There are 12 exhibitors in all, so page 2 is short with 2 rows and the footer hides.
        waitRows(lv, 12);
        assertTrue(texts(row(lv, 11)).startsWith("合肥智行汽车科技有限公司\n"));
        assertEquals(View.GONE, SubPages.footer(lv).getVisibility());
    }

    /** Search narrows the list to its hits; a search without hits empties it, and so does a conference without exhibitors, through a refresh. */
    @Test
    public void searchAndEmptyResults() {
        ExhibitorListActivity list = open(ExhibitorListActivity.class, "CONF_ID", "1001");
        ListView lv = list.findViewById(R.id.exhibitor_list);
        waitRows(lv, 10);
        EditText search = list.findViewById(R.id.filter_edit);
        // One exhibitor matches 制动. A term without hits must then empty the list, not keep the
        // earlier rows.
        search.setText("制动");
        list.findViewById(R.id.search_button).performClick();
        waitRows(lv, 1);
        assertTrue(texts(row(lv, 0)).startsWith("宁波远航制动系统有限公司\n"));
        search.setText("无此展商");
        list.findViewById(R.id.search_button).performClick();
        waitRows(lv, 0);

        // Conference 1004 has no exhibitors, and a refresh of its empty list must leave it at 0
        // rows.
        ExhibitorListActivity none = open(ExhibitorListActivity.class, "CONF_ID", "1004");
        ListView empty = none.findViewById(R.id.exhibitor_list);
        // The loading dialog closing marks the first load as over before the refresh starts.
        waitUntil("the first load", () -> !ShadowDialog.getLatestDialog().isShowing());
        SubPages.refresh(empty);
        assertEquals(0, rows(empty));
    }

    /** After failed first loads, a failed refresh of the list says so again, and the exhibitor's comment count opens its comments. */
    @Test
    public void failedFirstLoads() {
        System.setProperty("stub.fail", "getEntList");
        ListView lv = open(ExhibitorListActivity.class, "CONF_ID", "1001").findViewById(R.id.exhibitor_list);
        waitUntil("the failed load", () -> SubPages.toast().equals("获取数据失败"));
        // Resetting the toasts makes the next wait see a toast from the refresh, not the one left
        // by the first load.
        ShadowToast.reset();
        SubPages.pull(lv);
        waitUntil("the failed refresh", () -> SubPages.toast().equals("获取数据失败"));
        // Even with the detail's own request failing, the comment count still starts
        // CommetActivity.
        System.setProperty("stub.fail", "getExhibitorContent");
        ExhibitorsInfoActivity info = open(ExhibitorsInfoActivity.class, "CONF_ID", "1001", "ENT_ID", "2001");
        waitUntil("the failed detail", () -> !ShadowDialog.getLatestDialog().isShowing());
        info.findViewById(R.id.text_comment_num).performClick();
        assertEquals(CommetActivity.class.getName(), nextStarted(info).getComponent().getClassName());
    }
}
