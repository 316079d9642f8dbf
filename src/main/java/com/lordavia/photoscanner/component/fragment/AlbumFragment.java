/*
 * Lists on-device JPEG and PNG images grouped by folder, and hands the folder the user picks to
 * the host along with the request type the fragment was created with. onViewReady builds the list
 * and checks the storage permission. If it is granted, onViewReady starts loadAlbums, whose
 * background queryImages groups the media cursor rows by parent directory. showAlbums then fills
 * the adapter on the main thread. showAlbums may also create an ad loader and insert ad slots
 * among the albums; that loader is then shown, hidden and released by the resume, pause and
 * destroy callbacks.
 */
package com.lordavia.photoscanner.component.fragment;

import android.Manifest;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.NoopAdListener;
import com.lordavia.ad.StrategyAd;
import com.lordavia.ad.StrategyAdFactory;
import com.lordavia.ad.base.NativeSmallAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.adapter.AlbumAdapter;
import com.lordavia.photoscanner.adapter.BaseViewHolder;
import com.lordavia.photoscanner.helper.ImageUtils;
import com.lordavia.photoscanner.model.Album;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.photoscanner.util.PermissionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumFragment extends BaseFragment {
    private AlbumAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read from the arguments in onViewReady and passed back unchanged with every selected album;
     * this class never interprets it.
     */
    private int requestType;
    /**
     * Stays null until showAlbums finds an enabled "item_list" strategy, so each lifecycle
     * callback checks it before use.
     */
    private StrategyAd adLoader;

    /**
     * The request type travels in the argument bundle under "request_type", the same key
     * onViewReady reads it back with.
     */
    public static Fragment newInstance(int requestType) {
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", requestType);
        Fragment fragment = new AlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        getActionBarCompat().setTitle(R.string.system_album);
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        requestType = getArguments().getInt("request_type");
        getActionBarCompat().setSubtitle(R.string.choose_photo);
        recyclerView = findView(R.id.list);
        adapter = new AlbumAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager
                .VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is resolved from the clicked view, so it indexes the adapter's
                // current contents, which may include ad slots and a trailing null entry.
                int adapterPosition = recyclerView.getChildAdapterPosition(view);
                Album album = adapter.getItem(adapterPosition);
                // Null items, such as the trailing entry added in showAlbums, are ignored, and
                // hidden albums are not passed to the host either.
                if (album == null) return;
                if (getHostCallback() != null && !album.isHidden()) {
                    getHostCallback().onAlbumSelected(album, requestType);
                }
            }
        });
        // Below Jelly Bean the permission counts as granted. When it is missing, the request goes
        // to the activity with code 22 and nothing is loaded here, so loading must be started
        // later through the public loadAlbums.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            granted =
                    PermissionUtils.hasPermission(getContext(), Manifest
                            .permission.WRITE_EXTERNAL_STORAGE);
            if (!granted) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        22);
            }
        }
        if (granted) {
            loadAlbums();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current ad follows the fragment's visibility: it is shown on resume, hidden on pause
        // and destroyed in onDestroy.
        if (adLoader != null) {
            adLoader.showCurrent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adLoader != null) {
            adLoader.hideCurrent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the host inflated, so this screen has no options menu items.
        menu.clear();
    }

    /**
     * With no strategy, or one that is not shown, the adapter holds just the albums. Otherwise an
     * ad loader is created and shared with the adapter, and either a trailing null entry alone or
     * ad slots plus that entry are added before the list is refreshed.
     */
    private void showAlbums(List<Album> albums) {
        adapter.setItems(albums);
        AdStrategy strategy = AdManager.getInstance().getStrategy("item_list");
        if (strategy == null || !strategy.isShow()) {
            adapter.notifyDataSetChanged();
        } else {
            adLoader = StrategyAdFactory.create(strategy);
            adapter.setAdLoader(adLoader);
            NativeSmallAd nativeAd = adLoader.attachNative(recyclerView);
            if (nativeAd == null) {
                // No native ad could be attached, so only the trailing null entry is appended.
                adapter.addItem(null);
                adapter.notifyDataSetChanged();
            } else {
                nativeAd.addListener(new NoopAdListener() {});
                // An auto-play ad gets one slot at position 0. Otherwise there is one slot per
                // interval items, plus one more. With 10 albums and an interval of 4, totalPosts =
                // 10/4+1 = 3, and the positions i+i*4 are 0, 5 and 10, so each ad is followed by
                // up to four albums.
                int totalPosts = 1;
                int interval = 0;
                if (!nativeAd.isAutoPlay()) {
                    interval = AdManager.getInstance().getRetryInterval();
                    totalPosts = adapter.getItemCount() / interval + 1;
                }
                List<Integer> positions = new ArrayList<>();
                for (int i = 0; i < totalPosts; i++) {
                    positions.add(i + i * interval);
                }
                adapter.insertAds(positions);
                // The null entry is added after the ads are inserted, so it stays last.
                adapter.addItem(null);
                adapter.notifyDataSetChanged();
                // The ad is told how many slots the adapter holds before it renders into the list.
                nativeAd.setColumns(adapter.getAdCount());
                nativeAd.display(recyclerView);
            }
        }
    }

    /**
     * Runs queryImages off the main thread and delivers the list to showAlbums through
     * onPostExecute. It is public, so it can be started again once storage access exists.
     */
    public void loadAlbums() {
        AsyncTaskUtils.execute(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return queryAlbums(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((List<Album>) o);
            }

            protected List<Album> queryAlbums(Object[] params) {
                return queryImages();
            }

            protected void handleResult(List<Album> result) {
                super.onPostExecute(result);
                // The query can finish after the fragment is detached, and queryImages returns
                // null when it was already detached; in either case the views and adapter are left
                // alone.
                if (!isAdded() || result == null) return;
                showAlbums(result);
            }
        });
    }

    /**
     * Returns null when the fragment is not attached, because the content resolver comes from its
     * context. Otherwise it returns one Album per folder name, in the order the folders first
     * appear in the cursor.
     */
    private List<Album> queryImages() {
        Cursor cursor = null;
        if (!isAdded()) {
            return null;
        }
        Map<String, Album> albums = new LinkedHashMap<>();
        try {
            cursor = getContext()
                    .getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.ORIENTATION}, "mime_type=? or mime_type=?",
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_TAKEN + " desc");
            // Rows come newest first by date taken, so the first row seen for a folder supplies
            // its thumbnail.
            while (cursor != null && cursor.moveToNext()) {
                String imagePath =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // The key is the second-last path segment. For "/sdcard/DCIM/Camera/a.jpg" it is
                // "Camera", and the album path becomes "/sdcard/DCIM/Camera". Folders with the
                // same name in different places share one key, so they merge into a single album.
                String[] split = imagePath.split("/");
                String key = split[split.length - 2];
                long imageId =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images
                        .Media.ORIENTATION));
                if (!albums.containsKey(key)) {
                    Album album = new Album();
                    album.setThumbnail(ImageUtils.getThumbnailPath(Long.toString(imageId), orientation));
                    album.setCount(1);
                    album.setName(key);
                    album.setPath(imagePath.substring(0, imagePath.lastIndexOf("/")));
                    albums.put(key, album);
                } else {
                    // Later images of a known folder only raise its count.
                    Album album = albums.get(key);
                    album.setCount(album.getCount() + 1);
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The LinkedHashMap keeps insertion order, so the albums stay ordered by each folder's
        // newest image.
        return new ArrayList<>(albums.values());
    }
}
