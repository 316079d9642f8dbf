/*
 * Records a scanned image as a Document in the given archive on a worker thread. A content URI is
 * taken as already in MediaStore and is resolved to its file path; a file URI is a cropped image
 * that is first inserted into MediaStore. Once a bounds-only decode has read the pixel size, the
 * document is saved to the repository. Back on the main thread, a successful save triggers a media
 * scan broadcast for file sources and a photomarked broadcast, and any listener then receives
 * null.
 */
package com.lordavia.photoscanner.scan;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lordavia.photoscanner.helper.ImageUtils;
import com.lordavia.photoscanner.helper.UriUtils;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.dblib.ScannerRepository;

import java.io.InputStream;
import java.util.List;

/**
 *
 * 扫描图像保存异步任务
 * 无论Uri是以Uri.fromFile还是content://media/external/images/xx开头，记录MediaStore目录中
 *
 */
public class SaveTask extends AsyncTask {
	private Context context;
	private long documentId = -1;
	private Uri sourceUri; // 要保存的图片Uri
	private long archiveId;
	private ResultCallback<Object> listener;

	public SaveTask(Context context, Uri sourceUri, long archiveId, long documentId, ResultCallback<Object> listener) {
		this.context = context;
		this.sourceUri = sourceUri;
		this.archiveId = archiveId;
		this.documentId = documentId;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return save(params);
	}

	@Override
	protected void onPostExecute(Object o) {
		onSaved((SaveResult)o);
	}

	/**
	 * uri holds the new MediaStore URI only for file sources whose insert succeeded; saved is the
	 * repository's result.
	 */
	static final class SaveResult {
		Uri uri;
		boolean saved;
	}

	protected SaveResult save(Object... args) {
		SaveResult result = new SaveResult();
		Document doc = new Document();
		doc.setArchiveId(archiveId);
		doc.setCreatedAt(System.currentTimeMillis());
		if (sourceUri.getScheme().equals("content")) { // 图片已在MediaStore中
			String filePath = UriUtils.getFilePath(context, sourceUri);
			doc.setUri("file://" + filePath);
			doc.setMediaStoreUri(sourceUri.toString());
			doc.setThumbnail(ImageUtils.getThumbnailPath(sourceUri.getLastPathSegment(), 0));// 这里MediaStore.Images.Thumbnails._ID应该与MediaStore.Images.Media._ID相同
			// 判断是否新拍摄的照片
			List<String> pathSegments = Uri.parse(doc.getUri()).getPathSegments();
			if(pathSegments.size() > 1){
				String parent = pathSegments.get(pathSegments.size()-2);
				if ("CameraScanner".equals(parent)) { // 保存在该应用的目录下面，视为我们自己拍照产生的文件，否则认为是导入的
					doc.setCreateByMe(true);
				}
			}
		} else if (sourceUri.getScheme().equals("file")) {
			// 图片是剪切后保存的文件，先登记到MediaStore
			ContentValues values = new ContentValues(2);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.ImageColumns.DATA, sourceUri.getPath());
			// If the insert returns null, the document gets no URI, so the save below is skipped
			// and result.saved stays false.
			Uri newUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (newUri != null) {
				doc.setUri(sourceUri.toString());
				doc.setMediaStoreUri(newUri.toString());
				doc.setThumbnail(ImageUtils.getThumbnailPath(newUri.getLastPathSegment(), 0));
				doc.setCreateByMe(true);
				result.uri = newUri;
			}
		}
		// Any other scheme also leaves the URI empty and ends here with saved false.
		if (!TextUtils.isEmpty(doc.getUri())) {
			// 获取Image的原始大小
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try {
				InputStream is = context.getContentResolver().openInputStream(Uri.parse(doc.getUri()));
				BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (Exception ignored) {
				// A stream or decode error returns null instead of a SaveResult. onSaved treats
				// that as unsaved and still notifies the listener.
				return null;
			}
			doc.setWidth(options.outWidth);
			doc.setHeight(options.outHeight);
			result.saved = ScannerRepository.getInstance(context).saveDocument(doc);
		}
		return result;
	}

	protected void onSaved(SaveResult result) {
		if (result != null && result.saved) {
			// A media scan is requested only for cropped files: the scan takes the file URI, the
			// older mount broadcast the new MediaStore URI in result.uri.
			if (sourceUri.getScheme().equals("file")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(sourceUri);
					context.sendBroadcast(intent);
				} else {
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, result.uri));
				}
			}

			Intent intent = new Intent("com.lordavia.photoscanner.action.photomarked");
			context.sendBroadcast(intent);
		}

		// The listener is told of completion whether or not the save worked, and always with null.
		if (listener != null) {
			System.gc();
			listener.onResult(null);
		}
	}
}
