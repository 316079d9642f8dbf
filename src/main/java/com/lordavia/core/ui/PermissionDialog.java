/*
 * Builds a non-cancelable dialog that explains which permissions the app asks for and reports the
 * user's choice. The constructor inflates the layout and turns the tip text's HTML links into
 * clickable spans. It then fills a RecyclerView with plain-text permission descriptions chosen by
 * region and by enabled ad positions. show creates and displays the dialog from the same builder.
 * The listener comes from the context only when the context implements PermissionDialogListener;
 * otherwise button presses just dismiss the dialog.
 */
package com.lordavia.core.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.core.R;
import com.lordavia.core.checker.RegionChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限请求对话框
 */

public class PermissionDialog {

    private AlertDialog.Builder builder;
    /**
     * Held weakly; it is only set once show runs.
     */
    private WeakReference<AlertDialog> dialogRef;
    /**
     * Null when the context does not implement PermissionDialogListener, which is why both button
     * handlers check it.
     */
    private PermissionDialogListener listener;

    public PermissionDialog(Context context) {

        if (context instanceof PermissionDialogListener) {
            this.listener = (PermissionDialogListener) context;
        }
        builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.permission_request_dialog, null);
        builder.setView(view);
        TextView textView = view.findViewById(R.id.tv_tips);
        String text = context.getString(R.string.tip_request_permission);
        setTextWithLinks(textView, text);

        RecyclerView recyclerView = view.findViewById(R.id.list1);
        PermissionAdapter adapter = new PermissionAdapter(context);
        List<String> items = new ArrayList<>();
        // Phone-state and storage descriptions are listed only outside the matched region.
        if (!RegionChecker.getInstance().isRegionMatched()) {
            // Html.fromHtml followed by toString drops the markup, so each row shows plain text.
            items.addAll(Arrays.asList(
                    Html.fromHtml(context.getString(R.string.desc_read_phone_state)).toString(),
                    Html.fromHtml(context.getString(R.string.desc_read_external_storage)).toString(),
                    Html.fromHtml(context.getString(R.string.desc_write_external_storage)).toString()));
        }
        // The else-if chain adds the location description at most once. For example, outside the
        // region with the gdt position enabled the list has four items, while inside the region
        // with neither position enabled it has only the location item.
        if (AdManager.getInstance().isPositionEnabled("gdt")) {
            items.add(Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
        } else if (AdManager.getInstance().isPositionEnabled("oppo")) {
            items.add(Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
        } else if (RegionChecker.getInstance().isRegionMatched()) {
            items.add(Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
        }
        adapter.setItems(items);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags, so a tap on
     * the link goes through openUrl.
     */
    private void makeLinksClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                openUrl(view.getContext(), span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    private void setTextWithLinks(TextView textView, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The spans are collected into an array before the loop because makeLinksClickable removes
        // each URLSpan from the builder.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinksClickable(strBuilder, span);
        }
        textView.setText(strBuilder);
        // Without LinkMovementMethod the TextView would not pass touches on to the clickable
        // spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openUrl(Context context, String url) {
        // Opens the link with an ACTION_VIEW intent started from the clicked view's context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public void show() {
        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // only the two buttons close it. The reference is assigned before either button can be
        // pressed, so both handlers can find it.
        dialogRef = new WeakReference<AlertDialog>(builder.setCancelable(false).setPositiveButton(R.string.label_set_permission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onSetPermission();
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onCancel();
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }
        }).create());
        dialogRef.get().show();
    }

    private final class PermissionAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<String> items;

        private LayoutInflater inflater;

        public PermissionAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(List<String> items) {
            // Copies the list, so later changes to the caller's list do not reach the adapter. It
            // must run before the adapter is attached because getItemCount reads items directly.
            this.items = new ArrayList<>(items);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_permission, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindItemViewHolder(ItemViewHolder holder, int position) {

            // Rows whose root view is not a TextView are left blank.
            if (holder.itemView instanceof TextView) {
                ((TextView) holder.itemView).setText(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private final class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
