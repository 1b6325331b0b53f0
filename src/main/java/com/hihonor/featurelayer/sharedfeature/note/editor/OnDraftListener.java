/*
 * Draft show and delete callbacks, each carrying the page uuid, draft uuid and content string.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface OnDraftListener {
    void onDraftDelete(String pageUuid, String draftUuid, String content);

    void onDraftShow(String pageUuid, String draftUuid, String content);
}
