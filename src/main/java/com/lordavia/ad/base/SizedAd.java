/*
 * Adds a size code and a visibility flag to typed ads, with setSizeByName mapping a name to that
 * code.
 */
package com.lordavia.ad.base;

public abstract class SizedAd extends TypedAd {

    protected int sizeType = 2;

    private boolean visible = false;
    private long loadTime = 0;
    private boolean loading = false;
    private int failCount = 0;
    private long refreshTimeout = 30000;

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Checks run in order, so small wins: native_small gives 2, native_big 1, native_middle 3, an
     * unmatched name keeps 2; sizeName must not be null.
     */
    public void setSizeByName(String sizeName) {
        int size = 2;
        if(sizeName.contains("small")) {
            size = 2;
        } else if(sizeName.contains("big")) {
            size = 1;  // 大图
        } else if(sizeName.contains("middle")) {
            size = 3;
        }
        setSizeType(size);
    }
}
