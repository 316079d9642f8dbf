/*
 * Sets up the application at startup. It installs a shared Picasso instance that prints load
 * failures and adds the project's ImageUtils request handler, starts analytics, fixes the channel,
 * then starts AdManager with config.json, that channel and an empty ads provider. a and b return
 * fixed strings.
 */
package com.lordavia.photoscanner;

import android.net.Uri;

import com.adobe.creativesdk.foundation.auth.c;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.EmptyAdsProvider;
import com.lordavia.ad.model.AdMarker;
import com.lordavia.analytics.LordaviaAnalyticsService;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.config.AppConfig;
import com.lordavia.photoscanner.helper.ImageUtils;
import com.squareup.picasso.Picasso;

public class ScannerApp extends AdBaseApplication implements c, AdMarker {

    @Override
    public void onCreate() {
        super.onCreate();
        initPicasso();
        LordaviaAnalyticsService.initialize(this);
        // The channel must be set before AdManager.init, which reads it back through AppConfig.
        AppConfig.setChannel("google_pro");
        AdManager.init(this, "config.json", AppConfig.getInstance().getChannel(), new EmptyAdsProvider());
    }

    @Override
    public String a() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String b() {
        return "YOUR_CLIENT_SECRET";
    }

    private void initPicasso() {
        Picasso picasso = new Picasso.Builder(this)
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        e.printStackTrace();
                    }
                })
                .addRequestHandler(new ImageUtils(this))
                .build();
        // The adapters call Picasso.with, which returns this instance only if it was set before
        // the first such call; Picasso refuses to replace a singleton that already exists.
        Picasso.setSingletonInstance(picasso);
    }

}
