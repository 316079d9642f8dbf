/*
 * Lists saved PDF documents in a vertical RecyclerView, lets the user open, share or delete each
 * one, and can mix native ads into the list. onViewReady wires the adapter's click listeners and
 * starts loadPdfFiles. Its background task reads the repository's PDF records, keeps only those
 * whose file still exists, and appends a null placeholder; showFiles then toggles the empty view
 * and may insert an ad holder before that placeholder. Deletion is two-step: confirmDelete stores
 * the row in pendingDeletePosition, and deleteItem reads it once the user confirms. The ad loader
 * made in showFiles is shown, hidden and destroyed by the resume, pause and destroy callbacks.
 */
package com.lordavia.photoscanner.component.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.NoopAdListener;
import com.lordavia.ad.StrategyAd;
import com.lordavia.ad.StrategyAdFactory;
import com.lordavia.ad.base.NativeSmallAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.analytics.LordaviaAnalyticsService;
import com.lordavia.core.config.AppConfig;
import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.adapter.BaseItemAdapter;
import com.lordavia.photoscanner.adapter.BaseViewHolder;
import com.lordavia.photoscanner.adapter.FileListAdapter;
import com.lordavia.photoscanner.model.PdfFile;
import com.lordavia.photoscanner.dblib.ScannerRepository;
import com.lordavia.photoscanner.scan.FileOpenUtils;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.photoscanner.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private View emptyView;
    /**
     * Row chosen in confirmDelete and read later by deleteItem; -1 means none, and deleteItem
     * ignores any value outside 0..getItemCount()-1.
     */
    private int pendingDeletePosition = -1;
    /**
     * Created only in showFiles when the "item_list" strategy says to show; otherwise it stays
     * null, so each lifecycle callback checks it first.
     */
    private StrategyAd adLoader;
    public static Fragment newInstance() {
        return new PdfListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        if (null != getActionBarCompat()) {
            getActionBarCompat().setTitle(R.string.pdf);
            getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        }
        emptyView = findView(R.id.list_empty_view);
        ImageView emptyImg=findView(R.id.img_empty);
        emptyImg.setImageResource(R.drawable.ic_empty_pdf);
        // The empty-state image is hidden only when both the "facebook" ad position and native ads
        // are enabled; the tip text is set either way.
        if(AdManager.getInstance().isPositionEnabled("facebook") && AppConfig.getInstance().isNativeAdEnabled())
            emptyImg.setVisibility(View.GONE);
        TextView emptyTxt=findView(R.id.txt_empty);
        emptyTxt.setText(R.string.no_pdf_tips);
        recyclerView = findView(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new FileListAdapter(getContext());
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row's position is looked up from the clicked view instead of the listener's
                // position argument; null and placeholder entries are skipped, so only real PDFs
                // reach FileOpenUtils.
                int adapterPosition = recyclerView.getChildAdapterPosition(view);
                PdfFile pdf = adapter.getItem(adapterPosition);
                if (pdf != null && !pdf.isPlaceholder()) {
                    FileOpenUtils.openFile(getContext(), Uri.fromFile(new File(pdf.getPath())));
                }
            }
        });
        adapter.setOnViewClickListener(new BaseItemAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The button's parent view is taken as the list row, so this lookup relies on the
                // delete and send buttons sitting directly inside the row view.
                int adapterPosition = recyclerView.getChildAdapterPosition((View) view.getParent());
                if (view.getId() == R.id.btn_delete) {
                    confirmDelete(adapterPosition);
                } else if (view.getId() == R.id.btn_send) {
                    shareItem(adapterPosition);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadPdfFiles();
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "PDF界面");
    }

    private void shareItem(int adapterPosition) {
        PdfFile pdf = adapter.getItem(adapterPosition);
        if (pdf != null && !pdf.isPlaceholder()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");
            Uri uri = Build.VERSION.SDK_INT >= 24 ?
                    FileProvider.getUriForFile(getContext(), "com.lordavia.camerascanner.pro.provider", new File(pdf.getPath())) :
                    Uri.fromFile(new File(pdf.getPath()));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }
    }

    private void confirmDelete(int adapterPosition) {
        // The position is stored before the dialog opens because the OK callback receives no
        // position; cancelling leaves it set, but only OK calls deleteItem.
        pendingDeletePosition = adapterPosition;
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.confirm_to_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteItem() {
        // Guards against a stale position, for example when the list has been reloaded shorter
        // while the dialog was open.
        if (pendingDeletePosition < 0 || pendingDeletePosition >= adapter.getItemCount())
            return;

        PdfFile pdf = adapter.getItem(pendingDeletePosition);
        if (pdf != null && !pdf.isPlaceholder()) {
            // The file on disk is removed first, then the repository record is looked up by the
            // same path; the row is removed from the adapter even when no record is found.
            FileUtils.deleteRecursively(new File(pdf.getPath()));
            PdfFile storedPdf = ScannerRepository.getInstance(getContext()).getPdfByPath(pdf.getPath());

            if (storedPdf != null) {
                // delete thumbnails.
                File thumbDir = new File(storedPdf.getThumbnailPath());
                FileUtils.deleteRecursively(thumbDir);

                ScannerRepository.getInstance(getContext()).deletePdf(storedPdf);
            }
            adapter.removeItem(pendingDeletePosition);
            adapter.notifyItemRemoved(pendingDeletePosition);
        }
    }

    private void loadPdfFiles() {
        AsyncTaskUtils.execute(new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return loadPdfs(params);
            }


            @Override
            protected void onPostExecute(Object o) {
                showPdfs((List<PdfFile>) o);
            }

            protected List<PdfFile> loadPdfs(Object... params) {

                // If the fragment is detached before the task runs, no repository access happens;
                // showPdfs checks isAdded again before touching any view.
                if (!isAdded()) {
                    return null;
                }

                List<PdfFile> files = ScannerRepository.getInstance(getContext()).listPdfs();

                List<PdfFile> result = new ArrayList<>();

                // Records whose file is gone from disk are dropped from the list but left in the
                // repository; for the rest, size and last-modified time are refreshed from the
                // file system.
                for (PdfFile file : files) {
                    File f = new File(file.getPath());
                    if (f.exists()) {
                        file.setLastModified(f.lastModified());
                        file.setSize(f.length());
                        result.add(file);
                    }
                }

                files.clear();

                result.add(null); // placeholder item at the end of the list.
                return result;
            }

            protected void showPdfs(List<PdfFile> result) {
                if (!isAdded()) {
                    return;
                }

                showFiles(result);
            }
        });
    }
    private void showFiles(List<PdfFile> result) {
        // The list always ends with the null placeholder, so a size above 1 means at least one
        // real PDF; two PDFs give size 3 and hide the empty view.
        if (result.size()>1) {
            emptyView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(result);
        // A plain refresh happens only when there are no PDFs and ads are disabled; with any PDFs,
        // or with ads enabled, the ad strategy decides, even for an empty list.
        if(result.size()<=1 && !AppConfig.getInstance().isAdEnabled())
            adapter.notifyDataSetChanged();
        else {
            AdStrategy strategy = AdManager.getInstance().getStrategy("item_list");
            if (null != strategy && strategy.isShow()) {
                adLoader = StrategyAdFactory.create(strategy);
                // The ad holder is added to the list before the trailing null item is appended
                // again.
                adapter.removeItem(adapter.getItemCount() - 1);
                adapter.addItem(adLoader);
                // If no native ad can be attached, the ad holder stays in the list and only the
                // placeholder is restored before refreshing.
                NativeSmallAd nativeSmallAd = adLoader.attachNative(recyclerView);
                if (null == nativeSmallAd) {
                    adapter.addItem(null);
                    adapter.notifyDataSetChanged();
                } else {
                    nativeSmallAd.addListener(new NoopAdListener() {
                    });
                    // list positions at which native ads are inserted
                    List<Integer> adPositions = new ArrayList<>();
                    // With an auto-playing ad, step 0 and count 1 give the single position 0.
                    // Otherwise position i is i*(step+1) over itemCount/step+1 slots, where
                    // itemCount holds the PDFs plus the ad holder with the placeholder removed.
                    // Five PDFs and the holder give 6; with a step of 3, count is 6/3+1 = 3 and
                    // the positions are 0, 4 and 8.
                    int step = 0;
                    int count = 1;
                    if (!nativeSmallAd.isAutoPlay()) {
                        step = AdManager.getInstance().getRetryInterval();
                        count = adapter.getItemCount() / step + 1;
                    }
                    for (int i = 0; i < count; i++) {
                        adPositions.add(i + step * i);
                    }
                    adapter.setAdPositions(adPositions);
                    adapter.addItem(null);
                    adapter.notifyDataSetChanged();
                    // The column count is taken from the adapter only after the ad positions are
                    // set and the placeholder is appended.
                    nativeSmallAd.setColumns(adapter.getAdCount());
                    nativeSmallAd.display(recyclerView);
                }
            }else{
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current ad is shown and hidden in step with the fragment's visibility, and released
        // in onDestroy.
        if (null != adLoader) {
            adLoader.showCurrent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != adLoader) {
            adLoader.hideCurrent();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adLoader) {
            adLoader.destroy();
        }
    }
}
