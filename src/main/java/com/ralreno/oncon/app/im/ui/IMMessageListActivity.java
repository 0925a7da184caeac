/*
 * Shows one conversation and sends messages into it. onCreate reads the thread id, binds the
 * views, registers this screen with ImData and the connection, and starts loadMessages, which
 * reads the history on a worker thread and swaps it into messages on the UI thread. Incoming
 * messages, stored-data events and send-status reports are all applied on the UI thread through
 * addMessage or statusChanged, which keep messages in step with the adapter that holds the same
 * list. Text, picked pictures and files are sent from worker threads through OnconIMCore and shown
 * through showSent. Subclasses adjust the screen through getChatType, canSend, getChatTitle,
 * onAtTyped and onMessagesShown.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketPersonActivity;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BottomBarHelper;
import unnamed.ChatKind;
import unnamed.ChatListHost;
import unnamed.ChatPageHost;
import unnamed.ClipboardHelper;
import unnamed.FileUtil;
import unnamed.ImData;
import unnamed.ImManager;
import unnamed.MessageListAdapter;
import unnamed.MessageNotifier;

/**
 * 单聊界面：extra "data" 为对方 id（"unreadMsgCount" 为进入时的未读数）。
 * 显示会话消息，收到新消息和状态变化时刷新，输入框发送文字消息，图片和文件由系统选取后发送；长按菜单可引用、多选复制。
 * 群聊、批量和系统消息界面是它的子类。
 */
