/*
 * Shows the archive list and lets the user create, rename and delete archives, or, when opened for
 * choosing, pick a target archive. loadArchives reads all archives from ScannerRepository on a
 * background task, then fills the adapter and appends a null placeholder row. Row buttons record
 * selectedPosition and lead to confirmDelete or startRename. The one shared edit panel's save
 * button creates a new archive while selectedPosition is NO_POSITION and renames the recorded row
 * otherwise. Each background task touches the adapter only if the fragment is still added, and
 * item taps are passed to the host's openArchive.
 */
package com.lordavia.photoscanner.component.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.lordavia.analytics.LordaviaAnalyticsService;
import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.adapter.ArchiveAdapter;
import com.lordavia.photoscanner.adapter.BaseItemAdapter;
import com.lordavia.photoscanner.adapter.BaseViewHolder;
import com.lordavia.photoscanner.dblib.Archive;
import com.lordavia.photoscanner.dblib.ScannerRepository;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.photoscanner.util.KeyboardUtils;
import com.lordavia.photoscanner.widget.AnimationEndListener;

import java.util.List;

public class ArchiveFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_archives;
    }

    private RecyclerView recyclerView;
    private ArchiveAdapter adapter;
    private EditText editText;
    private View editLayout;
    private View emptyView;

    /**
     * Bundle keys: archiveIdKey holds the id of the archive currently open, which the adapter
     * marks as selected and which choose mode drops from the list; chooseKey switches the screen
     * into choose mode.
     */
    static String archiveIdKey = "archive_id";
    static String chooseKey = "_choose";

    public static Fragment newInstance(long archiveId, boolean forChoosing) {
        Fragment fragment = new ArchiveFragment();
        Bundle argument = new Bundle();
        argument.putLong(archiveIdKey, archiveId);
        argument.putBoolean(chooseKey, forChoosing);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        // The choose flag sets both the toolbar text and whether the adapter treats rows as
        // selectable, and onItemClick later reads that back through isSelectable.
        boolean choose = getArguments().getBoolean(chooseKey);
        if (choose) {
            getActionBarCompat().setTitle(R.string.move);
            getActionBarCompat().setSubtitle(R.string.select_an_archive);
        } else {
            getActionBarCompat().setTitle(R.string.archive);
            getActionBarCompat().setSubtitle("");
        }

        getActionBarCompat().setDisplayHomeAsUpEnabled(true);

        recyclerView = findView(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new ArchiveAdapter(getActivity());
        adapter.setSelectable(choose);
        recyclerView.setAdapter(adapter);
        editText = findView(R.id.edit_text);
        editLayout = findView(R.id.layout_edit);

        // The same id is compared again in onLoaded, to drop the current archive in choose mode,
        // and in confirmDelete, to spot deleting the open archive.
        adapter.setSelectedId(getArguments().getLong(archiveIdKey));
        adapter.setOnViewClickListener(new BaseItemAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The clicked button's direct parent is taken as the row view, so its adapter
                // position is stored before the dialog or rename panel opens and later handlers
                // know which row to act on.
                selectedPosition = recyclerView.getChildAdapterPosition((View)v.getParent());

                if (v.getId() == R.id.btn_delete) {
                    confirmDelete();

                } else if (v.getId() == R.id.btn_rename) {
                    startRename();
                }
            }
        });
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                // The host is null while the fragment is detached or when the activity does not
                // implement DocumentRepository, so the tap is then ignored.
                if (getHostCallback() != null) {
                    // The position is looked up again from the item view, and a null item, such as
                    // the trailing placeholder, opens nothing.
                    int pos = recyclerView.getChildAdapterPosition(item);
                    Archive archive = adapter.getItem(pos);
                    if (archive != null) {
                        // Passing the choose flag lets the host tell a pick of a move target from
                        // a plain open.
                        getHostCallback().openArchive(archive, adapter.isSelectable());
                    }
                }
            }
        });

        emptyView = findView(R.id.list_empty_view);

        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditPanel();
            }
        };
        // Tapping the empty view opens the panel, and save then creates because no row position is
        // recorded.
        emptyView.setOnClickListener(editListener);
        findView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting here makes the next save create rather than rename a row that was
                // abandoned.
                selectedPosition = RecyclerView.NO_POSITION;
                hideEditPanel();
            }
        });
        findView(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == RecyclerView.NO_POSITION) {
                    createArchive();

                } else {
                    saveRename();
                }
            }
        });

        loadArchives();

        // Reports this screen to the analytics service under a fixed screen name.
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "存档界面");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items put in by the activity or an earlier fragment, so only the
        // archive menu shows.
        menu.clear();
        inflater.inflate(R.menu.archive_menu, menu);
    }


    @Override
    public void onDestroy() {
        // Without this the soft keyboard could stay open after the screen is gone.
        KeyboardUtils.hideKeyboard(getActivity(), editText);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_create) {
            showEditPanel();
            return true;
        }
        // Other items, such as Up, go to BaseFragment, which handles the home button.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the field with the current name and puts the cursor at its end; nothing happens
     * without a recorded row or for the placeholder row.
     */
    private void startRename() {
        if (selectedPosition != RecyclerView.NO_POSITION) {
            Archive archive = adapter.getItem(selectedPosition);
            if (archive != null) {
                editText.setText(archive.getName());
                editText.setSelection(archive.getName().length());
                showEditPanel();
            }
        }
    }

    private void showEditPanel() {
        // The guard keeps the pop-in from replaying while the panel is already up; the panel turns
        // visible when the animation starts, and the keyboard is shown only once it ends.
        if (editLayout.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_pop_in_from_center);
            anim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    editLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    KeyboardUtils.showKeyboard(getActivity(), editText);
                }
            });
            editLayout.startAnimation(anim);
        }
    }

    private void hideEditPanel() {
        // The keyboard is hidden and focus cleared as the animation starts; the text is cleared
        // and the panel removed from layout only at the end, so the next create starts with an
        // empty field.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_pop_out_to_center);
        anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                KeyboardUtils.hideKeyboard(getActivity(), editText);
                editText.clearFocus();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editText.setText("");
                editLayout.setVisibility(View.GONE);
            }
        });
        editLayout.startAnimation(anim);
    }

    /**
     * Set by row button clicks and reset to NO_POSITION after each delete or rename, or when
     * either is cancelled, so the save button goes back to creating.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private void confirmDelete() {
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.confirm_to_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the OK button, on the UI thread; an archive that is currently
                        // open makes the host open the adapter's first item in non-choose mode
                        // before the row is deleted from the database and the list.
                        if (selectedPosition != RecyclerView.NO_POSITION) {
                            Archive archive = adapter.getItem(selectedPosition);
                            if (archive != null) {
                                if (archive.getId() == adapter.getSelectedId()) {
                                    if (host != null) {
                                        host.openArchive(adapter.getItem(0), false);
                                    }
                                }
                                ScannerRepository.getInstance(getActivity()).deleteArchive(archive.getId());
                                adapter.removeItem(selectedPosition);
                                adapter.notifyItemRemoved(selectedPosition);
                                // The count includes the placeholder, so 1 means no archives
                                // remain: with one archive the count goes from 2 to 1 and the
                                // empty view shows.
                                emptyView.setVisibility(adapter.getItemCount() <= 1 ? View.VISIBLE : View.GONE);
                                selectedPosition = RecyclerView.NO_POSITION;
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs whenever the dialog closes, by OK, Cancel or a cancelling tap, so a
                        // declined delete also clears the recorded row.
                        selectedPosition = RecyclerView.NO_POSITION;
                    }
                })
                .show();
    }

    private void saveRename() {
        final String name = editText.getText().toString();
        // An empty name replays the fade_in animation on the field as a cue and leaves the panel
        // open, with no write.
        if (TextUtils.isEmpty(name)) {
            editText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            return;
        }
        // The typed name reaches doInBackground as params[0].
        AsyncTaskUtils.execute(new AsyncTask<String, Void, Boolean>() {
            // Read on the UI thread when the task is made, so the row tapped is the one renamed.
            final int position = selectedPosition;

            @Override
            protected Boolean doInBackground(String... params) {
                Boolean result = false;
                if (position != RecyclerView.NO_POSITION) {
                    Archive archive = adapter.getItem(position);
                    if (archive != null) {
                        // The adapter's own object is changed in place, so the list shows the new
                        // name after notifyItemChanged; a failed update puts the old name back.
                        String oldName = archive.getName();
                        archive.setName(params[0]);
                        result = ScannerRepository.getInstance(getActivity()).updateArchive(archive);
                        if (!result) archive.setName(oldName);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                onRenamed(aBoolean);
            }

            private void onRenamed(Boolean isSuccessful) {
                // The task can finish after the user has left; the rename result and panel state
                // are then dropped.
                if (!isAdded()) return;
                hideEditPanel();
                if (isSuccessful) {
                    adapter.notifyItemChanged(position);
                }

                // Reset even on failure, so the next save from the panel creates instead of
                // retrying this row.
                selectedPosition = RecyclerView.NO_POSITION;
            }
        }, name);
    }

    /**
     * Same empty-name check as saveRename; on success the new archive is appended on the UI
     * thread.
     */
    private void createArchive() {
        final String name = editText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            editText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            return;
        }
        AsyncTaskUtils.execute(new AsyncTask<String, Void, Archive>() {
            @Override
            protected Archive doInBackground(String... params) {
                // An id above 0 counts as a successful insert; any other value yields null, and
                // onCreated then leaves the panel open and the list unchanged.
                long newId = ScannerRepository.getInstance(getActivity()).createArchive(params[0]);

                Archive archive = null;
                if (newId > 0) {
                    archive = new Archive(newId);
                    archive.setName(params[0]);
                    // The creation time is set locally from the device clock rather than read back
                    // from the database.
                    archive.setCreatedAt(System.currentTimeMillis());
                }
                return archive;
            }

            @Override
            protected void onPostExecute(Archive archive) {
                onCreated(archive);
            }

            protected void onCreated(Archive archive) {
                // The screen may be closed before the insert finishes.
                if (archive != null && isAdded()) {
                    hideEditPanel();
                    // The new archive goes just before the trailing placeholder: with 3 archives
                    // the count is 4, so it is inserted at 3, the count becomes 5, and position 5
                    // - 2 = 3 is notified.
                    adapter.insertItem(adapter.getItemCount()-1, archive);
                    adapter.notifyItemInserted(adapter.getItemCount()-2);
                    emptyView.setVisibility(adapter.getItemCount() <= 1? View.VISIBLE : View.GONE);
                }
            }
        }, name);
    }


    private void loadArchives() {
        AsyncTaskUtils.execute(new AsyncTask<Object, Object, List<Archive>>() {
            @Override
            protected List<Archive> doInBackground(Object... params) {
                // Runs on a background thread; the list is only handed to the adapter in
                // onPostExecute on the UI thread.
                return ScannerRepository.getInstance(getActivity()).listArchives();
            }

            @Override
            protected void onPostExecute(List<Archive> result) {
                onLoaded(result);
            }

            protected void onLoaded(List<Archive> archives) {
                if (isAdded()) {
                    // when choosing a target, the current archive is left out
                    if (adapter.isSelectable()) {
                        // Only the first entry whose id matches the open archive is removed; if
                        // none matches, the list stays whole.
                        int selectedIndex = -1;
                        for (int i=0; i< archives.size(); i++) {
                            if (archives.get(i).getId() == adapter.getSelectedId()) {
                                selectedIndex = i;
                                break;
                            }
                        }
                        if (selectedIndex >= 0) {
                            archives.remove(selectedIndex);
                        }
                    }

                    adapter.setItems(archives);
                    // trailing placeholder entry
                    adapter.addItem(null);
                    adapter.notifyDataSetChanged();

                    // As in the delete path, a count of 1 or less means only the placeholder is
                    // present.
                    emptyView.setVisibility(adapter.getItemCount() <= 1 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
