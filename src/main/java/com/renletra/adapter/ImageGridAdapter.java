/*
 * Feeds a grid of PhotoItem thumbnails and keeps each cell's check box in step with the shared
 * SelectedPhotoManager. getView inflates a cell or reuses one, and the cell's ViewHolder binds the
 * photo to it. The photo is stored as the tag of the check box and the cover so the listeners,
 * which are set once, can find the current photo later. Images load through the shared
 * ImageLoader: before Android Q from a file path, from Q on from a MediaStore content URI, using
 * the thumbnail path when the photo has one. Checking a box adds the photo only while the selected
 * count is below maxSelect, and tapping the cover reports only photos that are already selected.
 */
package com.renletra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import app.resources.ViewIdIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.core.SdkManager;
import app.resources.selection.SelectedPhotoManager;
import app.resources.model.PhotoItem;

import app.image.helper.manager.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.renletra.activity.SdkActivity;
import com.renletra.misc.Logger2;
import com.renletra.misc.ViewRecycler;
import com.renletra.widget.checkbox.CheckBoxView;
import com.renletra.widget.checkbox.OnCheckChangeListener;
import com.renletra.widget.checkbox.PhotoSelectImageCheckBox;

import java.util.Hashtable;
import java.util.LinkedList;

public class ImageGridAdapter extends BaseAdapter {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnItemClickListener {
		void onItemClick(PhotoItem photo, int position);
	}

	/**
	 * Taken from the ImageManager singleton in the constructor and shared by every ViewHolder of
	 * this adapter.
	 */
	ImageLoader imageLoader = null;

    /**
     * Held by reference, not copied; getCount and getView read it on each call, so changes to the
     * caller's list show once the grid is redrawn.
     */
    private LinkedList<PhotoItem> photos;

    private Activity context;

    private ViewRecycler<View> viewRecycler = null;

    private SelectedPhotoManager selectedManager = null;

    /**
     * Compared with the manager's selected count before each add. With the default 9 and nine
     * photos selected, a tenth check is undone.
     */
    private int maxSelect = 9;

    private OnItemClickListener itemClickListener = null;

    private OnRefreshListener refreshListener;

    // original image path -> thumbnail path
    private Hashtable<String, String> urlMap;

	/**
	 * Static, so every adapter instance passes the same options to each display call.
	 */
	private static DisplayImageOptions imageOptions;

    public ImageGridAdapter(SdkActivity activity, LinkedList<PhotoItem> photoList) {
        this.photos = photoList;
        viewRecycler = new ViewRecycler<>();
        urlMap = new Hashtable<>();
        context = activity;
        selectedManager = SdkManager.getInstance().getSelectedManager();

		// init runs before imageLoader is read, so the field takes the loader from the manager
		// after it has been set up with the application.
		ImageManager.getInstance().init(context.getApplication());
		imageLoader = ImageManager.getInstance().imageLoader;
    }

	/**
	 * Only forwards to the listener; unlike notifyDataSetChanged it does not rebind the grid
	 * cells.
	 */
	public void refresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

    /**
     * One holder per inflated cell, stored as the view's tag. Its listeners are created once and
     * read the photo from tags that each bind replaces.
     */
    private class ViewHolder {
        private ImageView imageView = null;
        private ImageView coverView = null;
        private PhotoSelectImageCheckBox checkBox = null;

