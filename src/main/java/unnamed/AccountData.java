/*
 * Loads a stored per-account record through ObjectLoader, falling back to a fresh one, and reports
 * a username that defers to the session while its own is empty. Extras reaches one attribute map
 * through two fields.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 账号附加数据，经 ObjectLoader 以 AccountStoreKeys.ACCOUNT_DATA 保存。
 */
public class AccountData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String username = "";
    public Extras extras = new Extras();

    public static class Attribute implements Serializable {
        private static final long serialVersionUID = 1L;
        public String value;

        public Attribute(String value) {
            this.value = value;
        }
    }

    public static class Extras implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * values starts as this same map; Java serialization keeps the sharing, but reassigning
         * either field splits them.
         */
        public HashMap<String, Attribute> attributes = new HashMap<>();
        /**
         * 与 attributes 是同一个表
         */
        public HashMap<String, Attribute> values = attributes;
    }

    /**
     * 已保存的数据，没有时为只含当前用户名的新对象
     */
    public static AccountData getInstance() {
        Object o = ObjectLoader.readObject(AccountStoreKeys.ACCOUNT_DATA, MyApplication.getInstance());
        if (o instanceof AccountData) {
            return (AccountData) o;
        }
        // Also reached when nothing is stored; this new object is not saved here.
        return new AccountData();
    }

    public String getUsername() {
        if (TextUtils.isEmpty(username)) {
            return UserSession.getInstance().getUsername();
        }
        return username;
    }
}
