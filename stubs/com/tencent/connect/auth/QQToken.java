// Stand-in for the QQ SDK's QQToken: the app id, open id and access token a Tencent instance holds.
package com.tencent.connect.auth;

public class QQToken {
    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private long mExpireTime;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    /** expiresIn is in seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            // no expiry given: the token counts as expired
        }
        mExpireTime = System.currentTimeMillis() + seconds * 1000;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpireTime;
    }
}
