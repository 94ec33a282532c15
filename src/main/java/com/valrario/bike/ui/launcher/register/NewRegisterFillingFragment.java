/*
 * Collects height, weight and birth year from three wheel pickers and submits them in two server
 * steps. A tap on the confirm image sends the picked values. When the reply has code 1 and
 * process2 equal to 1, the values are cached as the profile and a second request sends the cached
 * profile. For one login kind, that second request waits until a local photo has been uploaded and
 * its URL returned through onResult. Success of the second request opens the device-binding screen
 * and finishes the host activity.
 */
package com.valrario.bike.ui.launcher.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.upload.ImageUploadTask;
import com.valrario.bike.component.upload.ResultCallback;
import com.valrario.bike.component.view.wheelview.LoopView;
import com.valrario.bike.component.view.wheelview.OnWheelChangedListener;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.info.UserUpdateRequest;
import com.valrario.bike.transport.http.model.request.mine.info.UserUpdateRequestSec;
import com.valrario.bike.transport.http.model.response.base.UploadImg;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.launcher.login.ProcessResp;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is both the click listener for its confirm image and the callback of the photo
 * upload task, so upload results arrive in onResult on this instance.
 */
public class NewRegisterFillingFragment extends BaseLoginFragment implements View.OnClickListener, ResultCallback<Data<UploadImg>> {
    private LoopView mWvHeight, mWvWeight, mWvBirth;
    private ImageView mConfirm;
    /**
     * Each MAX is exclusive, since the lists hold MIN up to MAX minus one. The non-final HEIGHT,
     * WEIGHT and BIRTH values are the starting picked values.
     */
    private final int HEIGHT_MAX = 220;
    private final int HEIGHT_MIN = 50;
    private int HEIGHT = 170;
    private final int WEIGHT_MAX = 120;
    private final int WEIGHT_MIN = 20;
    private int WEIGHT = 60;
    private final int BIRTH_MAX = 2015;
    private final int BIRTH_MIN = 1895;
    private int BIRTH = 1990;

    /**
     * The picked values as strings. confirm sends them and cacheProfile stores them.
     */
    private String mHeight, mWeight, mBirth;
    /**
     * The photo value for the final request. It is the uploaded URL after onResult, or
     * profile.photo for the login kind that skips the upload. If still unset, uploadUserInfo sends
     * it as an empty string.
     */
    private String mPhoto;
    private List<String> mHeightLst, mWeightLst, mBirthLst;

