/*
 * Shows the documents of one archive in a three-column grid and lets the user open one in a pager
 * activity, or select documents to delete, move or export. setArchive records the archive and,
 * when the storage permission is held, starts loadData. loadData's background query fills the
 * adapter and then appends a null placeholder that spans a full row; every count shown subtracts
 * that placeholder. A long press enters edit mode, which swaps the toolbars and turns clicks into
 * selection toggles, and in that mode setArchive moves the selection instead of switching
 * archives. A broadcast only sets needsReload, and the reload happens at the next onResume.
 */
package com.lordavia.photoscanner.component.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.ad.AdManager;
import com.lordavia.analytics.LordaviaAnalyticsService;
import com.lordavia.core.config.AppConfig;
import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.adapter.BaseViewHolder;
import com.lordavia.photoscanner.adapter.DocumentAdapter;
import com.lordavia.photoscanner.component.DocumentsActivity;
import com.lordavia.photoscanner.dblib.Archive;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.dblib.ScannerRepository;
import com.lordavia.photoscanner.animation.TipsView;
import com.lordavia.photoscanner.scan.DeleteTask;
import com.lordavia.photoscanner.scan.ResultCallback;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.photoscanner.util.PermissionUtils;
import com.lordavia.ad.utils.ScreenUtils;
import com.lordavia.photoscanner.util.ToastUtils;
import com.lordavia.photoscanner.widget.AnimationEndListener;
import com.lordavia.photoscanner.widget.GridSpacingDecoration;

