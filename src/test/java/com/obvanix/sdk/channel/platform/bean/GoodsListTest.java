/*
 * Checks a round trip of the goods list: JSON text is parsed into GoodsItem beans by
 * GoodsList.toJsonBean, then GoodsList.toString writes the beans back and the output is read again
 * as a JSONArray to check field types and values.
 */
package com.obvanix.sdk.channel.platform.bean;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {

    /**
     * The second item carries only name, number and id, so parsing is expected to keep just the
     * first item.
     */
    private static final String GOODS = "[{\"goods_name\":\"Gems\",\"goods_number\":\"60\",\"goods_id\":\"g1\","
            + "\"goods_register_id\":\"r1\",\"goods_price\":6.0,\"goods_describe\":\"60 gems\",\"goods_icon\":\"\",\"type\":0},"
            + "{\"goods_name\":\"Pack\",\"goods_number\":\"1\",\"goods_id\":\"g2\"}]";

    @Test
    public void parseStopsAtTheFirstIncompleteItemAndWritesNumbersAsIntegers() throws Exception {
        List<GoodsItem> items = GoodsList.toJsonBean(GOODS);
        assertEquals(1, items.size());
        JSONArray out = new JSONArray(new GoodsList(items).toString());
        // assertEquals compares the boxed Integer 60 with the stored value, so the "60" read as a
        // string must be written back as an integer; a String or Long here would fail.
        assertEquals(60, out.getJSONObject(0).get("goods_number"));
        assertEquals("60 gems", out.getJSONObject(0).getString("goods_describe"));
    }
}
