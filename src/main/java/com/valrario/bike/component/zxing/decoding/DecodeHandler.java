package com.valrario.bike.component.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valrario.bike.R;
import com.valrario.bike.component.zxing.activity.CaptureActivity;
import com.valrario.bike.component.zxing.camera.CameraManager;
import com.valrario.bike.component.zxing.view.ViewfinderResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs the scan loop for CaptureActivity on the main thread: it asks the camera for a preview
 * frame, has it decoded on a background thread, and asks again until a code is read. A result
 * goes to activity.handleDecode and the loop pauses; R.id.restart_preview starts it again.
 */
public class DecodeHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int QUIT = 4;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity mActivity;
	private final CameraManager mCameraManager;
	private final MultiFormatReader mReader = new MultiFormatReader();
	private final HandlerThread mDecodeThread;
	private final Handler mDecodeHandler;
	private State mState;

	/**
	 * Null formats mean QR codes and the common bar codes; null hints and character set add
	 * nothing.
	 */
	public DecodeHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		mActivity = activity;
		mCameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
					BarcodeFormat.CODE_93, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
					BarcodeFormat.UPC_E, BarcodeFormat.ITF);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		mReader.setHints(hints);

		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == QUIT) {
					Looper.myLooper().quit();
				}
			}
		};

		mCameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == DECODE_SUCCEEDED) {
			mState = State.SUCCESS;
			Object[] decoded = (Object[]) message.obj;
			mActivity.handleDecode((Result) decoded[0], (Bitmap) decoded[1], 1f);
		} else if (message.what == DECODE_FAILED) {
			// Nothing read in this frame: try the next one.
			mState = State.PREVIEW;
			mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
		}
	}

	/**
	 * Stops the preview and the decode thread; no message reaches the activity afterwards.
	 */
	public void quitSynchronously() {
		mState = State.DONE;
		mCameraManager.stopPreview();
		mDecodeHandler.obtainMessage(QUIT).sendToTarget();
		try {
			mDecodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(R.id.restart_preview);
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		if (mState != State.PREVIEW) {
			mState = State.PREVIEW;
			mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
			mActivity.drawViewfinder();
		}
	}

	/**
	 * Runs on the decode thread.
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = mCameraManager.buildLuminanceSource(data, width, height);
		try {
			rawResult = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			mReader.reset();
		}
		if (rawResult != null) {
			int[] pixels = source.renderThumbnail();
			Bitmap barcode = Bitmap.createBitmap(pixels, 0, source.getThumbnailWidth(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			obtainMessage(DECODE_SUCCEEDED, new Object[] { rawResult, barcode }).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}
}
