/*
 * Persists the app's settings, flags and timestamps in one Android SharedPreferences store, which
 * the constructor obtains through the inner helper and keeps in the prefs field shared by every
 * accessor. Nearly every public method is half of a getter/setter pair over a fixed key with a
 * default, so both halves must build the identical key. Many keys are scoped by
 * getAccountPrefix(), which asks UserSession on each call, and some add the enterprise code, a
 * package name or an id. The location rule is stored as JSON and, on read, rebuilt and adjusted
 * for today's exception and weekday entries.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.onloc.receiver.LocationRule;
import com.ralreno.oncon.application.MyApplication;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * app配置文件管理类
 */
public class PreferencesManager {
    /**
     * Schema version handed to the helper and returned by getVersion(). The upgrade hook shown
     * below only rewrites the installation flag, so raising this number does not migrate or delete
     * any stored key.
     */
    public static final int DB_VERSION = 1;
    /**
     * Store name given to the helper; every key read or written in this class lives in the store
     * opened under this name.
     */
    public static final String PREF_NAME = "onloc.pref";

    /**
     * Public and mutable. The constructor creates it and reads prefs from it, and nothing else in
     * this class touches it afterwards.
     */
    public PreferencesOpenHelper helper = null;
    /**
     * The single store that every accessor reads and edits. It must be non-null, so an instance is
     * usable only once the constructor has returned, and reassigning it redirects all methods at
     * once.
     */
    public SharedPreferences prefs = null;
    /**
     * Key for the face-registration flag, used by both setRegisterFace and isRegisterFace exactly
     * as written, including its leading space; any other reader of this flag must use the same
     * string character for character.
     */
    public String registerFaceFlagKey = " IsRegisterFace";
    /**
     * Key behind setRegisterArcSoftFace and isRegisterArcSoftFace. Like the field above it is
     * global rather than account-scoped, and because it is public, changing it at runtime makes
     * later reads and writes use a different entry.
     */
    public String registerArcSoftFaceFlagKey = " RegisterArcSoftFaceSDK";

    /**
     * Order matters here: the helper must exist before getPreferences() can supply the store that
     * every later call depends on.
     */
    public PreferencesManager(Context context) {
        helper = new PreferencesOpenHelper(context);
        prefs = helper.getPreferences();
    }

    /**
     * Non-static inner helper that binds the store name and version and overrides only the two
     * lifecycle hooks of BasePreferencesHelper.
     */
    public class PreferencesOpenHelper extends BasePreferencesHelper {

        public PreferencesOpenHelper(Context context) {
            // This one-argument form is the one the outer constructor uses, and it always passes
            // PREF_NAME and DB_VERSION.
            this(context, PREF_NAME, DB_VERSION);
        }

        public PreferencesOpenHelper(Context context, String name, int version) {
            super(context, name, version);
        }

        @Override
        public void onCreate(SharedPreferences prefs) {
            // Writes installation=true with commit(), which persists synchronously on the calling
            // thread; the success flag that commit() returns is ignored.
            prefs.edit().putBoolean("installation", true).commit();
        }

        @Override
        public void onUpgrade(SharedPreferences prefs, int oldVersion,
                int newVersion) {
            // Upgrading just repeats onCreate, so the only effect of a version change visible here
            // is the installation flag being set to true again; older keys are left as they are.
            onCreate(prefs);
        }
    }
    
    /**
     * Returns the account string that scopes most keys: the current UserSession account, replaced
     * by CodecUtil.encode of its bytes (platform default charset) when AppConfig.ENCRYPT_ENABLED
     * is set. Example: account u1 with encryption off gives "u1", so getSkin reads "u1:skin". The
     * prefix is recomputed on each call, so a getter answers for whichever account is signed in at
     * that moment, and toggling the flag changes every scoped key, hiding values written under the
     * other setting.
     */
    public static String getAccountPrefix(){
        String name= StringUtil2.toSafeString(UserSession.getInstance().getAccount());
        if(AppConfig.ENCRYPT_ENABLED){
            name= CodecUtil.encode(name.getBytes());
        }
        return name;
    }
    /**
     * Unlike getAccountPrefix, this encodes the whole "account:key" string as one unit when
     * encryption is on, so the colon and the key name are hidden too. Example: account u1 and key
     * NextChangePwdPromptTime give "u1:NextChangePwdPromptTime" with encryption off. With it on,
     * the entire string is encoded, so such keys can only be found again through this method,
     * never by appending to the prefix.
     */
    public static String getUserScopedKey(String key){
        String s=StringUtil2.toSafeString(UserSession.getInstance().getAccount())+":"+key;
        if(AppConfig.ENCRYPT_ENABLED){
            s=CodecUtil.encode(s.getBytes());
        }
        return  s;
    }

    public boolean canChangeMobile() {
        // Global key rather than account-scoped; until a value is stored, the AppConfig default
        // decides the answer.
        return prefs.getBoolean("canChangeMobile", AppConfig.CAN_CHANGE_MOBILE_DEFAULT);
    }

    public void setCanChangeMobile(boolean camChangeMobile) {
        prefs.edit().putBoolean("canChangeMobile", camChangeMobile).commit();
    }

    public String getAppStartupTime() {
        // Falls back to the current time as formatted by DateUtil, so until saveAppStartupTime has
        // run, each call returns a fresh "now" instead of a fixed value.
        return prefs.getString("appStartupTime", DateUtil.getDateTime("-", ":"));
    }

    public void saveAppStartupTime() {
        SharedPreferences.Editor e = prefs.edit();
        e.putString("appStartupTime", DateUtil.getDateTime("-", ":"));
        // apply() updates the in-memory store at once and writes to disk asynchronously, unlike
        // the commit() used by most setters here, which blocks until the write finishes.
        e.apply();
    }

    public String getLocationDelayTime() {
        return prefs.getString("locationDelayTime", "");
    }

    /**
     * Returns the exact timestamp it stored, so the caller can use it without a second read;
     * getLocationDelayTime returns an empty string until this has run once.
     */
    public String saveLocationDelayTime() {
        String tmp = DateUtil.getDateTime("-", ":");
        prefs.edit().putString("locationDelayTime", tmp).commit();
        return tmp;
    }

