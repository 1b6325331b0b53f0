/*
 * Declares two constants naming the direction in which content is read.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

public enum EnumReadingDirection {
    TOP_TO_BOTTOM,
    LEFT_TO_RIGHT
}
