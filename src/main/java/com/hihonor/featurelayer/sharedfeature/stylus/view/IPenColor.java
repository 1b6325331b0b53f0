package com.hihonor.featurelayer.sharedfeature.stylus.view;

/**
 * Look up the color by index.
 */
public interface IPenColor {
    /**
    get foreground color by index.
     @param colorId color index
     @return foreground color
     */
    int getPenColor(int colorId);
}
