package app.imageloader.library.core;

import android.widget.ImageView;

import app.imageloader.library.core.listener.SimpleImageLoadingListener;

/** Adapter: hands each display on to Universal Image Loader. The second argument is not used. */
public class ImageLoader {
    private final com.nostra13.universalimageloader.core.ImageLoader loader;

    public ImageLoader(com.nostra13.universalimageloader.core.ImageLoader loader) {
        this.loader = loader;
    }

    public void displayImage(String uri, String unused, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, unused, imageView, options, null);
    }

    public void displayImage(String uri, String unused, ImageView imageView, DisplayImageOptions options,
                             SimpleImageLoadingListener listener) {
        loader.displayImage(uri, imageView, null, listener);
    }
}
