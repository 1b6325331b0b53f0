/*
 * Single callback carrying the uuid of the image to edit.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface OnImageEditListener {
    void onEdit(String imageUuid);
}
