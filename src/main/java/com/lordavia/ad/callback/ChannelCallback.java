package com.lordavia.ad.callback;

/**
 * 渠道回调
 */
public interface ChannelCallback {

    /**
     * 渠道解析出来后回调
     * @param channel 渠道名
     * @param unitId  广告位id
     */
    void onUnitResolved(String channel, String unitId);

}
