/*
 * Adapter for a grid of document thumbnails with a selection mode inherited from
 * SelectableAdapter; the last position is always the banner footer. Each thumbnail is forced to
 * the given width and a 4:3 portrait height, and a check mark shows per row while selection mode
 * is on.
 */
package com.lordavia.photoscanner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.dblib.Document;
import com.squareup.picasso.Picasso;

public class DocumentAdapter extends SelectableAdapter {
    private int itemWidth = 0;
    private int itemHeight = 0;
    private Picasso picasso;
    private Context context;

    public DocumentAdapter(Context context, int width) {
        this.context = context;
        this.itemWidth = width;
        // For example, width 300 gives a height of 300/0.75 = 400.
        this.itemHeight = (int)(this.itemWidth / 0.75f); // for 4 : 3 image ratio
        this.picasso = Picasso.with(context);
    }

    @Override
    public void setSelectable(boolean selectable) {
        super.setSelectable(selectable);
        // Every row is rebound, so check marks appear or disappear at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the last position, so the item list needs a trailing entry for it.
        return (getItemCount() - 1 == position) ? 1 : 0;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_document, R.layout.layout_banner_footer};
    }

    @Override
    public BaseViewHolder createViewHolder(View v, int viewType) {
        return (viewType == 0? new DocumentViewHolder(v) : new BaseViewHolder(v));
    }

    @Override
    public void bindItem(BaseViewHolder viewHolder, int position) {
        if(getItemViewType(position) == 1) {
            return;
        }
        DocumentViewHolder holder = (DocumentViewHolder) viewHolder;
        holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        holder.checkedIndicator.setVisibility(isSelectable() ? View.VISIBLE : View.GONE);
        // Selection is stored by position, so it follows the position rather than the document.
        holder.checkedIndicator.setSelected(selectedPositions.contains(position));
        Document item = getItem(position);
        picasso.load(item.getThumbnail()).error(R.drawable.ic_blank).into(holder.thumbnail);
    }

    final class DocumentViewHolder extends BaseViewHolder {
        ImageView thumbnail;
        View checkedIndicator;
        public DocumentViewHolder(View v) {
            super(v);
            thumbnail = findViewById(R.id.thumbnail);
            checkedIndicator = findViewById(R.id.img_checked);
        }
    }
}
