/*
 * A plain holder that pairs a position string with the AdStrategy that fills it. Both start null
 * and change only through the setters.
 */
package com.lordavia.ad.strategy;

/**
 * 广告位: a position and the strategy that fills it.
 */
public class AdPlacement {

    private String position;
    private AdStrategy strategy;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public AdStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(AdStrategy strategy) {
        this.strategy = strategy;
    }
}