    /**
     * Builds a fresh ProfileDetail with only height, weight and birth year, then passes it to
     * saveProfile. Nickname, gender and photo are not set on this object.
     */
    private void cacheProfile() {
        ProfileDetail profile = new ProfileDetail();
        profile.height = mHeight;
        profile.birthday = mBirth;
        profile.weight = mWeight;
        saveProfile(profile);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root gets no layout params from the
        // container.
        mRootView = inflater.inflate(R.layout.launcher_new_filldata_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mConfirm = (ImageView) mRootView.findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);

        mWvHeight = (LoopView) mRootView.findViewById(R.id.height_wheel);
        mWvHeight.setNotLoop();
        // The wheel position is used directly as a list index, so mHeightLst must already be
        // assigned in initData when the first change event arrives.
        mWvHeight.setListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(int position) {
                mHeight = mHeightLst.get(position);
            }
        });

        mWvWeight = (LoopView) mRootView.findViewById(R.id.weight_wheel);
        mWvWeight.setNotLoop();
        mWvWeight.setListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(int position) {
                mWeight = mWeightLst.get(position);
            }
        });

        mWvBirth = (LoopView) mRootView.findViewById(R.id.birth_wheel);
        mWvBirth.setNotLoop();
        mWvBirth.setListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(int position) {
                mBirth = mBirthLst.get(position);
            }
        });

        initBackListen();
        mTopTitleView.setDivideGone();
    }

    @Override
    protected void initData() {

        // These defaults stand until a wheel reports a change. They come from the fields, not from
        // the resource integers that set the starting wheel positions below.
        mHeight = String.valueOf(HEIGHT);
        mWeight = String.valueOf(WEIGHT);
        mBirth = String.valueOf(BIRTH);

        mHeightLst = initHeight();
        mWvHeight.setItems(mHeightLst);

        mWeightLst = initWeight();
        mWvWeight.setItems(mWeightLst);

        mBirthLst = initBirth();
        mWvBirth.setItems(mBirthLst);

        // Subtracting the list minimum turns a value into an index. A resource height of 170 gives
        // position 120, whose entry is "170". Resource values must lie between MIN and MAX minus
        // one to land on an entry.
        mWvHeight.setInitPosition(getResources().getInteger(R.integer.height) - 50);
        mWvWeight.setInitPosition(getResources().getInteger(R.integer.weight) - 20);
        mWvBirth.setInitPosition(getResources().getInteger(R.integer.birth) - 1895);

        //设置字体大小
        mWvHeight.setTextSize(16);
        mWvWeight.setTextSize(16);
        mWvBirth.setTextSize(16);
    }

    /**
     * Builds HEIGHT_MAX minus HEIGHT_MIN entries, where index i holds HEIGHT_MIN plus i. That
     * gives 170 strings, from "50" to "219".
     */
    private List<String> initHeight() {
        List<String> heights = new ArrayList<>();

        for (int i = 0; i < HEIGHT_MAX - HEIGHT_MIN; i++) {
            int height = i + HEIGHT_MIN;

            heights.add(String.valueOf(height));
        }
        return heights;
    }

    /**
     * Builds 100 entries, from "20" to "119".
     */
    private List<String> initWeight() {
        List<String> weights = new ArrayList<>();
        for (int i = 0; i < WEIGHT_MAX - WEIGHT_MIN; i++) {
            int weight = i + WEIGHT_MIN;
            weights.add(String.valueOf(weight));
        }
        return weights;
    }

    /**
     * Builds 120 entries, from "1895" to "2014".
     */
    private List<String> initBirth() {
        List<String> ages = new ArrayList<>();
        for (int i = 0; i < BIRTH_MAX - BIRTH_MIN; i++) {
            int birth = i + BIRTH_MIN;
            ages.add(String.valueOf(birth));
        }
        return ages;
    }


    /**
     * First step. The birth-year string is sent as both the age field and the birthday field.
     */
    private void confirm() {
        final UserUpdateRequestSec request = new UserUpdateRequestSec();
        request.setHeight(mHeight);
        request.setWeight(mWeight);
        request.setAge(mBirth);
        request.setBirthday(mBirth);

        // handleResult and handleError both dismiss this dialog before doing anything else.
        showDialog();
        ServiceManager.getInstance().getService(HttpCommonService.class)
                .excute(request, new TypeToken<Data<ProcessResp>>() {
                }, new UICallbackListener(this) {
                    @Override
                    public void handleSuccess(Object obj) {
                        Data<ProcessResp> data = (Data<ProcessResp>) obj;
                        handleResult(data);
                    }

                    public void handleResult(Data<ProcessResp> data) {
                        dismissDialog();
                        // Only code 1 updates the stored progress flags, and that path reads
                        // getData() without a null check. The second step runs only when process2
                        // is 1. Any other outcome ends here with the dialog closed.
                        if (data.getCode() == 1) {
                            UserLogInfoPref pref = new UserLogInfoPref(getActivity().getApplicationContext());
                            pref.setProcess1(data.getData().getProcess1());
                            pref.setProcess2(data.getData().getProcess2());
                            if (data.getData().getProcess2() == 1){
                                cacheProfile();
                                next();
                            }
                        }
                    }

                    @Override
                    public void handleError(ErrorCode code) {
                        dismissDialog();
                        defaultHandleError(code, request.getErrorRes());
                    }
                });
    }

    /**
     * Caches the picked values again and then starts the second step.
     */
    private void next() {
        cacheProfile();
        uploadinfo();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm id is handled. The named event is logged before the request is sent.
        switch (v.getId()) {
            case R.id.confirm:
                uMengEvent("reg_next_weight");
                    confirm();
                break;
        }
    }


    /**
     * Reads the cached profile back through getProfile. The photo path is chosen by
     * AppState.loginKind.
     */
    private void uploadinfo() {
        showDialog();
        ProfileDetail profile = getProfile();
        // Only a phone account uploads a local photo first; the other reuses profile.photo as the
        // photo value.
        if ("700Bike".equals(AppState.loginKind)) {
            // With no local photo, the request goes out with mPhoto as it stands.
            if (TextUtils.isEmpty(profile.photo)) {
                uploadUserInfo(profile);
            } else {
                uploadHead(profile);
            }
        } else {
            mPhoto = profile.photo;
            uploadUserInfo(profile);
        }

    }

    /**
     * Starts the upload with this fragment as the callback. The dialog opened in uploadinfo stays
     * up until onResult or the final request closes it.
     */
    private void uploadHead(ProfileDetail profile) {

        new ImageUploadTask<>(this, null).execute(profile.photo);

        loadingHeadImgAlert();
    }

    /**
     * Combines mPhoto with the profile's nickname, gender, height, weight and birthday.
     */
    private void uploadUserInfo(ProfileDetail profile) {
        final UserUpdateRequest request = new UserUpdateRequest();
        request.setPhoto(TextUtils.isEmpty(mPhoto) ? "" : mPhoto);
        request.setNickname(profile.nickname);
        request.setGender(profile.gender);
        request.setHeight(profile.height);
        request.setWeight(profile.weight);
        request.setBirthday(profile.birthday);

        mCommonService.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener(mWeakActivity.get()) {

            @Override
            public void handleSuccess(Object obj) {
                SimpleData data = (SimpleData) obj;

                handleResult(data);
            }

            // The reply content is never inspected. Any success dismisses the dialog, opens device
            // binding with 400 and finishes the host activity, which is cast to BaseActivity.
            public void handleResult(SimpleData data) {
                dismissDialog();
                gotoBindDevice(400);
                ((BaseActivity) mWeakActivity.get()).finish();
            }

            @Override
            public void handleError(ErrorCode code) {
                dismissDialog();
                defaultHandleError(code, request.getErrorRes());
            }

        });
    }

    @Override
    public void onResult(Data<UploadImg> result) {

        if (result != null) {
            // A code of 0 or below stops here only when checkProfileHead rejects "-1". Otherwise
            // the flow falls through to the URL check, which reads getData() and the first URL, so
            // both must be present.
            if (result.getCode() <= 0 && !checkProfileHead("-1")) {
                loadupHeadImageFailed();
                dismissDialog();
                return;
            }
            if (!checkProfileHead(result.getData().getUrls().get(0))) {
                loadupHeadImageFailed();
                dismissDialog();
                return;
            }
            // The first URL goes into mPhoto for the request and into the profile from getProfile;
            // getProfile is then called again to build the request.
            mPhoto = result.getData().getUrls().get(0);
            getProfile().photo = result.getData().getUrls().get(0);
            uploadUserInfo(getProfile());

        } else {
            dismissDialog();
            loadupHeadImageFailed();
        }
    }

}
