/*
 * Callback interface for being told of new element layer parameters.
 */
package com.hihonor.penkit.impl.note.observer;

import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;

public interface ElementParamsObserver {
    public void upDataElementParams(NoteLayerMode noteLayerMode);
}
