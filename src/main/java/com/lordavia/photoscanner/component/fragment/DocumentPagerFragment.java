/*
 * Pages through the documents of one archive and shows details for the current page, with actions
 * to share, edit, describe, delete or convert it to PDF. onViewReady binds the views and the pager
 * adapter, reads the start position, loads the archive's documents in the background and registers
 * a receiver for the photomarked broadcast. Once the documents arrive, the adapter is filled, the
 * pager jumps to currentPosition and showDocument fills the info bars; each later page change
 * refreshes them. Every action works on the adapter's document at pager.getCurrentItem(). The host
 * calls updateDescription, saveScan and toggleBars from outside.
 */
package com.lordavia.photoscanner.component.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.animation.TipsView;
import com.lordavia.photoscanner.dblib.Archive;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.dblib.ScannerRepository;
import com.lordavia.photoscanner.scan.DeleteTask;
import com.lordavia.photoscanner.scan.FileOpenUtils;
import com.lordavia.photoscanner.scan.ResultCallback;
import com.lordavia.photoscanner.scan.SaveTask;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.photoscanner.util.FormatUtils;
import com.lordavia.ad.utils.ScreenUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 显示文档预览页面
 */
public class DocumentPagerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys: the start position indexes the loaded list, and the archive id selects the
     * documents and is passed to SaveTask.
     */
    public static String EXTRA_START_POSITION = "start_position";
    public static String EXTRA_ARCHIVE_ID = "archive_id";

    //view
    private TextView titleView;
    private TextView indicatorView;
    private TextView timeView;
    private TextView pathView;
    private TextView sizeView;
    private TextView descriptionView;
    private ViewPager pager;
    private DocumentPagerAdapter pagerAdapter;
    private Archive archive;
    private int currentPosition = 0;
    private View appBarLayout;
    private View footBarLayout;
    /**
     * Set to true by photoMarkedReceiver on each broadcast and never reset in this class.
     */
    private boolean documentChanged = false; //文档是否有变化

    //广播监听
    private BroadcastReceiver photoMarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            documentChanged = true;
        }
    };

    /**
     * onViewReady reads getArguments() without a null check, so callers need to pass a non-null
     * bundle.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new DocumentPagerFragment();
        if (args != null)
            fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_document_pager;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.page_background_doc;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        // The archive may be absent; the title falls back to a generic string, and saveScan uses
        // the archive id argument.
        archive = getArguments().getParcelable("_archive");

        setToolbarColor(R.color.colorPrimaryTranslucent);

        // 分享|编辑|删除| 按钮
        findView(R.id.btn_share).setOnClickListener(this);
        findView(R.id.btn_edit).setOnClickListener(this);
        findView(R.id.btn_delete).setOnClickListener(this);
        findView(R.id.btn_pdf).setOnClickListener(this);

        titleView = findView(R.id.tv_title);
        timeView = findView(R.id.tv_time);
        descriptionView = findView(R.id.tv_description);
        indicatorView = findView(R.id.tv_indicator);
        pathView = findView(R.id.tv_path);
        sizeView = findView(R.id.tv_size);
        titleView.setOnClickListener(this);

        findView(R.id.tv_edit).setOnClickListener(this);

        pager = findView(R.id.pager);
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        // A 4dp gap, converted to pixels, separates neighbouring pages.
        pager.setPageMargin(ScreenUtils.dp2px(getContext() , 4));
        pagerAdapter = new DocumentPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Show document info on page selected
                showDocument(position);
            }
        });

        // Defaults to 0 when the argument is missing; the value is only applied after the
        // documents have loaded.
        currentPosition = getArguments().getInt(EXTRA_START_POSITION);

        loadDocuments();

        //注册PhotoMark广播
        getContext().registerReceiver(photoMarkedReceiver, new IntentFilter("com.lordavia.photoscanner.action.photomarked"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(photoMarkedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.isAdded()) {
            if (documentChanged) {
            }
        }
    }

    /**
     * Fills the info bars for the page at the given position; the position must be valid for the
     * adapter's list, since getDocument returns null past its end.
     */
    private void showDocument(int position) {
        // Show document info on page selected
        Document document = pagerAdapter.getDocument(position);

        // Document create time
        timeView.setText(getString(R.string.create_at, SimpleDateFormat.getInstance().format(new Date(document.getCreatedAt()))));

        // Falls back to the generic documents string when there is no archive or the archive has
        // no name.
        titleView.setText((archive != null && archive.getName() != null)
                ? archive.getName() : getString(R.string.documents));

        // Shown one-based, for example position 0 of 5 reads "(1/5)".
        indicatorView.setText(String.format(Locale.getDefault(), "(%s/%s)", position + 1, pagerAdapter.getCount()));
        // Document path
        String path = Uri.parse(document.getUri()).getPath();
        pathView.setText(path);
        // Document size
        File file = new File(path);
        // When the file is missing the size view is emptied.
        if (file.exists()) {
            sizeView.setText(FormatUtils.formatFileSize(file.length()));
        } else {
            sizeView.setText("");
        }
        // Document description
        showDescription(document.getDescription());
    }

    private void showDescription(String description) {
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Queries the archive's documents off the main thread and hands them to the adapter on the
     * main thread.
     */
    private void loadDocuments() {
        AsyncTaskUtils.execute(new AsyncTask() {
            // Read in onPreExecute on the main thread so that doInBackground does not touch the
            // fragment's arguments.
            long archiveId = 0;

            @Override
            protected Object doInBackground(Object[] objects) {
                return queryDocuments(objects);
            }

            @Override
            protected void onPostExecute(Object objects) {
                onDocumentsLoaded((List<Document>) objects);
            }

            @Override
            protected void onPreExecute() {
                // getLong returns 0 when the argument is absent.
                archiveId = getArguments().getLong(EXTRA_ARCHIVE_ID);
            }

            protected List<Document> queryDocuments(Object... params) {
                return getDatabase().listDocumentsInArchive(archiveId);
            }

            protected void onDocumentsLoaded(List<Document> documents) {
                // The query can finish after the fragment has been detached, and then the views
                // must not be touched.
                if (!isAdded()) return;

                // A null or empty result leaves the adapter and the info bars as they were.
                if (documents != null && documents.size() > 0) {
                    pagerAdapter.setDocuments(documents);

                    // ViewPager clamps an out-of-range item to the last page, so showDocument
                    // reads the actual current item rather than currentPosition.
                    pager.setCurrentItem(currentPosition);
                    showDocument(pager.getCurrentItem());
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // The title works as a back control and closes the whole activity.
        if (view.getId() == R.id.tv_title) {
            getActivity().finish();
        } else {
            // Every action except the title needs the current document, which is null until the
            // documents are loaded or when the archive has none.
            Document document = pagerAdapter.getDocument(pager.getCurrentItem());
            if (document == null) {
                return;
            }

            if (view.getId() == R.id.btn_share) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                Uri uri = Uri.parse(document.getUri());
                Uri shareUri = uri;
                // From API 24, file Uris can't be passed to other apps, so the file is wrapped
                // through a FileProvider; its authority string must match the provider declared
                // for the app.
                if (Build.VERSION.SDK_INT >= 24) { //android 7.0
                    shareUri = FileProvider.getUriForFile(getContext(), "com.lordavia.camerascanner.pro.provider", new File(uri.getPath()));
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                // Lets the receiving app read the FileProvider Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//android 7.0
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            } else if (view.getId() == R.id.btn_edit) {
                // 需要用系统调起一个可以编辑的程序
                Uri uri = Uri.parse(document.getMediaStoreUri());
                Intent intent = FileOpenUtils.createEditIntent(getContext(), uri);

                // Started from the activity, so the result with request code 3001 goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 3001);
            } else if (view.getId() == R.id.tv_edit) {
                // Opens the prompt with the current description already filled in.
                PromptDialogFragment.newInstance(getString(R.string.add_description),
                        document.getDescription(),
                        "MODIFY",
                        "DocumentPagerFragment")
                        .show(getActivity().getSupportFragmentManager(), "PromptDialogFragment");

            } else if (view.getId() == R.id.btn_delete) {
                // Deletion runs only when the user confirms; cancel does nothing.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setMessage(R.string.confirm_to_delete)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCurrentDocument();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                // 点击pdf按钮生成pdf文件
            } else if (view.getId() == R.id.btn_pdf) {
                convertToPdf();
            }


        }
    }


    /**
     * Deletes the current document in the background, then either closes the screen or removes the
     * page and moves to a neighbouring one.
     */
    private void deleteCurrentDocument() {
        List<Document> documents = new ArrayList<>();
        documents.add(pagerAdapter.getDocument(pager.getCurrentItem()));
        AsyncTaskUtils.execute(new DeleteTask(getContext(), documents,
                new ResultCallback<Object>() {
                    @Override
                    public void onResult(Object result) {
                        if (!isAdded()) return;

                        // Notifies other listeners, including this fragment's receiver, that the
                        // stored documents changed.
                        getContext().sendBroadcast(new Intent("com.lordavia.photoscanner.action.photomarked"));

                        int deletedIndex = pager.getCurrentItem();
                        // Deleting the last remaining document leaves nothing to show, so the
                        // activity is closed.
                        if (pagerAdapter.getCount() == 1) {
                            getActivity().finish();
                        } else {
                            // The document is removed before the new page is selected, so the
                            // index is checked against the smaller list.
                            pagerAdapter.removeDocument(deletedIndex); //先删除
                            // Steps back one page, except at the first page: deleting index 3 of 5
                            // shows index 2, while deleting index 0 shows the new index 0.
                            if (--deletedIndex == -1) deletedIndex = 0;

                            currentPosition = deletedIndex;
                            pager.setCurrentItem(deletedIndex);
                            showDocument(deletedIndex);
                        }
                    }
                }));
    }

    /**
     * Changes the description in memory, saves it through the repository on the calling thread and
     * refreshes the text; it does nothing while no document is loaded.
     */
    public void updateDescription(String description) {
        Document document = pagerAdapter.getDocument(pager.getCurrentItem());
        if (document != null) {
            document.setDescription(description);
            ScannerRepository.getInstance(getContext()).updateDocument(document);
            showDescription(document.getDescription());
        }
    }

    /**
     * Requires a loaded current document, since getId is called on it directly; when the save
     * finishes, the list is reloaded from the first page.
     */
    public void saveScan(Uri sourceUri) {
        AsyncTaskUtils.execute(new SaveTask(getContext(), sourceUri, getArguments().getLong(EXTRA_ARCHIVE_ID), pagerAdapter.getDocument(pager.getCurrentItem()).getId(), new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                if (!isAdded()) return;

                //Load documents
                currentPosition = 0;
                loadDocuments();
            }
        }));
    }



    /**
     * 切换顶部栏和底部栏的显示状态
     */
    public void toggleBars() {
        if (appBarLayout == null) {
            appBarLayout = findView(R.id.app_bar_layout);
        }
        if (footBarLayout == null) {
            footBarLayout = findView(R.id.layout_footbar_detail);
        }

        new TipsView(appBarLayout, appBarLayout.getVisibility() != View.VISIBLE, 0).start();
        new TipsView(footBarLayout, footBarLayout.getVisibility() != View.VISIBLE, 1).start();
    }

    /**
     * Opens the converter dialog in single-source mode for the current document, so an existing
     * PDF for that image is reused.
     */
    private void convertToPdf() {

        ConvertPdfDialogFragment.newInstanceForUri(Uri.parse(pagerAdapter.getDocument(pager.getCurrentItem()).getUri()))
                .show(getFragmentManager(), "PDFConverterDialog");
    }


    /**
     * Holds its own copy of the document list; fragmentCache maps pager positions to the preview
     * fragments that are currently created.
     */
    final class DocumentPagerAdapter extends FragmentStatePagerAdapter {
        private List<Document> documents = new ArrayList<>();
        private SparseArray<DocumentPreviewFragment> fragmentCache = new SparseArray<>();

        public DocumentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Copies the given list, so later changes to the caller's list don't affect the pager
         * until this is called again.
         */
        public void setDocuments(List<Document> documents){
            this.documents.clear();
            this.documents.addAll(documents);
            notifyDataSetChanged();
        }

        /**
         * Null while no document is loaded at that position.
         */
        public Document getDocument(int position) {
            return position < documents.size() ? documents.get(position) : null;
        }

        /**
         * Removes the document and its cached fragment; together with POSITION_NONE in
         * getItemPosition, this rebuilds the visible pages.
         */
        public void removeDocument(int position) {
            documents.remove(position);
            fragmentCache.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return documents.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Force the fragment refresh on notifyDataSetChanged
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may restore a saved fragment instead of calling getItem; either way
            // it is cached under its position.
            DocumentPreviewFragment fragment = (DocumentPreviewFragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed from the cache before the superclass destroys and saves its state.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new preview from the document's Uri and its stored width and height.
            Document document = documents.get(position);
            Uri source = Uri.parse(document.getUri());

            return DocumentPreviewFragment.newInstance(source, document.getWidth(), document.getHeight());
        }
    }

}
