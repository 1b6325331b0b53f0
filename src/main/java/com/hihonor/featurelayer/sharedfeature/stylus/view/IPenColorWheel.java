package com.hihonor.featurelayer.sharedfeature.stylus.view;

/**
  Look up the color wheel value by index.
 */
public interface IPenColorWheel {
    int getPenColorWheel(int colorIndex);
}
