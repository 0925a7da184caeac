/*
 * Builds and shows a long-press menu for a chat message, then runs the action the user picks.
 * onLongClick reads the row position from the pressed view and decides whether recall is offered,
 * which needs a sent message in a non-batch chat no more than one hour old. It then picks the menu
 * entries from the message's content type. showMenu hands those entries and a selection listener
 * to the lazily created popup, and positionPopup places it above or below the view. A choice flows
 * through handleAction to copy, delete, collect, forward, recall, translate, copy-more or quote.
 * Translation runs on a background thread and reports back through uiHandler, which passes the
 * updated message to the update listener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.data.MyCollData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageActions implements View.OnLongClickListener {

    /**
     * Cast to BaseActivity for toasts, the progress dialog and runOnUiThread, so it must be a
     * BaseActivity when those paths run.
     */
    public Context context;

    /**
     * Indexed by the R.id.tag_position value of the pressed view, and the same index is read again
     * when an action is picked, so the list must not shift between the press and the choice.
     */
    public List<SIXmppMessage> messages;
    public String chatId;
    /**
     * A BATCH chat never offers recall.
     */
    public ChatKind.ChatType mode;
    /**
     * Receives each message changed by translation; dispose sets it to null so later results are
     * dropped.
     */
    public MessageUpdateListener callback;
    public MessagePopup popup;

    public ChatPageHost copyMoreCallback;
    public ChatListHost quoteCallback;

    /**
     * Static, so one monitor is shared by every instance; it guards the lazy creation of
     * collectionStore and popup.
     */
    public static final Object lock = new Object();
    /**
     * Rebuilt on every long press, and the popup is given this same list.
     */
    public List<MenuItem> menuItems;

    public CollectionStore collectionStore;

    /**
     * Recomputed at the start of every long press, so it only describes the last message pressed.
     */
    public boolean canRepeal = false;

    /**
     * The menu list starts empty, and the popup and collection store are created on first use.
     */
    public ChatMessageActions(Context context, List<SIXmppMessage> messages, String chatId,
                              ChatKind.ChatType mode, MessageUpdateListener callback,
                              ChatPageHost copyMoreCallback, ChatListHost quoteCallback) {
        this.context = context;
        this.messages = messages;
        this.chatId = chatId;
        this.mode = mode;
        this.callback = callback;
        this.copyMoreCallback = copyMoreCallback;
        this.quoteCallback = quoteCallback;

        menuItems = new ArrayList<>();
    }

    /**
     * Stops without a toast if any stored collection already has this message id, so the same
     * message is never stored twice.
     */
    private void collectMessage(SIXmppMessage message) {
        boolean isGroup = ImData.getInstance().isGroupThread(chatId);
        List<MyCollData> collections = getCollectionStore().getAll();
        for (MyCollData data : collections) {
            if (data.id.equals(message.id)) {
                return;
            }
        }

        getCollectionStore().addCollection(chatId, isGroup, message);

        ((BaseActivity) context).toastToMessage(R.string.coll_success);
    }

    /**
     * Adds the entry only when the config flag is on and the host is one of the two message list
     * activities.
     */
    private void addChatOnlyItem() {
        if (!ConfigConstants.ENABLE_CHAT_ONLY_ITEM) {
            return;
        }

        if (context instanceof IMGroupMessageListActivity || context instanceof IMMessageListActivity) {
            menuItems.add(MenuItem.chatOnlyItem());
        }
    }

    /**
     * Double-checked lazy creation. The user id is read once, when the store is first built, and
     * this instance keeps that store.
     */
    private CollectionStore getCollectionStore() {
        if (collectionStore == null) {
            synchronized (lock) {
                if (collectionStore == null) {
                    collectionStore = new CollectionStore(UserSession.getInstance().getUserId());
                }
            }
        }

        return collectionStore;
    }

    /**
     * Same lazy creation as the store, and it shares the static lock.
     */
    private MessagePopup getPopup() {
        if (popup == null) {
            synchronized (lock) {
                if (popup == null) {
                    popup = new MessagePopup(context);
                }
            }
        }
        return popup;
    }

    /**
     * The view must carry an Integer under R.id.tag_position; a missing tag fails when it is
     * unboxed.
     */
    @Override
    public boolean onLongClick(final View view) {
        canRepeal = false;
        final int position = (int) view.getTag(R.id.tag_position);
        final SIXmppMessage message = messages.get(position);
        if (mode != ChatKind.ChatType.BATCH &&
                message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            long currentTime = System.currentTimeMillis();
            // sent messages can be recalled within one hour
            if (currentTime - message.time <= 3600000L) {
                canRepeal = true;
            }
        }

        // This default list is copy, translate when a body exists, collect, recall or delete,
        // quote, and forward when the extra menu is on. Only the plain-text branch keeps it; every
        // other branch clears it and builds its own.
        menuItems.clear();
        menuItems.add(MenuItem.copyItem());
        addBodyItem(message);
        menuItems.add(MenuItem.collectItem());

        if (canRepeal) {
            menuItems.add(MenuItem.repealItem());
        } else {
            menuItems.add(MenuItem.deleteItem());
        }

        menuItems.add(MenuItem.quoteItem());

        if (ConfigConstants.ENABLE_EXTRA_MENU) {
            menuItems.add(MenuItem.transmitItem());
        }

        if (message.contentType == SIXmppMessage.ContentType.TYPE_TEXT) {
            // The two fixed skip texts get only delete.
            if (MessageLayoutUtil.SKIP_TEXT_1.equals(message.textContent)
                    || MessageLayoutUtil.SKIP_TEXT_2.equals(message.textContent)) {
                menuItems.clear();

                menuItems.add(MenuItem.deleteItem());
                showMenu(view, position, 0);
            } else if (MessageTextUtil.isLinkText(message.textContent)
                    || SpecialMessageUtil.isSpecial(message.textContent)) {
                // Links and special texts get copy, translate when a body exists, and delete; they
                // get no collect, recall or quote.
                menuItems.clear();

                menuItems.add(MenuItem.copyItem());
                addBodyItem(message);
                menuItems.add(MenuItem.deleteItem());
                showMenu(view, position, 0);
            } else {
                addChatOnlyItem();
                // Only plain text marks the view with the long_click tag and uses type code 1001,
                // on top of the default list.
                view.setTag(R.id.long_click, true);
                showMenu(view, position, 1001);
            }
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_IMAGE) {
            // Images get translate when a body exists, collect, recall or delete, quote and
            // chat-only, with type code 1002.
            menuItems.clear();
            addBodyItem(message);
            menuItems.add(MenuItem.collectItem());
            if (canRepeal) {
                menuItems.add(MenuItem.repealItem());
            } else {
                menuItems.add(MenuItem.deleteItem());
            }

            menuItems.add(MenuItem.quoteItem());
            addChatOnlyItem();
            showMenu(view, position, 1002);
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_VIDEO
                || message.contentType == SIXmppMessage.ContentType.TYPE_FILE
                || message.contentType == SIXmppMessage.ContentType.TYPE_108) {
            menuItems.clear();
            addBodyItem(message);
            if (canRepeal) {
                menuItems.add(MenuItem.repealItem());
            } else {
                menuItems.add(MenuItem.deleteItem());
            }

            menuItems.add(MenuItem.quoteItem());
            addChatOnlyItem();
            showMenu(view, position, 0);
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_CONF_65) {
            menuItems.clear();

            if (canRepeal) {
                menuItems.add(MenuItem.repealItem());
            } else {
                menuItems.add(MenuItem.deleteItem());
            }

            menuItems.add(MenuItem.quoteItem());
            showMenu(view, position, 0);
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_DYN_EXP
                || message.contentType == SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD
                || message.contentType == SIXmppMessage.ContentType.TYPE_IMAGE_TEXT
                || message.contentType == SIXmppMessage.ContentType.TYPE_LINK_MSG) {
            menuItems.clear();
            if (canRepeal) {
                menuItems.add(MenuItem.repealItem());
            } else {
                menuItems.add(MenuItem.deleteItem());
            }

            menuItems.add(MenuItem.quoteItem());
            addChatOnlyItem();
            showMenu(view, position, 0);
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_AUDIO) {
            menuItems.clear();
            menuItems.add(MenuItem.collectItem());
            if (canRepeal) {
                menuItems.add(MenuItem.repealItem());
            } else {
                menuItems.add(MenuItem.deleteItem());
            }

            menuItems.add(MenuItem.quoteItem());

            // Speech-to-text is offered only when the extra menu is on and the message has an
            // audio path.
            if (ConfigConstants.ENABLE_EXTRA_MENU && !TextUtils.isEmpty(message.getAudioPath())) {
                menuItems.add(MenuItem.speechToTextItem());
            }
            addChatOnlyItem();
            showMenu(view, position, 0);
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_LOC) {
            menuItems.clear();
            menuItems.add(MenuItem.collectItem());
            if (canRepeal) {
                menuItems.add(MenuItem.repealItem());
            } else {
                menuItems.add(MenuItem.deleteItem());
            }

            menuItems.add(MenuItem.quoteItem());
            addChatOnlyItem();
            showMenu(view, position, 0);
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_HTML_TEXT_2) {
            menuItems.clear();
            addBodyItem(message);

            menuItems.add(MenuItem.quoteItem());
            addChatOnlyItem();
            showMenu(view, position, 0);
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL) {
            menuItems.clear();

            menuItems.add(MenuItem.translateItem());
            menuItems.add(MenuItem.quoteItem());
            addChatOnlyItem();
            showMenu(view, position, 0);
        } else {
            menuItems.clear();
            // Live-op and message-record messages get recall or delete plus chat-only. Every other
            // unlisted type gets delete only. Both groups then get quote.
            if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61.ordinal() != message.contentType.ordinal()
                    && SIXmppMessage.ContentType.TYPE_MESSAGE_RECORD.ordinal() != message.contentType.ordinal()) {
                menuItems.add(MenuItem.deleteItem());
            } else {
                if (canRepeal) {
                    menuItems.add(MenuItem.repealItem());
                } else {
                    menuItems.add(MenuItem.deleteItem());
                }
                addChatOnlyItem();
            }
            menuItems.add(MenuItem.quoteItem());
            showMenu(view, position, 0);

        }

        // Runs after the branch has filled menuItems, so the popup is measured with its final
        // entries.
        positionPopup(view);

        // Returning true consumes the long press.
        return true;
    }

    /**
     * The translate entry is added only when genMsgBody returns true for the message.
     */
    private void addBodyItem(SIXmppMessage message) {
        if (OnconIMMessage.genMsgBody(message)) {
            menuItems.add(MenuItem.translateItem());
        }
    }

    /**
     * Does not show the popup. It replaces the listener each time, so a choice is tied to the
     * view, position and type of the latest long press.
     */
    private void showMenu(final View view, final int position, final int type) {
        getPopup().setMenuItems(menuItems);
        getPopup().listener = new MessagePopup.ItemListener() {
            @Override
            public void onAction(String action) {

                handleAction(view, action, position, type);
            }
        };
    }

    /**
     * The blocking progress dialog opens before the ImData call runs on a new thread. The dialog
     * is closed on the UI thread in finally, so it closes even when the call throws.
     */
    private void deleteMessage(final SIXmppMessage message) {
        ((BaseActivity) context).showProgressDialog(R.string.wait, false);
        new Thread() {
            public void run() {
                try {
                    ImData.getInstance().setThreadTop(chatId, message.id);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) context).hideProgressDialog();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Unlike getPopup, this does not create the popup when none exists yet.
     */
    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Action strings must match exactly, and an unknown string does nothing. The message is looked
     * up again by position here.
     */
    private void handleAction(View view, String action, int position, int type) {
        SIXmppMessage message = messages.get(position);

        if ("Copy".equals(action)) {
            copyText(message.textContent);
        } else if ("Delete".equals(action)) {
            deleteMessage(message);
        } else if ("Coll".equals(action)) {
            collectMessage(message);
        } else if ("Transmit".equals(action)) {
            ImManager.transmit(context, message);
        } else if ("Repeal".equals(action)) {
            repealMessage(message);
        } else if ("Translation".equals(action)
                || "Totxt".equals(action)) {
            translateMessage(message);
        } else if ("CopyMore".equals(action)) {
            notifyCopyMore(position);
        } else if ("Quoted".equals(action)) {
            if (quoteCallback != null) {
                quoteCallback.onQuoted(action, position, messages.get(position));
            }
        }
    }

    private void repealMessage(SIXmppMessage message) {
        long currentTime = System.currentTimeMillis();
        // The one-hour window is checked again here because the menu may stay open. For example, a
        // menu opened at 59 minutes and used at 61 minutes shows the overtime toast and recalls
        // nothing.
        if (currentTime - message.time > 3600000L) {
            ((BaseActivity) context).toastToMessage(R.string.msg_repeal_overtime);
            return;
        }
        boolean isGroup = ImData.getInstance().isGroupThread(chatId);
        ImData.getInstance().repealMessage2(chatId, message.id, isGroup);
    }

    /**
     * After this call, translation results still in flight no longer reach any listener, because
     * the callback is null.
     */
    public void dispose() {
        if (callback != null) {
            callback = null;
        }

        if (getPopup().isShowing()) {
            getPopup().dismiss();
        }

        if (popup != null) {
            popup.release();
        }
    }

    private void notifyCopyMore(int position) {
        if (copyMoreCallback != null) {
            copyMoreCallback.onCopyMore(position);
        }
    }

    /**
     * Both paths set textTranslation on the shared message object from the worker thread, then
     * hand that object to uiHandler so the listener runs on the handler's thread.
     */
    private void translateMessage(final SIXmppMessage message) {
        if (message.contentType == SIXmppMessage.ContentType.TYPE_AUDIO) {
            new Thread() {

                @Override
                public void run() {
                    String audioValue = null;
                    // replace removes every ".ilbc" in the path, so "/a/b.ilbc" becomes "/a/b",
                    // and that file is the one read.
                    File file = new File(message.getAudioPath().replace(".ilbc", ""));
                    if (file.exists()) {
                        FileInputStream inStream;
                        try {
                            inStream = new FileInputStream(file);

                            final ByteArrayOutputStream bops = new ByteArrayOutputStream(1000);
                            byte[] data = new byte[1000];
                            int len = 0;
                            // Reads the whole file in 1000-byte chunks into memory before encoding
                            // it.
                            while ((len = inStream.read(data)) != -1) {
                                bops.write(data, 0, len);
                            }
                            inStream.close();
                            bops.close();

                            // NO_WRAP keeps the Base64 text on one line. If the file is missing or
                            // the read fails, audioValue stays null and is still sent.
                            audioValue = new String(Base64.encode(bops.toByteArray(), Base64.NO_WRAP));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    TranslateClient client = new TranslateClient(context);
                    // The language code has underscores turned into hyphens, so "zh_CN" becomes
                    // "zh-CN", and it is passed as both source and target language for audio.
                    ApiResult result = client.translateAudio(audioValue,
                            ".caf",
                            BaseActivity.getLang().replace("_", "-"),
                            BaseActivity.getLang().replace("_", "-"),
                            "1");
                    if (result.isSuccess()) {
                        Message msg = uiHandler.obtainMessage();
                        // Audio results that succeed are reported with the text-translated code.
                        msg.what = msgTextTranslated;

                        if (result.getData() instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result.getData();
                            // If the data has no "translatedData" key, the message is still sent
                            // on with its earlier textTranslation.
                            if (jsonObject.has("translatedData")) {
                                try {
                                    message.textTranslation = jsonObject.getString("translatedData");
                                } catch (JSONException e) {
                                    Log.warn(e);
                                }
                            }
                        }

                        msg.obj = message;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = uiHandler.obtainMessage();
                        msg.what = msgAudioTranslateFail;
                        // On failure, the localized failure text is stored as the translation so
                        // the listener can show it in place of a result.
                        message.textTranslation = context.getString(R.string.msg_translation_fail);

                        msg.obj = message;
                        uiHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            new Thread() {

                @Override
                public void run() {
                    TranslateClient client = new TranslateClient(context);
                    // Text uses "auto" as the source language, and the target is the app language
                    // with hyphens.
                    ApiResult result = client.translateText(message.textContent, "auto",
                            BaseActivity.getLang().replace("_", "-"),
                            "1");
                    if (result.isSuccess()) {
                        Message msg = uiHandler.obtainMessage();
                        msg.what = msgTextTranslated;

                        if (result.getData() instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) result.getData();
                            if (jsonObject.has("translatedData")) {
                                try {
                                    message.textTranslation = jsonObject.getString("translatedData");
                                } catch (JSONException e) {
                                    Log.warn(e);
                                }
                            }
                        }

                        msg.obj = message;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = uiHandler.obtainMessage();
                        msg.what = msgTextTranslateFail;
                        message.textTranslation = context.getString(R.string.msg_translation_fail);

                        msg.obj = message;
                        uiHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    private void copyText(String text) {
        ClipboardHelper.copy(context, text);
    }

    /**
     * The popup is centred over the pressed view, kept at least one dp10 margin from both screen
     * edges, and placed above the view when there is room, otherwise below it.
     */
    private void positionPopup(View view) {
        View contentView = getPopup().contentView;
        int[] showLocation = new int[2];
        int[] anchorLocation = new int[2];

        view.getLocationOnScreen(anchorLocation);

        int anchorHeight = view.getHeight();
        int anchorWidth = view.getWidth();
        int screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;
        int screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // Measuring with unspecified specs gives the content's natural size, which drives both the
        // clamping and the above-or-below choice.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int marginDp = view.getResources().getDimensionPixelSize(R.dimen.dp10);
        int marginX = marginDp;
        int marginY = marginDp;
        int verticalSpaceDp = view.getResources().getDimensionPixelSize(R.dimen.dp5);

        int contentHeight = contentView.getMeasuredHeight();
        int contentWidth = contentView.getMeasuredWidth();

        // Say dp10 resolves to 30px on a 1080px screen, with an anchor at x 900 that is 200 wide
        // and content 400 wide. The centred x is then 1000 - 200 = 800.
        showLocation[0] = anchorLocation[0] + anchorWidth / 2 - contentWidth / 2;

        if (showLocation[0] <= marginX) {
            showLocation[0] = marginX;
        } else if (showLocation[0] + contentWidth > screenWidth - marginX) {
            int max = showLocation[0] + contentWidth;
            int offset = max - screenWidth + marginX;
            showLocation[0] -= offset;
        }

        // The popup goes above only if its height fits between the view's top and the top margin.
        boolean top = anchorLocation[1] - contentHeight > marginY;

        if (top) {
            // The dp5 spacing makes the popup overlap the view slightly on either side, rather
            // than leaving a gap.
            showLocation[1] = anchorLocation[1] - contentHeight + verticalSpaceDp;
        } else {
            showLocation[1] = anchorLocation[1] + anchorHeight - verticalSpaceDp;
        }

        // The arrow offset is measured from the popup's left edge, so it still points at the
        // view's centre after clamping.
        int arrowLoc = anchorLocation[0] + anchorWidth / 2 - marginDp / 2 - showLocation[0];
        // The first argument is true when the popup sits below the view.
        getPopup().setArrowPosition(!top, arrowLoc);
        getPopup().showAtLocation(view, Gravity.NO_GRAVITY, showLocation[0], showLocation[1]);
    }

    /**
     * Does nothing when the popup was never created.
     */
    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * These codes are the msg.what values that the translation threads post to uiHandler.
     */
    public final int msgTextTranslated = 0x01;

    public final int msgAudioTranslated = 0x02;
    public final int msgTextTranslateFail = 0x03;
    public final int msgAudioTranslateFail = 0x04;

    public String pendingText = "";
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so it
     * must be constructed on the UI thread for listener calls to land there.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Every case hands the same updated message to the listener when one is set; the
                // early return here has the same effect as break.
                case msgTextTranslated:
                    if (callback != null) {
                        callback.onMessageUpdated((SIXmppMessage) msg.obj);
                        return;
                    }
                    break;

                case msgAudioTranslated:
                    if (callback != null) {
                        callback.onMessageUpdated((SIXmppMessage) msg.obj);
                    }
                    break;
                case msgTextTranslateFail:
                    if (callback != null) {
                        callback.onMessageUpdated((SIXmppMessage) msg.obj);
                    }
                    break;
                case msgAudioTranslateFail:
                    if (callback != null) {
                        callback.onMessageUpdated((SIXmppMessage) msg.obj);
                    }
                    break;
            }
        }
    };
}
