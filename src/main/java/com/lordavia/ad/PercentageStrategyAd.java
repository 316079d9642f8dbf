/*
 * Chooses the starting display at random, weighted by each display's rate, for StrategyAd to try
 * first. Rates are clamped when the object is built, and the weight table is built on the first
 * selection and then reused.
 */
package com.lordavia.ad;

import android.util.Log;

import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PercentageStrategyAd extends StrategyAd {
    private List<Integer> weights;

    /**
     * Clamps each rate into 0..1 on the strategy's own display objects, so no display gets more
     * than ten slots.
     */
    public PercentageStrategyAd(AdStrategy strategy) {
        super(strategy);
        List<AdDisplay> list = getStrategy().getDisplay();

        if(list != null && list.size() > 0) {
            for(AdDisplay display : getStrategy().getDisplay()) {
                if(display.getRate() > 1) {
                    display.setRate(1);
                }else if(display.getRate() < 0) {
                    display.setRate(0);
                }
            }
        }
    }

    @Override
    protected int selectIndex() {
        int index = 0;
        if(weights == null) {
            weights = new ArrayList<>();
            if(getStrategy().getDisplay() != null) {
                List<AdDisplay> lst = getStrategy().getDisplay();
                // Sorts the strategy's display list in place by ascending rate, so the slot
                // indexes and pickAd's later walk both use this sorted order.
                Collections.sort(lst, new Comparator<AdDisplay>() {
                    @Override
                    public int compare(AdDisplay lhs, AdDisplay rhs) {
                        return lhs.getRate() < rhs.getRate() ? -1 : 1;
                    }
                });

                // each display gets one slot per tenth of its rate
                for(int i = 0; i < lst.size(); i++) {
                    // Truncates, e.g. rate 0.25 gives 2 slots and 0.05 gives none.
                    int rate =  (int)(lst.get(i).getRate() * 10);
                    for(int j = 0; j < rate; j++) {
                        weights.add(i);
                    }
                }

            }
        }

        // With rates 0.2 and 0.5 the table is [0,0,1,1,1,1,1]; random 0.6 gives slot 4 and index
        // 1, so index 1 starts 5 times in 7. An empty table leaves index 0.
        if(weights.size() != 0) {
            double random = Math.random();

            // Truncating gives each slot the same odds; the clamp below only guards the upper end.
            int slot = (int)(weights.size() * random);

            if(slot >= weights.size()){
                slot = weights.size() - 1;
            }

            Log.d("StrategyPercentageAd",
                    String.format(Locale.getDefault(),"random size:%d, random:%f, index:%d", weights.size(), random, slot));
            index = weights.get(slot);
        }

        return index;
    }
}
