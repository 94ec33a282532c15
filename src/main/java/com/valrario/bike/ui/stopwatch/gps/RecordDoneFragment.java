/*
 * Shows the summary of a finished ride: statistics text views and a route on BikeMapView, plus a
 * share popup that sends an image to WeChat friends, the WeChat timeline or Weibo, or saves it to
 * the gallery. Data comes in one of two ways. With a "segmentid" argument, both statistics and
 * spots are read from the local track tables. Otherwise a BikeSegment and a "day" string are used,
 * and spots come from the local tables or from BikeDataService.fetchSpot. Every shared or saved
 * image is built in one of two ways, chosen by mMapVisible: a map screenshot with the lower stats
 * panel and a logo composed onto it, or a capture of the whole layout. gone() hides the title
 * controls before each capture and visible() restores them. WeChat sharing is split: share()
 * prepares WeChatService, and the onStart and onFinished callbacks do the capture and the cleanup.
 */
package com.valrario.bike.ui.stopwatch.gps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapScreenShotListener;
import com.amap.api.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.ScreenshotHelper;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.component.view.map.BikeMapView;
import com.valrario.bike.component.view.text.CondTextView;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.service.gps.data.TrackSegmentDao;
import com.valrario.bike.service.gps.data.TrackSegmentDto;
import com.valrario.bike.service.gps.data.TrackSpotDao;
import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.service.gps.utils.GpsUtils;
import com.valrario.bike.service.gps.utils.Point;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.ShareToType;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.transport.http.model.request.bike.data.SpotsRequest;
import com.valrario.bike.transport.http.model.request.mine.DataComplainRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;
import com.valrario.bike.ui.main.WeiboShareActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Acts as the click handler for the capture and full-screen buttons and the share popup buttons.
 * It is also the map's load listener and the WeChat share listener.
 */
