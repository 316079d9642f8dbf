/*
 * Adds selection on top of BaseItemAdapter, stored as a set of positions. toggleSelection flips a
 * position in or out of the set, and leaving selection mode clears the set. getSelectedItems
 * returns the selected items in list order, and removeSelectedItems deletes them from the list.
 * The stored positions are not shifted when items are inserted or removed by other means, and
 * nothing here notifies the RecyclerView.
 */
package com.lordavia.photoscanner.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Selectable adapter, base adapter class that needs selectable items
 */
public abstract class SelectableAdapter extends BaseItemAdapter {

    protected Set<Integer> selectedPositions = new HashSet<>();
    private boolean selectable = false;

    public  void toggleSelection(int position) {
        if(selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        }else {
            selectedPositions.add(position);
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if(!isSelectable()) {
            selectedPositions.clear();
        }
    }

    public <T> List<T> getSelectedItems() {
        List<T> selectedItems = new ArrayList<>();
        Integer[] selectedIndices = selectedPositions.toArray(new Integer[selectedPositions.size()]);
        // A HashSet has no order, so the indices are sorted to return items in list order.
        Arrays.sort(selectedIndices);
        for (Integer index : selectedIndices) {
            selectedItems.add((T) getItem(index));
        }
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public void removeSelectedItems(){
        List<Integer> selected = new ArrayList<>();
        selected.addAll(selectedPositions);
        // Removal must go in ascending order for the offset below to hold.
        Collections.sort(selected, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareIndices((Integer) lhs, (Integer) rhs);
            }

            public int compareIndices(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });

        int counter = 0;
        for (int pos : selected) {
            // Each removal shifts the later items down by one. With {2, 5} selected, index 2 is
            // removed first, then index 5-1 = 4, which held the original item 5.
            removeItem(pos - counter);
            counter++;
        }
        selectedPositions.clear();
    }
}
