/*
 * Holds one menu item: its display data and the app it links to. parseFromJson fills it from a
 * JSON object, and hasMenuVal and isLeaf turn two of its string fields into booleans.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class ClientMenuData {
    /**
     * 机构代码
     */
    public int projectCode;
    public String scene;

    /**
     * The 0 initializer only matters before parsing, because parseFromJson also writes 0 when the
     * key is absent.
     */
    public int pid = 0;

    public int parentId = 0;
    /**
     * 菜单项名称
     */
    public String menuName;
    public String menuNameI18N;
    public String menuType;
    public String menuVal;
    /**
     * 是否有图标要绘制
     */
    public String hasMenuLogo;
    /**
     * 菜单项logo
     */
    public String menuLogo;

    /**
     * 是否叶节点
     */
    public String isLeaf;
    public int sort;
    /**
     * 支持版本
     */
    public String supportVersion;
    public String enterCode;
    /**
     * 标记是否是管理员的菜单
     */
    public String isAdmin;
    public int groupId;
    /**
     * 关联应用基应用Id
     */
    public String    baseAppId;
    public String appBaseAppId;
    /**
     * 关联机构应用id
     */
    public String    appId;
    public String    appName;
    public String    appType;
    /**
     * 应用版本号
     */
    public String    appVersion;
    /**
     * 应用图标
     */
    public String    appLogo;
    /**
     * 安装地址
     */
    public String    appInstallUrl;
    /**
     * 加载地址
     */
    public String    appLoadUrl;
    /**
     * 包名
     */
    public String    appPackageName;
    public String    appTransactKey;
    public String    appCommParam;

    /**
     * False for a null menuVal, which is the state before any parse, and for an empty one, which
     * is what optString yields for a missing key.
     */
    public boolean hasMenuVal(){
        return !TextUtils.isEmpty(menuVal);
    }

    /**
     * True only for the exact text 是. Empty, null or any other value, such as Y or true, counts as
     * not a leaf.
     */
    public boolean isLeaf(){
        return "是".equals(isLeaf);
    }

    public void parseFromJson(JSONObject jsonObject){
        // A null object leaves every field unchanged.
        if(jsonObject == null) return ;
        // For absent keys optInt gives 0 and optString gives an empty string. After a parse no
        // String field is null, and a partial JSON silently overwrites earlier values with these
        // defaults.
        projectCode = jsonObject.optInt("projectCode");
        scene = jsonObject.optString("scene");
        pid = jsonObject.optInt("pid");
        parentId = jsonObject.optInt("parentId");
        menuName = jsonObject.optString("menuName");
        menuNameI18N = jsonObject.optString("menuNameI18N");
        menuType = jsonObject.optString("menuType");
        menuVal = jsonObject.optString("menuVal");
        hasMenuLogo = jsonObject.optString("hasMenuLogo");
        menuLogo = jsonObject.optString("menuLogo");
        isLeaf = jsonObject.optString("isLeaf");
        sort = jsonObject.optInt("sort");
        supportVersion = jsonObject.optString("supportVersion");
        enterCode = jsonObject.optString("enterCode");
        isAdmin = jsonObject.optString("isAdmin");
        groupId = jsonObject.optInt("groupId");
        baseAppId = jsonObject.optString("baseAppId");
        appBaseAppId = jsonObject.optString("appBaseAppId");
        appId = jsonObject.optString("appId");
        appName = jsonObject.optString("appName");
        appType = jsonObject.optString("appType");
        appVersion = jsonObject.optString("appVersion");
        appLogo = jsonObject.optString("appLogo");
        appInstallUrl = jsonObject.optString("appInstallUrl");
        appLoadUrl = jsonObject.optString("appLoadUrl");
        appPackageName = jsonObject.optString("appPackageName");
        appTransactKey = jsonObject.optString("appTransactKey");
        appCommParam = jsonObject.optString("appCommParam");
    }
}
