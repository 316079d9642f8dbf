package com.lordavia.ad.adapter;

/**
 * Banner lifecycle; resume and pause should follow the host activity's lifecycle.
 */
public interface IBanner extends IAppAd{
    /**
     * Loads an ad; {@link OnBannerAdViewLoaded#onLoaded()} reports a loaded ad.
     *
     * @param adUnitId           the ad unit ID for the new ad.
     */
    void  load(String adUnitId);

    /**
     * Resumes ads after a call to {@code pause}.
     */
    void resume();

    /**
     * Pauses execution for ads.
     */
    void pause();

    /**
     * Destroys this banner, releasing its resources.
     */
    void destroy();

    public interface OnBannerAdViewLoaded{
        void onLoaded();
    }

}
