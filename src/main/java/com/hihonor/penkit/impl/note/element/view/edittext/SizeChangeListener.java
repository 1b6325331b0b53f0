/*
 * Callback interface with one method receiving a new width and height.
 */
package com.hihonor.penkit.impl.note.element.view.edittext;

public interface SizeChangeListener {
    void onSizeChanged(int width, int height);
}
