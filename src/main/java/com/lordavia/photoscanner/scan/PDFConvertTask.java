/*
 * Builds one A4 PDF from a list of image URIs on a worker thread, with one centred page per image,
 * and writes it to the public "PDF" directory of external storage. The file name comes from
 * sourceUri when given, otherwise from the single image's name, otherwise from the current time
 * when there are several images. After a successful write it saves a JPEG thumbnail of the first
 * image and records a PdfFile in the repository. Progress and the final PdfFile, or null on any
 * failure, reach the callback on the main thread.
 */
package com.lordavia.photoscanner.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.lordavia.photoscanner.model.PdfFile;
import com.lordavia.photoscanner.dblib.ScannerRepository;
import com.lordavia.photoscanner.util.BitmapUtils;
import com.lordavia.photoscanner.util.FileUtils;
import com.lordavia.photoscanner.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * 将图片导出为PDF文件异步任务
 *
 */
public class PDFConvertTask extends AsyncTask {
	private ProgressCallback<PdfFile> callback;
	private Context context;
	private Uri sourceUri; // 单张PDF导出时的图片关联uri
	private List<Uri> uris;

	/**
	 * reportProgress calls this only when the total is at least two, so a single-image export gets
	 * just the result.
	 */
	public interface ProgressCallback<T> extends ResultCallback<T> {
		/**
		 * @param processedSize 已添加到PDF的页数
		 * @param totalSize 待添加到PDF的总页数
		 */
		void onProgress(int processedSize, int totalSize);
	}

	public PDFConvertTask(Context context, Uri sourceUri, List<Uri> uris, ProgressCallback<PdfFile> callback) {
		this.context = context;
		this.callback = callback;
		this.uris = uris;
		this.sourceUri = sourceUri;
	}

	/**
	 * The last path segment of the given URI without its extension; a segment without a dot is
	 * taken whole.
	 */
	private String getBaseFileName(Uri sourceUri) { // 得到与图片相关的PDF文件名
		String lastSegment = sourceUri.getLastPathSegment();
		// Only the final dot counts, so a last segment "page.2.jpg" yields "page.2".
		int lastDot = lastSegment.lastIndexOf(".");
		return lastDot < 0 ? lastSegment : lastSegment.substring(0, lastDot);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return createPdf(params);
	}

	/**
	 * values[0] is the number of pages done and values[1] is the total. For example, three images
	 * produce onProgress(1,3), (2,3) and (3,3).
	 */
	protected void reportProgress(Integer... values) {
		super.onProgressUpdate(values);
		if (callback != null && values.length > 1 && values[1] >= 2) {
			callback.onProgress(values[0], values[1]);
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Integer[]) values);
	}

	@Override
	protected void onPostExecute(Object o) {
		deliverResult((PdfFile) o);
	}

	protected void deliverResult(PdfFile result) {
		if (callback != null) {callback.onResult(result);}
	}

	protected PdfFile createPdf(Object... params) {
		PdfFile pdfFile = null;
		// Returns null before touching storage when there are no images or external storage is not
		// mounted, and the callback then receives null.
		if (uris.size() == 0) {return null;}
		if (!FileUtils.isExternalStorageMounted()) {
			return null;
		}

		File externalFileDir = Environment.getExternalStoragePublicDirectory("PDF");
		if (!externalFileDir.exists() && !externalFileDir.mkdirs()) {
			return null;
		}

		String baseFilename = null;
		if (sourceUri == null) {
			if (uris.size() > 1) { // 多张图片时使用时间作为文件名
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
				baseFilename = simpleDateFormat.format(new Date());
			} else if (uris.size() == 1) {
				baseFilename = getBaseFileName(uris.get(0));
			}
		} else {
			baseFilename = getBaseFileName(sourceUri);
		}
		// If a file with the same name already exists, the FileOutputStream truncates and
		// overwrites it.
		File pdfOutput = new File(externalFileDir, baseFilename + ".pdf");

		// Margins are 36 points per side, but addImagePage sizes and places images against the
		// full page rectangle using absolute coordinates.
		Document document = new Document(PageSize.A4, 36, 36, 36, 36);
		boolean success = true;
		PdfWriter writer = null;
		try {
			writer = PdfWriter.getInstance(document, new FileOutputStream(pdfOutput));
			document.open();
			int i = 0;
			for (Uri uri : uris) {
				addImagePage(document, uri);
				i++;
				// One progress step is published per added page, from the worker thread.
				publishProgress(new Integer[]{i, uris.size()});
			}
			document.close();
		} catch (Exception e) {
			LogUtils.logError("PDFConvertTask", e.getMessage());
			success = false;
		}
		// The writer is closed even after an exception, so the output stream is released; closing a
		// document that got no page throws.
		if (writer != null) {
			try {
				writer.close();
			} catch (RuntimeException e) {
				LogUtils.logError("PDFConvertTask", e.getMessage());
				success = false;
			}
		}

		if (success) { // 创建缩略图
			File thumbnailDir = FileUtils.getStorageDir(context, "thumbnails");
			File thumbnailFile = new File(thumbnailDir, baseFilename + ".jpg");
			// The thumbnail is decoded from the first image, sampled toward 200×200. A write error
			// is only logged, and the PdfFile still records thumbnailFile's path. The source path
			// is recorded only for single-image PDFs.
			Bitmap thumb = BitmapUtils.decodeSampledBitmap(context, uris.get(0), 200, 200);
			if (thumb != null) {
				try (FileOutputStream out = new FileOutputStream(thumbnailFile)) {
					thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} catch (IOException e) {
					LogUtils.logError("PDFConvertTask", e.getMessage());
				}
				thumb.recycle();
			}

			pdfFile = new PdfFile(); // 生成PDFFIle对象，并保存到数据库
			pdfFile.setPath(pdfOutput.getPath());
			if (uris.size() == 1) {
				pdfFile.setSource(uris.get(0).getPath());
			}
			pdfFile.setThumbnailPath(thumbnailFile.getPath());
			pdfFile.setPages(uris.size());
			ScannerRepository.getInstance(context).savePdf(pdfFile);
		}
		return pdfFile;
	}

	private void addImagePage(Document document, Uri uri) throws DocumentException, IOException {
		Image image = Image.getInstance(uri.getPath());
		LogUtils.logInfo("PDFConvertTask", image.getWidth() + "," + image.getHeight());

		Rectangle pageSize = document.getPageSize();
		// Image and page sizes are passed to fitSize as int width/height pairs, and the image is
		// rescaled only when the fitted size differs from its own.
		int[] imageSize = BitmapUtils.fitSize(new int[]{(int) image.getWidth(), (int) image.getHeight()}, new int[]{(int) pageSize.getWidth(), (int) pageSize.getHeight()});
		LogUtils.logInfo("PDFConvertTask", imageSize[0] + "," + imageSize[1]);

		if (imageSize[0] != (int) image.getWidth() || imageSize[1] != (int) image.getHeight()) {
			image.scaleAbsolute(imageSize[0], imageSize[1]);
		}

		// Centring splits the leftover space evenly. For example, if the fitted size were 595×400
		// on a 595×842 A4 page, the image would sit at x=0, y=221.
		float x = (pageSize.getWidth() - image.getScaledWidth()) / 2;
		float y = (pageSize.getHeight() - image.getScaledHeight()) / 2;
		image.setAbsolutePosition(x, y);
		document.add(image);
		// Starting a new page after each image keeps one image per page.
		document.newPage();
	}
}
