/*
 * Robolectric test for a location message from a peer. The message is an extended body with
 * coordinates, a title and an address. It must render as a LocationView and open LocQryActivity
 * when tapped. The map screen is checked for its marker, its camera and its navigation menu. Its
 * forward menu must send the same body back to the peer.
 */
package com.ralreno.oncon.app.loc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ChatTestSupport.*;

import android.app.*;
import android.content.*;
import android.widget.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.app.im.ui.*;
import com.ralreno.oncon.widget.*;
import java.util.*;
import org.jivesoftware.smack.tcp.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.server.*;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class LocQryActivityTest {
    private static final String PEER = "13706000008";
    /**
     * The same BODY string is later looked for among the peer's received bodies, so the forward
     * must resend it unchanged.
     */
    private static final String BODY = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=5|||content=Square"
            + "|||lon=116.397|||lat=39.908|||userimage=|||title=Square|||address=1 Chang'an Ave";

    /**
     * Clicks the entry in the sheet's itemLayout that is a TextView whose text equals title.
     */
    private static void tap(ActionSheet sheet, String title) {
        find(sheet.itemLayout, v -> v instanceof TextView && title.equals(((TextView) v).getText().toString())).performClick();
    }

    @Test
    public void locationBubbleOpensMapWithMarkerNavigationAndForward() throws Exception {
        Servers s = login();
        XMPPTCPConnection peer = peer(s, PEER);
        // got is read after the forward, so it is taken before anything is sent back to the peer.
        List<String> got = bodies(peer);
        send(s, peer, ME, BODY);
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", PEER)).setup().get();
        waitFor(() -> chat.messages.size() == 1);
        LocationView bubble = (LocationView) find(chat.adapter.getView(0, null, chat.listView), v -> v instanceof LocationView);
        assertEquals("Square", bubble.addrView.getText().toString());
        assertEquals("1 Chang'an Ave", bubble.addressView.getText().toString());
        // The clickable part of the bubble is found as the view that carries a tag_position tag.
        find(bubble, v -> v.getTag(R.id.tag_position) != null).performClick();

        LocQryActivity map = Robolectric.buildActivity(LocQryActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("Square", map.nameView.getText().toString());
        assertEquals("1 Chang'an Ave", map.addressView.getText().toString());
        // The map holds exactly one screen marker, and it is placed at BODY's lat and lon within
        // 0.01.
        assertEquals(List.of(map.marker), map.aMap.getMapScreenMarkers());
        assertEquals(39.908, map.marker.getPosition().latitude, 0.01);
        assertEquals(116.397, map.marker.getPosition().longitude, 0.01);
        // The camera target's latitude must equal locationInfo's exactly (delta 0).
        assertEquals(map.locationInfo.latitude, map.aMap.getCameraTarget().latitude, 0);

        map.findViewById(R.id.navigation).performClick();
        // Choosing the map app in the navigation sheet starts an intent restricted to that app's
        // package, with the location's latitude in its data.
        tap(map.mapMenu, map.getString(R.string.gaode_map));
        Intent nav = shadowOf(map).getNextStartedActivity();
        assertEquals(map.getString(R.string.gaode_map_packagename), nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().contains("lat=" + map.locationInfo.latitude));

        map.findViewById(R.id.common_title_TV_right).performClick();
        tap(map.transmitMenu, map.getString(R.string.msg_long_menu_transmit));
        // Forwarding through the transmit menu and picking PEER in the dialog must deliver BODY
        // back to the peer's connection.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), PEER);
        waitFor(() -> got.contains(BODY));
        assertTrue(got.contains(BODY));
    }
}