    /**
     * Serializes the rule with toJsonString() and commits it; getLocationRule later rebuilds a
     * fresh object from this text.
     */
    public void setLocationRule(LocationRule locationRule) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null rule is saved as an empty string, which getLocationRule treats the same as having
        // no rule, answering null.
        if (locationRule == null) {
            editor.putString("locationRule", "").commit();
            return;
        }
        String jsonStr = locationRule.toJsonString();
        // Logs the full rule JSON at error level under the location tag on every non-null save.
        Log.error(AppConfig.LOCATION_LOG_TAG, "LocationRule:" + jsonStr);
        editor.putString("locationRule", jsonStr).commit();
    }

    public void clearLocationRule() {
        // Removing the key gives the same read result as saving an empty string, because
        // getLocationRule's default is also "".
        prefs.edit().remove("locationRule").commit();
    }

    /**
     * Scans the weekday entries in list order. For the first entry whose trimmed weekday text
     * equals DateUtil.getWeekday() exactly, it copies that entry's dayStartTime, dayEndTime and
     * interval into the rule and returns true; any later matching entries are ignored. It returns
     * false when the list is null or nothing matches, which leaves the rule's own day times in
     * place. Entry values are cast to String, so those three keys must hold strings.
     */
    private boolean applyWeekRule(LocationRule locationRule) {
        String today = DateUtil.getWeekday();
        List weeks = locationRule.getWeekPurchase();
        if (weeks != null) {
            for (int i = 0; i < weeks.size(); i++) {
                Map weekMap = (Map) weeks.get(i);
                if (weekMap != null) {
                    // Trimming tolerates surrounding spaces in stored entries; otherwise the
                    // weekday text must match the DateUtil output character for character.
                    String weekdayStr = weekMap.get("weekday").toString().trim();
                    if (today.compareTo(weekdayStr) == 0) {
                        locationRule.setDayStartTime((String) weekMap.get("dayStartTime"));
                        locationRule.setDayEndTime((String) weekMap.get("dayEndTime"));
                        locationRule.setInteval((String) weekMap.get("interval"));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks for the first exception entry whose trimmed exceptionTime equals today's
     * DateUtil.getDate("-") text. On a match it returns true whatever the type, but only type "1"
     * overwrites the rule's day start, day end and interval with the entry's values; any other
     * type leaves the rule's times untouched. It returns false when the list is null or no entry
     * matches today.
     */
    private boolean isInExceptionRule(LocationRule locationRule) {
        String today = DateUtil.getDate("-");
        List exceptions = locationRule.getExceptionRule();
        if (exceptions != null) {
            for (int i = 0; i < exceptions.size(); i++) {
                Map exceptionMap = (Map) exceptions.get(i);
                if (exceptionMap != null) {
                    String todayStr = exceptionMap.get("exceptionTime").toString().trim();
                    if (today.compareTo(todayStr) == 0) {
                        String typeStr = exceptionMap.get("exceptionType").toString().trim();
                        // The type is compared after trimming, so a stored " 1 " still counts as
                        // type "1".
                        if ("1".equals(typeStr)) {
                            locationRule.setDayStartTime((String) exceptionMap
                                    .get("dayStartTime"));
                            locationRule.setDayEndTime((String) exceptionMap.get("dayEndTime"));
                            locationRule.setInteval((String) exceptionMap.get("interval"));
                        }
                        return true;// only 1 exception rule per day.
                    }
                }
            }
        }
        return false;
    }

    /**
     * Inclusive range test using lexicographic String.compareTo. It orders correctly only when the
     * rule's start and end strings use the same fixed-width layout as DateUtil.getDate("-"), and
     * both must be non-null or compareTo throws. Example: when today equals the end string,
     * compareTo gives 0, and 0 <= 0 keeps the rule in range.
     */
    private boolean isInRuleTime(LocationRule locationRule) {
        String today = DateUtil.getDate("-");
        return (today.compareTo(locationRule.getRuleStartTime()) >= 0)
                && (today.compareTo(locationRule.getRuleEndTime()) <= 0);
    }

    /**
     * Rebuilds a new rule from the stored JSON on every call. Only if today lies within the rule's
     * date range does it then apply today's exception entry or, failing that, today's weekday
     * entry. These adjustments exist only on the returned object and are never saved, so each call
     * starts again from the stored text.
     */
    public LocationRule getLocationRule() {
        String jsonStr = this.prefs.getString("locationRule", "");
        LocationRule locationRule = null;
        // An empty stored value, whether it comes from setLocationRule(null), from
        // clearLocationRule, or from never saving, skips parsing and yields null.
        if (!"".equals(jsonStr)) {
            locationRule = new LocationRule();
            locationRule.parseFromJsonStr(jsonStr);
        }
        if (locationRule != null && isInRuleTime(locationRule)) {
            // A matching exception of any type suppresses the weekday rule, so on such a day no
            // weekday entry overrides the times.
            if (!isInExceptionRule(locationRule)) {// 不是排除上传位置时间段
                applyWeekRule(locationRule);
            }
        }
        // A rule outside its date range is still returned, carrying only the times it was saved
        // with.
        return locationRule;

    }

    /**
     * 工作名称
     */
    public String getJxWorkName() {
        return prefs.getString("jxWorkName", "");
    }

    /**
     * 工作名称
     */
    public void setJxWorkName(String jxWorkName) {
        prefs.edit().putString("jxWorkName", jxWorkName).commit();
    }

    public boolean is3g() {
        // Unlike most boolean flags in this class, this one defaults to true when it has never
        // been set.
        return prefs.getBoolean("3g", true);
    }

    public void setUse3g(boolean value) {
        prefs.edit().putBoolean("3g", value).commit();
    }

    /**
     * 背景文件名
     */
    public String getBgFileName() {
        return prefs.getString("bgFileName", "");
    }

    /**
     * 背景文件名
     */
    public void setBgFileName(String bgFileName) {
        prefs.edit().putString("bgFileName", bgFileName).commit();
    }

    /**
     * 背景文件下载地址
     */
    public String getBgFileUrl() {
        return prefs.getString("bgFileUrl", "");
    }

    /**
     * 背景文件下载地址
     */
    public void setBgFileUrl(String bgFileUrl) {
        prefs.edit().putString("bgFileUrl", bgFileUrl).commit();
    }

    /**
     * 是否显示找回密码
     */
    public boolean isShowFindPwd() {
        return prefs.getBoolean("showFindPwd", AppConfig.SHOW_FIND_PWD_DEFAULT);
    }

    /**
     * 是否显示找回密码
     */
    public void setShowFindPwd(boolean b) {
        prefs.edit().putBoolean("showFindPwd", b).commit();
    }

    /**
     * 是否启用注册功能
     */
    public boolean isShowReg() {
        return prefs.getBoolean("showReg", AppConfig.SHOW_REG_DEFAULT);
    }

    /**
     * 是否启用注册功能
     */
    public void setShowReg(boolean b) {
        prefs.edit().putBoolean("showReg", b).commit();
    }

    /**
     * 皮肤id
     */
    public String getSkin() {
        // Account-scoped: with prefix u1 the key is "u1:skin", so each signed-in account keeps its
        // own skin and switching accounts changes what this returns.
        return prefs.getString(getAccountPrefix()+":skin", "");
    }

    /**
     * 皮肤id
     */
    public void setSkin(String value) {
        prefs.edit().putString(getAccountPrefix()+":skin", value).commit();
    }

    /**
     * 皮肤更新时间
     */
    public String getSkinTime() {
        return prefs.getString(getAccountPrefix()+":skinTime", "");
    }

    /**
     * 皮肤更新时间
     */
    public void setSkinTime(String value) {
        prefs.edit().putString(getAccountPrefix()+":skinTime", value).commit();
    }

    /**
     * 服务信息更新时间
     */
    public void setTime(String value) {
        prefs.edit().putString("time", value).commit();
    }

    /**
     * 服务信息更新时间
     */
    public String getTime() {
        return prefs.getString("time", "");
    }

    /**
     * 取取账号和安全更新时间
     */
    public void setTakeTime(String value){
        prefs.edit().putString("takeTime", value).commit();
    }

    /**
     * 取取账号和安全更新时间
     */
    public String getTakeTime(){
        // The default is the string "0" rather than empty, so callers that parse it as a number
        // get zero before the first save.
        return prefs.getString("takeTime", "0");
    }

    public String getJumpUrl() {
        return prefs.getString("jumpUrl", "");
    }

    /**
     * 设置跳转地址
     */
    public void setJumpUrl(String value) {
        prefs.edit().putString("jumpUrl", value).commit();
    }

    /**
     * 获取企业码(获取的空)
     */
    public String getEnterCodeOrEmpty() {
        // Reads the same key as getEnterCode but defaults to "", which lets a caller tell an unset
        // code from a stored one; getEnterCode instead reports "9999" when nothing is saved.
        return prefs.getString(getAccountPrefix()+":enter_code", "");
    }

    /**
     * 获取企业码(获取的默认值)
     */
    public String getEnterCode() {
        return prefs.getString(getAccountPrefix()+":enter_code", "9999");
    }

    /**
     * 设置企业码
     */
    public void setEnterCode(String code) {
        // Compares against getEnterCode(), whose unset default is "9999", so the body runs only on
        // a real change. Example: with nothing stored, setEnterCode("9999") equals the default and
        // does nothing at all (no write, no statistics call, no broadcast), while
        // setEnterCode("123") writes the code and broadcasts.
        String originEnterCode=getEnterCode();
        if (!originEnterCode.equals(code)) {
            if("9999".equals(code)){//默认企业时重置企业注册提示标记
                setHasShowEnterReg(false);
            }
            // The code is committed synchronously before the statistics call and the broadcast, so
            // receivers that call getEnterCode see the new value. A null code removes the key,
            // after which getEnterCode reports "9999" again.
            prefs.edit().putString(getAccountPrefix()+":enter_code", code).commit();
            StatisticsUtil.recordEnterCode(code);//记录我的企业变更
            //广播我的企业变更
            Intent intent =new Intent("ONCON_MYENTER_CHANGEED");
            // Sent as a local broadcast on the application context with the action
            // ONCON_MYENTER_CHANGEED; listeners must register for this exact action text.
            AppSessionManager.sendLocalBroadcast(MyApplication.getInstance(), intent);
        }
    }

    /**
     * 获取企业名
     */
    public String getEnterName() {
        return prefs.getString(getAccountPrefix()+":enter_name", "");
    }

    /**
     * 设置企业名
     */
    public void setEnterName(String enterName) {
        prefs.edit().putString(getAccountPrefix()+":enter_name", enterName).commit();
    }

    /**
     * QQ
     */
    public String getQqId() {
        // Defaults to null rather than empty, as do the three other social account ids below, so
        // callers must null-check the result.
        return prefs.getString("qq_id", null);
    }

    /**
     * QQ
     */
    public void setQqId(String qqId) {
        prefs.edit().putString("qq_id", qqId).commit();
    }

    /**
     * 是否自动登录
     */
    public boolean isAutoLogin() {
        return prefs.getBoolean("autoLogin", false);
    }

    /**
     * 是否自动登录
     */
    public void setAutoLogin(boolean b) {
        prefs.edit().putBoolean("autoLogin", b).commit();
    }

    /**
     * 是否显示首页标签
     */
    public String getIsShowHomepageTab() {
        // Stored as text with "0" as the unset value rather than as a boolean, so callers compare
        // strings.
        return prefs.getString(getAccountPrefix() + ":isShowHomepageTab", "0");
    }

    /**
     * 是否显示首页标签
     */
    public void setIsShowHomepageTab(String value) {
        prefs.edit().putString(getAccountPrefix() + ":isShowHomepageTab", value).commit();
    }

    /**
     * 微信
     */
    public String getWechatId() {
        return prefs.getString("wechat_id", null);
    }

    /**
     * 微信
     */
    public void setWechatId(String wechatId) {
        prefs.edit().putString("wechat_id", wechatId).commit();
    }

    /**
     * 微博
     */
    public String getWeiboSinaId() {
        return prefs.getString("weibo_sina_id", null);
    }

    /**
     * 微博
     */
    public void setWeiboSinaId(String weiboSinaId) {
        prefs.edit().putString("weibo_sina_id", weiboSinaId).commit();
    }

    /**
     * 腾讯微博id
     */
    public String getWeiboTecentId() {
        return prefs.getString("weibo_tecent_id", null);
    }

    /**
     * 腾讯微博id
     */
    public void setWeiboTecentIdValue(String weiboTecentId) {
        prefs.edit().putString("weibo_tecent_id", weiboTecentId).commit();
    }

    public String getTencentRealAted() {
        return prefs.getString(getAccountPrefix()+":tencent_real_ated", "");
    }

    public void setTencentRealAtedValue(String tencentRealAted) {
        prefs.edit().putString(getAccountPrefix()+":tencent_real_ated", tencentRealAted).commit();
    }

    public String getTencentAted() {
        return prefs.getString(getAccountPrefix()+":tencent_ated", "");
    }

    public void setTencentAtedValue(String tencentAted) {
        prefs.edit().putString(getAccountPrefix()+":tencent_ated", tencentAted).commit();
    }

    public String getSinaAted() {
        return prefs.getString(getAccountPrefix()+":sina_ated", "");
    }

    public void setSinaAted(String sinaAted) {
        prefs.edit().putString(getAccountPrefix()+":sina_ated", sinaAted).commit();
    }

    /**
     * 群短信邀请模版
     */
    public String getSmsInviteTemplate() {
        return prefs.getString(getAccountPrefix()+":smsInviteTemplate", "");
    }

    /**
     * 群短信邀请模版
     */
    public void setSmsInviteTemplate(String smsInviteTemplate) {
        prefs.edit().putString(getAccountPrefix()+":smsInviteTemplate", smsInviteTemplate).commit();
    }

    /**
     * 群短信邀请模版时间
     */
    public Long getSmsInviteTemplateTime() {
        // Returns a boxed Long. The matching setter takes a Long that is unboxed for putLong, so
        // passing null to it throws NullPointerException.
        return prefs.getLong(getAccountPrefix()+":smsInviteTemplateTime", 0L);
    }

    /**
     * 群短信邀请模版时间
     */
    public void setSmsInviteTemplateTime(Long aLong) {
        prefs.edit().putLong(getAccountPrefix()+":smsInviteTemplateTime", aLong).commit();
    }

    /**
     * 群邮件邀请模版
     */
    public String getMailInviteTemplate() {
        return prefs.getString(getAccountPrefix()+":mailInviteTemplate", "");
    }

    /**
     * 群邮件邀请模版
     */
    public void setMailInviteTemplate(String smsInviteTemplate) {
        prefs.edit().putString(getAccountPrefix()+":mailInviteTemplate", smsInviteTemplate).commit();
    }

    /**
     * 群邮件邀请模版时间
     */
    public Long getMailInviteTemplateTime() {
        return prefs.getLong(getAccountPrefix()+":mailInviteTemplateTime", 0L);
    }

    /**
     * 群邮件邀请模版时间
     */
    public void setMailInviteTemplateTime(Long aLong) {
        prefs.edit().putLong(getAccountPrefix()+":mailInviteTemplateTime", aLong).commit();
    }

    /**
     * 群微博邀请模版
     */
    public String getWeiboInviteTemplate() {
        return prefs.getString(getAccountPrefix()+":weiboInviteTemplate", "");
    }

    /**
     * 群微博邀请模版
     */
    public void setWeiboInviteTemplateValue(String weiboInviteTemplate) {
        prefs.edit().putString(getAccountPrefix()+":weiboInviteTemplate", weiboInviteTemplate).commit();
    }

    /**
     * 群微博邀请模版时间
     */
    public Long getWeiboInviteTemplateTime() {
        return prefs.getLong(getAccountPrefix()+":weiboInviteTemplateTime", 0L);
    }

    /**
     * 群微博邀请模版时间
     */
    public void setWeiboInviteTemplateTime(Long aLong) {
        prefs.edit().putLong(getAccountPrefix()+":weiboInviteTemplateTime", aLong).commit();
    }

    /**
     * 通知我的消息是否有提示消息，true-有  false-没有
     */
    public Boolean getUnreadTip() {
        // Defaults to true, so the tip shows until clearUnreadTip writes false; the key is global,
        // not per account.
        return prefs.getBoolean("unread_tip", true);
    }

    /**
     * 通知我的消息是否有提示消息，true-有  false-没有
     */
    public void clearUnreadTip() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("unread_tip", false);
        editor.apply();
    }

    /**
     * 通知我的紧急是否有提示消息，true-有  false-没有
     */
    public Boolean getUrgeTip() {
        return prefs.getBoolean("urge_tip", true);
    }

    /**
     * 通知我的紧急是否有提示消息，true-有  false-没有
     */
    public void clearUrgeTip() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("urge_tip", false);
        editor.apply();
    }

    /**
     * 是否显示创建团队
     */
    public Boolean isCreateGroup() {
        return prefs.getBoolean("create_group", true);
    }

    /**
     * 是否显示创建团队
     */
    public void setCreateGroup(Boolean createGroup) {
        // Saved with apply(), so the write reaches disk asynchronously, although an immediate read
        // through prefs already sees it.
        prefs.edit().putBoolean("create_group", createGroup).apply();
    }

    /**
     * 是否显示账号和安全图标
     */
    public Boolean isAccountAndSafeNew() {
        return prefs.getBoolean("account_and_safe_new", true);
    }

    /**
     * 是否显示账号和安全图标
     */
    public void setAccountAndSafeNew(Boolean accountAndSafeNew) {
        prefs.edit().putBoolean("account_and_safe_new", accountAndSafeNew).commit();
    }

    /**
     * 国际化，当前语言
     */
    public String getSystemLanguage() {
        return prefs.getString("systemLanguage", "");
    }

    /**
     * 国际化，当前语言
     */
    public void setSystemLanguage(String systemLanguage) {
        prefs.edit().putString("systemLanguage", systemLanguage).commit();
    }

    /**
     * 国际化，默认语言
     */
    public String getDefaultLanguage() {
        // The fallback depends on LocaleConfig.currentMode at call time: "en-US" in ENGLISH_ONLY
        // mode and "Default" otherwise. A stored value is returned in preference to either
        // fallback.
        if (LocaleConfig.currentMode.equals(LocaleConfig.LocaleMode.ENGLISH_ONLY)) {
            return prefs.getString("defaultLanguage", "en-US");
        }
        return prefs.getString("defaultLanguage", "Default");
    }

    /**
     * 国际化，默认语言
     */
    public void setDefaultLanguage(String defaultLanguage) {
        prefs.edit().putString("defaultLanguage", defaultLanguage).commit();
    }

    /**
     * 网络地址是否获取成功
     */
    public boolean isNetUrlGetSuccess() {
        return prefs.getBoolean("isNetUrlGetSuccess", false);
    }

    /**
     * 网络地址是否获取成功
     */
    public void setNetUrlGetSuccess(boolean isGetSuccess) {
        prefs.edit().putBoolean("isNetUrlGetSuccess", isGetSuccess).commit();
    }

    /**
     * 锁图案
     */
    public String getLockPattern() {
        // The stored text is whatever Md5Util.encrypt produced in setLockPattern, and it is passed
        // through Md5Util.decrypt on read, so the two calls must stay a matched pair; an unset
        // pattern reaches decrypt as "".
        String pattern = prefs.getString(getAccountPrefix() + ":LockPattern", "");
        return Md5Util.decrypt(pattern);// decrypt
    }

    /**
     * 锁图案
     */
    public void setLockPattern(String pattern) {
        prefs.edit().putString(getAccountPrefix() + ":LockPattern", Md5Util.encrypt(pattern)).commit();
    }

    /**
     * 上次显示输入注册账号和密码提示时间
     */
    public long getShowEnterRegPWTime() {
        return prefs.getLong(getAccountPrefix() + ":ShowEnterRegPWTime", 0L);
    }

    /**
     * 上次显示输入注册账号和密码提示时间
     */
    public void setShowEnterRegPWTime(long time) {
        prefs.edit().putLong(getAccountPrefix() + ":ShowEnterRegPWTime", time).commit();
    }

    /**
     * 公司信息上次同步时间
     */
    public long getSynCompanyLastTime() {
        // This key joins the prefix and the name without a colon, for example
        // "u1synCompanyLastTime", and so does the contacts sync key below. Keep the spelling as it
        // is, or already stored times will no longer be found.
        return prefs.getLong(getAccountPrefix() + "synCompanyLastTime", 0L);
    }

    /**
     * 公司信息上次同步时间
     */
    public void setSynCompanyLastTime(long synCompanyLastTime) {
        prefs.edit().putLong(getAccountPrefix() + "synCompanyLastTime", synCompanyLastTime).commit();
    }

    /**
     * 通讯录上次同步时间
     */
    public long getSynContactsLastTime() {
        return prefs.getLong(getAccountPrefix() + "synContactsLastTime", 0L);
    }

    /**
     * 通讯录上次同步时间
     */
    public void setSynContactsLastTime(long synContactsLastTime) {
        prefs.edit().putLong(getAccountPrefix() + "synContactsLastTime", synContactsLastTime).commit();
    }

    /**
     * 当前企业的企业号是否开启
     */
    public boolean isEnterOpen() {
        // Scoped by both account and the current enterprise code, for example
        // "u1:9999:isEnterOpen" when no code is stored. After setEnterCode changes the code, this
        // reads a different entry, which makes the flag per enterprise.
        return prefs.getBoolean(getAccountPrefix() + ":" + getEnterCode() + ":isEnterOpen", false);
    }

    /**
     * 当前企业的企业呼叫是否开启
     */
    public boolean isEnterCallOpen() {
        return prefs.getBoolean(getAccountPrefix() + ":" + getEnterCode() + ":isEnterCallOpen", false);
    }

    /**
     * 当前企业的企业号是否开启
     */
    public void setEnterOpen(boolean open) {
        // Writes under whatever enterprise code is current at call time, so call it after
        // setEnterCode when recording the flag for a newly chosen enterprise.
        prefs.edit().putBoolean(getAccountPrefix() + ":" + getEnterCode() + ":isEnterOpen", open).commit();
    }

    /**
     * 当前企业的企业呼叫是否开启
     */
    public void setEnterCallOpen(boolean open) {
        prefs.edit().putBoolean(getAccountPrefix() + ":" + getEnterCode() + ":isEnterCallOpen", open).commit();
    }

    public void setStorage(String storage) {
        prefs.edit().putString(getAccountPrefix() + ":storage", storage).commit();
    }

    public String getStorage() {
        return prefs.getString(getAccountPrefix() + ":storage", "");
    }

    public void setField360ShowAppStore(boolean field360ShowAppStore) {
        prefs.edit().putBoolean(getAccountPrefix() + ":field360ShowAPPstore", field360ShowAppStore).commit();
    }

    public boolean isField360ShowAppStore() {
        return prefs.getBoolean(getAccountPrefix() + ":field360ShowAPPstore", false);
    }

    public long getSyncOnconMeAppTime() {
        return prefs.getLong("SyncOnconMeAppTime", 0L);
    }

    public void setSyncOnconMeAppTime(long time) {
        prefs.edit().putLong("SyncOnconMeAppTime", time).commit();
    }

    public String getFreshPersonAppTime(String type) {
        // Inserts the caller's type between prefix and name, so prefix u1 and type A give
        // "u1_A:freshPersonAppTime" and each type keeps its own time.
        return prefs.getString(getAccountPrefix() + "_" + type + ":freshPersonAppTime", "");
    }

    public void setFreshPersonAppTime(String type, String time) {
        prefs.edit().putString(getAccountPrefix() + "_" + type + ":freshPersonAppTime", time).commit();
    }

    /**
     * 获取企业校验类型
     */
    public String getValidateEType(String accountName) {
        // Scoped by the caller-supplied account name appended directly, as in
        // "key_ValidateETypeu1", instead of by getAccountPrefix, so it is never encoded and does
        // not depend on UserSession. The unset type is "0". The setters in this group take the
        // value first and the account name second.
        return prefs.getString("key_ValidateEType" + accountName, "0");
    }

    /**
     * 设置企业校验类型
     */
    public void setValidateEType(String validateEType, String accountName) {
        prefs.edit().putString("key_ValidateEType" + accountName, validateEType).commit();
    }

    public String getValidateELicence(String accountName) {
        return prefs.getString("key_ValidateELicence" + accountName, "");
    }

    public void setValidateELicence(String validateELicence, String accountName) {
        prefs.edit().putString("key_ValidateELicence" + accountName, validateELicence).commit();
    }

    public String getValidateEArea(String accountName) {
        return prefs.getString("key_ValidateEArea" + accountName, "0");
    }

    public void setValidateEArea(String validateEArea, String accountName) {
        prefs.edit().putString("key_ValidateEArea" + accountName, validateEArea).commit();

    }

    public String getValidateEName(String accountName) {
        return prefs.getString("key_ValidateEName" + accountName, "");
    }

    public void setValidateEName(String validateEName, String accountName) {
        prefs.edit().putString("key_ValidateEName" + accountName, validateEName).commit();

    }

    public String getValidateEPwd(String accountName) {
        return prefs.getString("key_ValidateEPwd" + accountName, "");
    }

    public void setValidateEPwd(String validateEPwd, String accountName) {
        prefs.edit().putString("key_ValidateEPwd" + accountName, validateEPwd).commit();
    }

    /**
     * 获取员工ID
     */
    public String getEmpId() {
        return prefs.getString(getAccountPrefix() + ":emp_id", "");
    }

    /**
     * 设置员工ID
     */
    public void setEmpId(String empId) {
        prefs.edit().putString(getAccountPrefix() + ":emp_id", empId).commit();
    }

    public boolean isSupportedHwmdm() {
        return prefs.getBoolean("SupportedHWMDM", false);
    }

    public void setSupportedHwmdm(boolean falg) {
        prefs.edit().putBoolean("SupportedHWMDM", falg).commit();
    }

    public boolean isHwmdmResult() {
        return prefs.getBoolean("HWMDMResult", false);
    }

    public void setHwmdmResult(boolean flag) {
        prefs.edit().putBoolean("HWMDMResult", flag).commit();
    }

    /**
     * 手势密码类型
     */
    public int getHandLockType() {
        return prefs.getInt("handLockType", 0);
    }

    /**
     * 手势密码类型
     */
    public void setHandLockType(int type) {
        prefs.edit().putInt("handLockType", type).commit();
    }

    /**
     * 键盘的默认高度
     * @return 该值小于等于 0 时，表示没有取值
     */
    public int getKeyboardHeight() {
        return prefs.getInt("keyboardHeight", 0);
    }

    /**
     * 键盘的默认高度
     * 该值小于等于 0 时不保存
     */
    public void setKeyboardHeight(int keyboardHeight) {
        // A stored height of 300 therefore survives a later setKeyboardHeight(0), and the getter's
        // default of 0 keeps meaning that no height was recorded.
        if (keyboardHeight <= 0) {
            return;
        }
        prefs.edit().putInt("keyboardHeight", keyboardHeight).commit();
    }

    /**
     * 会议是否允许提示加入、离开消息
     */
    public boolean isMemberInOutToast() {
        return prefs.getBoolean(getAccountPrefix() + ":MemberInOutToast", false);
    }

    /**
     * 会议是否允许提示加入、离开消息
     */
    public void setMemberInOutToast(boolean status) {
        prefs.edit().putBoolean(getAccountPrefix() + ":MemberInOutToast", status).commit();
    }

    /**
     * 设置上次客户端更新的时间
     */
    public void setFreshAppTime(String pkgName, String lastUpdateStr) {
        prefs.edit().putString(getAccountPrefix()  + "_" + pkgName + ":freshAppTimeV2", lastUpdateStr).commit();
    }

    /**
     * 获取上次客户端更新的时间
     */
    public String getFreshAppTime(String pkgName) {
        return prefs.getString(getAccountPrefix() + "_" + pkgName +  ":freshAppTimeV2", "");
    }

    /**
     * 设置上次更新的网页应用时间
     */
    public void setWebAppTime(String pkgName, String webAppTime){
        prefs.edit().putString(getAccountPrefix()  + "_" + pkgName + ":freshWebAppTime", webAppTime).commit();
    }

    /**
     * 获取上次更新的网页应用时间
     */
    public String getWebAppTime(String pkgName) {
        return prefs.getString(getAccountPrefix() + "_" + pkgName + ":freshWebAppTime", "");
    }

    public String getFreshAllServiceTime() {
        return prefs.getString(getAccountPrefix()+":freshAllServiceTime", "");
    }

    public void setFreshAllServiceTime(String freshAllServiceTime) {
        prefs.edit().putString(getAccountPrefix()+":freshAllServiceTime", freshAllServiceTime).commit();
    }

    public String getFreshMainRecommendServiceTime() {
        return prefs.getString(getAccountPrefix()+":freshMainRecommendServiceTime", "");
    }

    public void setFreshMainRecommendServiceTime(String freshMainRecommendServiceTime) {
        prefs.edit().putString(getAccountPrefix()+":freshMainRecommendServiceTime", freshMainRecommendServiceTime).commit();
    }

    public void setFreshMyInfoTime(String freshMyInfoTime) {
        prefs.edit().putString(getAccountPrefix()+":freshMyInfoTime", freshMyInfoTime).commit();
    }

    public String getFreshMyInfoTime() {
        return prefs.getString(getAccountPrefix()+":freshMyInfoTime", "");
    }

    public void setFreshMyProfileTime(String freshMyPrifileTime) {
        prefs.edit().putString(getAccountPrefix()+":freshMyProfileTime", freshMyPrifileTime).commit();
    }

    public String getFreshMyProfileTime() {
        return prefs.getString(getAccountPrefix()+":freshMyProfileTime", "");
    }

    public void setFreshPublicAccountTime(String freshPublicAccountTime) {
        prefs.edit().putString(getAccountPrefix()+":freshPublicAccountTime", freshPublicAccountTime).commit();
    }

    public String getFreshPublicAccountTime() {
        return prefs.getString(getAccountPrefix()+":freshPublicAccountTime", "");
    }

    public void setFreshServiceTime(String freshServiceTime) {
        prefs.edit().putString(getAccountPrefix()+":freshServiceTime", freshServiceTime).commit();
    }

    public String getFreshServiceTime() {
        return prefs.getString(getAccountPrefix()+":freshServiceTime", "");
    }

    /**
     * 更新用户的好友时间
     */
    public void setFreshUserFriendTime(Date date) {
        //保存的毫秒数
        prefs.edit().putLong(getAccountPrefix() + ":FreshUserFriendTime", date.getTime()).commit();
    }

    /**
     * 获取用户的好友时间
     */
    public long getFreshUserFriendTime() {

        // Holds the Date.getTime() milliseconds written by setFreshUserFriendTime, which therefore
        // needs a non-null Date; 0 means the time was never saved.
        return prefs.getLong(getAccountPrefix() + ":FreshUserFriendTime", 0L);
    }

    /**
     *当前播放的音频index
     */
    public int getCurrentSongIdx() {
        // Uses -1 as the unset value, which keeps it distinct from a real index of 0.
        return prefs.getInt(getAccountPrefix() + ":currentSongIdx", -1);
    }
    /**
     *当前播放的音频index
     */
    public void setCurrentSongIdx(int idx) {
        prefs.edit().putInt(getAccountPrefix() + ":currentSongIdx", idx).commit();
    }

    public void setFreshEpAdTime(String freshEpAdTime) {
        prefs.edit().putString(getAccountPrefix()+":freshEpAdTime", freshEpAdTime).commit();
    }

    public String getFreshEpAdTime() {
        return prefs.getString(getAccountPrefix()+":freshEpAdTime", "");
    }


    public void setFreshEpTopicTime(String freshEpTopicTime) {
        prefs.edit().putString(getAccountPrefix()+":freshEpTopicTime", freshEpTopicTime).commit();
    }

    public String getFreshEpTopicTime() {
        return prefs.getString(getAccountPrefix()+":freshEpTopicTime", "");
    }

    public int getWorkbenchPos() {
        return prefs.getInt(getAccountPrefix() + ":WorkbenchPos", 0);
    }

    public void setWorkbenchPos(int pos) {
        prefs.edit().putInt(getAccountPrefix() + ":WorkbenchPos", pos).commit();
    }


    /**
     *方向锁屏
     */
    public boolean isRotateAble() {
        // Per account, falling back to AppConfig.ROTATE_DEFAULT until a value is stored.
        return prefs.getBoolean(getAccountPrefix() + ":RotateAble", AppConfig.ROTATE_DEFAULT);
    }

    /**
     *方向锁屏
     */
    public void setRotateAble(boolean flag) {
        prefs.edit().putBoolean(getAccountPrefix() + ":RotateAble", flag).commit();

    }

    /**
     *消息设置---消息防撤回
     */
    public String getMsgRecordSwitch() {
        return prefs.getString(getAccountPrefix() + ":msg_record_switch", "0");
    }

    /**
     *消息设置---消息防撤回
     */
    public void setMsgRecordSwitch(String value) {
        prefs.edit().putString(getAccountPrefix() + ":msg_record_switch", value).commit();
    }


    /**
     *会议模块---SIP是否开启
     */
    public boolean isConfSipOpen() {
        // Defaults to true per account, unlike the camera and microphone flags below, which
        // default to false.
        return prefs.getBoolean(getAccountPrefix() + ":ConfSipOpen", true);
    }

    /**
     *会议模块---SIP是否开启
     */
    public void setConfSipOpen(boolean isSipOpen) {
        prefs.edit().putBoolean(getAccountPrefix() + ":ConfSipOpen", isSipOpen).commit();
    }

    public boolean isLocQryGuide() {
        return prefs.getBoolean(getAccountPrefix() + ":locQryGuide", false);
    }

    public void setLocQryGuide(boolean isLocQryGuide) {
        prefs.edit().putBoolean(getAccountPrefix() + ":locQryGuide", isLocQryGuide).commit();
    }

    public boolean isTraceQryGuide() {
        return prefs.getBoolean(getAccountPrefix() + ":traceQryGuide", false);
    }

    public void setTraceQryGuide(boolean isTraceQryGuide) {
        prefs.edit().putBoolean(getAccountPrefix() + ":traceQryGuide", isTraceQryGuide).commit();
    }


    public boolean isHideVoiceMember() {
        return prefs.getBoolean(getAccountPrefix() + ":HideVoiceMember", false);
    }

    public void setHideVoiceMember(boolean isHideVoiceMember) {
        prefs.edit().putBoolean(getAccountPrefix() + ":HideVoiceMember", isHideVoiceMember).commit();
    }

    /**
     *会议摄像头是否开启
     */
    public boolean isConfCameraOpen() {
        return prefs.getBoolean(getAccountPrefix() + ":ConfCameraOpen", false);
    }

    /**
     *会议摄像头是否开启
     */
    public void setConfCameraOpen(boolean isConfCameraOpen) {
        prefs.edit().putBoolean(getAccountPrefix() + ":ConfCameraOpen", isConfCameraOpen).commit();
    }

    /**
     *会议麦克风是否开启
     */
    public boolean isConfMicOpen() {
        return prefs.getBoolean(getAccountPrefix() + ":ConfMicOpen", false);
    }

    /**
     *会议麦克风是否开启
     */
    public void setConfMicOpen(boolean isConfCameraOpen) {
        prefs.edit().putBoolean(getAccountPrefix() + ":ConfMicOpen", isConfCameraOpen).commit();
    }

    /**
     *会议美颜
     */
    public int getConfFilterType() {
        return prefs.getInt(getAccountPrefix() + ":ConfFilterType", 0);
    }

    /**
     *会议美颜
     */
    public void setConfFilterType(int ConfBeautyFilterType) {
        prefs.edit().putInt(getAccountPrefix() + ":ConfFilterType", ConfBeautyFilterType).apply();
    }

    /**
     * Reads the key "GetExpression", the same one setGetExpression writes; the getter and setter
     * names differ but share this key.
     */
    public long getExpression() {
        return prefs.getLong("GetExpression",0L);
    }

    public void setGetExpression(long getExpression) {
        prefs.edit().putLong("GetExpression",getExpression).commit();
    }

    /**
     * 会议SIP编解码
     */
    public int getConfSipCodec() {
        // Per account, falling back to AppConfig.CONF_SIP_CODEC_DEFAULT until a codec is stored.
        return prefs.getInt(getAccountPrefix() + ":ConfSipCodec", AppConfig.CONF_SIP_CODEC_DEFAULT);
    }

    /**
     * 会议SIP编解码
     */
    public void setConfSipCodec(int ConfSipCodec) {
        prefs.edit().putInt(getAccountPrefix() + ":ConfSipCodec", ConfSipCodec).commit();
    }

    /**
     * 全更新时间
     */
    public long getFreshLoginLiveTime() {
        return prefs.getLong(getAccountPrefix() + ":FreshLoginLiveTime", 0L);
    }

    /**
     *全更新时间
     */
    public void setFreshLoginLiveTime(Date date) {
        // Like setFreshUserFriendTime, this stores Date.getTime() milliseconds, so a null Date
        // throws here.
        prefs.edit().putLong(getAccountPrefix() + ":FreshLoginLiveTime", date.getTime()).commit();
    }

    /**
     *下次提醒修改密码的时间
     */
    public long getNextChangePwdPromptTime() {
        // Uses getUserScopedKey rather than getAccountPrefix, so with encryption on the key is
        // encoded as a whole and only getUserScopedKey("NextChangePwdPromptTime") can find it.
        return prefs.getLong(getUserScopedKey("NextChangePwdPromptTime"), 0L);
    }

    /**
     *设置下次提醒修改密码的时间
     */
    public void setNextChangePwdPromptTime(long lastUpdPwdTime) {
        prefs.edit().putLong(getUserScopedKey("NextChangePwdPromptTime"),lastUpdPwdTime).commit();
    }

    /**
     *是否已显示全屏通知
     */
    public void setHasShowRightNoti(boolean value) {
        prefs.edit().putBoolean("HasShowRightNoti", value).commit();
    }

    /**
     *是否已显示全屏通知
     */
    public boolean isHasShowRightNoti() {
        return prefs.getBoolean("HasShowRightNoti", false);
    }

    /**
     * 是否不转发RTP媒体
     */
    public void setNoRtpTransmit(boolean isNoRtpTransmit) {
        prefs.edit().putBoolean(getAccountPrefix() + ":NoRtpTransmit", isNoRtpTransmit).commit();
    }

    public boolean isNoRtpTransmit() {
        return prefs.getBoolean(getAccountPrefix() + ":NoRtpTransmit", false);
    }

    /**
     * 是否首次注册
     */
    public boolean isFirstReg() {
        return prefs.getBoolean(getAccountPrefix() + ":isFirstReg", false);
    }

    /**
     * 是否首次注册
     */
    public void setFirstReg(boolean isFirstReg) {
        prefs.edit().putBoolean(getAccountPrefix() + ":isFirstReg", isFirstReg).commit();
    }

    /**
     * 是否已显示创建团队提示
     */
    public boolean hasShowCreateGroupPw() {
        return prefs.getBoolean(getAccountPrefix() + ":HasShowCreateGroupPW", false);
    }

    /**
     * 是否已显示创建团队提示
     */
    public void setHasShowCreateGroupPw(boolean hasShowCreateGroupPw) {
        prefs.edit().putBoolean(getAccountPrefix() + ":HasShowCreateGroupPW", hasShowCreateGroupPw).commit();
    }

    /**
     * 存储支付宝的userId
     */
    public void setAlipayUserId(String userId){
        // The key is the CodecUtil encoding of a CodecUtil digest of "prefix:alipayUserId", so it
        // cannot be rebuilt by string concatenation, and getAlipayUserId must repeat this exact
        // derivation.
        String key = CodecUtil.encode(CodecUtil.digest((getAccountPrefix() + ":alipayUserId").getBytes()));
        String result = userId;
        // Only non-empty ids are enciphered with ParamCipher.encryptString. An empty string is
        // stored as it is, and a null id goes to putString, which the platform treats as removing
        // the key.
        if (!TextUtils.isEmpty(userId)) {
            result = ParamCipher.encryptString(userId, AppConfig.CRYPT_KEY);
        }
        prefs.edit().putString(key, result).commit();
    }

    /**
     * 获取支付宝的userId
     */
    public String getAlipayUserId(){
        String key = CodecUtil.encode(CodecUtil.digest((getAccountPrefix() + ":alipayUserId").getBytes()));
        String value = prefs.getString(key, "");
        String result = value;
        // Empty or missing values skip decryptString and return "". Stored values must come from
        // encryptString under the same AppConfig.CRYPT_KEY, not from encryptValue, which calls a
        // different ParamCipher method.
        if (!TextUtils.isEmpty(value)) {
            result = ParamCipher.decryptString(value, AppConfig.CRYPT_KEY);
        }
        return result;
    }


    /**
     * 设置后台运行的时间
     */
    public void setBgLastTime(long arg) {
        prefs.edit().putLong("bgLastTime", arg).commit();
    }

    /**
     * 返回后台运行的时间
     */
    public long getBgLastTime () {
        return prefs.getLong("bgLastTime", 0L);
    }

    /***
     * 记录会议中新消息提示音设置
     */
    public void setNoNewMsgNotiSoundInConf(boolean noNewMsgNotiSoundInConf){
        prefs.edit()
                .putBoolean(getAccountPrefix()+":NoNewMsgNotiSoundInConf", noNewMsgNotiSoundInConf).apply();
    }

    /**
     * 返回会议中新消息提示音设置
     */
    public boolean isNoNewMsgNotiSoundInConf () {
        // Defaults to true per account; the setter above saves with apply().
        return prefs.getBoolean(getAccountPrefix()+":NoNewMsgNotiSoundInConf", true);

    }

    /***
     * 记录主程序搜索结果显示方式
     */
    public void setMainSearchMsgResultAsThread(boolean mainSearchMsgResultAsThread){
        prefs.edit()
                .putBoolean(getAccountPrefix()+":MainSearchMsgResultAsThread", mainSearchMsgResultAsThread).commit();
    }

    /**
     * 返回主程序搜索结果显示方式
     */
    public boolean isMainSearchMsgResultAsThread () {
        return prefs.getBoolean(getAccountPrefix()+":MainSearchMsgResultAsThread", true);

    }
    public void setQueryClientMenuTime( long time) {
        prefs.edit().putLong("QueryClientMenuTime", time).commit();
    }
    /**
     * 查询客户端菜单时间
     */
    public long  getQueryClientMenuTime () {
        return prefs.getLong("QueryClientMenuTime", 0L);
    }
    public void setRefreshSipServerRouteTime( long time ) {
        // Saved with apply(), so the disk write is asynchronous while reads see the value
        // immediately.
        prefs.edit().putLong(getAccountPrefix() + ":RefreshSipServerRouteTime",time).apply();
    }
    /**
     * 刷新SIP服务器路由的时间
     */
    public long  getRefreshSipServerRouteTime () {
        return prefs.getLong(getAccountPrefix()+":RefreshSipServerRouteTime", 0L);
    }

    /**
     * 获取应用广告轮播间隔
     */
    public long getAppAdRotationInterval (String pkey) {
        // Scoped by account and by the caller's key, as in "u1_P:AppAdRotationInterval"; 0 means
        // no interval is stored.
        return prefs.getLong(getAccountPrefix()+"_" + pkey + ":AppAdRotationInterval", 0L);
    }

    /**
     * 设置应用广告轮播间隔
     */
    public void setAppAdRotationInterval (String pkey,long time) {
        prefs.edit().putLong(getAccountPrefix()+"_" + pkey + ":AppAdRotationInterval", time).commit();
    }

    /**
     * 是否已读企业隐私协议
     */
    public boolean isHasReadPrivacy(String did){
        // Keyed only by the caller's did, not by account, so the read status for a given did is
        // shared across accounts.
        return prefs.getBoolean(did +":HasReadPrivacy", false);
    }

    /**
     * 设置是否已读企业隐私协议
     */
    public void setHasReadPrivacy(String did, boolean flag){
        prefs.edit().putBoolean(did + ":HasReadPrivacy", flag).commit();

    }

    /**
     * 移除以数据为名的键，并写入CwtData
     */
    public void clearAndSetCwtData(String data){
        // Both edits go into one editor and one commit, so they land together. The key removed is
        // the data value itself: data "X" deletes the entry named "X" and stores "X" under
        // CwtData. If data is "CwtData", the platform applies removals before puts on commit, so
        // CwtData still ends up holding it.
        SharedPreferences.Editor editor= prefs.edit();
        editor.remove(data);
        editor.putString("CwtData", data);
        editor.commit();
    }

    /**
     * 取出上次写入的CwtData
     */
    public String getCwtData(){
        return prefs.getString("CwtData","");
    }

    public boolean isReadPrivacy(){
        return prefs.getBoolean("ReadPrivacy", false);
    }


    public void setReadPrivacy(boolean flag){
        prefs.edit().putBoolean("ReadPrivacy", flag).commit();

    }

    public void setFreshBusiCardTime(Date date){
        //保存毫秒数
        prefs.edit().putLong(getAccountPrefix() + ":FreshBusiCardTime", date.getTime()).commit();
    }

    public long getFreshBusiCardTime(){
        return prefs.getLong(getAccountPrefix() + ":FreshBusiCardTime", 0L);
    }

    /**
     * 是否已注册人脸
     */
    public void setRegisterFace(boolean flag){
        // Global flag stored under the key held in registerFaceFlagKey; it is not scoped to any
        // account.
        prefs.edit().putBoolean(registerFaceFlagKey, flag).commit();

    }
    public boolean isRegisterFace(){
        return prefs.getBoolean(registerFaceFlagKey, false);
    }

    /**
     * arcsoft sdk是否注册成功
     */
    public void setRegisterArcSoftFace(boolean flag){
        prefs.edit().putBoolean(registerArcSoftFaceFlagKey, flag).commit();

    }
    public boolean isRegisterArcSoftFace(){
        return prefs.getBoolean(registerArcSoftFaceFlagKey, false);
    }

    /**
     * 自动更新
     */
    public boolean isAutoUpdate() {
        return prefs.getBoolean("autoUpdate", true);
    }

    /**
     * 自动更新
     */
    public void setAutoUpdate(boolean flag) {
        prefs.edit().putBoolean("autoUpdate", flag).commit();
    }

    /**
     * WEEX压缩包是否已解压
     */
    public boolean isHasUnzipWeexZip (){
        return prefs.getBoolean("HasUnzipWeexZip",false);
    }
    /**
     * WEEX压缩包是否已解压
     */
    public void setHasUnzipWeexZip (boolean flag){
        prefs.edit().putBoolean("HasUnzipWeexZip",flag).commit();
    }

    /**
     * 是否自动播放视频
     */
    public boolean isAutoPlayVideo (){
        return prefs.getBoolean(getAccountPrefix()+":autoPlayVideo",true);
    }
    /**
     * 是否自动播放视频
     */
    public void setAutoPlayVideo (boolean flag){
        prefs.edit().putBoolean(getAccountPrefix()+":autoPlayVideo",flag).commit();
    }

    /**
     * 置顶时间
     */
    public long getBeTopTime(){
        return prefs.getLong(getAccountPrefix()+":BeTopTime",0L);
    }

    public void setBeTopTime(long topTime){
        prefs.edit().putLong(getAccountPrefix()+":BeTopTime",topTime).commit();
    }

    /***
     * 此版本升级是否已展示
     */
    public void setShowUpdate (boolean flag){
        prefs.edit().putBoolean("isshowupdate",flag).commit();
    }

    public boolean isShowUpdate (){
        // Defaults to true until setShowUpdate writes false; the key is global.
        return prefs.getBoolean("isshowupdate",true);
    }

    /***
     * IM消息，存储更多功能的更新时间
     */
    public void setMsgMoreFuncUpdTime (long time){
        prefs.edit().putLong(getAccountPrefix()+":MsgMoreFuncUpdTime",time).commit();
    }

    /**
     * IM消息，获取更多功能的更新时间
     */
    public long getMsgMoreFuncUpdTime (){
        return prefs.getLong(getAccountPrefix()+":MsgMoreFuncUpdTime",0L);
    }

    /**
     * 沉浸式消息栏
     */
    public boolean isImmersive(){
        return prefs.getBoolean(getAccountPrefix()+":Immersive", false);
    }

    public void setImmersive(boolean flag){
        prefs.edit().putBoolean(getAccountPrefix()+":Immersive",flag).commit();
    }

    /**
     * SIP服务器路由
     */
    public String getSipServerRoute() {
        return prefs.getString(getAccountPrefix()+":SipServerRoute", "");
    }

    /**
     * 保存SIP服务器路由
     */
    public void setSipServerRoute(String routeNum) {
        Log.e("PreferencesMan","setSipServerRoute:" + routeNum);
        // Logs the route at error level, then saves it with apply().
        prefs.edit().putString(getAccountPrefix()+":SipServerRoute", routeNum).apply();
    }

    /**
     * 该类型stype下是否有新权限标志
     */
    public void setLiveRight(String stype,String liveFlag){
        prefs.edit().putString(getAccountPrefix()+":"+stype+":liveRight",liveFlag).commit();
    }

    /**
     * 该类型stype下是否有新权限标志
     */
    public String getLiveRight(String stype){
        // Returns "1" when no flag is stored for this account and stype; the key looks like
        // "u1:S:liveRight".
        return prefs.getString(getAccountPrefix()+":"+stype+":liveRight","1");
    }

    public void setLoginActionType(int type) {
        prefs.edit().putInt(getAccountPrefix() + ":LoginActionType", type).commit();
    }

    public int getLoginActionType() {
        // Defaults to 1 when no action type has been stored for the account.
        return prefs.getInt(getAccountPrefix() + ":LoginActionType", 1);
    }
    public void setLogined(Boolean logined) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("logined", logined);
        editor.commit();
    }

    public Boolean isLogined() {
        // Reports true when the flag has never been set, so a fresh store reads as logged in until
        // setLogined(false) is stored.
        return prefs.getBoolean("logined", true);
    }

    public long getLoginLiveTime() {
        // Per-account value, with a default of 43200 when none is stored.
        return prefs.getLong(getAccountPrefix() + ":LoginLiveTime", 43200L);
    }

    public void setLoginLiveTime(long liveTime) {
        prefs.edit().putLong(getAccountPrefix() + ":LoginLiveTime", liveTime).commit();
    }

    /**
     * 安装包大小
     * @param pkgName 包名
     * @param size 大小
     */
    public void setInstallApkFileSize(String pkgName, long size) {
        // Keyed by package name alone, as in "installApkFileSize_p", so sizes are shared by all
        // accounts; 0 means no size is recorded.
        prefs.edit().putLong("installApkFileSize_" + pkgName, size).commit();
    }

    /**
     * 安装包大小
     * @param pkgName 包名
     */
    public long getInstallApkFileSize(String pkgName) {
        return prefs.getLong("installApkFileSize_" + pkgName, 0L);
    }

    /***
     * 通讯录更新版本
     */
    public void setContactsUpdateVersion(String stringSet){
        prefs.edit().putString(getAccountPrefix()+":ContactsUpdateVersion",stringSet).apply();
    }

    public String getContactsUpdateVersion(){
        return prefs.getString(getAccountPrefix()+":ContactsUpdateVersion","");
    }

    /**
     * 服务号是否已关注
     */
    public void setAppOrderRight(String pkgName,boolean isOrder){
        // Scoped by account and package, as in "u1_p:AppOrderRight", and false until stored.
        prefs.edit().putBoolean(getAccountPrefix() + "_" + pkgName + ":AppOrderRight",isOrder).commit();
    }

    /**
     * 服务号是否已关注
     */
    public boolean isAppOrderRight(String pkgName){
        return prefs.getBoolean(getAccountPrefix() + "_" + pkgName + ":AppOrderRight",false);
    }

    /**
     * 免打扰模式是否开启
     */
    public void setOpenDisturbModel(boolean open) {
        prefs.edit().putBoolean("isOpenDisturbModel", open).commit();
    }

    public boolean isOpenDisturbModel() {
        return prefs.getBoolean("isOpenDisturbModel", false);
    }

    /**
     * 免打扰开始时间
     */
    public void setDisturbStartTime(String time) {
        prefs.edit().putString("disturbStartTime", time).commit();
    }

    public String getDisturbStartTime() {
        return prefs.getString("disturbStartTime", "");
    }

    /**
     * 免打扰结束时间
     */
    public void setDisturbEndTime(String time) {
        prefs.edit().putString("disturbEndTime", time).commit();
    }

    public String getDisturbEndTime() {
        return prefs.getString("disturbEndTime", "");
    }

    /**
     * 手势密码模式是否开启
     */
    public void setOpenHandLockModel(boolean open) {
        prefs.edit().putBoolean("isOpenHandLockModel", open).commit();
    }

    public boolean isOpenHandLockModel() {
        return prefs.getBoolean("isOpenHandLockModel", false);
    }

    public void setNeedLock(boolean needLock) {
        prefs.edit().putBoolean("isNeedLock", needLock).commit();
    }

    public boolean isNeedLock() {
        // Defaults to true, unlike the neighboring hand-lock and lock-show flags, which default to
        // false.
        return prefs.getBoolean("isNeedLock", true);
    }

    public void setLockShow(boolean lockShow) {
        prefs.edit().putBoolean("isLockShow", lockShow).commit();
    }

    public boolean isLockShow() {
        return prefs.getBoolean("isLockShow", false);
    }

    public void setShowHomepageTabTime(String time) {
        prefs.edit().putString(getAccountPrefix() + ":showHomepageTabTime", time).commit();
    }

    public String getShowHomepageTabTime() {
        return prefs.getString(getAccountPrefix() + ":showHomepageTabTime", "");
    }

    public void setLocQryMobiles(String mobiles) {
        prefs.edit().putString(getAccountPrefix() + ":locQryMobiles", mobiles).commit();
    }

    public String getLocQryMobiles() {
        return prefs.getString(getAccountPrefix() + ":locQryMobiles", "");
    }

    /**
     * 当前版本是否已检查通知权限
     */
    public void setHasCheckNotiPermission(boolean checked) {
        // The key also embeds AppConfig.VERSION_NAME, so each app version starts at false and the
        // check is recorded again once per version per account.
        prefs.edit().putBoolean(getAccountPrefix() + ":" + AppConfig.VERSION_NAME + ":hasCheckNotiPermission", checked).commit();
    }

    public boolean hasCheckNotiPermission() {
        return prefs.getBoolean(getAccountPrefix() + ":" + AppConfig.VERSION_NAME + ":hasCheckNotiPermission", false);
    }

    /**
     * 用户安全认证信息，加密保存
     */
    public void setUserSafetyAuth(String value) {
        // Enciphered with encryptValue under a getUserScopedKey key; the value is enciphered even
        // when it is empty.
        prefs.edit().putString(getUserScopedKey("UserSafetyAuth"), encryptValue(value)).commit();
    }

    public String getUserSafetyAuth() {
        String value = prefs.getString(getUserScopedKey("UserSafetyAuth"), "");
        // An empty or missing value returns "" without calling decryptValue.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return decryptValue(value);
    }

    public void setFreshUserSafetyAuthTime(String time) {
        prefs.edit().putString(getAccountPrefix() + ":freshUserSafetyAuthTime", time).commit();
    }

    public String getFreshUserSafetyAuthTime() {
        return prefs.getString(getAccountPrefix() + ":freshUserSafetyAuthTime", "");
    }

    public void setAttentionTime(String id, String time) {
        prefs.edit().putString("AttentionTime_" + id, time).commit();
    }

    public String getAttentionTime(String id) {
        return prefs.getString("AttentionTime_" + id, "");
    }

    /**
     * 是否已显示企业注册提示
     */
    public void setHasShowEnterReg(boolean hasShow) {
        prefs.edit().putBoolean(getAccountPrefix() + ":hasShowEnterReg", hasShow).commit();
    }

    public boolean hasShowEnterReg() {
        return prefs.getBoolean(getAccountPrefix() + ":hasShowEnterReg", false);
    }

    public void setManageTeam(boolean manageTeam) {
        prefs.edit().putBoolean("isManageTeam", manageTeam).commit();
    }

    public boolean isManageTeam() {
        return prefs.getBoolean("isManageTeam", AppConfig.MANAGE_TEAM_DEFAULT);
    }

    /**
     * 以任意键保存布尔标记，默认true
     */
    public void setFlag(String key, boolean value) {
        // Accepts any key. getFlag defaults to true while getBoolean defaults to false, so the
        // same unset key reads differently through the two getters.
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getFlag(String key) {
        return prefs.getBoolean(key, true);
    }

    /**
     * 音频播放模式
     */
    public void setPlayMode(int mode) {
        prefs.edit().putInt(getAccountPrefix() + ":playmode", mode).commit();
    }

    public int getPlayMode() {
        // The default is the ordinal of AppConfig.PlayMode.Porder, and stored modes are plain
        // ints, so reordering that enum changes the default and the meaning of every stored mode.
        return prefs.getInt(getAccountPrefix() + ":playmode", AppConfig.PlayMode.Porder.ordinal());
    }

    public void setMyTeamTip(Boolean tip) {
        prefs.edit().putBoolean("my_team_tip", tip).commit();
    }

    public Boolean isMyTeamTip() {
        return prefs.getBoolean("my_team_tip", true);
    }

    public void setQueryPlatformConfigTime(String time) {
        prefs.edit().putString("QueryPlatformConfigTime", time).commit();
    }

    public String getQueryPlatformConfigTime() {
        return prefs.getString("QueryPlatformConfigTime", "");
    }

    public void setChatroomMemberNicknameVersion(String version) {
        prefs.edit().putString(getAccountPrefix() + ":Query_chatroom_member_nicknameVersion", version).commit();
    }

    /**
     * 群成员昵称查询版本，默认值取决于当前版本号
     */
    public String getChatroomMemberNicknameVersion() {
        // Defaults to "3.0" when VersionUtil.meetsVersion accepts AppConfig.VERSION_NAME against
        // "5.3.6", and "2.0" otherwise; a stored version overrides either default, and the contact
        // query version below follows the same rule.
        String defaultVersion = VersionUtil.meetsVersion(AppConfig.VERSION_NAME, "5.3.6") ? "3.0" : "2.0";
        return prefs.getString(getAccountPrefix() + ":Query_chatroom_member_nicknameVersion", defaultVersion);
    }

    public void setContactNicknameQueryVersion(String version) {
        prefs.edit().putString(getAccountPrefix() + ":M1_contact_nickname_queryVersion", version).commit();
    }

    /**
     * 联系人昵称查询版本，默认值取决于当前版本号
     */
    public String getContactNicknameQueryVersion() {
        String defaultVersion = VersionUtil.meetsVersion(AppConfig.VERSION_NAME, "5.3.6") ? "3.0" : "2.0";
        return prefs.getString(getAccountPrefix() + ":M1_contact_nickname_queryVersion", defaultVersion);
    }

    /**
     * Keeps a raw rule string under its own key, separate from the JSON that setLocationRule
     * stores under "locationRule"; nothing here links the two.
     */
    public void setLocationRuleStr(String ruleStr) {
        prefs.edit().putString("locationRuleStr", ruleStr).commit();
    }

    public String getLocationRuleStr() {
        return prefs.getString("locationRuleStr", "");
    }

    public void setFcType(int type) {
        prefs.edit().putInt("fcType", type).commit();
    }

    /**
     * Returns the constant DB_VERSION, not a version read from the store.
     */
    public int getVersion() {
        return DB_VERSION;
    }

    /**
     * Static so it can be used without an instance. It pairs with encryptValue below, both going
     * through ParamCipher with AppConfig.CRYPT_KEY, and it is not interchangeable with the
     * encryptString/decryptString pair used for the payment id.
     */
    public static String decryptValue(String value) {
        return ParamCipher.decrypt(value, AppConfig.CRYPT_KEY);
    }

    public static String encryptValue(String value) {
        return ParamCipher.encrypt(value, AppConfig.CRYPT_KEY);
    }

    /**
     * 出车信息（出车中时非空），每个账号一份
     */
    public String getOutCarInfo() {
        return prefs.getString(getAccountPrefix() + ":outCarInfo", "");
    }

    /**
     * 企业 id（每个账号一份），未保存时为空串
     */
    public String getEnterId() {
        return prefs.getString(getAccountPrefix() + ":enter_id", "");
    }

    /**
     * 当前登录的账号
     */
    public String getAccount() {
        // Starts from the same account string as getAccountPrefix but never encodes it, so it
        // matches the prefix of stored keys only when AppConfig.ENCRYPT_ENABLED is false.
        return StringUtil2.toSafeString(UserSession.getInstance().getAccount());
    }

    /**
     * 退到后台时是否保留进程
     */
    public boolean isKeepProcess() {
        return prefs.getBoolean("keepProcess", false);
    }

    /**
     * 手势锁：在后台超过多少分钟后要求解锁，默认 5 分钟
     */
    public int getLockMinutes() {
        return prefs.getInt(getAccountPrefix() + ":LockMinutes", 5);
    }

    /**
     * 在该企业是否有应用管理权限（每个账号、每个企业一份）
     */
    public boolean hasManagePermission(String enterCode) {
        // The key combines the account prefix with the caller's enterprise code, as in
        // "u1:123:managePermission"; unlike isEnterOpen, the code is passed in rather than read
        // from getEnterCode.
        return prefs.getBoolean(getAccountPrefix() + ":" + enterCode + ":managePermission", false);
    }

    public void setManagePermission(String enterCode, boolean permitted) {
        prefs.edit().putBoolean(getAccountPrefix() + ":" + enterCode + ":managePermission", permitted).commit();
    }

    /**
     * Alias that reads the same key as hasManagePermission; the setter alias below writes that key
     * too.
     */
    public boolean isMngPermissioned(String enterCode) {
        return hasManagePermission(enterCode);
    }

    public void setMngPermissioned(String enterCode, boolean permitted) {
        setManagePermission(enterCode, permitted);
    }

    /**
     * 最近一次活动时间（手势锁判断后台时长用）
     */
    public long getLastActiveTime() {
        return prefs.getLong("lastActiveTime", 0L);
    }

    public void setLastActiveTime(long time) {
        prefs.edit().putLong("lastActiveTime", time).commit();
    }

    /**
     * 上次同步/刷新时间，清除用户数据时置 0
     */
    public long getLastRefreshTime() {
        // Reads the ":syncTime" key that setSyncTime writes; the getter and setter names differ
        // but share this key.
        return prefs.getLong(getAccountPrefix() + ":syncTime", 0L);
    }

    public void setSyncTime(long time) {
        prefs.edit().putLong(getAccountPrefix() + ":syncTime", time).commit();
    }

    /**
     * Generic reader with a false default for any key; getFlag is the variant that defaults to
     * true.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setNeedNotifyContacts(boolean need) {
        prefs.edit().putBoolean(getAccountPrefix() + ":needNotifyContacts", need).commit();
    }

    public void setEnterpriseAudited(boolean audited) {
        // Scoped by account and by the enterprise code current at call time, like setEnterOpen.
        prefs.edit().putBoolean(getAccountPrefix() + ":" + getEnterCode() + ":enterpriseAudited", audited).commit();
    }

    /**
     * 会议：直播模式、焦点跟随发言人（默认关闭）
     */
    public boolean isLiveModeEnabled() {
        // With prefix u1 the keys are "u1:liveMode" and "u1:confFollowTalker", so each account
        // keeps its own pair of settings.
        return prefs.getBoolean(getAccountPrefix() + ":liveMode", false);
    }

    public boolean isConfFollowTalker() {
        return prefs.getBoolean(getAccountPrefix() + ":confFollowTalker", false);
    }
}
