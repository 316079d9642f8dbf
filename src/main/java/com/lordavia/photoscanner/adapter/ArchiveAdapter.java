/*
 * Adapter for the archive list, where the last position is always the banner footer (type 1) and
 * every other row shows an archive. Each archive row shows its name (or the default label for id
 * 0), its file count, and a highlight when its id matches selectedId. When not in selection mode,
 * it also shows rename and delete buttons. Both buttons report to the base class's
 * viewClickListener with only the clicked view, so the listener tells them apart by the view
 * itself.
 */
package com.lordavia.photoscanner.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.dblib.Archive;

public class ArchiveAdapter extends BaseItemAdapter{
    private Context context;
    private int normalTextColor = 0;
    private int highlightColor = 0;
    private boolean selectable;
    /**
     * Starts at 0, the same id treated below as the default archive, so that archive is
     * highlighted until another id is set.
     */
    private long selectedId = 0;
    private View.OnClickListener clickListener = null;

    public ArchiveAdapter(Context context) {
        this.context = context;
        normalTextColor = ResourcesCompat.getColor(context.getResources(), R.color.text_primary_dark, context.getTheme());
        highlightColor = ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, context.getTheme());
        // Built once and shared by every row; it reads viewClickListener at click time, so a
        // listener set later still receives clicks.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewClickListener != null)
                    viewClickListener.onViewClick(v);
            }
        };
    }

    public long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(long id) {
        this.selectedId = id;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_archive, R.layout.layout_banner_footer};
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the last position, so the item list needs a trailing entry for it that
        // is never read. For example, 3 archives plus that entry give a count of 4, with position
        // 3 as the footer.
        return position ==  getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public BaseViewHolder createViewHolder(View v, int viewType) {
        return (viewType == 0? new ArchiveViewHolder(v) :
                new BaseViewHolder(v));
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        if(getItemViewType(position) == 1) {
            return;
        }
        Archive archive = getItem(position);
        ArchiveViewHolder archiveViewHolder = (ArchiveViewHolder) holder;
        // Id 0 always shows the default-archive label instead of its stored name.
        archiveViewHolder.title.setText(archive.getId() == 0? context.getString(R.string._default) : archive.getName());
        archiveViewHolder.subtitle.setText(context.getString(R.string.files, archive.getSize()));
        archiveViewHolder.title.setTextColor(archive.getId() == selectedId ? highlightColor : normalTextColor);
        // Recycled holders can carry visible buttons, so the else branch must hide them again for
        // selection mode and for the default archive.
        if(!selectable && archive.getId() != 0) {
            archiveViewHolder.deleteButton.setVisibility(View.VISIBLE);
            archiveViewHolder.renameButton.setVisibility(View.VISIBLE);
            archiveViewHolder.deleteButton.setOnClickListener(clickListener);
            archiveViewHolder.renameButton.setOnClickListener(clickListener);
        }else {
            archiveViewHolder.deleteButton.setVisibility(View.GONE);
            archiveViewHolder.renameButton.setVisibility(View.GONE);
        }
    }

    final static class ArchiveViewHolder extends BaseViewHolder {
        TextView title;
        TextView subtitle;
        View renameButton, deleteButton;
        ArchiveViewHolder(View v) {
            super(v);
            title = findViewById(R.id.title);
            subtitle = findViewById(R.id.subtitle);
            renameButton = findViewById(R.id.btn_rename);
            deleteButton = findViewById(R.id.btn_delete);
        }
    }
}
