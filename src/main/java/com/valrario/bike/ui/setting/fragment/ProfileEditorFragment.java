/*
 * Edits the signed-in user's profile: head picture, nickname, signature, area, gender, height,
 * weight and birth year. initData loads the cached User from UserProfileDao and fills the views;
 * it reads views that initView finds, so initView must run first. When the cached user has neither
 * province nor city, a network location fix fills the area instead. Height, weight, birth and
 * gender are picked on wheels shown one at a time, but the text views, not the wheels, hold the
 * values that isModify compares and uploadInfo sends. Saving uploads a chosen picture first, then
 * sends a UserUpdateRequest; on success the sent values go into the cached User and the page
 * closes.
 */
package com.valrario.bike.ui.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.scroll.ScrollableView;
import com.pelvenor.wheel.GpsWheelView;
import com.pelvenor.wheel.adapter.ArrayWheelAdapter;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder;
import com.valrario.bike.component.view.dialog.builder.ToastBuilder;
import com.valrario.bike.component.view.dialog.view.AlertDialogView;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.persistence.sharedpref.user.UserProfileDao;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.info.UserUpdateRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.mine.info.User;
import com.valrario.bike.ui.base.fragment.BasePicFragment;
import com.valrario.bike.ui.setting.SelectAreaActivity;

public class ProfileEditorFragment extends BasePicFragment implements View.OnClickListener, AMapLocationListener {

    private ImageView mHead;

    private EditText mTvName;

    private EditText mTvSignature;

    private ViewGroup mGenderLayout;

    private ViewGroup mHeightLayout;

    private ViewGroup mWeightLayout;

    private ViewGroup mBirthLayout;

    private TextView mTvGender;

    private GpsWheelView mWvGender;

    private GpsWheelView mWvHeight;

    private GpsWheelView mWvWeight;

    private GpsWheelView mWvBirth;

    private TextView mTvArea;

    private TextView mHeightText;

    private TextView mWeightText;

    private TextView mBirthText;

    /**
     * Wheel position of the stored height, written by initHeight; it stays 0 when the stored value
     * falls outside the wheel's range.
     */
    private int mHeightIndex;

    private int mWeightIndex;

    private int mBirthIndex;

    private LocationManagerProxy mLocationManagerProxy;

    private UserProfileDao mProfileDao;

    private ProfileDetailDao mProfileDetailDao;

    private User mUser;

    /**
     * Open flags for the four wheel layouts; onClick flips a layout by passing the negation of its
     * flag to the matching turn method.
     */
    private boolean mIsShowHeight = false;

    private boolean mIsShowWeight = false;

    private boolean mIsShowBirth = false;

    private boolean mIsShowGender = false;

    AlertDialogView mExitDialog;

    /**
     * True means male; it stays true when the cached gender is null, and uploadInfo maps it to "M"
     * or "F".
     */
    private boolean isMale = true;

