/*
 * Shows and edits the chat do-not-disturb setting: a toggle for on or off and, when it is on, a
 * start and an end time. The stored state comes from ImData's no-disturb setting, where a non-null
 * setting means on. setValue seeds the views from that setting and then attaches the listener that
 * shows or hides the times. Nothing is stored until the right title button sends the toggle and
 * times through disturbPresenter, and the activity finishes only when that call succeeds.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ToggleButton;

import unnamed.ApiResult;
import unnamed.EventIds;
import unnamed.ImData;
import unnamed.PwdExpiredListener;
import unnamed.ResultToaster;
import unnamed.SoundSettings;
import unnamed.StatisticsUtil;
import unnamed.StringUtil2;

public class DisturbOpenOrCloseSetActivity extends BaseActivity {

    public ToggleButton disturbToggle;

    /**
     * Created before the views in onCreate and released in onDestroy.
     */
    public ResultToaster disturbPresenter;

    public ToggleButton.OnCheckedChangeListener checkedListener;

    public LinearLayout timeSettingLayout;
    public TextView startTimeView, endTimeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disturbPresenter = new ResultToaster(this);
        initContentView();
        initViews();
        setValue();
    }

    public void initContentView() {
        setContentView(R.layout.activity_notdisturb_mode);
    }

    public void initViews() {
        disturbToggle = findViewById(R.id.disturb_openclose);

        timeSettingLayout = findViewById(R.id.setting_time_ll);
        startTimeView = findViewById(R.id.start_time_tv);
        endTimeView = findViewById(R.id.end_time_tv);
        // Preference times are shown first; setValue overwrites them when a stored setting exists.
        startTimeView.setText(MyApplication.getInstance().preferences.getDisturbStartTime());
        endTimeView.setText(MyApplication.getInstance().preferences.getDisturbEndTime());
    }

    // Re-reads the stored setting without firing the change listener.
    private void refreshToggle() {
        if (disturbToggle != null) {
            disturbToggle.setOnCheckedChangeListener(null);
            ChatNodisturb pojo = ImData.getInstance().getNodisturbSetting();
            // A non-null setting counts as on, so the times below are read only when pojo is
            // non-null. Unlike in setValue, empty times are shown as they are, without defaults.
            disturbToggle.setChecked(pojo != null);
            if (checkedListener != null) {
                disturbToggle.setOnCheckedChangeListener(checkedListener);
            }
            if (disturbToggle.isChecked()) {
                timeSettingLayout.setVisibility(View.VISIBLE);
                startTimeView.setText(pojo.startTime);
                endTimeView.setText(pojo.endTime);
            } else {
                timeSettingLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setValue() {
        ChatNodisturb pojo = ImData.getInstance().getNodisturbSetting();
        if (pojo == null) {
            disturbToggle.setChecked(false);
            timeSettingLayout.setVisibility(View.GONE);
        } else {
            disturbToggle.setChecked(true);
            timeSettingLayout.setVisibility(View.VISIBLE);
            // Empty stored times fall back to "00:00" and "23:59".
            startTimeView.setText(TextUtils.isEmpty(pojo.startTime) ? "00:00"
                    : pojo.startTime);
            endTimeView.setText(TextUtils.isEmpty(pojo.endTime) ? "23:59"
                    : pojo.endTime);
        }

        checkedListener = new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(ToggleButton toggleButton, boolean checked) {
                // Turning the toggle on resets both times from the stored setting or the same
                // defaults, which discards times picked earlier; turning it off only hides them.
                if (checked) {
                    ChatNodisturb pojo = ImData.getInstance().getNodisturbSetting();
                    timeSettingLayout.setVisibility(View.VISIBLE);
                    startTimeView
                            .setText(pojo == null || TextUtils.isEmpty(pojo.startTime)
                                    ? "00:00"
                                    : pojo.startTime);
                    endTimeView
                            .setText(pojo == null || TextUtils.isEmpty(pojo.endTime) ? "23:59"
                                    : pojo.endTime);
                } else {
                    timeSettingLayout.setVisibility(View.GONE);
                }
            }
        };
        // Attached after the initial setChecked calls, so seeding the toggle does not run the
        // listener.
        disturbToggle.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.onPageEvent(EventIds.NO_DISTURB_SETTING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disturbPresenter.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int vid = v.getId();
        if (vid == R.id.common_title_TV_left) {
            finish();
        } else if (vid == R.id.common_title_TV_right) {
            // When the toggle is off, empty strings are sent as the times; the activity finishes
            // only if the result reports success.
            disturbPresenter.setNoDisturb(disturbToggle.isChecked(),
                    disturbToggle.isChecked() ? startTimeView.getText()
                            .toString() : "", disturbToggle.isChecked() ? endTimeView
                            .getText().toString() : "", new PwdExpiredListener() {

                        @Override
                        public void onResult(ApiResult result) {
                            if (result.isSuccess())
                                finish();
                        }
                    });
        } else if (vid == R.id.start_time_rl) {
            // The picker is seeded with the stored preference time rather than the text on screen;
            // the chosen time is formatted and shown, and it is kept only if the right button
            // saves it.
            SoundSettings startSettings = new SoundSettings(
                    DisturbOpenOrCloseSetActivity.this,
                    MyApplication.getInstance().preferences.getDisturbStartTime());
            startSettings.show(new SoundSettings.OnTimeSelectedListener() {

                @Override
                public void onTimeSelected(String time) {
                    startTimeView.setText(StringUtil2.formatTime(time));
                }
            });
        } else if (vid == R.id.end_time_rl) {
            SoundSettings endSettings = new SoundSettings(
                    DisturbOpenOrCloseSetActivity.this,
                    MyApplication.getInstance().preferences.getDisturbEndTime());
            endSettings.show(new SoundSettings.OnTimeSelectedListener() {

                @Override
                public void onTimeSelected(String time) {
                    endTimeView.setText(StringUtil2.formatTime(time));
                }
            });
        }

    }

}
