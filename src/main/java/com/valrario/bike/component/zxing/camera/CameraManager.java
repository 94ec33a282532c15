package com.valrario.bike.component.zxing.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scan screen: opens it onto the preview surface, starts and stops
 * the preview, switches the torch and hands single preview frames to a decoder. The framing rect
 * is the scan window in screen pixels: a square for QR codes (scan status 102) and a wide strip
 * for bar codes (101). Every method may be called before openDriver; they then only keep state.
 */
public class CameraManager {

	public static final int BAR_CODE = 101;
	public static final int QR_CODE = 102;

	private final Context mContext;
	private Activity mActivity;
	private Camera mCamera;
	private boolean mPreviewing;
	private int mScanStatus = QR_CODE;
	private Rect mFramingRect;
	private int mDisplayRotation;

	private Handler mPreviewHandler;
	private int mPreviewMessage;

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = mPreviewHandler;
			mPreviewHandler = null;
			if (handler != null && data != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(mPreviewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};

	public CameraManager(Context context) {
		mContext = context;
	}

	/**
	 * The activity whose screen rotation sets the preview orientation.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("No back camera");
			}
		}
		mCamera.setPreviewDisplay(holder);
		mDisplayRotation = getDisplayRotation();
		mCamera.setDisplayOrientation(mDisplayRotation);
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size size = findPreviewSize(parameters.getSupportedPreviewSizes());
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		mCamera.setParameters(parameters);
	}

	public void closeDriver() {
		if (mCamera != null) {
			stopPreview();
			mCamera.release();
			mCamera = null;
			mPreviewHandler = null;
		}
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
			// A frame asked for while the preview was stopped is delivered now.
			if (mPreviewHandler != null) {
				mCamera.setOneShotPreviewCallback(mPreviewCallback);
			}
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	/**
	 * Throws when the camera is not open or cannot switch the flash.
	 */
	public void setTorch(boolean on) {
		if (mCamera == null) {
			throw new IllegalStateException("Camera is not open");
		}
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(parameters);
	}

	/**
	 * 101 for bar codes, 102 for QR codes.
	 */
	public void setScanStatus(int status) {
		mScanStatus = status;
		mFramingRect = null;
	}

	/**
	 * The scan window in screen pixels, centred on the screen.
	 */
	public Rect getFramingRect() {
		if (mFramingRect == null) {
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			int width = Math.min(screenWidth, screenHeight) * 3 / 4;
			int height = mScanStatus == BAR_CODE ? width / 2 : width;
			int left = (screenWidth - width) / 2;
			int top = (screenHeight - height) / 2;
			mFramingRect = new Rect(left, top, left + width, top + height);
		}
		return mFramingRect;
	}

	/**
	 * The next preview frame is sent to handler as message what, with arg1 = width, arg2 = height
	 * and obj = the NV21 data.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		mPreviewHandler = handler;
		mPreviewMessage = what;
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	/**
	 * The framing rect cut out of a preview frame. The frame is first turned the way the preview
	 * is shown on screen, so a code held upright on screen is upright in the source.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (mDisplayRotation == 90 || mDisplayRotation == 270) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[y * width + x];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		Rect frame = getFramingRect();
		int left = frame.left * width / metrics.widthPixels;
		int top = frame.top * height / metrics.heightPixels;
		int frameWidth = Math.min(frame.width() * width / metrics.widthPixels, width - left);
		int frameHeight = Math.min(frame.height() * height / metrics.heightPixels, height - top);
		return new PlanarYUVLuminanceSource(data, width, height, left, top, frameWidth, frameHeight, false);
	}

	private int getDisplayRotation() {
		int degrees = 0;
		if (mActivity != null) {
			switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * The supported size closest to the screen's shape (long side first), the larger one on a tie.
	 */
	private Camera.Size findPreviewSize(List<Camera.Size> sizes) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		float screenRatio = Math.max(metrics.widthPixels, metrics.heightPixels)
				/ (float) Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			float ratio = Math.max(size.width, size.height) / (float) Math.max(1, Math.min(size.width, size.height));
			float diff = Math.abs(ratio - screenRatio);
			if (best == null || diff < bestDiff - 0.01f
					|| (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}
}
