package com.hihonor.featurelayer.sharedfeature.note.view;

import android.view.MotionEvent;

/**
 * 图层View接口
 */
public interface ILayerView {
    /**
     * onLongPress
     *
     * @param event event
     * @return boolean
     */
    boolean onLongPress(MotionEvent event);
}
