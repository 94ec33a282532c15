/*
 * Draws the scanning overlay above the camera preview: a mask around the framing rectangle from
 * CameraManager, plus either a scan-frame image with an animated scan line (BINARY_CODE) or a red
 * centre line (BAR_CODE). setScanStatus switches between the two modes and starts or stops the
 * camera preview, so setCameraManager must be called before it, and setScanLine must be called
 * before drawing for the line animation to appear. While no result bitmap is set, each onDraw
 * schedules another redraw of the frame area, which keeps the overlay refreshing. drawResultBitmap
 * shows a decoded image and halts that loop, and drawViewfinder clears the image and resumes it.
 */
package com.valrario.bike.component.zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.google.zxing.ResultPoint;
import com.valrario.bike.R;
import com.valrario.bike.component.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial transparency outside it, as well as the result
 * bitmap.
 */
public final class ViewfinderView extends View {

    /**
     * Full alpha for Paint.setAlpha; points from the previous pass use half of it.
     */
    private static final int OPAQUE = 0xFF;

    /**
     * Delay in milliseconds between the self-scheduled redraws of the framing area in onDraw.
     */
    private static final long ANIMATION_DELAY = 100L;

    public final String TAG = getClass().getSimpleName();

    private final Paint paint;

    /**
     * Non-null while a decoded image is shown, which switches the mask to resultColor and stops
     * the redraw loop.
     */
    private Bitmap resultBitmap;

    private final int maskColor;

    private final int resultColor;

    private final int resultPointColor;

    /**
     * Points added through ViewfinderResultPointCallback since the last draw; onDraw swaps this
     * set out on each pass.
     */
    private Collection<ResultPoint> possibleResultPoints;

    /**
     * Points from the previous draw pass, or null when that pass had none.
     */
    private Collection<ResultPoint> lastPossibleResultPoints;

    /**
     * 以二维码精确位置
     */
    public static final int BAR_CODE = 0x65;

    /**
     * 以扫描框精确位置
     */
    public static final int BINARY_CODE = 0x66;
    /**
     * 扫描框图片
     */
    private Bitmap scanFrame = null;
    /**
     * Becomes true once the bitmaps have been scaled to the frame and the line animation has
     * started. BAR_CODE drawing resets it, so the next BINARY_CODE draw repeats both steps.
     */
    private boolean isScaled = false;

    /**
     * 显示扫描线并执行移动动画的ImageView
     */
    private ImageView scanLine = null;

    private Bitmap lineBitmap = null;

    private CameraManager cameraManager;

    /**
     * Decides what onDraw does: BINARY_CODE squares the frame and draws the animated scan frame,
     * and BAR_CODE draws the red centre line.
     */
    private int mScanStatus = BINARY_CODE;

