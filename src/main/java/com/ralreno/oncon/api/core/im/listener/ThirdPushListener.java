package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.SIXmppMessage;

/** Told when the user taps a vendor push notification. */
public interface ThirdPushListener {
    void onThirdPushClicked(SIXmppMessage message);
}
