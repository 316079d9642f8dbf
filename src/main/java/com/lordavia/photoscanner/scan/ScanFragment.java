/*
 * Lets the user mark the four corners of a document in a source image and crop it. The source is
 * decoded off the main thread at about screen size and scaled to fit the frame. After a short
 * delay, corners are detected on the displayed bitmap and shown in polygonView, falling back to
 * the full image rectangle. On scan, the corners are mapped from view to bitmap coordinates,
 * cropped by the host ScanActivity, and written as a JPEG file whose URI goes to the host
 * listener; skip passes the original URI unchanged.
 */
package com.lordavia.photoscanner.scan;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.helper.UriUtils;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.photoscanner.util.BitmapUtils;
import com.lordavia.photoscanner.util.FileUtils;
import com.lordavia.ad.utils.ScreenUtils;
import com.scanlibrary.PolygonView;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 由原始图片完成图片剪切
 *
 */
public class ScanFragment extends ScanBaseFragment {
	public static String CAPTURED_KEY = "captured";
	private ImageView sourceImageView;
	private FrameLayout sourceFrame;
	private PolygonView polygonView;
	private Bitmap sourceBitmap; // 原始图片的bitmap
	private View scanButton;
	private View skipButton;
	private boolean captured;

	public static Fragment newInstance(Bundle args) {
		ScanFragment fragment = new ScanFragment();
		if(args != null){
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_scan_edit;
	}

	@Override
	protected int getBackgroundColorRes() {
		return R.color.page_background_doc;
	}

	@Override
	protected void onViewReady(Bundle savedInstanceState) {
		getActionBarCompat().setDisplayHomeAsUpEnabled(true);
		getActionBarCompat().setTitle(getString(R.string.scan));
		captured = getArguments().getBoolean(CAPTURED_KEY, false);
		sourceImageView = findView(R.id.sourceImageView);
		scanButton = findView(R.id.btn_scan);
		scanButton.setOnClickListener(new ScanClickListener());
		sourceFrame = findView(R.id.sourceFrame);
		polygonView = findView(R.id.polygonView);
		skipButton = findView(R.id.btn_skip);
		skipButton.setVisibility(captured ? View.GONE : View.VISIBLE); // 现拍的就不需要跳过按钮了
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getScanListener().a(getSourceUri());
			}
		});
		loadSourceImage();
	}

	private class ScanClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Map<Integer, PointF> points = polygonView.getPoints();
			// Cropping needs exactly four points; any other count shows the can't-crop dialog
			// instead.
			if (hasFourCorners(points)) {
				ScanAsyncTask task = new ScanAsyncTask(points);
				task.execute();
			} else {
				showCantCropDialog();
			}
		}
	}

	protected class ScanAsyncTask extends AsyncTask {
		private Map<Integer, PointF> corners;
		private ProgressDialog progressDialog;

		public ScanAsyncTask(Map<Integer, PointF> corners) {
			this.corners = corners;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits for the crop; onScanComplete
			// dismisses it.
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.scanning));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return performScan(params);
		}

		@Override
		protected void onPostExecute(Object o) {
			onScanComplete((File) o);
		}

		protected File performScan(Object... params) {
			Bitmap bitmap = cropToCorners(corners);
			File pictureFile = null;
			if (bitmap != null) {
				// A missing picture file and a compression IO error both yield null, which the
				// host receives as a failed scan.
				pictureFile = FileUtils.getPictureFile();
				if (pictureFile != null) {
					try (FileOutputStream out = new FileOutputStream(pictureFile)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					} catch (IOException e) {
						e.printStackTrace();
						pictureFile = null;
					}
					bitmap.recycle();
				}
			}
			// Null when the file could not be written.
			return pictureFile;
		}

		protected void onScanComplete(File pictureFile) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Under ScanEditActivity, null makes the activity finish, and a file URI opens the
			// result fragment.
			if (pictureFile == null) {
				getScanListener().a(null);
			} else {
				Uri uri = Uri.fromFile(pictureFile);
				getScanListener().a(uri);
			}
		}
	}

	private void loadSourceImage() {
		AsyncTaskUtils.execute(new AsyncTask() {
			ProgressDialog progressDialog = null;

			@Override
			protected Object doInBackground(Object[] params) {
				return loadBitmap(params);
			}

			@Override
			protected void onPostExecute(Object o) {
				onBitmapLoaded((Bitmap)o);
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(getContext());
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// Both buttons stay disabled until loading ends, so a scan cannot start before
				// sourceBitmap is set.
				scanButton.setEnabled(false);
				skipButton.setEnabled(false);
			}

			protected Bitmap loadBitmap(Object... params) {
				return decodeSourceBitmap();
			}

			protected void onBitmapLoaded(Bitmap bitmap) {
				// The isAdded check keeps a detached fragment from touching its views when the
				// load finishes late.
				if(isAdded()) {
					scanButton.setEnabled(true);
					skipButton.setEnabled(true);
					sourceBitmap = bitmap;
					if (sourceBitmap != null) {
						showScanPreview(sourceBitmap);
					}
					progressDialog.dismiss();
				}
			}
		});
	}

	private Bitmap decodeSourceBitmap() {
		Uri uri = getSourceUri();
		// A content URI is resolved to a file URI before decoding. The target size is the screen
		// minus the scan padding on each side, so a 1080 px width with 16 px padding gives 1048.
		if(uri.getScheme().equals("content")){
			String filePath = UriUtils.getFilePath(getContext(), uri);
			uri = Uri.fromFile(new File(filePath));
		}
		int padding = getResources().getDimensionPixelOffset(R.dimen.scanPadding);
		return BitmapUtils.decodeSampledBitmap(getContext(), uri, ScreenUtils.getScreenWidth(getActivity())-padding*2, ScreenUtils.getScreenHeight(getActivity())-padding*2);
	}

	private Uri getSourceUri() {
		return getArguments().getParcelable(ARG_URI);
	}

	private void showScanPreview(Bitmap sourceBitmap) {
		// The frame's current size is the fit box. ScaleToFit.CENTER keeps the aspect ratio, so a
		// 1000×2000 bitmap in a 500×500 frame becomes 250×500.
		Bitmap bitmap = scaleToFit(sourceBitmap, sourceFrame.getWidth(), sourceFrame.getHeight());
		sourceImageView.setImageBitmap(bitmap);
		// Corner work is posted 300 ms after the bitmap is set on the image view. The polygon view
		// is then sized to the bitmap plus padding on every side and centred, so its points line
		// up with the displayed bitmap.
		sourceImageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = ((BitmapDrawable) sourceImageView.getDrawable()).getBitmap();
				Map<Integer, PointF> pointFMap = detectCorners(bitmap);
				polygonView.setPoints(pointFMap);
				polygonView.setVisibility(View.VISIBLE);
				int padding = getResources().getDimensionPixelOffset(R.dimen.scanPadding);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth() + 2 * padding, bitmap.getHeight() + 2 * padding);
				layoutParams.gravity = Gravity.CENTER;
				polygonView.setLayoutParams(layoutParams);
			}
		}, 300); // 延时显示
	}

	private Map<Integer, PointF> detectCorners(Bitmap bitmap) {
		List<PointF> pointFs = findPolygonPoints(bitmap);
		return sanitizeCorners(bitmap, pointFs); //检验corners
	}

	private List<PointF> findPolygonPoints(Bitmap bitmap) {
		ScanActivity scanActivity = (ScanActivity) getActivity();
		// getPoints returns eight floats: the four x values, then the four y values. They are
		// paired by index into points 0 to 3.
		float points[] = scanActivity.getPoints(bitmap);
		float x1 = points[0];
		float x2 = points[1];
		float x3 = points[2];
		float x4 = points[3];

		float y1 = points[4];
		float y2 = points[5];
		float y3 = points[6];
		float y4 = points[7];

		List<PointF> pointFs = new ArrayList<>();
		pointFs.add(new PointF(x1, y1));
		pointFs.add(new PointF(x2, y2));
		pointFs.add(new PointF(x3, y3));
		pointFs.add(new PointF(x4, y4));
		return pointFs;
	}

	private Map<Integer, PointF> defaultCorners(Bitmap bitmap) {
		Map<Integer, PointF> pointFMap = new HashMap<>();
		// Keys follow 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, so a 400×600 bitmap
		// gives (0,0), (400,0), (0,600), (400,600).
		pointFMap.put(0, new PointF(0, 0));
		pointFMap.put(1, new PointF(bitmap.getWidth(), 0));
		pointFMap.put(2, new PointF(0, bitmap.getHeight()));
		pointFMap.put(3, new PointF(bitmap.getWidth(), bitmap.getHeight()));
		return pointFMap;
	}

	private Map<Integer, PointF> sanitizeCorners(Bitmap bitmap, List<PointF> pointFs) {
		// The detected points pass through polygonView's a methods; when the boolean check fails,
		// the full-bitmap rectangle is used instead.
		Map<Integer, PointF> pointFMap = polygonView.a(pointFs);
		if (polygonView.a(pointFMap)) {
			return pointFMap; // success
		}
		return defaultCorners(bitmap); // default rectangle
	}

	private void showCantCropDialog() {
		new AlertDialog.Builder(getContext())
				.setNegativeButton(android.R.string.ok, null)
				.setMessage(getString(R.string.cantCrop))
				.setCancelable(true)
				.show();
	}

	private boolean hasFourCorners(Map<Integer, PointF> pointFMap) {
		return pointFMap.size() == 4;
	}

	private Bitmap scaleToFit(Bitmap source, final int destWidth, final int destHeight){
		Matrix matrix = new Matrix();
		RectF sourceRect = new RectF(0, 0, source.getWidth(), source.getHeight());
		RectF destRect = new RectF(0, 0, destWidth, destHeight);
		matrix.setRectToRect(sourceRect, destRect, Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	private Bitmap cropToCorners(Map<Integer, PointF> corners) {
		// Polygon points are in image view coordinates and are scaled per axis by the
		// bitmap-to-view ratio. A 2000 px wide bitmap in a 500 px wide view gives xRatio 4, so x =
		// 100 becomes 400.
		float xRatio = (float) sourceBitmap.getWidth() / sourceImageView.getWidth();
		float yRatio = (float) sourceBitmap.getHeight() / sourceImageView.getHeight();
		float x1 = corners.get(0).x * xRatio;
		float x2 = corners.get(1).x * xRatio;
		float x3 = corners.get(2).x * xRatio;
		float x4 = corners.get(3).x * xRatio;
		float y1 = corners.get(0).y * yRatio;
		float y2 = corners.get(1).y * yRatio;
		float y3 = corners.get(2).y * yRatio;
		float y4 = corners.get(3).y * yRatio;
		// Corners go to getScannedBitmap as x,y pairs in key order 0 to 3.
		return ((ScanActivity) getActivity()).getScannedBitmap(sourceBitmap, x1, y1, x2, y2, x3, y3, x4, y4);
	}
}
