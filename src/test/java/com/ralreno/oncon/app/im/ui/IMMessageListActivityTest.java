package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static unnamed.ChatTestSupport.*;

import android.content.*;
import android.view.*;
import android.widget.*;
import com.ralreno.oncon.*;
import com.ralreno.oncon.api.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.jivesoftware.smack.tcp.*;
import stubs.server.*;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class IMMessageListActivityTest {

    @Test
    public void sendShowsRowAndItsArrivedStateAndTheReplyShowsLive() throws Exception {
        Servers s = login();
        XMPPTCPConnection peer = peer(s, "13706000003");
        IMMessageListActivity chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", "13706000003")).setup().get();
        chat.inputView.setText("hi three");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> chat.messages.size() == 1 && chat.messages.get(0).status == SIXmppMessage.SendStatus.STATUS_ARRIVED);
        assertEquals(SIXmppMessage.SendStatus.STATUS_ARRIVED, chat.messages.get(0).status);
        assertEquals("hi three", chat.messages.get(0).textContent);
        assertEquals("", chat.inputView.getText().toString());

        View row = chat.adapter.getView(0, null, chat.listView);
        assertEquals(View.GONE, row.findViewById(R.id.loadingstatus).getVisibility());
        TextView status = row.findViewById(R.id.sendstatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(chat.getString(R.string.msg_status_unread), status.getText().toString());
        // the thread list shows it as the thread's latest message
        assertEquals("hi three", ImData.getInstance().getThreadMap().get("13706000003").getLatestMessage().textContent);

        send(s, peer, ME, "hi back");
        waitFor(() -> chat.messages.size() == 2);
        assertEquals("hi back", chat.messages.get(1).textContent);
    }
}
