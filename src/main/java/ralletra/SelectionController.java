/*
 * Drives an HnSelectionController through adjustment, finishing an edit and starting an engine,
 * and also takes a Context and font parameters.
 */
package ralletra;

import android.content.Context;

import com.hihonor.penkit.impl.note.select.HnSelectionController;

public interface SelectionController {
    void startAdjust(HnSelectionController hnSelectionController);

    void finishEdit(HnSelectionController hnSelectionController, boolean z);

    void setFontParam(int i2, int i3);

    void init(Context context);

    void startNbiEngine(HnSelectionController hnSelectionController);
}
