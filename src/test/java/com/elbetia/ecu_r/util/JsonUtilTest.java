/*
 * Checks how JsonUtil turns JSON text into string maps: an array gives one map per element, a bare
 * object gives a one-element list, null gives an empty list, and text that is no array gives an
 * empty string array.
 */
package com.elbetia.ecu_r.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilTest {

    @Test
    public void parseRecordList_readsEveryRecordAsStrings() {
        List<Map<String, String>> list = JsonUtil.parseRecordList(
                "\n[{\"resultcode\":\"0\",\"username\":\"inst\"},{\"code\":1,\"data\":[{\"a\":\"0\"}],\"msg\":null}]");
        assertEquals(2, list.size());
        assertEquals("inst", list.get(0).get("username"));
        // The number 1 reads back as "1" and the JSON null of msg reads back as "", so callers can
        // treat both values as plain strings.
        assertEquals("1", list.get(1).get("code"));
        assertEquals("", list.get(1).get("msg"));
        // a nested value comes back as JSON text, which callers parse again
        assertEquals("a", JsonUtil.parseRecordList(list.get(1).get("data")).get(0).keySet().iterator().next());
    }

    @Test
    public void parseRecordList_wrapsABareObjectAndToleratesNothing() {
        assertEquals("0", JsonUtil.parseRecordList("{\"resultcode\":\"0\"}").get(0).get("resultcode"));
        assertTrue(JsonUtil.parseRecordList(null).isEmpty());
    }

    @Test
    public void parseStringArray_givesNothingForTextThatIsNoArray() {
        assertEquals(0, JsonUtil.parseStringArray("no array", "?").length);
    }
}
