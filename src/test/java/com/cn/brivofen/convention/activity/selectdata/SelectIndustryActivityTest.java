/*
 * Checks that the industry picker fills its tables from the shipped list only once, so a second
 * opening shows the same groups and counts.
 */
package com.cn.brivofen.convention.activity.selectdata;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cn.brivofen.convention.activity.AppTestSupport;
import com.cn.brivofen.convention.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectIndustryActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    /** The shipped industry list fills the empty tables once: opened again, the picker shows it unchanged. */
    @Test
    public void industryListIsFilledOnce() {
        // The first build fills the empty tables. A fill repeated on the second build would add
        // the rows again.
        Robolectric.buildActivity(SelectIndustryActivity.class).setup();
        SelectIndustryActivity picker = Robolectric.buildActivity(SelectIndustryActivity.class).setup().get();
        ExpandableListAdapter list = ((ExpandableListView) picker.findViewById(R.id.all)).getExpandableListAdapter();
        String shown = "";
        for (int g = 0; g < list.getGroupCount(); g++) {
            shown += list.getGroup(g) + ":" + list.getChildrenCount(g) + " ";
        }
        // Each group prints as name:child count, and the exact counts would reveal a repeated
        // fill.
        assertEquals("电子信息:4 汽车:3 机械制造:3 医疗健康:3 消费品:3 ", shown);
    }
}
