/*
 * Serves as a base for row-change listeners: it stores the trigger reasons given at construction,
 * returns them on request, and leaves the change callback empty for subclasses to override.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import android.graphics.RectF;

public abstract class OnPageRowChangedListener implements IPageRowChangedInterface {
    /**
     * Holds the caller's array reference itself, so later changes to that array show through
     * getListeningTriggerReason.
     */
    int[] mTriggerReasons;

    public OnPageRowChangedListener(int[] triggerReasons) {
        mTriggerReasons = triggerReasons;
    }

    @Override
    public int[] getListeningTriggerReason() {
        return mTriggerReasons;
    }

    @Override
    public void onPageRowChanged(String pageUuid, RectF modifiedRect) {
    }
}
