/*
 * Shows a screen with buttons for direct download, more apps, rating and feedback, plus an
 * optional ad. onViewReady sets which buttons are visible from AppProxy flags, binds the clicks,
 * sometimes centres the ad container and loads the ad. The ad controller follows the fragment's
 * lifecycle: it is shown on resume, hidden on pause and destroyed on destroy. Each click hands off
 * to AppProxy or RatingHelper.
 */
package com.lordavia.photoscanner.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.StrategyAd;
import com.lordavia.ad.StrategyAdFactory;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.analytics.LordaviaAnalyticsService;
import com.lordavia.core.proxy.AppProxy;
import com.lordavia.core.rating.RatingHelper;
import com.lordavia.photoscanner.R;

/**
 * 获取更多页面
 */
public class GetMoreFragment extends BaseFragment implements View.OnClickListener{
    private ViewGroup adContainer;
    private StrategyAd adController;
    public static Fragment newInstance() {
        return new GetMoreFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_get_more;
    }


    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        getActionBarCompat().setTitle(R.string.get_more);
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        View downloadDirectlyButton = findView(R.id.btn_download_directly);
        View moreAppButton =  findView(R.id.btn_get_more_app);
        boolean showMoreApp = AppProxy.getInstance().isMoreAppEnabled();
        boolean showDirect = AppProxy.getInstance().isDirectDownloadEnabled();
        // Both flags show both buttons; only the more-apps flag shows just that button; in every
        // other case, including direct download alone, both are hidden.
        if (showMoreApp && showDirect) {
            downloadDirectlyButton.setVisibility(View.VISIBLE);
            moreAppButton.setVisibility(View.VISIBLE);
        } else if (showMoreApp) {
            downloadDirectlyButton.setVisibility(View.GONE);
            moreAppButton.setVisibility(View.VISIBLE);
        } else {
            downloadDirectlyButton.setVisibility(View.GONE);
            moreAppButton.setVisibility(View.GONE);
        }

        // Listeners are set even on hidden buttons; a GONE view can't be clicked, so this is
        // harmless.
        downloadDirectlyButton.setOnClickListener(this);
        moreAppButton.setOnClickListener(this);
        findView(R.id.btn_rate).setOnClickListener(this);
        findView(R.id.btn_feedback).setOnClickListener(this);

        //广告
        adContainer = findView(R.id.ad_container);
        // 如果开启腾讯没有开启小米，居中显示
        if (AdManager.getInstance().isPositionEnabled("gdt") && !AdManager.getInstance().isPositionEnabled("xiaomi")) {
            // Replaces the container's layout params with wrap-content params centred
            // horizontally, which assumes the parent is a LinearLayout.
            LinearLayout.LayoutParams adContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            adContainer.setLayoutParams(adContainerLayoutParams);
        }

        loadAd();
        // 统计
        LordaviaAnalyticsService.getInstance().viewScreen(getActivity(), "\u83b7\u53d6\u66f4\u591a");
    }


    private void loadAd() {

        // The ad placement is looked up under the "setting_page" key; a missing strategy, or one
        // whose isShow is false, hides the container.
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("setting_page");
        if (adStrategy != null && adStrategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            // A view made again (back from the back stack) releases the previous controller.
            if (adController != null) adController.destroy();
            adController = StrategyAdFactory.create(adStrategy);
            // 将广告展示到容器中
            adController.showIn(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 显示广告
        if (adController != null) {
            // Resumes the current ad only if loadAd created a controller.
            adController.showCurrent();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        //暂停广告
        if (adController != null) {
            // Hides the ad while the fragment isn't in the foreground; onResume shows it again.
            adController.hideCurrent();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //摧毁广告
        if (adController != null) {
            // The controller is destroyed with the fragment; a new view within the same fragment
            // is handled by the destroy call in loadAd.
            adController.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_download_directly) {
            AppProxy.getInstance().openMarket(getContext(), "com.lordavia.camerascanner.pro");
        } else if (view.getId() == R.id.btn_get_more_app) {
            AppProxy.getInstance().searchMoreApps(getContext(), "M.T Player");
        } else if (view.getId() == R.id.btn_rate) {
            RatingHelper.rate(getContext());
        } else if (view.getId() == R.id.btn_feedback) {
            AppProxy.getInstance().sendFeedback(getActivity(), "support@feedback.example", getString(R.string.send_mail), "Camera Scanner", Integer.toString(23), "1.22");
        }
    }
}
