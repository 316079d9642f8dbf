/*
 * Common base for the app's fragments: inflates the layout named by getLayoutId, then in
 * onViewCreated applies the background colour, installs an optional toolbar, calls the subclass's
 * onViewReady and finally sizes an optional fake status bar view. It keeps the attached activity
 * as host while it implements DocumentRepository, handles the Up button, and offers a typed
 * findView and a lazily built repository.
 */
package com.lordavia.photoscanner.component.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.photoscanner.R;
import com.lordavia.photoscanner.component.DocumentRepository;
import com.lordavia.photoscanner.dblib.ScannerDbHelper;
import com.lordavia.photoscanner.dblib.ScannerRepository;

public abstract class BaseFragment extends Fragment {
    private ScannerRepository database;

    protected abstract int getLayoutId();

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not attached
     * to a DocumentRepository activity.
     */
    protected DocumentRepository host;

    protected DocumentRepository getHostCallback() {
        return host;
    }

    protected ActionBar getActionBarCompat() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DocumentRepository) {
            host = ((DocumentRepository) context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call subclasses' onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            getView().setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    getBackgroundColorRes(), null));
            // A clickable root consumes touches, so taps on empty parts of this page do not reach
            // views stacked beneath it.
            getView().setClickable(true);
        }
        // The toolbar is installed before onViewReady so that getActionBarCompat in subclasses
        // returns this page's toolbar.
        View toolbarView = findView(R.id.toolbar);
        if (toolbarView != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar((Toolbar) toolbarView);
            getActionBarCompat().setDisplayShowHomeEnabled(false);
        }
        onViewReady(savedInstanceState);

        // Sized after onViewReady, and only from API 19 and only if the subclass allows it, to the
        // system status bar height.
        View statusBarView = findView(R.id.fake_status_bar);
        if (statusBarView != null && supportsStatusBar() && Build.VERSION.SDK_INT >= 19) {
            ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
            lp.height = getStatusBarHeight();
            statusBarView.setLayoutParams(lp);
        }
    }

    protected abstract void onViewReady(Bundle savedInstanceState);


    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    protected int getBackgroundColorRes() {
        return R.color.page_background;
    }

    protected boolean supportsStatusBar() {
        return Build.VERSION.SDK_INT >= 19;
    }

    protected void setToolbarColor(int color) {
        AppBarLayout appBarLayout = findView(R.id.app_bar_layout);
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setElevation(0);
        }
        appBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status bar dimension; if the resource is not found the
        // height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled; any other item returns false without calling the
        // superclass.
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            handled = true;
        }
        return handled;
    }

    /**
     * The cast is unchecked, so a wrong target type fails only where the result is used; it also
     * needs the view to exist, since getView() is null before onCreateView.
     */
    protected  <V extends View> V findView(@IdRes int id) {
        return (V) (getView().findViewById(id));
    }


    protected ScannerRepository getDatabase() {
        // Built on the first call and reused by later calls on the same fragment.
        if (database == null) {
            database = new ScannerRepository(ScannerDbHelper.getInstance(getContext()));
        }
        return database;
    }
}
