/*
 * Base view holder with a typed view lookup on itemView and click and long-click wiring that
 * passes on the position captured when the row was bound. A null listener clears the handler, so a
 * recycled row keeps no handler from an earlier binding.
 */
package com.lordavia.photoscanner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View v) {
        super(v);
    }

    /**
     * Unchecked cast, so the view type is taken from the assignment target.
     */
    protected <V extends View> V findViewById(int viewId) {
        return (V) itemView.findViewById(viewId);
    }

    public void setItemClickListener(final OnItemClickListener l, final int position) {
        if (l == null) {
            itemView.setOnClickListener(null);
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                l.onItemClick(v, position);
            }
        });
    }

    public void setItemLongClickListener(final OnItemLongClickListener l, final int position) {
        if (l == null) {
            itemView.setOnLongClickListener(null);
            return;
        }
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no ordinary click follows it.
                return l.onItemLongClick(v, position);
            }
        });
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    
    public interface OnItemLongClickListener {
        public boolean onItemLongClick(View v, int position);
    }
}
