/*
 * Fragment base for screens that use the network, adding service access, a loading dialog, error
 * reporting and share-result notices to BaseFragment. onAttach fetches the HTTP services, the user
 * preference stores and the MQTT engine once the host is known. onDetach dismisses the dialog and
 * passes this fragment to the common service's cancelRequest. Share outcomes arrive two ways,
 * through a content observer and a broadcast receiver, and each turns the outcome into a
 * toast-style dialog. Subclasses pair each register call with its unregister call, and
 * defaultHandleError maps an ErrorCode to a message dialog or to the remote-login screen.
 */
package com.valrario.bike.ui.base.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.SpinAnimations;
import com.valrario.bike.component.view.LodingDialog;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.persistence.sharedpref.user.UserIMEIDao;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.mqtt.engine.MqttEngine;
import com.valrario.bike.ui.main.RemoteLoginActivity;

public abstract class BaseHttpFragment extends BaseFragment
{
    /**
     * wechat
     */
    ContentObserver mShareContentObserver = new ContentObserver(mHandler)
    {
        // Notifications are delivered through mHandler, but the result is still posted to the
        // host's UI thread. It reads the static share response code rather than anything carried
        // by the notification.
        @Override
        public void onChange(boolean selfChange)
        {
            mWeakActivity.get().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    dismissDialog();
                    DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());

                    // Code 0 shows the success style, -2 a cancel message with no style, and any
                    // other value the error style. The loading dialog is closed first so it
                    // doesn't cover the result.
                    switch (WeChatService.shareRespCode)
                    {
                        case 0: // 分享成功
                            builder.setStyle(ToastStyle.SUCCESS);
                            builder.setMessage(R.string.share_success);
                            break;
                        case -2: // 用户取消
                            builder.setMessage(R.string.share_cancel);
                            break;
                        default:
                            builder.setStyle(ToastStyle.ERROR);
                            builder.setMessage(R.string.share_failed);
                            break;
                    }

                    builder.build().show();

                }
            });

        }
    };

    protected void registerWxShareObserver()
    {
        // Only this exact URI is matched, since descendants are excluded (false); the observer
        // fires when something calls notifyChange on it.
        mWeakActivity.get().getContentResolver().registerContentObserver(Uri.parse("content://bikesharefragment"), false, mShareContentObserver);
    }

    protected void unregisterWxShareObserver()
    {
        // Pairs with registerWxShareObserver. It reaches the resolver through mWeakActivity, so it
        // has to run while the host still exists.
        mWeakActivity.get().getContentResolver().unregisterContentObserver(mShareContentObserver);
    }

    /**
     * broadcast for weibo
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("com.valrario.bike.weibo_share".equals(intent.getAction()))
            {
                DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
                // A missing extra reads as 0 and so shows success, and any result outside 0 to 2
                // shows nothing. Unlike the observer path, failure here gets no error style.
                switch (intent.getIntExtra("share_result", 0))
                {
                    case 0: // 分享成功
                        builder.setMessage(R.string.share_success);
                        builder.setStyle(ToastStyle.SUCCESS);
                        builder.build().show();
                        break;
                    case 1: // 分享取消
                        builder.setMessage(R.string.share_cancel);
                        builder.build().show();
                        break;
                    case 2: // 分享失败
                        builder.setMessage(getResources().getString(R.string.share_failed));
                        builder.build().show();
                        break;
                }
            }
        }
    };

    protected void registerWbReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valrario.bike.weibo_share");
        // Registered on the host activity, so unRegisterWbReceiver must run against the same host.
        // Unregistering a receiver that isn't registered throws IllegalArgumentException.
        mWeakActivity.get().registerReceiver(mReceiver, filter);
    }

    protected void unRegisterWbReceiver()
    {
        mWeakActivity.get().unregisterReceiver(mReceiver);
    }


    private Animation mAnimation;
    private Animation mReverseAnimation;

    private LodingDialog mLoadingDialog;
    protected HttpCommonService mCommonService;
    protected HttpCacheService mCacheService;
    public UserLogInfoPref mSharePre;
    public UserIMEIDao mImeiDao;

    /**
     * The anonymous subclass captures SimpleData's full type so Gson can still see it after
     * erasure.
     */
    protected TypeToken<SimpleData> mSimpleTypeToken = new TypeToken<SimpleData>()
    {
    };

    /**
     * mqtt engine
     */
    protected MqttEngine mMqttEngine;

    @Override
    public void onAttach(Activity activity)
    {
        // super.onAttach must run first, because every lookup below goes through mWeakActivity,
        // which it sets.
        super.onAttach(activity);
        // common service
        mCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
        mCacheService = ServiceManager.getInstance().getService(HttpCacheService.class);
        mSharePre = new UserLogInfoPref(mWeakActivity.get());
        mImeiDao = new UserIMEIDao(mWeakActivity.get());
        //mqtt
        mMqttEngine = TransportManager.getInstance().getMqtt();
    }


    private AnimationDrawable anim;
    private AnimationDrawable animDraw;

    // 显示帧动画的等待对话框
    public void show700IconDialog()
    {
        // Builds the dialog on first use and reuses it afterwards; the layout given at creation
        // stays for the dialog's lifetime.
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new LodingDialog(mWeakActivity.get(), R.style.MyProgressDialogStyle);
            mLoadingDialog.setContentView(R.layout.progress_layout_700);
        }
        ImageView img700 = (ImageView) mLoadingDialog.findViewById(R.id.progress_font_layout_imageview);

        // The frame animation is set as the background on every call and started only if it isn't
        // already running. animDraw keeps it so dismissDialog can stop it.
        img700.setBackgroundResource(R.anim.getting_data_anim);
        animDraw = (AnimationDrawable) img700.getBackground();

        if (animDraw != null)
        {
            if (!animDraw.isRunning())
            {
                animDraw.start();
            }
        }
        mLoadingDialog.show();
    }

    public void dismissDialog()
    {
        // Does nothing unless the dialog is showing. The spin animations are cancelled only when
        // both exist, and the frame animation is stopped only while it runs.
        if (null != mLoadingDialog && mLoadingDialog.isShowing())
        {
            mLoadingDialog.dismiss();
            if (null != mAnimation && null != mReverseAnimation)
            {
                mAnimation.cancel();
                mReverseAnimation.cancel();
            }
            if (animDraw != null)
            {
                if (animDraw.isRunning())
                {
                    animDraw.stop();
                }
            }
        }
    }

    /**
     * Any message ids passed are ignored; every call shows the frame-animation dialog.
     */
    public void showDialog(int... messageID)
    {
        show700IconDialog();
    }

    // 旋转动画的等待对话框
    private void showLoadingDialog(int messageID)
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new LodingDialog(mWeakActivity.get(), R.style.MyProgressDialogStyle);
            mLoadingDialog.setContentView(R.layout.progress_layout);
        }
        // A message id of zero or below leaves the dialog's text unchanged.
        if (messageID > 0)
        {
            TextView textview = (TextView) mLoadingDialog.findViewById(R.id.uploadTextView);
            textview.setText(messageID);
        }

        // Both spin animations are created once with the resource duration and restarted on every
        // call.
        if (null == mAnimation)
        {
            mAnimation = SpinAnimations.createClockwiseSpin();
            mAnimation.setDuration(this.getResources().getInteger(R.integer.progress_bar_duration));
        }
        mLoadingDialog.findViewById(R.id.progress_layout_imageView).startAnimation(mAnimation);

        if (null == mReverseAnimation)
        {
            mReverseAnimation = SpinAnimations.createCounterClockwiseSpin();
            mReverseAnimation.setDuration(this.getResources().getInteger(R.integer.progress_bar_duration));
        }
        // The dialog is shown only while the host is alive and this fragment is added, so no
        // window is opened on a host that is going away.
        if (checkUIThread())
        {
            mLoadingDialog.findViewById(R.id.progress_reverse_layout_imageView).startAnimation(mReverseAnimation);
            mLoadingDialog.show();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dismissing here keeps the dialog from outliving the fragment's host. mCommonService is
        // set in onAttach, so this relies on attach having run.
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
        {
            mLoadingDialog.dismiss();
        }
        mCommonService.cancelRequest(this);
    }

    protected void defaultHandleError(ErrorCode errorCode)
    {
        // Passes -1 as the extra code when the caller has none.
        defaultHandleError(errorCode, -1);
    }

    protected void defaultHandleError(ErrorCode errorCode, int extraCode)
    {
        DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
        switch (errorCode)
        {
            case VOLLEY_ERROR:
                builder.setMessage(mWeakActivity.get().getResources().getString(R.string.volley_error));
                builder.build().show();
                break;

            case NETWORK_ERROR:
                builder.setMessage(mWeakActivity.get().getResources().getString(R.string.network_error));
                builder.build().show();
                break;

            case DATA_ERROR:
                // 数据或者解析有误
                if (!TextUtils.isEmpty(AppUtils.getErrorMessage(mWeakActivity.get(), errorCode.getCode(), extraCode)))
                {
                    builder.setMessage(AppUtils.getErrorMessage(mWeakActivity.get(), errorCode.getCode(), extraCode));
                }
                else
                {
                    builder.setMessage(mWeakActivity.get().getResources().getString(R.string.volley_error));
                }
                builder.build().show();
                break;
            // Each of these session or access failures opens the remote-login screen without
            // showing any dialog.
            case COOKIE_INVALID:
            case COOKIE_INVALID_BIKE:
            case COOKIE_INVALID_NOBIKE:
            case COOKIE_INVALID_NOPASS:
            case EXPERIENCE_INVALIDATE:
                Intent intent = new Intent(mWeakActivity.get(),
                        RemoteLoginActivity.class);
                mWeakActivity.get().startActivity(intent);
                // 应该启动登陆注册界面
                break;
            case SERVER_ERROR:
                builder.setMessage(mWeakActivity.get().getResources().getString(R.string.volley_error));
                builder.build().show();
                break;
            case SERVER_CRASH:
                builder.setMessage(mWeakActivity.get().getResources().getString(R.string.server_crash));
                builder.build().show();
                break;
            // Both authorization cases show the error code's own description text.
            case QQ_AUTHORIZE:
                builder.setMessage(errorCode.getDesc());
                builder.build().show();
                break;
            case QQ_USERINFO:
                builder.setMessage(errorCode.getDesc());
                builder.build().show();
                break;
            // Any other code falls back to the server_crash message.
            default:
                builder.setMessage(mWeakActivity.get().getResources().getString(R.string.server_crash));
                builder.build().show();
                break;
        }
    }

    protected String buildPhotoUrl(String localBeacon, int size)
    {
        String url = "";
        // isAdded is checked first because getResources throws IllegalStateException when the
        // fragment is not attached. In that case, or for empty input, the result is an empty
        // string. Otherwise the format matches the adapter's, e.g. the base followed by !c48x48.
        if (isAdded() && !TextUtils.isEmpty(localBeacon))
        {
            StringBuilder buffer = new StringBuilder(localBeacon);
            buffer.append("!c").append(mWeakActivity.get().getResources().getDimensionPixelSize(size)).append("x").append(getResources().getDimensionPixelSize(size));
            url = buffer.toString();
        }
        return url;
    }

    protected void saveImei()
    {
        // Persists the IMEI currently held in AppState through the user IMEI store.
        mImeiDao.saveImei(AppState.currentImei);
    }

    protected boolean isNetConnected()
    {
        ConnectivityManager conManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as disconnected, while a network that is still connecting
        // counts as connected.
        NetworkInfo info = conManager.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
