/*
 * Describes one note: its id, engine uuid, name, workspace path and default page. A copy
 * constructor takes an independent snapshot of the page.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

public class NoteParams {
    private String mNoteId;
    private String mEngineUuid;
    private String mName;
    private PageParams mDefaultPage;
    private String mWorkSpasePath;

    public NoteParams() { }

    /**
     * Strings are shared, but the default page is copied through PageParams' copy constructor, so
     * edits to the copy's page do not reach the source. The source and its default page must be
     * non-null, or this throws NullPointerException.
     */
    public NoteParams(NoteParams noteParams) {
        mNoteId = noteParams.mNoteId;
        mEngineUuid = noteParams.mEngineUuid;
        mName = noteParams.mName;
        mWorkSpasePath = noteParams.mWorkSpasePath;
        mDefaultPage = new PageParams(noteParams.mDefaultPage);
    }

    public PageParams getDefaultPage() {
        return mDefaultPage;
    }

    public String getEngineUuid() {
        return mEngineUuid;
    }

    public String getName() {
        return mName;
    }

    public String getNoteId() {
        return mNoteId;
    }

    public String getWorkSpasePath() {
        return mWorkSpasePath;
    }

    public void setDefaultPage(PageParams page) {
        mDefaultPage = page;
    }

    public void setEngineUuid(String engineUuid) {
        mEngineUuid = engineUuid;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Writes the same field that getNoteId reads.
     */
    public void setNoteUuid(String noteUuid) {
        mNoteId = noteUuid;
    }

    public void setWorkSpasePath(String path) {
        mWorkSpasePath = path;
    }


}
