package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ChatTestSupport.*;

import android.app.*;
import android.content.*;
import android.view.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.api.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.server.*;

@RunWith(RobolectricTestRunner.class)
public class MsgUrgeActivityTest {

    @Test
    public void urgeByCallFromTheUnreadTip() throws Exception {
        Servers s = login();
        String peerId = "13706000005";
        s.http.addUser(peerId, "123456", "Ui Five");
        peer(s, peerId);
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", peerId)).setup().get();
        chat.inputView.setText("please answer");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> chat.messages.size() == 1 && chat.messages.get(0).status == SIXmppMessage.SendStatus.STATUS_ARRIVED);

        chat.adapter.getView(0, null, chat.listView).findViewById(R.id.msgtip).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        MsgUrgeActivity urge = Robolectric.buildActivity(MsgUrgeActivity.class, opened.intent).setup().get();
        assertEquals(peerId, urge.memberView.getText().toString());
        urge.findViewById(R.id.noti_type).performClick();
        urge.callRadio.performClick();
        assertEquals(urge.getString(R.string.urge_type_call), urge.typeView.getText().toString());
        urge.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(urge::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(urge).getResultCode());
        List<?> receivers = (List<?>) shadowOf(urge).getResultIntent().getSerializableExtra("receivers");
        assertEquals(peerId, ((String[]) receivers.get(0))[0]);
        List<Map<String, Object>> notices = s.http.store().urgentNotices;
        Map<String, Object> notice = notices.get(notices.size() - 1);
        assertEquals("1", notice.get("notifytype"));
        assertEquals(chat.messages.get(0).id, notice.get("msgid"));
        assertEquals(List.of(peerId), notice.get("to"));
        // the urged message loses its tip
        waitFor(() -> chat.messages.get(0).urgestatus == SIXmppMessage.UrgeStatus.URGE);
        assertEquals(View.GONE, chat.adapter.getView(0, null, chat.listView).findViewById(R.id.msgtip).getVisibility());
    }
}
