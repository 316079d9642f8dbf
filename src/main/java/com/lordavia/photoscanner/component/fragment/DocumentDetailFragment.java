/*
 * Full-page view of one saved document, passed in as a Parcelable argument. onViewReady tints the
 * toolbar, fills the time, path, size and description texts, and loads the image into a zoomable
 * view, scaled down to the screen size when the fitted size differs from the stored one.
 */
package com.lordavia.photoscanner.component.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.util.BitmapUtils;
import com.lordavia.photoscanner.util.FormatUtils;
import com.lordavia.ad.utils.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DocumentDetailFragment extends BaseFragment {
	private TextView timeView;
	private TextView descriptionView;
	private TextView pathView;
	private TextView sizeView;
	private ImageViewTouch thumbnailView;

	private Document document;

	public static Fragment newInstance(Document document) {
		Fragment fragment = new DocumentDetailFragment();

		Bundle arguments = new Bundle();
		arguments.putParcelable(documentKey, document);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_document_full;
	}

	@Override
	protected int getBackgroundColorRes() {
		return R.color.page_background_doc;
	}

	/**
	 * Key under which newInstance stores the Document and onViewReady reads it back.
	 */
	static String documentKey = "document";

	@Override
	protected void onViewReady(Bundle savedInstanceState) {
		setToolbarColor(R.color.colorPrimaryTranslucent);

		// Tapping the title acts like the back button.
		findView(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		timeView = findView(R.id.tv_time);
		descriptionView = findView(R.id.tv_description);
		pathView = findView(R.id.tv_path);
		sizeView = findView(R.id.tv_size);

		document = getArguments().getParcelable(documentKey);
		// Without a document the text views keep their layout contents and no image is loaded.
		if (document != null) {
			bindDocumentInfo();

			thumbnailView = findView(R.id.thumbnail);
			thumbnailView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
			RequestCreator creator = Picasso.with(getContext()).load(document.getUri());
			int pw = document.getWidth();
			int ph = document.getHeight();
			int screenWidth = ScreenUtils.getScreenWidth(getActivity());
			int screenHeight = ScreenUtils.getScreenHeight(getActivity());
			int[] fitSize = BitmapUtils.fitSize(new int[]{pw, ph}, new int[]{screenWidth, screenHeight});
			// When the fitted size differs from the document's stored size, Picasso is asked to
			// resize with onlyScaleDown, so it never enlarges an image smaller than the target.
			if (fitSize[0] != pw || fitSize[1] != ph) {
				creator = creator.resize(fitSize[0], fitSize[1]).onlyScaleDown();
			}
			creator.into(thumbnailView);
		}
	}

	private void bindDocumentInfo() {
		// The creation timestamp, in milliseconds, is shown through the default SimpleDateFormat
		// instance for the current locale.
		timeView.setText(getString(R.string.create_at, SimpleDateFormat.getInstance().format(new Date(document.getCreatedAt()))));
		String path = Uri.parse(document.getUri()).getPath();
		pathView.setText(path);

		File file = new File(path);
		// The size is filled only when the URI path points at an existing file; otherwise the view
		// keeps its layout text.
		if (file.exists()) {
			sizeView.setText(FormatUtils.formatFileSize(file.length()));
		}

		setDescription(document.getDescription());
	}

	private void setDescription(String description) {
		// A null or empty description hides the view entirely instead of leaving a blank line.
		if (!TextUtils.isEmpty(description)) {
			descriptionView.setText(description);
			descriptionView.setVisibility(View.VISIBLE);
		} else {
			descriptionView.setVisibility(View.GONE);
		}
	}
}
