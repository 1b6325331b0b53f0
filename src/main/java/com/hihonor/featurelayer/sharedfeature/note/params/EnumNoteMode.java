/*
 * Declares three constants naming the mode a note can be in.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

public enum EnumNoteMode {
    READ_ONLY,
    EDIT_BY_PEN,
    EDIT_ALL
}
