/*
 * Removes a batch of documents on a worker thread. The repository rows go first. Then, for
 * documents this app created that no other archive still references, the image file and its
 * MediaStore image and thumbnail rows are deleted. The callback runs on the main thread afterwards
 * and always receives null.
 */
package com.lordavia.photoscanner.scan;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.dblib.ScannerRepository;

import java.io.File;
import java.util.List;

public class DeleteTask extends AsyncTask<Object, Object, Object> {
	private Context context;
	private List<Document> documents;
	private ResultCallback callback;

	public DeleteTask(Context context, List<Document> documents, ResultCallback callback) {
		this.context = context;
		this.documents = documents;
		this.callback = callback;
	}

	/**
	 * The MediaStore id is the last path segment of the stored content URI; thumbnail rows name
	 * it as their image id.
	 */
	private void deleteDocumentFiles(Document doc){
		String mediaStoreUri = doc.getMediaStoreUri();
		if (!TextUtils.isEmpty(mediaStoreUri)) {
			Uri uri = Uri.parse(mediaStoreUri);
			String imageId = uri.getLastPathSegment();
			// The media row and its thumbnail rows are matched by the same id. Documents without a
			// MediaStore URI skip this block, but their plain file is still deleted below.
			context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"_id=?", new String[]{imageId});
			context.getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{imageId});
		}
		File file = new File(Uri.parse(doc.getUri()).getPath());
		file.delete();
	}

	@Override
	protected Object doInBackground(Object... params) {
		ScannerRepository repo = ScannerRepository.getInstance(context);
		// This is computed before removeDocuments runs, so the ownership check in the loop uses
		// the ids as they were before the removal.
		List<Long> multiArchiveDocIds = repo.findMultiArchiveDocumentIds(documents);
		repo.removeDocuments(documents);
		for (Document doc : documents) {
			if (doc.isCreateByMe() && !multiArchiveDocIds.contains(doc.getId())) {
				// 本应用生成的图片，一并删除
				deleteDocumentFiles(doc);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		if (callback != null) {
			callback.onResult(o);
		}
	}
}
