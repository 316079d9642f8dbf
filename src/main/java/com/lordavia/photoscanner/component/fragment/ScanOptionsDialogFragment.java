/*
 * Dialog with capture and gallery buttons that forwards each choice to the hosting context when it
 * implements DocumentRepository. onAttach captures the host and onViewCreated wires the two
 * buttons. onClick maps capture to takePhoto and gallery to selectPage(3), then dismisses.
 */
package com.lordavia.photoscanner.component.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.component.DocumentRepository;

public class ScanOptionsDialogFragment extends DialogFragment implements View.OnClickListener {

    private DocumentRepository listener;

    public static DialogFragment newInstance() {
        return new ScanOptionsDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener stays null for any other host; clicks then do nothing and the dialog stays
        // open.
        if (context instanceof DocumentRepository) {
            listener = (DocumentRepository) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_buttons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_capture).setOnClickListener(this);
        view.findViewById(R.id.btn_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null != listener) {
            if (v.getId() == R.id.btn_cancel) {
                listener.refresh();
            } else if (v.getId() == R.id.btn_capture) {
                listener.takePhoto();
            } else if (v.getId() == R.id.btn_gallery) {
                listener.selectPage(3);
            }

            // Once a listener exists, the dialog dismisses after any click, whichever branch ran.
            this.dismiss();
        }
    }

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

}
