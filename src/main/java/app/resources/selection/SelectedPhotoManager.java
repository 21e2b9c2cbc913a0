/*
 * Keeps the chosen photos in a list and mirrors membership in each item's selected flag: add,
 * remove, clear and refresh update both together.
 */
package app.resources.selection;

import java.util.ArrayList;
import java.util.List;

import app.resources.model.PhotoItem;

/** The photos chosen to send, in the order chosen, each once (by id). */
public class SelectedPhotoManager {
    private final List<PhotoItem> photos = new ArrayList<>();

    public void add(PhotoItem photo) {
        // A duplicate is not added again, yet the passed object is still marked selected, while
        // the list keeps the first one.
        if (indexOf(photo) < 0) {
            photos.add(photo);
        }
        photo.setSelected(true);
    }

    public void addPhoto(PhotoItem photo) {
        add(photo);
    }

    public void remove(PhotoItem photo) {
        // Removes the entry with the same id even if it is another object; only the passed object
        // is unticked.
        int index = indexOf(photo);
        if (index >= 0) {
            photos.remove(index);
        }
        photo.setSelected(false);
    }

    public void clear() {
        for (PhotoItem photo : photos) {
            photo.setSelected(false);
        }
        photos.clear();
    }

    /** Marks each listed photo selected again. */
    public void refresh() {
        for (PhotoItem photo : photos) {
            photo.setSelected(true);
        }
    }

    public int indexOf(PhotoItem photo) {
        for (int i = 0; i < photos.size(); i++) {
            // A match is the same object or an equal non-null id, so a photo without an id matches
            // only itself.
            if (photos.get(i) == photo || (photo.getId() != null && photo.getId().equals(photos.get(i).getId()))) {
                return i;
            }
        }
        return -1;
    }

    public int getCount() {
        return photos.size();
    }

    public int getSize() {
        return getCount();
    }

    public int getSelectedCount() {
        return getCount();
    }

    public List<PhotoItem> getPhotoList() {
        // The live list, not a copy.
        return photos;
    }
}
