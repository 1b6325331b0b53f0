/*
 * Callback interface for being told of new paint parameters.
 */
package com.hihonor.penkit.impl.note.observer;

import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;

public interface PaintParamsObserver {
    public void upDataPaintParams(PaintParams paintParams);
}
