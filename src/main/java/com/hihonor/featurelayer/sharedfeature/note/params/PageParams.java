/*
 * Describes one page of a note: ids, size, paper type and direction, a mark flag, background
 * content, and the ids and paths of its element and ent files. It exposes plain getters and
 * setters. NoteParams uses the copy constructor to copy its default page.
 */
package com.hihonor.featurelayer.sharedfeature.note.params;

public class PageParams {

    /**
     * Values meant for mType; setType stores any int, and a new page starts at 0, the default
     * type.
     */
    public static final int PAPER_TYPE_DEFAULT = 0;

    public static final int PAPER_TYPE_TITLE = 1;
    /**
     * Values meant for mDirection, which also starts at 0, vertical.
     */
    public static final int PAPER_DIRECTION_VERTICAL = 0;
    public static final int PAPER_DIRECTION_HORIZONTAL = 1;

    private String mId;

    private String mLastId;

    private int mType;

    private int mWidth;

    private int mHeight;

    private int mDirection;

    private String mElementFileId;

    private String mElementFilePath;

    private String mEntFileId;

    private String mEntFilePath;

    private String mBackgroundContent;

    /**
     * Mark flag kept as an int rather than a boolean; nothing here limits its values.
     */
    private int mIsMark;

    public PageParams() { }

    /**
     * Copies every field except mLastId, so a copy starts with a null last id even when the source
     * has one. A null argument throws NullPointerException.
     */
    public PageParams(PageParams pageParams) {
        mId = pageParams.mId;
        mType = pageParams.mType;
        mWidth = pageParams.mWidth;
        mHeight = pageParams.mHeight;
        mDirection = pageParams.mDirection;
        mIsMark = pageParams.mIsMark;
        mEntFileId = pageParams.mEntFileId;
        mEntFilePath = pageParams.mEntFilePath;
        mElementFileId = pageParams.mElementFileId;
        mElementFilePath = pageParams.mElementFilePath;
        mBackgroundContent = pageParams.mBackgroundContent;
    }

    public String getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getDirection() {
        return mDirection;
    }

    public String getElementFileId() {
        return mElementFileId;
    }

    public String getElementFilePath() {
        return mElementFilePath;
    }

    public String getEntFileId() {
        return mEntFileId;
    }

    public String getEntFilePath() {
        return mEntFilePath;
    }

    public int getIsMark() {
        return mIsMark;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public void setElementFileId(String fileId) {
        mElementFileId = fileId;
    }

    public void setElementFilePath(String filePath) {
        mElementFilePath = filePath;
    }

    public void setEntFileId(String fileId) {
        mEntFileId = fileId;
    }

    public void setEntFilePath(String filePath) {
        mEntFilePath = filePath;
    }

    public void setIsMark(int mark) {
        mIsMark = mark;
    }

    public String getBackgroundContent() {
        return mBackgroundContent;
    }

    public void setBackgroundContent(String content) {
        mBackgroundContent = content;
    }

    public String getLastId() { return mLastId; }

    public void setLastId(String lastId) { mLastId = lastId; }
}
