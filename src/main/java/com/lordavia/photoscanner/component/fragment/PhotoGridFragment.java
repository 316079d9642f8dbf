/*
 * Shows the JPEG and PNG images of one album folder in a four-column grid for the user to pick
 * from. newInstance stores the album name, path and request type in the arguments. onViewReady
 * reads them, sizes cells to a quarter of the screen width and starts loadImages. Its background
 * task queries MediaStore through queryImages, and the result is shown with a trailing null
 * placeholder that spans a full row. A tap toggles selection when the adapter is selectable;
 * otherwise, only for request type 3, the image's content URI goes to the host callback's
 * importUri.
 */
package com.lordavia.photoscanner.component.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.adapter.BaseViewHolder;
import com.lordavia.photoscanner.adapter.ImageGridAdapter;
import com.lordavia.photoscanner.model.Album;
import com.lordavia.photoscanner.model.ImageItem;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.ad.utils.ScreenUtils;
import com.lordavia.photoscanner.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView photoList;
    private ImageGridAdapter adapter;
    /**
     * Only the value 3 makes a tap import the image; with any other value, a tap in non-selectable
     * mode does nothing.
     */
    private int requestType;
    private String albumName = null;

    public static Fragment newInstance(Album album, int requestType) {
        Fragment fragment = new PhotoGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_name", album.getName());
        bundle.putString("album_path", album.getPath());
        bundle.putInt("request_type", requestType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        albumName = getArguments().getString("_name");
        getActionBarCompat().setTitle(albumName);
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        requestType = getArguments().getInt("request_type");
        getActionBarCompat().setSubtitle(R.string.choose_photo);

        photoList = findView(R.id.list);

        // One cell per grid column, for example 1080 px of screen width gives 270 px cells,
        // matching the four spans set below.
        int size = ScreenUtils.getScreenWidth(getActivity()) / 4;

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        photoList.setLayoutManager(layoutManager);

        adapter = new ImageGridAdapter(getContext(), size);
        photoList.setAdapter(adapter);
        photoList.addItemDecoration(new GridSpacingDecoration(4, 4, false));

        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int adapterPosition = photoList.getChildAdapterPosition(view);
                // A null item is the trailing placeholder, so taps on it are ignored before either
                // the selection or the import path runs.
                if (adapter.getItem(adapterPosition) == null)
                    return;
                if (adapter.isSelectable()) {
                    adapter.toggleSelection(adapterPosition);
                    adapter.notifyItemChanged(adapterPosition);
                } else {
                    if (getHostCallback() != null) {
                        ImageItem image = adapter.getItem(adapterPosition);
                        if (requestType == 3)
                            getHostCallback().importUri(Uri.parse(image.getContentUri()));
                    }
                }
            }
        });

        loadImages();
    }

    @Override
    public void onClick(View v) {
    }

    private void loadImages() {
        AsyncTaskUtils.execute(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadAlbumImages(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showImages((List<ImageItem>) o);
            }

            protected List<ImageItem> loadAlbumImages(Object... params) {
                // The album path is read from the arguments on the background thread, then
                // filtered in queryImages.
                String album = getArguments().getString("album_path");
                return queryImages(album);
            }

            protected void showImages(List<ImageItem> result) {
                if (!isAdded()) {
                    return;
                }
                // The null appended after the items is the placeholder that the span lookup below
                // stretches across the grid.
                adapter.setItems(result);
                adapter.addItem(null); // placeholder item spanning the last row.
                if (photoList.getLayoutManager() instanceof GridLayoutManager) {
                    ((GridLayoutManager) photoList.getLayoutManager()).setSpanSizeLookup(
                            new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // Only the last position spans all four columns; for example,
                                    // 10 images plus the placeholder give 11 items, and position
                                    // 10 takes the whole final row.
                                    return position == adapter.getItemCount() - 1 ? 4 : 1;
                                }
                            }
                    );
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private List<ImageItem> queryImages(String album) {
        List<ImageItem> images = new ArrayList<>();

        Cursor cursor = null;

        try {
            // The LIKE prefix also matches files in subfolders and in sibling folders whose names
            // start with the same path, which the loop filters out. The MIME types are passed as
            // bound arguments, and rows come newest first by DATE_TAKEN.
            cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.ORIENTATION
                    }, MediaStore.Images.Media.DATA + " like ? and ( " + MediaStore.Images.Media.MIME_TYPE + "=? or " +
                            MediaStore.Images.Media.MIME_TYPE + "=?)", new String[]{album + "%", "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_TAKEN + " desc");

            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // The parent folder is cut at the last slash: "/a/Camera/x.jpg" gives "/a/Camera",
                // while "/a/Camera2/y.jpg" matches the LIKE prefix but fails the equality test
                // below.
                String dir = path.substring(0, path.lastIndexOf("/"));
                // only images directly inside the album folder
                if (!dir.equals(album)) {
                    continue;
                }
                long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

                ImageItem image = new ImageItem();
                image.setId(imageId);
                // The content URI is built by appending the row id to EXTERNAL_CONTENT_URI; the
                // file URI comes from the raw DATA path.
                Uri fileUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + imageId);
                image.setContentUri(fileUri.toString());
                image.setFileUri("file://" + path);
                image.setOrientation(orientation);
                images.add(image);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return images;
    }

}
