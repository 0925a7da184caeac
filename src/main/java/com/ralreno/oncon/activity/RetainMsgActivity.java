package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

import unnamed.StringUtil2;
import unnamed.UserSession;

/**
 * Message storage screen (settings, the cleanup dialog): a pick stores the clear-cache type that
 * the weekly cleanup of the conversation list applies ("1" 30 days, "3" 90 days, "" none).
 */
public class RetainMsgActivity extends ChoiceListActivity {

    @Override
    public int titleId() {
        return R.string.title_retainmsg;
    }

    @Override
    public int namesId() {
        return R.array.retain_msg_names;
    }

    @Override
    public int valuesId() {
        return R.array.retain_msg_values;
    }

    @Override
    public String current() {
        return StringUtil2.nullToEmpty(UserSession.getInstance().getClearCacheType());
    }

    @Override
    public void pick(String value) {
        UserSession.getInstance().setClearCacheType(value);
    }
}
