/*
 * A compose screen for a ride timeline record, holding free text, up to nine photos picked through
 * a multi-image selector, one tag from a server-fetched list, and toggles for three share targets.
 * initData fetches the tags, and initTag turns them into tappable views. Each photo the selector
 * returns gets a thumbnail frame, and setThumbnail decodes that frame's image on a worker thread
 * and records its size and rotation in mWholeSizeMapById. Publishing with photos uploads each one,
 * fills mHostImgPath slot by slot, and sends the record only once no slot is null. Without photos
 * it sends the text and tag at once.
 */
package com.valrario.bike.ui.ridetimeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.upload.ImageUploadTask;
import com.valrario.bike.component.upload.ResultCallback;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.ScreenshotHelper;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboService;
import com.valrario.bike.transport.http.model.request.ridetimeline.RecordAddRequest;
import com.valrario.bike.transport.http.model.request.ridetimeline.RecordTagListReq;
import com.valrario.bike.transport.http.model.response.base.UploadImg;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.ridetimeline.RecordAddResp;
import com.valrario.bike.transport.http.model.response.ridetimeline.Tag;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BasePicFragment;
import com.valrario.bike.ui.base.previewpic.PreviewPicActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The fragment is its own click listener for every button on the screen and for the two buttons in
 * the cancel popup. It is also the share listener passed to the Weibo service.
 */
public class PublishRecordFragment extends BasePicFragment implements OnClickListener, IShareListener {
	
	/**
	 * Inflated once in onCreateView and later used as the content of the cancel confirmation
	 * popup.
	 */
	private View mCancelView;
	/**
	 * Null until the tag request succeeds. After initTag every name is wrapped in '#', and index 0
	 * is the default tag.
	 */
	private List<Tag> mTagList;
	private PopupWindow mCancelWindow;
	private TextView mPublishTagTv;
	/**
	 * A floating copy of a tag's text that is animated into place and hidden when the animation
	 * ends.
	 */
	private TextView mTagMoveTv;
	/**
	 * Holds the chosen tag. Publishing reads it only while it is shown, which first happens after
	 * a tag animation ends.
	 */
	private TextView mSelectedTagTv;
	private LinearLayout mTagLayout;
	private EditText mEditText;
	private LinearLayout mCloseLayout;
	private LinearLayout mPublishLayout;
	private TextView mPublishTv;
	private ImageView mCameraImg;
	private ImageView mAddPicImageView;
	private LinearLayout mShowPicLayout;
	private HorizontalScrollView mScrollView;
	private TextView mPicCntTv;
	private LinearLayout mPicLayout;

	/**
	 * The request code that onActivityResult matches to the image selector's result.
	 */
	private static final int REQUEST_IMAGE = 2;

	/**
	 * The photo limit, sent to the selector and checked by checkIsOverMaxSizeOfPic and the count
	 * label.
	 */
	private final int IMAGEMAX_SIZE = 9;
	/**
	 * mIvTemp, mFlImgListItem and mTempImagePath describe the most recently added frame.
	 * addImgToTagList sets the first two, and initURI and setThumbnail read them, so they must run
	 * after it.
	 */
	private ImageView mIvTemp;
	private FrameLayout mFlImgListItem;
	private String mTempImagePath;

	/**
	 * Absolute file paths in selector order. Each selector result replaces the whole list, and it
	 * is the source for uploads and for size lookups.
	 */
	private ArrayList<String> mLocalImgPath = new ArrayList<String>();
	/**
	 * Maps a thumbnail frame to its file path, so that tapping the image can find its path through
	 * the view's parent.
	 */
	private Map<FrameLayout, String> mLocalImgMap = new HashMap<FrameLayout, String>();
	/**
	 * Thumbnail frames in strip order. Each frame's tag is its file path.
	 */
	private ArrayList<FrameLayout> mListImg = new ArrayList<FrameLayout>();
	/**
	 * Uploaded URLs, one slot per photo at the photo's index in mLocalImgPath.
	 */
	private ArrayList<String> mHostImgPath = new ArrayList<String>();
	/**
	 * Keyed by file path, with "width", "height" and "ori" strings. Worker threads write it under
	 * its own lock.
	 */
	private Map<String, Map<String, String>> mWholeSizeMapById = new HashMap<String, Map<String, String>>();

