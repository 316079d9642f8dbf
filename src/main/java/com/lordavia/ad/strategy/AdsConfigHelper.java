/*
 * Loads the ad configuration in the background and reports it to a ConfigListener. The local task
 * prefers the JSON that the remote task cached in the "remote_config" preferences under
 * "ads_strategy". Failing that, it reads a bundled asset, then falls back to AdsConfig's sample
 * table; it reports the config and signals expiry when the stored update time is older than the
 * config's cycle. The remote task downloads the package's JSON file, caches it with a fresh update
 * time and reports it.
 */
package com.lordavia.ad.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordavia.ad.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 广告配置加载工具
 */
public class AdsConfigHelper {

    /**
     * Static and read when a fetch runs, so a change affects every remote fetch that starts
     * afterwards.
     */
    private static String remoteBaseUrl = "https://adremoteconfig.example/";

    /**
     * Where the remote configs are fetched from; the package's file name is appended.
     */
    public static void setRemoteBaseUrl(String baseUrl) {
        remoteBaseUrl = baseUrl;
    }

    /**
     * Implemented by the Context handed to the loaders; autoLoaded is false for the local result
     * and true for a downloaded one.
     */
    public interface ConfigListener {
        /**
         * 配置加载完毕
         */
        public void onConfigLoaded(AdsConfig adsConfig, boolean autoLoaded);

        /**
         * 本地配置已过期
         */
        public void onConfigExpired();
    }


    /**
     * 加载内置广告配置
     */
    public static void loadLocalConfig(Context context, String assetFileName) {
        //广告本地配置
        AsyncLocalTask load = new AsyncLocalTask(context, assetFileName);
        // On API 11 and later the task goes on the shared thread pool so it runs in parallel with
        // other AsyncTasks; older platforms use plain execute.
        if (Build.VERSION.SDK_INT >= 11) {
            load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            load.execute();
        }
    }

    /**
     * 加载远程广告配置
     */
    public static void loadRemoteConfig(Context context) {
        //远程读取
        AsyncRemoteTask load = new AsyncRemoteTask(context);
        if (Build.VERSION.SDK_INT >= 11) {
            load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            load.execute();
        }
    }


    /**
     * 加载内置广告配置, 如果没有配置，则提供默认的广告配置表
     */
    public static class AsyncLocalTask extends AsyncTask<String, Integer, AdsConfig> {
        private String packageName;
        private AssetManager assets;
        private String assetFileName;
        private SharedPreferences preferences;
        private ConfigListener listener;

        public AsyncLocalTask(Context context, String configFileName) {
            this.packageName = context.getPackageName();
            this.assets = context.getAssets();
            this.assetFileName = configFileName;
            preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
            // Results are delivered only when the Context itself implements ConfigListener;
            // otherwise the task still runs and updates preferences, but nobody is told.
            if (context instanceof ConfigListener) {
                listener = (ConfigListener) context;
            }
        }

        /**
         * 加载AdsConfig
         *
         * @return
         */
        protected AdsConfig fetchLocalConfig(String ... arg) {
            String json;
            AdsConfig config = null;
            try {
                // A config cached by the remote task takes precedence over the bundled asset; an
                // empty string means nothing has been cached yet.
                json = preferences.getString("ads_strategy", "");
                if (!TextUtils.isEmpty(json)) {
                    config  = new Gson().fromJson(json, AdsConfig.class);
                }
                else {
                    // A missing asset throws IOException, which is logged below and leaves config
                    // null; deliverResult then swaps in the sample table.
                    InputStream is = assets.open(assetFileName);
                    Reader jsonReader = new InputStreamReader(is);
                    try {
                        config  = new Gson().fromJson(jsonReader, AdsConfig.class);
                    } finally {
                        // Closing the reader in finally also closes the asset stream, even when
                        // Gson throws.
                        jsonReader.close();
                    }
                }
            } catch (JsonSyntaxException je) {
                // Malformed JSON from either source is logged and yields null instead of failing
                // the task.
                Log.e("AdsConfigHelper", je.getMessage());
            } catch (IOException e) {
                Log.e("AdsConfigHelper", e.getMessage());
            }

            return config;
        }

        @Override
        protected AdsConfig doInBackground(String ... arg) {
            // Runs on the worker thread; onPostExecute then passes the result to deliverResult on
            // the main thread.
            return fetchLocalConfig(arg);
        }

