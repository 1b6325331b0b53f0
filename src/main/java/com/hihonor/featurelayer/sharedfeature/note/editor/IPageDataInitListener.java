/*
 * Start and finish callbacks for initialization, mirroring the same two hooks on IPageDataManager.
 */
package com.hihonor.featurelayer.sharedfeature.note.editor;

public interface IPageDataInitListener {
    void onFinishInit();

    void onStartInit();
}
