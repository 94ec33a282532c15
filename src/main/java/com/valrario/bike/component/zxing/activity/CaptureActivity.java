/*
 * Runs a camera scan screen that reads a code and uses it either to log in with an experience key
 * or to bind a device, with the path chosen by the "type" int extra read in initData. The camera
 * opens only once a preview surface exists: onResume opens it at once if the surface is already
 * there, and otherwise surfaceCreated does it later. initCamera then creates the DecodeHandler,
 * whose results arrive in handleDecode and are checked by length before a login or bind request is
 * sent. A bad length or a failed request posts restart_preview to the handler after 1500 ms so
 * scanning resumes. The same requests can be sent from typed text through the confirm button, and
 * onPause stops the handler and closes the camera.
 */
package com.valrario.bike.component.zxing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.component.view.edittext.ClearableEditText;
import com.valrario.bike.component.view.toptitle.TopTitleView;
import com.valrario.bike.component.zxing.camera.CameraManager;
import com.valrario.bike.component.zxing.decoding.DecodeHandler;
import com.valrario.bike.component.zxing.decoding.InactivityTimer;
import com.valrario.bike.component.zxing.view.ViewfinderView;
import com.valrario.bike.persistence.sharedpref.user.UserIMEIDao;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.transport.http.model.request.bike.device.BindAddRequest;
import com.valrario.bike.transport.http.model.request.launcher.experience.ExperienceLogin;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.launcher.login.Experience;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.main.MainActivity;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * 扫描二维码
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    public final String TAG = getClass().getSimpleName();

    private CameraManager cameraManager;
    /**
     * Null until initCamera succeeds, and null again after onPause; the request callbacks check it
     * before posting restart_preview because a reply can arrive after the screen was paused.
     */
    private DecodeHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume reads it to decide between opening
     * the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Torch state for the title's right button; onClick flips it after each lightUp or lightOff
     * call, whatever the outcome of setTorch.
     */
    private boolean isLight = false;
    /**
     * Values of the SIGN extra that pick the mode; EXPERIENCE and BINDER also serve as result
     * codes passed to setResult.
     */
    public static final int EXPERIENCE = 100;//体验码
    public static final int BINDER = 200;// 绑定
    public static final int EQUIPMENT = 300;//绑定设备
    public static final int REGISTER = 400;//注册扫描
    public static final int SCAN_HEIGHT = 200;
    public static final String SIGN = "type";
    private Button mJumpBtn;//跳过
    private Button mConfirm;
    private ClearableEditText mImei;
    private TextView mTitle, mCue;
    private TopTitleView mTopTitle;
    private ToastStyle mToast = null;
    private ImageView mScanLine;

    private ImageView mBarcodeImageButton, mBinarycodeImageButton;

    /**
     * Read once in initData and -1 when the extra is missing; only EXPERIENCE, REGISTER and
     * EQUIPMENT are ever compared, so -1 and BINDER take the bind path.
     */
    private int mCaptureType;

    private Result lastResult;
    /**
     * Reset to null on every onResume and handed to the DecodeHandler constructor when initCamera
     * creates it.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;

    /**
     * Applied to both the left and right channels of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Views are looked up and wired before initFrameView and initData run, and that order is
     * needed because initData may call setBinarycodeLayout, which uses the image buttons set up in
     * initFrameView.
     */
    @Override @SuppressLint("NewApi") public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_camera);
        cameraManager = new CameraManager(getApplication());
        // The camera manager gets the application context for construction and this activity
        // through a separate setter.
        cameraManager.setActivity(this);
        mTopTitle = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitle.setLeftOnClickListener(this);
        mTopTitle.setRightOnClickListener(this);
        mTopTitle.setDivideGone();
        mCue = (TextView) findViewById(R.id.cue);
        mScanLine = (ImageView) findViewById(R.id.iv_scan_line);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        viewfinderView.setScanLine(mScanLine);

        // 101: 条形码扫描
        viewfinderView.setScanStatus(101);
        viewfinderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override public void onGlobalLayout() {
            }
        });

        mConfirm = (Button) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        mImei = (ClearableEditText) findViewById(R.id.imei);
        mJumpBtn = (Button) findViewById(R.id.jump_button);
        mJumpBtn.setOnClickListener(this);

        // Starts false so the first onResume registers for the surface callback instead of opening
        // the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        // Hides scan_layout when the field's top edge is above 400 and shows it when below, so the
        // flag only changes the case top == 400. For example, top 300 hides it in either state,
        // while top 400 shows it when the flag is true and hides it when the flag is false.
        mImei.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            private boolean isInputMethod = true;

            @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                                 int oldTop, int oldRight, int oldBottom) {
                if (isInputMethod) {
                    if (top < 400) {
                        findViewById(R.id.scan_layout).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.scan_layout).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (top > 400) {
                        findViewById(R.id.scan_layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.scan_layout).setVisibility(View.INVISIBLE);
                    }
                }
                // The flag alternates on every layout change, whatever the branch taken.
                isInputMethod = !isInputMethod;
            }
        });
        mImei.setTextWather(new TextWatcher() {

            private int start, end;

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Computes a weighted length where ASCII letters and digits count 1 and any other
            // character counts 2, so "ab-" counts 4. The limit is 40 in experience mode and 15
            // otherwise. With 15 digits typed, a 16th gives 16 > 15, so the range from one before
            // the selection start to the selection end is deleted, the text is reset, and the
            // cursor moves back by one.
            @Override public void afterTextChanged(Editable s) {
                start = mImei.getSelectionStart();
                end = mImei.getSelectionEnd();
                int str_size = 0;// 汉字算2个字符
                for (int i = 0; i < s.length(); i++) {
                    char ch = s.charAt(i);
                    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                        str_size++;
                    } else {
                        str_size += 2;
                    }
                }
                if (mCaptureType == EXPERIENCE) {
                    if (str_size > 40) {
                        s.delete(start - 1, end);
                        start = start - 1;
                        mImei.setText(s);
                        mImei.setSelection(start);
                    }
                } else {
                    if (str_size > 15) {
                        s.delete(start - 1, end);
                        start = start - 1;
                        mImei.setText(s);
                        mImei.setSelection(start);
                    }
                }
            }
        });
        initFrameView();
        initData();

    }

    /**
     * Both mode icons share the activity's onClick, which switches between the two scan layouts.
     */
    private void initFrameView() {
        mBarcodeImageButton = (ImageView) findViewById(R.id.barcode_iv);
        mBinarycodeImageButton = (ImageView) findViewById(R.id.binarycode_iv);

        mBarcodeImageButton.setOnClickListener(this);
        mBinarycodeImageButton.setOnClickListener(this);
    }

    /**
     * Experience mode starts in the QR layout and hides manual entry, and every other mode shows
     * the manual-entry cue. In REGISTER mode the title's back control is hidden and its listener
     * is replaced with an empty one, so only the system back key, through onBackPressed, leaves
     * the screen.
     */
    private void initData() {
        mCaptureType = getIntent().getIntExtra(SIGN, -1);
        if (mCaptureType == EXPERIENCE) {
            setBinarycodeLayout();
            mImei.setVisibility(View.INVISIBLE);
            mConfirm.setVisibility(View.INVISIBLE);
        } else {
            mCue.setText(getResources().getString(R.string.scan_manual));
            if (mCaptureType == REGISTER) {
                mTopTitle.setBackVisible(false);
                mTopTitle.setLeftOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {

                    }
                });
            }
        }
    }

    /**
     * Hides the soft keyboard before the default back handling finishes the activity.
     */
    @Override public void onBackPressed() {
        AppUtils.hideSoftInput(this, getWindow().peekDecorView());
        super.onBackPressed();
    }

    /**
     * Runs on every resume, including after onPause closed the camera, so the camera is reopened
     * here when the surface still exists.
     */
    @Override protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }

        decodeFormats = null;
        characterSet = null;
        decodeHints = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A silent or vibrate ringer mode turns the beep off, and initBeepSound then skips
        // creating the player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        // Vibration is re-enabled on every resume regardless of ringer mode.
        vibrate = true;
    }

    /**
     * The decode thread is stopped synchronously before the camera is closed, and clearing the
     * handler lets the next initCamera build a fresh one.
     */
    @Override protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
    }

    /**
     * The inactivity timer is shut down only here, not in onPause.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        inactivityTimer.shutdown();
    }

    /**
     * Swaps both icons to the QR-selected images and changes the viewfinder's scan status;
     * invalidate forces the frame to redraw in the new mode.
     */
    private void setBinarycodeLayout() {
        mBarcodeImageButton.setImageDrawable(getResources().getDrawable(R.drawable.binarycode1));
        mBinarycodeImageButton.setImageDrawable(getResources().getDrawable(R.drawable.binarycode2y));
        // 102: 二维码扫描
        viewfinderView.setScanStatus(102);
        viewfinderView.invalidate();
    }

    /**
     * Mirror of setBinarycodeLayout, selecting the barcode icon and scan status.
     */
    private void setBarcodeLayout() {
        mBarcodeImageButton.setImageDrawable(getResources().getDrawable(R.drawable.binarycode1y));
        mBinarycodeImageButton.setImageDrawable(getResources().getDrawable(R.drawable.binarycode2));
        // 101: 条形码扫描
        viewfinderView.setScanStatus(101);
        viewfinderView.invalidate();
    }

    /**
     * 保存IMEI
     */
    private void saveImeiInFile(String imei) {

        UserIMEIDao userIMEIDao = new UserIMEIDao(this);
        userIMEIDao.saveImei(imei);
    }

    /**
     * The scanned text is accepted only when its length equals the mode's resource integer. For
     * any other length an error dialog is shown and the preview restarts after 1500 ms while the
     * dialog is still open.
     */
    private void dealWithDecode(String scanResult) {
        if (mCaptureType == EXPERIENCE) {
            // Logs only the length of the code, not its content.
            Log.e(TAG, " exprience code is : " + scanResult.length());
            if (scanResult.length() == getResources().getInteger(R.integer.code_length_experience)) {
                experienceLogin(scanResult);
            } else {
                DialogBuilder2 dialog = new DialogBuilder2(this);
                dialog.setMessage(getResources().getString(R.string.binde_device_null));
                dialog.create().show();
                handler.sendEmptyMessageDelayed(R.id.restart_preview, 1500);
            }

        } else {
            //绑定设备
            Log.e(TAG, " device bind code is : " + scanResult.length());
            if (scanResult.length() == getResources().getInteger(R.integer.code_length_binddevice)) {
                bindDevice(scanResult);
            } else {
                DialogBuilder2 dialog = new DialogBuilder2(this);
                dialog.setMessage(getResources().getString(R.string.binde_device_null));
                dialog.create().show();
                handler.sendEmptyMessageDelayed(R.id.restart_preview, 1500);
            }

        }
    }

    /**
     * 体验码登陆
     */
    private void experienceLogin(String imei) {
        LoginService loginService = ServiceManager.getInstance().getService(LoginService.class);
        final ExperienceLogin experienceLogin = new ExperienceLogin();
        experienceLogin.setExperienceKey(imei);
        loginService.experienceLogin(experienceLogin, new UICallbackListener(this) {

            @Override public void handleSuccess(Object data) {
                Data<Experience> ret = (Data<Experience>) data;
                onExperienceSuccess(ret);
            }

            public void onExperienceSuccess(Data<Experience> data) {
                // Result code 1 leads to the main page, but HandleSuccessCode is still called
                // afterwards for every code, including 1.
                if (data.getCode() == 1) {
                    gotoMainPage();
                }
                HandleSuccessCode(data.getCode());
            }

            @Override public void handleError(ErrorCode errorCode) {
                // Error text comes from the request's own error resources, and scanning resumes
                // after 1500 ms if the handler still exists.
                defaultHandleError(errorCode, experienceLogin.getErrorRes());
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(R.id.restart_preview, 1500);
                }
            }
        });
    }

    /**
     * 跳到首页
     */
    private void gotoMainPage() {
        // finish removes the scan screen, so back from the main page does not return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 绑定设备的逻辑处理
     */
    private void bindDevice(final String imei) {
        final BindAddRequest request = new BindAddRequest();
        request.setImei(imei);
        // The TypeToken tells the common service to parse the reply as SimpleData, which
        // handleSuccess then casts.
        mCommonService.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener(this) {

            @Override public void handleSuccess(Object data) {
                onBindSuccess((SimpleData) data);
            }

            public void onBindSuccess(SimpleData data) {
                // Unlike the login path, the success code is handled before the check for code 1.
                HandleSuccessCode(data.getCode());
                if (data.getCode() == 1) {
                    //储存引导状态
                    UserLogInfoPref userLogInfoPref = new UserLogInfoPref(getApplicationContext());
                    // Records the guide-progress flag before leaving, so it is stored only when
                    // binding returns code 1.
                    userLogInfoPref.setProcess0(1);
                    handleBindDevice(imei);
                }
            }

            @Override public void handleError(ErrorCode errorCode) {
                defaultHandleError(errorCode, request.getErrorRes());
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(R.id.restart_preview, 1500);
                }
            }
        });
    }

    /**
     * Handle scan result
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // The decoded text is logged before any check.
        Log.e(TAG, "handleDecode = " + result.getText());
        // The timer is notified before any handling, on both the empty and non-empty paths.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String imei = result.getText();
        // Empty text returns a result with success=false through finishMine instead of sending a
        // request.
        if (imei.equals("")) {
            Intent intent = setReturn(false, imei);
            finishMine(intent);
        } else {
            dealWithDecode(imei);
        }
    }

    /**
     * Sets result BINDER with success=true. In EQUIPMENT mode the caller simply gets the result
     * back, and in every other mode the main page is also started before finishing.
     */
    private void handleBindDevice(String imei) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", true);
        intent.putExtras(bundle);
        setResult(BINDER, intent);
        if (mCaptureType != EQUIPMENT) {
            gotoMainPage();
        }
        finish();
    }

    /**
     * If opening the camera throws, the method returns without creating a handler, so no decoding
     * happens until a later resume succeeds. An existing handler is kept rather than replaced.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new DecodeHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
        }
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The guard means a repeated surfaceCreated cannot open the camera a second time.
     */
    @Override public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    /**
     * Only the flag is cleared here; the camera is closed in onPause.
     */
    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Null before the camera opens and after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * The player is built at most once per activity; if the raw resource cannot be loaded it stays
     * null, and the descriptor is closed once setDataSource has taken it.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            // 提示音不播放
        }
        // Vibrates for VIBRATE_DURATION, 200 ms, after each decode while vibrate is set.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * The title icon changes before the torch call, so it shows the lit state even when setTorch
     * throws and the permission dialog appears.
     */
    private void lightUp() {
        mTopTitle.setRightImage(R.drawable.login_lights_b);
        try {
            cameraManager.setTorch(true);
        } catch (Exception e) {
            DialogBuilder2 dialog = new DialogBuilder2(this);
            dialog.setMessage(getResources().getString(R.string.camera_permission_deny));
            dialog.create().show();
        }
    }

    /**
     * Same pattern as lightUp with the unlit icon and torch off.
     */
    private void lightOff() {
        mTopTitle.setRightImage(R.drawable.login_lights_a);
        try {
            cameraManager.setTorch(false);
        } catch (Exception e) {
            DialogBuilder2 dialog = new DialogBuilder2(this);
            dialog.setMessage(getResources().getString(R.string.camera_permission_deny));
            dialog.create().show();
        }
    }

    /**
     * Rewinds after each play so the next start begins at the top of the sound.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    // 根据屏幕旋转角度取得对应的屏幕方向
    private int getCurrentOrientation() {
        int result = 0;

        // Rotations 0 and 90 give 0, while 180, 270 and any other value give 8.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                result = 0;
                break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                result = 8;
                break;
            default:
                result = 8;
                break;
        }

        return result;
    }

    /**
     * A null intent gives result code 0 in either mode; otherwise the code is EXPERIENCE or BINDER
     * depending on the mode. The title back button passes null, so the caller sees 0.
     */
    private void finishMine(Intent intent) {
        if (mCaptureType == EXPERIENCE) {
            if (intent != null) {
                setResult(EXPERIENCE, intent);
            } else {
                setResult(0);
            }
        } else {
            if (intent != null) {
                setResult(BINDER, intent);
            } else {
                setResult(0);
            }
        }
        finish();
    }

    /**
     * 封装Intent对象
     */
    private Intent setReturn(boolean result, String str) {
        // Packs the outcome under the keys "success" and "result" for the caller.
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", result);
        bundle.putString("result", str);
        i.putExtras(bundle);
        return i;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Overload that drops scaleFactor and delegates to the two-argument handleDecode.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        Log.d("decode", "handleDecode-----");
        handleDecode(rawResult, barcode);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_left_layout:
                finishMine(null);
                break;
            case R.id.top_title_right_layout:
                if (!isLight) {
                    lightUp();
                } else {
                    lightOff();
                }
                // The flag is flipped after the call, so the next tap chooses the opposite action.
                isLight = !isLight;
                break;
            case R.id.confirm:
                String result = mImei.getText().toString();
                // Empty input is ignored. Typed text skips the exact length check used for scans
                // and is limited only by the weighted cap in the text watcher.
                if (!result.isEmpty()) {
                    if (mCaptureType == EXPERIENCE) {
                        experienceLogin(result);
                    } else {
                        bindDevice(result);
                    }
                }
                break;
            case R.id.barcode_iv:
                setBarcodeLayout();
                break;

            case R.id.binarycode_iv:
                setBinarycodeLayout();
                break;
            case R.id.jump_button:
                // In EQUIPMENT mode skipping only closes this screen, and in the other modes it
                // opens the main page first.
                if (mCaptureType != EQUIPMENT) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;

            default:
                break;
        }
    }

}
