/*
 * Adapter for the album list, which mixes three row types by index into getLayoutIds: albums (0),
 * native ad rows (1) and null entries shown as the banner footer (2). setItems keeps a copy of the
 * latest plain album list, and insertAds rebuilds the shown list from that copy before inserting
 * ad marker albums. bindItem fills ad rows from the ad loader's current ad and album rows with
 * title, formatted count and a Picasso thumbnail. List changes here do not notify the
 * RecyclerView, so the caller must do so.
 */
package com.lordavia.photoscanner.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.ad.StrategyAd;
import com.lordavia.ad.base.NativeSmallAd;
import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.model.Album;
import com.lordavia.photoscanner.util.FormatUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for album list
 *
 */

public class AlbumAdapter extends BaseItemAdapter {
    private Context context;
    private StrategyAd adLoader;
    private int thumbnailSize = 0;
    private Picasso picasso;
    /**
     * Album list without ads, kept so each insertAds call starts again from it and ads from
     * earlier calls do not pile up.
     */
    private List cachedItems;
    private int adCount = 0;

    public AlbumAdapter(Context context) {
        this.context = context;
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
        picasso = Picasso.with(context);
    }

    @Override
    public int getItemType(int position) {
        Album album = getItem(position);
        // A null entry is the footer row; ad markers are Albums flagged isAd.
        return album == null ? 2 : (album.isAd() ? 1 : 0);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_album, R.layout.item_native_ad, R.layout.layout_banner_footer};
    }

    @Override
    public BaseViewHolder createViewHolder(View v, int viewType) {
        if (viewType == 1) {
            return new NativeAdViewHolder(v);
        } else if(viewType == 0) {
            return new AlbumViewHolder(v);
        }
        return new BaseViewHolder(v);
    }

    @Override
    public void setItems(List items) {
        if(cachedItems == null) {
            cachedItems = new ArrayList();
        }
        cachedItems.clear();
        cachedItems.addAll(items);
        super.setItems(cachedItems);
    }

    public void insertAds(List<Integer> positions) {
        if (positions != null && positions.size() > 0) {
            // Resets the shown list to the cached albums, which drops any ads inserted before.
            super.setItems(cachedItems);
            // Counts every requested position, including any skipped by the check below.
            adCount = positions.size();
            for (int i = 0; i < positions.size(); i++) {
                // The list grows as ads go in, so each later position is checked against the
                // longer list. For example, with 5 albums and positions [2, 6], the first ad makes
                // the size 6; then 6 < 6 fails and the second ad is skipped, yet adCount stays 2.
                if(positions.get(i) == 0 || positions.get(i) < items.size()) { // Insert to a position that less than total item count
                    Album item = new Album(); // Add empty item to mark this item is an ad
                    item.setAd(true);
                    // Titles are numbered by request order, starting at "ad_1".
                    item.setTitle("ad_" + (i + 1));
                    insertItem(positions.get(i), item);
                }
            }
        }
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdLoader(StrategyAd adLoader) {
        this.adLoader = adLoader;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        Album item = getItem(position);
        AlbumViewHolder albumViewHolder;
        if (item != null) {
            if(item.isAd()) {    // If item is an ad
                ViewGroup adContainer = holder.itemView.findViewById(R.id.ad_container);
                // Only a current ad that is a NativeSmallAd is drawn into the row; otherwise the
                // container is left as it was.
                if(adLoader != null && adLoader.getCurrentAd() != null) {
                    if (adLoader.getCurrentAd() instanceof NativeSmallAd) {
                        NativeSmallAd nativeSmallAd = (NativeSmallAd) adLoader.getCurrentAd();
                        nativeSmallAd.refreshAd(adContainer, position);
                    }
                }
            }else {
                // Type 0 rows always get an AlbumViewHolder from createViewHolder, so this cast
                // matches.
                albumViewHolder = (AlbumViewHolder) holder;
                albumViewHolder.title.setText(item.getTitle());
                String subtitle = FormatUtils.formatNumber(item.getCount());
                picasso.load(item.getThumbnail()).fit().error(R.drawable.photo_blank).centerCrop().into(albumViewHolder.thumbnail);
                albumViewHolder.subtitle.setText(subtitle);
                // An empty formatted count hides the subtitle instead of leaving a blank line.
                albumViewHolder.subtitle.setVisibility(TextUtils.isEmpty(subtitle)? View.GONE : View.VISIBLE);
                // Only the album titled exactly "CameraScanner" gets the accent colour.
                int titleColorId = "CameraScanner".equals(item.getTitle()) ? R.color.colorAccent : R.color.text_secondary_dark;
                albumViewHolder.title.setTextColor(ContextCompat.getColor(context, titleColorId));
            }
        }
    }

    private final class AlbumViewHolder extends BaseViewHolder {
        private ImageView thumbnail;
        private TextView title;
        private TextView subtitle;
        public AlbumViewHolder(View v) {
            super(v);
            thumbnail = findViewById(R.id.thumbnail);
            title = findViewById(R.id.title);
            subtitle = findViewById(R.id.subtitle);
        }
    }
}
