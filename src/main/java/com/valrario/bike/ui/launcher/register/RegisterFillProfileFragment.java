/*
 * Collects a nickname, avatar and gender to finish signing up, prefilling them from the
 * third-party profile when the login came from QQ or WeChat. initView wires the views and starts
 * any prefill request, and initData adds a watcher that limits nickname length. The confirm tap
 * first checks the nickname on the server and then moves on to the gender page. The avatar comes
 * from the camera or the album through a crop step whose result is shown in the head view. The
 * upload path (checkEnvrienment, upload, UpLoadImageImpl, confirm) sends the image, then posts a
 * user update and routes by the returned process flags; mConfirmLock is shared by these steps.
 */
package com.valrario.bike.ui.launcher.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.upload.ImageUploadTask;
import com.valrario.bike.component.upload.ResultCallback;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.edittext.ClearableEditText;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.launcher.login.NicknameCheckReq;
import com.valrario.bike.transport.http.model.request.launcher.login.WeChatUserinfoReq;
import com.valrario.bike.transport.http.model.request.launcher.login.WeChatUserinfoResp;
import com.valrario.bike.transport.http.model.request.mine.info.UserUpdateRequest;
import com.valrario.bike.transport.http.model.response.base.UploadImg;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.launcher.login.ProcessResp;
import com.valrario.bike.transport.thirdpart.TencentUserInfoResponseVo;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

import java.io.File;

public class RegisterFillProfileFragment extends BaseLoginFragment implements View.OnClickListener {

    private ImageView mProfileHead;
    private ClearableEditText mProfileNick;
    /**
     * Gender sent in the update request, "M" or "F"; it starts as "M" and changes only through
     * maleStatus and femaleStatus.
     */
    private String mGender = "M";
    /**
     * Points at the image that gets cropped: the camera output file, the album pick, or the crop
     * result. It is kept across recreation via onSaveInstanceState.
     */
    private Uri mHeadUri;
    /**
     * Local file path of the chosen avatar, used both for display and as the upload source; null
     * means nothing has been picked yet.
     */
    private String imagePathString;
    private PopupWindow mHeadSelector;
    /**
     * Holds the last upload result and starts as an empty Data instance rather than null; confirm
     * reads it.
     */
    private Data<UploadImg> mResult = new Data<UploadImg>();
    private ImageView mMale;
    private ImageView mFemale;
    private ImageView mConfirmButton;
    /**
     * True once the nickname has passed the server check or an upload has started. lock() clears
     * it and unlock() sets it, and any nickname edit clears it again.
     */
    private boolean mConfirmLock = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.launcher_fillprofile_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {


        // The prefill branch is picked by comparing AppState.loginKind with these exact literals. A login
        // type that matches neither leaves the fields empty.
        if ("qq".equals(AppState.loginKind)) {
            // The QQ and WeChat callbacks write into mProfileNick and mProfileHead, which are
            // looked up further down. They therefore depend on the response arriving after
            // initView has finished. Both callbacks store the fetched profile with saveProfile as
            // well as showing it.
            mQQService.getTencentInfo(mWeakActivity.get(), new UICallbackListener(mWeakActivity.get()) {
                @Override
                public void handleSuccess(Object object) {
                    dismissDialog();
                    if (object instanceof TencentUserInfoResponseVo) {
                        TencentUserInfoResponseVo resp = (TencentUserInfoResponseVo) object;
                        ProfileDetail mProfileDetail = new ProfileDetail();
                        // Only a gender text equal to this literal maps to "F"; any other value,
                        // including null, becomes "M".
                        mProfileDetail.gender = "女".equals(resp.getGender()) ? "F" : "M";
                        mProfileDetail.nickname = resp.getNickname();
                        mProfileDetail.photo = resp.getFigureurl_qq_2();
                        saveProfile(mProfileDetail);
                        mProfileNick.setText(resp.getNickname());
                        setImage(resp.getFigureurl_qq_2(), mProfileHead, mHeadOption);
                    }
                }

                @Override
                public void handleError(ErrorCode errorCode) {
                    defaultHandleError(errorCode, 0);
                    dismissDialog();
                }
            });
        } else
        if ("wechat".equals(AppState.loginKind)) {
            WeChatUserinfoReq jReq = new WeChatUserinfoReq();
            // The token and openid saved in the shared preferences during the WeChat login are
            // reused here to ask for the user's profile.
            jReq.setAccess_token(mSharePre.getAccessToken());
            jReq.setOpenid(mSharePre.getOpenId());
            mWeChatService.getUserinfo(jReq, new UICallbackListener(mWeakActivity.get()){

                @Override
                public void handleSuccess(Object object) {
                    handleResp((WeChatUserinfoResp) object);
                }

                void handleResp(WeChatUserinfoResp object) {
                    dismissDialog();
                    if (object != null) {
                        WeChatUserinfoResp resp = (WeChatUserinfoResp) object;
                        ProfileDetail mProfileDetail = new ProfileDetail();
                        // Sex value 2 maps to "F"; every other value, including an unset one, maps
                        // to "M".
                        mProfileDetail.gender = 2 == resp.getSex() ? "F" : "M";
                        mProfileDetail.nickname = resp.getNickname();
                        mProfileDetail.photo = resp.getHeadimgurl();
                        saveProfile(mProfileDetail);
                        mProfileNick.setText(mProfileDetail.nickname);
                        setImage(resp.getHeadimgurl(), mProfileHead, mHeadOption);
                    }
                }

                @Override
                public void handleError(ErrorCode errorCode) {
                    defaultHandleError(errorCode, 0);
                    dismissDialog();
                }
            });

        }


        mProfileHead = (ImageView) mRootView.findViewById(R.id.launcher_profile_head);
        mProfileNick = (ClearableEditText) mRootView.findViewById(R.id.launcher_profile_nick);
        mConfirmButton = (ImageView) mRootView.findViewById(R.id.confirm);
        mProfileHead.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);

