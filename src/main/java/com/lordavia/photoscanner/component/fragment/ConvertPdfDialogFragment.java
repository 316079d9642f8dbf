/*
 * Shows a dialog that turns a single scanned image, or a batch of documents supplied by the host
 * activity, into a PDF, with a progress view that switches to a result card. Which factory built
 * the dialog decides its mode: ARG_URI for a single source, or ARG_MULTIPLE with ARG_CALLER for a
 * batch. onViewCreated reads the arguments, binds the views and calls startConversion. In single
 * mode, startConversion first reuses an existing PDF whose file is still on disk; otherwise it
 * builds a list of source Uris and runs PDFConvertTask. The task's callbacks update the progress
 * text and, at the end, fill the result card and store pdfFile for the view button.
 */
package com.lordavia.photoscanner.component.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.animation.TipsView;
import com.lordavia.photoscanner.component.DocumentRepository;
import com.lordavia.photoscanner.dblib.Document;
import com.lordavia.photoscanner.dblib.ScannerRepository;
import com.lordavia.photoscanner.model.PdfFile;
import com.lordavia.photoscanner.scan.FileOpenUtils;
import com.lordavia.photoscanner.scan.PDFConvertTask;
import com.lordavia.photoscanner.util.AsyncTaskUtils;
import com.lordavia.photoscanner.util.FormatUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 转换pdf提示窗口
 */

public class ConvertPdfDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument keys shared by the two factory methods and onViewCreated.
     */
    static String ARG_URI = "_uri";
    static String ARG_MULTIPLE = "multiple";
    static String ARG_CALLER = "_caller";

    private Uri sourceUri;
    /**
     * Never reassigned in this class, so PDFConvertTask always receives null here.
     */
    private Uri outputUri = null;

    private View progressLayout;
    private View pdfLayout;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView thumbnailView;
    private TextView progressText;

    /**
     * Set only by showResult with a non-null result; while it is null, openPdf does nothing.
     */
    private File pdfFile;
    private boolean multiple;
    private String caller;

    /**
     * Single-source mode: ARG_MULTIPLE is left out, so onViewCreated reads it as false and takes
     * the Uri.
     */
    public static DialogFragment newInstanceForUri(Uri uri) {
        DialogFragment dialog = new ConvertPdfDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Batch mode: caller is the key later passed to DocumentRepository.findDocuments to get the
     * documents to convert.
     */
    public static DialogFragment newInstanceForBatch(boolean multiple, String caller) {
        DialogFragment dialog = new ConvertPdfDialogFragment();
        Bundle args = new Bundle() ;
        args.putBoolean(ARG_MULTIPLE, multiple);
        args.putString(ARG_CALLER, caller);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置对话框的布局
        return inflater.inflate(R.layout.fragment_convert_pdf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog can't be dismissed by back or an outside tap, only by the close button or by
        // opening the finished PDF.
        setCancelable(false);
        multiple = getArguments().getBoolean(ARG_MULTIPLE, false);
        if (!multiple) {
            sourceUri = getArguments().getParcelable(ARG_URI);
        } else {
            caller = getArguments().getString(ARG_CALLER);
        }
        progressLayout = view.findViewById(R.id.layout_progress);
        pdfLayout = view.findViewById(R.id.layout_pdf);
        progressText = view.findViewById(R.id.tv_progress);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        thumbnailView = view.findViewById(R.id.thumbnail);

        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_view).setOnClickListener(this);

        // Conversion starts as soon as the views exist, so each view creation starts a new lookup
        // or task.
        startConversion();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            dismiss();
        } else if (view.getId() == R.id.btn_view) {
            openPdf();
        }
    }


    @Override
    public int getTheme() {
        //自定义等同于主题的样式
        return R.style.AppCompatAlertDialogStyle;
    }

    private void startConversion() {
        boolean foundPdf = false;
        // A PDF made earlier from the same source path is looked up first, so converting the same
        // image twice can skip the work.
        if (sourceUri != null) { //单个转换
            PdfFile pdfFile = ScannerRepository.getInstance(getContext()).getPdfBySource(sourceUri.getPath());
            // A database record alone is not enough: if the PDF file was removed from disk, the
            // code falls through and converts again.
            if (pdfFile != null && new File(pdfFile.getPath()).exists()) {
                foundPdf = true;
                showResult(pdfFile);
                showResultLayout();
            }
        }

        if (!foundPdf) {
            showProgressLayout();
            List<Uri> sourceList = new ArrayList<>();
            if (!multiple) {
                sourceList.add(sourceUri);
            } else if(getActivity() instanceof DocumentRepository) {
                List<Document> documentList = ((DocumentRepository) getActivity()).findDocuments(caller);
                for (Document document : documentList) {
                    sourceList.add(Uri.parse(document.getUri()));
                }
            }
            // With nothing to convert, the method returns while the progress layout is showing and
            // no task is started.
            if (sourceList.size() == 0) return;

            //pdf转换
            AsyncTaskUtils.execute(new PDFConvertTask(getContext(), outputUri, sourceList,
                    new PDFConvertTask.ProgressCallback<PdfFile>() {
                        @Override
                        public void onResult(@Nullable PdfFile result) {
                            // The task can finish after the dialog has been removed; the isAdded
                            // guard keeps getString and the views from being used on a detached
                            // fragment.
                            if (!isAdded()) return;

                            // A null result leaves the card's views and pdfFile unchanged, but the
                            // result layout is still shown.
                            showResult(result);
                            showResultLayout();
                        }

                        @Override
                        public void onProgress(int currentIndex, int total) {
                            if (!isAdded()) return;

                            // For example, the third of five sources shows "(3/5)" followed by the
                            // loading text.
                            progressText.setText(String.format(Locale.getDefault(),"(%d/%d) %s",
                                    currentIndex, total, getString(R.string.loading)));
                        }
                    })
            );
        }
    }

    /**
     * Stores the file for openPdf and fills the name, the formatted file size and, when a
     * thumbnail path exists, the thumbnail loaded by Picasso.
     */
    private void showResult(PdfFile result) {
        if (result != null) {
            File pdf = new File(result.getPath());
            pdfFile = pdf;
            titleView.setText(pdf.getName());
            subtitleView.setText(FormatUtils.formatFileSize(pdf.length()));
            if (result.getThumbnailPath() != null) {
                Picasso.with(getContext()).load(new File(result.getThumbnailPath())).fit().into(thumbnailView);
            }
        }
    }

    /**
     * Opens the PDF with an external viewer and closes the dialog; the button does nothing before
     * a result is known.
     */
    private void openPdf() {
        if (pdfFile != null) {
            FileOpenUtils.openFile(getContext(), Uri.fromFile(pdfFile));
            dismiss();
        }
    }

    /**
     * Passes the two layouts opposite flags, the reverse of showProgressLayout.
     */
    private void showResultLayout() {
        new TipsView(progressLayout, false, 2).start();
        new TipsView(pdfLayout, true, 2).start();
    }

    private void showProgressLayout() {
        new TipsView(progressLayout, true, 2).start();
        new TipsView(pdfLayout, false, 2).start();
    }

}
