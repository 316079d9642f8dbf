/*
 * Per-placement display strategy from the ad configuration: a name, a retry count, a show flag and
 * the ordered AdDisplay entries. adPosition is runtime state set by code; as a transient field,
 * Gson neither reads nor writes it.
 */
package com.lordavia.ad.strategy;

import java.util.List;

/**
 * 广告显示策略
 */
public class AdStrategy {

    private String name;  // 策略名称

    /**
     * Defaults to 0 when the configuration omits it.
     */
    private int retryTimes;  // 重试次数

    private boolean show = true;  // 是否显示广告

    private List<AdDisplay> display;

    // 广告位, 不参与序列化
    private transient String adPosition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AdDisplay> getDisplay() {
        return display;
    }

    public void setDisplay(List<AdDisplay> display) {
        this.display = display;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Because && binds tighter than ||, this means retryTimes above 0, or exactly 0 with at least
     * one display entry: 3 gives true, 0 with a null or empty list gives false, and any negative
     * count gives false.
     */
    public boolean canRetry() {
        return retryTimes > 0 || (retryTimes == 0) && display != null && display.size() > 0;
    }

    /**
     * 设置广告位
     * @param position
     */
    public void setAdPosition(String position) {
        this.adPosition = position;
    }

    /**
     * 获取当前广告位
     * @return
     */
    public String getAdPosition() {
        return adPosition;
    }

}
