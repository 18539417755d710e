package com.mitatra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitatra.application.ApplicationController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Log files in the app's storage, file names for downloads, and decoding images at a reduced
 * size.
 */
public class FileUtils {

    /**
     * Appends one line to fileName in the folder dirName (e.g. "/com.taxo") of the app's external
     * files directory, or of its internal one when there is no external storage.
     */
    public static void writeToFile(String data, String dirName, String fileName) {
        Context context = ApplicationController.getContext();
        File baseDir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        File dir = new File(baseDir, dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error("Cannot create " + dir);
            return;
        }
        try {
            FileWriter writer = new FileWriter(new File(dir, fileName), true);
            try {
                writer.write(data + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Logger.error("Cannot write " + fileName + " " + e);
        }
    }

    /**
     * The last path segment of the URL without its query, e.g. ".../img/driver_12.jpg?v=2" gives
     * "driver_12.jpg"; a URL ending in "/" gives a name made from its hash.
     */
    public static String generateFileNameFromUrl(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? String.valueOf(url.hashCode() & 0x7fffffff) : name;
    }

    /**
     * Decodes the image file, halving its size while it stays at least reqWidth x reqHeight.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
