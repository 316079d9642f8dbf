/*
 * Adds an integer type code, default 2, to the ad base.
 */
package com.lordavia.ad.base;

/**
 * 有类型的广告基类
 */
public abstract class TypedAd extends AdBase {

    protected int type = 2;

    public void setType(int type) {
        this.type = type;
    }
}
