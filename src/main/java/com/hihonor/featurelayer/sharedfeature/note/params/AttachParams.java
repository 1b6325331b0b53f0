/*
 * Describes one attachment file: its note, page and attachment ids, its file path, a type code and
 * an untyped remarks object, exposed through plain getters and setters.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

public class AttachParams {
    /**
     * Type codes meant for setType, which stores any int; a new instance has type 0, which matches
     * none of them.
     */
    public static final int ENT_FILE = 1;
    public static final int ELEMENT_FILE = 2;
    public static final int ELEMENT_ATTACH_FILE = 3;
    private String mNoteId;
    private String mPageId;
    private String mAttachId;
    private String mPath;
    private int mType;
    /**
     * Typed as Object, so readers must know what was stored and cast it themselves.
     */
    private Object mRemarks;

    public String getAttachId() {
        return mAttachId;
    }

    public void setAttachId(String attachId) {
        mAttachId = attachId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Object getRemarks() {
        return mRemarks;
    }

    public void setRemarks(Object object) {
        mRemarks = object;
    }

    public String getNoteId() { return mNoteId; }

    public String getPageId() { return mPageId; }

    public void setNoteId(String noteId) { mNoteId = noteId; }

    public void setPageId(String pageId) { mPageId = pageId; }
}
