package com.lordavia.ad.strategy;

/**
 * How long a loaded config stays fresh: a value in a unit of "minute", "hour" or "day".
 */
public class AdUpdateCycle {

    private String unit;
    private int value;

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Any unit other than minute or hour, null included, counts as days. Minute 90 gives 1.5
     * hours; day 2 gives 48.
     */
    public float getHours() {
        if ("minute".equals(unit)) {
            return value / 60f;
        } else if ("hour".equals(unit)) {
            return value;
        }
        return value * 24f;
    }
}