    public void setScanLine(ImageView scanLine) {
        this.scanLine = scanLine;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Reads the rect straight from the camera manager, so it throws if setCameraManager has not
     * been called.
     */
    public Rect getRect() {
        return cameraManager.getFramingRect();
    }

    /**
     * Requires setCameraManager first. Passes the mode to the camera manager, then starts the
     * preview for BINARY_CODE and stops it for any other value.
     */
    public void setScanStatus(int status) {
        this.mScanStatus = status;
        this.cameraManager.setScanStatus(this.mScanStatus);
        if (this.mScanStatus == BINARY_CODE) {
            this.cameraManager.startPreview();
        } else {
            this.cameraManager.stopPreview();
        }
    }

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize these once for performance rather than calling them every
        // time in onDraw().
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new HashSet<ResultPoint>(5);

        // Both drawables must be bitmap drawables, because the casts throw ClassCastException
        // otherwise. These originals are replaced by scaled copies on the first BINARY_CODE draw
        // with a scan line set.
        scanFrame = ((BitmapDrawable) resources.getDrawable(R.drawable.zxing_scan_frame)).getBitmap();
        lineBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.zxing_scan_line)).getBitmap();
    }

    /**
     * Bottom edge of the frame as last drawn, exposed through getFrameRectH. It stays 0 until a
     * draw gets past the null-frame check.
     */
    private int mFrameRectH;

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        Rect frame;

        if (cameraManager != null) {
            frame = cameraManager.getFramingRect();
        } else {
            // Without a camera manager, an empty rect at the origin is used, so the mask covers
            // almost the whole view and any scaling below falls back to 100 by 100.
            frame = new Rect();
        }

        if (frame == null) {
            return;
        } else {
            // Works on a copy, so squaring it below never changes the Rect object that
            // getFramingRect returned.
            frame = new Rect(frame);
        }

        // The width is taken 100 pixels past the canvas edge, so the bands below that run to width
        // extend off the right side.
        int width = canvas.getWidth() + 100;
        int height = canvas.getHeight();

        if (mScanStatus == BINARY_CODE) {
            // Squares the frame on its shorter side, anchored at the top-left. For example, a 600
            // by 400 frame at (60, 200) becomes right 460, bottom 600.
            int side = Math.min(frame.right - frame.left, frame.bottom - frame.top);
            frame.right = side + frame.left;
            frame.bottom = side + frame.top;
        }

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover everything outside the frame: full width above it, left and right
        // strips level with it, and full width below it. The +1 offsets leave the frame's right
        // column and bottom row uncovered.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        this.mFrameRectH = frame.bottom;
        if (mScanStatus == BINARY_CODE) {
            // 扫框线开始
            if (!isScaled) {
                if (scanLine != null) {
                    isScaled = true;
                    if ((frame.right - frame.left) > 0 && (frame.bottom - frame.top) > 0) {
                        // Scales the frame image to exactly the frame size and the line image to
                        // the frame width at its own height. Each isScaled cycle scales the
                        // previously scaled bitmaps again.
                        scanFrame = Bitmap.createScaledBitmap(scanFrame, frame.right - frame.left, frame.bottom - frame.top, true);

                        lineBitmap = Bitmap.createScaledBitmap(lineBitmap, frame.right - frame.left, lineBitmap.getHeight(), true);
                    } else {
                        // createScaledBitmap rejects a zero width or height, as an empty frame
                        // would give, so a fixed 100-pixel size is used instead.
                        scanFrame = Bitmap.createScaledBitmap(scanFrame, 100, 100, true);

                        lineBitmap = Bitmap.createScaledBitmap(lineBitmap, 100, lineBitmap.getHeight(), true);
                    }
                    scanLine.setImageBitmap(lineBitmap);

                    AnimationSet animset = new AnimationSet(true);
                    TranslateAnimation tAnimation;
                    // In landscape the line is first turned 90 degrees at once (zero duration),
                    // then slid horizontally along the frame top from just inside the left edge to
                    // near the right edge. In portrait it slides down from the frame top until its
                    // bottom meets the frame bottom.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        RotateAnimation roAnimation = new RotateAnimation(0f, 90f);
                        roAnimation.setDuration(0);// 设置动画持续时间
                        roAnimation.setRepeatCount(0);// 设置重复次数
                        animset.addAnimation(roAnimation);
                        tAnimation = new TranslateAnimation(frame.left + lineBitmap.getHeight(), frame.right + lineBitmap.getHeight() / 3,
                                frame.top, frame.top);
                    } else {
                        tAnimation = new TranslateAnimation(frame.left, frame.left, frame.top, frame.bottom - lineBitmap.getHeight());
                    }
                    // Each sweep takes 2000 ms and repeats without end; fillAfter keeps the line
                    // at the transform where the set stops.
                    tAnimation.setDuration(2000);
                    tAnimation.setRepeatCount(Animation.INFINITE);
                    animset.setFillAfter(true);
                    animset.addAnimation(tAnimation);
                    animset.setInterpolator(null);
                    scanLine.startAnimation(animset);
                }
            }
            // Drawn on every redraw, not only while the frame is being scaled.
            canvas.drawBitmap(scanFrame, frame.left, frame.top, paint);
        } else if (mScanStatus == BAR_CODE) {
            // Clears the line image and isScaled, so switching back to BINARY_CODE rescales the
            // bitmaps and restarts the animation. Requires setScanLine to have been called.
            isScaled = false;
            scanLine.setImageBitmap(null);
        }
        // 扫框线结束

        // 是否是扫描精确的二维码界面，并画出线
        if (mScanStatus == BAR_CODE) {
            Paint linepaint = new Paint();
            linepaint.setColor(0xffff0000);
            // Uses the integer midpoint: with top 100 and bottom 501, the red line lies at y = 300
            // across the frame width.
            canvas.drawLines(new float[] { frame.left, (frame.top + frame.bottom) / 2, frame.right, (frame.top + frame.bottom) / 2 }, linepaint);
        }

        // No redraw is scheduled in this branch, so the overlay stays on the result until
        // drawViewfinder clears it.
        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            // Each pass hands the points gathered since the last draw to lastPossibleResultPoints
            // and gives addPossibleResultPoint a fresh set. A pass with no new points drops the
            // previous ones.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(OPAQUE);
                paint.setColor(resultPointColor);
            }
            if (currentLast != null) {
                paint.setAlpha(OPAQUE / 2);
                paint.setColor(resultPointColor);
            }
            // Schedules only the frame area to redraw after ANIMATION_DELAY, which keeps onDraw
            // running about ten times a second while scanning.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Drops any result image and redraws, which resumes the scheduled redraw loop in onDraw.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Draw a bitmap instead of the live scanning display.
     * 
     * @param barcode
     *            An image of the decoded barcode.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    /**
     * The point goes into the current set, which onDraw swaps out on its next pass.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

    public int getFrameRectH() {
        return mFrameRectH;
    }

}
