/*
 * Keeps one lazily created holder of a Linphone Core and a CallAudio helper. The static helpers
 * reach the Core through getInstance, so getCore, getCallCount and addCoreListener create the
 * singleton on first use. removeCoreListener checks isInstantiated first, so removing a listener
 * never builds a new Core. CallAudio plays the default ringtone and requests transient audio
 * focus.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ralreno.oncon.application.MyApplication;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

/**
 * Linphone 通话管理：持有 Core，转发核心监听者，提供通话数和当前通话，以及铃声和音频焦点。
 */
public class CallManager {

    private static CallManager instance;

    public Core core;
    public CallAudio audio;

    private CallManager() {
        core = new Core();
        audio = new CallAudio();
    }

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public static synchronized boolean isInstantiated() {
        return instance != null;
    }

    public static Core getCore() {
        return getInstance().core;
    }

    public static int getCallCount() {
        return getCore().getCallsNb();
    }

    public static void addCoreListener(CoreListenerStub listener) {
        getCore().addListener(listener);
    }

    public static void removeCoreListener(CoreListenerStub listener) {
        if (isInstantiated()) {
            getCore().removeListener(listener);
        }
    }

    public static CallAudio getAudioManager() {
        return getInstance().audio;
    }

    public Call getCurrentCall() {
        return core.getCurrentCall();
    }

    /**
     * 来电铃声和音频焦点
     */
    public static class CallAudio {
        public Ringtone ringtone;

        /**
         * Rings with the phone's ringtone for an incoming call or conference from the address.
         */
        public void startRinging(Address from) {
            // Any earlier ringtone is stopped first, so two never play at once and the old
            // reference is not lost.
            stopRinging();
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // With no default ringtone URI set, nothing rings and ringtone stays null.
            ringtone = uri == null ? null : RingtoneManager.getRingtone(MyApplication.getInstance(), uri);
            if (ringtone != null) {
                ringtone.play();
            }
        }

        public void stopRinging() {
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }
            // Cleared even if the ringtone had already finished, so the next start begins clean.
            ringtone = null;
        }

        /**
         * Asks for transient audio focus on the given stream (2 = ring, 0 = voice call).
         */
        public void requestAudioFocus(int streamType) {
            AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // No focus listener is passed, so later focus losses are not reported back.
                am.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }
}
