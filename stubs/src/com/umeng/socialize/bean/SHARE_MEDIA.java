// Stand-in for the Umeng share/OAuth SDK (com.umeng.umsdk:share-core), which no registry here serves.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN, TENCENT
}
