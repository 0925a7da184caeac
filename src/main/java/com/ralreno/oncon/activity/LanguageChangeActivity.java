package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppSessionManager;

/**
 * Language screen (settings): the system default and the languages the app has. A pick applies
 * and stores it (changeLanguage), then resyncs and announces it (onLanguageChanged).
 */
public class LanguageChangeActivity extends ChoiceListActivity {

    @Override
    public int titleId() {
        return R.string.title_languagechange;
    }

    @Override
    public int namesId() {
        return R.array.language_names;
    }

    @Override
    public int valuesId() {
        return R.array.language_values;
    }

    @Override
    public String current() {
        return MyApplication.getInstance().settings.getSystemLanguage();
    }

    @Override
    public void pick(String value) {
        AppSessionManager.changeLanguage(this, value, false);
        AppSessionManager.onLanguageChanged();
    }
}
