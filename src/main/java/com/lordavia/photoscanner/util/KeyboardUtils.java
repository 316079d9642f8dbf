/*
 * Hides or shows the soft keyboard for an EditText through the InputMethodManager; a null context
 * makes either call do nothing.
 */
package com.lordavia.photoscanner.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(Context context, EditText edit) {
        // Hides the keyboard of the window that holds edit.
        if (context != null) {
            InputMethodManager manager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * 显示输入法
     */
    public static void showKeyboard(final Context context, final EditText edit) {
        if (context != null) {
            edit.requestFocus();
            // The show request is posted to the view 200 ms after the focus request, rather than
            // made at once.
            edit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (edit != null) {
                        InputMethodManager manager = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(edit, 0);
                    }
                }

            }, 200);
        }
    }
}
