/*
 * Runs GsonUtil.format and toMap on literal JSON strings and checks the sections, rows and values
 * they return.
 */
package com.cn.brivofen.convention.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cn.brivofen.convention.activity.utils.GsonUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The reply parser every screen uses: sections in the server's order, rows as HashMaps of strings. */
public class GsonUtilTest {

    @Test
    public void sectionsKeepOrderAndRowsAreHashMapsOfStrings() {
        // The value 3 comes back as the string "3" and null as the empty string; an empty array
        // stays an empty section, and an object section gives a one-row list.
        List<GsonUtil.Item> items = GsonUtil.format("{\"展商新闻\":[{\"TITLE\":\"t\",\"NUM\":3,\"SOURCE\":null}],"
                + "\"展会动态\":[],\"NUM\":{\"NUM\":\"12\"}}");
        List<String> names = new ArrayList<>();
        for (GsonUtil.Item item : items) {
            names.add(item.getName());
        }
        // Section names keep the JSON's order, not a sorted one.
        assertEquals(Arrays.asList("展商新闻", "展会动态", "NUM"), names);
        Object row = items.get(0).getAl().get(0);
        assertTrue(row instanceof HashMap);
        assertEquals("3", ((Map<?, ?>) row).get("NUM"));
        assertEquals("", ((Map<?, ?>) row).get("SOURCE"));
        assertEquals(0, items.get(1).getAl().size());
        assertEquals("12", items.get(2).getAl().get(0).get("NUM"));
    }

    /** A body that is no JSON object gives no sections and an empty map, which the screens treat as a failure. */
    @Test
    public void notAnObjectGivesNothing() {
        // A body that is HTML or a JSON array gives an empty list rather than throwing; toMap
        // gives an empty map for the empty string.
        assertEquals(0, GsonUtil.format("<html>502</html>").size());
        assertEquals(0, GsonUtil.format("[]").size());
        assertEquals(0, GsonUtil.toMap("").size());
        // toMap reads the top-level keys of an object.
        assertEquals("ok", GsonUtil.toMap("{\"MESSAGE\":\"ok\",\"NUM\":5}").get("MESSAGE"));
    }
}
