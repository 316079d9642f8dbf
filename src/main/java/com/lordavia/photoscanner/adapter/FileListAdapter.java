/*
 * Feeds the PDF list through BaseItemAdapter. getItemType sorts each item into a file row (0), an
 * ad row (1) or the footer (2), and getLayoutIds and createViewHolder are indexed by those same
 * values. setAdPositions splices placeholder PdfFile objects into the shared items list, which
 * turns those entries into ad rows. bindItem fills only file rows. Every send and delete click
 * goes through one listener to viewClickListener.
 */
package com.lordavia.photoscanner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.model.PdfFile;
import com.lordavia.photoscanner.util.FormatUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * PDF list: a row per file with its size and date and its send and delete buttons; placeholders
 * and other objects are ad rows, a null item the footer.
 */
public class FileListAdapter extends BaseItemAdapter {
    private final Picasso picasso;
    /**
     * One listener serves every send and delete button, so the clicked view itself tells the
     * receiver which button was pressed. It forwards only when a viewClickListener is set.
     */
    private final View.OnClickListener buttonListener;
    private int adCount = 0;

    public FileListAdapter(Context context) {
        picasso = Picasso.with(context);
        buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClickListener != null) {
                    viewClickListener.onViewClick(v);
                }
            }
        };
    }

    @Override
    public int getItemType(int position) {
        Object item = getItem(position);
        if (item == null) {
            return 2;
        }
        // A placeholder PdfFile, or any object that is not a PdfFile, is an ad row.
        return item instanceof PdfFile && !((PdfFile) item).isPlaceholder() ? 0 : 1;
    }

    @Override
    public int[] getLayoutIds() {
        // The order must match getItemType's values: index 0 is the file row, 1 the native ad, 2
        // the footer.
        return new int[]{R.layout.item_file, R.layout.item_native_ad, R.layout.layout_banner_footer};
    }

    @Override
    public BaseViewHolder createViewHolder(View v, int viewType) {
        return viewType == 0 ? new FileViewHolder(v) : (viewType == 1 ? new NativeAdViewHolder(v) : new BaseViewHolder(v));
    }

    /**
     * Puts an ad placeholder at each position below the item count, in rising order.
     */
    public void setAdPositions(List<Integer> positions) {
        // Recorded before any filtering, so positions past the end still count toward getAdCount.
        adCount = positions.size();
        for (int position : positions) {
            // Only positions below the current item count get a placeholder. With 5 items,
            // position 7 is dropped but is still counted in adCount.
            if (position < items.size()) {
                PdfFile placeholder = new PdfFile();
                placeholder.setPlaceholder(true);
                insertItem(position, placeholder);
            }
        }
    }

    /**
     * How many ad slots the list was given.
     */
    public int getAdCount() {
        return adCount;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        // Ad and footer rows get no binding here.
        if (getItemType(position) != 0) {
            return;
        }
        PdfFile pdf = getItem(position);
        FileViewHolder fileHolder = (FileViewHolder) holder;
        fileHolder.title.setText(new File(pdf.getPath()).getName());
        fileHolder.subtitle.setText(FormatUtils.formatFileSize(pdf.getSize()) + "  "
                + DateFormat.getDateTimeInstance().format(new Date(pdf.getLastModified())));
        // Without a thumbnail path no image load starts, and the image view is left as it was.
        if (pdf.getThumbnailPath() != null) {
            // A thumbnail file that fails to load shows the empty-PDF drawable; the image is
            // scaled to fill the view and cropped.
            picasso.load(new File(pdf.getThumbnailPath())).error(R.drawable.ic_empty_pdf).fit().centerCrop().into(fileHolder.thumbnail);
        }
        fileHolder.sendButton.setOnClickListener(buttonListener);
        fileHolder.deleteButton.setOnClickListener(buttonListener);
    }

    static final class FileViewHolder extends BaseViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView subtitle;
        View sendButton, deleteButton;

        FileViewHolder(View v) {
            super(v);
            thumbnail = findViewById(R.id.thumbnail);
            title = findViewById(R.id.title);
            subtitle = findViewById(R.id.subtitle);
            sendButton = findViewById(R.id.btn_send);
            deleteButton = findViewById(R.id.btn_delete);
        }
    }
}
