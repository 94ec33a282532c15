package com.valrario.bike.application;

/**
 * Values fixed for the running device and build: screen metrics (set by AppUtils), app version
 * (set by MainApp from PackageInfo), image url styles and a few process-wide flags.
 */
public class AppConfig {

    /** bike used by the test screen */
    public static String IMEI = "";
    /** 10004: release device resources whenever the device screen pauses */
    public static int mode;
    public static int remoteLoginState;
    public static int remoteLoginCode;
    public static boolean isLeaving;
    /** the WeChat callback binds an account instead of logging in */
    public static boolean isWxBinding;

    private static int screenWidth;
    private static int screenHeight;
    private static int statusBarHeight;
    private static String appVersion = "";

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static void setStatusBarHeight(int height) {
        statusBarHeight = height;
    }

    /** the status bar, taken off the screen height */
    public static int getBarHeight() {
        return statusBarHeight;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String version) {
        appVersion = version == null ? "" : version;
    }

    /** backgrounds are cropped to the screen's shape */
    public static int getCropAspectX() {
        return screenWidth;
    }

    public static int getCropAspectY() {
        return screenHeight;
    }

    /** image server style after "!": a screen-wide cover, c<w>x<h> */
    public static String getPicSuffix() {
        return "c" + screenWidth + "x" + screenWidth / 2;
    }

    public static String imageStyle() {
        return getPicSuffix();
    }
}
