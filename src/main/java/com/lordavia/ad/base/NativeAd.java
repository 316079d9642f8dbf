/*
 * Base for full native ads: it stores the Context and unit id, fetches a ConnectivityManager only
 * when the Context is non-null, and marks itself visible at construction. display only keeps the
 * container in a WeakReference, so the ad does not hold the view alive; subclasses do the
 * rendering.
 */
package com.lordavia.ad.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class NativeAd extends SizedAd {

    protected Context context;
    protected ConnectivityManager connectivityManager;
    protected String unitId;

    private String placement;
    private WeakReference<ViewGroup> containerRef;

    public NativeAd(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
        setAdName("native");
        setVisible(true);
        if(context != null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void setPlacement(String placement) {
        // Stored in this class's own field; the base class's private placement is left unset.
        this.placement = placement;
    }

    @Override
    public void display(ViewGroup container) {
        this.containerRef = new WeakReference<ViewGroup>(container);
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void release() {
    }

}
