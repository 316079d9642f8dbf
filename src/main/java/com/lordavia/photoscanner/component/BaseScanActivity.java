/*
 * Base for scan screens built on ScanActivity. onCreate sets the subclass's layout, and the
 * helpers place fragments into a container through the support fragment manager.
 */
package com.lordavia.photoscanner.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.scanlibrary.ScanActivity;

/**
 * Scan screens: a layout with a fragment container and helpers to show fragments in it.
 */
public abstract class BaseScanActivity extends ScanActivity {

    /**
     * This is the layout set in onCreate; it must contain any container id passed to the helpers
     * below.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected void showFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack, boolean allowStateLoss) {
        // Replace drops the fragment now in the container; with addToBackStack, pressing back
        // restores it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Allow state loss only when the commit may come after the activity has saved its state,
        // since a plain commit throws in that case.
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Stacks the fragment over the current one; back returns to it.
     */
    protected void addFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    protected Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }
}
