/*
 * Group settings screen built in code around a GroupEntity that showMembers re-reads from ImData
 * on each redraw. On entry it shows the locally known members and inright value, then fires two
 * async presenter queries whose replies reach QueryHandler on the main looper. QueryHandler
 * updates the group and calls showMembers. The owner toggle, the inright switch and invites also
 * end in a redraw through their callbacks. Clicks other than back do nothing while the group is
 * unknown locally.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.core.util.Log;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.BitmapUtil;
import unnamed.GroupEntity;
import unnamed.GroupManagePresenter;
import unnamed.ImData;
import unnamed.UserSession;

/**
 * 群设置（群聊标题的“设置”打开）：列出群成员（群主标 "★"），点一个成员切换其群主身份（只有群主可以操作）；
 * 邀请成员（逗号分隔的号码）；群主的入群权限开关（2 = 开放，关闭为 1）；群二维码（点二维码保存成图片）；退群。
 * extra "groupId"。进入时向服务器查询群信息（入群权限）和自己的角色，结果由 QueryHandler 收到后刷新界面。
 */
public class IMGroupHostSetActivity extends BaseActivity implements GroupManagePresenter.InRightCallback {

    /**
     * The what codes of the two queries. QueryHandler reads inright only for QUERY_GROUP and
     * treats any other code as the caller's role reply.
     */
    public static final int QUERY_GROUP = 1;
    public static final int QUERY_MEMBER = 2;

    /**
     * Receives the presenter's query results (msg.what = the query id, msg.obj = ApiResult) and
     * redraws the member list.
     */
    public static class QueryHandler extends Handler {
        /**
         * Weakly held so a pending reply does not keep the screen alive. Replies that arrive after
         * it is gone or finishing are dropped.
         */
        private final WeakReference<IMGroupHostSetActivity> activity;

        public QueryHandler(IMGroupHostSetActivity activity) {
            super(Looper.getMainLooper());
            this.activity = new WeakReference<IMGroupHostSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IMGroupHostSetActivity a = activity.get();
            if (a == null || a.isFinishing()) {
                return;
            }
            // obj must be an ApiResult. A failed result only toasts its message before the redraw.
            ApiResult result = (ApiResult) msg.obj;
            if (!result.isSuccess()) {
                a.toastToMessage(result.getMessage());
            } else if (a.group != null && result.getJson() instanceof JSONObject) {
                JSONObject json = (JSONObject) result.getJson();
                if (msg.what == QUERY_GROUP) {
                    // Keeps the current value when the reply has no inright field.
                    a.group.inRight = json.optInt("inright", a.group.inRight);
                } else if ("owner".equals(json.optString("role"))) {
                    a.group.addOwner(a.me);
                    a.group.removeMemberOnly(a.me);
                } else {
                    a.group.removeOwner(a.me);
                    a.group.addMemberOnly(a.me);
                }
            }
            // Runs after failures too, so the list is always redrawn from the current ImData
            // state.
            a.showMembers();
        }
    }