	private WeiboService mWeiboService;

	/**
	 * Share toggles, flipped on each tap of the matching icon.
	 */
	private boolean mSynWeiBo;
	private boolean mSynWechat;
	private boolean mSynQQspace;

	private ImageView mSynWeiboImageView;
	private ImageView mSynWeChatImageView;
	private ImageView mSynQZoneImageView;

	private QQService mQQService;
	private WeChatService mWeChatService;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both layouts are inflated with no parent, and the cancel view is kept for a popup built
		// later.
		mRootView = inflater.inflate(R.layout.publish_record_layout_fragment, null);
		mCancelView = inflater.inflate(R.layout.publish_cancel, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		mPublishTagTv = (TextView) mRootView.findViewById(R.id.publish_tag);
		mSelectedTagTv = (TextView) mRootView.findViewById(R.id.publish_tag_text);
		mTagMoveTv = (TextView) mRootView.findViewById(R.id.publish_tag_move);
		mTagLayout = (LinearLayout) mRootView.findViewById(R.id.onkeyborad);
		mEditText = (EditText) mRootView.findViewById(R.id.et_text);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Each edit recolours the publish label, so it shows as enabled once either text
				// or a photo is present.
				setCurrStatus();
			}

		});
		mPublishTagTv.setOnClickListener(this);
		mCloseLayout = (LinearLayout) mRootView.findViewById(R.id.top_title_left_layout);
		mPublishLayout = (LinearLayout) mRootView.findViewById(R.id.top_title_right_layout);

		mPublishTv = (TextView) mRootView.findViewById(R.id.top_title_center_textView_mime);
		mCloseLayout.setOnClickListener(this);
		mPublishLayout.setOnClickListener(this);

		mShowPicLayout = (LinearLayout) mRootView.findViewById(R.id.publish_add_pic_ll);

		mScrollView = (HorizontalScrollView) mRootView.findViewById(R.id.horiziontal);
		mCameraImg = (ImageView) mRootView.findViewById(R.id.openCamera);
		mCameraImg.setOnClickListener(this);

		mPicCntTv = (TextView) mRootView.findViewById(R.id.publish_pic_count);
		mPicLayout = (LinearLayout) mRootView.findViewById(R.id.publish_add_pic);
		mAddPicImageView = (ImageView) mRootView.findViewById(R.id.publish_theAdd);
		mAddPicImageView.setOnClickListener(this);

		mSynWeiboImageView = (ImageView) mRootView.findViewById(R.id.sina_weibo);
		mSynWeChatImageView = (ImageView) mRootView.findViewById(R.id.weixin_timeline);
		mSynQZoneImageView = (ImageView) mRootView.findViewById(R.id.tencent_space);
		mSynWeiboImageView.setOnClickListener(this);
		mSynWeChatImageView.setOnClickListener(this);
		mSynQZoneImageView.setOnClickListener(this);
		
		
	}

	@Override
	protected void initData() {
		// The request is asynchronous, so the tag views appear only after initTag runs on success.
		fetchTagLst();
		// The Weibo service is built directly with the activity, while the WeChat and QQ services
		// come from the shared ServiceManager.
		mWeiboService = new WeiboService(mWeakActivity.get());
		mWeiboService.setContext(mWeakActivity.get());
		mWeiboService.shareNoneApi(this);
		mWeChatService = ServiceManager.getInstance().getService(WeChatService.class);
		mQQService = ServiceManager.getInstance().getService(QQService.class);
		
	}


	/**
	 * Requests the tag list, then stores it and builds the tag views. On error it hands off to the
	 * default handler and leaves mTagList null, which makes the tag button ignore taps.
	 */
	private void fetchTagLst() {
		RecordTagListReq request = new RecordTagListReq();
		mCommonService.excute(request, new TypeToken<Data<ArrayData<Tag>>>() {
		}, new UICallbackListener(mWeakActivity.get()) {

			@SuppressWarnings("unchecked")
			@Override
			public void handleSuccess(Object o) {
				handleTagList((Data<ArrayData<Tag>>) o);

			}

			public void handleTagList(Data<ArrayData<Tag>> tagList) {
				mTagList = tagList.getData().getList();
				initTag();
			}

			@Override
			public void handleError(ErrorCode error) {
				defaultHandleError(error, request.getErrorRes());
			}

		});
	}

	/**
	 * Requires a non-empty list, because index 0 is read directly. Index 0 fills both the default
	 * tag button and the selected tag text, and the loop from index 1 adds one view per remaining
	 * tag.
	 */
	private void initTag() {
		int lsize = mTagList.size();
		for (int i = 0; i < lsize; i++) {
			// This changes the Tag objects themselves, so "Ride" becomes "#Ride#". The names
			// compared when publishing therefore include the hashes.
			mTagList.get(i).setTagName("#" + mTagList.get(i).getTagName() + "#");
		}
		mSelectedTagTv.setText(mTagList.get(0).getTagName());
		mPublishTagTv.setText(mTagList.get(0).getTagName());
		final int size = mTagList.size();
		for (int i = 1; size > i; i++) {
			TextView textView = new TextView(mWeakActivity.get());
			
			textView.setTextColor(getResources().getColor(R.color.tag_text_color));
			
			// The two leading spaces are part of the text, and it is later copied into mTagMoveTv
			// and mSelectedTagTv. Publishing trims it before comparing.
			textView.setText("  " + mTagList.get(i).getTagName());

			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					// Animation deltas are relative to mTagMoveTv's own position. The end point is
					// therefore the edit text's left padding edge minus mTagMoveTv's x, and the y
					// target is the vertical gap plus the indicator and tag button heights.
					float x = mEditText.getX() + mEditText.getPaddingLeft() - mTagMoveTv.getX();

					float y = (mEditText.getY() - mTagMoveTv.getY());
					float indicator_height = getResources().getDimension(R.dimen.tab_indicator_height);

					float y2 = y + indicator_height + mPublishTagTv.getMeasuredHeight();
					// The start x is estimated from the camera icon width plus the tag margin plus
					// the tapped view's width, rather than read from the tapped view's position.
					// The start y is one tag-button height above.
					float x1 = PublishRecordFragment.this.mRootView.findViewById(R.id.openCamera).getMeasuredWidth()
							+ getResources().getDimension(R.dimen.publish_tag_left) + v.getMeasuredWidth();
					float y1 = -mPublishTagTv.getMeasuredHeight();
					Animation anim = new TranslateAnimation(x1, x, y1, y2);

					AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

					anim.setInterpolator(accelerateInterpolator);
					anim.setDuration(500);

					anim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Only when the flight ends does the selected tag take the tapped text
							// and become visible, so publishing before then sends no tag.
							mSelectedTagTv.setText(((TextView) v).getText());
							mSelectedTagTv.setVisibility(View.VISIBLE);
							mTagMoveTv.setVisibility(View.INVISIBLE);
						}
					});
					mTagMoveTv.setText(((TextView) v).getText());
					// The tapped tag is hidden, and its text flies in mTagMoveTv.
					v.setVisibility(View.INVISIBLE);
					mTagMoveTv.setVisibility(View.VISIBLE);
					mTagMoveTv.startAnimation(anim);

				}

			});

			mTagLayout.addView(textView);
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The cancel and discard cases come from the popup views registered
		// in cancle.
		switch (v.getId()) {
		case R.id.top_title_left_layout:
			cancle();
			break;
		case R.id.top_title_right_layout:
			publish();
			break;
		case R.id.openCamera:
			// At nine or more photos a dialog is shown instead of the selector. Otherwise the
			// photo strip and its count are made visible before the selector opens.
			if (checkIsOverMaxSizeOfPic()) {
				DialogBuilder2 builder1 = new DialogBuilder2(mWeakActivity.get());
				builder1.setMessage(R.string.over_tips);
				builder1.create().show();
			} else {
				mShowPicLayout.setVisibility(View.VISIBLE);
				mPicCntTv.setText(getResources().getString(R.string.pic_num, mLocalImgPath.size(), IMAGEMAX_SIZE));
				openCamera();
			}
			break;
		case R.id.publish_theAdd:
			if (checkIsOverMaxSizeOfPic()) {
				DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
				builder.setMessage(R.string.over_tips);
				builder.create().show();
			} else {
				openCamera();
			}
			break;
		case R.id.publish_tag:
			// Taps before the tag list has loaded do nothing.
			if (mTagList != null) {
				float x = mEditText.getX() + mEditText.getPaddingLeft() - mTagMoveTv.getX();

				float y = (mEditText.getY() - mTagMoveTv.getY());
				float indicator_height = getResources().getDimension(R.dimen.tab_indicator_height);
				float y2 = y + indicator_height + mPublishTagTv.getMeasuredHeight();
				// This is the same flight as a tapped tag's, but the start x has no tag width
				// added, and the text is always the default tag at index 0.
				float x1 = PublishRecordFragment.this.mRootView.findViewById(R.id.openCamera).getMeasuredWidth()
						+ getResources().getDimension(R.dimen.publish_tag_left);
				float y1 = -mPublishTagTv.getMeasuredHeight();
				Animation anim = new TranslateAnimation(x1, x, y1, y2);

				AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

				anim.setInterpolator(accelerateInterpolator);
				anim.setDuration(500);

				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mSelectedTagTv.setText(mTagList.get(0).getTagName());
						mSelectedTagTv.setVisibility(View.VISIBLE);
						mTagMoveTv.setVisibility(View.INVISIBLE);
					}
				});
				mTagMoveTv.setText(mTagList.get(0).getTagName());
				mPublishTagTv.setVisibility(View.INVISIBLE);
				mTagMoveTv.setVisibility(View.VISIBLE);
				mTagMoveTv.startAnimation(anim);
			}
			break;
		case R.id.publish_cancel:
			mCancelWindow.dismiss();
			break;

		case R.id.publish_discard:
			mWeakActivity.get().finish();
			break;
		case R.id.sina_weibo:

			// The icon is chosen from the old flag value before the flag is flipped. Tapping while
			// true shows the "a" image and leaves the flag false.
			if (mSynWeiBo) {
				mSynWeiboImageView.setImageResource(R.drawable.n_share_weibo_a);
			} else {
				mSynWeiboImageView.setImageResource(R.drawable.n_share_weibo_b);
			}
			this.mSynWeiBo = !this.mSynWeiBo;

			break;
		case R.id.weixin_timeline:
			if (mSynWechat) {
				mSynWeChatImageView.setImageResource(R.drawable.n_share_pyq_a);
			} else {
				mSynWeChatImageView.setImageResource(R.drawable.n_share_pyq_b);
			}
			this.mSynWechat = !this.mSynWechat;
			break;
		case R.id.tencent_space:
			if (mSynQQspace) {
				mSynQZoneImageView.setImageResource(R.drawable.n_share_qzone_a);
			} else {
				mSynQZoneImageView.setImageResource(R.drawable.n_share_qzone_b);
			}
			this.mSynQQspace = !this.mSynQQspace;
			break;

		default:
			break;
		}
	}

	/**
	 * The current paths go in as the default selection, so the selector returns the whole new
	 * selection rather than only additions.
	 */
	private void openCamera() {
		Intent intent = new Intent(mWeakActivity.get(), MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", IMAGEMAX_SIZE);
		// 选择模式
		intent.putExtra("select_count_mode", 1);
		// 默认选择
		if (mLocalImgPath != null && mLocalImgPath.size() > 0) {
			intent.putStringArrayListExtra("default_list", mLocalImgPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request, a cancelled result or missing data leaves the photos unchanged.
		if (requestCode == REQUEST_IMAGE) {
			BaseActivity activity = mWeakActivity.get();
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {

					// The selector result replaces the list outright. Frames are then matched
					// against it by their path tag.
					mLocalImgPath = data.getStringArrayListExtra("select_result");

					// Frames already shown are kept for paths still selected; frames for paths no
					// longer selected are dropped.
					ArrayList<String> shownPaths = new ArrayList<String>();
					Iterator<FrameLayout> frameIt = mListImg.iterator();
					while (frameIt.hasNext()) {
						FrameLayout fl = frameIt.next();
						// A frame's tag is the path set in addImgToTagList, so it can be checked
						// against the new selection.
						String tag = String.valueOf(fl.getTag());
						if (mLocalImgPath.contains(tag)) {
							shownPaths.add(tag);
						} else {
							recycleBitmap(fl);
							frameIt.remove();
							mLocalImgMap.remove(fl);
							mWholeSizeMapById.remove(tag);
							mPicLayout.removeView(fl);
						}
					}
					// The count, publish colour and add button are refreshed after removals and
					// before new frames are added.
					setImgCountInTag();
					setCurrStatus();
					showAddPicImageview();

					// Suppose frames existed for a and b and the result is [b, c]. The loop above
					// drops a's frame, this loop skips b and builds a frame for c. New frames go
					// after the kept ones.
					for (String url : mLocalImgPath) {
						if (shownPaths.contains(url)) {
							continue;
						}
						final float rotate = ScreenshotHelper.getRotationAngle(url);
						// The order matters here. The path is stored first, addImgToTagList
						// creates the frame and sets mFlImgListItem, initURI maps that frame to
						// the path, and setThumbnail tags mIvTemp.
						this.mTempImagePath = url;
						addImgToTagList(url);
						initURI();
						setThumbnail(url, rotate);
						setCurrStatus();
					}

				}
			}
		}
	}

	/**
	 * Skips empty paths. The work runs on a new thread, and only the view updates return to the UI
	 * thread.
	 */
	private void setThumbnail(final String path, final float rotation) {

		if (!TextUtils.isEmpty(path)) {
			mIvTemp.setTag(path);
			new Thread(new Runnable() {

				@Override
				public void run() {

					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// A bounds-only pass reads the image size without allocating pixels. The
					// sample size is the larger ratio of the image side to the thumbnail
					// dimension, so a 4000x3000 file with a 200px thumbnail gives 20, which
					// BitmapFactory lowers to a power of two, 16.
					BitmapFactory.decodeFile(path, options);
					int origWidth = options.outWidth;
					int origHeight = options.outHeight;
					float standardWidth = getResources().getDimension(R.dimen.thumb_pubrecord);
					options.inSampleSize = (int) Math.max(origWidth / standardWidth, origHeight / standardWidth);

					// This bitmap is decoded only for its size. The stored width and height are
					// those of the bitmap it returns, and the bitmap is recycled right away.
					Bitmap bmp2 = ScreenshotHelper.decodeSampledBitmap(path, 1080, 720);
					final Bitmap bitmap;
					synchronized (mWholeSizeMapById) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("width", String.valueOf(bmp2.getWidth()));
						map.put("height", String.valueOf(bmp2.getHeight()));
						// The rotation is stored as String.valueOf(float), such as "90.0".
						// publishRecord compares against strings in exactly that form.
						map.put("ori", String.valueOf(rotation));
						mWholeSizeMapById.put(path, map);
					}
					bmp2.recycle();
					options.inJustDecodeBounds = false;

					// For a non-zero angle the sampled bitmap is redrawn through a rotation matrix
					// into a new bitmap, and the unrotated one is recycled.
					if (rotation != 0) {
						Bitmap img = BitmapFactory.decodeFile(path, options);
						Matrix mat = new Matrix();
						mat.setRotate(rotation);
						bitmap = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), mat, true);
						if (!img.isRecycled()) {
							img.recycle();
						}
					} else {
						bitmap = BitmapFactory.decodeFile(path, options);
					}

					BaseActivity activity = (BaseActivity) mWeakActivity.get();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The frame is found again by its path, because the user may have
							// removed it while decoding ran. In that case no frame matches and the
							// bitmap is not shown.
							Iterator<FrameLayout> it = mListImg.iterator();
							while (it.hasNext()) {
								FrameLayout fl = it.next();
								String targetTag = String.valueOf(fl.getTag());
								if (targetTag.equals(path)) {
									ImageView addPic = (ImageView) fl.findViewById(R.id.publish_addPic_btn_only);
									addPic.setImageBitmap(bitmap);
									int duration = 200;
									final AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
									animation.setDuration(duration);
									// mIvTemp is read when this runnable runs, so the fade plays
									// on whichever frame's image view was added last at that
									// moment.
									mIvTemp.startAnimation(animation);
								}
							}

							// Scrolls past the strip's right end plus one thumbnail width.
							// HorizontalScrollView clamps this, so it ends at the far right.
							mScrollView.scrollTo(mScrollView.getChildAt(0).getRight() + (int) standardWidth, 0);
							mScrollView.computeScroll();
						}

					});

				}
			}).start();
		}
	}

	private void initURI() {
		// Maps the frame just built to the path stored in mTempImagePath before the call.
		mLocalImgMap.put(mFlImgListItem, mTempImagePath);
	}

	/**
	 * Builds one thumbnail frame tagged with its path, then appends it to mListImg and the strip.
	 * It also wires the frame's remove and preview clicks and updates the count and add button.
	 */
	private void addImgToTagList(String url) {

		mFlImgListItem = (FrameLayout) LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.only_imageview, null);
		mIvTemp = (ImageView) mFlImgListItem.findViewById(R.id.publish_addPic_btn_only);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params.rightMargin = (int) getResources().getDimension(R.dimen.publish_img_padding);
		mFlImgListItem.setTag(url);

		mListImg.add(mFlImgListItem);
		mPicLayout.addView(mFlImgListItem, params);
		setImgCountInTag();

		View jianhaoimg = (View) mFlImgListItem.findViewById(R.id.fabu_jianhao);
		// The minus icon carries its frame as its tag, so one listener can find and remove the
		// right frame.
		jianhaoimg.setTag(mFlImgListItem);
		showAddPicImageview();
		jianhaoimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v2) {
				// Removal recycles the bitmap, then drops the frame from every collection and the
				// strip. The path key comes from the image view's tag, which setThumbnail set to
				// the path.
				View v = (View) v2.getTag();
				recycleBitmap((FrameLayout) v);
				mListImg.remove(v);
				mLocalImgPath.remove(String.valueOf(v.findViewById(R.id.publish_addPic_btn_only).getTag()));
				mLocalImgMap.remove(v);
				mWholeSizeMapById.remove(v.findViewById(R.id.publish_addPic_btn_only).getTag());
				mPicLayout.removeView(v);
				setImgCountInTag();
				setCurrStatus();
				showAddPicImageview();
			}
		});

		mIvTemp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri = "file://" + mLocalImgMap.get(v.getParent());
				ArrayList<String> uriList = new ArrayList<String>();
				for (int i = 0; i < mLocalImgPath.size(); i++) {
					String temp = mLocalImgPath.get(i);
					String uriTemp = "file://" + temp;
					uriList.add(uriTemp);
				}
				Intent intent = new Intent(uri);
				intent.setClass(mWeakActivity.get(), PreviewPicActivity.class);
				intent.putExtra("image", uri);
				intent.putStringArrayListExtra("WebViewImageUrls", uriList);
				startActivity(intent);
			}
		});
	}

	/**
	 * This changes colour only. With no photos, the label looks enabled only when the text is
	 * non-empty, and publish checks the same condition itself.
	 */
	private void setCurrStatus() {
		if (mLocalImgPath.size() == 0) {
			if (TextUtils.isEmpty(mEditText.getText().toString())) {
				mPublishTv.setTextColor(getResources().getColor(R.color.publish_disable));
			} else {
				mPublishTv.setTextColor(getResources().getColor(R.color.publis_enable));
			}
		} else {
			mPublishTv.setTextColor(getResources().getColor(R.color.publis_enable));
		}
	}

	private void showAddPicImageview() {
		// The add button hides once nine paths are selected.
		if (checkIsOverMaxSizeOfPic()) {
			mAddPicImageView.setVisibility(View.GONE);
		} else {
			mAddPicImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * After recycling, the drawable is cleared so the view does not draw a recycled bitmap.
	 */
	private void recycleBitmap(FrameLayout layout) {

		ImageView addPicBtn = (ImageView) layout.findViewById(R.id.publish_addPic_btn_only);

		if (addPicBtn.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) addPicBtn.getDrawable();
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				addPicBtn.setImageDrawable(null);
			}
		}

	}

	private void setImgCountInTag() {
		// The count comes from the shown frames rather than from mLocalImgPath, so three frames
		// reads "3/9" with the number in yellow.
		mPicCntTv.setText(Html.fromHtml("<font color='#fdc800'>" + mListImg.size() + "</font>"
				+ "<font color='black'>" + "/" + IMAGEMAX_SIZE + "</font>"));

	}

	private boolean checkIsOverMaxSizeOfPic() {
		// This is true at the limit as well as above it, so nine photos already blocks adding
		// more.
		return (mLocalImgPath.size() >= IMAGEMAX_SIZE);
	}

	private void publish() {
		// Does nothing when there are no photos and the text is empty, so the label colour from
		// setCurrStatus matches when a tap has any effect.
		if ((mLocalImgPath.size() > 0) || (!TextUtils.isEmpty(mEditText.getText().toString()))) {
			showDialog();
			uploadRecrod();
		}
	}

	/**
	 * With photos, every upload starts at once and the record is sent later from the last
	 * callback. Without photos, the text and tag are sent immediately.
	 */
	private void uploadRecrod() {
		if (mLocalImgPath.size() > 0) {
			int countOfRecord = mLocalImgPath.size();
			// One slot per picked photo, so each url sits at its photo's index.
			mHostImgPath = new ArrayList<String>(Collections.nCopies(countOfRecord, (String) null));
			// Uploads can finish in any order. With three photos where the third finishes first,
			// the list becomes [null, null, u3], and publishRecord runs only after the last slot
			// is filled.
			for (int i = 0; i < countOfRecord; i++) {
				final int index = i;
				new ImageUploadTask<>(new ResultCallback<Object>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(Object o) {
						handleUpload((Data<UploadImg>) o);
					}

					public void handleUpload(Data<UploadImg> url) {
						// Only the first URL of each upload response is kept, in its photo's slot.
						mHostImgPath.set(index, url.getData().getUrls().get(0));
						if (!mHostImgPath.contains(null)) {
							publishRecord();
						}
					}
				}, null).execute(mLocalImgPath.get(i));
			}
		}else {
			RecordAddRequest request = new RecordAddRequest();
			request.setContent(TextUtils.isEmpty(mEditText.getText().toString().trim()) ? "" : mEditText.getText().toString().trim());
			// A tag is sent only when the selected tag view is visible. The loop keeps the id of
			// the last tag whose wrapped name equals the trimmed text, for example "#Ride#", and
			// keeps 0 if none matches.
			if (mSelectedTagTv.isShown()) {
				int size = mTagList.size();
				int tagId = 0;
				for (int i = 0; i < size; i++) {
					String name = mSelectedTagTv.getText().toString().trim();
					tagId = (mTagList.get(i).getTagName()).equals(name) ? mTagList.get(i).getTagId() : tagId;
				}
				if (tagId != -1) {
					request.setTags(String.valueOf(tagId));
				}
			}
			mCommonService.excute(request, new TypeToken<Data<RecordAddResp>>() {
			}, new UICallbackListener(mWeakActivity.get()) {

				@SuppressWarnings("unchecked")
				@Override
				public void handleSuccess(Object o) {
					handleAddResult((Data<RecordAddResp>) o);
				}

				public void handleAddResult(Data<RecordAddResp> data) {
					// On success the dialog closes, and the activity finishes with RESULT_OK.
					dismissDialog();
					BaseActivity activity = mWeakActivity.get();
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}

				@Override
				public void handleError(ErrorCode error) {
					dismissDialog();
					defaultHandleError(error, request.getErrorRes());
				}
			});
		}
	}

	/**
	 * Builds the record from the tag, the trimmed text and the uploaded URLs. The sizes and angles
	 * are read from mWholeSizeMapById by local path, at the same index as each URL.
	 */
	private void publishRecord() {
		RecordAddRequest request = new RecordAddRequest();

		if (mSelectedTagTv.isShown()) {
			int size = mTagList.size();
			int tagId = 0;
			for (int i = 0; i < size; i++) {
				String name = mSelectedTagTv.getText().toString().trim();
				tagId = (mTagList.get(i).getTagName()).equals(name) ? mTagList.get(i).getTagId() : tagId;
			}
			if (tagId != -1) {
				request.setTags(String.valueOf(tagId));
			}

		}
		request.setContent(TextUtils.isEmpty(mEditText.getText().toString().trim()) ? "" : mEditText.getText().toString()
				.trim());

		Map<String, String> map2 = new HashMap<String, String>();

		if (mHostImgPath.size() > 0) {
			// The single pic size and the pic sizes field are both set from the first local image,
			// with the same width and height swap rule; several images set the pic sizes again below.
			map2 = mWholeSizeMapById.get(mLocalImgPath.get(0));
			// Angles of -1, 0 or 180 keep width by height, and any other angle swaps them. A
			// stored 1080x720 at "90.0" is sent as "720x1080".
			if ("-1.0".equals(map2.get("ori")) || "0.0".equals(map2.get("ori")) || "180.0".equals(map2.get("ori"))) {

				request.setPicSize(map2.get("width") + "x" + map2.get("height"));
				request.setPicSizes(map2.get("width") + "x" + map2.get("height"));
			} else {
				request.setPicSize(map2.get("height") + "x" + map2.get("width"));
				request.setPicSizes(map2.get("height") + "x" + map2.get("width"));
			}
			// With one photo, the single fields and the list fields carry the same URL, and the
			// angle is that photo's stored "ori" string.
			if (mHostImgPath.size() == 1) {
				request.setPic(mHostImgPath.get(0));
				request.setPics(mHostImgPath.get(0));
				request.setPicAngles(mWholeSizeMapById.get(mLocalImgPath.get(0)).get("ori"));
			} else {

				int size = mHostImgPath.size();
				String hostStr = "";
				String localStr = "";
				String orientation = "";
				// Each URL, size and angle is joined with a trailing comma. Two photos at 0 and 90
				// degrees give "u1,u2", "1080x720,720x1080" and "0.0,90.0".
				for (int i = 0; i < size; i++) {
					hostStr += mHostImgPath.get(i) + ",";
					map2 = mWholeSizeMapById.get(mLocalImgPath.get(i));
					orientation += map2.get("ori") + ",";
					// rotation angles are stored as float strings, e.g. "90.0"
					if ("-1.0".equals(map2.get("ori")) || "0.0".equals(map2.get("ori")) || "180.0".equals(map2.get("ori"))) {

						localStr += map2.get("width") + "x" + map2.get("height") + ",";
					} else {
						localStr += map2.get("height") + "x" + map2.get("width") + ",";
					}
				}
				String host0 = mHostImgPath.get(0);
				// Drops the final trailing comma from each joined string. There are at least two
				// entries here, so none of them is empty.
				hostStr = hostStr.substring(0, hostStr.length() - 1);
				localStr = localStr.substring(0, localStr.length() - 1);
				orientation = orientation.substring(0, orientation.length() - 1);
				request.setPics(hostStr);
				request.setPicSizes(localStr);
				request.setPicAngles(orientation);
				// The single picture field carries the first uploaded URL.
				request.setPic(host0);
			}
		}

		mCommonService.excute(request, new TypeToken<Data<RecordAddResp>>() {
		}, new UICallbackListener(mWeakActivity.get()) {

			@SuppressWarnings("unchecked")
			@Override
			public void handleSuccess(Object o) {
				handleAddResult((Data<RecordAddResp>) o);
			}

			public void handleAddResult(Data<RecordAddResp> data) {
				dismissDialog();
				
				BaseActivity activity = mWeakActivity.get();
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

			@Override
			public void handleError(ErrorCode error) {
				dismissDialog();
				defaultHandleError(error, request.getErrorRes());
			}
		});

	}

	/**
	 * Hides the keyboard first. A draft with photos or text asks for confirmation in a bottom
	 * popup, and an empty draft finishes the activity at once.
	 */
	public void cancle() {
		AppUtils.hideSoftInputFromActivity(mWeakActivity.get());

		if ((mLocalImgPath.size() > 0) || (!TextUtils.isEmpty(mEditText.getText().toString()))) {
			// The popup is built once and reused. A background drawable together with
			// outside-touchable lets a touch outside the popup dismiss it.
			if (this.mCancelWindow == null) {
				mCancelWindow = new PopupWindow(this.mCancelView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				mCancelView.findViewById(R.id.publish_discard).setOnClickListener(this);
				mCancelView.findViewById(R.id.publish_cancel).setOnClickListener(this);
				mCancelWindow.setTouchable(true);
				mCancelWindow.setBackgroundDrawable(new BitmapDrawable());
				mCancelWindow.setOutsideTouchable(true);
			}

			mCancelWindow.showAtLocation(this.mRootView, Gravity.BOTTOM, 0, 0);
		} else {
			mWeakActivity.get().finish();
		}
	}

	/**
	 * Share callbacks from the Weibo service, which receives this fragment in initData. This
	 * fragment takes no action on them.
	 */
	@Override
	public void onStart(int shareTarget) {

	}

	@Override
	public void onFinished(int resultCode) {

	}
}
