/*
 * Base RecyclerView adapter over a raw list. Subclasses give a view type per position, a layout
 * table indexed by that type, a holder factory and the binding step. Creating a row inflates the
 * layout for its type and passes the view to createViewHolder. Binding calls bindItem and then
 * attaches click and long-click listeners that carry the bound position. The list mutators change
 * only the list, so callers must notify the RecyclerView themselves.
 */
package com.lordavia.photoscanner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter class with item click and long click support
 *
 */

public abstract class BaseItemAdapter extends RecyclerView.Adapter {
    /**
     * Subclasses read and insert into this list directly; getItemCount reports its size.
     */
    protected ArrayList items = new ArrayList();
    protected BaseViewHolder.OnItemClickListener itemClickListener;
    protected BaseViewHolder.OnItemLongClickListener itemLongClickListener;
    protected OnViewClickListener viewClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    /**
     *
     * @param position The position of the item within the adapter's data set.
     * @return the view type code
     */
    public abstract int getItemType(int position);

    /**
     * Get view layouts
     * @return int[] layout Ids
     */
    public abstract int[] getLayoutIds();

    /**
     * Create the specific view holder using inflated view
     * @param v the inflated view
     * @param viewType view type code
     * @return {@link com.lordavia.photoscanner.adapter.BaseViewHolder} encapsulated  view holder
     */
    public abstract BaseViewHolder createViewHolder(View v, int viewType);

    /**
     * The cast is unchecked, so a wrong element type fails only when the caller assigns the
     * result.
     */
    public <T> T getItem(int position) {
        return (T) items.get(position);
    }

    public void setOnViewClickListener(OnViewClickListener l) {
        this.viewClickListener = l;
    }

    /**
     * Copies into this adapter's own list; null just clears it.
     */
    public void setItems(List _items) {
        items.clear();
        if(_items != null) {
            items.addAll(_items);
        }
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    public void addItem(Object o) {
        items.add(o);
    }

    public void insertItem(int position, Object item) {
        items.add(position, item);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    public BaseViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Returns null for a negative type or for no layout table.
        if(viewType < 0 || getLayoutIds() == null) {
            return null;
        }
        int[] layoutIds = getLayoutIds();
        int layoutId = 0;
        if(layoutIds.length < 1) {
            return null;
        }else if(layoutIds.length ==  1) {
            layoutId = layoutIds[0];
        }else {
            // The view type is used as an index, so types must run from 0 to length-1;
            // AlbumAdapter's footer type 2 picks its third layout.
            layoutId = layoutIds[viewType];
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return createViewHolder(view, viewType);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        // An exception from bindItem is printed, and it also skips the listener setup for that
        // bind, so the holder keeps listeners from its previous position.
        try {
            bindItem(holder, position);
            holder.setItemClickListener(itemClickListener, position);
            holder.setItemLongClickListener(itemLongClickListener, position);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public void setOnItemLongClickListener(BaseViewHolder.OnItemLongClickListener l) {
        this.itemLongClickListener = l;
    }

    /**
     * Bind item and viewHolder
     * @param holder
     * @param position
     */
    public abstract void bindItem(BaseViewHolder holder, int position);

    public interface OnViewClickListener {
        void onViewClick(View view);
    }
}