    public String groupId;
    public GroupEntity group;
    public GroupManagePresenter presenter;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    /**
     * Member ids in the adapter's row order. A row click uses its position here to pick whose
     * ownership to change.
     */
    public List<String> memberIds = new ArrayList<String>();
    public QueryHandler queryHandler;
    /**
     * The signed-in user's number, read once at creation. It is used for owner checks, role
     * updates and the QR upload.
     */
    public String me;
    public CheckBox inRightBox;
    public EditText inviteInput;
    public Button inviteButton;
    public Button qrButton;
    public ImageView qrView;
    public Button leaveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        me = UserSession.getInstance().getNumber();
        presenter = new GroupManagePresenter(this);
        queryHandler = new QueryHandler(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.group_host_set));
        root.addView(titleView);
        inRightBox = new CheckBox(this);
        inRightBox.setText(R.string.group_inright_open);
        inRightBox.setOnClickListener(this);
        root.addView(inRightBox);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        inviteInput = new EditText(this);
        inviteInput.setHint(R.string.add_contact);
        root.addView(inviteInput);
        inviteButton = addButton(root, R.string.add_contact);
        qrButton = addButton(root, R.string.group_qrcode);
        qrView = new ImageView(this);
        qrView.setOnClickListener(this);
        root.addView(qrView);
        leaveButton = addButton(root, R.string.group_admin_exit_confirm);
        setContentView(root);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (group == null) {
                    return;
                }
                // Sends the tapped member's id. The callback's role and success flag are not
                // inspected; it only redraws the list.
                presenter.setGroupOwner(group, memberIds.get(position), new GroupManagePresenter.OwnerCallback() {
                    @Override
                    public void onOwnerSet(String memberId, String role, boolean isSuccess) {
                        showMembers();
                    }
                });
            }
        });
        // Only a group already known locally gets loadInRight. The two server queries are sent
        // regardless, each tagged with its what code.
        group = ImData.getInstance().getGroupInfo(groupId);
        if (group != null) {
            presenter.loadInRight(group);
        }
        showMembers();
        presenter.queryGroupAsync(queryHandler, QUERY_GROUP, groupId);
        presenter.queryGroupInfoAsync(queryHandler, QUERY_MEMBER, groupId, me);
    }

    private Button addButton(LinearLayout root, int textId) {
        Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(this);
        root.addView(button);
        return button;
    }

    public void showMembers() {
        // Re-reads the group on each call so changes made elsewhere show up. A null group leaves
        // an empty list and hides the switch.
        group = ImData.getInstance().getGroupInfo(groupId);
        memberIds.clear();
        adapter.clear();
        inRightBox.setVisibility(group != null && group.isOwner(me) ? View.VISIBLE : View.GONE);
        if (group != null) {
            // Checked means open (2). A value of 1, or any other value, shows unchecked.
            inRightBox.setChecked(group.inRight == 2);
            for (String member : group.getAllMembers()) {
                memberIds.add(member);
                String name = ImData.getInstance().getUserManager().getDisplayName(member);
                // Owners get a leading star, and members without a display name show their number.
                // For example, an unnamed owner 1380 appears as "★ 1380".
                adapter.add((group.isOwner(member) ? "\u2605 " : "") + (name == null || name.isEmpty() ? member : name));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (group == null) {
            return;
        } else if (v == inRightBox) {
            // A CheckBox toggles before its click listener runs, so isChecked is already the new
            // state. Checked sends 2, unchecked sends 1, and onInRightSaved gets the reply.
            presenter.setInRight(group, inRightBox.isChecked() ? 2 : 1, this);
        } else if (v == inviteButton) {
            invite();
        } else if (v == qrButton) {
            presenter.queryQrCode(groupId, new GroupManagePresenter.QrCallback() {
                @Override
                public void onQrResult(String groupId, final String qrcode) {
                    // Drawing is posted to the UI thread so it happens there, whatever thread
                    // delivers the QR result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showQrCode(qrcode);
                        }
                    });
                }
            });
        } else if (v == qrView) {
            // Tapping the drawn code hands the image view to uploadQrCode. The saved toast appears
            // only when the returned path names an existing file.
            presenter.uploadQrCode(qrView, me, new GroupManagePresenter.QrUploadCallback() {
                @Override
                public void onQrUploaded(String qrPath) {
                    if (qrPath != null && new File(qrPath).exists()) {
                        GroupManagePresenter.createQrToast(IMGroupHostSetActivity.this, R.string.group_qrcode_saved).show();
                    }
                }
            });
        } else if (v == leaveButton) {
            // After the exit request this screen neither redraws nor closes by itself.
            presenter.exitGroup(group);
        }
    }

    private void invite() {
        HashMap<String, Object> memberMap = new HashMap<String, Object>();
        // Uses the same separators as group creation: ASCII or full-width commas and whitespace.
        // Empty tokens are skipped, and repeated numbers count once.
        for (String number : inviteInput.getText().toString().split("[,，\\s]+")) {
            if (!number.isEmpty()) {
                memberMap.put(number, number);
            }
        }
        // Blank input leaves nothing to send, so no presenter call is made.
        if (memberMap.isEmpty()) {
            return;
        }
        presenter.inviteMembers(group, memberMap, new GroupManagePresenter.InviteCallback() {
            @Override
            public void onInvited(boolean isSuccess) {
                // The input is cleared only on success, so a failed invite keeps the numbers for a
                // retry. The list is redrawn either way.
                if (isSuccess) {
                    inviteInput.setText("");
                }
                showMembers();
            }
        });
    }

    /** Draws the group's QR code (its content as the server gives it) into qrView. */
    public void showQrCode(String qrcode) {
        try {
            // Any exception from encoding is logged, and the view keeps its previous image.
            qrView.setImageBitmap(BitmapUtil.qrCode(qrcode, 240));
        } catch (Exception e) {
            Log.error(e);
        }
    }

    @Override
    public void onInRightSaved(String groupId, int inRight) {
        showMembers();
    }

    @Override
    public void onInRightChanged(String groupId, int inRight) {
    }
}
