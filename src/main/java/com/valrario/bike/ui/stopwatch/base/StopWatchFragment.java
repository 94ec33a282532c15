/*
 * Drives the ride screen: a ViewPager holding a summary and a detail data fragment, fed either
 * with bike-device data from the server or with a live phone GPS recording. fetchData's success
 * path stores the device flags, picks the record mode and pushes HomeData to both children. A
 * phone ride starts GpsRecorderService, registers msgObserver on DataResolver and starts the
 * ticker through the first child. Each track update becomes HomeData for the children and drives
 * autoPause. Mode and recording state live in static AppState fields, and sharing or saving
 * screenshots mEntireLayout between gone() and visible().
 */
package com.valrario.bike.ui.stopwatch.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.Indicator.TabInfo;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.ScreenshotHelper;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.sharedpref.main.MainPageDataAdapter;
import com.valrario.bike.persistence.sharedpref.main.MainPageDataDao;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.service.gps.GpsRecorderService;
import com.valrario.bike.service.gps.async.MyHandler;
import com.valrario.bike.service.gps.data.DataObserver;
import com.valrario.bike.service.gps.data.DataResolver;
import com.valrario.bike.service.gps.data.TrackSegmentDao;
import com.valrario.bike.service.gps.data.TrackSegmentDto;
import com.valrario.bike.service.gps.data.TrackSpotDao;
import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.service.gps.utils.GpsUri;
import com.valrario.bike.service.gps.utils.GpsUtils;
import com.valrario.bike.service.gps.utils.QBKChronometerTicker;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.service.stopwatch.GpsRecordStatus;
import com.valrario.bike.service.stopwatch.RecordDataType;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.transport.http.model.request.bike.device.DefenceAddRequest;
import com.valrario.bike.transport.http.model.request.bike.device.DefenceDeleteRequest;
import com.valrario.bike.transport.http.model.request.mine.HomeDataRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.home.HomeData;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BasePicFragment;
import com.valrario.bike.ui.data.BikeMapActivity;
import com.valrario.bike.ui.device.DeviceManageActivity;
import com.valrario.bike.ui.main.WeiboShareActivity;
import com.valrario.bike.ui.stopwatch.adapter.StopWatchAdapter;
import com.valrario.bike.ui.stopwatch.gps.RecordDoneActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StopWatchFragment extends BasePicFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, TabInfo.PageRefreshListener,
        StopWatchCallback {

    /**
     * Message code for handleMessage: the message's obj is stored as the app-wide blur bitmap, and
     * a broadcast announces it.
     */
    public static final int BLURBG = 0;
    private FrameLayout mEntireLayout;
    private ImageView mAdvImg;
    private View mMaskView;
    private ViewPager mViewPager;
    private ImageView mSwitchImg;
    private ImageView mLockImageview;
    private TextView mLockTextview;
    private LinearLayout mLockLayout;
    private LinearLayout mStartLayout;
    private ImageView mStartImg;
    private LinearLayout mPauseLayout;
    private ImageView mPauseImg;
    private LinearLayout mStopLayout;
    private LinearLayout mPauseStopLayout;
    private LinearLayout mIndicatorLayout;
    private View mIndicator1;
    private View mIndicator2;
    private TextView mDataSourceTv;

    /**
     * Child pages in pager order: index 0 is the summary, index 1 the detail. Recording start,
     * pause and stop go only to index 0, and applyHomeData casts index 0 to SummaryDataFragment,
     * so this order must be kept.
     */
    private List<Fragment> mData = new ArrayList<>();
    private BikeDataService mBikeDataService;
    private NotificationManager mNotificationManager;
    private WeChatService mWeChatService;

    /**
     * Last server result for the bike view; it stays null until the first successful fetch, and
     * notifyData passes it on as is.
     */
    private HomeData mBikeDataToday;
    /**
     * Empty HomeData made in initData; the children get it in place of live GPS data whenever the
     * recording status is STATE_STOP.
     */
    private HomeData mPhoneDataToday;

    private StopWatchAdapter mAdapter;
    private FragmentManager mFragmentManager;
    private SummaryDataFragment mSummary;
    private DetailDataFragment mDetail;
    private QBKChronometerTicker mTicker;

    private TrackSpotDao mSpotDao;
    private TrackSegmentDao mSegmentDao;
    /**
     * Latest track segment from msgObserver; endRecording reads its distance and segmentId, and
     * reset replaces it with a fresh instance.
     */
    private TrackSegmentDto mTrackStas = new TrackSegmentDto();
    private PopupWindow mPopupWindow;
    /**
     * True while pager page 0 is selected; it only decides which share analytics event names are
     * logged.
     */
    private boolean mPicAndTxt = true;

    /**
     * Set by applyHomeData; switchToBikeRecord shows the lock control only when this and mIsUse
     * are both true.
     */
    private boolean mHasDefault;
    private boolean mIsUse;
    /**
     * Current lock state. It picks the lock icon and text and decides whether a lock tap adds or
     * deletes the defence; the two request success paths flip it.
     */
    private boolean mDefence;

    private MainPageDataDao mMainPageDataDao;
    /**
     * Keeps the Weibo receiver registered at most once; onDestroy unregisters it and clears the
     * flag.
     */
    private boolean mWbRegister;

    /**
     * Builds display HomeData from a segment. Distance is divided by 1000 and formatted with at
     * most one decimal: 1500 becomes "1.5", and 2000 becomes "2" with no trailing zero. The time
     * length comes from the ticker, not from the segment.
     */
    private HomeData packageData(TrackSegmentDto resp) {
        HomeData dto = new HomeData();
        DecimalFormat df2 = new DecimalFormat("###.#");
        dto.setDistance(String.valueOf(df2.format(resp.distance / 1000f)));
        dto.setCalori(resp.getCalStr());
        dto.setMaxSpeed(resp.getMaxSpeedStr());
        dto.setCurSpeed(resp.getCurSpeed());
        // The ticker value is converted to whole seconds, then cast to int.
        dto.setTimeLen((int) GpsUtils.getSeconds(mTicker.value));
        return dto;
    }

    /**
     * Receives track updates once register() has subscribed it to the track_create and track_chg
     * keys; its handler's callback returns false for every message.
     */
    DataObserver msgObserver = new DataObserver(new MyHandler(new MyHandler.HandlerListener() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }), 5000) {
        @Override
        public void onChange(Uri uri, Object object) {
            // Match codes 2 and 3 take the same path; any other code is ignored.
            switch (GpsUri.getMatchCode(uri)) {
                case 2:
                case 3:
                    mTrackStas = (TrackSegmentDto) object;
                    // Updates with zero current speed are stored but neither shown nor passed to
                    // autoPause from here, so the children keep the last moving values.
                    if (mTrackStas.getCurrentSpeed() != 0) {
                        HomeData data = packageData(mTrackStas);
                        notifyGpsData(data);
                        // The ticker is stopped while the rider is moving again: autoPause sees
                        // the nonzero speed of the segment just stored and resumes if the status
                        // is PAUSE.
                        if (!mTicker.isCounting()) {
                            autoPause();
                        }
                    }
                    break;

            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs the tab analytics event and inflates without a parent; the view is kept in
        // mRootView, which initView and initData read.
        uMengEvent("tab_ride");
        mRootView = inflater.inflate(R.layout.stop_watch_layout_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mEntireLayout = (FrameLayout) mRootView.findViewById(R.id.entire_layout);
        // mEntireLayout is the root view that every share and save screenshot captures.
        mEntireLayout.setDrawingCacheEnabled(true);

        mAdvImg = (ImageView) mRootView.findViewById(R.id.adver_imageview);
        mAdvImg.setTag("main");

        mMaskView = mRootView.findViewById(R.id.mask_view);

        mViewPager = (ViewPager) mRootView.findViewById(R.id.stopwatch_pager);

        mSwitchImg = (ImageView) mRootView.findViewById(R.id.switch_imageview);
        mSwitchImg.setOnClickListener(this);

        mLockImageview = (ImageView) mRootView.findViewById(R.id.lock_imageview);
        mLockTextview = (TextView) mRootView.findViewById(R.id.lock_textview);

        mLockLayout = (LinearLayout) mRootView.findViewById(R.id.lock_layout);
        mLockLayout.setOnClickListener(this);

        mStartLayout = (LinearLayout) mRootView.findViewById(R.id.ride_start_layout);
        mStartImg = (ImageView) mRootView.findViewById(R.id.ride_start_iv);
        mStartImg.setOnClickListener(this);

        mPauseLayout = (LinearLayout) mRootView.findViewById(R.id.ride_pause_layout);
        mPauseLayout.setOnClickListener(this);
        mPauseImg = (ImageView) mRootView.findViewById(R.id.pause_imageview);

        mStopLayout = (LinearLayout) mRootView.findViewById(R.id.ride_stop_layout);
        mStopLayout.setOnClickListener(this);

        mPauseStopLayout = (LinearLayout) mRootView.findViewById(R.id.pause_stop_layout);

        mIndicatorLayout = (LinearLayout) mRootView.findViewById(R.id.indicator_layout);

        mIndicator1 = mRootView.findViewById(R.id.indicator1_view);
        mIndicator2 = mRootView.findViewById(R.id.indicator2_view);

        mDataSourceTv = (TextView) mRootView.findViewById(R.id.data_source_tip);

        // The left title button opens the bike map; its analytics event depends only on the
        // current record mode.
        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.recordDataType == RecordDataType.BIKE) {
                    uMengEvent("Ride_Home_Bike_Loction");
                } else {
                    uMengEvent("Ride_Home_Mob_Loction");
                }
                Intent intent = new Intent(mWeakActivity.get(), BikeMapActivity.class);
                startActivity(intent);
            }
        });

        // The right title button logs a share event chosen by record mode and the selected page,
        // then opens the share popup.
        mTopTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.recordDataType == RecordDataType.BIKE) {
                    if (mPicAndTxt) {
                        uMengEvent("Ride_Home_Bike_Share_left");
                    } else {
                        uMengEvent("Ride_Home_Bike_Share_right");
                    }
                } else {
                    if (mPicAndTxt) {
                        uMengEvent("Ride_Home_Mob_Share_left");
                    } else {
                        uMengEvent("Ride_Home_Mob_Share_right");
                    }
                }
                share();
            }
        });
        mTopTitleView.setDivideGone();
    }

    /**
     * Inflates a new full-screen share popup and stores it in mPopupWindow, replacing any earlier
     * one. onClick handles the timeline, Weibo, friend and save targets and dismisses the popup
     * first; tapping the backdrop or the cancel image just closes it.
     */
    private void share() {
        View contentView = LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.share_layout, null);
        View timeLine = contentView.findViewById(R.id.share_timeline_imageview);
        timeLine.setOnClickListener(this);
        View weibo = contentView.findViewById(R.id.share_weibo_imageview);
        weibo.setOnClickListener(this);
        View friend = contentView.findViewById(R.id.share_friend_imageview);
        friend.setOnClickListener(this);
        View save = contentView.findViewById(R.id.save_layout);
        save.setOnClickListener(this);
        View cancelView = contentView.findViewById(R.id.share_layout);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A backdrop tap closes the popup only if it is still showing.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // The popup is focusable, full-screen and outside-touchable, drawn over a translucent dark
        // background and shown at the bottom of the root view.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        View cancelImg = contentView.findViewById(R.id.cancel);
        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Leaving during a ride, whether recording or paused, goes through the stop dialog instead of
     * closing the activity; confirming that dialog ends the ride but does not finish the activity.
     */
    public void finish() {
        if (AppState.gpsRecordStatus == GpsRecordStatus.STATE_RECORDING || AppState.gpsRecordStatus == GpsRecordStatus.PAUSE) {
            showStopDialog();
        } else {
            mWeakActivity.get().finish();
        }
    }

    /**
     * Sets up everything later calls rely on, in this order: the background cover, services, the
     * child fragments and their shared ticker, the pager, the track DAOs, then the record mode and
     * a server fetch. It uses views found in initView, so initView must run first.
     */
    @Override
    protected void initData() {

        mMainPageDataDao = new MainPageDataDao(mWeakActivity.get());
        if (TextUtils.isEmpty(mMainPageDataDao.getBgCover())) {
            // With no stored cover, falls back to a bundled drawable given by resource URI.
            setImage("drawable://2130837853", mAdvImg, mBgOprion);
        } else {
            setImage(mMainPageDataDao.getBgCover(), mAdvImg, mBgOprion);
        }
        mNotificationManager = (NotificationManager) mWeakActivity.get().getSystemService(Context.NOTIFICATION_SERVICE);
        mPhoneDataToday = new HomeData();
        mWeChatService = new WeChatService(mWeakActivity.get());
        mWeChatService.setListener(mShareListener);
        // Watches the share-result URI; the matching unregister call is in onDestroy.
        mWeakActivity.get().getContentResolver().registerContentObserver(Uri.parse("content://bikesharefragment"), false, mShareContentObserver);
        mBikeDataService = ServiceManager.getInstance().getService(BikeDataService.class);
        initHandler();
        mFragmentManager = getChildFragmentManager();
        mSummary = new SummaryDataFragment();
        mDetail = new DetailDataFragment();
        mData.add(mSummary);
        mData.add(mDetail);
        mTicker = new QBKChronometerTicker();
        mTicker.setListener(this);
        // Every element of mData is cast to BaseDataFragment, here and in each fan-out method, so
        // any other Fragment type would throw ClassCastException. Both children share one ticker,
        // whose listener is this fragment.
        for (Fragment f : mData) {
            ((BaseDataFragment) f).setStatusCallbackListener(this);
            ((BaseDataFragment) f).setCmTicker(mTicker);
        }
        mAdapter = new StopWatchAdapter(mFragmentManager, mData);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        mSpotDao = (TrackSpotDao) PersistenceManager.getInstance().getDao(TrackSpotDto.class);
        mSegmentDao = (TrackSegmentDao) PersistenceManager.getInstance().getDao(TrackSegmentDto.class);
        // A NONE mode matches neither branch here; initRecordDataType resolves it once fetchData
        // succeeds.
        if (AppState.recordDataType == RecordDataType.BIKE) {
            switchToBikeRecord();
        } else if (AppState.recordDataType == RecordDataType.PHONE) {
            switchToPhoneRecord();
        }
        fetchData();
    }

    /**
     * Saves a fresh screenshot through getShareBitmap, then hands the Weibo screen only a file
     * path: share.png in the app's external share directory. The returned bitmap is not used, so
     * this path and the name saveBitmap writes under must agree.
     */
    private void shareToWeibo() {
        getShareBitmap();
        Intent intent = new Intent(mWeakActivity.get(), WeiboShareActivity.class);
        intent.putExtra("share_type", ShareType.IMG);
        intent.putExtra("share", mWeakActivity.get().getExternalFilesDir("share") + File.separator + "share.png");
        mWeakActivity.get().startActivity(intent);
        // Zero animation resources make the Weibo screen appear without a transition.
        mWeakActivity.get().overridePendingTransition(0, 0);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The broadcast is sent with a receiver permission, so only receivers holding that
        // permission get it.
        if (msg.what == BLURBG) {
            AppState.setBlurBitmap((Bitmap) msg.obj);
            Intent intent = new Intent("com.valrario.bike.blur_bg");
            mWeakActivity.get().sendBroadcast(intent, "com.valrario.bike.RECEIVE_BLUR_BG");
        }
    }

    /**
     * One observer serves both keys. This is called only when a ride starts, so a resume after a
     * pause relies on it staying registered until endRecording.
     */
    private void register() {
        DataResolver.instance().registerObserver("track_create", msgObserver);
        DataResolver.instance().registerObserver("track_chg", msgObserver);
    }

    private void unregister() {
        DataResolver.instance().unregisterObserver(msgObserver);
    }

    /**
     * Requests the home data through the cache service with MainPageDataAdapter and
     * HomeCacheListener. The callback applies the result on success or shows the request's error
     * text. Called from initData, refreshPage, and onResume when AppState.needRefresh is set.
     */
    protected void fetchData() {
        HomeDataRequest request = new HomeDataRequest();
        mCacheService.fetchCacheDataOnNoNetwork(request, new MainPageDataAdapter(),
                new TypeToken<Data<HomeData>>() {
                }, new HomeCacheListener(mCacheService),
                new UICallbackListener(this) {
                    @Override
                    public void handleSuccess(Object o) {
                        applyHomeData((Data<HomeData>) o);
                    }

                    public void applyHomeData(Data<HomeData> data) {
                        HomeData dto = data.getData();
                        // A response without data leaves every field and view unchanged.
                        if (dto != null) {
                            mBikeDataToday = dto;
                            setImage(dto.getCoverPic(), mAdvImg, mBgOprion);
                            notifyData();
                            String defaultDeviceUuid = dto.getDefaultDevice();
                            // Stored before initRecordDataType runs, because that method reads it.
                            AppState.deviceNum = dto.getDeviceNum();
                            if (TextUtils.isEmpty(defaultDeviceUuid)) {
                                // With no default device the lock stays hidden. mIsUse and
                                // mDefence keep their last values here.
                                mHasDefault = false;
                            } else {
                                mHasDefault = true;
                                // The default device becomes the current IMEI and is bound to the
                                // signed-in user.
                                AppState.currentImei = defaultDeviceUuid;
                                TransportManager.getInstance().bindDevice(AppState.getInstance().getUserId(), defaultDeviceUuid);
                                mIsUse = dto.getIsUser() == 1;
                                // The lock counts as on only when the device is in use: isUser 1
                                // with defense 1 gives true, while isUser 0 with defense 1 gives
                                // false.
                                mDefence = mIsUse && dto.getDefense() == 1;
                            }
                            // Runs after the flags above are set, because switchToBikeRecord reads
                            // them to decide on the lock.
                            initRecordDataType();
                            notifyUI(AppState.recordDataType);

                            SummaryDataFragment summaryDataFragment = (SummaryDataFragment) mData.get(0);
                            // Index 0 must be the SummaryDataFragment; only it receives the cover
                            // text.
                            summaryDataFragment.setMaxim(dto.getCoverText());
                        }
                    }

                    @Override
                    public void handleError(ErrorCode error) {
                        defaultHandleError(error, request.getErrorRes());
                    }
                });
    }

    /**
     * Picks the record mode from the device count. With zero devices it shows phone mode and, if
     * the mode was BIKE or NONE, sets and saves PHONE. With devices, NONE becomes BIKE and is
     * saved, while a stored BIKE or PHONE is kept. For example, deviceNum 2 with NONE gives bike
     * mode, and deviceNum 0 with BIKE gives phone mode. Only zero counts as having no device.
     */
    private void initRecordDataType() {
        if (AppState.deviceNum == 0) {
            if (AppState.recordDataType == RecordDataType.BIKE || AppState.recordDataType == RecordDataType.NONE) {
                switchToPhoneRecord();
                mSharePre.saveRecordDataType(RecordDataType.PHONE);
                AppState.recordDataType = RecordDataType.PHONE;
            } else {
                switchToPhoneRecord();
            }
        } else {
            if (AppState.recordDataType == RecordDataType.NONE) {
                switchToBikeRecord();
                mSharePre.saveRecordDataType(RecordDataType.BIKE);
                AppState.recordDataType = RecordDataType.BIKE;
            } else if (AppState.recordDataType == RecordDataType.BIKE) {
                switchToBikeRecord();
            } else {
                switchToPhoneRecord();
            }
        }
    }

    /**
     * Sends the bike-side HomeData to each child; it is null before the first successful fetch.
     */
    private void notifyData() {
        for (Fragment f : mData) {
            ((BaseDataFragment) f).notifyData(mBikeDataToday);
        }
    }

    private void notifyGpsData(HomeData data) {
        for (Fragment f : mData) {
            // The status is checked per child, but under STATE_STOP every child gets
            // mPhoneDataToday and the argument is ignored; reset relies on this after it sets
            // STATE_STOP.
            if (AppState.gpsRecordStatus == GpsRecordStatus.STATE_STOP) {
                ((BaseDataFragment) f).notifyGpsData(mPhoneDataToday);
            } else {
                ((BaseDataFragment) f).notifyGpsData(data);
            }
        }
    }

    /**
     * Tells each child which record mode to lay out for.
     */
    private void notifyUI(RecordDataType type) {
        for (Fragment f : mData) {
            ((BaseDataFragment) f).notifyUI(type);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_layout:
                // The control stays disabled until the request's success or error callback
                // re-enables it, so a second tap cannot send another request in the meantime.
                mLockLayout.setEnabled(false);
                if (mDefence) {
                    uMengEvent("Ride_Lock_OFF");
                    deleteDefence();
                } else {
                    uMengEvent("Ride_Lock_ON");
                    defence();
                }
                break;
            case R.id.ride_start_iv:
                uMengEvent("Ride_Mob_Start");
                // Without GPS on, judgeGpsStatus shows a dialog and nothing starts; the user has
                // to tap start again after turning GPS on.
                boolean hasOpenGPS = judgeGpsStatus();
                if (hasOpenGPS) {
                    // Start order: launch the recorder service, swap the start group for the
                    // pause/stop group, set STATE_RECORDING, subscribe msgObserver, then start the
                    // ticker through child 0.
                    Intent intent = new Intent(mWeakActivity.get(), GpsRecorderService.class);
                    mWeakActivity.get().startService(intent);
                    mStartLayout.setVisibility(View.GONE);
                    mPauseStopLayout.setVisibility(View.VISIBLE);
                    AppState.gpsRecordStatus = GpsRecordStatus.STATE_RECORDING;
                    register();
                    startCount();
                }

                break;

            case R.id.ride_pause_layout:
                uMengEvent("Ride_Mob_Pause");
                // One button toggles: while recording it pauses, and in any other status it
                // resumes.
                if (AppState.gpsRecordStatus == GpsRecordStatus.STATE_RECORDING) {
                    pauseRecord();
                } else {
                    resumeRecording();
                }
                break;
            case R.id.ride_stop_layout:
                uMengEvent("Ride_Mob_End");
                showStopDialog();
                break;
            case R.id.switch_imageview:
                // The mode cannot change during a ride, recording or paused; the tip offers to end
                // the ride instead.
                if (AppState.gpsRecordStatus == GpsRecordStatus.STATE_RECORDING || AppState.gpsRecordStatus == GpsRecordStatus.PAUSE) {
                    showRecordingTip();
                } else {
                    switchRecordType();
                }
                break;
            case R.id.share_timeline_imageview:
                // The timeline event is logged only in phone mode on page 0.
                if (AppState.recordDataType != RecordDataType.BIKE && mPicAndTxt) {
                    uMengEvent("share_to_wx_group_Ride_Home_Mob_Share_left");
                }
                // A progress dialog is shown before WeChatService is asked to share;
                // mShareListener's onFinished dismisses it.
                mPopupWindow.dismiss();
                showDialog();
                mWeChatService.setShareTypeTimeLine();
                mWeChatService.checkSupport();
                break;
            case R.id.share_weibo_imageview:
                if (AppState.recordDataType == RecordDataType.BIKE) {
                    if (mPicAndTxt) {
                        uMengEvent("share_to_weibo_Ride_Home_Bike_Share_left");
                    } else {
                        uMengEvent("Ride_Home_Bike_Share_right");
                    }
                } else {
                    if (mPicAndTxt) {
                        uMengEvent("share_to_weibo_Ride_Home_Mob_Share_left");
                    } else {
                        uMengEvent("Ride_Home_Bike_Share_right");
                    }
                }
                // Registers the Weibo receiver at most once per fragment; onDestroy undoes it.
                if (!mWbRegister) {
                    registerWbReceiver();
                    mWbRegister = true;
                }
                mPopupWindow.dismiss();
                shareToWeibo();
                break;
            case R.id.share_friend_imageview:
                if (AppState.recordDataType == RecordDataType.BIKE) {
                    if (mPicAndTxt) {
                        uMengEvent("share_to_wx_friend_Ride_Home_Bike_Share_left");
                    } else {
                        uMengEvent("Ride_Home_Bike_Share_right");
                    }
                } else {
                    if (mPicAndTxt) {
                        uMengEvent("share_to_wx_friend_Ride_Home_Mob_Share_left");
                    } else {
                        uMengEvent("Ride_Home_Bike_Share_right");
                    }
                }
                mPopupWindow.dismiss();
                showDialog();
                mWeChatService.setShareTypeToFriend();
                mWeChatService.checkSupport();
                break;
            case R.id.save_layout:
                if (AppState.recordDataType == RecordDataType.BIKE) {
                    if (mPicAndTxt) {
                        uMengEvent("share_to_save_Ride_Home_Bike_Share_left");
                    }
                } else {
                    if (mPicAndTxt) {
                        uMengEvent("share_to_save_Ride_Home_Mob_Share_left");
                    }
                }
                mPopupWindow.dismiss();
                // Controls are hidden only for the capture, so the saved image shows just the ride
                // data; they are restored right after.
                gone();
                ScreenshotHelper.captureAndSave(mEntireLayout, mWeakActivity.get());
                visible();
                DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
                dialogBuilder.setToastStyle(ToastStyle.SUCCESS);
                dialogBuilder.setMessage(mWeakActivity.get().getResources().getString(R.string.save_success));
                dialogBuilder.build().show();
                break;
        }
    }

    /**
     * Returns true only if GPS is already on. Otherwise it shows a non-cancelable dialog whose
     * confirm button calls GpsUtils.openGPS, and returns false whichever button is chosen.
     */
    private boolean judgeGpsStatus() {
        boolean openGPS = false;
        if (GpsUtils.isOPen(mWeakActivity.get())) {
            openGPS = true;
        } else {
            DialogBuilder dialogBuilder = new DialogBuilder(mWeakActivity.get());
            dialogBuilder.setButtonTextIds(new int[]{R.string.cancel, R.string.sure});
            dialogBuilder.setButtonTexts(new String[]{getResources().getString(R.string.cancel), getResources().getString(R.string.sure)});
            dialogBuilder.setButtonListener(R.string.sure, new DialogBuilder.OnButtonClickListener() {
                @Override
                public void onClick() {
                    GpsUtils.openGPS(mWeakActivity.get());
                }
            });
            dialogBuilder.setMessage(getResources().getString(R.string.open_gps_tips));
            dialogBuilder.setStyle(3);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(getResources().getString(R.string.gps_title));
            dialogBuilder.build().show();
        }
        return openGPS;
    }

    /**
     * Captures mEntireLayout with the controls hidden and saves it under the name share; the
     * controls come back before returning.
     */
    private Bitmap getShareBitmap() {
        gone();
        Bitmap bitmap = ScreenshotHelper.capture(mEntireLayout);
        ScreenshotHelper.saveBitmap(bitmap, "share", mWeakActivity.get());
        visible();
        return bitmap;
    }

    /**
     * Undoes gone(). It picks the same control group from the record mode and GPS status, so both
     * must be unchanged between the two calls, or a different group is shown.
     */
    private void visible() {
        mIndicatorLayout.setVisibility(View.VISIBLE);
        mTopTitleView.setVisibility(View.VISIBLE);
        mSwitchImg.setVisibility(View.VISIBLE);
        mDataSourceTv.setVisibility(View.VISIBLE);
        if (AppState.recordDataType == RecordDataType.BIKE) {
            mLockLayout.setVisibility(View.VISIBLE);
        } else {
            if (AppState.gpsRecordStatus == GpsRecordStatus.STATE_STOP) {
                mStartLayout.setVisibility(View.VISIBLE);
            } else {
                mPauseStopLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the title, indicator, switch and source tip, plus the lock in bike mode, or the start
     * or pause/stop group in phone mode depending on status.
     */
    private void gone() {
        mIndicatorLayout.setVisibility(View.GONE);
        mTopTitleView.setVisibility(View.GONE);
        mSwitchImg.setVisibility(View.GONE);
        mDataSourceTv.setVisibility(View.GONE);
        if (AppState.recordDataType == RecordDataType.BIKE) {
            mLockLayout.setVisibility(View.GONE);
        } else {
            if (AppState.gpsRecordStatus == GpsRecordStatus.STATE_STOP) {
                mStartLayout.setVisibility(View.GONE);
            } else {
                mPauseStopLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets STATE_RECORDING before restarting child 0's count, makes sure the pause/stop group is
     * showing instead of start, and puts the pause icon back.
     */
    private void resumeRecording() {
        AppState.gpsRecordStatus = GpsRecordStatus.STATE_RECORDING;
        ((BaseDataFragment) mData.get(0)).start();
        if (mStartLayout.getVisibility() == View.VISIBLE) {
            mStartLayout.setVisibility(View.GONE);
        }
        if (mPauseStopLayout.getVisibility() == View.GONE) {
            mPauseStopLayout.setVisibility(View.VISIBLE);
        }
        mPauseImg.setImageResource(R.drawable.ride_pause);
    }

    /**
     * Pauses child 0's count, sets PAUSE and shows the start icon on the same button, which
     * onClick then treats as resume.
     */
    private void pauseRecord() {
        ((BaseDataFragment) mData.get(0)).pause();
        AppState.gpsRecordStatus = GpsRecordStatus.PAUSE;
        if (mStartLayout.getVisibility() == View.VISIBLE) {
            mStartLayout.setVisibility(View.GONE);
        }
        if (mPauseStopLayout.getVisibility() == View.GONE) {
            mPauseStopLayout.setVisibility(View.VISIBLE);
        }
        mPauseImg.setImageResource(R.drawable.ride_start);
    }

    /**
     * Offered when the user tries to switch mode during a ride; the end-ride button runs
     * endRecording, and cancel does nothing.
     */
    private void showRecordingTip() {
        DialogBuilder dialogBuilder = new DialogBuilder(mWeakActivity.get());
        dialogBuilder.setButtonTexts(new String[]{getResources().getString(R.string.cancel), getResources().getString(R.string.end_ride)});
        dialogBuilder.setButtonTextIds(new int[]{R.string.cancel, R.string.end_ride});
        dialogBuilder.setMessage(getResources().getString(R.string.switch_tips_in_recording));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setButtonListener(R.string.end_ride, new DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                endRecording();
            }
        });
        dialogBuilder.build().show();

    }

    /**
     * Bike to phone always switches and saves PHONE. Phone to bike needs at least one device; with
     * deviceNum 0 only the no-device tip appears and the mode stays PHONE. notifyUI runs in every
     * case with whatever mode results.
     */
    private void switchRecordType() {
        uMengEvent("Ride_switch");
        if (AppState.recordDataType == RecordDataType.BIKE) {
            uMengEvent("Ride_Switch_To_Mob");
            switchToPhoneRecord();
            mSharePre.saveRecordDataType(RecordDataType.PHONE);
            AppState.recordDataType = RecordDataType.PHONE;
        } else {
            uMengEvent("Ride_Switch_To_Bike");
            if (AppState.deviceNum == 0) {
                showNoDeviceTip();
            } else {
                switchToBikeRecord();
                mSharePre.saveRecordDataType(RecordDataType.BIKE);
                AppState.recordDataType = RecordDataType.BIKE;
            }
        }
        notifyUI(AppState.recordDataType);
    }

    private void showNoDeviceTip() {
        DialogBuilder dialogBuilder = new DialogBuilder(mWeakActivity.get());
        dialogBuilder.setButtonTexts(new String[]{getResources().getString(R.string.good), getResources().getString(R.string.add)});
        dialogBuilder.setButtonTextIds(new int[]{R.string.good, R.string.add});
        dialogBuilder.setMessage(getResources().getString(R.string.no_device_tips));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setButtonListener(R.string.add, new DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(mWeakActivity.get(), DeviceManageActivity.class);
                // Integer.parseInt throws NumberFormatException if the stored user id is not a
                // number.
                intent.putExtra("userId", Integer.parseInt(mSharePre.getUserId()));
                startActivityFromFragment(intent);
            }
        });
        dialogBuilder.build().show();
    }


    private void startCount() {
        ((BaseDataFragment) mData.get(0)).start();
    }

    private void stopCount() {
        ((BaseDataFragment) mData.get(0)).stop();
    }

    /**
     * Ticker callback: passes the elapsed seconds to every child.
     */
    @Override
    public void update(long seconds) {
        for (Fragment f : mData) {

            ((BaseDataFragment) f).update(seconds);
        }

    }

    /**
     * Non-cancelable confirm dialog; only its sure button ends the ride.
     */
    private void showStopDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(mWeakActivity.get());
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(getResources().getString(R.string.stop_tips));
        dialogBuilder.setButtonTextIds(new int[]{R.string.cancel, R.string.sure});
        dialogBuilder.setButtonTexts(new String[]{getResources().getString(R.string.cancel), getResources().getString(R.string.sure)});
        dialogBuilder.setButtonListener(R.string.sure, new DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                endRecording();
            }
        });
        dialogBuilder.build().show();
    }

    /**
     * Ends the phone ride. Short rides only show a notice, while longer ones open
     * RecordDoneActivity for the segment and start the upload. Both paths then stop the GPS
     * service, unsubscribe msgObserver, stop child 0's count and reset the controls. For example,
     * 15 m or exactly 20 m is discarded, and 20.5 m is saved.
     */
    private void endRecording() {
        // rides of 20 m or less are discarded instead of saved
        if (mTrackStas.distance <= 20.0F) {
            DialogBuilder2 dialogBuilder2 = new DialogBuilder2(mWeakActivity.get());
            // The 20 is formatted into the notice text and matches the threshold above.
            dialogBuilder2.setMessage(getResources().getString(R.string.give_up_save_tips, 20));
            dialogBuilder2.build().show();
        } else {
            Intent intent = new Intent(mWeakActivity.get(), RecordDoneActivity.class);
            intent.putExtra("segmentid", mTrackStas.segmentId);
            startActivity(intent);
            // The upload starts after the result screen has been launched.
            save();
        }
        mWeakActivity.get().stopService(new Intent(mWeakActivity.get(), GpsRecorderService.class));
        unregister();
        stopCount();
        reset();
    }

    private void save() {
        mBikeDataService.upLoadData();
    }

    /**
     * STATE_STOP is set first, so the notifyGpsData call below sends the children mPhoneDataToday.
     * The new segment keeps the next ride's end from reading this ride's distance or id.
     */
    private void reset() {
        AppState.gpsRecordStatus = GpsRecordStatus.STATE_STOP;
        mTrackStas = new TrackSegmentDto();
        mPauseStopLayout.setVisibility(View.GONE);
        mPauseImg.setImageResource(R.drawable.ride_pause);
        mStartLayout.setVisibility(View.VISIBLE);
        notifyGpsData(new HomeData());
    }

    /**
     * Turns the lock on with a DefenceAddRequest behind a progress dialog. Both callbacks dismiss
     * the dialog and re-enable the lock control that onClick disabled. Only success sets mDefence,
     * switches to the closed-lock icon and shows a toast.
     */
    private void defence() {
        showDialog();
        DefenceAddRequest request = new DefenceAddRequest();
        mCommonService.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener(mWeakFragment.get()) {

            @Override
            public void handleSuccess(Object o) {
                applyDefenceAdded((SimpleData) o);
            }

            public void applyDefenceAdded(SimpleData data) {
                dismissDialog();
                mLockLayout.setEnabled(true);
                uMengEvent("lock_lock");
                mLockImageview.setImageResource(R.drawable.ride_lock_close);
                mLockTextview.setText(getResources().getString(R.string.locked));
                mDefence = true;
                DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
                builder.setMessageRes(R.string.lock_suc);
                builder.setToastStyle(ToastStyle.SUCCESS);
                builder.build().show();
            }

            @Override
            public void handleError(ErrorCode error) {
                dismissDialog();
                mLockLayout.setEnabled(true);
                defaultHandleError(error, request.getErrorRes());
            }
        });
    }

    /**
     * Mirror of defence(): a DefenceDeleteRequest that, on success, clears mDefence and shows the
     * open-lock icon; errors leave mDefence as it was.
     */
    private void deleteDefence() {
        showDialog();
        DefenceDeleteRequest request = new DefenceDeleteRequest();
        mCommonService.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener(mWeakFragment.get()) {

            @Override
            public void handleSuccess(Object o) {
                applyDefenceDeleted((SimpleData) o);
            }

            public void applyDefenceDeleted(SimpleData data) {
                dismissDialog();
                mLockLayout.setEnabled(true);
                uMengEvent("lock_unlock");
                mLockImageview.setImageResource(R.drawable.ride_lock_open);
                mLockTextview.setText(getResources().getString(R.string.lock));
                mDefence = false;
                DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
                builder.setMessageRes(R.string.unlock_suc);
                builder.setToastStyle(ToastStyle.SUCCESS);
                builder.build().show();

            }

            @Override
            public void handleError(ErrorCode error) {
                dismissDialog();
                mLockLayout.setEnabled(true);
                defaultHandleError(error, request.getErrorRes());
            }
        });
    }

    /**
     * Hides the phone start and pause/stop groups. The lock shows only with a default device that
     * is in use, with its icon and text taken from mDefence; for example, mHasDefault true but
     * mIsUse false hides it. Ends by pushing the bike data to the children.
     */
    private void switchToBikeRecord() {
        mSwitchImg.setImageResource(R.drawable.ride_switch_bike);
        mStartLayout.setVisibility(View.GONE);
        mPauseStopLayout.setVisibility(View.GONE);
        mDataSourceTv.setText(getResources().getString(R.string.data_source_bike));
        if (mHasDefault) {
            if (mIsUse) {
                mLockLayout.setVisibility(View.VISIBLE);
                if (mDefence) {
                    mLockImageview.setImageResource(R.drawable.ride_lock_close);
                    mLockTextview.setText(getResources().getString(R.string.locked));
                } else {
                    mLockImageview.setImageResource(R.drawable.ride_lock_open);
                    mLockTextview.setText(getResources().getString(R.string.lock));

                }
            } else {
                mLockLayout.setVisibility(View.GONE);
            }
        } else {
            mLockLayout.setVisibility(View.GONE);
        }

        notifyData();
    }

    /**
     * The lock is hidden and the start button shown only when no ride is in progress; during a
     * ride the current controls are left alone. The children then get mPhoneDataToday whatever the
     * status.
     */
    private void switchToPhoneRecord() {
        mSwitchImg.setImageResource(R.drawable.ride_switch_mob);
        if (AppState.gpsRecordStatus == GpsRecordStatus.STATE_STOP) {
            mLockLayout.setVisibility(View.GONE);
            mStartLayout.setVisibility(View.VISIBLE);
        }
        mDataSourceTv.setText(getResources().getString(R.string.data_source_phone));
        notifyGpsData(mPhoneDataToday);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is the summary page and any other position is the detail page; mPicAndTxt follows
        // this for the share events.
        if (position == 0) {
            if (AppState.recordDataType == RecordDataType.PHONE) {
                uMengEvent("Ride_Home_Mob_Right_View");
            }
            mPicAndTxt = true;
            switchToSummaryPage();
        } else {
            if (AppState.recordDataType == RecordDataType.BIKE) {
                uMengEvent("Ride_Home_Bike_Right_View");
            }
            mPicAndTxt = false;
            switchToDetailPage();
        }
    }

    /**
     * The summary background comes from AppState, with the mask off and the first indicator
     * selected.
     */
    private void switchToSummaryPage() {
        mAdvImg.setImageBitmap(AppState.getSummaryBgBitmap());
        mMaskView.setVisibility(View.GONE);
        mIndicator1.setBackgroundDrawable(getResources().getDrawable(R.drawable.indicator_select_bg));
        mIndicator2.setBackgroundDrawable(getResources().getDrawable(R.drawable.indicator_normal_bg));
    }

    /**
     * The detail background comes from AppState, with the mask on and the second indicator
     * selected.
     */
    private void switchToDetailPage() {
        mAdvImg.setImageBitmap(AppState.getDetailBgBitmap());
        mMaskView.setVisibility(View.VISIBLE);
        mIndicator1.setBackgroundDrawable(getResources().getDrawable(R.drawable.indicator_normal_bg));
        mIndicator2.setBackgroundDrawable(getResources().getDrawable(R.drawable.indicator_select_bg));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Public hooks that route to the same pause and resume paths as the button.
     */
    public void pause() {
        pauseRecord();
    }

    public void stop() {
    }

    public void resume() {
        resumeRecording();
    }

    /**
     * With zero speed during STATE_RECORDING, pauses only when the ticker reads exactly 10 seconds
     * or a multiple of 5 above 10: 10, 15 and 20 pause, while 7 and 13 do not. With nonzero speed,
     * resumes only if the status is PAUSE. Zero speed while already paused changes nothing.
     */
    @Override
    public void autoPause() {
        if (mTrackStas.getCurrentSpeed() == 0) {
            if ((GpsUtils.getSeconds(mTicker.value) == 10l || ((GpsUtils.getSeconds(mTicker.value) > 10l) && GpsUtils.getSeconds(mTicker.value) % 5l == 0)) && AppState.gpsRecordStatus == GpsRecordStatus.STATE_RECORDING) {
                pause();
            }
        } else {
            if (AppState.gpsRecordStatus == GpsRecordStatus.PAUSE) {
                resume();
            }
        }
    }


    /**
     * Share-flow callbacks for WeChatService. Types 1 and 2 each hide the controls, capture and
     * save mEntireLayout, share it with false or true respectively, and restore the controls; any
     * other type does nothing.
     */
    private IShareListener mShareListener = new IShareListener() {
        @Override
        public void onStart(int shareType) {
            if (shareType == 1) {
                gone();
                mWeChatService.shareImg(ScreenshotHelper.captureAndSave(mEntireLayout, mWeakActivity.get()), false);
                visible();
            } else if (shareType == 2) {
                gone();
                mWeChatService.shareImg(ScreenshotHelper.captureAndSave(mEntireLayout, mWeakActivity.get()), true);
                visible();
            }
        }

        @Override
        public void onFinished(int shareResp) {
            // Closes the progress dialog that onClick opened before sharing.
            dismissDialog();
        }
    };

    /**
     * Fires when the share-result URI registered in initData changes; the work is posted to the UI
     * thread because it shows a toast.
     */
    ContentObserver mShareContentObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            ((BaseActivity) mWeakActivity.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) mWeakActivity.get()).dismiss700IconDialog();
                    DialogBuilder2 dialogBuilder2 = new DialogBuilder2(mWeakActivity.get());
                    // A code of -2 shows the cancelled toast, 0 the success toast, and any other
                    // code the failed toast.
                    switch (WeChatService.shareRespCode) {
                        case -2:
                            dialogBuilder2.setToastStyle(ToastStyle.ERROR);
                            dialogBuilder2.setMessageRes(R.string.share_cancel);
                            break;
                        case 0:
                            dialogBuilder2.setToastStyle(ToastStyle.SUCCESS);
                            dialogBuilder2.setMessageRes(R.string.share_success);
                            break;
                        default:
                            dialogBuilder2.setToastStyle(ToastStyle.ERROR);
                            dialogBuilder2.setMessageRes(R.string.share_failed);
                            break;
                    }
                    dialogBuilder2.build().show();
                }
            });
        }
    };

    @Override
    public void refreshPage() {
        // A page refresh just refetches the home data.
        fetchData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; the Weibo receiver is unregistered only if
        // onClick registered it.
        mWeakActivity.get().getContentResolver().unregisterContentObserver(mShareContentObserver);
        if (mWbRegister) {
            unRegisterWbReceiver();
            mWbRegister = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches once when onStop set the flag, then clears it so later resumes skip the fetch.
        if (AppState.needRefresh) {
            fetchData();
            AppState.needRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets needRefresh to true when AppUtils.isAppInForeground reports false at stop time,
        // which makes the next onResume refetch.
        AppState.needRefresh = !AppUtils.isAppInForeground(mWeakActivity.get());
    }
}
