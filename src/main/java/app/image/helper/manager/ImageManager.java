/*
 * Holds the process's one image loader: getInstance creates the holder on first call, and init
 * must run before imageLoader is used, since the field stays null until then. Later init calls
 * return at once.
 */
package app.image.helper.manager;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The one image loader of the app, set up on first use. */
public class ImageManager {
    private static ImageManager instance = null;

    public ImageLoader imageLoader = null;

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    public synchronized void init(Application application) {
        if (imageLoader != null) {
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        // If the shared ImageLoader was already set up elsewhere, that configuration is kept
        // rather than replaced.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(application));
        }
        imageLoader = loader;
    }
}
