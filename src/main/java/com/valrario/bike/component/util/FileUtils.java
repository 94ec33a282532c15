package com.valrario.bike.component.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class FileUtils {

    public static boolean fileExists(File dir, String relativePath) {
        return dir != null && new File(dir, relativePath).exists();
    }

    /**
     * Reads one serialized object from <external files>/<dirName>/<relativePath>; null when the
     * file is not there.
     */
    public static Object readObject(Context context, String dirName, String relativePath)
            throws IOException, ClassNotFoundException {
        File dir = context.getExternalFilesDir(dirName);
        if (!fileExists(dir, relativePath)) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, relativePath)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * Saves the bitmap as a JPEG under the app's external Pictures folder, named after the last
     * part of url, and returns its path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String url) {
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.length() == 0) {
            name = String.valueOf(System.currentTimeMillis());
        }
        if (!name.toLowerCase().endsWith(".jpg")) {
            name += ".jpg";
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || bitmap == null) {
            return null;
        }
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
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
}