        public ViewHolder(View view) {

            imageView = (ImageView) view.findViewById(ViewIdIds.imageView_photo);
			coverView = (ImageView) view.findViewById(ViewIdIds.cover);
            checkBox = (PhotoSelectImageCheckBox) view
                    .findViewById(ViewIdIds.checkbox_select_item);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckChangeListener(new OnCheckChangeListener() {

                @Override
                public void onCheckChanged(CheckBoxView checkBoxView, boolean isChecked) {
                    // The tag holds the photo from the latest bind, so on a reused cell the
                    // listener acts on the photo shown now, not the first one.
                    PhotoItem photo = (PhotoItem) checkBoxView.getTag();

                    if (isChecked) {
                        // With maxSelect 9 and 9 already selected, 9 >= 9 holds: the box is
                        // unchecked again, a toast shows, and the selection stays unchanged.
                        if (selectedManager.getSelectedCount() >= maxSelect) {
                            checkBox.setChecked(false);
                            // The message is built from two string resources around the limit
                            // number.
                            Toast.makeText(
                        		context,
                        		context
                        		.getString(StringIds.web_sdk_mention_max_upload_size)
                        		+ maxSelect
                        		+ context.getString(StringIds.web_sdk_photo_per),
                        		Toast.LENGTH_SHORT
                            ).show();
                            return;
                        }

                        selectedManager.add(photo);
                    } else {
                        selectedManager.remove(photo);
                    }
                }
            });

			coverView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoItem photo = (PhotoItem) coverView.getTag();
					// The result is a position within the selection, not within the grid. -1 means
					// the photo is not selected, so cover taps on unselected photos do nothing.
					int selectedIndex = selectedManager.indexOf(photo);

					if (selectedIndex == -1) {
						return;
					}

                    // With no listener set, a tap on a selected photo has no effect.
                    if (itemClickListener != null) {
						itemClickListener.onItemClick(photo, selectedIndex);
					}
				}
			});
        }

        public void bind(final PhotoItem photo) {
            checkBox.setTag(photo);
			coverView.setTag(photo);
			// The image view's tag is the original path, which the thumbnail failure handler reads
			// to decide whether a fallback still belongs to this cell.
			imageView.setTag(photo.getPath());

            // Both branches are needed because a recycled cell keeps the check state of the photo
            // it showed before.
            if (photo.isSelected()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            loadImage(photo);
        }

        public void loadImage(final PhotoItem item) {
        	String imageUrl = item.getPath();
        	String thumb = item.getThumbPath();
			final String photoId = item.getId();
			Uri photoUri = item.getUri();
			Logger2.i("test" ,"ImageGridAdapter, loadImage, image="
					+ imageUrl + ", thum=" + thumb);

			// With no thumbnail, the full image is loaded directly.
			if (thumb == null || thumb.length() == 0) {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					imageLoader.displayImage(
							"file://" + imageUrl,
							imageView, imageOptions,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									Logger2.i("test" ,"ImageLoader, onLoadStarted, url="
											+ imageUri);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
															FailReason failReason) {
									Logger2.i("test", "ImageLoader, onLoadFailed, url="
											+ imageUri + ", failReason=" + failReason.getType());
								}
							}
					);
				} else {

					if (photoUri == null) {
						photoUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
										+ photoId);
					}

					imageLoader.displayImage(
							photoUri.toString(),
							imageView, imageOptions,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingFailed(String imageUri, View view,
															FailReason failReason) {
									// retry from internal storage
									Uri uri = Uri.withAppendedPath(
											MediaStore.Images.Media.INTERNAL_CONTENT_URI, ""
													+ photoId);
									// This second attempt has no listener, so if it also fails the
									// image view keeps whatever it showed.
									imageLoader.displayImage(uri.toString(), ViewHolder.this.imageView, imageOptions);

								}
							}
					);
				}

        		// Returns so that the thumbnail handling below runs only when a thumbnail path
        		// exists.
        		return;
        	}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				// Records original to thumbnail, so the failure handler can map the view's tag
				// back to the thumbnail it expects.
				urlMap.put(imageUrl, thumb);
				imageLoader.displayImage(
						"file://" + thumb,
						imageView, imageOptions,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								Logger2.i("test" ,"ImageLoader, onLoadStarted, url="
										+ imageUri);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
														  Bitmap loadedImage) {
								Logger2.i("test" ,"ImageLoader, onLoadComplete, url="
										+ imageUri);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
								String message = null;
								// Fail types not listed here leave message null, and the log then
								// shows null.
								switch (failReason.getType()) {
									case IO_ERROR:
										message = "Input/Output error";
										break;
									case DECODING_ERROR:
										message = "Image can't be decoded";
										break;
									case NETWORK_DENIED:
										message = "Downloads are denied";
										break;
									case OUT_OF_MEMORY:
										message = "Out Of Memory error";
										break;
									case UNKNOWN:
										message = "Unknown error";
										break;
								}

								Logger2.i("test", "ImageLoader, onLoadFailed, url="
										+ imageUri + ", failReason=" + message);

								// fall back to the original image if the view still shows this thumbnail
								final String tag = (String)view.getTag();

								// A cell without a path tag has no original image to fall back to.
								if (tag == null || tag.length() == 0) {
									return;
								}

								String url = "file://" + urlMap.get(tag);

								// A mismatch means the cell has since been bound to another photo;
								// loading the fallback then would overwrite the newer image.
								if (url == null || !url.equals(imageUri)) {
									return;
								}

								imageLoader.displayImage("file://" + tag, imageView, imageOptions);
							}
						}
				);
				return;
			} else {

				// From Q on, the thumbnail path is not used, and loading goes the same content-URI
				// way as the no-thumbnail case.
				if (photoUri == null) {
					photoUri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
									+ photoId);
				}

				imageLoader.displayImage(
						photoUri.toString(),
						imageView, imageOptions,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
								// retry from internal storage
								Uri uri = Uri.withAppendedPath(
										MediaStore.Images.Media.INTERNAL_CONTENT_URI, ""
												+ photoId);
								imageLoader.displayImage(uri.toString(), ViewHolder.this.imageView, imageOptions);

							}
						}
				);

				return;
			}
        }
    }

    /**
     * A null list counts as empty, so the grid shows no cells.
     */
    @Override
    public int getCount() {
        if (photos == null) {
            return 0;
        }

        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * bind runs on every call, new or reused, so cell contents always follow the current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = View.inflate(context, LayoutIds.sdk_photo_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.bind(photos.get(position));
        // The view is handed to viewRecycler after it is bound.
        this.viewRecycler.recycle(view);

        return view;
    }

    /**
     * Takes effect at the next check; photos already selected above a lowered cap stay selected.
     */
    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * The listener runs before the base class tells observers to redraw.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}

		super.notifyDataSetChanged();
	}
}
