/*
 * Edit modes passed to toolbox listeners through onLayerModeChange.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

public enum EnumEditMode {
    DEFAULT,
    EDIT_TEXT,
    IMAGE_VIEW,
    LASER_PEN,
    MATH, AI_NOTES
}