        initBackListen();

        //无其他分割线
        mTopTitleView.setDivideGone();
    }

    @Override
    protected void initData() {

        mWeakActivity.get().getSupportFragmentManager();

        // Shows an already chosen local image, if there is one; with a null path the head view
        // keeps its default.
        setUserHead();
        mProfileNick.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable editable) {
                // Any edit clears the confirm flag, so a changed nickname is checked on the server
                // again before moving on.
                lock();
                selectionStart = mProfileNick.getSelectionStart();
                selectionEnd = mProfileNick.getSelectionEnd();

                // Letters a–z, A–Z and digits each count 1 and every other character counts 2,
                // with a cap of 20. For example, 18 letters plus one non-alphanumeric character
                // give 18+2=20, which is kept. One more letter makes 21, so the character just
                // before the cursor is removed.
                int l = editable.length();
                int count = 0;
                for (int i = 0; i < l; i++) {
                    char c = editable.charAt(i);
                    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                        count++;
                    } else {
                        count = count + 2;
                    }
                }
                if (count > 20) {
                    editable.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // The trimmed text is written back and the cursor is put where the removed
                    // character was.
                    mProfileNick.setText(editable);
                    mProfileNick.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored URI is applied only if the field is still empty, so a value already set on
        // this instance is not overwritten.
        if (savedInstanceState != null && mHeadUri == null) {
            mHeadUri = savedInstanceState.getParcelable("mHeadUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera result arrives in a later activity callback, so the target URI is saved to
        // outlive recreation of the fragment.
        outState.putParcelable("mHeadUri", mHeadUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101: camera capture, 102: album pick, 103: crop finished
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote into the file behind mHeadUri, set when capture started, so
                // that URI is handed to the crop step.
                AppUtils.startCrop(this, mHeadUri, 1);
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                // The picked content URI becomes the crop source, and its path is kept as a
                // fallback image path.
                mHeadUri = data.getData();
                imagePathString = data.getData().getPath().toString();
                AppUtils.startCrop(this, mHeadUri, 1);
            }
        } else if (requestCode == 103) {
            // The cropped file's path comes from AppUtils and replaces both the path and the URI.
            // This happens whatever the result code is.
            imagePathString = AppUtils.getCurrentImagePath();
            mHeadUri = Uri.fromFile(new File(imagePathString));
            setUserHead();
        }
    }

    private void maleStatus() {
        mMale.setImageDrawable(getResources().getDrawable(R.drawable.set_selected));
        mFemale.setImageDrawable(getResources().getDrawable(R.drawable.set_unchecked));
        mGender = "M";
    }

    private void femaleStatus() {
        mMale.setImageDrawable(getResources().getDrawable(R.drawable.set_unchecked));
        mFemale.setImageDrawable(getResources().getDrawable(R.drawable.set_selected));
        mGender = "F";
    }

    private void setUserHead() {
        if (imagePathString != null) {
            setImage("file:///" + imagePathString, mProfileHead, mHeadOption);
        }
    }

    private void checkEnvrienment() {
        toVanishKeyboard();
        // A set flag means an upload is already under way, so a repeated tap shows the loading
        // alert instead of uploading again.
        if (isLock()) {
            loadingHeadImgAlert();
            return;
        }
        if (!checkNick(mProfileNick.getText().toString())) {
            lock();
            return;
        }

        if (!checkProfileHead(imagePathString)) {
            lock();
            return;
        }
        // The flag is set before the upload starts so that taps made during it hit the check
        // above.
        unlock();
        upload();
    }

    @Override
    protected void upload() {
        // Runs the upload of the local file in the background; the result comes back through
        // UpLoadImageImpl, which stores it and calls confirm.
        new ImageUploadTask<>(UpLoadImageImpl, null).execute(imagePathString);
    }

    private boolean isLock() {
        return mConfirmLock;
    }

    private void unlock() {
        mConfirmLock = true;
    }

    private void lock() {
        mConfirmLock = false;
    }

    private void cacheProfile() {
        ProfileDetail mProfileDetail = new ProfileDetail();
        mProfileDetail.nickname = mProfileNick.getText().toString();
        // A photo path is cached only for this login kind, as an empty string when no image was
        // picked. For other kinds only the nickname is stored.
        if("700Bike".equals(AppState.loginKind)) {
            mProfileDetail.photo = TextUtils.isEmpty(imagePathString) ? "" : imagePathString;
        }
        saveProfile(mProfileDetail);
    }

    private void confirm() {
        try {
            if (mResult != null) {
                // A non-positive result code fails here unless checkProfileHead accepts the marker
                // value "-1". The second check then requires the first returned URL to be a valid
                // head.
                if ((mResult.getCode() <= 0) && !checkProfileHead("-1")) {
                    loadupHeadImageFailed();
                    lock();
                    return;
                }
                if (!checkProfileHead(mResult.getData().getUrls().get(0))) {
                    loadupHeadImageFailed();
                    lock();
                    return;
                }
                // The update request takes the gender, the current nickname text and the first
                // uploaded image URL.
                final UserUpdateRequest req = new UserUpdateRequest();
                req.setGender(mGender);
                req.setNickname(mProfileNick.getText().toString());
                req.setPhoto(mResult.getData().getUrls().get(0));
                showDialog();
                ServiceManager.getInstance().getService(HttpCommonService.class).excute(req, new TypeToken<Data<ProcessResp>>() {}, new UICallbackListener(this) {

                    @Override
                    public void handleSuccess(Object object) {
                        handleResult(object);
                    }

                    void handleResult(Object object) {
                        Data<ProcessResp> jResp = (Data<ProcessResp>) object;
                        lock();
                        dismissDialog();
                        // Only code 1 counts as success. Both process flags are stored before
                        // routing: process2 equal to 1 goes to the main page, and any other value
                        // goes to the fill-data page.
                        if (jResp.getCode() == 1) {
                            UserLogInfoPref userLogInfoPref = new UserLogInfoPref(getActivity().getApplicationContext());
                            userLogInfoPref.setProcess1(jResp.getData().getProcess1());
                            userLogInfoPref.setProcess2(jResp.getData().getProcess2());
                            cacheProfile();
                            if (jResp.getData().getProcess2() == 1) {
                                gotoMainPage();
                            } else {
                                next();
                            }
                        }

                    }

                    @Override
                    public void handleError(ErrorCode errorCode) {
                        // On failure the flag is cleared, so the next tap runs the whole
                        // check-and-upload chain again.
                        lock();
                        dismissDialog();
                        defaultHandleError(errorCode, req.getErrorRes());
                    }
                });


            } else {
                loadupHeadImageFailed();
                lock();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void next() {
        gotoFillDataPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                checkAndSave();
                break;
            case R.id.launcher_profile_head:
                toVanishKeyboard();
                updateUserHead();
                break;
            default:
                break;
        }
    }

    private void checkAndSave() {
        // Once the nickname has been accepted and not edited since, a tap moves straight to the
        // gender page without asking the server again.
        if (mConfirmLock) {
            gotoSelectSexPage();
        } else {
            checkNickName();
        }
    }

    private void checkNickName() {
        // The local nickname check runs first, so an invalid name never reaches the server.
        if (!checkNick(mProfileNick.getText().toString())) {
            lock();
            return;
        }
        showDialog();
        final NicknameCheckReq req = new NicknameCheckReq();
        req.setNickname(mProfileNick.getText().toString());
        mCommonService.excute(req, new TypeToken<SimpleData>() {}, new UICallbackListener(mWeakActivity.get()) {
            @Override
            public void handleSuccess(Object object) {
                handleResult(object);
            }

            void handleResult(Object object) {
                dismissDialog();
                // A successful server check sets the flag, caches the nickname and moves on, so
                // later taps skip this request.
                mConfirmLock = true;
                cacheProfile();
                gotoSelectSexPage();
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                dismissDialog();
                defaultHandleError(errorCode, req.getErrorRes());
            }
        });
    }

    private void updateUserHead() {
        // Builds a new full-screen bottom popup on each tap and replaces mHeadSelector. Tapping
        // the outer layout or cancel dismisses it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom, null);
        view.findViewById(R.id.lytPop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeadSelector.isShowing()) {
                    mHeadSelector.dismiss();
                }
            }
        });

        mHeadSelector = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mHeadSelector.setFocusable(true);
        mHeadSelector.setOutsideTouchable(true);
        // ARGB colour with alpha 0x88, a half-transparent black backdrop behind the choices.
        ColorDrawable dw = new ColorDrawable(0x88000000);
        mHeadSelector.setBackgroundDrawable(dw);
        view.findViewById(R.id.publish_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadSelector.dismiss();
            }
        });
        view.findViewById(R.id.publish_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadSelector.dismiss();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                imagePathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario/head.jpg";
                // The camera is told to write into this fixed file on external storage, so the
                // result under 101 can be cropped from mHeadUri.
                mHeadUri = Uri.fromFile(new File(imagePathString));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mHeadUri);
                startActivityFromFragmentForResult(cameraIntent, 101);
            }
        });
        view.findViewById(R.id.publish_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadSelector.dismiss();
                // Opens the picker for external-storage images; the chosen URI comes back under
                // request 102.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityFromFragmentForResult(i, 102);
            }
        });
        if (!mHeadSelector.isShowing()) {
            mHeadSelector.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Upload callback: it stores the result in mResult before calling confirm, because confirm
     * reads its outcome and URL only from that field.
     */
    ResultCallback<Data<UploadImg>> UpLoadImageImpl = new ResultCallback<Data<UploadImg>>() {

        @Override
        public void onResult(Data<UploadImg> result) {

            handleResult(result);
        }

        void handleResult(Data<UploadImg> result) {

            mResult = result;
            confirm();

        }
    };
}
