/*
 * Callbacks PermissionDialog makes when the user presses either dialog button.
 */
package com.lordavia.core.ui;

public interface PermissionDialogListener {
    void onSetPermission();

    void onCancel();
}
