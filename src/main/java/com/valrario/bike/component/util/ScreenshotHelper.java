package com.valrario.bike.component.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.valrario.bike.application.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Screenshots of views and the bitmap work around them: saving for sharing (files under the app's
 * external "share" folder) or to the gallery, decoding, scaling and rounding.
 */
public class ScreenshotHelper {

    /** Draws the view into a new mutable bitmap of its size. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap capture(View view) {
        return captureView(view);
    }

    /** Captures the view, saves it to the gallery and returns the capture. */
    public static Bitmap captureAndSave(View view, Context context) {
        Bitmap bitmap = captureView(view);
        saveToGallery(bitmap, context);
        return bitmap;
    }

    public static void saveScreenshot(View view, Context context) {
        saveToGallery(captureView(view), context);
    }

    public static void saveViewToGallery(View view, Context context) {
        saveToGallery(captureView(view), context);
    }

    private static void saveToGallery(Bitmap bitmap, Context context) {
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                String.valueOf(System.currentTimeMillis()), "");
    }

    /** Writes the bitmap as <external files>/share/<name>.png. */
    public static void saveBitmap(Bitmap bitmap, String name, Context context) {
        File file = new File(context.getExternalFilesDir("share"), name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Same file as saveBitmap, for the share screens that open share/<name>.png. */
    public static void shareBitmap(Bitmap bitmap, String name, Context context) {
        saveBitmap(bitmap, name, context);
    }

    public static void notifyMediaScanner(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** Loads an image from a url (file:// or http) as a BitmapDrawable. */
    public static Drawable loadDrawable(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            return new BitmapDrawable(Resources.getSystem(), bitmap);
        } finally {
            in.close();
        }
    }

    /** Decodes a file, sampled down by powers of two to about reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes a file to fit within width x height, keeping its shape. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        Bitmap bitmap = decodeSampledBitmap(path, width, height);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = scaleBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)));
        bitmap.recycle();
        return scaled;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** PNG bytes of the bitmap, recycling it when asked. */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** The clockwise rotation recorded in a photo's EXIF, in degrees. */
    public static float getRotationAngle(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** A list picture: scaled down to the screen width when wider. */
    public static Bitmap processBitmap(Bitmap bitmap) {
        int max = AppConfig.getScreenWidth();
        if (max <= 0 || bitmap.getWidth() <= max) {
            return bitmap;
        }
        return scaleBitmap(bitmap, max, Math.max(1, bitmap.getHeight() * max / bitmap.getWidth()));
    }

    /** The centred circle of the bitmap, for avatars. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
