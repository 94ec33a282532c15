/*
 * Base screen that other activities extend. On creation it registers itself with the application
 * object and looks up the shared HTTP and cache services; on destruction it dismisses any loading
 * dialog, cancels this activity's requests on both services and unregisters itself. One loading
 * dialog per activity is created lazily and shared by the spinning-ring and frame-animation
 * variants, and both dismiss methods stop whichever animations exist. It also adds a slide-in
 * transition to startActivity and startActivityForResult, runs the version check that decides from
 * AppState flags when to open the update screen, and maps request error codes to message dialogs
 * or the re-login screen.
 */
package com.valrario.bike.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.MainApp;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.SpinAnimations;
import com.valrario.bike.component.view.LodingDialog;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.setting.CheckVersionRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.setting.VersionCheck;
import com.valrario.bike.transport.http.model.response.setting.VersionInfo;
import com.valrario.bike.ui.main.RemoteLoginActivity;
import com.valrario.bike.ui.setting.version.UpdateVersionActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends BaseSwipeActivity {

    /**
     * Built on the first showLoadingDialog call and reused afterwards; dismissing cancels them but
     * keeps the objects.
     */
    private Animation mAnimation, mReverseAnimation;
    private LodingDialog mLoadingDialog;
    /**
     * Taken from the image background in show700IconDialog and replaced on each call, so
     * dismissing stops the most recent one.
     */
    private AnimationDrawable animDraw;

    /**
     * Set in onCreate, so subclasses can use these services only after calling super.onCreate.
     */
    protected HttpCommonService mCommonService;
    protected HttpCacheService mCacheService;
    protected MainApp mApp;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be MainApp; addActivity here is paired with
        // removeActivity in onDestroy.
        mApp = (MainApp) getApplication();
        mApp.addActivity(this);
        mCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
        mCacheService = ServiceManager.getInstance().getService(HttpCacheService.class);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity goes away.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Requests are cancelled on both services before the activity unregisters and before
        // super.onDestroy runs.
        mCommonService.cancelRequest(this);
        mCacheService.cancelRequest(this);
        mApp.removeActivity(this, true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The application handles the back press first, then the default handling finishes the
        // activity.
        mApp.handleBack(this);
        super.onBackPressed();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition must come right after the start call to apply to that
        // transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.alpha_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.alpha_out);
    }

    /**
     * Animations are stopped only inside the showing branch, so calling this with no dialog shown
     * does nothing.
     */
    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            if (mAnimation != null && mReverseAnimation != null) {
                mAnimation.cancel();
                mReverseAnimation.cancel();
            }
            if (animDraw != null && animDraw.isRunning()) {
                animDraw.stop();
            }
        }
    }

    /**
     * Only the first argument is used, as a string resource id for the label; with none, 0 is
     * passed. Example: showDialog(R.string.x) shows that text, showDialog() shows the spinner with
     * the layout's own label.
     */
    public void showDialog(int... args) {
        if (args != null && args.length != 0) {
            showLoadingDialog(args[0]);
        } else {
            showLoadingDialog(0);
        }
    }

    /**
     * The dialog is created once and reused; each show method sets its own layout on it.
     */
    private void showLoadingDialog(int resId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LodingDialog(this, R.style.MyProgressDialogStyle);
        }
        // The layout is set on every call because show700IconDialog may have put the other layout
        // on the shared dialog.
        mLoadingDialog.setContentView(R.layout.progress_layout);
        // Resource ids are positive, so 0 or any non-positive value leaves the label text
        // untouched.
        if (resId > 0) {
            ((TextView) mLoadingDialog.findViewById(R.id.uploadTextView)).setText(resId);
        }

        // Both spins take their duration from the same integer resource and turn in opposite
        // directions on two separate image views.
        if (mAnimation == null) {
            mAnimation = SpinAnimations.createClockwiseSpin();
            mAnimation.setDuration(getResources().getInteger(R.integer.progress_bar_duration));
        }
        // Views are looked up after setContentView on this call, since the layout was just
        // replaced and the views are new.
        mLoadingDialog.findViewById(R.id.progress_layout_imageView).startAnimation(mAnimation);
        if (mReverseAnimation == null) {
            mReverseAnimation = SpinAnimations.createCounterClockwiseSpin();
            mReverseAnimation.setDuration(getResources().getInteger(R.integer.progress_bar_duration));
        }
        mLoadingDialog.findViewById(R.id.progress_reverse_layout_imageView)
                .startAnimation(mReverseAnimation);

        mLoadingDialog.show();
    }

    /**
     * 使用700传输信息框
     */
    public void show700IconDialog() {
        // Shares mLoadingDialog with showLoadingDialog, so the layout is set again on each show.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LodingDialog(this, R.style.MyProgressDialogStyle);
        }
        mLoadingDialog.setContentView(R.layout.progress_layout_700);

        // 序列帧
        ImageView imageView = (ImageView) mLoadingDialog
                .findViewById(R.id.progress_font_layout_imageview);
        // Setting the animation list as the background and reading it back yields the
        // AnimationDrawable to start.
        imageView.setBackgroundResource(R.anim.getting_data_anim);
        animDraw = (AnimationDrawable) imageView.getBackground();
        // Starting only when not already running avoids restarting the frame sequence.
        if (animDraw != null && !animDraw.isRunning()) {
            animDraw.start();
        }
        mLoadingDialog.show();
    }

    /**
     * 统计每个Activity的用户的访问
     */
    protected void uMengEvent(String activityName) {
        // The given name is sent as the event id, so each distinct name is counted as its own
        // event.
        MobclickAgent.onEvent(this, activityName);
    }

    /**
     * Same steps as dismissDialog, so either dismiss method closes either dialog kind.
     */
    public void dismiss700IconDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            if (mAnimation != null && mReverseAnimation != null) {
                mAnimation.cancel();
                mReverseAnimation.cancel();
            }
            if (animDraw != null && animDraw.isRunning()) {
                animDraw.stop();
            }
        }
    }

    /**
     * Calls super.startActivity directly, skipping this class's override, and applies the same
     * transition itself.
     */
    protected void startActivityWithAnim(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.alpha_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the state moves from 0 to 1; checkVersion later moves 1 to 2 after
        // an optional update prompt, and this class never sets it back to 1.
        if (AppState.updatePromptState == 0) {
            AppState.updatePromptState = 1;
        } else if (AppState.isInBackground) {
        }
        // Cleared on every resume; onStop sets it again when the app is no longer in the
        // foreground.
        AppState.isInBackground = false;
    }

    /**
     * Opens the update screen with the VersionInfo under the "info" extra; super.startActivity
     * with a null options bundle bypasses the slide-in override so the show animation applies
     * instead.
     */
    private void showUpdate(final VersionInfo info) {
        Intent intent = new Intent(BaseActivity.this, UpdateVersionActivity.class);
        intent.putExtra("info", info);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on the activity
        // being left, since the user did not ask for this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivity(intent, null);
        overridePendingTransition(R.anim.activity_show, R.anim.alpha_out);
    }

    /**
     * Manual check: a newer version opens the update screen, and an up-to-date result opens it via
     * showIsLatest. Automatic check: a forced update sets AppState.forceUpdate to 1 and always
     * opens it; an optional one sets forceUpdate to 0 and opens it only while updatePromptState is
     * 1, then moves the state to 2.
     */
    public void checkVersion(final boolean isManual) {
        final CheckVersionRequest request = new CheckVersionRequest();
        request.setVersion(AppUtils.getAppVersionName(getApplicationContext()));
        // If the service was not found the check does nothing and no callback runs.
        if (mCommonService != null) {
            mCommonService.excute(request,
                    new TypeToken<Data<VersionCheck>>() {}, new UICallbackListener(this) {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void handleSuccess(Object data) {
                            onVersionChecked((Data<VersionCheck>) data);
                        }

                        private void onVersionChecked(Data<VersionCheck> data) {
                            // A null payload shows no screen, even for a manual check.
                            if (data.getData() != null) {
                                VersionCheck check = data.getData();
                                // Only 1 means a newer version exists; any other value takes the
                                // up-to-date branch.
                                if (check.getHasNewVersion() == 1) {
                                    if (isManual) {
                                        showUpdate(check.getInfo());
                                    } else {
                                        // Example: an automatic check on first resume (state 1)
                                        // with isForce 0 opens the screen once; the next automatic
                                        // check sees state 2 and opens nothing.
                                        if (check.getIsForce() == 0) {
                                            AppState.forceUpdate = 0;
                                            if (AppState.updatePromptState == 1) {
                                                showUpdate(check.getInfo());
                                            }
                                            AppState.updatePromptState = 2;
                                        } else {
                                            AppState.forceUpdate = 1;
                                            showUpdate(check.getInfo());
                                        }
                                    }

                                } else {
                                    if (isManual) {
                                        showIsLatest();
                                    }
                                }
                            }
                        }

                        @Override
                        public void handleError(ErrorCode errorCode) {
                            // errorNum -1 matters only for DATA_ERROR, where it is passed on to
                            // AppUtils.getErrorMessage.
                            defaultHandleError(errorCode, -1);
                        }
                    });
        }
    }

    /**
     * 已经是最新版本
     */
    private void showIsLatest() {
        // Opens the same update screen as showUpdate but without an "info" extra.
        Intent intent = new Intent(BaseActivity.this, UpdateVersionActivity.class);
        super.startActivity(intent, null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        overridePendingTransition(R.anim.activity_show, R.anim.alpha_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(BaseActivity.class.getSimpleName(), "BaseActivity isAppOnForeground = "
                + AppUtils.isAppInForeground(getApplicationContext()));
        // Set after each stop from the foreground check; onResume clears it again.
        AppState.isInBackground = !AppUtils.isAppInForeground(getApplicationContext());
    }

    /**
     * Finishes without the exit transition and cancels requests only on HttpCommonService; the
     * cache service is cancelled later in onDestroy.
     */
    public void finishNoAnim() {
        super.finish();
        ServiceManager.getInstance().getService(HttpCommonService.class).cancelRequest(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition follows super.finish so it applies to this finish.
        overridePendingTransition(R.anim.activity_show, R.anim.out_to_left);
        ServiceManager.getInstance().getService(HttpCommonService.class).cancelRequest(this);
    }

    /**
     * Every case shows a message dialog except the cookie and experience cases, which open
     * RemoteLoginActivity instead. SERVER_ERROR and VOLLEY_ERROR show the same string, and
     * errorNum is used only for DATA_ERROR.
     */
    protected void defaultHandleError(ErrorCode errorCode, int errorNum) {
        DialogBuilder2 builder = new DialogBuilder2(this);
        switch (errorCode) {
            case NETWORK_ERROR:
                builder.setMessage(getResources().getString(R.string.network_error));
                builder.build().show();
                break;
            case SERVER_CRASH:
                builder.setMessage(getResources().getString(R.string.server_crash));
                builder.build().show();
                break;
            case SERVER_ERROR:
                builder.setMessage(getResources().getString(R.string.volley_error));
                builder.build().show();
                break;
            case VOLLEY_ERROR:
                builder.setMessage(getResources().getString(R.string.volley_error));
                builder.build().show();
                break;
            case COOKIE_INVALID:
            case COOKIE_INVALID_BIKE:
            case COOKIE_INVALID_NOPASS:
            case COOKIE_INVALID_NOBIKE:
            case EXPERIENCE_INVALIDATE:
                startActivity(new Intent(BaseActivity.this, RemoteLoginActivity.class));
                break;
            case DATA_ERROR:
                // A null or empty message from AppUtils falls back to the generic volley_error
                // text.
                if (!TextUtils.isEmpty(AppUtils.getErrorMessage(this, errorCode.getCode(), errorNum))) {
                    builder.setMessage(AppUtils.getErrorMessage(this, errorCode.getCode(), errorNum));
                } else {
                    builder.setMessage(getResources().getString(R.string.volley_error));
                }
                builder.build().show();
                break;
            default:
                // Codes without their own case show the enum's own description.
                builder.setMessage(errorCode.getDesc());
                builder.build().show();
                break;
        }
    }

    /**
     * Shows a dialog in the success style; only code 1 also sets result 200, and any other value
     * shows a different message without setting a result.
     */
    protected void HandleSuccessCode(int i) {
        DialogBuilder2 builder = new DialogBuilder2(this);
        builder.setStyle(ToastStyle.SUCCESS);
        switch (i) {
            case 1:
                builder.setMessage("绑定成功");
                builder.build().show();
                setResult(200);
                break;
            default:
                builder.setMessage("服务器请求错误");
                builder.build().show();
                break;
        }

    }

}
