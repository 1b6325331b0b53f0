/*
 * Pairs a rectangle with x and y offsets as public fields, with no accessors or checks.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

import android.graphics.RectF;

public class OffsetBean {

    public RectF range;

    public float offsetX;

    public float offsetY;
}
