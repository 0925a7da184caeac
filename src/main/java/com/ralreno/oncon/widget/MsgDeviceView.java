/*
 * Formats the small line above a received message from the sender set by setFromPerson and the
 * message's device. setMessage clears fromPerson at its end, so the sender must be set again
 * before each message.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.PersonBaseInfoData;

/**
 * 收到的消息上方的小字：群聊显示发送者名字，单聊在对方用其他设备发送时显示设备。
 * needShow 表示单聊时是否有内容要显示。
 */
public class MsgDeviceView extends TextView {

    public boolean needShow = false;
    public PersonBaseInfoData fromPerson;

    public MsgDeviceView(Context context) {
        super(context);
    }

    public MsgDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFromPerson(PersonBaseInfoData person) {
        this.fromPerson = person;
    }

    public void setMessage(SIXmppMessage message) {
        // The device enum's name loses its DEVICE_ prefix, so a constant DEVICE_X shows as "X".
        // Null or DEVICE_UNKNOWN gives "".
        String device = message.device == null || message.device == SIXmppMessage.Device.DEVICE_UNKNOWN
                ? "" : message.device.name().replace("DEVICE_", "");
        String name = "";
        if (fromPerson != null) {
            name = !TextUtils.isEmpty(fromPerson.name) ? fromPerson.name : fromPerson.mobile;
        }
        // needShow depends only on the device, not on the name. The text is "name (device)", just
        // the name, or just the device.
        needShow = !TextUtils.isEmpty(device);
        if (TextUtils.isEmpty(name)) {
            setText(device);
        } else {
            setText(TextUtils.isEmpty(device) ? name : name + " (" + device + ")");
        }
        fromPerson = null;
    }
}
