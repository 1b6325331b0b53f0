/*
 * Static helper that returns a new Typeface.Builder for a font file path on each call.
 */
package com.hihonor.penkit.impl.note.element.view.edittext;

import android.graphics.Typeface;

public final class TypefaceBuilderFactory {

    public static Typeface.Builder createBuilder(String path) {
        return new Typeface.Builder(path);
    }

}