    private String male, female;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        uMengEvent("mine_editInfo");
        mRootView = inflater.inflate(R.layout.setting_person_edit_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nickname blocks leaving; unsaved changes ask before leaving.
                // onBackPressed follows the same path.
                if (checkNick()) {
                    if (!isModify()) {
                        AppUtils.hideSoftInput(mWeakActivity.get(), v);
                        popFragment();
                    } else {
                        exitAlert();
                    }
                }
            }
        });
        mTvName = (EditText) mRootView.findViewById(R.id.setting_person_edit_name);
        mTvSignature = (EditText) mRootView.findViewById(R.id.setting_person_edit_signature);
        mTvName.addTextChangedListener(nickWather);
        mTvSignature.addTextChangedListener(signWatcher);
        mTvGender = (TextView) mRootView.findViewById(R.id.setting_person_edit_gender);
        //popview
        mHeightLayout = (ViewGroup) mRootView.findViewById(R.id.height_framelayout);
        mWeightLayout = (ViewGroup) mRootView.findViewById(R.id.weight_framelayout);
        mBirthLayout = (ViewGroup) mRootView.findViewById(R.id.birth_framelayout);
        mGenderLayout = (ViewGroup) mRootView.findViewById(R.id.gender_framelayout);
        //click event
        mTvGender.setOnClickListener(this);
        mRootView.findViewById(R.id.setting_person_edit_height_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.setting_person_edit_weight_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.setting_person_edit_birth_layout).setOnClickListener(this);
        mWeightText = (TextView) mRootView.findViewById(R.id.setting_person_edit_weight);

        mHeightText = (TextView) mRootView.findViewById(R.id.setting_person_edit_height);
        mBirthText = (TextView) mRootView.findViewById(R.id.setting_person_edit_birth);
        mTvGender.setOnClickListener(this);
        // Starts with every wheel layout hidden; the four layouts are looked up just above, so
        // this call must stay after those lookups.
        closeAllWheels();

        //gender
        mWvGender = (GpsWheelView) mRootView.findViewById(R.id.gender_wheel);
        // Index 0 is male and index 1 is female, the same mapping that setGenderWheel uses.
        ArrayWheelAdapter adapter10 = new ArrayWheelAdapter(new String[]{getString(R.string.male), getString(R.string.female)});
        mWvGender.setAdapter(adapter10);
        mWvGender.setScrollListener(new ScrollableView.ScrollListener() {
            @Override
            public void onScroll(View view) {
                // changeGender flips isMale instead of reading the wheel, which is right only
                // because the wheel has two items and a differing text means the other one was
                // picked.
                String gender = mWvGender.getCurrentItemString();
                if (!mTvGender.getText().equals(gender))
                    changeGender();
            }
        });
        mWvGender.setCurrentValueIndex(0);

        //height
        mWvHeight = (GpsWheelView) mRootView.findViewById(R.id.height_wheel);
        // initHeight builds the strings 100 to 199 and records the stored height's index in
        // mHeightIndex, so the adapter must be built before setCurrentValueIndex reads that index;
        // a stored 175 gives index 75. The wheels are positioned from AppState, while the text
        // views are filled from the cached User in initData.
        ArrayWheelAdapter adapter1 = new ArrayWheelAdapter(initHeight(AppState.getInstance().getHeight()));
        mWvHeight.setAdapter(adapter1);
        mWvHeight.setScrollListener(new ScrollableView.ScrollListener() {
            @Override
            public void onScroll(View view) {
                String height = mWvHeight.getCurrentItemString();
                mHeightText.setText(height);
            }
        });
        mWvHeight.setCurrentValueIndex(mHeightIndex);
        // weight
        mWvWeight = (GpsWheelView) mRootView.findViewById(R.id.weight_wheel);
        // Weights run from 40 to 199; a stored 70 puts the wheel at index 30.
        ArrayWheelAdapter adapter2 = new ArrayWheelAdapter(initWeight(AppState.getInstance().getWeight()));
        mWvWeight.setAdapter(adapter2);
        mWvWeight.setScrollListener(new ScrollableView.ScrollListener() {
            @Override
            public void onScroll(View view) {
                String weight = mWvWeight.getCurrentItemString();
                mWeightText.setText(weight);
            }
        });
        mWvWeight.setCurrentValueIndex(mWeightIndex);

        //birth
        mWvBirth = (GpsWheelView) mRootView.findViewById(R.id.birth_wheel);
        // Birth years run from 1895 to 2014; a stored 1990 puts the wheel at index 95.
        ArrayWheelAdapter adapter3 = new ArrayWheelAdapter(initBirth(AppState.getInstance().getBirthday()));
        mWvBirth.setAdapter(adapter3);
        mWvBirth.setScrollListener(new ScrollableView.ScrollListener() {
            @Override
            public void onScroll(View view) {
                String birth = mWvBirth.getCurrentItemString();
                mBirthText.setText(birth);
            }
        });
        mWvBirth.setCurrentValueIndex(mBirthIndex);
        mTopTitleView.setRightOnClickListener(this);

        mHead = (ImageView) mRootView.findViewById(R.id.head_imageview);
        mRootView.findViewById(R.id.header_layout).setOnClickListener(this);
        mTvArea = (TextView) mRootView.findViewById(R.id.setting_person_edit_area);
        mTvArea.setOnClickListener(this);
    }

    /**
     * Each turn method called with false hides its layout and clears its open flag.
     */
    private void closeAllWheels() {
        turnHeightWheel(false);
        turnWeightWheel(false);
        turnBirthWheel(false);
        turnGenderWheel(false);
    }

    /**
     * The argument is cast to UserUpdateRequest, so any other type throws ClassCastException.
     * Province and city are split again from the area text, the same way uploadInfo splits it.
     * parseInt throws on non-numeric height or weight text; both texts come from a wheel or from
     * the cached ints. The updated User is saved under the current user id.
     */
    private <T> void setCache(T clazz) {
        UserUpdateRequest request = (UserUpdateRequest) clazz;
        mUser.setPhoto(request.getPhoto());
        mUser.setNickname(request.getNickname());
        mUser.setSignature(request.getSignature());
        String[] addres = mTvArea.getText().toString().split(" ");
        mUser.setProvince(addres[0]);
        mUser.setCity(addres.length > 1 ? addres[1] : "");
        mUser.setHeight(Integer.parseInt(request.getHeight()));
        mUser.setWeight(Integer.parseInt(request.getWeight()));
        mUser.setBirthday(request.getBirthday());
        mUser.setGender(request.getGender());
        mProfileDao.saveInfo(AppState.getInstance().getUserId(), mUser);
    }

    /**
     * Copies the request values into the AppState session; Integer.valueOf throws
     * NumberFormatException if height, weight or birthday text is not a number.
     */
    private void setSession(UserUpdateRequest request) {
        AppState.getInstance().setNickname(request.getNickname());
        AppState.getInstance().setHeight(Integer.valueOf(request.getHeight()));
        AppState.getInstance().setWeight(Integer.valueOf(request.getWeight()));
        AppState.getInstance().setBirthday(Integer.valueOf(request.getBirthday()));
        AppState.getInstance().setSignature(request.getSignature());
        AppState.getInstance().setGender(request.getGender());
    }

    @Override
    protected void initData() {
        mProfileDao = new UserProfileDao(mWeakActivity.get());
        // The Gson TypeToken lets the dao rebuild a User object; a null result leaves every view
        // unfilled.
        mUser = mProfileDao.getDataOfObj(AppState.getInstance().getUserId(), new TypeToken<User>() {
        });
        mImediatelyUpLoad = false;
        male = getResources().getString(R.string.male);
        female = getResources().getString(R.string.female);
        if (mUser != null) {
            mTvSignature.setText(mUser.getSignature());
            mTvName.setText(mUser.getNickname());
            if (TextUtils.isEmpty(mUser.getProvince()) && TextUtils.isEmpty(mUser.getCity())) {
                //没有省市信息时，通过网络定位获取地区
                mLocationManagerProxy = LocationManagerProxy.getInstance(mWeakActivity.get());
                // The fix arrives in onLocationChanged(AMapLocation), which writes the area text;
                // GPS is turned off so only the network source is used.
                mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
                mLocationManagerProxy.setGpsEnable(false);
            } else {
                mTvArea.setText(mUser.getProvince() + " " + mUser.getCity());
            }
            // The ints are shown as plain strings, and isModify compares them back against
            // String.valueOf of the same fields, so untouched values count as unchanged.
            mWeightText.setText(String.valueOf(mUser.getWeight()));
            mHeightText.setText(String.valueOf(mUser.getHeight()));
            mBirthText.setText(String.valueOf(mUser.getBirthday()));
            setImage(mUser.getPhoto(), mHead, mHeadOption);
            // "M" means male; any other non-null value means female; null keeps the default male.
            if (mUser.getGender() != null) {
                if (mUser.getGender().equals("M")) {
                    isMale = true;
                } else
                    isMale = false;
            }
            setGenderWheel();
        }
    }

    /**
     * Sets the text and the wheel together so that they agree, which the gender scroll listener
     * relies on when it compares them.
     */
    private void setGenderWheel() {
        if (isMale) {
            mTvGender.setText(male);
            mWvGender.setCurrentValueIndex(0);
        } else {
            mTvGender.setText(female);
            mWvGender.setCurrentValueIndex(1);
        }
    }

    /**
     * Reports a change when any visible text differs from the cached User, or when a picture path
     * is pending. The area is compared with province, a space and city, the format initData
     * writes. For example, a cached height of 175 shows "175" and matches; scrolling to 176 gives
     * "176", so the method returns true. Gender counts only when the stored value is "M" or "F",
     * so a null stored gender never counts as changed.
     */
    private boolean isModify() {
        String nick = mTvName.getText().toString();
        String sign = mTvSignature.getText().toString();
        String area = mTvArea.getText().toString();
        String weight = mWeightText.getText().toString();
        String height = mHeightText.getText().toString();
        String birth = mBirthText.getText().toString();
        if (!nick.equals(mUser.getNickname()) || !sign.equals(mUser.getSignature())
                || !area.equals(mUser.getProvince() + " " + mUser.getCity())
                || !height.equals(String.valueOf(mUser.getHeight())) || !weight.equals(String.valueOf(mUser.getWeight()))
                || !birth.equals(String.valueOf(mUser.getBirthday())) || ("M".equals(mUser.getGender()) && !isMale)
                || ("F".equals(mUser.getGender()) && isMale) || !TextUtils.isEmpty(mImgPath)) {
            return true;
        } else
            return false;
    }

    private void exitAlert() {
        // The dialog cannot be cancelled, so the user must pick yes or no.
        com.valrario.bike.component.view.dialog.builder.DialogBuilder builder = new com.valrario.bike.component.view.dialog.builder.DialogBuilder(mWeakActivity.get());
        builder.setMessage(mWeakActivity.get().getResources().getString(R.string.setting_profile_issave));
        builder.setButtonIds(new int[]{R.string.yes, R.string.no});
        builder.setButtonColors(new int[]{R.color.button_text_bg});
        builder.setCancelable(false);
        builder.setButtonTexts(new String[]{mWeakActivity.get().getResources().getString(R.string.yes), mWeakActivity.get().getResources().getString(R.string.no)});
        builder.setOnButtonClickListener(R.string.yes, new com.valrario.bike.component.view.dialog.builder.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                // Yes hides the keyboard and saves; the page closes only when the save succeeds.
                AppUtils.hideSoftInputFromActivity((Activity) mWeakActivity.get());
                save();
            }
        });
        // "No" discards the edits and leaves without saving.
        builder.setOnButtonClickListener(R.string.no, new com.valrario.bike.component.view.dialog.builder.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                popFragment();
            }
        });
        // The built dialog is kept in mExitDialog and shown at once.
        mExitDialog = (AlertDialogView) builder.build();
        mExitDialog.show();
    }

    /**
     * Toggles rather than sets a value, so each call must match exactly one real change of the
     * wheel.
     */
    private void changeGender() {
        isMale = !isMale;
        if (isMale)
            mTvGender.setText(male);
        else mTvGender.setText(female);
    }

    /**
     * Showing one wheel hides the other three layouts and the keyboard, so at most one wheel is
     * visible; the open flag takes isShow at the end in both branches.
     */
    private void turnGenderWheel(boolean isShow) {
        if (isShow) {
            hiddenIme(mWvGender);
            mGenderLayout.setVisibility(View.VISIBLE);
            mHeightLayout.setVisibility(View.GONE);
            mWeightLayout.setVisibility(View.GONE);
            mBirthLayout.setVisibility(View.GONE);
            mIsShowWeight = false;
        } else {
            mGenderLayout.setVisibility(View.GONE);
        }
        mIsShowGender = isShow;
    }

    private void turnHeightWheel(boolean isShow) {
        if (isShow) {
            hiddenIme(mWvHeight);
            mHeightLayout.setVisibility(View.VISIBLE);
            mWeightLayout.setVisibility(View.GONE);
            mBirthLayout.setVisibility(View.GONE);
            mGenderLayout.setVisibility(View.GONE);
            mIsShowWeight = false;
        } else {
            mHeightLayout.setVisibility(View.GONE);
        }
        mIsShowHeight = isShow;
    }

    private void turnWeightWheel(boolean isShow) {
        if (isShow) {
            hiddenIme(mWvWeight);
            mWeightLayout.setVisibility(View.VISIBLE);
            mHeightLayout.setVisibility(View.GONE);
            mBirthLayout.setVisibility(View.GONE);
            mGenderLayout.setVisibility(View.GONE);
            mIsShowHeight = false;
        } else {
            mWeightLayout.setVisibility(View.GONE);
        }
        mIsShowWeight = isShow;
    }

    private void turnBirthWheel(boolean isShow) {
        if (isShow) {
            hiddenIme(mWvBirth);
            mBirthLayout.setVisibility(View.VISIBLE);
            mWeightLayout.setVisibility(View.GONE);
            mHeightLayout.setVisibility(View.GONE);
            mGenderLayout.setVisibility(View.GONE);
            mIsShowBirth = false;
        } else {
            mBirthLayout.setVisibility(View.GONE);
        }
        mIsShowBirth = isShow;
    }

    /**
     * Fills the 100 values from min upward and records the index whose value equals position; if
     * no value matches, mHeightIndex keeps its previous value.
     */
    private String[] initHeight(int position) {
        String[] h = new String[100];
        int min = 100;
        for (int i = 0; i < 100; i++) {
            if ((i + min) == position)
                mHeightIndex = i;
            h[i] = String.valueOf(i + min);
        }
        return h;
    }

    /**
     * Same pattern as initHeight: 160 values starting at 40, with the matching index stored in
     * mWeightIndex.
     */
    private String[] initWeight(int position) {
        String[] w = new String[160];
        int min = 40;
        for (int i = 0; i < 160; i++) {
            if ((i + min) == position)
                mWeightIndex = i;
            w[i] = String.valueOf(i + min);
        }
        return w;
    }

    /**
     * Same pattern: 120 years starting at 1895, with the matching index stored in mBirthIndex.
     */
    private String[] initBirth(int position) {
        String[] b = new String[120];
        int min = 1895;
        for (int i = 0; i < 120; i++) {
            if ((i + min) == position)
                mBirthIndex = i;
            b[i] = String.valueOf(i + min);
        }
        return b;
    }

    private void hiddenIme() {
    }

    /**
     * The keyboard is hidden through the signature field's window for every caller.
     */
    private void hiddenIme(View view) {
        //隐藏软键盘
        AppUtils.hideSoftInput(mWeakActivity.get(), mTvSignature);
    }

    /**
     * Limits the nickname to a weight of 20: ASCII letters and digits count 1 and every other char
     * counts 2. Ten non-ASCII chars weigh 20 and are kept; an eleventh brings the weight to 22 and
     * is removed.
     */
    private final TextWatcher nickWather = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read before the count, because the deletion below is placed
            // relative to the cursor.
            selectionStart = mTvName.getSelectionStart();
            selectionEnd = mTvName.getSelectionEnd();

            int charCount = 0;
            for (int i = 0; i < s.length(); i++) {
                char temp = s.charAt(i);
                if ((temp >= 'a' && temp <= 'z') || (temp >= 'A' && temp <= 'Z') || (temp >= '0' && temp <= '9'))
                    charCount++;
                else
                    charCount += 2;
            }

            // Over the limit, the char before the cursor is removed and the text is set again with
            // the cursor put back where the removed char was. With the cursor at 0 nothing is removed, so
            // the text can stay over the limit.
            if (charCount > 20) {
                if (selectionStart != 0 && selectionEnd != 0) {
                    // With a selected range, this removes the char before the range and the range
                    // itself.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    mTvName.setText(s);
                    mTvName.setSelection(tempSelection);
                }
            }
        }
    };
    /**
     * Same weighting as nickWather with a limit of 30, so fifteen non-ASCII chars fit; with the
     * cursor at 0 nothing is removed and the text can stay over the limit.
     */
    private final TextWatcher signWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = mTvSignature.getSelectionStart();
            selectionEnd = mTvSignature.getSelectionEnd();

            int charCount = 0;
            for (int i = 0; i < s.length(); i++) {
                char temp = s.charAt(i);
                if ((temp >= 'a' && temp <= 'z') || (temp >= 'A' && temp <= 'Z') || (temp >= '0' && temp <= '9'))
                    charCount++;
                else
                    charCount += 2;
            }

            if (charCount > 30) {
                if (selectionStart != 0 && selectionEnd != 0) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    mTvSignature.setText(s);
                    mTvSignature.setSelection(tempSelection);
                }
            }

        }
    };

    private void save() {
        // With no picture path, the profile is sent at once; otherwise the picture is uploaded
        // first, and onUploadSuccess sends the profile, so a failed picture upload sends nothing.
        if (TextUtils.isEmpty(mImgPath)) {
            uploadInfo();
        } else {
            showDialog();
            upload();
        }
    }

    @Override
    protected void onUploadSuccess() {
        super.onUploadSuccess();
        // Continues the save after the picture upload; the progress dialog opened in save is
        // dismissed in uploadInfo's callbacks.
        uploadInfo();
    }

    private void uploadInfo() {

        final UserUpdateRequest request = new UserUpdateRequest();

        // Uses AppState.photoUrl when it is set and falls back to the cached photo otherwise.
        request.setPhoto(TextUtils.isEmpty(AppState.photoUrl) ? mUser.getPhoto() : AppState.photoUrl);

        request.setNickname(mTvName.getText().toString());
        request.setSignature(mTvSignature.getText().toString());
        // The area text holds a space-separated province and city; with no space, addres has
        // one element and the city is sent empty. setCache splits the same text the same way.
        String[] addres = mTvArea.getText().toString().split(" ");
        request.setProvince(addres[0]);
        request.setCity(addres.length > 1 ? addres[1] : "");
        request.setWeight(mWeightText.getText().toString());
        request.setHeight(mHeightText.getText().toString());
        request.setBirthday(mBirthText.getText().toString());
        if (isMale) {
            request.setGender("M");
        } else request.setGender("F");
        // The request is final and captured by the callback, so setCache stores exactly the values
        // that were sent.
        mCommonService.excute(request, new TypeToken<SimpleData>() {
                },
                new UICallbackListener(this) {

                    @Override
                    public void handleSuccess(Object obj) {
                        onSaveSuccess((SimpleData) obj);
                    }

                    // Order matters: the cache is written before the change notice goes out and
                    // the page closes, so observers reading the cache see the saved values.
                    public void onSaveSuccess(SimpleData data) {
                        dismissDialog();
                        new ToastBuilder(getActivity()).setStyle(ToastStyle.SUCCESS).setText(getResources().getString(R.string.save_success)).build().show();
                        setCache(request);
                        mWeakActivity.get().getContentResolver().notifyChange(Uri.parse("content://test"), null);
                        popFragment();
                    }

                    @Override
                    public void handleError(ErrorCode errorCode) {
                        dismissDialog();
                        // On error, the progress dialog closes and the request's error resource
                        // goes to defaultHandleError; the cache stays unchanged and the page stays
                        // open.
                        defaultHandleError(errorCode, request.getErrorRes());
                    }

                }
        );
    }

    @Override
    protected void echoImg() {
        super.echoImg();
        // Previews the chosen local file by adding the file scheme to mImgPath.
        setImage("file://" + mImgPath, mHead, mHeadOption);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_layout:
                AppUtils.hideSoftInput(mWeakActivity.get(), v);
                //选择头像
                showImgSelectView();
                break;
            case R.id.setting_person_edit_area:
                //选择地区
                Intent intent = new Intent(mWeakActivity.get(), SelectAreaActivity.class);
                // The result comes back in onActivityResult; request code 0 is not checked there.
                startActivityFromFragmentForResult(intent, 0);
                break;
            case R.id.setting_person_edit_gender:
                turnGenderWheel(!mIsShowGender);
                break;
            case R.id.setting_person_edit_height_layout:
                turnHeightWheel(!mIsShowHeight);
                break;
            case R.id.setting_person_edit_weight_layout:
                turnWeightWheel(!mIsShowWeight);
                break;
            case R.id.setting_person_edit_birth_layout:
                turnBirthWheel(!mIsShowBirth);
                break;
            case R.id.top_title_right_layout:
                // Saves only when the nickname is non-empty and something changed; with nothing
                // changed the tap does nothing.
                if (checkNick() && isModify()) {
                    AppUtils.hideSoftInput(mWeakActivity.get(), v);
                    save();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data is accepted. The area text is written as province, a space
        // and city, which uploadInfo and setCache later split on the space.
        if (data != null && resultCode == 1) {
            mTvArea.setText(data.getStringExtra("province_name") + " " + data.getStringExtra("city_name"));
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 marks a usable fix. When province equals city, the text becomes the
        // province cut before "市" plus the district; for example, province and city "A市" with
        // district "B区" give "A B区". Otherwise it is province plus city.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            mTvArea.setText(aMapLocation.getProvince().equals(aMapLocation.getCity()) ? aMapLocation.getProvince().substring(0, aMapLocation.getProvince().indexOf("市")) + " " + aMapLocation.getDistrict() :
                    aMapLocation.getProvince() + " " + aMapLocation.getCity());
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    public void onBackPressed() {
        if (checkNick()) {
            if (!isModify()) {
                AppUtils.hideSoftInput(mWeakActivity.get(), mTopTitleView);
                popFragment();
            } else {
                exitAlert();
            }
        }
    }

    /**
     * Shows a toast and returns false only for an empty nickname; isEmpty checks length, so a
     * nickname of spaces passes.
     */
    private boolean checkNick() {
        boolean flag = true;
        if (TextUtils.isEmpty(mTvName.getText().toString())) {
            ToastBuilder dialog = new ToastBuilder(mWeakActivity.get());
            dialog.setTextRes(R.string.nick_isnull);
            dialog.build().show();
            flag = false;
        }
        return flag;
    }
}
