package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;

import com.ralreno.oncon.api.core.im.network.NetInterface;

/** Base of the IM managers: holds the context and the HTTP interface once init has run. */
public class BaseManager {

    public Context mContext;

    public NetInterface mNetInterface;

    public void init(Context context) {
        this.mContext = context;
        this.mNetInterface = new NetInterface(context);
    }
}
