/*
 * Static helpers shared across the app: screen and status bar sizes stored in AppConfig, keyboard
 * control, app and device info, restoring login state and logging out, image crop setup,
 * background blur, manifest metadata, a BLE check, notifications, and auth cookies for web views
 * and HTTP headers. Several methods share global state. restoreLoginState and logout read and
 * reset AppState and the stored user preferences. startCrop writes the image path that
 * getCurrentImagePath later returns. initScreenMetrics and getStatusBarHeight fill AppConfig for
 * other code to read.
 */
package com.valrario.bike.component.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.application.MainApp;
import com.valrario.bike.application.user.UserInfo2;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.stopwatch.RecordDataType;
import com.valrario.bike.ui.launcher.login.activity.LoginActivity;

import io.selrerix.android.connection.PushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {
    /**
     * Call this before any code reads the screen width or height from AppConfig. It stores the
     * default display's size in pixels.
     */
    public static void initScreenMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        AppConfig.setScreenHeight(dm.heightPixels);
        AppConfig.setScreenWidth(dm.widthPixels);
    }

    /**
     * 判断App是否位于前台
     */
    public static boolean isAppInForeground(Context context) {
        // A null process list gives false. This app's process is matched by package name and
        // counts only at foreground importance; other levels such as visible or service also give
        // false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view is used only for its window token; flag 0 adds no conditions on hiding.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInputFromActivity(Activity context) {
        // Call only after the activity's content exists, because peekDecorView gives null before
        // the decor view is created.
        View view = context.getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput2(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * errorMsgResId names a string resource holding a JSON object that maps error codes, as
     * strings, to messages. For example, errorCode 404 looks up the key "404", and a code missing
     * from that map gives null. A resource id of 0 or less returns the generic server crash text
     * instead.
     */
    public static String getErrorMessage(Context context, int errorCode, int errorMsgResId) {
        if (errorMsgResId > 0) {
            String errResJson = context.getResources().getString(errorMsgResId);
            HashMap<String, String> map = JsonUtils.fromJson(errResJson, new TypeToken<HashMap<String, String>>() {
            });
            return map.get(String.valueOf(errorCode));
        } else {
            return context.getResources().getString(R.string.server_crash);
        }
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Get the current API level of the device we are running on.
     */
    public static int getSdkVersion() {
        // A release string starting with 1.5 is reported as API level 3; every other release
        // reports SDK_INT.
        final String buildVersion = android.os.Build.VERSION.RELEASE;
        if (buildVersion.startsWith("1.5")) {
            return 3;
        }
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Notifications are cancelled, the app and the push service are notified, and then the stored
     * login, login kind, record type and cached profile are cleared. The login screen starts last.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an activity.
     */
    public static void logout(MainApp app, Context context) {
        // 清除通知内容
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        app.onLogout();
        PushManager.stop(app);
        
        // 清除缓存
        UserLogInfoPref userLogInfoPref = new UserLogInfoPref(app);
        userLogInfoPref.clear();

        userLogInfoPref.clearLoginKind(context);
        AppState.recordDataType = RecordDataType.NONE;

        new ProfileDetailDao(context).clearCache();

        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {

        int statusHeight = 0;
        try {
            // Reads the status bar dimension id by reflection from the platform's internal
            // resource class and converts it to pixels. On any failure the error is printed,
            // AppConfig is left unchanged, and 0 is returned.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object o = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int x = (Integer) field.get(o);
            statusHeight = context.getResources().getDimensionPixelSize(x);
            AppConfig.setStatusBarHeight(statusHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusHeight;

    }

    /**
     * 不通过退出到桌面
     */
    public static void goToHome(Context context) {
        // Opens the home screen instead of finishing, so the app's task and activities remain in
        // place.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);

    }

    /**
     * Written by each startCrop call and read back through getCurrentImagePath once the crop
     * result arrives. A later crop replaces the earlier path.
     */
    private static String currentImagePath;

    private static void createImageFilePath() {
        // Names the file after the current millisecond time and places it in a cyclingapp folder
        // on external storage, creating that folder first if needed.
        String imageFileName = System.currentTimeMillis() + ".jpg";
        ensureDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyclingapp");
        File path = Environment.getExternalStorageDirectory();
        String filepath = path.getAbsolutePath();
        currentImagePath = filepath + "/cyclingapp/" + imageFileName;
    }

    public static String getCurrentImagePath() {
        return currentImagePath;
    }

    /**
     * mkdir creates only the last path segment, so the parent must already exist. Any failure is
     * ignored silently.
     */
    public static void ensureDirectory(String path) {
        try {
            File directory = new File(path);
            if (!directory.exists()) {
                directory.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * headOrBg 1 asks for a square crop at the avatar size from resources; any other value uses
     * the AppConfig aspect ratio with no fixed output size. The result arrives with request code
     * 103 in the fragment's onActivityResult, and getCurrentImagePath then gives the output file.
     */
    public static void startCrop(Fragment fragment, Uri uri, int headOrBg) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        createImageFilePath();
        File file = new File(getCurrentImagePath());

        if (headOrBg == 1)// 头像
        {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            intent.putExtra("outputX", fragment.getResources().getDimensionPixelSize(R.dimen.head_size_userinfo));
            intent.putExtra("outputY", fragment.getResources().getDimensionPixelSize(R.dimen.head_size_userinfo));
        } else {
            intent.putExtra("aspectX", AppConfig.getCropAspectX());
            intent.putExtra("aspectY", AppConfig.getCropAspectY());
        }

        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        // With return-data false and EXTRA_OUTPUT set, the cropped image is written to the file
        // instead of being carried in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        fragment.startActivityForResult(intent, 103);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 
     * 从sharepreferance中 读取 AppState.getUser()
     */
    public static void restoreLoginState(Context context) {

        // Builds a user that holds only the stored user id, so AppState.getUser() is non-null
        // after this call even when nothing was stored.
        UserLogInfoPref userLogInfoPref = new UserLogInfoPref(context);
        UserInfo2 ui2 = new UserInfo2();
        ui2.setUserId(userLogInfoPref.getUserId());

        AppState.setUser(ui2);
        String exToken = userLogInfoPref.getExperienceToken();

        // This only ever clears noExperienceToken. An empty stored token leaves whatever value
        // AppState already had.
        if (!TextUtils.isEmpty(exToken)) {
            AppState.noExperienceToken = false;
        }
        AppState.loginKind = userLogInfoPref.getLoginKind();
        AppState.recordDataType = userLogInfoPref.getRecordDataType();

    }

    /**
     * 模糊 背景图片
     */
    public static Bitmap blurBitmap(int mSizeW, int mSizeH, Bitmap orignalbmp, Rect rect) {
        // Draws the original into an RGB_565 bitmap a quarter of mSizeW by mSizeH, then blurs it
        // with radius 12. For example, 1080 by 1920 gives a 270 by 480 bitmap. rect is given in
        // full-size coordinates, because the canvas scale divides it by 4.
        float sizeScale = 4.0f;
        float scaleX = 1.0f / sizeScale;
        float scaleY = 1.0f / sizeScale;

        Bitmap bitmap = Bitmap.createBitmap((int) (mSizeW / sizeScale), (int) (mSizeH / sizeScale),
                Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleX, scaleY);
        Paint pp = new Paint();
        pp.setFlags(Paint.FILTER_BITMAP_FLAG);
        pp.setAlpha(255);

        canvas.drawBitmap(orignalbmp, null, rect, pp);

        Bitmap bp1 = BlurUtils.blur(bitmap, 12, true);
        return bp1;
    }

    /**
     * 获取Androidmanifest中的 metadata 的 元素值
     */
    public static String getMetaData(Context context, String key) {

        // Returns null for a null argument, a missing package, missing metadata, or a key that is
        // absent.
        if (context == null || key == null) {
            return null;
        }

        final PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = null;

            if (null != applicationInfo) {
                metaData = applicationInfo.metaData;
            }
            if (null != metaData) {
                // Bundle.getString returns null when the value stored under the key is not a
                // string, such as a number.
                return metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * 蓝牙适用性检查
     */
    public static boolean checkBleSupport(Context context) {
        // Without BLE support a dialog is shown on the given context before false is returned, so
        // the context must be able to show a dialog.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DialogBuilder2 dialog = new DialogBuilder2(context);
            dialog.setMessage(R.string.no_ble);
            dialog.create().show();
            return false;
        }
        return true;
    }

    /**
     * 从状态栏删除一个Notification
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    @SuppressWarnings("deprecation")
    public static void syncCookie(Context context, String url) {
        UserLogInfoPref userLogInfoPref = new UserLogInfoPref(context);

        // The cookie for url is set to just the stored BikeToken and synced through the legacy
        // sync manager; any error is only logged.
        String bikeToken = userLogInfoPref.getLoginBikeToken();
        try {
            Log.d("webView.syncCookie.url", url);
            // createInstance must run before CookieSyncManager.getInstance is used below;
            // otherwise that call throws.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
            }

            String newValue = String.format("BikeToken=%s", bikeToken);
            String newCookie = "" + newValue;
            cookieManager.setCookie(url, newCookie);
            CookieSyncManager.getInstance().sync();

            String retrieveCookie = cookieManager.getCookie(url);
            if (retrieveCookie != null) {
                Log.d("webViewCookie.newCookie", "cookie present");
            }
        } catch (Exception e) {
            Log.e("syncCookie failed", e.toString());
        }
    }

    /**
     * 为所有调用服务端API的http请求设定 Cookie头.
     */
    public static Map<String, String> appendAuthCookies(Context context, Map<String, String> headerParams) {
        // Edits headerParams in place and returns the same map. Nothing is added unless a pass
        // token is stored. The bike token is added only when it is non-empty, and any existing
        // Cookie value is kept after both. For example, pass token p, bike token b and an existing
        // x=1 give "PassToken=p; BikeToken=b; x=1".
        UserLogInfoPref userLogInfoPref = new UserLogInfoPref(context);

        String passToken = userLogInfoPref.getLoginPassToken();
        String bikeToken = userLogInfoPref.getLoginBikeToken();

        if (passToken.length() > 0) {
            StringBuilder cookies = new StringBuilder();
            cookies.append("PassToken").append("=").append(passToken);

            if (bikeToken.length() > 0) {
                cookies.append("; ");
                cookies.append("BikeToken").append("=").append(bikeToken);
            }
            if (headerParams.containsKey("Cookie")) {
                cookies.append("; ").append(headerParams.get("Cookie"));
            }
            headerParams.put("Cookie", cookies.toString());
        }

        return headerParams;
    }
}
