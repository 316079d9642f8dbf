package com.lordavia.ad.base;

/**
 * Listener attached to an ad; StrategyAd and NoopAdListener implement it.
 */
public interface AdListener {
}
