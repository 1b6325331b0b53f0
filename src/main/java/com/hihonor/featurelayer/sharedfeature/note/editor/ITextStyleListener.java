/*
 * Receives the style of selected text as TextStyleParams; registered through
 * ITextEditor.setTextStyleListener.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import com.hihonor.featurelayer.sharedfeature.note.params.TextStyleParams;

public interface ITextStyleListener {
    void onTextSelected(TextStyleParams textStyleParams);
}
