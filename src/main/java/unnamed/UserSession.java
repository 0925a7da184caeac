/*
 * Keeps the logged-in user's session as one process-wide object whose fields mirror the keys of a
 * single SharedPreferences file. getInstance builds it once and loads it from storage. create
 * swaps in an empty session that carries over only the two cache-clearing fields. Setters change
 * memory only until saveSession writes every field with a blocking commit; the two cache-clearing
 * setters are the exception and persist at once. Account, username, userId, number and the
 * database names are all aliases that resolve through getAccount, which falls back to the mobile
 * number.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

/**
 * 当前登录用户的会话: 账号、密码、登录方式、国家码、令牌等, 保存在 SharedPreferences 中.
 * 账号在各处以 account/username/userId/workNumber/number 等名字使用, 也是每个账号数据库的名字.
 */
public class UserSession {

    public static final String PREF_NAME = "oncon_user_session";
    public static final String DEFAULT_COUNTRY_CODE = "0086";

    /**
     * The current session. getInstance builds it lazily and create replaces it; both synchronize
     * on the class.
     */
    private static UserSession instance;

    private String account;
    private String mobile;
    private String password;
    /** "0" 账号/手机号登录, "1" 工号登录, "2" 游客 */
    private String loginType;
    private String countryCode;
    private String token;
    private String extra;
    private String sessionId;
    private String subAccount;
    private String subPassword;
    private String bindAccount;
    private String bindPassword;
    private String autoLoginReason;
    private String state;
    /** 登录时间, 格式 yyyyMMddHHmmssSSS */
    private String loginTime;
    private String clearCacheTime;
    private String clearCacheType;

    /**
     * Only the first call loads from storage. Later calls return the same object even if storage
     * has changed, so reload must be called to pick up changes.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            instance.reload();
        }
        return instance;
    }

    /**
     * 新建一个空会话并作为当前会话.
     */
    public static synchronized UserSession create() {
        UserSession session = new UserSession();
        // Only the cache-clearing time and type carry over from the previous session; every other
        // field starts null. Nothing is written to storage here.
        session.clearCacheTime = instance != null ? instance.clearCacheTime : null;
        session.clearCacheType = instance != null ? instance.clearCacheType : null;
        // Replaces the singleton, so code that kept a reference to the old session no longer sees
        // the object getInstance returns.
        instance = session;
        return session;
    }

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 从存储中重新读取会话.
     */
    public synchronized void reload() {
        // Every field is overwritten, and an absent key gives null, so any unsaved change in
        // memory is lost.
        SharedPreferences sp = prefs();
        account = sp.getString("account", null);
        mobile = sp.getString("mobile", null);
        password = sp.getString("password", null);
        loginType = sp.getString("loginType", null);
        countryCode = sp.getString("countryCode", null);
        token = sp.getString("token", null);
        extra = sp.getString("extra", null);
        sessionId = sp.getString("sessionId", null);
        subAccount = sp.getString("subAccount", null);
        subPassword = sp.getString("subPassword", null);
        bindAccount = sp.getString("bindAccount", null);
        bindPassword = sp.getString("bindPassword", null);
        autoLoginReason = sp.getString("autoLoginReason", null);
        state = sp.getString("state", null);
        loginTime = sp.getString("loginTime", null);
        clearCacheTime = sp.getString("clearCacheTime", null);
        clearCacheType = sp.getString("clearCacheType", null);
    }

    /**
     * 把当前会话写入存储.
     */
    public synchronized void saveSession() {
        // Writes all fields in one edit and commits synchronously. A null value removes its key,
        // so reload reads it back as null.
        prefs().edit()
                .putString("account", account)
                .putString("mobile", mobile)
                .putString("password", password)
                .putString("loginType", loginType)
                .putString("countryCode", countryCode)
                .putString("token", token)
                .putString("extra", extra)
                .putString("sessionId", sessionId)
                .putString("subAccount", subAccount)
                .putString("subPassword", subPassword)
                .putString("bindAccount", bindAccount)
                .putString("bindPassword", bindPassword)
                .putString("autoLoginReason", autoLoginReason)
                .putString("state", state)
                .putString("loginTime", loginTime)
                .putString("clearCacheTime", clearCacheTime)
                .putString("clearCacheType", clearCacheType)
                .commit();
    }

