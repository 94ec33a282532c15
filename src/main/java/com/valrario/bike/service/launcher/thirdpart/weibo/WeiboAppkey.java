package com.valrario.bike.service.launcher.thirdpart.weibo;

public class WeiboAppkey {
    /**
     * Weibo app key, which share setup passes to createWeiboAPI.
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    public static final String APP_SEC = "YOUR_WEIBO_APP_SECRET";
}
