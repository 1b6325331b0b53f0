package com.hihonor.featurelayer.sharedfeature.note.view;

/**
 * ForeGroundViewListener
 */
public interface IForeGroundViewListener {
    /**
     * setInvisibility
     */
    void setInvisibility();

    /**
     * setVisibility
     */
    void setVisibility();

    /**
     * generateForeGroundPicture
     *
     * @param pictureType pictureType
     */
    void generateForeGroundPicture(String pictureType);

    /**
     * getBackgroundView
     *
     * @return HnBackgroundView
     */
    HnBackgroundView getBackgroundView();

}
