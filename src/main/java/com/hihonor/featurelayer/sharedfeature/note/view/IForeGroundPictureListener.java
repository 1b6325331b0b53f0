package com.hihonor.featurelayer.sharedfeature.note.view;

import com.hihonor.featurelayer.sharedfeature.note.editor.INoteEditor;

/**
 * IForeGroundPictureListener
 */
public interface IForeGroundPictureListener {
    /**
     * createForeGroundPictureWithType
     *
     * @param imageName imageName
     * @param editor editor
     * @param timeStamp timeStamp
     * @param pictureType pictureType
     */
    void createForeGroundPictureWithType(String imageName, INoteEditor editor, String timeStamp, int pictureType);
}
