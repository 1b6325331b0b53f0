/*
 * Walks up a view's ancestor chain, turning blocking on for each Blockable parent and recording
 * it, so unblockParents can later turn those same parents off.
 */
package com.hihonor.penkit.impl.note.view;

import android.view.View;
import android.view.ViewParent;

import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

import java.util.ArrayList;

public class ParentBlocker {
    private final ArrayList<Blockable> blockables = new ArrayList<>();

    // Blocks every blockable ancestor up to the enclosing ZoomLayout.
    public void blockParents(View child) {
        ViewParent parent = child.getParent();
        while (parent != null) {
            if (parent instanceof Blockable) {
                Blockable blockable = (Blockable) parent;
                blockable.setBlocking(true);
                blockables.add(blockable);
            }
            // The ZoomLayout is tested for Blockable first, so it is blocked too when it
            // implements the interface.
            if (parent instanceof ZoomLayout) {
                return;
            }
            parent = parent.getParent();
        }
    }

    public void unblockParents() {
        // The recorded list is kept after unblocking, so each blockParents call adds to the same
        // list.
        for (Blockable blockable : blockables) {
            blockable.setBlocking(false);
        }
    }

    public interface Blockable {
        void setBlocking(boolean blocking);
    }
}
