/*
 * Defines a single callback that hands an IHnSelection to its implementer.
 */
package com.hihonor.penkit.impl.note.select;

import com.hihonor.featurelayer.sharedfeature.stylus.tools.IHnSelection;

public interface PathSelectionListener {
    void onPathSelected(IHnSelection selection);
}
