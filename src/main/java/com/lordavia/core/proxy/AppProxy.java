/*
 * Singleton helpers that open the app market at a package's details page or at a search, and that
 * start a feedback mail. Both market entry points build a market path and a web path and hand the
 * pair to openMarketLink. openMarketLink picks the market scheme when an app can handle it, and
 * otherwise the store's web page.
 */
package com.lordavia.core.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Market and mail helpers; a market link falls back to its web page when no market app answers.
 */
public class AppProxy {

    private static AppProxy instance;

    public static AppProxy getInstance() {
        if (instance == null) {
            instance = new AppProxy();
        }
        return instance;
    }

    public boolean isMoreAppEnabled() {
        return true;
    }

    public boolean isDirectDownloadEnabled() {
        return true;
    }

    public void openMarket(Context context, String packageName) {
        openMarketLink(context, "details?id=" + packageName, "apps/details?id=" + packageName);
    }

    public void searchMoreApps(Context context, String query) {
        String encoded = Uri.encode(query);
        // The query is encoded once and used in both paths. For "cat photos" both carry
        // "cat%20photos", and the web path adds &c=apps.
        openMarketLink(context, "search?q=" + encoded, "search?q=" + encoded + "&c=apps");
    }

    private void openMarketLink(Context context, String marketPath, String webPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath));
        // No activity resolves the market scheme, so the same view intent is rebuilt for the web
        // store.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" + webPath));
        }
        // Starting an activity from a context that is not an activity needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void sendFeedback(Activity activity, String email, String subject, String appName,
                             String versionCode, String versionName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body is the name, the version name and then the version code in brackets, for
        // example "Scanner 1.2 (12)".
        intent.putExtra(Intent.EXTRA_TEXT, appName + " " + versionName + " (" + versionCode + ")\n");
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
