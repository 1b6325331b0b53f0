/*
 * Copy, delete and edit callbacks, each given only the x and y of the touch.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface OnImageEditTouchListener {
    void onCopy(float x, float y);

    void onDelete(float x, float y);

    void onEdit(float x, float y);
}
