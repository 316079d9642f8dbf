/*
 * Hosts the scan flow, starting with a ScanFragment built from the launching intent's extras. When
 * its a callback receives a cropped or skipped image URI, it stacks a ScanResultFragment for that
 * image, and it finishes on null. It also forwards an edited image URI from request 3001 to that
 * fragment, and runs a SaveTask that can finish the activity once saving ends.
 */
package com.lordavia.photoscanner.scan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.component.BaseScanActivity;
import com.lordavia.photoscanner.dblib.Archive;
import com.lordavia.photoscanner.util.AsyncTaskUtils;

public class ScanEditActivity extends BaseScanActivity implements com.scanlibrary.a {
	private Archive archive;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		archive = getIntent().getParcelableExtra("_archive");
		// This runs only on first creation, because after recreation the fragment manager restores
		// the existing fragments and adding one here would duplicate them.
		if(savedInstanceState == null){
			showFragment(R.id.fragment_container, ScanFragment.newInstance(getIntent().getExtras()), ScanFragment.class.getSimpleName(), false, false);
		}
	}

	@Override
	public void a(Uri uri) {
		if(uri == null){ // 图像处理时未知错误，退出编辑界面
			finish();
		}else {
			// Without an archive extra, 0 is passed as the archive id.
			addFragment(R.id.fragment_container, ScanResultFragment.newInstance(uri, archive != null ? archive.getId() : 0L), "ScanResultFragment");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case 3001:
					// The URI is handed over only while the ScanResultFragment is attached;
					// otherwise the result is dropped.
					Uri uri = data.getParcelableExtra("extra-output-uri");
					Fragment fragment = findFragment("ScanResultFragment");
					if (fragment != null && fragment.isAdded()) {
						((ScanResultFragment) fragment).setResultUri(uri);
					}
					break;
			}
		}
	}

	public void saveScannedImage(Uri sourceUri, long archiveId, boolean finishWhenSaved) { // 保存扫描图片，并发出广播
		ResultCallback<Object> callback = null;
		if(finishWhenSaved){
			callback = new ResultCallback<Object>() {
				@Override
				public void onResult(Object result) {
					finish();
				}
			};
		}
		// The document id comes from the activity intent and defaults to -1 when absent.
		SaveTask task = new SaveTask(this, sourceUri, archiveId, getIntent().getLongExtra(ScanBaseFragment.ARG_DOCUMENT_ID, -1), callback);
		AsyncTaskUtils.execute(task);
	}
}
