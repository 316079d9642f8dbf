/*
 * Grid adapter for a folder's images, built on SelectableAdapter. Each image cell is sized to a
 * square of the given pixel side. Its thumbnail is fetched through Picasso using a thumbnail
 * address built by ImageUtils. In selectable mode each cell shows a check mark whose state comes
 * from the shared selectedPositions set.
 */
package com.lordavia.photoscanner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.helper.ImageUtils;
import com.lordavia.photoscanner.model.ImageItem;
import com.squareup.picasso.Picasso;

/**
 * Square thumbnails of a folder's images; the trailing null item is the footer.
 */
public class ImageGridAdapter extends SelectableAdapter {
    private final Picasso picasso;
    /**
     * The side of each square cell in pixels, used both for the layout params and for Picasso's
     * resize.
     */
    private final int size;

    public ImageGridAdapter(Context context, int size) {
        this.picasso = Picasso.with(context);
        this.size = size;
    }

    @Override
    public int getItemType(int position) {
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_document, R.layout.layout_banner_footer};
    }

    @Override
    public BaseViewHolder createViewHolder(View v, int viewType) {
        // One plain holder serves both types, and bindItem looks up its views on every bind.
        return new BaseViewHolder(v);
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        ImageItem image = getItem(position);
        // The null footer item has nothing to bind.
        if (image == null) {
            return;
        }
        ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        // The params type has to match the thumbnail's parent layout.
        thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        View checked = holder.itemView.findViewById(R.id.img_checked);
        checked.setVisibility(isSelectable() ? View.VISIBLE : View.GONE);
        checked.setSelected(selectedPositions.contains(position));
        picasso.load(ImageUtils.getThumbnailPath(Long.toString(image.getId()), image.getOrientation()))
                .resize(size, size).centerCrop().error(R.drawable.photo_blank).into(thumbnail);
    }
}
