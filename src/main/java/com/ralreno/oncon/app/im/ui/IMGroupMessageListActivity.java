/*
 * A group-chat screen built on IMMessageListActivity. It reports the chat as GROUP, titles the
 * page with the group's display name, opens group settings from the title's right button, and
 * opens the member picker when "@" is typed; the base class's onActivityResult inserts the picked
 * name. Each time the loaded messages are shown, and on every resume, it asks the server about the
 * read state of its own sent messages and redraws the list when an answer arrives.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReadMessageListener;
import com.ralreno.oncon.api.core.im.manager.MsgManager;

import java.util.ArrayList;

import unnamed.ChatKind;
import unnamed.GroupEntity;
import unnamed.ImData;

/**
 * 群聊界面：extra "data" 为群 id。输入 "@" 时打开群成员选择（IMGroupMemberListActivity），
 * 选中的 "@名字 " 插入输入框。标题右侧的“设置”打开群设置（IMGroupHostSetActivity）。
 */
public class IMGroupMessageListActivity extends IMMessageListActivity {

    @Override
    public ChatKind.ChatType getChatType() {
        // The base getThreadType maps this constant by ordinal, so group messages are sent with
        // the thread type at GROUP's position.
        return ChatKind.ChatType.GROUP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right title text is what the settings branch of onClick reacts to.
        titleView.setRightValue(getString(R.string.setting));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_right) {
            // The group settings screen takes the group id under "groupId", not the "data" key
            // this screen is opened with.
            startActivity(new Intent(this, IMGroupHostSetActivity.class).putExtra("groupId", chatId));
        }
    }

    @Override
    public String getChatTitle() {
        GroupEntity group = ImData.getInstance().getGroupInfo(chatId);
        if (group == null || TextUtils.isEmpty(group.getDisplayName())) {
            // A group that is unknown or has no display name is titled by its raw id.
            return chatId;
        }
        return group.getDisplayName();
    }

    @Override
    public void onAtTyped() {
        Intent intent = new Intent(this, IMGroupMemberListActivity.class);
        intent.putExtra("groupId", chatId);
        // The "from" extra tells the member picker it was opened from a chat input, so its result
        // comes back under REQUEST_AT_MEMBER.
        intent.putExtra("from", "from_group_message");
        startActivityForResult(intent, REQUEST_AT_MEMBER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the asynchronous load has usually not finished, so this pass may see
        // an empty list; loadMessages calls onMessagesShown again once the history is in place.
        onMessagesShown();
    }

    /**
     * Asks who has not read the own messages: their rows show the count and urge those members.
     * A message read by all stays so, and is not asked again.
     */
    @Override
    public void onMessagesShown() {
        // The loop walks a copy so that changes to messages while it runs cannot break the
        // iteration. Only own sent messages not yet in STATUS_READED are asked about. Each answer
        // redraws the adapter on the UI thread, because the listener may be called from another
        // thread.
        for (SIXmppMessage m : new ArrayList<SIXmppMessage>(messages)) {
            if (m != null && m.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE
                    && m.status != SIXmppMessage.SendStatus.STATUS_READED) {
                MsgManager.getInstance().getMessageReadids(chatId, m, new SIXmppReadMessageListener() {
                    @Override
                    public void readMessage(String roomJID, SIXmppMessage message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }
    }
}
