package app.imageloader.library.core.listener;

import android.view.View;

import app.imageloader.library.core.assist.FailReason;

/** Adapter: Universal Image Loader's listener, reporting a failure with this package's FailReason. */
public class SimpleImageLoadingListener
        extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

    @Override
    public final void onLoadingFailed(String imageUri, View view,
                                      com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        onLoadingFailed(imageUri, view, new FailReason(failReason));
    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }
}
