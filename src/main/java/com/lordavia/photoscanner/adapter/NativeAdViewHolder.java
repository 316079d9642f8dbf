/*
 * View holder for native ad rows that looks up the ad_container view once when the holder is
 * created.
 */
package com.lordavia.photoscanner.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.photoscanner.R;

public class NativeAdViewHolder extends BaseViewHolder {
    public LinearLayout adContainer;
    public NativeAdViewHolder(View v) {
        super(v);
        adContainer = findViewById(R.id.ad_container);
    }
}
