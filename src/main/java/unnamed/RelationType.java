/*
 * Decides whether a mobile number is a CONTACT or an INVITE. The two constants carry only a name,
 * while an instance built from a context and the user's own number resolves numbers to one of
 * them.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * 与某号码的关系：CONTACT 为已是应用用户的联系人（可聊天），INVITE 为还不是用户（可邀请）。
 * 是否为用户看企业通讯录、置顶联系人和昵称缓存（有昵称即注册过）。
 */
public class RelationType {
    public static final RelationType CONTACT = new RelationType("contact");
    public static final RelationType INVITE = new RelationType("invite");

    public String name;
    public Context context;
    public String myMobile;

    private RelationType(String name) {
        this.name = name;
    }

    public RelationType(Context context, String myMobile) {
        this.context = context;
        this.myMobile = myMobile;
    }

    public RelationType getRelationType(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return INVITE;
        }
        // Both numbers are normalized before comparing, so the user's own number counts as a
        // contact even when it is written differently.
        if (TextUtils.equals(StringUtil2.normalizeMobile(mobile), StringUtil2.normalizeMobile(myMobile))) {
            return CONTACT;
        }
        return ContactManager.exists(mobile, true) ? CONTACT : INVITE;
    }

    @Override
    public String toString() {
        return name;
    }
}