        @Override
        protected void onPostExecute(AdsConfig config) {
            deliverResult(config);
        }

        protected void deliverResult(AdsConfig config) {
            // update holds the epoch second of the last refresh. It stays 0 when the sample table
            // is used, and on the first real config with no stored time, the current second is
            // stored.
            long update = 0;
            long savedUpdate = preferences.getLong("ads_update_time", 0);
            if (config == null) {
                config = AdsConfig.getSampleAdConfiguration(packageName);
            }else if(savedUpdate == 0) {
                update = System.currentTimeMillis() / 1000;
                preferences.edit().putLong("ads_update_time", update).apply();
            } else {
                update = savedUpdate;
            }

            // Age in hours; an update stored 7200 seconds ago gives 2.0. With update at 0 it is
            // the whole time since the epoch, so the expiry check below passes for any shorter
            // cycle.
            float hours = (System.currentTimeMillis() / 1000f - update) / 3600f;

            if (listener != null) {
                listener.onConfigLoaded(config, false);
                // onConfigLoaded always runs before onConfigExpired, so the listener already holds
                // the config when expiry is signalled.
                if(config.getUpdateCycle() != null && config.getUpdateCycle().getHours() < hours) {
                    listener.onConfigExpired();
                }
            }
        }
    }


    /**
     * 远程获取广告配置，成功后会缓存
     */
    public static class AsyncRemoteTask extends AsyncTask<String, Integer, AdsConfig> {

        private String packageName;
        private SharedPreferences preferences;
        private boolean networkAvailable;
        private ConfigListener listener;

        public AsyncRemoteTask(Context context) {
            this.packageName = context.getPackageName();
            preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
            // Network state is sampled once, at construction on the calling thread; a connection
            // that appears later is not seen by this task.
            networkAvailable = NetworkUtil.isNetworkAvailable(context);
            if (context instanceof ConfigListener) {
                listener = (ConfigListener) context;
            }
        }

        /**
         * 加载AdsConfig
         *
         * @return
         */
        protected AdsConfig fetchRemoteConfig(String ... arg) {
            // 有网络，读取远程配置
            AdsConfig config = null;
            if (networkAvailable) {
                // The file name is the package name with each dot turned into an underscore, so
                // com.foo.app becomes com_foo_app.json.
                Request request = new Request.Builder().url(remoteBaseUrl + packageName.replaceAll("\\.", "\\_") + ".json").build();
                try {
                    // A client with 10-second connect and read timeouts is built for each call;
                    // execute blocks, which is why this runs only in doInBackground.
                    Response response = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS).build().newCall(request).execute();
                    if (response != null) {
                        int statusCode = response.code();
                        // A 404 means no remote config; the update time is still refreshed, so the
                        // local loader does not report expiry again until a full cycle passes, and
                        // null is returned.
                        if (statusCode == 404) {  // not found
                            preferences.edit().putLong("ads_update_time", System.currentTimeMillis() / 1000).apply();
                        } else if (statusCode != 500 && response.body() != null) {
                            String json = response.body().string();
                            if (!TextUtils.isEmpty(json)) {
                                config = new Gson().fromJson(json, AdsConfig.class);
                                if (config != null) {
                                    // The raw JSON text is cached, and the local loader parses it
                                    // on its next run.
                                    preferences.edit().putString("ads_strategy", json).putLong("ads_update_time", System.currentTimeMillis() / 1000).apply();
                                }
                            }
                        }
                        response.close();
                    }

                } catch (IOException e) {
                    // Network failures and bad JSON are logged and leave config null, so no
                    // listener call follows.
                    Log.e("AdsConfigHelper", e.getMessage());
                } catch (JsonSyntaxException je) {
                    Log.e("AdsConfigHelper", je.getMessage());
                }
            }
            return config;
        }

        @Override
        protected AdsConfig doInBackground(String ... arg) {
            return fetchRemoteConfig(arg);
        }

        @Override
        protected void onPostExecute(AdsConfig config) {
            deliverResult(config);
        }

        protected void deliverResult(AdsConfig config) {
            super.onPostExecute(config);

            // Unlike the local loader, a null result is not reported and no sample config is
            // substituted.
            if(listener != null && config != null) {
                listener.onConfigLoaded(config, true);
            }
        }
    }



}
