package com.valrario.bike.application;

import android.graphics.Bitmap;

import com.valrario.bike.application.user.UserInfo2;
import com.valrario.bike.service.stopwatch.GpsRecordStatus;
import com.valrario.bike.service.stopwatch.RecordDataType;

/**
 * Process-wide state of the running app. The logged-in user is one UserInfo2; the instance getters
 * for user id, uid, name and photo read that same object.
 */
public class AppState {

    private static AppState mInstance = new AppState();

    // 登录
    public static String loginKind = "";
    public static boolean isNewUser;
    public static boolean noExperienceToken = true;
    public static String phone = "";
    public static String bikeToken = "";
    public static boolean splashShown;
    /** 0 before the first check, 1 after it, 2 once an optional update was offered */
    public static int updatePromptState;
    public static int forceUpdate;
    public static boolean isInBackground;
    public static boolean needRefresh;
    public static boolean screenOff;

    // 设备
    public static String currentImei = "";
    public static String deviceImei = "";
    public static String currentEsn = "";
    public static String defaultDevice = "";
    public static int deviceNum;
    public static int deviceCount;
    public static boolean hasDefaultDevice;
    public static boolean deviceListUpdated;
    public static boolean deviceLocked;
    public static boolean lending;
    public static boolean bound;

    // 记录
    public static RecordDataType recordDataType = RecordDataType.NONE;
    public static GpsRecordStatus gpsRecordStatus = GpsRecordStatus.STATE_STOP;

    // 界面
    public static boolean isPickingImage;
    public static boolean isBikeWarnMuted;
    public static boolean isChatVisible;
    public static boolean messageCenterShowing;
    public static boolean messageListShown;
    public static boolean isWarningFragmentShown;
    public static boolean isMapFragmentShown;

    /** last uploaded avatar url */
    public static String photoUrl = "";

    private static UserInfo2 mUser = new UserInfo2();
    private static CurrentChat mCurrentChat;
    private static Bitmap mMainBitmap;
    private static Bitmap mBlurBitmap;

    private int height;
    private int weight;
    private int birthday;
    private String signature = "";
    private String gender = "";

    public static AppState getInstance() {
        return mInstance;
    }

    public static UserInfo2 getUser() {
        return mUser;
    }

    /**
     * Copies the user into the one shared object, which the services hold from their start, so
     * that they see the restored or newly logged-in user.
     */
    public static void setUser(UserInfo2 user) {
        mUser.setUserId(user.getUserId());
        mUser.setNickname(user.getNickname());
        mUser.setPhoto(user.getPhoto());
        mUser.setPhone(user.getPhone());
    }

    public static UserInfo2 getSession() {
        return mUser;
    }

    public static UserInfo2 getUserData() {
        return mUser;
    }

    /** the chat thread now open, or null */
    public static CurrentChat getCurrentChat() {
        return mCurrentChat;
    }

    public static class CurrentChat {
        private long threadId;

        public long getThreadId() {
            return threadId;
        }
    }

    // 背景图: the main picture and its blurred copy
    public static void setMainBitmap(Bitmap bitmap) {
        mMainBitmap = bitmap;
    }

    public static void setBlurBitmap(Bitmap bitmap) {
        mBlurBitmap = bitmap;
    }

    public static Bitmap getBlurBitmap() {
        return mBlurBitmap;
    }

    public static Bitmap getBackgroundBitmap() {
        return mBlurBitmap;
    }

    public static Bitmap getSummaryBgBitmap() {
        return mMainBitmap;
    }

    public static Bitmap getDetailBgBitmap() {
        return mBlurBitmap;
    }

    public static Bitmap getShareBackground() {
        return mMainBitmap;
    }

    // 会话用户
    public String getUserId() {
        return mUser.getUserId();
    }

    public void setUserId(String userId) {
        mUser.setUserId(userId);
    }

    public String getUid() {
        return mUser.getUserId();
    }

    public String getUserName() {
        return mUser.getNickname();
    }

    public void setNickname(String nickname) {
        mUser.setNickname(nickname);
    }

    public void setPhoto(String photo) {
        mUser.setPhoto(photo);
    }

    /** text put into the app invite: the user's nickname */
    public String getShareInfo() {
        return mUser.getNickname();
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
