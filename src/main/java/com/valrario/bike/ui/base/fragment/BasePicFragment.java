/*
 * Lets the user take a camera photo or pick one from the album, crops head images, shows images
 * through Universal Image Loader and uploads them on a background thread. showImgSelectView opens
 * a bottom popup whose buttons start the camera or the album with request codes that
 * onActivityResult dispatches on. mImgPath carries the chosen file across that round trip and is
 * kept in the saved state. mIsBackGround switches to the background view, which skips the crop.
 * The upload thread stores the returned url in mPhotoUrl and can send it on in a user update
 * request.
 */
package com.valrario.bike.ui.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.ScreenshotHelper;
import com.valrario.bike.component.view.dialog.view.AlertDialogView;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.info.UserUpdateRequest;
import com.valrario.bike.transport.http.model.response.base.UploadImg;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePicFragment extends BaseHttpFragment {
    private static final int REQUEST_CAMERA_CODE = 101;
    private static final int REQUEST_ALBUM_CODE = 102;
    private static final int REQUEST_CAMERA_CUT_CODE = 103;
    protected ImageView mHead;
    protected ImageView mUserBg;
    private PopupWindow mHeadSelector;
    private AlertDialogView mDialogV;
    protected String mImgPath;
    protected boolean mIsBackGround;
    /**
     * True while an upload is running. upload() starts a thread only when it is false, and
     * UploadTask sets it back to false after the file upload, after the profile update or on any
     * exception.
     */
    private AtomicBoolean mUploadFinished;
    protected String mPhotoUrl;
    /**
     * When false, uploadFile does nothing and UploadTask skips the profile update, so the upload
     * waits for an explicit upload() call.
     */
    protected boolean mImediatelyUpLoad = true;
    /**
     * When true, the returned url also goes to AppState.photoUrl and, with mImediatelyUpLoad, into
     * the user update request.
     */
    protected boolean mUploadHead = true;
    /**
     * 使用universal-image-loader
     */
    private ImageLoader mImgLoader;
    protected DisplayImageOptions mHeadOption;
    protected DisplayImageOptions mBgOprion;
    private Data<UploadImg> result = null;// 接收上传图片成功后返回的图片url

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here, so upload() depends on onAttach having run first.
        mUploadFinished = new AtomicBoolean();
        mImgLoader = ImageLoader.getInstance();
        // Both option sets use a displayer that only clears the target view. When an image is
        // loaded through setImage, the listener there sets the bitmap, rounding it for
        // mHeadOption. Fallback drawables cover empty uris and failed loads.
        mBgOprion = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.splash_bg1).showImageOnFail(R.drawable.splash_bg1)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap arg0, ImageAware arg1, LoadedFrom arg2) {
                        arg1.setImageBitmap(null);
                    }
                }).cacheInMemory(true).cacheOnDisk(true).build();
        mHeadOption = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.me_head).showImageOnFail(R.drawable.me_head)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap arg0, ImageAware arg1, LoadedFrom arg2) {
                        arg1.setImageBitmap(null);
                    }
                }).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path if the fragment is recreated while the camera app is in
        // front, so the REQUEST_CAMERA_CODE result still finds the file. A path already set on
        // this instance is kept.
        if (savedInstanceState != null && mImgPath == null) {
            mImgPath = savedInstanceState.getString("mImgPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mImgPath", mImgPath);
    }

    protected void showImgSelectView() {
        View view = LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.dialog_bottom, null);
        // A tap anywhere on the popup's root layout dismisses it, not only the cancel button.
        view.findViewById(R.id.lytPop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mHeadSelector.isShowing())
                    mHeadSelector.dismiss();
            }
        });
        mHeadSelector = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mHeadSelector.setFocusable(true);
        mHeadSelector.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(0x88000000);
        mHeadSelector.setBackgroundDrawable(cd);

        View cancelbtn = view.findViewById(R.id.publish_cancel);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mHeadSelector.dismiss();
            }
        });
        view.findViewById(R.id.publish_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mHeadSelector.dismiss();
                // The camera target file is written under external storage, so capture stops with
                // a toast when storage is not mounted.
                if (!AppUtils.isExternalStorageMounted()) {
                    Toast.makeText(mWeakActivity.get(), mWeakActivity.get().getResources().getString(R.string.sdcard_unavailable_str),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String fileName = String.valueOf(System.currentTimeMillis());

                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file is named after the current time in milliseconds, as <millis>.jpg under
                // a valrario folder. The path is kept in mImgPath because EXTRA_OUTPUT makes the
                // camera write there and the result intent is never read.
                mImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario/" + fileName + ".jpg";
                File file = new File(mImgPath);
                Uri imgUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityFromFragmentForResult(intent, REQUEST_CAMERA_CODE);
            }
        });
        view.findViewById(R.id.publish_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadSelector.dismiss();
                if (!AppUtils.isExternalStorageMounted()) {
                    Toast.makeText(mWeakActivity.get(), mWeakActivity.get().getResources().getString(R.string.sdcard_unavailable_str),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityFromFragmentForResult(intent, REQUEST_ALBUM_CODE);
            }
        });
        if (!mHeadSelector.isShowing()) {
            mHeadSelector.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result either shows the photo as background or crops the file at mImgPath for a
        // head. An album result crops the picked Uri for a head and is ignored for a background.
        // The crop code reads the cropped path from AppUtils, uploads it and calls echoImg. Non-OK
        // results and unknown codes do nothing.
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                BaseActivity activity = mWeakActivity.get();
                if (resultCode == Activity.RESULT_OK) {
                    if (mIsBackGround) {
                        setImage(mImgPath, mUserBg, mBgOprion);
                        uploadFile();
                    } else {
                        AppUtils.startCrop(this, Uri.fromFile(new File(mImgPath)), 1);
                    }
                }
                break;
            case REQUEST_ALBUM_CODE:
                activity = mWeakActivity.get();
                if (resultCode == Activity.RESULT_OK) {
                    if (!mIsBackGround) {
                        AppUtils.startCrop(this, data.getData(), 1);
                    }
                }
                break;
            case REQUEST_CAMERA_CUT_CODE:
                activity = mWeakActivity.get();
                if (resultCode == Activity.RESULT_OK) {
                    // upload() reads mImgPath, so it is set to this path before uploadFile runs.
                    mImgPath = AppUtils.getCurrentImagePath();
                    uploadFile();
                    echoImg();
                }
                break;
        }
    }

    private void uploadFile() {
        // Uploads only head images, and only when mImediatelyUpLoad is set.
        if (!mIsBackGround && mImediatelyUpLoad) {
            upload();
        }
    }

    /**
     * Resolves an album Uri to a file path through the MediaStore DATA column. Returns null for
     * other request codes, null data or a null cursor.
     */
    private String getImagePath(int requestCode, Intent data) {
        if (requestCode == REQUEST_ALBUM_CODE && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaColumns.DATA};
            Cursor cursor = mWeakActivity.get().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                return picturePath;
            }
        }
        return null;
    }

    /**
     * onLoadingComplete compares options by reference, so only the mHeadOption instance gets the
     * round bitmap. Views tagged "main" also store the bitmap in AppState and blur it at screen
     * size. When no bitmap arrives, the share_bg_default drawable is used for both.
     */
    protected void setImage(final String imageUrl, final ImageView imagev, final DisplayImageOptions options) {
        mImgLoader.displayImage(imageUrl, imagev, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("ImageLoader", "onLoadingFailed reason is " + failReason.getType());
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.e("ImageLoader", "onLoadingCancelled");
                super.onLoadingCancelled(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    if (options == mHeadOption) {
                        Bitmap output = ScreenshotHelper.toRoundBitmap(loadedImage);
                        imagev.setImageBitmap(output);
                    } else {
                        imagev.setImageBitmap(loadedImage);
                        if (imagev.getTag() instanceof String) {
                            String tag = (String) imagev.getTag();
                            if ("main".equals(tag)) {
                                AppState.setMainBitmap(loadedImage);
                                blur(AppConfig.getScreenWidth(), AppConfig.getScreenHeight(), loadedImage, true);
                            }
                        }
                    }
                } else {
                    if ("main".equals((String) imagev.getTag())) {
                        AppState.setMainBitmap(BitmapFactory.decodeResource(mWeakActivity.get().getResources(),
                                R.drawable.share_bg_default));
                        blur(AppConfig.getScreenWidth(), AppConfig.getScreenHeight(),
                                BitmapFactory.decodeResource(mWeakActivity.get().getResources(), R.drawable.share_bg_default),
                                true);
                    }
                }
            }
        });

    }

    /**
     * Hook for subclasses. UploadTask calls it on the upload thread right after the file upload,
     * and again after a successful user update when checkUIThread() returns true.
     */
    protected void onUploadSuccess() {

    }

    /**
     * Hook called right after uploadFile in the crop case; the upload thread may still be running.
     */
    protected void echoImg() {

    }

    protected void upload() {
        // The flag check stops a second call from starting another upload while one is in flight.
        // The path is captured now, so later changes to mImgPath do not affect this upload.
        if (!mUploadFinished.get()) {
            mUploadFinished.set(true);
            new Thread(new UploadTask(mImgPath)).start();
        }
    }

    /**
     * Runs on a plain thread, so result, mPhotoUrl and AppState.photoUrl are written off the main
     * thread.
     */
    private class UploadTask implements Runnable {
        private String imgPath;

        public UploadTask(String imgPath) {
            super();
            this.imgPath = imgPath;
        }

        @Override
        public void run() {
            TypeToken<Data<UploadImg>> token = new TypeToken<Data<UploadImg>>() {
            };
            HttpCommonService httpCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
            try {
                // The parsed response is returned here, and only its first url is used. A null
                // result or an empty url list throws and lands in the generic catch below.
                result = httpCommonService.uploadImg(null, "image", imgPath, null, token, null);
                mPhotoUrl = result.getData().getUrls().get(0);
                if (mUploadHead) {
                    AppState.photoUrl = mPhotoUrl;
                }
                // Cleared before the profile request, so a new upload can start while that request
                // is pending.
                mUploadFinished.set(false);
                onUploadSuccess();

                if (mImediatelyUpLoad && mUploadHead) {
                    UserUpdateRequest request = new UserUpdateRequest();
                    request.setPhoto(mPhotoUrl);
                    // Errors from the update request go to defaultHandleError; the in-progress
                    // flag was already cleared above.
                    mCommonService.excute(request, mSimpleTypeToken, new UICallbackListener(mWeakFragment.get()) {

                        @Override
                        public void handleSuccess(Object data) {
                            finishUpload((SimpleData) data);
                        }

                        public void finishUpload(SimpleData t) {
                            mUploadFinished.set(false);
                            if (BasePicFragment.this.checkUIThread()) {
                                BasePicFragment.this.onUploadSuccess();
                            }
                        }

                        @Override
                        public void handleError(ErrorCode code) {
                            BasePicFragment.this.defaultHandleError(code);
                        }
                    });
                }
            } catch (IOException e) {
                // The in-progress flag is cleared on failure, so a later upload() call can retry.
                mUploadFinished.set(false);
                dismissDialog();
                e.printStackTrace();
            } catch (Exception e) {
                mUploadFinished.set(false);
                dismissDialog();
                e.printStackTrace();
            }
        }
    }

    protected void blur(final int w, final int h, final Bitmap bitmap, final boolean toMain) {
        // The blur area is the full screen width by the screen height minus the status bar. w and
        // h come from the caller; setImage passes the screen size.
        final Rect rc = new Rect(0, 0, AppConfig.getScreenWidth(), AppConfig.getScreenHeight() - AppConfig.getStatusBarHeight());
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The blur runs on a worker thread and its result goes back through mHandler as
                // msg.obj; what is assigned 0 only when toMain.
                Message msg = mHandler.obtainMessage();
                msg.obj = AppUtils.blurBitmap(w, h, bitmap, rc);
                if (toMain) {
                    msg.what = 0;
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

}
