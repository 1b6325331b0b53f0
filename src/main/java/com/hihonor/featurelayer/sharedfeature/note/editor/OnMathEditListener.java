/*
 * Reports a math edit with integer x and y coordinates and the formula string.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface OnMathEditListener {
    void onMathEdit(int x, int y, String formula);
}
