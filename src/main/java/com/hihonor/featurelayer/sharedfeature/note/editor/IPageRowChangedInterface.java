/*
 * Row-change listener that reports the int trigger reasons it listens for and receives the page
 * uuid with the modified rectangle.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

import android.graphics.RectF;

public interface IPageRowChangedInterface {
    int[] getListeningTriggerReason();

    void onPageRowChanged(String pageUuid, RectF modifiedRect);
}
