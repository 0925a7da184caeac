/*
 * Turns a list of chat messages into list rows, giving each message a holder class picked from a
 * computed view type and binding the message into it. getItemViewType returns the content type's
 * ordinal, one of six negative codes (-2 to -7) for kinds found by parsing the text, or -1 for a
 * null entry. getView reuses the holder tagged on convertView or builds one by type, then sets the
 * time, select box, shared chat fields, listeners, content and highlight, in that order.
 * MessageHolder lays out direction, avatars and bubble; StatusBaseHolder adds send, device and tip
 * state; PlainBaseHolder turns off the bubble background. Multi-select state lives in selectMode
 * and selectedMessages, keyed by message id, and highlightMessageId drives a one-shot flash that
 * clears itself.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.im.ui.common.IMMessageQuotedView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonBaseInfoData;
import com.ralreno.oncon.widget.MsgCreateGroupView;
import com.ralreno.oncon.widget.MsgDeviceView;
import com.ralreno.oncon.widget.MsgLiveCommentView;
import com.ralreno.oncon.widget.MsgLuckyPacketNotiView;
import com.ralreno.oncon.widget.MsgRepealView;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;
import com.ralreno.oncon.widget.MsgSendStatusView;
import com.ralreno.oncon.widget.MsgTextView;
import com.ralreno.oncon.widget.MsgTipView;
import com.ralreno.oncon.widget.MsgUrgeStatusView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息页面的消息列表适配器
 */
public class MessageListAdapter extends BaseAdapter implements MessageUpdateListener {

    /**
     * Also cast to ChatPageHost and ChatListHost in the constructor, so the context passed in must
     * implement both interfaces.
     */
    public Context context;
    /**
     * Built in the constructor and stays null if that construction throws; getView hands it to
     * every holder, and CreateGroupHolder passes it on to its view.
     */
    public PrefUtil resourceHelper;

    /**
     * Copied into each holder on every getView, so a later setChatId reaches rows at their next
     * bind.
     */
    public String chatId = "";
    /**
     * Set only for non-group chats, so it stays null in group chats, where avatars come from each
     * sender instead.
     */
    public String peerName;
    /**
     * Looked up only for group chats; getView passes its roomtype to holders as groupType, or ""
     * when it is null.
     */
    public SIXmppGroupInfo groupInfo;
    /**
     * The same list instance is handed to actionHelper, the avatar listener and the content
     * listener, so changes to it are seen by all of them; positions index straight into it.
     */
    public List<SIXmppMessage> messages;
    /**
     * Its ordinal is compared with GROUP to decide group mode, which holders receive as
     * useNickname.
     */
    public ChatKind.ChatType chatType;

    /**
     * When true, every row with a chooser view shows it, checked or unchecked according to
     * selectedMessages.
     */
    public boolean selectMode = false;

    public ChatMessageActions actionHelper;
    public PlaybackHelper playbackHelper;

    /**
     * Static, so all adapter instances share it; in the shown code only onMessageUpdated
     * synchronizes on it.
     */
    public static final Object LOCK = new Object();

    public MiniIlbcPlayerView voicePlayerView;

    /**
     * Empty means no row is highlighted; the id is cleared once the flash animation ends on its
     * own.
     */
    public String highlightMessageId = "";
    /**
     * Set only for non-group chats and passed to the content click listener, which therefore gets
     * null in group chats.
     */
    public BottomBarHelper threadInfo;

    /**
     * Taken from the parent the first time getView runs with an IMMessageListView parent.
     */
    public IMMessageListView messageListView;

    /**
     * Handed to holders as useSecretStyle, which changes how avatars are drawn.
     */
    public boolean showNickname = false;

    /**
     * Keyed by message id, so selecting the same message twice keeps one entry, and toggling a row
     * removes it by the same key.
     */
    public Map<String, SIXmppMessage> selectedMessages = new HashMap<String, SIXmppMessage>();

    /**
     * Returns the map itself, not a copy, so callers see and can change the live selection.
     */
    public Map getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * True while the action helper reports its popup as showing; false when there is no helper.
     */
    public boolean isActionBusy() {
        if (actionHelper != null) {
            return actionHelper.isPopupShowing();
        }
        return false;
    }

