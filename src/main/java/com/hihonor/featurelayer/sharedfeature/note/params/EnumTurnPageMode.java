/*
 * Page-turn modes, vertical or horizontal, each either stepwise or continuous.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

public enum EnumTurnPageMode {
    TURN_VERTICALLY,
    TURN_HORIZONTALLY,
    CONTINUOUS_TURN_VERTICALLY,
    CONTINUOUS_TURN_HORIZONTALLY;

    /**
     * True only for the two CONTINUOUS_ constants.
     */
    public boolean isContinuous() {
        return this == CONTINUOUS_TURN_VERTICALLY || this == CONTINUOUS_TURN_HORIZONTALLY;
    }
}
