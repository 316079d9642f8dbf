/*
 * Starts each pick at the display that last loaded, moving on only when that display yields
 * nothing.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class SequentialStrategyAd extends StrategyAd {

    public SequentialStrategyAd(AdStrategy strategy) {
        super(strategy);
    }

    @Override
    protected int selectIndex() {
        return getCurrentIndex();
    }
}
