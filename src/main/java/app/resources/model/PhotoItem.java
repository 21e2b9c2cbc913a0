/*
 * Holds one media store photo: the album screen fills id, path and uri from a cursor, and the
 * selected flag tracks whether the photo is in the session's selection.
 */
package app.resources.model;

import android.net.Uri;

/** One photo of the device's media store. */
public class PhotoItem {
    /**
     * Compared by SelectedPhotoManager to find the same photo across loads; the album sets it to
     * the media store _ID as text.
     */
    private String id;
    private Uri uri;
    private String path;
    private String displayName;
    private String originalPath;
    private int orientation;
    private String thumbPath;
    /**
     * Written by the album on load and by SelectedPhotoManager when photos join or leave the
     * selection.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
