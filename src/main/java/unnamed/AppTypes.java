/*
 * Holds the string codes for tab types, positions, styles and app launch types, plus three
 * predicates that group the launch codes. Each predicate compares with TextUtils.equals, so a null
 * argument matches no code and returns false.
 */
package unnamed;

import android.text.TextUtils;

/**
 * App的类型
 */
public class AppTypes {
    // 底部的类型
    public static String tabService = "oncon:service";
    /**
     * The tab codes share the oncon: prefix. They are non-final statics, so any code can reassign
     * one and change what every comparison against it matches.
     */
    public static String tabTrip = "oncon:trip";
    public static String tabHome = "oncon:home";
    public static String tabRecreation = "oncon:recreation";
    public static String tabIndividuation1 = "oncon:individuation1";
    public static String tabIndividuation2 = "oncon:individuation2";
    public static String tabIndividuation3 = "oncon:individuation3";
    public static String tabIndividuation4 = "oncon:individuation4";
    public static String tabIndividuation5 = "oncon:individuation5";

    public static String typeBottom = "bottom"; // 底部
    public static String positionTop = "top";
    public static String positionLeft = "left";
    public static String positionRight = "right";
    public static String styleOne= "1";
    public static String styleTwo = "2";
    public static String styleThree = "3";
    public static String typeButton = "button"; // 按钮
    public static String typeLink = "link";
    public static String typeUrl = "url";
    public static String typeWebApp = "webapp"; // webApp
    public static String typeWeexLink = "weexlink";
    public static String typeWeexApp = "weexapp"; // Weex应用

    public static String tabConf = "oncon:conf"; // 会议
    public static String tabCommunity = "oncon:community"; // 圈子
    public static String tabMessage = "oncon:mesage"; // 消息
    public static String tabAppStore = "oncon:appstore"; // 应用
    public static String tabMe = "oncon:me"; // 我的

    public static String tabYuleFind = "oncon:myyule_find"; // 发现
    public static String tabYuleActivity = "oncon:myyule_activity"; // 活动
    public static String tabYuleIssue = "oncon:myyule_issue"; // 发布
    public static String tabYuleMe = "oncon:myyule_me"; // 我的
    public static String tabYuleUserCenter = "oncon:myyule_user_center";
    public static String tabYulePublish = "oncon:myyule_publish";

    public static String tabConfMng = "oncon:confmng"; // 会议
    public static String tabScan = "oncon:scan"; // 扫一扫

    /**
     * True for webapp and weexapp; weexlink is not matched, so a Weex link does not count as a web
     * app.
     */
    public static boolean isWebAppType(String appType){
        if(TextUtils.equals(typeWebApp, appType) || TextUtils.equals(typeWeexApp, appType)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * True for link and webapp, so webapp counts as both a link and a web app; url is not matched
     * here.
     */
    public static boolean isLinkType(String appType){
        if(TextUtils.equals(typeLink, appType) || TextUtils.equals(typeWebApp, appType)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * True for the two Weex codes, weexlink and weexapp, so weexapp also satisfies isWebAppType.
     */
    public static boolean isWeexType(String appType){
        if(TextUtils.equals(typeWeexLink, appType) || TextUtils.equals(typeWeexApp, appType)){
            return true;
        }else{
            return false;
        }
    }
}