    /**
     * 清空内存中的会话(存储不变, 需要时再 saveSession). 缓存清理时间保留.
     */
    public synchronized void reset() {
        // Leaves clearCacheTime and clearCacheType as they are. A later saveSession removes every
        // other key from storage, because those fields are now null.
        account = null;
        mobile = null;
        password = null;
        loginType = null;
        countryCode = null;
        token = null;
        extra = null;
        sessionId = null;
        subAccount = null;
        subPassword = null;
        bindAccount = null;
        bindPassword = null;
        autoLoginReason = null;
        state = null;
        loginTime = null;
    }

    public void clearSession() {
        reset();
    }

    // 账号: 同一个值的几个名字

    public String getAccount() {
        // Account wins only when it is non-empty. With account null or "" the mobile is returned,
        // and that mobile may itself be null.
        return !TextUtils.isEmpty(account) ? account : mobile;
    }

    /**
     * Sets only the account field. getMobile still prefers mobile, so the two getters can return
     * different values.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return getAccount();
    }

    public void setUsername(String username) {
        setAccount(username);
    }

    public String getUserId() {
        return getAccount();
    }

    public void setUserId(String userId) {
        setAccount(userId);
    }

    public String getUserAccount() {
        return getAccount();
    }

    public String getNumber() {
        return getAccount();
    }

    public void setWorkNumber(String workNumber) {
        setAccount(workNumber);
    }

    // 每个账号一个数据库, 以账号命名

    public String getDatabase() {
        // Serves as the per-account database name. It therefore changes whenever getAccount's
        // result changes, including when only the mobile is set.
        return getAccount();
    }

    public String getDbAccount() {
        return getAccount();
    }

    public String getDbName() {
        return getAccount();
    }

    public String getDatabaseName() {
        return getAccount();
    }

    public String getMobile() {
        // The reverse of getAccount: prefers mobile, and falls back to account when mobile is null
        // or empty.
        return !TextUtils.isEmpty(mobile) ? mobile : account;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserMobile() {
        return getMobile();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getAccountType() {
        return loginType;
    }

    public void setAccountType(String accountType) {
        setLoginType(accountType);
    }

    /**
     * 国家码, 形如 0086; 未设置时为 0086.
     */
    public String getCountryCode() {
        // An empty string also counts as unset. After setCountryCode("") this still returns 0086,
        // while the field and storage keep the empty value.
        return TextUtils.isEmpty(countryCode) ? DEFAULT_COUNTRY_CODE : countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSubAccount() {
        return subAccount;
    }

    public void setSubAccount(String subAccount) {
        this.subAccount = subAccount;
    }

    public String getSubPassword() {
        return subPassword;
    }

    public void setSubPassword(String subPassword) {
        this.subPassword = subPassword;
    }

    public String getBindAccount() {
        return bindAccount;
    }

    public void setBindAccount(String bindAccount) {
        this.bindAccount = bindAccount;
    }

    public String getBindPassword() {
        return bindPassword;
    }

    public void setBindPassword(String bindPassword) {
        this.bindPassword = bindPassword;
    }

    public String getAutoLoginReason() {
        return autoLoginReason;
    }

    public void setAutoLoginReason(String autoLoginReason) {
        this.autoLoginReason = autoLoginReason;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getClearCacheTime() {
        return clearCacheTime;
    }

    /**
     * 上次清理缓存的时间(毫秒字符串), 立即保存.
     */
    public void setClearCacheTime(String clearCacheTime) {
        this.clearCacheTime = clearCacheTime;
        // Persists just this key at once with commit, independent of saveSession. The value also
        // survives reset and create.
        prefs().edit().putString("clearCacheTime", clearCacheTime).commit();
    }

    public String getClearCacheType() {
        return clearCacheType;
    }

    public void setClearCacheType(String clearCacheType) {
        this.clearCacheType = clearCacheType;
        // Uses the same immediate single-key commit as the clear-cache time.
        prefs().edit().putString("clearCacheType", clearCacheType).commit();
    }
}
