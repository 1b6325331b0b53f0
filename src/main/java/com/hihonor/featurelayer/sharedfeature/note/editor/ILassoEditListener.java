/*
 * Lasso editing callbacks: a color popup with its color and anchor rectangle, a text popup with
 * its text, and finishing.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import android.graphics.RectF;

public interface ILassoEditListener {
    void onColorPickPopupWindowShow(int color, RectF rectF);

    void onFinishLassoEdit();

    void onLassoTextPopupWindowShow(String text);
}