public class IMMessageListActivity extends BaseActivity implements ChatPageHost, ChatListHost,
        ImData.ChatMessageListener, ImData.MessageDeleteListener, ImData.DataChangeListener, SIXmppSendMessageListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the member picker, the
     * picture picker and the file picker apart by them.
     */
    public static final int REQUEST_AT_MEMBER = 10001;
    public static final int REQUEST_PICTURE = 10002;
    public static final int REQUEST_FILE = 10003;

    /**
     * Never null after onCreate: a missing "data" extra becomes the empty string.
     */
    public String chatId = "";
    public int unreadMsgCount = 0;
    /**
     * The adapter is built over this same list object, so every change here is followed by
     * notifyDataSetChanged.
     */
    public ArrayList<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();
    public MessageListAdapter adapter;
    public TitleView titleView;
    public IMMessageListView listView;
    public EditText inputView;
    public TextView quoteView;
    public View inputBar;
    public View selectBar;
    /**
     * Held until the next send, which passes it to the core as the quote, or until the quote
     * preview is tapped.
     */
    public SIXmppMessage quotedMessage;

    public ChatKind.ChatType getChatType() {
        return ChatKind.ChatType.P2P;
    }

    public SIXmppThreadInfo.Type getThreadType() {
        // The ChatType constant's ordinal picks the SIXmppThreadInfo.Type constant at the same
        // position, so the two enums must list matching kinds in the same order.
        return SIXmppThreadInfo.Type.values()[getChatType().ordinal()];
    }

    /** 系统消息等只读会话不显示输入框 */
    public boolean canSend() {
        return true;
    }

    public String getChatTitle() {
        try {
            // Any failure in the contact lookup is logged, and the raw id is used as the title.
            String name = ImData.getInstance().getUserManager().getContactName(chatId);
            return TextUtils.isEmpty(name) ? chatId : name;
        } catch (Throwable e) {
            Log.error(e);
            return chatId;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_message_list);
        chatId = getIntent().getStringExtra("data");
        if (chatId == null) {
            chatId = "";
        }
        unreadMsgCount = getIntent().getIntExtra("unreadMsgCount", 0);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(getChatTitle());
        listView = (IMMessageListView) findViewById(R.id.chat_list);
        inputView = (EditText) findViewById(R.id.chat_input);
        quoteView = (TextView) findViewById(R.id.chat_quote);
        inputBar = findViewById(R.id.chat_input_bar);
        selectBar = findViewById(R.id.chat_select_bar);
        // Read-only conversations hide the whole input bar, so none of the send buttons can be
        // reached.
        inputBar.setVisibility(canSend() ? View.VISIBLE : View.GONE);
        findViewById(R.id.chat_send).setOnClickListener(this);
        findViewById(R.id.chat_packet).setOnClickListener(this);
        findViewById(R.id.chat_picture).setOnClickListener(this);
        findViewById(R.id.chat_file).setOnClickListener(this);
        findViewById(R.id.chat_select_copy).setOnClickListener(this);
        findViewById(R.id.chat_select_cancel).setOnClickListener(this);
        quoteView.setOnClickListener(this);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A typed "@" in a group chat opens the member picker.
                if (count == 1 && s.charAt(start) == '@') {
                    onAtTyped();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The adapter receives the title at creation, so a title that changes later is not passed
        // on to it.
        adapter = new MessageListAdapter(this, new BottomBarHelper(this), chatId, getChatTitle(), messages, getChatType());
        listView.setAdapter(adapter);

        // Each listener added here is removed in onDestroy; without that, ImData and the
        // connection would keep calling into a finished screen.
        ImData.getInstance().addChatMessageListener(this);
        ImData.getInstance().addMessageDeleteListener(this);
        ImData.getInstance().addDataChangeListener(this);
        try {
            ImManager.getInstance().getConnection().addSendMessageListener(this);
        } catch (Throwable e) {
            Log.error(e);
        }
        // The first load starts only after the listeners are registered, so messages that arrive
        // during the load are caught by addMessage's buffer.
        loadMessages();
    }

    /** Group chats open the @-member picker; one-to-one chats do nothing. */
    public void onAtTyped() {
    }

    /** Messages shown while a load runs: the loaded history may have been read before them. */
    private ArrayList<SIXmppMessage> arrivedWhileLoading;

    public void loadMessages() {
        final ArrayList<SIXmppMessage> arrivedList = new ArrayList<SIXmppMessage>();
        // Each load makes a new list that is both a token and a buffer; a later load replaces the
        // field, which marks earlier loads as outdated.
        arrivedWhileLoading = arrivedList;
        new Thread() {
            @Override
            public void run() {
                final ArrayList<SIXmppMessage> loaded = new ArrayList<SIXmppMessage>();
                try {
                    // A history read that throws is logged and treated as empty, so the screen
                    // still clears and re-applies the messages that arrived meanwhile.
                    ArrayList<SIXmppMessage> list = ImData.getInstance().getThreadMessages(chatId);
                    if (list != null) {
                        loaded.addAll(list);
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped when a newer load has started. For example, a
                        // delete starts a second load before the first returns; the first result
                        // sees the second load's list in the field and returns without touching
                        // messages.
                        if (arrivedWhileLoading != arrivedList) {
                            return;
                        }
                        messages.clear();
                        messages.addAll(loaded);
                        ArrayList<SIXmppMessage> arrived = arrivedWhileLoading;
                        // The field is cleared before the replay, because addMessage appends to
                        // any non-null buffer and would grow the list that this loop is walking.
                        arrivedWhileLoading = null;
                        for (int i = 0; arrived != null && i < arrived.size(); i++) {
                            // Messages shown during the load are added again after the clear;
                            // addMessage skips any whose id the loaded history already holds.
                            addMessage(arrived.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        // The list scrolls to the newest message; max keeps the position at 0 when
                        // the history is empty.
                        listView.setSelection(Math.max(0, messages.size() - 1));
                        onMessagesShown();
                    }
                });
            }
        }.start();
    }

    /** Called once the loaded messages are shown. */
    public void onMessagesShown() {
    }

    /**
     * True only between onResume and onPause, so a message that arrives while the screen is hidden
     * keeps its unread state and notification.
     */
    private boolean resumed;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        markRead();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    private void markRead() {
        // Both the thread's unread state and its notification are cleared, for this chatId only.
        MessageNotifier.getInstance().markThreadRead(chatId);
        MessageNotifier.getInstance().cancelNotification(chatId);
    }

    @Override
    public void onClick(View v) {
        // The base class runs first, so its own handling of shared title controls happens before
        // these branches.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.chat_send) {
            sendText();
        } else if (id == R.id.chat_packet) {
            // 发红包: the group form for group chats, the one-to-one form otherwise
            startActivity(new Intent(this, getChatType() == ChatKind.ChatType.GROUP ? LuckyPacketGroupActivity.class
                    : LuckyPacketPersonActivity.class).putExtra("data", chatId));
        } else if (id == R.id.chat_picture || id == R.id.chat_file) {
            // the system picker; the picked content is sent in onActivityResult
            boolean picture = id == R.id.chat_picture;
            // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream, which
            // sendPicked needs in order to copy it.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(picture ? "image/*" : "*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), picture ? REQUEST_PICTURE : REQUEST_FILE);
        } else if (id == R.id.chat_quote) {
            // A tap on the quote preview drops the pending quote.
            quotedMessage = null;
            quoteView.setVisibility(View.GONE);
        } else if (id == R.id.chat_select_copy) {
            copySelected();
        } else if (id == R.id.chat_select_cancel) {
            leaveSelectMode();
        }
    }

    public void sendText() {
        final String text = inputView.getText().toString();
        // Whitespace-only input is not sent, but other text is sent untrimmed, with its
        // surrounding spaces.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // The input and the quote are cleared at once on the UI thread. If the send later throws,
        // the error is only logged, nothing is shown, and the typed text is gone.
        inputView.setText("");
        final SIXmppMessage quote = quotedMessage;
        quotedMessage = null;
        quoteView.setVisibility(View.GONE);
        new Thread() {
            @Override
            public void run() {
                final SIXmppMessage sent;
                try {
                    // The core call runs on this worker thread, off the UI thread.
                    sent = OnconIMCore.getInstance().sendTextMessage(chatId, text, getThreadType(), quote);
                } catch (Throwable e) {
                    Log.error(e);
                    return;
                }
                showSent(sent);
            }
        }.start();
    }

    private void showSent(final SIXmppMessage sent) {
        if (sent == null) {
            // A null result from the core shows nothing and stores nothing.
            return;
        }
        // the thread list shows it as the thread's latest message
        ImData.getInstance().addMessage(chatId, sent);
        // showSent is called from worker threads, so the list change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addMessage(sent);
            }
        });
    }

    /** Copies the picked content to a file under its shown name, then sends it as a picture or a file (uploaded first). */
    public void sendPicked(final Uri uri, final boolean picture) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The last path segment is the fallback name; a non-null DISPLAY_NAME from the
                    // content provider replaces it.
                    String name = uri.getLastPathSegment();
                    Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst() && c.getString(0) != null) {
                            name = c.getString(0);
                        }
                        c.close();
                    }
                    // Each send gets its own directory named by the current time, so two picks
                    // with the same display name do not overwrite each other.
                    File dir = new File(getCacheDir(), "im_send/" + System.currentTimeMillis());
                    dir.mkdirs();
                    // getName keeps only the last part of the name, so a display name containing
                    // slashes still gives a file directly inside dir; a null name becomes "file".
                    File file = new File(dir, name == null ? "file" : new File(name).getName());
                    FileUtil.copy(getContentResolver().openInputStream(uri), file);
                    // The copy must finish before the send, because the core is given the local
                    // path.
                    showSent(picture ? OnconIMCore.getInstance().sendImageMessage(chatId, file.getPath(), false, getThreadType())
                            : OnconIMCore.getInstance().sendFileMessage(chatId, file.getPath(), getThreadType()));
                } catch (Throwable e) {
                    // Any failure, from the query through the copy to the send, is logged, and
                    // nothing is shown.
                    Log.error(e);
                }
            }
        }.start();
    }

    /** Adds the message unless one with its id is already shown, then scrolls to it. */
    public void addMessage(SIXmppMessage message) {
        // While a load runs, the message is both shown now and buffered, so the load's clear and
        // replay do not lose it.
        if (arrivedWhileLoading != null) {
            arrivedWhileLoading.add(message);
        }
        for (SIXmppMessage m : messages) {
            // A message with a known id is not added twice; the list is only redrawn. This happens
            // when the same message arrives through both onChatMessage and onDataChanged.
            if (m != null && TextUtils.equals(m.id, message.id)) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
        messages.add(message);
        adapter.notifyDataSetChanged();
        // A new message always scrolls the list to the end.
        listView.setSelection(messages.size() - 1);
    }

    @Override
    public void onChatMessage(final String threadId, final SIXmppMessage message) {
        // Events for other threads, and null messages, are ignored before anything is posted to
        // the UI thread.
        if (!TextUtils.equals(threadId, chatId) || message == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addMessage(message);
                // The thread is marked read only while this screen is in front.
                if (resumed) {
                    markRead();
                }
            }
        });
    }

    /** ImData tells of a thread's change, e.g. a message it stored: the one it appended last is shown. */
    @Override
    public void onDataChanged(String eventID) {
        // Only events whose id equals this thread's id are handled; any other event gives null and
        // does nothing.
        ChatKind kind = TextUtils.equals(eventID, chatId) ? ImData.getInstance().getThreadMap().get(chatId) : null;
        if (kind != null) {
            // The thread's list is read under a lock on the ChatKind, so its size and last element
            // are read together.
            synchronized (kind) {
                List<SIXmppMessage> list = kind.getMessages();
                // An empty thread passes null, and onChatMessage then returns without doing
                // anything.
                onChatMessage(chatId, list.isEmpty() ? null : list.get(list.size() - 1));
            }
        }
    }

    @Override
    public void onMessageDeleted(String threadID, String messageId) {
        if (TextUtils.equals(threadID, chatId)) {
            // A deleted message is removed by reloading the whole history, not by removing it from
            // the shown list.
            loadMessages();
        }
    }

    @Override
    public void onThreadCleared(String threadID) {
        if (TextUtils.equals(threadID, chatId)) {
            // A cleared thread is reloaded in the same way, which leaves an empty list and scroll
            // position 0.
            loadMessages();
        }
    }

    @Override
    public void statusChanged(SIXmppMessage message, String code, String info) {
        ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
        // A null message leads to an empty list, so the shared path below only redraws.
        if (message != null) {
            list.add(message);
        }
        statusChanged(list);
    }

    /** The core reports changed messages as copies read from the history: they replace the shown ones. */
    @Override
    public void statusChanged(final List<SIXmppMessage> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (SIXmppMessage changed : list) {
                    for (int i = 0; changed != null && i < messages.size(); i++) {
                        if (messages.get(i) != null && TextUtils.equals(messages.get(i).id, changed.id)) {
                            // A copy without a quote takes over the shown message's quote, so a
                            // status update does not drop the quoted preview.
                            if (changed.quoteMsg == null) {
                                changed.quoteMsg = messages.get(i).quoteMsg;
                            }
                            // Every shown entry with the changed id is replaced by the copy, not
                            // patched field by field.
                            messages.set(i, changed);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCopyMore(int position) {
        // Select mode starts with the long-pressed row and swaps the input bar for the copy and
        // cancel bar.
        adapter.setSelectMode(true, position);
        inputBar.setVisibility(View.GONE);
        selectBar.setVisibility(View.VISIBLE);
    }

    private void copySelected() {
        StringBuilder sb = new StringBuilder();
        for (SIXmppMessage m : messages) {
            // Only selected text messages are copied, in list order and joined by newlines. For
            // example, selected "hi", a picture and "ok" copy as "hi\nok".
            if (adapter.selectedMessages.containsKey(m.id) && m.contentType == SIXmppMessage.ContentType.TYPE_TEXT) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(m.textContent);
            }
        }
        // Select mode is left after copying, even when nothing textual was selected and an empty
        // string was copied.
        ClipboardHelper.copy(this, sb.toString());
        leaveSelectMode();
    }

    private void leaveSelectMode() {
        adapter.selectedMessages.clear();
        adapter.setSelectMode(false, 0);
        selectBar.setVisibility(View.GONE);
        // The input bar comes back only for conversations that allow sending.
        inputBar.setVisibility(canSend() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onQuoted(String action, int position, SIXmppMessage message) {
        // Read-only conversations ignore the quote action.
        if (message == null || !canSend()) {
            return;
        }
        quotedMessage = message;
        // Non-text messages are previewed as their content type's constant name in square
        // brackets.
        String text = message.contentType == SIXmppMessage.ContentType.TYPE_TEXT ? message.textContent
                : "[" + message.contentType.name() + "]";
        quoteView.setText(text);
        quoteView.setVisibility(View.VISIBLE);
        inputView.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked item needs both RESULT_OK and a URI; a cancelled pick sends nothing.
        if ((requestCode == REQUEST_PICTURE || requestCode == REQUEST_FILE) && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            sendPicked(data.getData(), requestCode == REQUEST_PICTURE);
        }
        if (requestCode == REQUEST_AT_MEMBER && data != null && data.hasExtra("atData")) {
            AtData atData = (AtData) data.getSerializableExtra("atData");
            if (atData != null) {
                // The picker was opened by a typed "@"; it is replaced by "@name ".
                int cursor = inputView.getSelectionStart();
                Editable text = inputView.getText();
                // When no cursor exists, getSelectionStart gives -1, so start and cursor both
                // clamp to 0 and the name is inserted at the front. With "hi @" and the cursor at
                // 4, start is 3 and the "@" is replaced.
                int start = cursor > 0 && text.charAt(cursor - 1) == '@' ? cursor - 1 : cursor;
                text.replace(Math.max(0, start), Math.max(0, cursor), atData.memberName);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The singletons are only touched if they still exist.
        if (ImData.hasInstance()) {
            ImData.getInstance().removeChatMessageListener(this);
            ImData.getInstance().removeMessageDeleteListener(this);
            ImData.getInstance().removeDataChangeListener(this);
        }
        try {
            if (ImManager.hasInstance()) {
                ImManager.getInstance().getConnection().removeSendMessageListener(this);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        if (adapter != null) {
            // Only runs if onCreate got as far as creating the adapter.
            adapter.releaseHelpers();
        }
        super.onDestroy();
    }
}
