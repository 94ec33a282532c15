/*
 * Shows height, weight and birth-year wheels and submits the picked values. Tapping a summary row
 * rebuilds pickerArray with only that slot true, and turnWheel expands the matching wheel while
 * collapsing the others back to their rows. Scrolling a wheel copies its current item into both
 * the row label and the matching string field. The confirm button sends those strings. When the
 * reply has code 1 and process2 equal to 1, the values are cached as the profile and the main page
 * opens.
 */
package com.valrario.bike.ui.launcher.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvenor.scroll.ScrollableView;
import com.pelvenor.wheel.GpsWheelView;
import com.pelvenor.wheel.adapter.ArrayWheelAdapter;
import com.valrario.bike.R;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.info.UserUpdateRequestSec;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.launcher.login.ProcessResp;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

/**
 * Handles clicks on the three summary rows and on the confirm button.
 */
public class RegisterFillDataFragment extends BaseLoginFragment implements View.OnClickListener {
    private Button mConfirm;
    private ViewGroup mHeight_framelayout, mWeight_framelayout, mBirth_framelayout;
    private GpsWheelView mWvHeight, mWvWeight, mWvBirth;
    /**
     * Collapsed summary rows. Each one is shown whenever its wheel container is gone.
     */
    private RelativeLayout mCurrHeightLayout, mCurrWeightLayout , mCurrBirthLayout;;
    /**
     * Row labels that show the value last scrolled to on each wheel.
     */
    private TextView mHeightSize, mWeightSize, mBirthSize;
    /**
     * Each MAX is exclusive, since the arrays hold MIN up to MAX minus one.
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
    private final int AGE_MAX = 80;
    private final int AGE_MIN = 10;
    private final int AGE = 35;

    private String mHeight, mWeight, mBirth;
    /**
     * Slot 0 is height, slot 1 weight and slot 2 birth. A true slot means that wheel's container
     * is shown and its summary row hidden.
     */
    private boolean[] pickerArray;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root gets no layout params from the
        // container.
        mRootView = inflater.inflate(R.layout.launcher_filldata_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mConfirm = (Button) mRootView.findViewById(R.id.confirm);

        mHeightSize = (TextView) mRootView.findViewById(R.id.height_size);
        mWeightSize = (TextView) mRootView.findViewById(R.id.weight_size);
        mBirthSize = (TextView) mRootView.findViewById(R.id.birth_size);

        mHeight_framelayout = (ViewGroup) mRootView.findViewById(R.id.height_framelayout);
        mWeight_framelayout = (ViewGroup) mRootView.findViewById(R.id.weight_framelayout);
        mBirth_framelayout = (ViewGroup) mRootView.findViewById(R.id.birth_framelayout);

        mWvHeight = (GpsWheelView) mRootView.findViewById(R.id.height_wheel);
        // The adapter index equals the value minus HEIGHT_MIN, which is what initData relies on
        // when it sets the start index.
        ArrayWheelAdapter adapter1 = new ArrayWheelAdapter(initHeight());
        mWvHeight.setAdapter(adapter1);
        // Each scroll reads the wheel's current item string, so the label and mHeight always match
        // what the wheel shows.
        mWvHeight.setScrollListener(new ScrollableView.ScrollListener() {
            @Override
            public void onScroll(View v) {
                String height = mWvHeight.getCurrentItemString();
                mHeightSize.setText(height);
                mHeight = height;
            }
        });

        mWvWeight = (GpsWheelView) mRootView.findViewById(R.id.weight_wheel);
        ArrayWheelAdapter adapter2 = new ArrayWheelAdapter(initWeight());
        mWvWeight.setAdapter(adapter2);
        mWvWeight.setScrollListener(new ScrollableView.ScrollListener() {
            @Override
            public void onScroll(View v) {
                String weight = mWvWeight.getCurrentItemString();
                mWeightSize.setText(weight);
                mWeight = weight;
            }
        });

        mWvBirth = (GpsWheelView) mRootView.findViewById(R.id.birth_wheel);
        ArrayWheelAdapter adapter3 = new ArrayWheelAdapter(initBirth());
        mWvBirth.setAdapter(adapter3);
        mWvBirth.setScrollListener(new ScrollableView.ScrollListener() {
            @Override
            public void onScroll(View v) {
                String birth = mWvBirth.getCurrentItemString();
                mBirthSize.setText(birth);
                mBirth = birth;
            }
        });

        // The button text is set in code.
        mConfirm.setText(getResources().getString(R.string.done));
        mConfirm.setOnClickListener(this);


        mCurrHeightLayout = (RelativeLayout) mRootView.findViewById(R.id.height);
        mCurrWeightLayout = (RelativeLayout) mRootView.findViewById(R.id.weight);
        mCurrBirthLayout = (RelativeLayout) mRootView.findViewById(R.id.birth);
        // The rows are clickable so that a tap can expand the wheel behind them through onClick.
        mCurrHeightLayout.setOnClickListener(this);
        mCurrWeightLayout.setOnClickListener(this);
        mCurrBirthLayout.setOnClickListener(this);

        initBackListen();
        setTitle(R.string.to_completeprofile);
    }

