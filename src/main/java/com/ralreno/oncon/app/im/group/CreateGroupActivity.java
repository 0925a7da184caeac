/*
 * Screen that collects a group name, an enterprise code and member numbers, then creates the group
 * in two presenter steps. createGroupWithMembers checks the input, and only when it succeeds is
 * createGroup called, whose result opens the new group's chat with the id as extra "data". The
 * type comes from the intent extra, else from defaultGroupType. The views are built in code, and
 * the create button shares the title-bar right id so the common onClick can route it.
 */
package com.ralreno.oncon.app.im.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.GroupManagePresenter;
import unnamed.GroupType;

/**
 * 建群：群名、企业编码（企业类型的群需要）和成员（逗号分隔的号码）。企业群先检查成员是否属于该企业，
 * 然后建群；成功后打开群聊。群类型来自 extra GroupManagePresenter.GROUP_TYPE_DETAIL_KEY。
 */
public class CreateGroupActivity extends BaseActivity {

    public GroupManagePresenter presenter;
    public GroupType groupType;
    public EditText nameInput;
    public EditText companyInput;
    public EditText membersInput;

    /**
     * Fallback for when the extra is absent or is not a GroupType. Returning null here makes
     * create() stop at the group-type toast. A subclass can override it to supply a type.
     */
    public GroupType defaultGroupType() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GroupManagePresenter(this);
        Object extra = getIntent().getSerializableExtra(GroupManagePresenter.GROUP_TYPE_DETAIL_KEY);
        groupType = extra instanceof GroupType ? (GroupType) extra : defaultGroupType();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.app_team_creategroup));
        root.addView(titleView);
        nameInput = new EditText(this);
        nameInput.setHint(R.string.please_enter_groupname);
        root.addView(nameInput);
        companyInput = new EditText(this);
        companyInput.setHint(R.string.group_create_please_select_company);
        // Enter types "2" and "3" show the code field. For any other type, or no type, it is
        // hidden (GONE), yet its text, empty unless typed, is still copied into enterCode.
        boolean enterprise = groupType != null
                && ("2".equals(groupType.enterType) || "3".equals(groupType.enterType));
        companyInput.setVisibility(enterprise ? View.VISIBLE : View.GONE);
        root.addView(companyInput);
        membersInput = new EditText(this);
        membersInput.setHint(R.string.add_contact);
        root.addView(membersInput);
        Button create = new Button(this);
        create.setText(R.string.app_team_creategroup);
        // Reusing the title-bar right-button id lets onClick tell this button apart from the back
        // button.
        create.setId(R.id.common_title_TV_right2);
        create.setOnClickListener(this);
        root.addView(create);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.common_title_TV_right2) {
            create();
        }
    }

    private void create() {
        final SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();
        groupInfo.name = nameInput.getText().toString().trim();
        groupInfo.enterCode = companyInput.getText().toString().trim();
        HashMap<String, Object> memberMap = new HashMap<String, Object>();
        ArrayList<String> members = new ArrayList<String>();
        // Splits on runs of ASCII commas, full-width commas and whitespace. For example, "138,
        // 139，140" gives 138, 139 and 140. A leading separator produces an empty first token,
        // which the isEmpty check drops. Repeated numbers collapse in memberMap but stay repeated
        // in members.
        for (String number : membersInput.getText().toString().split("[,，\\s]+")) {
            if (!TextUtils.isEmpty(number)) {
                memberMap.put(number, number);
                members.add(number);
            }
        }
        groupInfo.members = members;
        // Validation runs after parsing, so an empty name or a missing type returns with a toast
        // before any presenter call.
        if (TextUtils.isEmpty(groupInfo.name)) {
            toastToMessage(R.string.please_enter_groupname);
            return;
        }
        if (groupType == null) {
            toastToMessage(R.string.please_choise_group_type);
            return;
        }
        // The check result gates creation. On failure its message is toasted and createGroup is
        // never reached, so the user can edit and tap again.
        presenter.createGroupWithMembers(groupInfo, memberMap, groupType, new GroupManagePresenter.CheckCallback() {
            @Override
            public void onCheckResult(boolean isSuccess, String message) {
                if (!isSuccess) {
                    toastToMessage(message);
                    return;
                }
                presenter.createGroup(groupInfo, groupType, new GroupManagePresenter.CreateCallback() {
                    @Override
                    public void onGroupCreated(SIXmppGroupInfo created, boolean success) {
                        // Only a successful result with a non-empty group id opens the chat and
                        // closes this screen. In any other case the screen stays open and nothing
                        // is shown.
                        if (success && !TextUtils.isEmpty(created.groupid)) {
                            Intent intent = new Intent(CreateGroupActivity.this, IMGroupMessageListActivity.class);
                            intent.putExtra("data", created.groupid);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        });
    }
}
