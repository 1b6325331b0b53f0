/*
 * Toolbox callbacks carrying the new layer mode, the new paint parameters, or an int type when
 * drawing starts.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import com.hihonor.featurelayer.sharedfeature.note.params.EnumEditMode;
import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;

public interface IToolBoxListener {
    void onLayerModeChange(EnumEditMode enumEditMode);

    void onPaintChange(PaintParams paintParams);

    void onStartDraw(int type);
}
