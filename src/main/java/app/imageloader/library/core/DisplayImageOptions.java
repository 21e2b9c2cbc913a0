package app.imageloader.library.core;

/** Adapter: holds Universal Image Loader's display options. */
public class DisplayImageOptions {
    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    public DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }
}
