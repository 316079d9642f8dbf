/*
 * Base for the scan editing fragments. It keeps the attached context as the scan listener when it
 * implements com.scanlibrary.a, and hands a finished image to ScanEditActivity for saving.
 */
package com.lordavia.photoscanner.scan;

import android.content.Context;
import android.net.Uri;

import com.lordavia.photoscanner.component.fragment.BaseFragment;

/**
 *
 * 扫描编辑界面Fragment基类
 *
 */
public abstract class ScanBaseFragment extends BaseFragment {
	public static String ARG_URI = "_uri";
	public static String ARG_ARCHIVE_ID = "archiveId";
	public static String ARG_DOCUMENT_ID = "documentId";
	protected com.scanlibrary.a scanListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof com.scanlibrary.a) {
			scanListener = (com.scanlibrary.a) context;
		}
	}

	/**
	 * The host scan listener, which may be null.
	 */
	protected com.scanlibrary.a getScanListener() { // 与容器ScanEditActivity通信
		return scanListener;
	}

	protected void saveScanResult(Uri uri) {
		// Saving happens only under ScanEditActivity. The archive id defaults to 0 when the
		// argument is absent, and the activity finishes once the save completes.
		if(getActivity() instanceof ScanEditActivity) {
			((ScanEditActivity) getActivity()).saveScannedImage(uri, getArguments().getLong(ARG_ARCHIVE_ID, 0), true);
		}
	}
}
