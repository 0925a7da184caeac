/*
 * Opens the content behind a tapped chat message. It reads the row position stored on the view,
 * looks the message up in the list and dispatches on the message's content type. The target is a
 * map page, an in-app web page, a system viewer for a local file, the lucky-packet presenter or an
 * audio player. Taps are ignored when the tag is missing, the position is out of range, the
 * adapter is in multi-select mode or the message has no type. Types without a branch do nothing.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.loc.LocQryActivity;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 点击消息气泡：位置消息打开地图页，带链接的文字打开网页，图片、视频、文件用系统应用打开，
 * 语音消息播放。行的位置在视图的 tag_position。
 */
public class ContentClickListener implements View.OnClickListener {

    public Context context;
    public List<SIXmppMessage> messages;
    /**
     * Only its selectMode flag is read here; may be null.
     */
    public MessageListAdapter adapter;
    public BottomBarHelper threadInfo;
    public String peerName;
    public String chatId;
    /**
     * Not set by the constructor; created on the first audio tap and reused for later ones.
     */
    public PlaybackHelper audioPlayer;

    public ContentClickListener(Context context, List<SIXmppMessage> messages, MessageListAdapter adapter,
                                BottomBarHelper threadInfo, String peerName, String chatId) {
        this.context = context;
        this.messages = messages;
        this.adapter = adapter;
        this.threadInfo = threadInfo;
        this.peerName = peerName;
        this.chatId = chatId;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tag_position);
        if (!(tag instanceof Integer)) {
            return;
        }
        int position = (Integer) tag;
        // Checked against the list's current size so that get() cannot throw.
        if (position < 0 || position >= messages.size()) {
            return;
        }
        // In multi-select mode a tap does not open anything.
        if (adapter != null && adapter.selectMode) {
            return;
        }
        SIXmppMessage message = messages.get(position);
        if (message == null || message.contentType == null) {
            return;
        }
        switch (message.contentType) {
            case TYPE_LOC:
                openLocation(message);
                break;
            case TYPE_TEXT:
                openLink(message.textContent);
                break;
            case TYPE_IMAGE:
            case TYPE_SNAP_PIC:
            case TYPE_TALK_PIC:
                openFile(message.imagePath, "image/*");
                break;
            case TYPE_VIDEO:
                openFile(message.videoPath, "video/*");
                break;
            case TYPE_FILE:
            case TYPE_108:
                openFile(message.filePath, "*/*");
                break;
            case TYPE_LUCKY_PACKET_SEND:
                // 红包: the presenter checks its state on the server, then offers to open it
                LuckyPacketPresenter packets = new LuckyPacketPresenter(context);
                packets.queryRecord(packets.fromChatMessage(message));
                break;
            case TYPE_AUDIO:
                if (audioPlayer == null) {
                    audioPlayer = new PlaybackHelper(context, null);
                }
                audioPlayer.play(message);
                break;
            default:
                break;
        }
    }

    private void openLocation(SIXmppMessage message) {
        // The parsed array is read as name, longitude, latitude, address at indexes 0 to 3;
        // without both coordinates nothing opens.
        String[] locs = MessageLayoutUtil.parseLocation(message.textContent);
        if (locs == null || TextUtils.isEmpty(locs[1]) || TextUtils.isEmpty(locs[2])) {
            return;
        }
        Intent intent = new Intent(context, LocQryActivity.class);
        intent.putExtra(LocQryActivity.EXTRA_NAME, locs[0]);
        intent.putExtra(LocQryActivity.EXTRA_LONGITUDE, locs[1]);
        intent.putExtra(LocQryActivity.EXTRA_LATITUDE, locs[2]);
        intent.putExtra(LocQryActivity.EXTRA_ADDRESS, locs[3]);
        intent.putExtra(LocQryActivity.EXTRA_MSG, message);
        context.startActivity(intent);
    }

    private void openLink(String text) {
        if (text == null) {
            return;
        }
        // Only the first link match in the text opens; text without a match does nothing.
        Matcher matcher = MessageLayoutUtil.linkPattern.matcher(text);
        if (matcher.find()) {
            String url = matcher.group();
            if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("ftp")) {
                url = "http://" + url;
            }
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "");
            context.startActivity(intent);
        }
    }

    private void openFile(String path, String mimeType) {
        // A path that is empty or names no file on disk is skipped silently.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
            // Lets the receiving app read the file the URI points to.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.error(e);
        }
    }
}
