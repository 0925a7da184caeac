/*
 * Conference screen that reads the room id from the launching intent and titles itself from the
 * current conference, falling back to a room label. It refreshes the elapsed time once a second
 * and closes on hang-up, or when the conference manager reports that its room ended or was
 * removed. It registers as a ConfListener in onCreate and unregisters in onDestroy, where it also
 * stops the ticker. Neither the listener nor the handler outlives the screen.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.ConfInfo;
import unnamed.ConfListener;
import unnamed.ConfManager;

/**
 * The conference screen opened by ConfManager.enterConf (action R.string.action_conf, extra
 * ROOMID): the room and its title, the time in the conference, and hang-up. Without the SIP video
 * engine it shows no media. It closes when the conference ends or is removed.
 */
public class ConfActivity extends Activity implements ConfListener {
    public String roomId;
    public TextView titleView;
    public TextView durationView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 1000 ms on the main looper, so the duration text keeps being read
     * from ConfManager until onDestroy removes the callback.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            durationView.setText(ConfManager.getConfDuration());
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_activity);
        roomId = getIntent().getStringExtra("ROOMID");
        titleView = (TextView) findViewById(R.id.conf_title);
        durationView = (TextView) findViewById(R.id.conf_duration);
        ConfInfo conf = ConfManager.getCurrentConf();
        // Falls back to the conf_room string formatted with the room id when there is no current
        // conference or its title is empty.
        String title = conf != null && !TextUtils.isEmpty(conf.title) ? conf.title : getString(R.string.conf_room, roomId);
        titleView.setText(title);
        findViewById(R.id.conf_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        ConfManager.addConfListener(this);
        // Posted without delay, so the first duration value appears right away instead of after
        // one second.
        handler.post(tick);
    }

    /**
     * Shared by the hang-up button and the end/remove callbacks. Each path clears the manager's
     * current conference before the screen finishes.
     */
    private void leave() {
        ConfManager.clearCurrentConf();
        finish();
    }

    @Override
    public void onConfEnded(String confId) {
        closeIfMine(confId);
    }

    @Override
    public void onConfRemoved(String confId) {
        closeIfMine(confId);
    }

    /**
     * Callbacks for other conferences are ignored. TextUtils.equals also treats two nulls as
     * equal. leave is posted to the UI thread so finish runs there, whatever thread delivered the
     * callback.
     */
    private void closeIfMine(String confId) {
        if (TextUtils.equals(confId, roomId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    leave();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        ConfManager.removeConfListener(this);
        super.onDestroy();
    }
}
