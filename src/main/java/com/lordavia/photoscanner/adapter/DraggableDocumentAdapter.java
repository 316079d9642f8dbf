/*
 * Adapter for a reorderable document grid using advrecyclerview's DraggableItemAdapter. Each row
 * shows its thumbnail and a page number one higher than its position. When a drag moves a row,
 * onMoveItem reorders the backing list and notifies both the move and the renumbering.
 * getDocuments returns that live list, so reading it after dragging gives the new order. Clicks go
 * to one DocumentClickListener with only the view, so the listener finds out the row from the
 * view.
 */
package com.lordavia.photoscanner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.dblib.Document;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Reorderable document list: every item can be dragged, over its default range.
 */
public class DraggableDocumentAdapter extends RecyclerView.Adapter implements DraggableItemAdapter<RecyclerView.ViewHolder> {
    private Context context;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private Picasso picasso;
    private View.OnClickListener itemClickHandler;
    private DocumentClickListener itemClickListener;
    private List<Document> documents = new ArrayList<>();

    public DraggableDocumentAdapter(Context context, int width) {
        setHasStableIds(true);
        this.context = context;
        this.itemWidth = width;
        this.itemHeight = (int)(this.itemWidth / 0.75f); // for 4 : 3 image ratio
        itemClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.onDocumentClick(v);
                }
            }
        };
        this.picasso = Picasso.with(context);
    }

    /**
     * Copies the given list; the caller must notify the RecyclerView.
     */
    public void setDocuments(List<Document> documents) {
        this.documents.clear();
        this.documents.addAll(documents);
    }

    public List<Document> getDocuments() {
        return this.documents;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is computed from the document object, not its position, so a moved row keeps its
        // id.
        return documents.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public DraggableViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_document, parent, false);
        return new DraggableViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DraggableViewHolder) holder, position);
    }

    public void setOnItemClickListener(DocumentClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindItem(DraggableViewHolder holder, int position) {
        holder.numberText.setVisibility(View.VISIBLE);
        // Numbers start at one: position 0 shows "1".
        holder.numberText.setText(Integer.toString(position + 1));
        holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        // The check mark in the shared layout is always hidden here, since this adapter has no
        // selection.
        holder.checkedIndicator.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(itemClickHandler);
        Document item = documents.get(position);
        picasso.load(item.getThumbnail()).error(R.drawable.ic_blank).into(holder.thumbnail);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if(fromPosition != toPosition) {
            // For example, dragging from 1 to 4 moves the document, then marks positions 1 to 4
            // (four rows) as changed.
            moveDocument(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            // A move rebinds nothing, so every row between the two positions is renumbered.
            notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);
        }
    }

    private void moveDocument(int fromPos, int toPos) {
        if(fromPos == toPos) {
            return;
        }
        Document d = documents.remove(fromPos);
        // Inserting after the removal puts the item exactly at toPos: with [A,B,C,D], moving 0 to
        // 2 gives [B,C,D] and then [B,C,A,D].
        documents.add(toPos, d);
    }

    @Override
    public boolean onCheckCanDrop(int x, int y) {
        // Any drop location is accepted.
        return true;
    }

    public boolean canStartDrag(DraggableViewHolder holder, int position, int x, int y) {
        return true;
    }

    public ItemDraggableRange getDraggableRange(DraggableViewHolder holder, int position) {
        return null;
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Only DraggableViewHolder is ever created here, so the casts in these delegating methods
        // match.
        return canStartDrag((DraggableViewHolder) holder, position, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return getDraggableRange((DraggableViewHolder) holder, position);
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    public interface DocumentClickListener {
        void onDocumentClick(View view);
    }


    final static class DraggableViewHolder extends AbstractDraggableItemViewHolder {
        ImageView thumbnail;
        TextView numberText;
        View checkedIndicator;
        public DraggableViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumbnail);
            numberText = v.findViewById(R.id.tv_number);
            checkedIndicator = v.findViewById(R.id.img_checked);
        }
    }
}
