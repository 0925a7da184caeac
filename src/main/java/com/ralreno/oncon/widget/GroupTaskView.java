/*
 * Renders a group task chat message inside an inflated layout whose content column is sized to
 * five sevenths of the screen width. setMessage parses the message text into key/value attributes
 * and Base64-decodes the task title and description. It shows them with the start time, each after
 * its localized label and a space. A missing key leaves that part empty, but its label is still
 * shown.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.onloc.common.util.Base64;

import java.io.IOException;
import java.util.Map;

import unnamed.IMessageView;

public class GroupTaskView extends LinearLayout implements IMessageView {

    public LinearLayout contentLayout;
    public TextView nameView;
    public TextView descView;
    public TextView timeView;

    public GroupTaskView(Context context) {
        super(context);
        initView();
    }

    public GroupTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupTaskView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.message_grouptask, this);

        contentLayout = (LinearLayout) findViewById(R.id.content);
        nameView = (TextView) findViewById(R.id.group_task_name);
        descView = (TextView) findViewById(R.id.group_task_desc);
        timeView = (TextView) findViewById(R.id.group_task_time);

        // The existing params object is changed in place during construction, so the new width is
        // used at the first layout pass. With BaseActivity.screenWidth 1080 the width is 1080 * 5
        // / 7 = 771 pixels after integer division.
        LinearLayout.LayoutParams contentLayoutMarginLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutMarginLayoutParams.width = BaseActivity.screenWidth * 5 / 7;
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        Map<String, String> attributes;
        String taskTitle = "";//添加的工作名称
        String taskDesc = "";//添加的工作描述
        String startTime = "";//添加的开始时间
        // Each view is set exactly once on the success path. For example, a message with only
        // taskTitle shows its decoded title, while the description and time views show just their
        // labels.
        attributes = OnconIMMessage.parseExtMsg(message.textContent);
        try {
            //添加的工作名称
            if (attributes.containsKey("taskTitle")) {
                // The decoded bytes become a String in the platform default charset. If decoding
                // throws IOException, control jumps to the catch block with taskTitle still empty.
                taskTitle = new String(Base64.decode(attributes.get("taskTitle")));
                nameView.setText(getContext().getString(R.string.grouptaskName) + " " + taskTitle);
            } else {
                nameView.setText(getContext().getString(R.string.grouptaskName) + " " + taskTitle);
            }
            //添加的工作描述
            if (attributes.containsKey("taskDesc")) {
                taskDesc = new String(Base64.decode(attributes.get("taskDesc")));
                descView.setText(getContext().getString(R.string.grouptaskDesc) + " " + taskDesc);
            } else {
                descView.setText(getContext().getString(R.string.grouptaskDesc) + " " + taskDesc);
            }
            //添加的开始时间
            if (attributes.containsKey("startTime")) {
                // Unlike the other two fields, the start time is shown exactly as stored in the
                // attributes, with no Base64 step and no formatting.
                startTime = attributes.get("startTime");
                timeView.setText(getContext().getString(R.string.grouptaskTime) + " " + startTime);
            } else {
                timeView.setText(getContext().getString(R.string.grouptaskTime) + " " + startTime);
            }
        } catch (IOException e) {
            // A decode failure stops here. Every view is then set again, showing what was decoded
            // so far and leaving the rest empty.
            e.printStackTrace();
            nameView.setText(getContext().getString(R.string.grouptaskName) + " " + taskTitle);
            descView.setText(getContext().getString(R.string.grouptaskDesc) + " " + taskDesc);
            timeView.setText(getContext().getString(R.string.grouptaskTime) + " " + startTime);
        }

    }
}
