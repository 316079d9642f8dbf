/*
 * Shows the image at the uri held in the fragment arguments and lets the user send it to an editor
 * or save it. The arguments are the only store of that uri: setResultUri overwrites it and
 * redraws, so later Edit and Save clicks use the edited image.
 */
package com.lordavia.photoscanner.scan;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.photoscanner.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

/**
 * Shows the cropped page; Edit hands it to a photo editor, Save stores it in the archive.
 */
public class ScanResultFragment extends ScanBaseFragment implements View.OnClickListener {
	private ImageView resultView;

	/**
	 * The archive id goes into the arguments under a key inherited from the base fragment; nothing
	 * in this class reads it.
	 */
	public static Fragment newInstance(Uri uri, long archiveId) {
		Fragment fragment = new ScanResultFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_URI, uri);
		args.putLong(ARG_ARCHIVE_ID, archiveId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_scan_result;
	}

	@Override
	protected int getBackgroundColorRes() {
		return R.color.page_background_doc;
	}

	@Override
	protected void onViewReady(Bundle savedInstanceState) {
		getActionBarCompat().setDisplayHomeAsUpEnabled(true);
		getActionBarCompat().setTitle(getString(R.string.scan));
		resultView = findView(R.id.thumbnail);
		findView(R.id.btn_edit).setOnClickListener(this);
		findView(R.id.btn_save).setOnClickListener(this);
		showResult();
	}

	private Uri getResultUri() {
		return getArguments().getParcelable(ARG_URI);
	}

	/**
	 * Shows the image the editor gave back in place of the cropped one.
	 */
	public void setResultUri(Uri uri) {
		getArguments().putParcelable(ARG_URI, uri);
		showResult();
	}

	private void showResult() {
		// NO_CACHE skips Picasso's memory cache, so an image changed behind the same uri is
		// decoded afresh rather than shown stale.
		Picasso.with(getContext()).load(getResultUri()).memoryPolicy(MemoryPolicy.NO_CACHE).fit().centerInside().into(resultView);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_edit) {
			// Started from the activity, so the result for request code 3001 comes back to the
			// activity's onActivityResult, not this fragment's.
			getActivity().startActivityForResult(FileOpenUtils.createEditIntent(getContext(), getResultUri()), 3001);
		} else if (v.getId() == R.id.btn_save) {
			saveScanResult(getResultUri());
		}
	}
}
