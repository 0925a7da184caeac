package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;

import java.io.File;

/**
 * 长按引用的语音消息时播放它（再长按停止）。视图的 tag 是被引用的消息。
 */
public class PlaybackHelper implements View.OnLongClickListener {

    public Context context;
    public ChatListHost host;
    public String chatId;
    public MediaPlayer player;
    public String playingId;

    public PlaybackHelper(Context context, ChatListHost host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof SIXmppMessage)) {
            return false;
        }
        SIXmppMessage message = (SIXmppMessage) tag;
        if (message.contentType != SIXmppMessage.ContentType.TYPE_AUDIO) {
            return false;
        }
        if (player != null && TextUtils.equals(playingId, message.id)) {
            stop();
            return true;
        }
        play(message);
        return true;
    }

    public void play(SIXmppMessage message) {
        stop();
        String path = message.getAudioPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepare();
            player.start();
            playingId = message.id;
        } catch (Exception e) {
            Log.error(e);
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Log.error(e);
            }
        }
        player = null;
        playingId = null;
    }

    public void release() {
        stop();
        host = null;
    }
}
