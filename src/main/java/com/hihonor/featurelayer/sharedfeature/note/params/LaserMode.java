/*
 * Declares two laser styles, a line and a dot; Java allows the trailing comma.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

public enum LaserMode {
    LASER_LINE,
    LASER_DOT,
}
