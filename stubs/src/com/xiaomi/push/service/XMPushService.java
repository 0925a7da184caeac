// Stand-in for the Xiaomi push SDK's background service (com.xiaomi.push.service.XMPushService),
// which no registry serves. It is a plain Android service that receives no pushes.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
