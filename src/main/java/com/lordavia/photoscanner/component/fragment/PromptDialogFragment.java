/*
 * Dialog that asks for a single line of text and reports it to the hosting context. newInstance
 * packs the title, initial value, action (defaulting to "CREATE") and caller tag into the
 * arguments. onViewCreated fills the title and edit field, moves the cursor to the end and shows
 * the keyboard. On save, empty input only plays an animation; otherwise action, value and caller
 * go to the ResultCallback captured in onAttach, and the dialog closes.
 */
package com.lordavia.photoscanner.component.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.component.ResultCallback;
import com.lordavia.photoscanner.util.KeyboardUtils;

public class PromptDialogFragment extends DialogFragment implements View.OnClickListener {
    private ResultCallback listener;
    private EditText editText;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the host context is not a ResultCallback; saving then just
        // dismisses without reporting anything.
        if (context instanceof ResultCallback) {
            listener = (ResultCallback) context;
        }
    }

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            String value = editText.getText().toString();
            // Empty text keeps the dialog open and plays the fade_in animation on the field
            // instead of reporting a result.
            if (TextUtils.isEmpty(value)) {
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                editText.startAnimation(shake);
            } else {
                // The "CREATE" fallback matches the default that newInstance applies, so a missing
                // action still reports one.
                String action = getArguments().getString("ARGS_ACTION", "CREATE");
                String caller = getArguments().getString("ARGS_CALLER");
                if (null != listener) {
                    listener.onResult(action, value, caller);
                }
                dismiss();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            dismiss();
        }
    }

    public static PromptDialogFragment newInstance(String title, String value, String action, String caller) {
        PromptDialogFragment fragment = new PromptDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS_TITLE", title);
        bundle.putString("ARGS_VALUE", value);

        // A null or empty action becomes "CREATE" before it is stored.
        if (TextUtils.isEmpty(action))
            action = "CREATE";
        bundle.putString("ARGS_ACTION", action);
        bundle.putString("ARGS_CALLER", caller);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        String title = getArguments().getString("ARGS_TITLE", "");
        String value = getArguments().getString("ARGS_VALUE", "");

        TextView tv = view.findViewById(R.id.title_tv);
        tv.setText(title);
        editText = view.findViewById(R.id.edit_text);
        editText.setText(value);
        // The value defaults to "" when absent, so length() is safe here and the cursor lands
        // after any prefilled text.
        editText.setSelection(value.length());

        KeyboardUtils.showKeyboard(getContext(), editText);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_prompt_box, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window title is removed because the title is shown in title_tv inside the inflated
        // layout.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        return dialog;
    }
}