    @Override
    protected void initData() {

        // All three slots start true, but turnWheel is not called here. Until a row is tapped, the
        // layout's own visibility settings apply.
        pickerArray = new boolean[]{true, true, true};

        // The resource integers replace the field defaults, so the picked strings set below match
        // the starting wheel positions.
        HEIGHT = getResources().getInteger(R.integer.height);
        WEIGHT = getResources().getInteger(R.integer.weight);
        BIRTH = getResources().getInteger(R.integer.birth);

        // Subtracting the array minimum gives the index. A weight of 60 gives index 40, whose
        // entry is "60". Values must lie between MIN and MAX minus one.
        mWvHeight.setCurrentValueIndex(HEIGHT - 50);
        mWvWeight.setCurrentValueIndex(WEIGHT - 20);
        mWvBirth.setCurrentValueIndex(BIRTH - 1895);

        // The labels are not set here; they change only when a wheel scrolls.
        mHeight = String.valueOf(HEIGHT);
        mWeight = String.valueOf(WEIGHT);
        mBirth = String.valueOf(BIRTH);
    }

    /**
     * Index i holds HEIGHT_MIN plus i, giving 170 strings from "50" to "219".
     */
    private String[] initHeight() {
        String[] heights = new String[HEIGHT_MAX - HEIGHT_MIN];
        for (int i = 0; i < HEIGHT_MAX - HEIGHT_MIN; i++) {
            int height = i + HEIGHT_MIN;

            heights[i] = String.valueOf(height);
        }
        return heights;
    }

    /**
     * 100 strings, from "20" to "119".
     */
    private String[] initWeight() {
        String[] weights = new String[WEIGHT_MAX - WEIGHT_MIN];
        for (int i = 0; i < WEIGHT_MAX - WEIGHT_MIN; i++) {
            int weight = i + WEIGHT_MIN;
            weights[i] = String.valueOf(weight);
        }
        return weights;
    }

    /**
     * 120 strings, from "1895" to "2014".
     */
    private String[] initBirth() {
        String[] ages = new String[BIRTH_MAX - BIRTH_MIN];
        for (int i = 0; i < BIRTH_MAX - BIRTH_MIN; i++) {
            int birth = i + BIRTH_MIN;
            ages[i] = String.valueOf(birth);
        }
        return ages;
    }

    /**
     * Stores only height, weight and birth year in a new ProfileDetail through saveProfile.
     */
    private void cacheProfile() {
        ProfileDetail profile = new ProfileDetail();
        profile.height = mHeight;
        profile.birthday = mBirth;
        profile.weight = mWeight;
        saveProfile(profile);
    }
    /**
     * The birth-year string is sent as both the age field and the birthday field.
     */
    private void confirm() {
        final UserUpdateRequestSec request = new UserUpdateRequestSec();
        request.setHeight(mHeight);
        request.setWeight(mWeight);
        request.setAge(mBirth);
        request.setBirthday(mBirth);

        // Both callback paths dismiss this dialog first.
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
                        // Only code 1 records the progress flags, and that path reads getData()
                        // without a null check. Caching and navigation happen only when process2
                        // is 1. Any other reply leaves the user on this screen.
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
     * Ends the flow by opening the main page; no profile upload follows from here.
     */
    private void next() {

         gotoMainPage();
    }

    /**
     * Walks the three slots in order and sets each container and its row to opposite visibilities,
     * so exactly one of each pair is shown. With pickerArray {false, true, false}, height and
     * birth collapse to their rows and the weight wheel appears.
     */
    private void turnWheel() {

        for (int i = 0; i < pickerArray.length; i++) {
            if (pickerArray[i] == true) {
                if (i == 0) {
                    mHeight_framelayout.setVisibility(View.VISIBLE);
                    mCurrHeightLayout.setVisibility(View.GONE);

                } else if (i == 1) {
                    mWeight_framelayout.setVisibility(View.VISIBLE);
                    mCurrWeightLayout.setVisibility(View.GONE);
                } else {
                    mBirth_framelayout.setVisibility(View.VISIBLE);
                    mCurrBirthLayout.setVisibility(View.GONE);
                }
            } else {
                if (i == 0) {
                    mHeight_framelayout.setVisibility(View.GONE);
                    mCurrHeightLayout.setVisibility(View.VISIBLE);
                } else if (i == 1) {

                    mWeight_framelayout.setVisibility(View.GONE);
                    mCurrWeightLayout.setVisibility(View.VISIBLE);
                } else {

                    mBirth_framelayout.setVisibility(View.GONE);
                    mCurrBirthLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }


    @Override
    public void onClick(View v) {

        // Each row tap replaces the whole array rather than toggling a slot, so only the tapped
        // wheel ends up expanded. confirm sends the request, and any other id is ignored.
        switch (v.getId()) {
            case R.id.height:
                pickerArray = new boolean[]{true, false, false};
                turnWheel();
                break;
            case R.id.weight:
                pickerArray = new boolean[]{false, true, false};
                turnWheel();
                break;
            case R.id.birth:
                pickerArray = new boolean[]{false, false, true};
                turnWheel();
                break;
            case R.id.confirm:
                confirm();
                break;
            default:
                break;
        }

    }

}
