package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

/**
 * Skin screen (settings): a pick stores the title colour ("#rrggbb", "" the default) that the
 * main-screen tabs read (BaseFragment.initSkinParser).
 */
public class SettingSkinActivity extends ChoiceListActivity {

    @Override
    public int titleId() {
        return R.string.title_settingskin;
    }

    @Override
    public int namesId() {
        return R.array.skin_names;
    }

    @Override
    public int valuesId() {
        return R.array.skin_values;
    }

    @Override
    public String current() {
        return MyApplication.getInstance().settings.getSkin();
    }

    @Override
    public void pick(String value) {
        MyApplication.getInstance().settings.setSkin(value);
    }
}
