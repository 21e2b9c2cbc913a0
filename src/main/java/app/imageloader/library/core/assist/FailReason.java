package app.imageloader.library.core.assist;

/** Adapter: Universal Image Loader's reason a load failed. */
public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
