/*
 * Parses plugin-menu, client-menu and ID-card JSON and serializes it back. Several fields are
 * joined with "|" so that one assertEquals checks them together.
 */
package com.ralreno.oncon.data;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat plugin menu, client menu and ID-card data: parse and serialize. */
@RunWith(RobolectricTestRunner.class)
public class BizFuncDataTest {

    @Test
    public void pluginAndClientMenusParse() throws Exception {
        BizFuncData d = new BizFuncData();
        d.parseFromJsonA(new JSONObject("{\"appId\":\"a9\",\"loadUrl\":\"u\",\"sort\":10,\"roomType\":\"0\"}"));
        // The JSON has no install URL, and the trailing empty segment shows install_url comes out
        // as an empty string rather than null.
        assertEquals("a9|u|10|0|", d.appid + "|" + d.load_url + "|" + d.sort + "|" + d.roomType + "|" + d.install_url);

        ClientMenuData m = new ClientMenuData();
        // pid is given as the string "5" and sort as the number 3, yet both read back as ints.
        // isLeaf uses the Chinese word for yes.
        m.parseFromJson(new JSONObject("{\"pid\":\"5\",\"sort\":3,\"isLeaf\":\"是\",\"menuVal\":\"oncon://x\"}"));
        assertEquals(5, m.pid);
        assertEquals(3, m.sort);
        assertTrue(m.isLeaf() && m.hasMenuVal());
        // Parsing again with only isLeaf set to the Chinese word for no makes both checks false.
        // The second parse therefore does not keep the earlier menuVal.
        m.parseFromJson(new JSONObject("{\"isLeaf\":\"否\"}"));
        assertFalse(m.isLeaf() || m.hasMenuVal());
    }

    @Test
    public void idCardRoundTripsAndMapsToTheScriptKeys() throws Exception {
        IDCard c = new IDCard();
        c.parseFromJSON(new JSONObject("{\"name\":\"Wang\",\"gender\":\"M\",\"address\":\"1 Road\",\"citizenIDNo\":\"1101\"}"));
        IDCard back = new IDCard();
        back.parseFromJSON(c.toJSON());
        // A round trip through toJSON keeps the name and ID number, while the missing validPeriod
        // becomes an empty string.
        assertEquals("Wang|1101|", back.name + "|" + back.citizenIDNo + "|" + back.validPeriod);
        JSONObject js = c.toJSON4JS();
        // toJSON4JS renames the fields to the id* keys and adds status "1".
        assertEquals("1101|Wang|1 Road|M|1", js.getString("idNum") + "|" + js.getString("idName") + "|"
                + js.getString("idAddress") + "|" + js.getString("idSex") + "|" + js.getString("status"));
    }
}
