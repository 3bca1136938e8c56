/*
 * Returns the indexes chosen on three linked wheels. The second and third indexes drop to 0 when
 * their wheel points past the end of the sublist that the parent selection owns.
 */
package com.pelrorex.club.pickview.view;

import java.util.List;

public final class WheelSelectionHelper<T> {

    private List<List<T>> secondLevelItems;
    private List<List<List<T>>> thirdLevelItems;

    private WheelView firstWheel;
    private WheelView secondWheel;
    private WheelView thirdWheel;

    public final int[] getSelectedIndexes() {
        int selectedIdx[] = new int[3];
        selectedIdx[0] = firstWheel.getCurrentItem();
        if (secondLevelItems != null && secondLevelItems.size() > 0) {
            // Example: if first index 2 has a sublist of 3 items and the second wheel is at 5, the
            // second index becomes 0, and the third lookup then uses that 0.
            if (secondWheel.getCurrentItem() > (secondLevelItems.get(selectedIdx[0]).size()-1)) {
                selectedIdx[1] = 0;
            } else {
                selectedIdx[1] = secondWheel.getCurrentItem();
            }
        } else {
            // Without nested data the raw wheel index is kept unchecked.
            selectedIdx[1] = secondWheel.getCurrentItem();
        }
        if (thirdLevelItems != null && thirdLevelItems.size() > 0) {
            if (thirdWheel.getCurrentItem() > (thirdLevelItems.get(selectedIdx[0]).get(selectedIdx[1]).size()-1)) {
                selectedIdx[2] = 0;
            } else {
                selectedIdx[2] = thirdWheel.getCurrentItem();
            }
        } else {
            selectedIdx[2] = thirdWheel.getCurrentItem();
        }
        return selectedIdx;
    }
}
