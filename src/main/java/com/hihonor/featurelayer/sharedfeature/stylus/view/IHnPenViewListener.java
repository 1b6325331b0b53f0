package com.hihonor.featurelayer.sharedfeature.stylus.view;

import android.graphics.RectF;

/**
 * Stylus View Listener
 *
 */
public interface IHnPenViewListener {
    /**
     * Accumulated operations
     */
    int OPER_TOUCHUP = 0;

    /**
     * Revoke Operation
     */
    int OPER_UNDO = 1;

    /**
     * Restore Operation
     */
    int OPER_REDO = 2;

    /**
     * View load complete, host can do some operation
     */
    void onLoaded();

    /**
     * Engine init complete
     */
    void onEngineInit();

    /**
     * Operation status synchronization
     *
     * @param operation Operation status code
     */
    void onOperationDone(int operation);

    /**
     * Refresh the view based on the operation and set the view to the operation completion status
     *
     * @param operation operation status code
     */
    void onStepChanged(int operation);

    /**
     * Refresh Canvas
     */
    void onRefreshWindow();

    /**
     * Refresh Canvas, So Set bounds,So there will be less
     * lag caused by refresh
     *
     * @param rect bounds
     */
    void onRefreshWindow(RectF rect);
}
