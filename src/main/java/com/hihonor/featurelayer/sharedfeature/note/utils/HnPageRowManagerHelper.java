package com.hihonor.featurelayer.sharedfeature.note.utils;

import app.page.PageRowManagerProxy;

/**
 * HnPageRowManagerHelper
 */
public class HnPageRowManagerHelper {

    /**
     * clear PageRow Data
     * @param rowNoteId rowNoteId
     */
    public static void clearPageRowData(String rowNoteId) {
        new PageRowManagerProxy().clearPageRowData(rowNoteId);
    }
}
