/*
 * Multidex-enabled application that keeps two independent boolean flags, enabled and disabled;
 * setting one never changes the other.
 */
package com.lordavia.core;

import android.support.multidex.MultiDexApplication;

public class EncryptedApplication extends MultiDexApplication {
    private boolean enabled = true;
    private boolean disabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
