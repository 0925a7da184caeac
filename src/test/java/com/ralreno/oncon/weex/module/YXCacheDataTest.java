/*
 * Exercises the YXCacheData Weex module through WeexHost: each call sends a JSON request string
 * plus a generated callback id, and what the test checks is the parsed callback answer. It saves
 * three drafts of form F1, then pages, looks up, lists and deletes them, and checks that a delete
 * of everything in F1 leaves a second form's draft alone. The steps share the drafts saved so far,
 * so their order matters: each index list depends on the saves and deletes before it.
 */
package com.ralreno.oncon.weex.module;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YXCacheDataTest {

    @Test
    public void draftsAreSavedListedAndDeletedAsThePageAsks() {
        // No other test in these files uses this session mobile.
        WeexHost host = new WeexHost("13708000101");
        for (String id : new String[]{"d1", "d2", "d3"}) {
            // Status "1" answers a newly stored draft; d1, d2 and d3 are saved in that order,
            // which is the order the index lists show later.
            assertEquals("1", status(host.call("YXCacheData", "saveLCacheitemForParams",
                    "{appid:'todo',fncode:'F1',itemid:'" + id + "',title:'t',content:'c-" + id + "',attachment:''}")));
        }
        // the same item again: "2" exists
        assertEquals("2", status(host.call("YXCacheData", "saveLCacheitemForParams", "{fncode:'F1',itemid:'d1'}")));

        // page 2 of size 2, status "0" = all
        JSONObject page = (JSONObject) host.call("YXCacheData", "selectLCacheListForParams",
                "{fncode:'F1',itemstatuslist:['0'],itemseq:2,itemnum:2}");
        // The answer holds two items starting at d2, the second of the three saved, so the page
        // runs d2, d3.
        assertEquals(2, page.getIntValue("itemnum"));
        assertEquals("d2", page.getJSONArray("itemlist").getJSONObject(0).getString("itemid"));
        assertEquals("c-d3", page.getJSONArray("itemlist").getJSONObject(1).getString("content"));
        // A saved draft reports itemstatus 1, which is why the "1" filter further down lists all
        // three.
        assertEquals(1, page.getJSONArray("itemlist").getJSONObject(1).getIntValue("itemstatus"));
        JSONObject defs = (JSONObject) host.call("YXCacheData", "selectLCachedefForParams",
                "{fncode:'F1',itemidlist:['d3','nope']}");
        // Only ids that exist come back: 'nope' is dropped, leaving the single definition for d3.
        assertEquals(1, defs.getJSONArray("itemlist").size());
        // index returns item ids in save order for the given status filter.
        assertEquals(Arrays.asList("d1", "d2", "d3"), index(host, "1"));

        assertEquals("1", status(host.call("YXCacheData", "deleteLCacheForParams", "{fncode:'F1',itemid:'d2'}")));
        // After d2 is deleted, the "0" filter lists the two drafts left, still in save order.
        assertEquals(Arrays.asList("d1", "d3"), index(host, "0"));
        // a draft of another form
        assertEquals("1", status(host.call("YXCacheData", "saveLCacheitemForParams",
                "{fncode:'F2',itemid:'e1',content:'c-e1',attachment:''}")));
        // A delete given fncode and a status list, but no itemid, removes every F1 draft the list
        // matches.
        assertEquals("1", status(host.call("YXCacheData", "deleteLCacheForParams", "{fncode:'F1',itemstatuslist:['0']}")));
        assertEquals(Arrays.asList(), index(host, "0"));
        // deleting all of F1 keeps the other form's draft
        assertEquals(Arrays.asList("e1"), ((JSONObject) host.call("YXCacheData", "selectLCacheindexForParams",
                "{fncode:'F2',itemstatuslist:['0']}")).getJSONArray("itemlist"));
        // a request that is not JSON answers "0"
        assertEquals("0", status(host.call("YXCacheData", "selectLCacheListForParams", "not json")));
    }

    private static Object index(WeexHost host, String status) {
        return ((JSONObject) host.call("YXCacheData", "selectLCacheindexForParams",
                "{fncode:'F1',itemstatuslist:['" + status + "']}")).getJSONArray("itemlist");
    }

    private static String status(Object res) {
        return ((JSONObject) res).getString("status");
    }
}
