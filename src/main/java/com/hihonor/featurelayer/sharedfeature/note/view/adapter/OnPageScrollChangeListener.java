/*
 * Callback that receives the page position when the page scroll changes.
 */
package com.hihonor.featurelayer.sharedfeature.note.view.adapter;

/**
 * 翻到指定页
 */
public interface OnPageScrollChangeListener {
    void onPageScrollChange(int position);
}
