/*
 * Builds a share screen for ride statistics and sends a snapshot of it to WeChat or Weibo. A bind
 * method must run before the view is created, because the layout, stats panel and map lifecycle
 * all read mType and mBikeSegment. When the type starts with DAY and a segment is bound, the
 * background is a map with the ride track fetched from BikeDataService; otherwise it is a photo. A
 * tap on a share icon shows a progress dialog and asks a share service to start, and the services
 * are given ShareFinishedListener, whose onStart hides the controls, captures the screen and calls
 * shareAction. A change on CONTENT_URI then shows a toast built from WeChatService.shareRespCode.
 */
package com.valrario.bike.ui.data.fragment.share;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.component.view.map.BikeMapView;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboService;
import com.valrario.bike.transport.http.model.request.bike.data.SpotsRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;
import com.valrario.bike.ui.data.view.BikeDataInfoLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 分享 ，各种状态下的分享合并到一起 1. 默认(图标) 2. 单次骑行记录有图 3. 单次骑行无图 4. 日骑行记录有图 5.
 * 日骑行记录无图 6. 周、月骑行记录
 */
public class BikeShareFragment extends BaseHttpFragment implements View.OnTouchListener {
	public static final String TAG = "BikeShareFragment";

	/**
	 * Values for mType. DAY_SEG begins with DAY, so every startsWith(DAY) check matches both day
	 * types, while the equals checks tell them apart; the one-argument bindTotalInfo sets
	 * WEEK_MONTH, which matches none of these constants.
	 */
	public static final String MONTH = "MONTH";
	public static final String WEEK = "WEEK";
	public static final String DAY = "DAY";
	public static final String DAY_SEG = "DAY_SEG";

	/**
	 * mShareContentObserver watches this URI, and each change notification on it triggers the
	 * share-result toast.
	 */
	public static final String CONTENT_URI = "content://bikesharefragment";

	// bike fragment data entity
	private BikeTotalInfo mBikeInfo;
	/**
	 * mDate is formatted through DateUtils for the caption, while mTheDate is appended as it
	 * stands, and only when mDate is null.
	 */
	private BikeDayInfo mDayInfo;
	private String mDate;
	private String mTheDate;
	private BikeSegment mBikeSegment;
	private SpotsRequest mSpotRequest;
	/**
	 * Dereferenced without a null check in onCreateView, initView, initData and the lifecycle
	 * methods, so a bind method must set it first.
	 */
	private String mType;

	private AMap mAMap;
	private BikeMapView mMapView;
	private BikeDataInfoLayout mTotalInfoView;
	private View mBG;
	private ImageView mCancel;
	private LinearLayout mBarBackground;
	private ImageView mFriend;
	private ImageView mWeibo;
	private ImageView mTimeline;
	private ImageView mCameraControl;
	private ImageView mLogo;
	private RelativeLayout mCoverLayout;

	private PopupWindow mPicSelectorWindow;
	private WeChatService mWeChatService;
	private WeiboService mWeiboService;
	private ShareFinishedListener mShareFinishedListener;
	private ImageView mBgPicture;
	/**
	 * Bitmap handed to shareImg; snapshotWithImage sets it, and so does the map screenshot
	 * callback for share types other than 1.
	 */
	private Bitmap mShareBitmap;
	/**
	 * Chosen background image; kept across recreation through onSaveInstanceState and onCreate
	 * under the key "mHeadUri".
	 */
	private Uri mHeadUri;

