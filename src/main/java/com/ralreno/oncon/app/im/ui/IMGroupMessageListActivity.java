package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.text.TextUtils;

import unnamed.ChatKind;
import unnamed.GroupEntity;
import unnamed.ImData;

/**
 * 群聊界面：extra "data" 为群 id。输入 "@" 时打开群成员选择（IMGroupMemberListActivity），
 * 选中的 "@名字 " 插入输入框。
 */
public class IMGroupMessageListActivity extends IMMessageListActivity {

    @Override
    public ChatKind.ChatType getChatType() {
        return ChatKind.ChatType.GROUP;
    }

    @Override
    public String getChatTitle() {
        GroupEntity group = ImData.getInstance().getGroupInfo(chatId);
        if (group == null || TextUtils.isEmpty(group.getDisplayName())) {
            return chatId;
        }
        return group.getDisplayName();
    }

    @Override
    public void onAtTyped() {
        Intent intent = new Intent(this, IMGroupMemberListActivity.class);
        intent.putExtra("groupId", chatId);
        intent.putExtra("from", "from_group_message");
        startActivityForResult(intent, REQUEST_AT_MEMBER);
    }
}
