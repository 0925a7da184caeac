/*
 * Batch chat screen that reuses the one-to-one message list and changes only the chat type it
 * reports, which is BATCH.
 */
package com.ralreno.oncon.app.im.ui;

import unnamed.ChatKind;

/**
 * 群发（批量）会话界面：extra "data" 为批量会话 id
 */
public class IMBatchMessageListActivity extends IMMessageListActivity {

    @Override
    public ChatKind.ChatType getChatType() {
        return ChatKind.ChatType.BATCH;
    }
}
