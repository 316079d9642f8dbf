/*
 * The launcher activity, and the DocumentRepository for its fragments. MainFragment stays at the
 * bottom of one container, and every other screen is added over it through open, which also puts
 * it on the back stack. The Scan and PDF buttons show only while the back stack is empty. A camera
 * capture writes to a file shared through a FileProvider, and that file is kept across recreation.
 * On success the file's uri goes to ScanEditActivity together with the archive MainFragment shows,
 * and imports take the same route. Storage permission results reload AlbumFragment or
 * MainFragment, whichever applies, or show the permission dialog.
 */
package com.lordavia.photoscanner.component;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.lordavia.core.ui.BaseAdActivity;
import com.lordavia.core.ui.PermissionDialog;
import com.lordavia.core.ui.PermissionDialogListener;
import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.component.fragment.AlbumFragment;
import com.lordavia.photoscanner.component.fragment.ArchiveFragment;
import com.lordavia.photoscanner.component.fragment.DocumentDetailFragment;
import com.lordavia.photoscanner.component.fragment.DragDocumentFragment;
import com.lordavia.photoscanner.component.fragment.GetMoreFragment;
import com.lordavia.photoscanner.component.fragment.MainFragment;
import com.lordavia.photoscanner.component.fragment.PdfListFragment;
import com.lordavia.photoscanner.component.fragment.PhotoGridFragment;
import com.lordavia.photoscanner.component.fragment.ScanOptionsDialogFragment;
import com.lordavia.photoscanner.dblib.Archive;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.model.Album;
import com.lordavia.photoscanner.scan.ScanEditActivity;
import com.lordavia.photoscanner.scan.ScanBaseFragment;
import com.lordavia.photoscanner.scan.ScanFragment;
import com.lordavia.photoscanner.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * The launcher: the default archive's documents with the Scan and PDF buttons; every other screen
 * is stacked over it.
 */
public class MainActivity extends BaseAdActivity implements DocumentRepository, PermissionDialogListener {
    private static final String MAIN_TAG = "MainFragment";
    private static final String DRAG_TAG = "DragDocumentFragment";
    private static final String CAPTURE_KEY = "capture_file";
    private static final int REQUEST_CAPTURE = 1001;
    /**
     * The target of the pending camera capture. It is saved in onSaveInstanceState so the result
     * can still find it if the activity is recreated while the camera runs.
     */
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            // On first start only, MainFragment for archive 0 is added under MAIN_TAG, which
            // mainFragment() relies on. After recreation the manager restores it.
            fm.beginTransaction().add(R.id.fragment_container, MainFragment.newInstance(new Archive(0)), MAIN_TAG).commit();
        } else if (savedInstanceState.getString(CAPTURE_KEY) != null) {
            // Restores the capture file path saved before recreation.
            captureFile = new File(savedInstanceState.getString(CAPTURE_KEY));
        }
        findViewById(R.id.btn_main_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanOptionsDialogFragment.newInstance().show(fm, "ScanOptionsDialogFragment");
            }
        });
        findViewById(R.id.btn_main_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(PdfListFragment.newInstance(), "PdfListFragment");
            }
        });
        // The buttons belong to the main screen only, not to the screens stacked over it.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                findViewById(R.id.layout_main_buttons).setVisibility(fm.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) {
            outState.putString(CAPTURE_KEY, captureFile.getPath());
        }
    }

    /**
     * Adds rather than replaces, so MainFragment stays alive beneath. Each call makes one
     * back-stack entry named by its tag.
     */
    private void open(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
    }

    private MainFragment mainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(MAIN_TAG);
    }

    @Override
    public void onBackPressed() {
        // With nothing stacked, MainFragment is asked first, and the activity's own back handling
        // runs only when it returns true.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || mainFragment().handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void openArchive(Archive archive, boolean forMove) {
        // Pops every stacked screen synchronously, so MainFragment is on top before it switches
        // archive.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainFragment().setArchive(archive);
    }

    @Override
    public void chooseArchive(long currentArchiveId, boolean forMove) {
        open(ArchiveFragment.newInstance(currentArchiveId, forMove), "ArchiveFragment");
    }

    @Override
    public void onMoreClicked() {
        open(GetMoreFragment.newInstance(), "GetMoreFragment");
    }

    @Override
    public void onShareClicked() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void onDataReloaded() {
        // An asynchronous pop of all stacked screens, back to the main list.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void exportPdf() {
        open(DragDocumentFragment.newInstance(), DRAG_TAG);
    }

    @Override
    public void onAlbumSelected(Album album, int requestType) {
        open(PhotoGridFragment.newInstance(album, requestType), "PhotoGridFragment");
    }

    @Override
    public void importUri(Uri uri) {
        startScan(uri, false);
    }

    private void startScan(Uri uri, boolean captured) {
        Intent intent = new Intent(this, ScanEditActivity.class);
        intent.putExtra(ScanBaseFragment.ARG_URI, uri);
        intent.putExtra(ScanFragment.CAPTURED_KEY, captured);
        // Passes the archive MainFragment currently shows.
        intent.putExtra("_archive", mainFragment().getArchive());
        startActivity(intent);
    }

    @Override
    public void takePhoto() {
        captureFile = FileUtils.getPictureFile();
        // When getPictureFile returns null, no capture starts.
        if (captureFile == null) {
            return;
        }
        // The authority must match a provider declared for the app, or getUriForFile throws.
        Uri output = FileProvider.getUriForFile(this, "com.lordavia.camerascanner.pro.provider", captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write the photo through the provider uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // captureFile comes from takePhoto or from the saved state; without it the result is
        // dropped.
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && captureFile != null) {
            startScan(Uri.fromFile(captureFile), true);
        }
    }

    @Override
    public void selectPage(int requestType) {
        open(AlbumFragment.newInstance(requestType), "AlbumFragment");
    }

    @Override
    public void refresh() {
        mainFragment().loadData();
    }

    @Override
    public List<Document> findDocuments(String caller) {
        if ("DocumentsDragEditFragment".equals(caller)) {
            // Valid only while the drag screen is stacked under DRAG_TAG. Any other caller gets
            // MainFragment's selection.
            return ((DragDocumentFragment) getSupportFragmentManager().findFragmentByTag(DRAG_TAG)).getSelectedDocuments();
        }
        return mainFragment().getSelectedDocuments();
    }

    @Override
    public void openDocument(Document document) {
        open(DocumentDetailFragment.newInstance(document), "DocumentDetailFragment");
    }

    /**
     * Storage (request 22) granted: the screen that asked loads; denied: the permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 22, the storage request, is handled here.
        if (requestCode != 22) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Looks up the fragment most recently added to the container.
            Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (top instanceof AlbumFragment) {
                ((AlbumFragment) top).loadAlbums();
            } else {
                mainFragment().loadData();
            }
        } else {
            new PermissionDialog(this).show();
        }
    }

    @Override
    public void onSetPermission() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }

    @Override
    public void onCancel() {
        // Cancelling the permission dialog acts as a back press.
        onBackPressed();
    }
}