    /**
     * Disposes the action helper and releases the playback helper; a null helper is skipped.
     */
    public void releaseHelpers() {
        if (actionHelper != null) {
            actionHelper.dispose();
        }
        if (playbackHelper != null) {
            playbackHelper.release();
        }
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {

        return messages == null ? 0 : messages
                .size();
    }

    /**
     * Indexes the list directly, so a position outside the list throws instead of returning null.
     */
    @Override
    public Object getItem(int position) {

        return messages == null ? null : messages.get(position);
    }

    /**
     * The position serves as the id, so ids move when messages are inserted or removed above a
     * row.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * 根据消息的内容或类型获取显示样式
     */
    @Override
    public int getItemViewType(int position) {

        // A null entry returns -1, and getView then returns the given convertView unchanged, or an
        // empty View when there is none.
        SIXmppMessage message = messages.get(position);
        // A null entry returns -1, before any text checks that would dereference it.
        if (message == null) {
            return -1;
        }

        // The whole text must equal one of two fixed strings; a partial match does not count as a
        // sip message.
        if (MessageLayoutUtil.SIP_MSG_TEXT.equals(message.textContent)
                || MessageLayoutUtil.SIP_MSG_TEXT_ALT.equals(message.textContent)) {
            return -2;// sip
        } else if (MessageTextUtil.isVideoConfMessage(message.textContent)) {
            return -3;// 视频会议
        } else {
            //直播开始  结束消息
            if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END.ordinal() == message.contentType.ordinal()) {
                HashMap<String, String> extInfo = OnconIMMessage.parseExtMsg(message.textContent);
                String liveState = extInfo.get("liveState");
                if ("0".equals(liveState)) {//直播结束
                    return -4;
                }
            }

            // Only subtype "1" maps to -5; other values fall through to the ordinal, which getView
            // sends to LiveShareHolder.
            if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61.ordinal() == message.contentType.ordinal()) {
                HashMap<String, String> extInfo = OnconIMMessage.parseExtMsg(message.textContent);
                String subtype = extInfo.get("subtype");
                if ("1".equals(subtype)) {//直播评论
                    return -5;
                }
            }

            // Checked on the text alone, whatever the content type, after both live checks, so a
            // live message that already matched above never reaches it.
            if (SpecialMessageUtil.isConfInviteMessage(message.textContent)) {
                return -6;//对话邀请
            }
            // A create-group notice is a TYPE_SYSTEM message, so this check keeps it out of
            // SystemHolder.
            if (isCreateGroupNotice(message)) {
                //创建多人会话系统消息
                return -7;
            }
            // Every message not caught above uses its content type's ordinal, which getView maps
            // to a holder or falls back to TextHolder.
            return message.contentType.ordinal();
        }
    }

    /**
     * True only when the type is TYPE_SYSTEM, the parsed ext map has type "15" and subtype "1";
     * for example type "15" with subtype "2" gives false, and so does any non-system message.
     */
    public static boolean isCreateGroupNotice(SIXmppMessage message) {
        if (SIXmppMessage.ContentType.TYPE_SYSTEM == message.contentType) {
            HashMap<String, String> msgMap = OnconIMMessage
                    .parseExtMsg(message.textContent);
            String type = msgMap.get("type");
            if ("15".equals(type)) {
                return "1".equals(msgMap.get("subtype"));
            }
        }
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // One type per content-type ordinal plus one for each of the six negative codes that
        // getItemViewType can return for a non-null message.
        return SIXmppMessage.ContentType.values().length + 6; //额外6个：sip消息、视频会议、直播结束、直播评论、对话邀请、创建多人会话
    }

    /**
     * 一个消息，对应一个holder。
     * 如果消息视图用现有的消息类的布局，可以重用现有的holder，不用新建。否则，要创建新的holder，实现setLayoutResource/bindViews/bindMessage。参考其他holder(比如TextHolder)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured once, from the first call whose parent is an IMMessageListView; later parents
        // are not checked.
        if (messageListView == null) {
            if (parent instanceof IMMessageListView) {
                messageListView = (IMMessageListView) parent;
            }
        }
        MessageHolder holder = null;
        // getView reads the entry itself rather than calling getItem, so a null list fails here
        // rather than returning null.
        SIXmppMessage message = messages.get(position);
        // A null entry has no holder; an existing convertView is handed back as is, otherwise an
        // empty View is made.
        if (message == null) {
            return convertView != null ? convertView : new View(context);
        }

        int type = getItemViewType(position);
        // Recycled rows keep their holder in the view's tag, set by inflate2, and that holder is
        // reused unless the repeal rule below rejects it.
        if (convertView != null) {
            // The cast assumes every recycled view came from inflate2; the placeholder View made
            // for a null entry has no tag, so its holder is null.
            MessageHolder tagHolder = (MessageHolder) convertView.getTag();
            // 撤回消息必须使用撤回消息的holder，否则重新创建视图
            if (type == SIXmppMessage.ContentType.TYPE_REPEAL.ordinal()
                    && !(tagHolder instanceof RepealHolder)) {
                convertView = null;
            } else {
                holder = tagHolder;
            }
        }

        // The chain is tested in order, so the negative codes, found by parsing the text, take
        // priority over the plain content types they were detected from.
        if (convertView == null) {
            // -2 is the sip text match made in getItemViewType.
            if (type == -2) {

                holder = new SipHolder();
            } else if (type == -3) {// 视频会议的消息
                holder = new VideoConfHolder();
            } else if (type == -6) {
                holder = new ConfInviteHolder();
            } else if (type == -7) {
                holder = new CreateGroupHolder();
            } else if (SIXmppMessage.ContentType.TYPE_SYSTEM.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_VIDEO_CONF.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_INTERCOM.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_TEAM.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_50_MIDDLE_TIP.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_150_MIDDLE_TIP.ordinal() == type) {
                holder = new SystemHolder();
            } else if (SIXmppMessage.ContentType.TYPE_SIP_CALL.ordinal() == type) {
                holder = new SipCallHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LOC.ordinal() == type) {
                holder = new LocationHolder();
            } else if (SIXmppMessage.ContentType.TYPE_IMAGE.ordinal() == type) {
                holder = new ImageHolder();
            } else if (SIXmppMessage.ContentType.TYPE_DYN_EXP.ordinal() == type) {
                holder = new DynExpHolder();
            } else if (SIXmppMessage.ContentType.TYPE_FILE.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_108.ordinal() == type) {
                holder = new FileHolder();
            } else if (SIXmppMessage.ContentType.TYPE_HTML_TEXT_2.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_WEBPAGE.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_WEBPAGE2.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_POPUP.ordinal() == type) {
                holder = new HtmlTextHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LINK_MSG.ordinal() == type) {
                holder = new LinkHolder();
            } else if (SIXmppMessage.ContentType.TYPE_VIDEO.ordinal() == type) {
                holder = new VideoHolder();
            } else if (SIXmppMessage.ContentType.TYPE_AUDIO.ordinal() == type) {
                holder = new AudioHolder();
            } else if (SIXmppMessage.ContentType.TYPE_NEWS.ordinal() == type) {
                holder = new NewsHolder();
            } else if (SIXmppMessage.ContentType.TYPE_TALK_PIC.ordinal() == type) {
                holder = new TalkPicHolder();
            } else if (SIXmppMessage.ContentType.TYPE_SNAP_PIC.ordinal() == type) {
                holder = new SnapPicHolder();
            } else if (SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD.ordinal() == type) {//公众号名片
                holder = new PublicAccountCardHolder();
            } else if (SIXmppMessage.ContentType.TYPE_IMAGE_TEXT.ordinal() == type) {//图文消息
                holder = new ImageTextHolder();
            } else if (SIXmppMessage.ContentType.TYPE_INVOKE_OFFLINE_WEBAPP.ordinal() == type) {//离线应用消息
                holder = new WebAppHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND.ordinal() == type) {//发送红包消息
                holder = new LuckyPacketHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE.ordinal() == type ||
                    SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT.ordinal() == type) {//红包系统消息
                holder = new LuckyPacketNotiHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_REFUND.ordinal() == type) {//红包退款消息
                holder = new LuckyPacketRefundHolder();
            } else if (-4 == type) {//直播结束消息
                holder = new LiveEndHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END.ordinal() == type) {//直播开始消息
                holder = new LiveStartHolder();
            } else if (-5 == type) {//直播评论消息
                holder = new LiveCommentHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61.ordinal() == type) {//直播分享消息
                holder = new LiveShareHolder();
            } else if (SIXmppMessage.ContentType.TYPE_GROUP_TASK.ordinal() == type) {//群组任务消息 发起
                holder = new GroupTaskHolder();
            } else if (SIXmppMessage.ContentType.TYPE_GROUP_TASK_OTHER.ordinal() == type) {//群组任务消息 其它
                holder = new GroupTaskOtherHolder();
            } else if (SIXmppMessage.ContentType.TYPE_MESSAGE_RECORD.ordinal() == type) {  //合并转发的消息记录
                holder = new MessageRecordHolder();
            } else if (SIXmppMessage.ContentType.TYPE_CONF_65.ordinal() == type) {
                holder = new Conf65Holder();
            } else if (SIXmppMessage.ContentType.TYPE_REPEAL.ordinal() == type) {  //撤回消息
                holder = new RepealHolder();
            } else if (SIXmppMessage.ContentType.TYPE_50_WINDOW_TOP_RIGHT.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_50_dialogbox.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_150_WINDOW_TOP_RIGHT.ordinal() == type
                    || SIXmppMessage.ContentType.TYPE_150_dialogbox.ordinal() == type) {
                holder = new TopTipHolder();

            } else if (type == SIXmppMessage.ContentType.TYPE_176.ordinal()) {
                holder = new Type176Holder();

            } else if (type == SIXmppMessage.ContentType.TYPE_179.ordinal() ||
                    type == SIXmppMessage.ContentType.TYPE_180.ordinal()) {
                holder = new Type179Holder();
            } else if (type == SIXmppMessage.ContentType.Type_SecretChat_Tip.ordinal()) {
                //密聊提示
                holder = new SecretChatTipHolder();
            } else {
                // TYPE_TEXT and every ordinal not listed above end here, so a new content type
                // shows as text until it is given its own branch.
                holder = new TextHolder();
            }

            // inflate2 sets the layout, finds the common views, runs bindViews and tags the new
            // view with the holder.
            convertView = holder.inflate2(context);
        }

        // The message's display time is formatted each bind; an empty result hides the time view
        // in bindTime.
        String readableTime = AppUser
                .formatMsgTime(message.time4show);
        bindTime(holder, readableTime);

        // Run before the click listener is set, so a recycled row first shows the checked state of
        // its new message.
        updateCheckBox(holder, position);

        // The lambda is replaced on every bind, so it always toggles the message now shown in this
        // row; holder2 exists because holder is reassigned above and cannot be captured.
        if (holder.chooserView != null) {
            final MessageHolder holder2 = holder;
            // Each click flips the row: a selected id is removed and the box unchecked, otherwise
            // the message is added and the box checked.
            holder.chooserView.setOnClickListener(v -> {
                if (selectedMessages.containsKey(message.id)) {
                    holder2.chooserView.setImageResource(R.drawable.btn_check_off_new);
                    selectedMessages.remove(message.id);
                } else {
                    holder2.chooserView.setImageResource(R.drawable.btn_check_on_new);
                    selectedMessages.put(message.id, message);
                }
            });
        }
        //头像
        holder.chatId = this.chatId;
        // These fields must be set before bindMessage, which reads them to pick avatars, bubble
        // side and nickname mode.
        holder.peerName = this.peerName;
        // Group chats turn on nickname mode, which shows each sender's avatar and device line and
        // passes chatId to sub-views.
        holder.useNickname = this.chatType.ordinal() == ChatKind.ChatType.GROUP.ordinal();
        holder.useSecretStyle = this.showNickname;
        holder.resourceHelper = resourceHelper;
        // A non-group chat, or a group with no stored info, gives "".
        holder.groupType = groupInfo == null ? "" : groupInfo.roomtype;

        // Listeners attached to the content view can read back the row's position and holder from
        // these tags.
        holder.setViewTag(R.id.tag_position, position);
        holder.setViewTag(R.id.tag_holder, holder);
        // The content click and long-click listeners are set before bindMessage, because a holder
        // may call them during binding.
        holder.setOnClick(contentClickListener);

        holder.setOnLongClick(actionHelper);

        // StatusBaseHolder puts the bubble click listener on the error icon, and TextHolder gives
        // the bubble long-click listener to its quoted view; both happen in bindMessage, so these
        // must be set first.
        holder.setBubbleLongClick(playbackHelper);
        holder.setBubbleClick(avatarClickListener);
        holder.bindMessage(position, message);

        // Run after binding so the flash or the transparent reset is applied to the row's final
        // views.
        highlightMessage(holder, message);

        return convertView;
    }

    public View.OnClickListener avatarClickListener;
    public View.OnClickListener contentClickListener;

    /**
     * Same as the full constructor with showNickname false.
     */
    public MessageListAdapter(Context context, BottomBarHelper threadInfo,
                              String chatId, String peerName, List<SIXmppMessage> messages,
                              ChatKind.ChatType chatType) {
        this(context, threadInfo, chatId, peerName, messages, chatType, false);
    }

    public MessageListAdapter(Context context, BottomBarHelper threadInfo,
                              String chatId, String peerName, List<SIXmppMessage> messages,
                              ChatKind.ChatType chatType, boolean showNickname) {
        // chatId and the other fields must be assigned before the listeners below are built, since
        // they receive these values.
        this.context = context;
        this.chatId = chatId;
        this.chatType = chatType;
        this.showNickname = showNickname;
        // Group chats leave peerName and threadInfo null; they are only meaningful for one-to-one
        // and batch chats.
        if (chatType.ordinal() != ChatKind.ChatType.GROUP.ordinal()) {
            this.peerName = peerName;
            this.threadInfo = threadInfo;
        }
        // A failure here is logged and leaves resourceHelper null rather than stopping the
        // adapter.
        try {
            resourceHelper = new PrefUtil(context, "string");
        } catch (Exception e) {
            Log.e(e);
        }

        this.messages = messages;
        // The two casts throw ClassCastException unless the context implements both host
        // interfaces.
        this.actionHelper = new ChatMessageActions(context, messages, this.chatId, chatType, this, (ChatPageHost) context, (ChatListHost) context);
        // The avatar listener's thread type follows the chat type: GROUP, BATCH, or P2P for
        // anything else; only groups also load group info.
        if (chatType.ordinal() == ChatKind.ChatType.GROUP.ordinal()) {
            this.avatarClickListener = new AvatarClickListener(context, messages, this.chatId, SIXmppThreadInfo.Type.GROUP);
            this.groupInfo = ImData.getInstance().getGroupInfo(chatId);
        } else if (chatType.ordinal() == ChatKind.ChatType.BATCH.ordinal()) {//批量会话
            avatarClickListener = new AvatarClickListener(context, messages, this.chatId, SIXmppThreadInfo.Type.BATCH);
        } else {
            this.avatarClickListener = new AvatarClickListener(context, messages, this.chatId, SIXmppThreadInfo.Type.P2P);
        }
        // Built after the branches above so it gets the final peerName and threadInfo, both null
        // in group chats.
        this.contentClickListener = new ContentClickListener(context, messages, this, this.threadInfo, this.peerName, this.chatId);

        this.playbackHelper = new PlaybackHelper(context, (ChatListHost) context);
        playbackHelper.chatId = chatId;
    }

    /**
     * Linear scan that returns the first message with an equal id, or null when none matches; a
     * failure during the scan, such as a null list, is logged and also gives null.
     */
    private SIXmppMessage findMessageById(String messageId) {
        try {
            for (SIXmppMessage message : messages) {
                if (TextUtils.equals(message.id, messageId)) {
                    return message;
                }
            }
        } catch (Throwable ignored) {
            Log.e(ignored);
        }
        return null;
    }

    /**
     * 多选模式下显示选择框并恢复选中状态
     */
    private void updateCheckBox(MessageHolder holder, int position) {
        if (holder.chooserView != null) {
            if (selectMode) {
                holder.chooserView.setVisibility(View.VISIBLE);
                if (selectedMessages.containsKey(messages.get(position).id)) {
                    holder.chooserView
                            .setImageResource(R.drawable.btn_check_on_new);
                } else {
                    holder.chooserView
                            .setImageResource(R.drawable.btn_check_off_new);
                }
            } else {
                holder.chooserView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Enabling select mode also selects the message at pos; disabling it only hides the boxes and
     * leaves selectedMessages as it is. notifyDataSetChanged rebinds every row so the boxes appear
     * or disappear.
     */
    public void setSelectMode(boolean enable, int pos) {
        this.selectMode = enable;
        if (enable) {
            selectedMessages.put(messages.get(pos).id, messages.get(pos));
        }
        notifyDataSetChanged();

    }

    /**
     * Secret-chat tip rows always hide the time, and so does an empty formatted time; the text is
     * cleared as well so a recycled row shows no old time.
     */
    private void bindTime(MessageHolder holder, String readableTime) {
        if (StringUtil2.isEmpty(readableTime) || holder instanceof SecretChatTipHolder) {
            holder.timeView.setText("");
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setText(readableTime);
            holder.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when any selected message is a video conference text or has a content type outside the
     * allowed set (audio, video, text, dynamic expression, record, image, file, 108, HTML,
     * webpage); an empty selection gives false.
     */
    public boolean hasUnsupportedSelection() {
        for (SIXmppMessage msg : selectedMessages.values()) {

            if ((MessageTextUtil.isVideoConfMessage(msg.textContent))
                    || (msg.contentType != SIXmppMessage.ContentType.TYPE_AUDIO
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_VIDEO
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_TEXT
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_DYN_EXP
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_MESSAGE_RECORD
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_IMAGE
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_FILE
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_108
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_HTML_TEXT_2
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_WEBPAGE
                    && msg.contentType != SIXmppMessage.ContentType.TYPE_WEBPAGE2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only textTranslation is copied onto the list's own instance with the same id; the list is
     * refreshed even when no match is found.
     */
    @Override
    public void onMessageUpdated(SIXmppMessage message) {
        if (message == null) {
            return;
        }
        SIXmppMessage exists = findMessageById(message.id);
        if (exists != null) {
            exists.textTranslation = message.textTranslation;
        }
        // Shares the static LOCK with every adapter instance, so refreshes from concurrent updates
        // run one at a time.
        synchronized (LOCK) {
            notifyDataSetChanged();
        }
    }

    /**
     * Holders pick the new id on their next bind; the listeners built in the constructor were
     * given the id at that time.
     */
    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * 对需要高亮的消息播放背景闪烁动画，其他消息清除背景色。
     *
     * @param holder
     * @param message
     */
    private void highlightMessage(final MessageHolder holder, final SIXmppMessage message) {
        if (holder.outgoingContainer == null) {
            return;
        }
        try {
            if (holder.highlightAnimator != null) {
                holder.highlightAnimator.cancel();
                holder.highlightAnimator = null;
            }
            // Only the row whose id equals highlightMessageId flashes; every other row is set
            // transparent, which also clears a leftover colour on a recycled row.
            if (!TextUtils.isEmpty(highlightMessageId)
                    && highlightMessageId.equals(message.id)) {
                // ArgbEvaluator makes the int blend each colour channel rather than count between
                // two raw integers.
                ObjectAnimator anim = ObjectAnimator.ofInt(
                        holder.outgoingContainer, "backgroundColor", Color.LTGRAY,
                        Color.TRANSPARENT);
                anim.setDuration(1000);
                anim.setEvaluator(new ArgbEvaluator());
                // Three repeats in REVERSE mode give four 1000 ms passes: gray to clear, clear to
                // gray, gray to clear, clear to gray, about 4000 ms in all, ending on gray until
                // the refresh below repaints the row.
                anim.setRepeatCount(3);
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.addListener(new Animator.AnimatorListener() {
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cancelling an animator also calls onAnimationEnd, so the flag stops a
                        // flash cancelled by recycling from clearing the id and refreshing.
                        if (cancelled) {
                            return;
                        }
                        // 动画结束后清除高亮标记，避免重复高亮
                        highlightMessageId = "";
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }
                });
                // Stored on the holder so the next bind of this view can cancel it.
                holder.highlightAnimator = anim;
                anim.start();
            } else {
                holder.outgoingContainer
                        .setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Throwable ignored) {
            Log.e(ignored);
        }
    }

    /**
     * 消息列表项的基础holder
     */
    public static abstract class MessageHolder {
        /**
         * Set by setLayoutResource; inflate2 inflates nothing unless it is positive.
         */
        public int layoutRes;
        /**
         * Starts as the view with id MV; some subclasses replace it with their own typed view, and
         * a null value makes the tag and listener setters do nothing.
         */
        public View contentView;
        public TextView timeView;

        public LinearLayout innerMsgContainer, msgBackground, msgContainer;
        public ViewGroup outgoingContainer;
        /**
         * Kept here so a later bind of the same view can cancel a flash still running.
         */
        public ObjectAnimator highlightAnimator;

        public MsgRoundAngleImageView leftHead, rightHead;

        public ImageView chooserView, clickedIcon;

        public View.OnClickListener contentClickListener;
        public View.OnLongClickListener contentLongClickListener;

        public View.OnLongClickListener bubbleLongClickListener;
        public View.OnClickListener bubbleClickListener;

        /**
         * Set in inflate2 before setLayoutResource and bindViews, so bindViews can already use it,
         * as SystemHolder and LiveStartHolder do for max widths.
         */
        public Context viewContext;

        public String chatId;
        public String peerName;
        /**
         * PlainBaseHolder sets it to false on every bind, so its rows get no bubble drawable.
         */
        public boolean showAvatar = true;  //是否设置气泡背景
        /**
         * Set by getView for group chats; it turns on per-sender avatars and makes chatId reach
         * sub-views.
         */
        public boolean useNickname = false;  //是否群聊
        public boolean useSecretStyle = false;

        public PrefUtil resourceHelper;
        public String groupType;


        /**
         * 根据消息方向设置头像和气泡的显示样式
         */
        public void bindMessage(int position, SIXmppMessage message) {

            if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                msgBackground.setGravity(Gravity.RIGHT);
                msgContainer.setGravity(Gravity.RIGHT);
                if (showAvatar) {
                    if (this instanceof Conf65Holder || this instanceof ConfInviteHolder) {
                        innerMsgContainer
                                .setBackgroundResource(R.drawable.bg_msg_outgoing_light);
                    } else if (this instanceof LocationHolder) {
                        innerMsgContainer
                                .setBackgroundResource(R.drawable.bg_msg_outgoing_light_noborder);
                    } else {
                        innerMsgContainer
                                .setBackgroundResource(R.drawable.bg_msg_outgoing);
                    }
                }
                leftHead.setVisibility(View.GONE);
                rightHead.setVisibility(View.VISIBLE);
                // The user's own name is resolved through the contact manager, and chatId is
                // passed only in group mode.
                rightHead.setHead(AccountData.getInstance().getUsername(), ImData.getInstance().getUserManager().getContactName(AccountData.getInstance().getUsername()),
                        useNickname ? chatId : "", useSecretStyle);
            } else {
                msgBackground.setGravity(Gravity.LEFT);
                msgContainer.setGravity(Gravity.LEFT);
                if (showAvatar) {
                    if (this instanceof LocationHolder) {
                        innerMsgContainer
                                .setBackgroundResource(R.drawable.bg_msg_incoming_noborder);
                    } else {
                        innerMsgContainer
                                .setBackgroundResource(R.drawable.bg_msg_incoming);
                    }
                }
                leftHead.setVisibility(View.VISIBLE);
                if (useNickname) {
                    // groupMode tells the avatar view it is drawing one sender among several.
                    leftHead.groupMode = true;
                    PersonBaseInfoData personInfo = ImData.getInstance().getUserManager().getPersonInfo(message.from, chatId);
                    leftHead.setHead(message.from, personInfo.name, chatId);
                } else {
                    leftHead.setHead(chatId, peerName, useSecretStyle);
                }
                rightHead.setVisibility(View.GONE);
            }

            if (clickedIcon != null) {
                // The clicked mark shows only on received messages whose clicked flag is "1"; it
                // is hidden otherwise, which also resets a recycled row.
                if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE && "1".equals(message.clicked)) {
                    clickedIcon.setVisibility(View.VISIBLE);
                } else {
                    clickedIcon.setVisibility(View.GONE);
                }
            }

            // Runs last, after layout and avatars are set.
            bindMessageContent(message);

        }

        /**
         * Only content views that implement IMessageView receive the message; an error while
         * setting it is logged so one bad message does not break drawing the list.
         */
        public void bindMessageContent(SIXmppMessage message) {

            if (contentView instanceof IMessageView) {
                try {
                    ((IMessageView) contentView).setMessage(message);
                } catch (Throwable ignored) {
                    Log.e(ignored);
                }
            }
        }

        /**
         * Only stored here; TextHolder's quoted view is the shown user.
         */
        public void setBubbleLongClick(View.OnLongClickListener longClickListener) {
            bubbleLongClickListener = longClickListener;

        }

        /**
         * Only stored here; StatusBaseHolder attaches it to the error icon of a failed message.
         */
        public void setBubbleClick(View.OnClickListener longClickListener) {
            bubbleClickListener = longClickListener;

        }

        /**
         * Subclasses call this first and may then replace contentView with their own typed view
         * found under the same MV id.
         */
        public void bindViews(View view) {
            contentView = view.findViewById(R.id.MV);
            clickedIcon = (ImageView) view.findViewById(R.id.clicked);
            // CERTAIN HOLDER DON'T HAVE MV. HOWEVER, IF WE CALL "MV".TAG ON
            // THOSE HOLDERS, NPE GOT THROWN
        }

        public void setViewTag(int key, Object tag) {
            if (contentView != null) {
                contentView.setTag(key, tag);
            }
        }

        /**
         * The listener is always stored, but a repeal view never gets it attached, so repeal rows
         * do not respond to content clicks.
         */
        public void setOnClick(View.OnClickListener listener) {
            contentClickListener = listener;
            if (contentView != null && !(contentView instanceof MsgRepealView)) {
                contentView.setOnClickListener(listener);
            }
        }

        /**
         * As with clicks, a repeal view gets no long-click listener even though the holder keeps
         * it.
         */
        public void setOnLongClick(View.OnLongClickListener listener) {
            contentLongClickListener = listener;
            if (contentView != null && !(contentView instanceof MsgRepealView)) {
                contentView.setOnLongClickListener(listener);
            }
        }


        public abstract void setLayoutResource();//设置布局资源

        /**
         * Inflates with no parent and returns null when layoutRes is not positive; the holder is
         * stored as the view's tag so getView can recover it when the view is recycled.
         */
        public View inflate2(Context context) {
            this.viewContext = context;
            setLayoutResource();
            View convertView = null;
            // Common views are looked up by id and stay null when the layout lacks them, which is
            // why later code checks several of them before use.
            if (layoutRes > 0) {
                convertView = LayoutInflater.from(context).inflate(layoutRes,
                        null);

                timeView = (TextView) convertView.findViewById(R.id.time);
                leftHead = (MsgRoundAngleImageView) convertView
                        .findViewById(R.id.lefthead);
                rightHead = (MsgRoundAngleImageView) convertView
                        .findViewById(R.id.righthead);
                outgoingContainer = (ViewGroup) convertView
                        .findViewById(R.id.outMsg);
                msgBackground = (LinearLayout) convertView
                        .findViewById(R.id.msgbg);
                msgContainer = (LinearLayout) convertView
                        .findViewById(R.id.msg);

                innerMsgContainer = (LinearLayout) convertView
                        .findViewById(R.id.innermsg);
                chooserView = (ImageView) convertView
                        .findViewById(R.id.chooser);
                bindViews(convertView);
                convertView.setTag(this);
            }
            return convertView;
        }
    }

    /*------------------------------------------------------------*/

    /**
     * 语音消息，可显示翻译文本
     */
    public static class AudioHolder extends StatusBaseHolder {

        public MsgTextView translationView;

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_audiomsg;
        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            translationView = view.findViewById(R.id.textTranslation);
        }

        /**
         * Runs the full status binding first, then shows the translation, or hides it when empty
         * so a recycled row does not keep an old one.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            super.bindMessage(position, message);
            if (!TextUtils.isEmpty(message.textTranslation)) {
                translationView.setText(message.textTranslation);
                translationView.setVisibility(View.VISIBLE);
            } else {
                translationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 系统消息、对讲、团队、撤回及中间提示等消息
     */
    public static class SystemHolder extends MessageHolder {

        public TextView systemText;

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_sysmsg;
        }

        /**
         * The MV view is the text itself here, so contentView is replaced with it and its max
         * width is set once per inflated view.
         */
        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            systemText = (TextView) view.findViewById(R.id.MV);
            systemText.setMaxWidth(MessageLayoutUtil.getSysMsgMaxWidth(viewContext));
            contentView = systemText;
        }

        /**
         * Does not call super, so no gravity, avatar or bubble is applied; middle tips are parsed
         * and drawn by ConfMessageParser, and every other type gets the string from text().
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            if (message.contentType == SIXmppMessage.ContentType.TYPE_50_MIDDLE_TIP
                    || message.contentType == SIXmppMessage.ContentType.TYPE_150_MIDDLE_TIP) {
                ConfMessageParser.parse(message).showIn(systemText);

            } else {
                systemText.setText(text(message, useNickname));
            }

        }

        /** The row's text but a middle tip's; the thread list and notifications show it too (MsgTextView.summary). */
        public static String text(SIXmppMessage message, boolean useNickname) {
            String content = message.textContent;
            if (content == null)
                content = "";

            // A received intercom message names the sender; a sent one uses a fixed string.
            if (message.contentType == SIXmppMessage.ContentType.TYPE_INTERCOM) {//对讲消息
                if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                    content = ImData.getInstance().getUserManager().getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.im_intercom_msg);
                } else {
                    content = MyApplication.getInstance().getString(R.string.im_intercom_init_msg);
                }
            } else if (message.contentType == SIXmppMessage.ContentType.TYPE_TEAM) {//团队消息
                // The first team prefix names the sender plus the create-team string, the second
                // the sender plus the close-team string.
                if (content.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=32|||subtype=1")) {
                    content = ImData.getInstance().getUserManager().getContactName(
                            message.from)
                            + MyApplication.getInstance().getString(R.string.create_team);

                } else if (content.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=32|||subtype=2")) {
                    content = ImData.getInstance().getUserManager().getContactName(
                            message.from)
                            + MyApplication.getInstance().getString(R.string.close_team);
                }
            } else if (message.contentType == SIXmppMessage.ContentType.TYPE_REPEAL) {
                // A sent repeal reads as "you" plus the repeal string; a received one uses the
                // sender's display name in group mode, otherwise "the other side".
                String repeal = MyApplication.getInstance().getString(
                        R.string.repeal_a_msg);
                if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                    content = MyApplication.getInstance()
                            .getString(R.string.you) + repeal;
                } else {
                    if (useNickname) {
                        content = ImData.getInstance().getUserManager().getDisplayName(message.from) + repeal;
                    } else {
                        content = MyApplication
                                .getInstance().getString(R.string.the_other_side) + repeal;
                    }
                }
            } else if (content.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
                content = AppUser.getChatroomMsgText(message,
                        ImData.getInstance().getUserManager());
            } else if (content.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
                content = AppUser.getExtendMsgText(message,
                        ImData.getInstance().getUserManager());
            }

            return content;
        }
    }

    /**
     * 普通文本消息，可显示翻译文本和引用消息
     */
    public static class TextHolder extends StatusBaseHolder {
        public MsgTextView translationView;
        public IMMessageQuotedView quotedView;

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_textmsg;
        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            translationView = view.findViewById(R.id.textTranslation);
            quotedView = view.findViewById(R.id.quoted_msg);
        }

        /**
         * The quoted view receives the bubble long-click listener, which getView sets before
         * bindMessage runs.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            super.bindMessage(position, message);
            if (!TextUtils.isEmpty(message.textTranslation)) {
                translationView.setText(message.textTranslation);
                translationView.setVisibility(View.VISIBLE);
            } else {
                translationView.setVisibility(View.GONE);
            }
            quotedView.bind(message.quoteMsg, chatId, bubbleLongClickListener);
        }

        public CharSequence selectedText;
        public SelectionPopMenu popMenu;
        /**
         * Delay in ms before the long-click action is run after a selection long-press.
         */
        public static final long SHOW_POP_DELAY = 100;
        /**
         * Delay in ms before a delayed dismiss closes the selection menu.
         */
        public static final long DISMISS_DELAY = 130;

        private void setupPopMenu() {
            MsgTextView msgTextView = (MsgTextView) contentView;
            textContentView = msgTextView;
            this.popMenu = new SelectionPopMenu.PopMenuBuilder(msgTextView)
                    .setCursorColor(ColorUtil.getColor(viewContext, R.color.app_im_colorAccent))
                    .setCursorSize(22.0F)
                    .setSelectedColor(ColorUtil.getColor(viewContext, R.color.app_im_colorAccentTransparent))
                    .enableScrollHandling(true)
                    .enableUrlClick(true)
                    .enableCustomPop(true)
                    .enableSelectAll(true)
                    .setPopStyle(R.drawable.shape_color_4c4c4c_radius_8, R.drawable.ic_arrow)
                    .addMenuItem(R.drawable.app_im_message_menu_copy, R.string.msg_long_menu_copy, new SelectionPopMenu.PopMenuBuilder.PopMenuItemListener() {
                        @Override
                        public void onClick() {
                            AppEventBus.getDefault().post(new PopActionEvent("dismissOperatePop"));
                            ClipboardManager c = (ClipboardManager) viewContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            c.setPrimaryClip(ClipData.newPlainText(selectedText, selectedText));
                            popMenu.dismiss();
                        }
                    })
                    .addMenuItem(R.drawable.app_im_message_menu_selectall, R.string.msg_long_menu_selectall, new SelectionPopMenu.PopMenuBuilder.PopMenuItemListener() {
                        @Override
                        public void onClick() {
                            AppEventBus.getDefault().post(new PopActionEvent("dismissOperatePop"));
                            popMenu.selectAll();
                        }
                    })
                    .build();
            popMenu.setCallback(new SelectionPopMenu.PopMenuCallback() {
                @Override
                public void onReset() {
                    Log.d("onReset");
                    AppEventBus.getDefault().post(new PopActionEvent("dismissOperatePop"));
                }

                @Override
                public void onTextSelected(CharSequence text) {
                    Log.d("onTextSelected:" + text);
                    selectedText = text;
                }

                @Override
                public void onClick(View v) {
                    Log.d("onClick:" + v);
                }

                @Override
                public void onLongClick(View v) {
                    Log.d("onLongClick:" + v);
                    showPopWithDelay(SHOW_POP_DELAY);
                }

                @Override
                public void onClickUrl(String url) {
                    Log.d("onClickUrl:" + url);
                }

                @Override
                public void onDismiss() {
                    Log.d("onDismiss");
                }

                @Override
                public void onDismissCustomPop() {
                    Log.d("onDismissCustomPop");
                    AppEventBus.getDefault().post(new PopActionEvent("dismissOperatePop"));
                }

                @Override
                public void onSelectAllShowCustomPop() {
                    Log.d("onSelectAllShowCustomPop");
                    showPopWithDelay(SHOW_POP_DELAY);
                }

                @Override
                public void onScrolling() {
                    Log.d("onScrolling");
                    cancelPendingDismiss();
                }
            });
            if (!AppEventBus.getDefault().isRegistered(this)) {
                AppEventBus.getDefault().register(this, PopActionEvent.class);
                Log.d("register.SelectTextEvent");
            }
        }

        /**
         * Drops any dismiss still waiting on the text view.
         */
        private void cancelPendingDismiss() {
            if (textContentView != null) {
                textContentView.removeCallbacks(dismissRunnable);
            }
        }

        /**
         * Removing the pending runnable before posting leaves at most one long-press action
         * queued, run after the given delay.
         */
        private void showPopWithDelay(long delay) {
            if (textContentView != null) {
                textContentView.removeCallbacks(longPressRunnable);
                textContentView.postDelayed(longPressRunnable, delay);
            }
        }

        public MsgTextView textContentView;
        /**
         * Forwards to the long-click listener with the text view, so the delayed action matches a
         * normal long click; nothing happens if either is null.
         */
        public Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (textContentView != null
                        && contentLongClickListener != null) {
                    contentLongClickListener.onLongClick(textContentView);
                }
            }
        };

        /**
         * Re-posting cancels any earlier delayed dismiss, so only the latest delay counts.
         */
        private void postDismiss(long delay) {
            if (textContentView != null) {
                textContentView.removeCallbacks(dismissRunnable);
                textContentView.postDelayed(dismissRunnable, delay);
            }
        }

        public Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (popMenu != null) {
                    popMenu.dismiss();
                }
            }
        };

        /**
         * Runs on the main thread; returns early when no menu exists or the action is empty,
         * closes the menu at once for "dismissAllPop", and after DISMISS_DELAY for
         * "dismissAllPopDelayed"; other actions are ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onOperatePopEvent(PopActionEvent event) {
            if (popMenu == null) {
                return;
            }
            String action = event.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "dismissAllPop":
                    popMenu.dismiss();
                    break;
                case "dismissAllPopDelayed":
                    postDismiss(DISMISS_DELAY);
                    break;
            }
        }
    }

    /**
     * 网页、HTML文本及弹窗类消息
     */
    public static class HtmlTextHolder extends PlainBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_htmltextmsg;
        }


    }

    /**
     * 拍照图片消息
     */
    public static class SnapPicHolder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_snappicmsg;
        }

    }

    /**
     * sip 消息
     */
    public static class SipHolder extends MessageHolder {


        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_sipmsg;
        }

        /**
         * Skips the base binding, so no direction, avatar or bubble is set for sip rows.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            this.bindMessageContent(message);
        }
    }

    /**
     * 视频消息
     */
    public static class VideoHolder extends PlainBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_videomsg;
        }
    }

    /**
     * 直播评论消息
     */
    public static class LiveCommentHolder extends PlainBaseHolder {

        public MsgLiveCommentView liveCommentView;

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_livecommentmsg;
        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            liveCommentView = (MsgLiveCommentView) view.findViewById(R.id.MV);
            contentView = liveCommentView;
        }

        /**
         * The chat id is set before super.bindMessage, which ends in bindMessageContent, so the
         * view has it when the message arrives.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            liveCommentView.setOnconId(chatId);
            super.bindMessage(position, message);
        }
    }

    /**
     * TYPE_CONF_65 类型消息
     */
    public static class Conf65Holder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_conf65;
        }
    }


    /**
     * 创建多人会话的系统消息
     */
    public static class CreateGroupHolder extends MessageHolder {
        public MsgCreateGroupView createGroupView;

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_creategroupmsg;
        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            createGroupView = (MsgCreateGroupView) view.findViewById(R.id.MV);
            this.contentView = createGroupView;

        }

        /**
         * The resource helper and group type are given to the view before its content is bound;
         * direction and avatar binding are skipped.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {

            createGroupView.resourceHelper = resourceHelper;
            createGroupView.groupType = groupType;
            this.bindMessageContent(message);

        }
    }

    /**
     * 公众号名片消息
     */
    public static class PublicAccountCardHolder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_pancmsg;
        }

    }

    /**
     * 视频会议消息
     */
    public static class VideoConfHolder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_videoconfmsg;
        }

    }

    /**
     * TYPE_176 类型消息
     */
    public static class Type176Holder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_176;
        }

    }

    /**
     * TYPE_179、TYPE_180 类型消息
     */
    public static class Type179Holder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_179;
        }

    }

    /**
     * 红包过期、领取及结果通知消息
     */
    public static class LuckyPacketNotiHolder extends StatusBaseHolder {

        public MsgLuckyPacketNotiView luckyNotiView;

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_luckypocketnoti;

        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            luckyNotiView = (MsgLuckyPacketNotiView) view.findViewById(R.id.MV);
            this.contentView = luckyNotiView;

        }

        @Override
        public void bindMessage(int position, SIXmppMessage message) {

            luckyNotiView.isGroup = useNickname;
            bindMessageContent(message);

        }

    }

    /**
     * 红包退款消息
     */
    public static class LuckyPacketRefundHolder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_luckypocketrefund;
        }

        /**
         * Binds content only, so the status views found by StatusBaseHolder are never updated for
         * these rows.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            this.bindMessageContent(message);

        }

    }

    /**
     * 离线应用消息
     */
    public static class WebAppHolder extends PlainBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_iowamsg;
        }
    }

    /**
     * 图文消息
     */
    public static class ImageTextHolder extends PlainBaseHolder {
        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_imagetextmsg;
        }
    }

    /**
     * 发送红包消息
     */
    public static class LuckyPacketHolder extends PlainBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_luckypocketmsg;
        }
    }

    /**
     * 对话邀请消息
     */
    public static class ConfInviteHolder extends StatusBaseHolder {
        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_confinvite;
        }
    }

    /**
     * 合并转发的消息记录
     */
    public static class MessageRecordHolder extends PlainBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_message_record;
        }
    }

    /**
     * 群组任务的其它消息
     */
    public static class GroupTaskOtherHolder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_grouptaskother;
        }

        /**
         * Binds content only; direction, avatar and status are skipped.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            this.bindMessageContent(message);
        }

    }

    /**
     * 发起群组任务的消息
     */
    public static class GroupTaskHolder extends PlainBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_grouptask;
        }
    }

    /**
     * 直播开始消息
     */
    public static class LiveStartHolder extends StatusBaseHolder {
        public TextView liveStartView;

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_livestartmsg;
        }

        /**
         * The centred text view gets a maximum width once per inflated view, taken from
         * MessageLayoutUtil.
         */
        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            liveStartView = (TextView) view.findViewById(R.id.livestart_center);
            liveStartView.setMaxWidth(MessageLayoutUtil.getLiveStartMaxWidth(viewContext));
        }

        /**
         * After the full status binding, the text is rebuilt from the ext fields
         * liveCreatorUsername and liveName, with the creator's display name filled into a string
         * resource.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            super.bindMessage(position, message);

            HashMap<String, String> extInfo = OnconIMMessage.parseExtMsg(message.textContent);
            String liveCreatorUsername = extInfo.get("liveCreatorUsername");//直播创建者
            String liveName = extInfo.get("liveName");//直播名字

            String name = ImData.getInstance().getUserManager().getDisplayName(liveCreatorUsername);
            liveStartView.setText(MyApplication.getInstance().getResources()
                    .getString(R.string.msg_live_start_msg_center, name, liveName));

        }
    }

    /**
     * 直播结束消息
     */
    public static class LiveEndHolder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_liveendmsg;
        }

        /**
         * Binds content only; direction, avatar and status are skipped.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            this.bindMessageContent(message);
        }
    }

    /**
     * 直播分享消息
     */
    public static class LiveShareHolder extends PlainBaseHolder {
        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_livesharemsg;
        }
    }

    /**
     * 对讲图片消息
     */
    public static class TalkPicHolder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_talkpicmsg;
        }
    }

    /**
     * 文件消息
     */
    public static class FileHolder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_filemsg;
        }
    }

    /**
     * 动态表情消息
     */
    public static class DynExpHolder extends PlainBaseHolder {
        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_dynexpmsg;
        }
    }

    /**
     * 图片消息
     */
    public static class ImageHolder extends PlainBaseHolder {

        public ImageHolder() {
            super();
        }
        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_imgmsg;
        }
    }

    /**
     * 位置消息
     */
    public static class LocationHolder extends StatusBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_locmsg;
        }
    }

    /**
     * sip 通话消息
     */
    public static class SipCallHolder extends MessageHolder {
        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_sipcallmsg;
        }
    }

    /**
     * 新闻消息
     */
    public static class NewsHolder extends MessageHolder {
        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_newsmsg;
        }

        /**
         * Binds content only; direction and avatar are skipped.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            this.bindMessageContent(message);

        }

    }

    /**
     * 链接消息
     */
    public static class LinkHolder extends PlainBaseHolder {

        public LinkHolder() {
           super();
        }

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_linkmsg;
        }

    }

    /**
     * 不设置气泡背景的holder基类
     */
    public static abstract class PlainBaseHolder extends StatusBaseHolder{
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            // Set before super so MessageHolder skips every bubble drawable; gravity, avatars and
            // status still apply.
            this.showAvatar = false;
            super.bindMessage(position, message);
        }
    }

    /**
     * 撤回消息
     */
    public static class RepealHolder extends StatusBaseHolder {
        public MsgRepealView repealView;
        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_repealmsg;
        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            repealView = (MsgRepealView) view.findViewById(R.id.MV);
            this.contentView = repealView;
        }

        /**
         * Sets group mode on the view before handing it the message, calling it directly instead
         * of through bindMessageContent.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            repealView.isGroup = this.useNickname;
            repealView.setMessage(message);
        }
    }

    /**
     * 窗口右上角及对话框类提示消息
     */
    public static class TopTipHolder extends PlainBaseHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_50topmsg;
        }

    }

    /**
     * 密聊提示消息
     */
    public static class SecretChatTipHolder extends MessageHolder {

        @Override
        public void setLayoutResource() {
            layoutRes = R.layout.app_im_message_listitem_secretchattipmsg;
        }

        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            this.bindMessageContent(message);
        }

    }

    /**
     * 状态基础holder类（用在其他holder类的extends上）
     */
    public static abstract class StatusBaseHolder extends MessageHolder {
        public MsgDeviceView deviceView;//消息来源设备

        public MsgSendStatusView sendStatusView;//消息发送状态

        public MsgUrgeStatusView urgeStatusView;//催办状态

        public MsgTipView tipView;//消息提示

        public ImageView errorIcon;//发送失败图标

        public ProgressBar loadingBar;//发送中进度条


        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            errorIcon = (ImageView) view.findViewById(R.id.errorstatus);
            loadingBar = (ProgressBar) view.findViewById(R.id.loadingstatus);
            deviceView = (MsgDeviceView) view.findViewById(R.id.device);
            sendStatusView = (MsgSendStatusView) view.findViewById(R.id.sendstatus);
            urgeStatusView = (MsgUrgeStatusView) view.findViewById(R.id.urgestatus);
            tipView = (MsgTipView) view.findViewById(R.id.msgtip);
        }

        /**
         * Every optional status view is hidden first, because a recycled row may still show the
         * previous message's state; the branches below then turn on only what applies.
         */
        @Override
        public void bindMessage(int position, SIXmppMessage message) {
            super.bindMessage(position, message);
            errorIcon.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);

            if (sendStatusView != null) {
                sendStatusView.setVisibility(View.GONE);
            }
            if (urgeStatusView != null) {
                urgeStatusView.setVisibility(View.GONE);
            }
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
            if (deviceView != null) {
                deviceView.setVisibility(View.GONE);
            }
            // Received messages show the device line: always in group mode, with the sender set,
            // and in one-to-one chats only when the view reports needShow.
            if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                if (deviceView != null) {
                    if (this.useNickname) { //群聊时显示发送者
                        deviceView.setFromPerson(ImData.getInstance().getUserManager().getPerson(message.from));
                        deviceView.setMessage(message);
                        deviceView.setVisibility(View.VISIBLE);
                    } else {
                        deviceView.setMessage(message);

                        if (deviceView.needShow) {
                            deviceView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                // Sent messages show an error icon, clickable and tagged with the position, for
                // STATUS_ERROR, or a loading bar for STATUS_DRAFT; other statuses show neither.
                switch (message.status) {
                    case STATUS_ERROR:
                        errorIcon.setVisibility(View.VISIBLE);
                        errorIcon
                                .setTag(R.id.tag_position, position);
                        // The click goes to the bubble click listener, which getView sets to the
                        // adapter's avatar listener before bindMessage runs.
                        errorIcon
                                .setOnClickListener(bubbleClickListener);
                        break;
                    case STATUS_DRAFT:
                        loadingBar.setVisibility(View.VISIBLE);
                        break;
                }
                // The send status view gets chatId only in group mode and is shown only when it
                // reports needShow.
                if (sendStatusView != null) {
                    sendStatusView.setPosition(position);
                    sendStatusView
                            .bind(message, useNickname ? chatId : "");
                    if (sendStatusView.needShow) {
                        sendStatusView.setVisibility(View.VISIBLE);
                    }
                }
                // Urge and tip views are bound only in one-to-one chats with a non-null chatId,
                // and only while MSG_STATUS_ENABLED is on.
                if (!useNickname && !StringUtil2.isNull(chatId)) {
                    if (ConfigConstants.MSG_STATUS_ENABLED) {
                        if (urgeStatusView != null) {
                            urgeStatusView.setPosition(position);
                            urgeStatusView.bind(message, peerName);
                        }
                    }
                    if (ConfigConstants.MSG_STATUS_ENABLED) {
                        if (tipView != null) {
                            tipView.setPosition(position);
                            tipView.setMessage(message);
                        }
                    }
                }
            }

        }
    }
}
