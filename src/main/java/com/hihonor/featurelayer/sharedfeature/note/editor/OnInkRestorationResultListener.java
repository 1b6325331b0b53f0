/*
 * Delivers the restoration result as nested lists of ImagePoint.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import com.hihonor.penkit.impl.note.data.ImagePoint;

import java.util.List;

public interface OnInkRestorationResultListener {
    void onRestorationResult(List<List<ImagePoint>> list);
}
