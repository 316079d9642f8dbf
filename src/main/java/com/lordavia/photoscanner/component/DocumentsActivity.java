/*
 * Hosts one DocumentPagerFragment over the whole content area and finds it by its tag. A MODIFY
 * result from that fragment passes the new description to the pager. A successful photo-editor
 * result (request 3001) hands its output uri to the pager to save.
 */
package com.lordavia.photoscanner.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lordavia.core.ui.BaseAdActivity;
import com.lordavia.photoscanner.component.fragment.DocumentPagerFragment;

/**
 * Pages through an archive's documents; takes the description prompt's value and the photo
 * editor's result for the page in view.
 */
public class DocumentsActivity extends BaseAdActivity implements ResultCallback {
    /**
     * The same tag adds and finds the pager, and onResult also matches it against the caller.
     */
    private static final String TAG = "DocumentPagerFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the pager itself, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, DocumentPagerFragment.newInstance(getIntent().getExtras()), TAG)
                    .commit();
        }
    }

    private DocumentPagerFragment pager() {
        return (DocumentPagerFragment) getSupportFragmentManager().findFragmentByTag(TAG);
    }

    @Override
    public void onResult(String action, String value, String caller) {
        if ("MODIFY".equals(action) && TAG.equals(caller)) {
            pager().updateDescription(value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            // The editor's output uri arrives under this extra; a result without it is ignored.
            Uri uri = data.getParcelableExtra("extra-output-uri");
            if (uri != null) {
                pager().saveScan(uri);
            }
        }
    }
}
