/*
 * Controls the drawing toolbox. Layer mode and paint parameters can be read and set, eraser action
 * and stroke width set, and two AI boolean flags switched. An IToolBoxListener can be registered
 * and removed, and onDestroy ends the editor's use.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import com.hihonor.featurelayer.sharedfeature.note.params.EnumEditMode;
import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;

public interface IToolBoxEditor {
    EnumEditMode getLayerMode();

    PaintParams getPaint();

    void onDestroy();

    /**
     * Two removal forms: this one takes no argument, while the overload below names the listener
     * to remove.
     */
    void removeToolBoxListener();

    void removeToolBoxListener(IToolBoxListener iToolBoxListener);

    void setAIBeautifyingHandwritingType(boolean enable);

    void setAiInkRestorationType(boolean enable);

    void setEraseAction(int action);

    void setEraseStroke(float width);

    void setLayerMode(EnumEditMode enumEditMode);

    void setPaint(PaintParams paintParams);

    void setToolBoxListener(IToolBoxListener iToolBoxListener);
}