	/**
	 * Read together with map visibility: when the map is visible and this is false, the map
	 * screenshot path is used instead of the view snapshot.
	 */
	private boolean isChangedBackground = false;
	/**
	 * Written by buildBitmapToFile and read by shareAction for share type 1 in map mode.
	 */
	private String mImgFilePath;
	private String imagePathString;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.bike_share_layout, container, false);
		mBgPicture = (ImageView) mRootView.findViewById(R.id.bg_picture);
		// A background bitmap stored in AppState takes priority; without one, the default drawable
		// is used.
		if (AppState.getShareBackground() == null) {
			mBgPicture.setBackgroundResource(R.drawable.share_bg_default);
		} else {
			mBgPicture.setImageBitmap(AppState.getShareBackground());
		}
		mMapView = (BikeMapView) mRootView.findViewById(R.id.map_view);
		// The map is initialised with the saved state before mapState, and only in this branch;
		// onResume, onPause and onDestroy test the same condition, so map lifecycle calls pair
		// with this init.
		if (mType.startsWith(DAY) && mBikeSegment != null) {
			mMapView.init(savedInstanceState);
			mapState();
		} else {
			photoState();
		}
		return mRootView;
	}

	@Override
	protected void initView() {
		mTotalInfoView = (BikeDataInfoLayout) mRootView.findViewById(R.id.bike_data_info);
		if (mType.startsWith(DAY) && mBikeSegment != null) {
			mTotalInfoView.setBackgroundResource(R.drawable.color_gradient_seg);
		}
		mTotalInfoView.setDrawingCacheEnabled(true);
		mTotalInfoView.setUnitTextColorRes(R.color.half_100_white);
		mBG = mRootView.findViewById(R.id.share_background);
		mBG.setDrawingCacheEnabled(true);
		mCancel = (ImageView)mRootView.findViewById(R.id.cancel);
		mCancel.setOnTouchListener(this);
		mFriend = (ImageView)mRootView.findViewById(R.id.wechat_friend);
		mTimeline = (ImageView)mRootView.findViewById(R.id.wechat_timeline);
		mWeibo = (ImageView)mRootView.findViewById(R.id.weibo);
		mCoverLayout = (RelativeLayout)mRootView.findViewById(R.id.cover_layout);
		mLogo = (ImageView)mRootView.findViewById(R.id.app_logo);
		mBarBackground = (LinearLayout)mRootView.findViewById(R.id.bar_background);
		mFriend.setOnTouchListener(this);
		mTimeline.setOnTouchListener(this);
		mWeibo.setOnTouchListener(this);
		mCameraControl = (ImageView)mRootView.findViewById(R.id.camera_control);
		mCameraControl.setOnTouchListener(this);
		// getAMap depends on the map having been initialised in onCreateView under the same
		// condition; only the map branch fetches the track.
		if (mType.startsWith(DAY) && mBikeSegment != null) {
			mAMap = mMapView.getAMap();
			fetchSpots();
		} else {
			mTotalInfoView.setBackgroundResource(R.drawable.color_gradient);
		}
	}

	private void mapState() {
		mMapView.setVisibility(View.VISIBLE);
		mMapView.setSegment(true);
		mBgPicture.setVisibility(View.INVISIBLE);
	}

	private void photoState() {
		mMapView.setVisibility(View.INVISIBLE);
		mBgPicture.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		initHandler();

		// The observer stays registered until onDestroy, which unregisters it.
		Uri uri = Uri.parse(CONTENT_URI);
		mWeakActivity.get().getContentResolver().registerContentObserver(uri, false, mShareContentObserver);
		mTotalInfoView.setDataTextColor(getResources().getColor(R.color.bike_data_info_unit));

		// The stats source follows the type: DAY reads mDayInfo, DAY_SEG reads the segment, and
		// any other type reads mBikeInfo. A null source leaves the panel values unset.
		if (mType.equals(DAY)) {
			if (mDayInfo != null) {
				mTotalInfoView.setKmValue(mDayInfo.getDistance());
				mTotalInfoView.setHourValue(mDayInfo.getTimeLen());
				mTotalInfoView.setKCalValue(mDayInfo.getCalori());
			}
		} else {
			if (mType.equals(DAY_SEG)) {
				if (mBikeSegment != null) {
					mTotalInfoView.setKmValue(mBikeSegment.getDistance());
					mTotalInfoView.setHourValue(mBikeSegment.getTimeLen());
					mTotalInfoView.setKCalValue(mBikeSegment.getCalori());
				}
			} else {
				if (mBikeInfo != null) {
					mTotalInfoView.setKmValue(mBikeInfo.getDistance());
					mTotalInfoView.setHourValue(mBikeInfo.getTimeLen());
					mTotalInfoView.setKCalValue(mBikeInfo.getCalori());
				}
			}
		}

		mTotalInfoView.setInShare();
		mTotalInfoView.setDataTextColor(Color.WHITE);

		// The caption date takes mBikeInfo first, then mDayInfo, else today. For example, if
		// monthOf yields 3 and the days are 4 and 10, a WEEK range reads "3月4日 - 3月10日" and MONTH
		// reads "3月". When mBikeInfo has a null start, the caption stays empty.
		String interval = "";
		if (mBikeInfo != null) {
			if (mBikeInfo.getStart() != null) {
				if (mType.equals(MONTH)) {
					interval = DateUtils.monthOf(mBikeInfo.getStart()) + "月";
				} else {
					interval = DateUtils.monthOf(mBikeInfo.getStart()) + "月"
							+ DateUtils.dayOfMonth(mBikeInfo.getStart()) + "日 - " + DateUtils.monthOf(mBikeInfo.getEnd())
							+ "月" + DateUtils.dayOfMonth(mBikeInfo.getEnd()) + "日";
				}
			}
		} else if (mDayInfo != null) {
			if (mDate != null) {
				interval = DateUtils.monthOf(mDate) + "月" + DateUtils.dayOfMonth(mDate) + "日";
			} else if (mTheDate != null) {
				interval += mTheDate;
			}

		} else {
			interval = DateUtils.currentMonth() + "月" + DateUtils.currentDayOfMonth() + "日";
		}

		mTotalInfoView.buildDescDateText(interval);
		mTotalInfoView.buildDescText();
		// The listener is created before WeChatService.setListener receives it; the same instance
		// is later passed to Weibo in environmentCheck.
		mShareFinishedListener = new ShareFinishedListener();
		mWeiboService = new WeiboService(mWeakActivity.get());
		mWeiboService.setContext(mWeakActivity.get());
		mWeChatService = new WeChatService(mWeakActivity.get());
		mWeChatService.setListener(mShareFinishedListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Map lifecycle calls are forwarded only when the map was initialised. Otherwise the map
		// was never initialised.
		if (mType.startsWith(DAY) && mBikeSegment != null) {
			mMapView.onResume();
		}
		// Closes the progress dialog opened by environmentCheck when the user returns to this
		// screen.
		mWeakActivity.get().dismiss700IconDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mType.startsWith(DAY) && mBikeSegment != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mType.startsWith(DAY) && mBikeSegment != null) {
			mMapView.onDestroy();
		}
		// The activity is held weakly, so it is checked before unregistering the observer.
		if (mWeakActivity.get() != null) {
			mWeakActivity.get().getContentResolver().unregisterContentObserver(mShareContentObserver);
		}
	}

	private void setBgPicture() {
		// Does nothing when no image was chosen.
		if (mHeadUri != null)
			mBgPicture.setImageURI(mHeadUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the chosen image URI only if the field is still empty, so a value already on
		// the instance is kept.
		if (savedInstanceState != null && mHeadUri == null) {
			mHeadUri = savedInstanceState.getParcelable("mHeadUri");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mHeadUri", mHeadUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BaseActivity activity = mWeakActivity.get();
		if (resultCode == activity.RESULT_OK) {
			// 101 is the camera request. The capture was written to the file mHeadUri pointed at
			// before launch, so that URI is cropped.
			if (requestCode == 101) {
				if (resultCode != 0) {
					AppUtils.startCrop(BikeShareFragment.this, mHeadUri, 0);
				}
			} else if (requestCode == 102) {
				// 102 is the album pick. The returned content URI becomes mHeadUri and is cropped.
				if (null != data) {
					mHeadUri = data.getData();
					imagePathString = data.getData().getPath().toString();
					AppUtils.startCrop(BikeShareFragment.this, mHeadUri, 0);
				}
			} else if (requestCode == 103) {
				// For 103, the path comes from AppUtils.getCurrentImagePath; the screen switches
				// to photo mode, shows that image and uses the plain gradient.
				if (data != null) {
					imagePathString = AppUtils.getCurrentImagePath();
					mHeadUri = Uri.fromFile(new File(imagePathString));
					photoState();
					setBgPicture();
					mTotalInfoView.setBackgroundResource(R.drawable.color_gradient);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Used for totals with an explicit type, such as WEEK or MONTH; mBikeSegment stays null, so
	 * the photo layout is used.
	 */
	public void bindTotalInfo(BikeTotalInfo totalInfo, String type) {
		mType = type;
		mBikeInfo = totalInfo;
	}

	/**
	 * WEEK_MONTH matches no constant, so no analytics events fire and the stats come from
	 * mBikeInfo.
	 */
	public void bindTotalInfo(BikeTotalInfo totalInfo) {
		mType = "WEEK_MONTH";
		mBikeInfo = totalInfo;
	}

	/**
	 * A non-null segment with a type starting with DAY selects the map layout.
	 */
	public void bindSegmentInfo(BikeSegment seg, String date, BikeDayInfo dayInfo, String type, String theDate) {
		mType = type;
		mBikeSegment = seg;
		mDate = date;
		mDayInfo = dayInfo;
		mTheDate = theDate;
	}

	private void fetchSpots() {
		if (mBikeSegment != null) {
			// The track request is keyed by the segment's key, start and end times, the bound date
			// and the device ESN.
			SpotsRequest request = new SpotsRequest();
			request.setStartTime(mBikeSegment.getKey());
			request.setBegin(mBikeSegment.getStartTime());
			request.setEnd(mBikeSegment.getEndTime());
			request.setDate(mDate);
			request.setImei(mBikeSegment.getEsn());
			ServiceManager.getInstance().getService(BikeDataService.class)
					.fetchSpot(request, new UICallbackListener(this) {
						@Override
						public void handleSuccess(Object data) {
							// The result is cast to LinkedList<LatLng>; any other type throws
							// ClassCastException here.
							LinkedList<LatLng> spots = (LinkedList<LatLng>) data;
							showSpots(spots);
						}

						@Override
						public void handleError(ErrorCode errorCode) {
							BikeShareFragment.this.defaultHandleError(errorCode);
						}
					});
		}
	}

	private void showSpots(LinkedList<LatLng> spots) {
		// The points are set before drawing starts, so the track is drawn from this list.
		mMapView.setLatlngList(spots);
		mMapView.startDrawing();
	}

	/**
	 * Hides every control and shows the logo so the snapshot contains the branding but no buttons;
	 * snapFinishedAction reverses each change.
	 */
	private void snapStartAction() {
		mFriend.setVisibility(View.INVISIBLE);
		mTimeline.setVisibility(View.INVISIBLE);
		mWeibo.setVisibility(View.INVISIBLE);
		mCameraControl.setVisibility(View.INVISIBLE);
		mCancel.setVisibility(View.INVISIBLE);
		mBarBackground.setVisibility(View.INVISIBLE);
		mLogo.setVisibility(View.VISIBLE);
	}

	private void snapFinishedAction() {
		mFriend.setVisibility(View.VISIBLE);
		mTimeline.setVisibility(View.VISIBLE);
		mWeibo.setVisibility(View.VISIBLE);
		mCameraControl.setVisibility(View.VISIBLE);
		mCancel.setVisibility(View.VISIBLE);
		mBarBackground.setVisibility(View.VISIBLE);
		mLogo.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 如果有图片背景，那么截个图就行了
	 * @param shareType
	 */
	private void snapshotWithImage(int shareType){
		snapStartAction();
		// Captures the whole background container, including the photo and the stats panel, from
		// its drawing cache.
		mShareBitmap = getDrawingCache(mBG);
		shareAction(shareType);
	}
	
	/**
	 * 还是得要地图的截图，背景是地图且未更换背景（isChangedBackground 为 false）时用这种方法截图
	 * @param shareType
	 */
	private void snapshotWithMap(int shareType){
		snapStartAction();
		setMapSnapshotAction(shareType);
	}
	
	private Bitmap snapShotMapBottom(){
		return getDrawingCache(mTotalInfoView);
	}
	
	private Bitmap composeBitmap (Bitmap map){
		// Draws a full-screen ARGB canvas: the map screenshot at the top left and the stats panel
		// along the bottom edge. With a screen height of 1920 and a panel 400 tall, the panel is
		// drawn at y = 1520.
		Bitmap b  = Bitmap.createBitmap(AppConfig.getScreenWidth(), AppConfig.getScreenHeight(),
		Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		Canvas c = new Canvas(b);
		c.drawBitmap(map, 0, 0, p);
		c.drawBitmap(snapShotMapBottom(), 0, AppConfig.getScreenHeight() - mTotalInfoView.getHeight(), p);
		c.save();
		return b;
		
	}
	
	private void shareAction (int shareType){
		// Type 1 in map mode shares the PNG file written by buildBitmapToFile; otherwise type 1
		// and type 2 send mShareBitmap to WeChat with false and true, and type 3 sends it to
		// Weibo. Any other value does nothing.
		switch (shareType) {
		case 1:
			if (mMapView.getVisibility() == View.VISIBLE && ! isChangedBackground){
				mWeChatService.shareImgToWX(mImgFilePath, false);
			} else {
				mWeChatService.shareImg(mShareBitmap, false);
			}
			break;
		case 2:
			mWeChatService.shareImg(mShareBitmap, true);
			break;
		case 3:
			mWeiboService.shareImg(mShareBitmap);
			break;
		}
	}
	
	/**
	 * 需要添加地图作为背景，才能用这种方法截图
	 * @param shareType
	 */
	private void setMapSnapshotAction(final int shareType){
		mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
			
			@Override
			public void onMapScreenShot(Bitmap bitmap) {
				// Type 1 writes the composed image to disk before sharing, because shareAction
				// then reads it by path; other types keep it in memory.
				if (shareType == 1) {
					buildBitmapToFile(composeBitmap(bitmap));
				}else{
					mShareBitmap = composeBitmap(bitmap);
				}
				shareAction(shareType);
			}
		});
	}
	
	private void buildBitmapToFile(final Bitmap bitmap) {
		FileOutputStream fos = null;
		// The file path is fixed, so each map share of type 1 overwrites the previous cache.png.
		mImgFilePath = Environment.getExternalStorageDirectory().getPath() + "/cache.png";
		try {
			File fileHead = new File(Environment.getExternalStorageDirectory().getPath());
			if (fileHead.exists()) {
				fos = new FileOutputStream(mImgFilePath);
			}else{
				try {
					fileHead.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/cache.png");
				
			}
			// PNG is lossless, so Android ignores the quality argument of 60.
			bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.e(TAG, "share process , snap background into file");
		}
		// The composed bitmap is recycled once written, then the hidden controls are restored.
		bitmap.recycle();
		snapFinishedAction();
	}
	
	/**
	 * Copies the view's drawing cache with a transparent background. The focus, pressed state,
	 * cache flag and background color are restored only when a cache was produced.
	 */
	private Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);
		boolean willNotDraw = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);
		Bitmap bitmap = null;
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap != null) {
			bitmap = Bitmap.createBitmap(cacheBitmap);
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotDraw);
			v.setDrawingCacheBackgroundColor(color);
		}
		return bitmap;
	}
	
	private Bitmap getDrawingCache(View v){
		// Destroying the cache first forces a rebuild, so the returned bitmap reflects the current
		// visibility changes. The bitmap belongs to the view's cache and can be null.
		v.destroyDrawingCache();
		Bitmap b = null;
		if (v.getDrawingCache() != null){
			b = v.getDrawingCache();
		}
		return b;
	}

	private void updateBackground() {
		// Builds a full-screen popup with camera, album and cancel choices; a tap on its outer
		// layout also dismisses it.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom, null);
		view.findViewById(R.id.lytPop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPicSelectorWindow.isShowing()) {
					mPicSelectorWindow.dismiss();
				}
			}
		});
		mPicSelectorWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mPicSelectorWindow.setFocusable(true);
		mPicSelectorWindow.setOutsideTouchable(true);
		// Semi-transparent black backdrop behind the choices.
		mPicSelectorWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));

		Button btnCapture = (Button) view.findViewById(R.id.publish_capture);
		btnCapture.setText(mWeakActivity.get().getResources().getString(R.string.camera));
		Button btnAblum = (Button) view.findViewById(R.id.publish_album);
		btnAblum.setText(mWeakActivity.get().getResources().getString(R.string.album));
		View btnCancel = view.findViewById(R.id.publish_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPicSelectorWindow.dismiss();
			}
		});
		btnCapture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPicSelectorWindow.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The capture is written to a fixed file under /valrario, and mHeadUri is set
				// before launching so that result 101 can crop it.
				imagePathString = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/valrario/head.jpg";
				mHeadUri = Uri.fromFile(new File(imagePathString));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mHeadUri);
				// Request 101 is handled in onActivityResult, which crops the file at mHeadUri.
				startActivityForResult(intent, 101);
			}
		});
		btnAblum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPicSelectorWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request 102 returns the picked image's URI in the result intent.
				startActivityForResult(intent, 102);
			}
		});
		// Guards against showing the same popup twice.
		if (false == mPicSelectorWindow.isShowing()) {
			mPicSelectorWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
		}
	}

	private void environmentCheck(int shareType){
		// The dialog stays up until ShareFinishedListener, onResume or the result observer
		// dismisses it.
		mWeakActivity.get().show700IconDialog();
		switch (shareType) {
		// The WeChat cases set the target before checkSupport; Weibo receives the listener
		// directly.
		case 1:
			mWeChatService.setShareTypeTimeLine();
			mWeChatService.checkSupport();
			break;
		case 2:
			mWeChatService.setShareTypeToFriend();
			mWeChatService.checkSupport();
			break;
		case 3: 
			mWeiboService.shareNoneApi(mShareFinishedListener);
			break;
		}
	}
	
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Returning false leaves the touch event unconsumed.
		switch (view.getId()) {
		case R.id.camera_control:
			updateBackground();
			isChangedBackground = false;
			break;
		// Analytics fire only for DAY, MONTH and WEEK; DAY_SEG and WEEK_MONTH log nothing here.
		case R.id.wechat_friend:
            if (mType.equals(DAY)) {
                uMengEvent("ride_data_day_share_to_wx_group");
            }
            if (mType.equals(MONTH)) {
                uMengEvent("ride_data_month_share_to_wx_group");
            }
            if (mType.equals(WEEK)) {
                uMengEvent("ride_data_week_share_to_wx_group");
            }
			environmentCheck(1);
			break;
		case R.id.weibo:
			if (mType.equals(DAY)) {
				uMengEvent("ride_data_day_share_to_wx_weibo");
			}
			if (mType.equals(MONTH)) {
				uMengEvent("ride_data_month_share_to_wx_weibo");
			}
			if (mType.equals(WEEK)) {
				uMengEvent("ride_data_week_share_to_wx_weibo");
			}
			environmentCheck(3);
			break;
		case R.id.wechat_timeline:
            if (mType.equals(DAY)) {
                uMengEvent("ride_data_day_share_to_wx_friend");
            }
            if (mType.equals(MONTH)) {
                uMengEvent("ride_data_month_share_to_wx_friend");
            }
            if (mType.equals(WEEK)) {
                uMengEvent("ride_data_week_share_to_wx_friend");
            }
			environmentCheck(2);
			break;
		case R.id.cancel:
			getActivity().finish();
			break;
		}
		return false;
	}

	/**
	 * Given to both share services. onStart takes the snapshot and sends it, and onFinished
	 * records analytics.
	 */
	class ShareFinishedListener implements IShareListener {
		@Override
		public void onStart(int shareType) {
			Log.e(TAG, "share process , onStart share");
			// The map path is asynchronous: its bitmap and shareAction arrive in the screenshot
			// callback, while the image path shares at once.
			if (mMapView.getVisibility() == View.VISIBLE && ! isChangedBackground){
				snapshotWithMap(shareType);
			}else{
				snapshotWithImage(shareType);
			}
			snapFinishedAction();
			dismissDialog();
		}

		@Override
		public void onFinished(int shareType) {
            // Each type maps to its own analytics event; WEEK_MONTH records none.
            if (mType.equals(DAY_SEG)) {
                uMengEvent("share_single");
            } else if (mType.equals(DAY)) {
                uMengEvent("share_day");
            } else if (mType.equals(WEEK)) {
                uMengEvent("share_week");
            } else if (mType.equals(MONTH)) {
                uMengEvent("share_month");
            }
			snapFinishedAction();
			dismissDialog();
		}
	}

	/**
	 * Built on mHandler, so notifications arrive through the fragment's handler.
	 */
	ContentObserver mShareContentObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			// The dialog work is posted to the UI thread through the activity.
			mWeakActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWeakActivity.get().dismiss700IconDialog();
					DialogBuilder2 builder = new DialogBuilder2(
							mWeakActivity.get());
					builder.setStyle(ToastStyle.DEFAULT);
					// -2 shows the cancel message and 0 the success message; any other code shows
					// the failure message in the error style.
					switch (WeChatService.shareRespCode) {
					case -2:
						builder.setMessage(R.string.share_cancel);
						break;
					case 0:
						builder.setMessage(R.string.share_success);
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

}
