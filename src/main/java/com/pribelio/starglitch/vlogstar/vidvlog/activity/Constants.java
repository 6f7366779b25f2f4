package com.pribelio.starglitch.vlogstar.vidvlog.activity;

/**
 * 本类存放腾讯开放平台上申请的应用的AppID
 */

public class Constants {
    // 腾讯QQ
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    // 新浪微博
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

}
