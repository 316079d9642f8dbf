package com.lordavia.photoscanner.component;

/**
 * Receives a prompt's value with the action and the caller that asked for it.
 */
public interface ResultCallback {
    /**
     * caller lets the host tell which screen should get the value.
     */
    void onResult(String action, String value, String caller);
}
