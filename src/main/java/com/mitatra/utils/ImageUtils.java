package com.mitatra.utils;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mitatra.R;

import java.io.File;

/**
 * Image addresses for Fresco's SimpleDraweeView, its placeholder and cache, and content URIs for
 * files handed to the camera.
 */
public class ImageUtils {

    /**
     * A content URI for the file through the app's FileProvider (authority
     * "<package name>.provider"), as Android 7+ requires for files shared with other apps.
     */
    public static Uri getFileUriForNougat(Activity activity, File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    /**
     * Drops Fresco's cached copies of the local image so a changed file is shown anew.
     */
    public static void removeCacheForFrescoLib(String path, Activity activity) {
        Fresco.getImagePipeline().evictFromCache(setImageUriLocalStorage(path, activity));
    }

    public static Uri setImageUriLocalStorage(String path, Activity activity) {
        return Uri.fromFile(new File(path));
    }

    public static Uri setImageUriNetworkUrl(String url) {
        return Uri.parse(url);
    }

    /**
     * Shows the profile placeholder until the image has loaded.
     */
    public static void setPlaceHolderFresco(SimpleDraweeView simpleDraweeView) {
        simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.img_profile_pic);
    }
}