import java.util.List;
import java.util.Locale;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The argument key for the archive; its value matches the "_archive" extra sent to
     * DocumentsActivity.
     */
    static String archiveKey = "_archive";
    /**
     * The stored flag defaults to true, which means the edit tips are still shown; hideEditTips
     * writes false.
     */
    static String prefKeyNeverShowTips = "_pref_key_never_show_tips";
    private TextView titleView;
    private DocumentAdapter adapter;
    private RecyclerView recyclerView;
    private Archive archive;
    private View emptyView;
    private View toolbarEditLayout;
    private View toolbarLayout;
    private TextView selectionCountView;
    /**
     * Set by photoMarkedReceiver and consumed and cleared in onResume, so the broadcast itself
     * never touches views.
     */
    private boolean needsReload = false;

    public static Fragment newInstance(Archive archive) {
        Fragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putParcelable(archiveKey, archive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.page_background;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        // The more button may be absent from the layout, hence the null check, unlike the share
        // button.
        View btnMore = findView(R.id.btn_more);
        if (btnMore != null) {
            btnMore.setVisibility(View.VISIBLE);
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getHostCallback() != null) {
                        getHostCallback().onMoreClicked();
                    }
                }
            });
        }
        findView(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostCallback() != null) {
                    getHostCallback().onShareClicked();
                }
            }
        });
        // Called with false, so the ad button depends only on the app configuration flags.
        updateActionButtons(false);
        emptyView = findView(R.id.list_empty_view);
        recyclerView = findView(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The spacing is 6 dp converted to pixels. Each cell is a third of the screen width,
        // matching the three grid columns.
        int spacing = ScreenUtils.dp2px(getContext(), 6);
        int itemSize = ScreenUtils.getScreenWidth(getActivity()) / 3;
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, spacing, true));
        adapter = new DocumentAdapter(getContext(), itemSize);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int adapterPosition = recyclerView.getChildAdapterPosition(view);
                Document document = adapter.getItem(adapterPosition);
                // The last item is a null placeholder.
                if (document != null) {
                    if (adapter.isSelectable()) {
                        toggleItem(adapterPosition);
                    } else { /* not in edit mode, click to view documents */
                        // The pager gets the archive, its id and the clicked adapter position.
                        // Only the placeholder follows the documents, so that position is also the
                        // document's index in the loaded list.
                        Intent intent = new Intent(getContext(), DocumentsActivity.class);
                        intent.putExtra("_archive", archive);
                        intent.putExtra(DocumentPagerFragment.EXTRA_ARCHIVE_ID, archive.getId());
                        intent.putExtra(DocumentPagerFragment.EXTRA_START_POSITION, adapterPosition);
                        startActivity(intent);
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseViewHolder.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                int pos = recyclerView.getChildAdapterPosition(view);
                Document document = adapter.getItem(pos);
                // The last item is a null placeholder.
                if (document != null) {
                    // Edit mode is switched on first, so the pressed item becomes the first
                    // selection. Returning true reports the long press as handled.
                    setEditMode(true);
                    toggleItem(position);
                }
                return true;
            }
        });
        toolbarLayout = findView(R.id.layout_toolbar);
        toolbarEditLayout = findView(R.id.layout_toolbar_edit);
        selectionCountView = findView(R.id.tv_selection);
        // The counter starts at zero and is refreshed by updateSelectionCount after each toggle,
        // delete or move.
        selectionCountView.setText(getString(R.string.item_selected, 0));

        titleView = findView(R.id.tv_title);
        titleView.setOnClickListener(this);
        findView(R.id.btn_cancel).setOnClickListener(this);
        findView(R.id.btn_delete).setOnClickListener(this);
        findView(R.id.btn_move).setOnClickListener(this);
        findView(R.id.btn_pdf).setOnClickListener(this);
        findView(R.id.btn_i_know).setOnClickListener(this);
        // setArchive needs the adapter and titleView, so it must run after both are set up above.
        Archive archive = getArguments().getParcelable(archiveKey);
        setArchive(archive);
        // Registered on the context here and unregistered in onDestroy; the two calls must stay
        // paired.
        getContext().registerReceiver(photoMarkedReceiver, new IntentFilter("com.lordavia.photoscanner.action.photomarked"));

        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(),"主界面");
    }

    /**
     * The archive shown, where imported pages go.
     */
    public Archive getArchive() {
        return archive;
    }

    /**
     * The documents currently selected in the adapter.
     */
    public List<Document> getSelectedDocuments() {
        return adapter.getSelectedItems();
    }

    /**
     * Toggles the selection of the item at the given position and refreshes the selection count.
     */
    private void toggleItem(int position) {
        adapter.toggleSelection(position);
        adapter.notifyItemChanged(position);
        updateSelectionCount();
    }

    private BroadcastReceiver photoMarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainFragment", "mRequestLoadDataReceiver");
            needsReload = true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(photoMarkedReceiver);
    }

    private void openTutorial() {
        // The app-specific URI is tried first. If no activity handles it, startActivity throws
        // ActivityNotFoundException and the http address is opened instead.
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("vnd.youtube:beFkud5LPgs"));
        Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=beFkud5LPgs"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            startActivity(httpIntent);
        }
    }

    /**
     * The tutorial button is shown only when the configuration enables it, and the surprise button
     * is always hidden. The ad button is hidden when isOCR is true, when ads are off, or when both
     * interstitial and native ads are off. For example, with ads on, interstitials off and native
     * ads on, the button is visible and a tap shows an interstitial.
     */
    private void updateActionButtons(boolean isOCR) {
        View tutorialButton = findView(R.id.btn_tutorial);
        if (AppConfig.getInstance().isTutorialEnabled()) {
            tutorialButton.setVisibility(View.VISIBLE);
            tutorialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTutorial();
                }
            });
        } else {
            tutorialButton.setVisibility(View.GONE);
        }

        final View questView = findView(R.id.btn_surprise);
        questView.setVisibility(View.GONE);

        View adButton = findView(R.id.btn_ad);
        if (isOCR || !AppConfig.getInstance().isAdEnabled() || (!AppConfig.getInstance().isInterstitialEnabled() && !AppConfig.getInstance().isNativeAdEnabled())) {
            adButton.setVisibility(View.GONE);
        } else {
            adButton.setVisibility(View.VISIBLE);
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager.getInstance().showInterstitial(getActivity());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is reloaded while the fragment is detached; the flag stays set for a later
        // resume.
        if (!isAdded()) {
            return;
        }
        if (needsReload) {
            Log.d("MainFragment", "mRequestLoadDataReceiver - loadData");
            // Edit mode is left before reloading, so no selection refers to the old list. loadData
            // only starts the query, so the host is notified before the new documents arrive.
            setEditMode(false);
            loadData();
            needsReload = false;
            if (getHostCallback() != null) {
                getHostCallback().onDataReloaded();
            }
        }
    }

    /**
     * In edit mode the argument is a move destination and the shown archive stays unchanged.
     * Otherwise the fragment switches archives: the title shows the plain name until updateTitle
     * adds the count, and the data loads only when the storage permission is held; the request
     * uses code 22.
     */
    public void setArchive(Archive archive) {
        if (adapter.isSelectable()) {
            moveSelectedTo(archive);
        } else {
            this.archive = archive;
            titleView.setText(this.archive.getName());
            boolean granted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                granted =
                        PermissionUtils.hasPermission(getContext(), Manifest
                                .permission.WRITE_EXTERNAL_STORAGE);
                if (!granted) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            22);
                }
            }

            if (granted) {
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title) {
            if (getHostCallback() != null) {
                // The title asks the host for an archive with false and the move button with true.
                // setArchive itself decides by edit mode, not by that flag.
                getHostCallback().chooseArchive(archive.getId(), false);
            }
        } else if (v.getId() == R.id.btn_cancel) {
            setEditMode(false);
        } else if (v.getId() == R.id.btn_delete) {
            confirmDelete();
        } else if (v.getId() == R.id.btn_move)  {
            // Move and PDF export do nothing while the selection is empty.
            if (adapter.getSelectedCount() != 0) {
                if (getHostCallback() != null) {
                    getHostCallback().chooseArchive(archive.getId(), true);
                }
            }
        } else if (v.getId() == R.id.btn_i_know) {
            hideEditTips();
        } else if (v.getId() == R.id.btn_pdf) {
            if (adapter.getSelectedCount() != 0) {
                if (getHostCallback() != null) {
                    getHostCallback().exportPdf();
                }
            }
        }
    }

    private void moveSelectedTo(Archive archive) {
        if (adapter.getSelectedCount() != 0) {
            AsyncTaskUtils.execute(new MoveTask(archive));
        }
    }

    /**
     * Archive id 0 shows the default name. The count leaves out the placeholder: 5 documents make
     * 6 items, so the title reads "Name(5)".
     */
    private void updateTitle() {
        String name = getString(R.string._default);
        if (this.archive.getId() != 0) {
            name = this.archive.getName();
        }
        String title = String.format(Locale.getDefault(), "%s(%d)", name, adapter
                .getItemCount() - 1);
        titleView.setText(title);
    }

    private void updateSelectionCount() {
        selectionCountView.setText(getString(R.string.item_selected, adapter.getSelectedCount()));
    }

    /**
     * Deletion starts only after OK is pressed; Cancel and tapping outside just dismiss the
     * dialog.
     */
    private void confirmDelete() {
        if (adapter.getSelectedCount() != 0) {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setMessage(R.string.confirm_to_delete)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelected();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * The selection is handed to DeleteTask when the task is created. When it reports back, the
     * selected items are removed, the empty view shows once only the placeholder remains, the
     * counts are refreshed and edit mode ends.
     */
    private void deleteSelected() {
        AsyncTaskUtils.execute(new DeleteTask(getContext(), adapter.getSelectedItems(), new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                if (isAdded()) {
                    adapter.removeSelectedItems();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(adapter.getItemCount() <= 1 ? View.VISIBLE : View.GONE);
                    updateTitle();
                    updateSelectionCount();
                    setEditMode(false);
                }
            }
        }));
    }

    /**
     * This does nothing when the fragment is already in the requested mode, so repeated calls do
     * not replay the animations. On entry the edit toolbar appears as its slide-in starts and the
     * normal toolbar is hidden when its slide-out ends; leaving mirrors this.
     */
    public void setEditMode(boolean editMode) {
        if (adapter.isSelectable() != editMode) {
            adapter.setSelectable(editMode);
            if (editMode) {
                Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
                anim1.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        toolbarEditLayout.setVisibility(View.VISIBLE);
                    }
                });
                Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
                anim2.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toolbarLayout.setVisibility(View.GONE);
                    }
                });
                toolbarEditLayout.startAnimation(anim1);
                toolbarLayout.startAnimation(anim2);
            } else {
                Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
                anim1.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        toolbarLayout.setVisibility(View.VISIBLE);
                    }
                });
                Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
                anim2.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toolbarEditLayout.setVisibility(View.GONE);
                    }
                });
                toolbarLayout.startAnimation(anim1);
                toolbarEditLayout.startAnimation(anim2);
            }
        }
    }

    /**
     * The archive id is read on the background thread when the query runs, so it uses whichever
     * archive setArchive last stored.
     */
    public void loadData() {
        AsyncTaskUtils.execute(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return queryDocuments(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showDocuments((List<Document>) o);
            }

            protected List<Document> queryDocuments(Object... args) {
                return getDatabase().listDocumentsInArchive(archive.getId());
            }

            protected void showDocuments(final List<Document> list) {
                // The query can finish after the fragment is detached, when resources and views
                // must not be touched.
                if (!isAdded()) return;
                adapter.setItems(list);
                // The placeholder is appended after the documents, so it is always last.
                adapter.addItem(null);
                // A count of 1 means only the placeholder is present, so the empty view is shown.
                emptyView.setVisibility(adapter.getItemCount() <= 1 ? View.VISIBLE : View.GONE);
                updateTitle();
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return position == adapter.getItemCount() - 1 ? 3 : 1;
                        }
                    });
                }
                adapter.notifyDataSetChanged();
                // The tips are offered only when at least one document is listed.
                if (adapter.getItemCount() > 1) {
                    showEditTips();
                }
            }
        });
    }

    /**
     * The tips appear only while the stored flag is still true. A TipsView built with true starts
     * at once, and 5000 ms later one built with false starts, the same variant hideEditTips uses.
     * The delayed runnable checks isAdded because it may run after the fragment is detached.
     */
    private void showEditTips() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (prefs.getBoolean(prefKeyNeverShowTips, true)) {
            TipsView tipsView = new TipsView(findView(R.id.layout_edit_tips), true, 1);
            tipsView.start();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    TipsView tipsView = new TipsView(findView(R.id.layout_edit_tips), false, 1);
                    tipsView.start();
                }
            }, 5000);
        }
    }

    private void hideEditTips() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Writing false stops showEditTips from showing the tips again on later loads.
        prefs.edit().putBoolean(prefKeyNeverShowTips,false).apply();
        TipsView tipsView = new TipsView(findView(R.id.layout_edit_tips), false, 1);
        tipsView.start();
    }

    /**
     * Returns false when the back press was used to leave edit mode, and true when the caller
     * should handle it.
     */
    public boolean handleBackPressed() {
        boolean handled = adapter.isSelectable();
        if (adapter.isSelectable()) {
            setEditMode(false);
        }
        return !handled;
    }

    /**
     * Moves the selected documents to the target archive and removes them from this list. It reads
     * the selection on the UI thread when the task is created.
     */
    final class MoveTask extends AsyncTask {

        Archive archive;
        final List<Document> documents = adapter.getSelectedItems();
        final ScannerRepository repository = ScannerRepository.getInstance(getContext());

        MoveTask(Archive archive) {
            this.archive = archive;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the repository is used in the background; the adapter is changed in
            // onPostExecute on the main thread.
            repository.addDocumentsToArchive(documents, archive);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // If the fragment is detached, the move still stands in the repository, but the list,
            // counts and toast are skipped.
            if (isAdded()) {
                adapter.removeSelectedItems();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(adapter.getItemCount() <= 1 ? View.VISIBLE : View.GONE);
                updateTitle();
                updateSelectionCount();
                setEditMode(false);
                ToastUtils.showToast(getContext(), R.string.msg_save_to_success, Toast.LENGTH_SHORT);
            }
        }
    }
}
