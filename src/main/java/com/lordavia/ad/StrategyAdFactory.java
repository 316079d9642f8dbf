/*
 * Chooses weighted random selection for a strategy named "percentage" and sequential selection for
 * any other name.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class StrategyAdFactory {
    public static StrategyAd create(AdStrategy strategy) {
        if("percentage".equals(strategy.getName()))
            return new PercentageStrategyAd(strategy);
        else return new SequentialStrategyAd(strategy);
    }
}
