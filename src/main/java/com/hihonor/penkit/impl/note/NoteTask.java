/*
 * Abstract undoable task tagged with a page id, leaving the Undoable contract to subclasses.
 */
package com.hihonor.penkit.impl.note;

import note.history.Undoable;

/**
 * 笔迹任务
 *
 */

public abstract class NoteTask implements Undoable {
    /**
     * Null until setPageId runs.
     */
    private String pageId;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
