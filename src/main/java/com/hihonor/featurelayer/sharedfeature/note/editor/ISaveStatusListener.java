/*
 * Save callbacks: start takes no arguments, and finish carries the page uuid and a success flag.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface ISaveStatusListener {
    void onFinishSave(String pageUuid, boolean success);

    void onStartSave();
}
