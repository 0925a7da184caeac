/*
 * Runs raw SQL through the YXDB Weex module: an INSERT with bound parameters, a SELECT that reads
 * the row back, and two statements on missing tables that must answer status "0".
 */
package com.ralreno.oncon.weex.module;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YXDBTest {

    @Test
    public void sqlRunsOnTheAccountDatabaseWithBoundParameters() {
        WeexHost host = new WeexHost("13708000102");
        // The content value it's holds a quote; passing it as a bound parameter keeps the SQL text
        // valid.
        assertEquals("1", ((JSONObject) host.call("YXDB", "executeSqlForParams", "{appid:'todo',sql:'INSERT INTO "
                + "app_form_bg(appid,fncode,itemid,content) VALUES(?,?,?,?)',parameter:['todo','F9','i1',\"it's\"]}"))
                .getString("status"));
        JSONObject res = (JSONObject) host.call("YXDB", "executeQuerySqlForParams",
                "{appid:'todo',sql:'SELECT content,status FROM app_form_bg WHERE fncode=?',parameter:['F9']}");
        assertEquals("1", res.getString("status"));
        // status is not in the INSERT yet reads "1"; rows come back as objects keyed by column
        // name, with string values.
        assertEquals("[{\"content\":\"it's\",\"status\":\"1\"}]", res.getJSONArray("data").toJSONString());

        // A failing statement answers status "0" instead of raising.
        assertEquals("0", ((JSONObject) host.call("YXDB", "executeQuerySqlForParams",
                "{sql:'SELECT * FROM no_such_table'}")).getString("status"));
        assertEquals("0", ((JSONObject) host.call("YXDB", "executeSqlForParams",
                "{sql:'DROP TABLE nothing_here'}")).getString("status"));
    }
}