public class RecordDoneFragment extends BaseHttpFragment implements
		OnClickListener, BikeMapView.MapLoadedListener, IShareListener {

	/**
	 * Request code for the multi-image picker. In onActivityResult only the first selected path is
	 * passed on to AppUtils.startCrop.
	 */
	private static final int REQUEST_IMAGE = 2;

	/**
	 * mEntireLayout is the whole card, captured for no-map shares and used for the output height.
	 * mDownLayout is the stats panel pasted under the map screenshot by composeBitmap.
	 */
	private LinearLayout mEntireLayout, mDownLayout, mCaptureLayout,
			mFullLayout;
	private CondTextView mDistanceTv, mTimeTv, mAvgSpeedTV, mCalorieTv;
	private BikeMapView mMapView;
	private AMap mAMap;
	/**
	 * Toggled by the full_layout button; true means the stats panel, the capture button and the
	 * title controls are hidden.
	 */
	private boolean mIsFull;
	/**
	 * mWxRegister and mWbRegister make each share observer register at most once. onDestroy
	 * unregisters only the ones that were registered.
	 */
	private boolean mWxRegister;
	private boolean mWbRegister;
	private TextView mIntervalTv;
	private TextView mBikeName;
	private ImageView mSharebg, mPastImg;
	private TextView mPastTips, mFastestTips;
	/**
	 * Starts true and becomes false once a background image comes back in the 103 branch of
	 * onActivityResult. Nothing in this class sets it back to true. It selects between the
	 * map-screenshot path and the layout-capture path for every share and save.
	 */
	private boolean mMapVisible = true;
	private WeChatService mWeChatService;
	/**
	 * Written by buildBitmapToFile just before shareImgToWX reads it.
	 */
	private String mImgFilePath;
	private RelativeLayout mBottomLayout;
	/**
	 * A new popup is created by showShareWindow each time it opens. Share and save handlers
	 * dismiss it, which is fine because their buttons live inside it.
	 */
	private PopupWindow mSharePopup;
	/**
	 * Read inside the asynchronous map screenshot callback of shareWithMap to choose saving over
	 * sharing. It is reset to false after the save.
	 */
	private boolean mSaveToLoacl;
	/**
	 * Both heights are measured once by mOnGlobalLayoutListener; 0 means not measured yet.
	 * composeBitmap and drawLogoOnBitmap use them as bitmap sizes and offsets, so they must be set
	 * before any share.
	 */
	private int mEntireHeight, mDownHeight;

	/**
	 * The DAOs, mSpots and mTrackStas serve the local-track path. mSegment and mDay hold the
	 * arguments of the server-segment path.
	 */
	private TrackSegmentDao mSegmentDao;
	private TrackSpotDao mSpotDao;
	private List<TrackSpotDto> mSpots;
	private TrackSegmentDto mTrackStas;
	private BikeSegment mSegment;
	private String mDay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init receives savedInstanceState so the map view can restore its state. The later
		// lifecycle calls are forwarded in onResume, onPause and onDestroy.
		mRootView = inflater.inflate(R.layout.record_done_layout_fragment,
				container, false);
		mMapView = (BikeMapView) mRootView.findViewById(R.id.map_view);
		mMapView.init(savedInstanceState);
		return mRootView;
	}

	@Override
	protected void initView() {

		mEntireLayout = (LinearLayout) mRootView
				.findViewById(R.id.entire_layout);
		// Drawing cache is enabled on both layouts that ScreenshotHelper.captureView turns into
		// bitmaps.
		mEntireLayout.setDrawingCacheEnabled(true);
		mEntireLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				mOnGlobalLayoutListener);

		mDownLayout = (LinearLayout) mRootView.findViewById(R.id.down_layout);
		mDownLayout.setDrawingCacheEnabled(true);
		mSharebg = (ImageView) mRootView.findViewById(R.id.share_bg_imageview);
		mCaptureLayout = (LinearLayout) mRootView
				.findViewById(R.id.capture_layout);
		mFullLayout = (LinearLayout) mRootView.findViewById(R.id.full_layout);
		mCaptureLayout.setOnClickListener(this);
		mFullLayout.setOnClickListener(this);
		mDistanceTv = (CondTextView) mRootView
				.findViewById(R.id.distance_textview);
		mTimeTv = (CondTextView) mRootView.findViewById(R.id.subtitle_textview);
		mAvgSpeedTV = (CondTextView) mRootView
				.findViewById(R.id.avgSpeed_textview);
		mCalorieTv = (CondTextView) mRootView
				.findViewById(R.id.calorie_textview);
		mIntervalTv = (TextView) mRootView.findViewById(R.id.interval_textview);
		mBikeName = (TextView) mRootView.findViewById(R.id.bike_name_textview);
		mPastImg = (ImageView) mRootView.findViewById(R.id.past_imageview);
		mPastTips = (TextView) mRootView.findViewById(R.id.past_tips_textview);
		// Placeholder text; initStatistics or initSegmentInfo overwrites it with distance-based
		// tips.
		mPastTips.setText(String.format(
				getResources().getString(R.string.past_tips), "10%"));
		mFastestTips = (TextView) mRootView
				.findViewById(R.id.fastest_tips_textview);
		mBottomLayout = (RelativeLayout) mRootView
				.findViewById(R.id.bottom_layout);
		// The title's right button is the only entry point to the share popup.
		mTopTitleView.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareWindow();
			}
		});

		mTopTitleView.setDivideGone();

	}

	/**
	 * Records both heights the first time a layout pass gives mEntireLayout a nonzero height, then
	 * removes itself. While the height is still 0 it stays attached and tries again on the next
	 * pass.
	 */
	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if (mEntireHeight == 0) {
				mEntireHeight = mEntireLayout.getHeight();
				mDownHeight = mDownLayout.getHeight();

				mEntireLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
						mOnGlobalLayoutListener);
			}

		}
	};

	/**
	 * Precondition: getArguments() is not null, since arguments is dereferenced without a check.
	 */
	@Override
	protected void initData() {
		mMapView.setActivity(mWeakActivity.get());
		mMapView.setIMapLoaded(this);
		mAMap = mMapView.getAMap();

		mSegmentDao = PersistenceManager.getInstance().getDao(
				TrackSegmentDto.class);
		mSpotDao = PersistenceManager.getInstance().getDao(TrackSpotDto.class);

		Bundle arguments = getArguments();
		// A "segmentid" other than -1 selects the local path; any other value falls through to the
		// "day" plus "segment" path.
		long segmentId = arguments.getLong("segmentid", -1);
		if (segmentId != -1) {
			mTrackStas = mSegmentDao.getTrackBySegmentId(segmentId);
			mSpots = mSpotDao.getTrackPointsBySegmentId(segmentId);
			// Runs even when mSpots is null, but it needs mTrackStas to be non-null. The route is
			// drawn only when spots exist.
			initStatistics();
			if (mSpots != null) {
				initMapShow();
			}
			return;
		}

		mDay = arguments.getString("day");
		mSegment = (BikeSegment) arguments.getSerializable("segment");
		
		initSegmentInfo();
		// For "gps" segments the local segment id is a timestamp in seconds, parsed from mDay, a
		// space and the segment key. That id is used for both the segment and its spots.
		if (mSegment.getEsn().equals("gps")) {
			long timeStamp = GpsUtils.dateStringToLongInSeconds(mDay + " " + mSegment.getKey());
			mTrackStas = mSegmentDao.getTrackBySegmentId(timeStamp);
			// If a local segment row exists but has no spots, nothing is drawn and no fetch is
			// made. Only a missing row triggers fetchSpots.
			if (mTrackStas != null) {
				mSpots = mSpotDao.getTrackPointsBySegmentId(timeStamp);
				if (mSpots != null && mSpots.size() > 0) {
					initMapShow();
				}
			} else {
				fetchSpots();
			}
			
			return;
		} 
		
		// Segments with any other esn always load their route from the server.
		fetchSpots();
	}

	/**
	 * 拉取轨迹点
	 */
	private void fetchSpots() {
		// The request is built from the segment key, its begin and end times, mDay, and the esn
		// passed as imei. handleSuccess expects the result to be a LinkedList<LatLng> and hands it
		// straight to the map.
		SpotsRequest request = new SpotsRequest();

		request.setStartTime(mSegment.getKey());
		request.setBegin(mSegment.getStartTime());
		request.setEnd(mSegment.getEndTime());
		request.setDate(mDay);
		request.setImei(mSegment.getEsn());

		ServiceManager.getInstance().getService(BikeDataService.class)
				.fetchSpot(request, new UICallbackListener(this) {
					@Override
					public void handleSuccess(Object data) {
						showSpots((LinkedList<LatLng>) data);
					}

					@Override
					public void handleError(ErrorCode errorCode) {
						defaultHandleError(errorCode);
					}

					public void showSpots(LinkedList<LatLng> list) {
						mMapView.setLatlngList(list);
						mMapView.startDrawing();
					}
				});
	}

	/**
	 * Fills the card from a locally stored track. Distance is divided by 1000 before choosing the
	 * picture and tips, while initSegmentInfo passes the segment's distance without scaling.
	 */
	private void initStatistics() {
		mDistanceTv.setText(mTrackStas.getTotalDistanceStr());
		mTimeTv.setText(mTrackStas.getTimeLen());
		mAvgSpeedTV.setText(mTrackStas.getAvgSpeedStr());
		mCalorieTv.setText(mTrackStas.getCalStr());

		mIntervalTv.setText(GpsUtils.dateToMonthDay(mTrackStas.date));
		mBikeName.setText(getResources().getString(R.string.my_bike));

		mPastImg.setImageResource(GpsUtils
				.getDrawableByDistance(mTrackStas.distance / 1000));
		mPastTips.setText(GpsUtils.getPastTipsByDistance(
				mTrackStas.distance / 1000, mWeakActivity.get()));
		mFastestTips.setText(String.format(
				getResources().getString(R.string.fastest_tips),
				mTrackStas.getMaxSpeedStr() + "km/h"));
	}

	/**
	 * Fills the card from a server segment. Float.parseFloat throws NumberFormatException when
	 * getDistance() is not numeric, so that string must hold a plain number.
	 */
	private void initSegmentInfo() {
		mDistanceTv.setText(mSegment.getDistance());
		mTimeTv.setText(GpsUtils.FormatMiss(mSegment.getTimeLen()));
		mAvgSpeedTV.setText(mSegment.getAvgSpeed());
		mCalorieTv.setText(mSegment.getCalori());

		mIntervalTv.setText(GpsUtils.dateToMonthDay(mDay));
		mBikeName
				.setText(TextUtils.isEmpty(mSegment.getNickname())
						? getResources().getString(R.string.my_bike) : mSegment
						.getNickname());

		mPastImg.setImageResource(GpsUtils.getDrawableByDistance(Float
				.parseFloat(mSegment.getDistance())));
		mPastTips.setText(GpsUtils.getPastTipsByDistance(
				Float.parseFloat(mSegment.getDistance()), mWeakActivity.get()));
		mFastestTips.setText(String.format(
				getResources().getString(R.string.fastest_tips),
				mSegment.getMaxSpeed() + "km/h"));

		// An isValid of 0 turns the title into an underlined, padded label with a background.
		// Tapping it opens the appeal dialog.
		if (0 == mSegment.getIsValid()) {
			mTopTitleView.setTitle(Html.fromHtml("<u>"
					+ getResources().getString(R.string.abnormal_data) + "</u>"));
			mTopTitleView.setTitleBg(R.drawable.title_bg_shape);
			mTopTitleView.setTitleSize(12);
			mTopTitleView.setTitleStyle(0);
			mTopTitleView.setTvTitlePadding(getResources().getDimensionPixelSize(R.dimen.tv_title_left_right_padding), 
					getResources().getDimensionPixelSize(R.dimen.tv_title_top_donw_padding));
			mTopTitleView.setTitleOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAppeal();
				}
			});
		}
	}

	/**
	 * The dialog cannot be dismissed by back or by touching outside. Only the appeal button has a
	 * listener, and it starts appeal().
	 */
	private void showAppeal() {
		DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
		builder.setTitle(getResources().getString(R.string.appeal_caution));
		builder.setCancelable(false);
		builder.setContent(getResources().getString(R.string.appeal_tips));
		builder.setButtons(new int[] { R.string.cancel, R.string.appeal });
		builder.setButtonTexts(new String[] {
				getResources().getString(R.string.cancel),
				getResources().getString(R.string.appeal) });
		builder.setButtonListener(R.string.appeal,
				new DialogBuilder.OnButtonClickListener() {

					@Override
					public void onClick() {
						appeal();
					}

				});
		builder.build().show();
	}

	/**
	 * Sends the segment's start time and esn as a complaint. Success shows a success toast, and
	 * errors use the request's own error resource.
	 */
	private void appeal() {
		final DataComplainRequest request = new DataComplainRequest();
		request.setStartTime(mSegment.getStartTime());
		request.setEsn(mSegment.getEsn());
		mCommonService
				.excute(request, new TypeToken<SimpleData>() {
				}, new UICallbackListener(mWeakActivity.get()) {

					@Override
					public void handleSuccess(Object data) {
						showAppealSuccess((SimpleData) data);
					}

					@Override
					public void handleError(ErrorCode errorCode) {
						defaultHandleError(errorCode, request.getErrorRes());
					}

					public void showAppealSuccess(SimpleData data) {
						DialogBuilder2 dialog = new DialogBuilder2(
								mWeakActivity.get());
						dialog.setStyle(ToastStyle.SUCCESS);
						dialog.setMessage(R.string.appeal_success);
						dialog.build().show();
					}

				});
	}

	/**
	 * Each stored spot's original longitude and latitude goes through GpsUtils.correctionLatLng
	 * before becoming a LatLng, and the order of spots is kept. An empty mSpots list still sets an
	 * empty route and calls startDrawing.
	 */
	private void initMapShow() {
		LinkedList<LatLng> latLngs = new LinkedList<LatLng>();
		for (TrackSpotDto point : mSpots) {
			Point pointt = new Point();
			pointt.setLon(point.oriLng);
			pointt.setLat(point.oriLat);

			pointt = GpsUtils.correctionLatLng(pointt);

			LatLng latLng = new LatLng(pointt.getLat(), pointt.getLon());
			latLngs.add(latLng);
		}
		mMapView.setLatlngList(latLngs);
		mMapView.startDrawing();
	}

	/**
	 * Called through the MapLoadedListener registered in initData; it draws again with whatever
	 * route list was last set.
	 */
	@Override
	public void startDrawing() {
		mMapView.startDrawing();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();

		if (mWxRegister) {
			unregisterWxShareObserver();
		}

		if (mWbRegister) {
			unRegisterWbReceiver();
		}
	}

	/**
	 * Popup buttons log a uMengEvent name that depends on mMapVisible, register their observer on
	 * first use, then share.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.capture_layout:
				selectPic();
				break;
			case R.id.full_layout:
				// Full-screen mode hides the stats panel, the capture button and the title's back
				// and right controls. The second tap restores them.
				if (!mIsFull) {
					mDownLayout.setVisibility(View.GONE);
					mIsFull = true;
					mCaptureLayout.setVisibility(View.GONE);
					mTopTitleView.setBackVisible(false);
					mTopTitleView.setRightLayoutGone();
				} else {
					mDownLayout.setVisibility(View.VISIBLE);
					mIsFull = false;
					mCaptureLayout.setVisibility(View.VISIBLE);
					mTopTitleView.setBackVisible(true);
					mTopTitleView.setRightLayoutVisible();
				}
				break;
			case R.id.share_friend_imageview:
				if (mMapVisible) {
					uMengEvent("share_to_wx_friend_ride_route_share_map");
				} else {
					uMengEvent("share_to_wx_friend_ride_route_share_img");
				}
	
				if (!mWxRegister) {
					registerWxShareObserver();
					mWxRegister = true;
				}
	
				share(ShareToType.WECHATFRIENDS);
				break;
			case R.id.share_timeline_imageview:
				if (mMapVisible) {
					uMengEvent("share_to_wx_group_ride_route_share_map");
				} else {
					uMengEvent("share_to_wx_group_ride_route_share_img");
				}
				if (!mWxRegister) {
					registerWxShareObserver();
					mWxRegister = true;
				}
	
				share(ShareToType.WECHATTIMELINE);
	
				break;
			case R.id.share_weibo_imageview:
				if (mMapVisible) {
					uMengEvent("share_to_weibo_ride_route_share_map");
				} else {
					uMengEvent("share_to_weibo_ride_route_share_img");
				}
				if (!mWbRegister) {
					registerWbReceiver();
					mWbRegister = true;
				}
	
				shareToWeibo();
				break;
			case R.id.save_layout:
				if (mMapVisible) {
					uMengEvent("share_to_save_ride_route_share_map");
				} else {
					uMengEvent("share_to_save_ride_route_share_img");
				}
	
				// gone() runs before any capture so that the title controls do not appear in the
				// saved image.
				mSharePopup.dismiss();
				gone();
	
				if (mMapVisible) {
					mSaveToLoacl = true;
					// Saving with the map is asynchronous: mSaveToLoacl makes the screenshot
					// callback save instead of share. Type 0 matches neither WeChat branch there.
					shareWithMap(0);
				} else {
					// Without the map the capture is synchronous, so controls are restored and
					// success is shown right away.
					ScreenshotHelper.saveViewToGallery(mEntireLayout,
							mWeakActivity.get());
					visible();
					saveSuccess();
				}
				break;
		}
	}

	/**
	 * Both branches write the image with ScreenshotHelper.shareBitmap under the name "share".
	 * jumpToWeiboShare then passes getExternalFilesDir("share")/share.png to WeiboShareActivity,
	 * so the two names must match. In map mode the jump waits for the screenshot callback.
	 */
	private void shareToWeibo() {
		mSharePopup.dismiss();
		gone();
		if (mMapVisible) {
			mAMap.getMapScreenShot(new OnMapScreenShotListener() {

				@Override
				public void onMapScreenShot(Bitmap bitmap) {
					Bitmap temp = composeBitmap(bitmap);
					ScreenshotHelper.shareBitmap(temp, "share",
							mWeakActivity.get());
					jumpToWeiboShare();
					visible();
				}
			});
		} else {
			ScreenshotHelper.shareBitmap(
					drawLogoOnBitmap(ScreenshotHelper.captureView(mEntireLayout)),
					"share", mWeakActivity.get());
			jumpToWeiboShare();
			visible();
		}
	}

	/**
	 * Creates a bitmap of screen width by mEntireHeight and draws the source at the origin. The
	 * logo goes at x = width − logo size − margin, y = margin; with width 1080, size 120 and
	 * margin 30 that is x 930, y 30. Bitmap.createBitmap throws if mEntireHeight is still 0.
	 */
	private Bitmap drawLogoOnBitmap(Bitmap mapScreenShot) {
		Bitmap bit = Bitmap.createBitmap(AppConfig.getScreenWidth(),
				mEntireHeight, Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bit);

		canvas.drawBitmap(mapScreenShot, 0, 0, paint);

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ride_sha_logo);
		canvas.drawBitmap(
				bd.getBitmap(),
				AppConfig.getScreenWidth()
						- getResources().getDimensionPixelSize(
								R.dimen.share_logo_size)
						- getResources().getDimensionPixelSize(
								R.dimen.share_logo_margin), getResources()
						.getDimensionPixelSize(R.dimen.share_logo_margin),
				paint);

		canvas.save();

		return bit;
	}

	/**
	 * The extra path must match where shareToWeibo's shareBitmap call wrote the image.
	 * overridePendingTransition(0, 0) turns off the switch animation.
	 */
	private void jumpToWeiboShare() {
		Intent intent = new Intent(mWeakActivity.get(), WeiboShareActivity.class);
		intent.putExtra("share_type", ShareType.IMG);
		intent.putExtra(
				"share",
				mWeakActivity.get().getExternalFilesDir("share") + File.separator
						+ "share.png");
		mWeakActivity.get().startActivity(intent);
		mWeakActivity.get().overridePendingTransition(0, 0);
	}

	private void saveSuccess() {
		DialogBuilder2 dialog = new DialogBuilder2(mWeakActivity.get());
		dialog.setStyle(ToastStyle.SUCCESS);
		dialog.setMessage(mWeakActivity.get().getResources()
				.getString(R.string.save_success));
		dialog.build().show();
	}

	/**
	 * Undoes gone(). In map mode only mFullLayout is shown again, and in image mode only
	 * mCaptureLayout.
	 */
	private void visible() {
		mTopTitleView.setBackVisible(true);
		mTopTitleView.setRightLayoutVisible();
		mTopTitleView.setTitleVisible(true);
		if (!mMapVisible) {
			mCaptureLayout.setVisibility(View.VISIBLE);
		} else {
			mFullLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the title bar parts and the mode's floating button so they are not captured.
	 */
	private void gone() {
		mTopTitleView.setBackVisible(false);
		mTopTitleView.setRightLayoutGone();
		mTopTitleView.setTitleVisible(false);
		if (!mMapVisible) {
			mCaptureLayout.setVisibility(View.GONE);
		} else {
			mFullLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the picker with the camera option, up to 9 images and mode 0. onActivityResult uses
	 * only the first path.
	 */
	private void selectPic() {
		Intent intent = new Intent(mWeakActivity.get(), MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", 9);
		// 选择模式
		intent.putExtra("select_count_mode", 0);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 103:
				BaseActivity activity = mWeakActivity.get();
				// The 103 branch switches the card to image mode. It shows mSharebg, hides the
				// full-screen button and clears mMapVisible, so later shares capture the layout
				// instead of the map.
				if (resultCode == activity.RESULT_OK && data != null) {
					mSharebg.setVisibility(View.VISIBLE);
					mFullLayout.setVisibility(View.GONE);
					mMapVisible = false;
		
					// The image is read from AppUtils.getCurrentImagePath(), not from the returned
					// Intent. The Intent only has to be non-null.
					mSharebg.setImageURI(Uri.parse(AppUtils.getCurrentImagePath()));
				}
				break;
			case REQUEST_IMAGE:
				BaseActivity baseAct = mWeakActivity.get();
				if (resultCode == baseAct.RESULT_OK && data != null) {
					List<String> path = data.getStringArrayListExtra("select_result");
					// path.get(0) throws if "select_result" is missing or empty.
					AppUtils.startCrop(this, Uri.fromFile(new File(path.get(0))), 0);
				}
				break;

			default:
				break;
		}
		
	}

	/**
	 * Dismisses the popup and shows the progress dialog that onFinished dismisses. WeChatService
	 * is created once with this as listener. Capturing and sending are left to the onStart
	 * callback.
	 */
	private void share(ShareToType type) {
		mSharePopup.dismiss();
		showDialog();
		// init share service
		if (type == ShareToType.WECHATTIMELINE
				|| type == ShareToType.WECHATFRIENDS) {
			if (mWeChatService == null) {
				mWeChatService = new WeChatService(mWeakActivity.get());
				mWeChatService.setListener(this);
			}
		}

		if (type == ShareToType.WECHATTIMELINE) {
			mWeChatService.setShareTypeTimeLine();
			mWeChatService.checkSupport();
		} else if (type == ShareToType.WECHATFRIENDS) {
			mWeChatService.setShareTypeToFriend();
			mWeChatService.checkSupport();
		}
	}

	/**
	 * The map screenshot arrives asynchronously, so the save and share steps run inside the
	 * callback. composeBitmap adds the stats panel and logo in both cases.
	 */
	private void shareWithMap(final int shareType) {
		uMengEvent("ride_route_share_map");
		mAMap.getMapScreenShot(new OnMapScreenShotListener() {
			@Override
			public void onMapScreenShot(Bitmap bitmap) {
				// A save writes a file named by the current millisecond time, restores controls,
				// confirms, and clears the flag so the next screenshot shares again.
				if (mSaveToLoacl) {
					Bitmap temp = composeBitmap(bitmap);
					ScreenshotHelper.saveBitmap(temp, System.currentTimeMillis()
							+ "", mWeakActivity.get());
					visible();
					saveSuccess();
					mSaveToLoacl = false;
				} else {
					buildBitmapToFile(composeBitmap(bitmap));
					// 2: WeChat timeline, 1: WeChat friends
					if (2 == shareType
							|| 1 == shareType) {
						mWeChatService
								.shareImgToWX(
										mImgFilePath,
										(2 == shareType) ? true
												: false);
					}
					visible();
				}
	
			}

		});

	}

	/**
	 * Draws the logo straight onto the captured layout bitmap at the same top-right spot as
	 * composeBitmap. It then writes the file and sends it to WeChat synchronously.
	 */
	private void shareNoMap(int shareType) {
		uMengEvent("ride_route_share_img");
		gone();
		Bitmap temp = ScreenshotHelper.captureView(mEntireLayout);

		Paint paint = new Paint();
		Canvas canvas = new Canvas(temp);

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ride_sha_logo);
		canvas.drawBitmap(
				bd.getBitmap(),
				AppConfig.getScreenWidth()
						- getResources().getDimensionPixelSize(
								R.dimen.share_logo_size)
						- getResources().getDimensionPixelSize(
								R.dimen.share_logo_margin), getResources()
						.getDimensionPixelSize(R.dimen.share_logo_margin),
				paint);

		canvas.save();
		buildBitmapToFile(temp);
		// 2: WeChat timeline, 1: WeChat friends
		if (2 == shareType || 1 == shareType) {
			mWeChatService.shareImgToWX(mImgFilePath, 2 == shareType);
		}
		visible();
	}

	/**
	 * Stacks three layers on a screen-width × mEntireHeight bitmap: the map screenshot at the top,
	 * the logo, then the stats panel at y = mEntireHeight − mDownHeight. For example, 1600 − 500 =
	 * 1100 puts a 500-pixel panel flush with the bottom edge.
	 */
	private Bitmap composeBitmap(Bitmap mapScreenShot) {
		Bitmap bit = Bitmap.createBitmap(AppConfig.getScreenWidth(),
				mEntireHeight, Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bit);

		canvas.drawBitmap(mapScreenShot, 0, 0, paint);

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ride_sha_logo);
		canvas.drawBitmap(
				bd.getBitmap(),
				AppConfig.getScreenWidth()
						- getResources().getDimensionPixelSize(
								R.dimen.share_logo_size)
						- getResources().getDimensionPixelSize(
								R.dimen.share_logo_margin), getResources()
						.getDimensionPixelSize(R.dimen.share_logo_margin),
				paint);

		canvas.drawBitmap(ScreenshotHelper.captureView(mDownLayout), 0,
				mEntireHeight - mDownHeight, paint);

		canvas.save();

		return bit;
	}

	/**
	 * Always writes to cache.png in the external storage root, overwriting the previous share
	 * image. Errors are only printed, so callers still receive mImgFilePath. The bitmap is
	 * recycled afterwards and must not be reused.
	 */
	private void buildBitmapToFile(Bitmap bitmap) {
		mImgFilePath = Environment.getExternalStorageDirectory().getPath()
				+ "/cache.png";

		File path = new File(Environment.getExternalStorageDirectory().getPath());
		OutputStream fOut = null;
		try {
			if (path.exists()) {
				fOut = new FileOutputStream(mImgFilePath);
			} else {
				try {
					path.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fOut = new FileOutputStream(Environment
						.getExternalStorageDirectory().getPath()
						+ "/cache.png");
			}

			bitmap.compress(Bitmap.CompressFormat.PNG, 60, fOut);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fOut) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		bitmap.recycle();
		ScreenshotHelper.notifyMediaScanner(mWeakActivity.get(), mImgFilePath);
	}

	/**
	 * The popup fills the screen and is focusable. Tapping its root share_layout or the cancel
	 * button dismisses it, and each share button routes back to onClick.
	 */
	private void showShareWindow() {
		View contentView = LayoutInflater.from(mWeakActivity.get()).inflate(
				R.layout.share_layout, null);
		mSharePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		contentView.findViewById(R.id.share_timeline_imageview)
				.setOnClickListener(this);
		contentView.findViewById(R.id.share_weibo_imageview).setOnClickListener(
				this);
		contentView.findViewById(R.id.share_friend_imageview)
				.setOnClickListener(this);
		contentView.findViewById(R.id.save_layout).setOnClickListener(this);
		contentView.findViewById(R.id.share_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mSharePopup.isShowing()) {
							mSharePopup.dismiss();
						}
					}
				});

		mSharePopup.setTouchable(true);

		mSharePopup.setBackgroundDrawable(new ColorDrawable(0x88000000));
		mSharePopup.setOutsideTouchable(true);
		mSharePopup.showAtLocation(mBottomLayout, Gravity.BOTTOM, 0, 0);
		contentView.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mSharePopup.dismiss();
					}
				});
	}

	/**
	 * Called by WeChatService. Type 2 is the timeline and 1 is friends, each sent through the map
	 * or no-map path. Any other type only hides the controls until onFinished.
	 */
	@Override
	public void onStart(int shareType) {
		gone();
		// 2: WeChat timeline, 1: WeChat friends
		if (shareType == 2) {
			if (mMapVisible) {
				shareWithMap(2);
			} else {
				shareNoMap(2);
			}
		} else if (shareType == 1) {
			if (mMapVisible) {
				shareWithMap(1);
			} else {
				shareNoMap(1);
			}
		}
	}

	/**
	 * Ends every WeChat share: restores the title controls hidden by gone() and closes the dialog
	 * opened in share().
	 */
	@Override
	public void onFinished(int shareType) {
		visible();
		dismissDialog();
	}

}
