/*
 * Edits the remark of the LinkManFriend passed as extra "data": onCreate pre-fills the field, and
 * the save button calls save(), which hands the trimmed text to LinkManFriendManager.updateRemark.
 * Only a successful callback returns RESULT_OK with the new remark in extra "remark". A failure
 * keeps the screen open with a toast so the user can try again.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LinkManFriend;

import unnamed.LinkManFriendManager;

/**
 * 修改置顶联系人的备注（extras: mode "edit", data LinkManFriend）。保存成功后以 RESULT_OK 返回，extra "remark" 为新备注。
 */
public class AddLinkmanActivity extends Activity {
    public LinkManFriend friend;
    public EditText remarkEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_linkman);
        ((TextView) findViewById(R.id.simple_title)).setText(R.string.title_edit_remark);
        // May be null when the extra is missing; save() checks for that.
        friend = (LinkManFriend) getIntent().getSerializableExtra("data");
        remarkEdit = findViewById(R.id.linkman_remark);
        // A null remark leaves the field empty instead of showing "null".
        if (friend != null && friend.remark != null) {
            remarkEdit.setText(friend.remark);
        }
        findViewById(R.id.linkman_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // With no friend there is nothing to update, so the screen closes without setting a result
        // and the caller gets the default RESULT_CANCELED.
        if (friend == null) {
            finish();
            return;
        }
        // Surrounding spaces are dropped; an empty remark is still sent as an empty string.
        final String remark = remarkEdit.getText().toString().trim();
        // remark is final so the callback returns exactly the text that was saved.
        new LinkManFriendManager(this).updateRemark(friend, remark, new LinkManFriendManager.AddCallback() {
            @Override
            public void onResult(boolean ok) {
                if (ok) {
                    Intent data = new Intent();
                    data.putExtra("remark", remark);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // On failure no result is set and the screen stays open with the typed text.
                    Toast.makeText(AddLinkmanActivity.this, R.string.remark_save_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
