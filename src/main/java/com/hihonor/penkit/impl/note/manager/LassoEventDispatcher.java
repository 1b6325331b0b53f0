package com.hihonor.penkit.impl.note.manager;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatcher class for handling lasso selection events in the note application.
 * This class manages the communication between lasso actions and view callbacks,
 * allowing different components to respond to lasso selection events.
 * <p>
 * It maintains two types of listeners:
 * 1. LassoViewCallback - For UI-related callbacks like showing popups or handling selection events
 * 2. LassoActionListener - For lasso action handling like touch events and point updates
 * <p>
 * This is a singleton class that can be accessed through getInstance().
 */
public class LassoEventDispatcher {
    // Map to store view callbacks for each page
    private final Map<String, LassoViewCallback> viewCallbacks = new HashMap<>();
    // Map to store lasso action listeners for each page
    private final Map<String, LassoActionListener> lassoCallbacks = new HashMap<>();

    /**
     * Dispatches a color pick popup show event to the registered view callback.
     *
     * @param pageId Unique identifier for the page.
     * @param color The selected color value.
     * @param rectF The screen coordinates of the color picker
     */
    public void dispatchColorPickPopupShow(String pageId, int color, RectF rectF) {
        // With no view callback registered for the page, the event is dropped; nothing is queued
        // for a later registration.
        LassoViewCallback viewCallback = viewCallbacks.get(pageId);
        if (viewCallback != null) {
            viewCallback.onColorPickPopupWindowShow(color, rectF);
        }
    }
    /**
     * Dispatches a lasso rectangle selection event to the registered view callback.
     *
     * @param pageId Unique identifier for the page.
     * @param rectF The rectangle defining the lasso selection area
     */
    public void dispatchLassoRect(String pageId, RectF rectF) {
        LassoViewCallback viewCallback = viewCallbacks.get(pageId);
        if (viewCallback != null) {
            viewCallback.onLassoRect(rectF);
        }
    }


    /**
     * Triggers the completion of the lasso edit operation.
     * Retrieves the LassoActionListener for the given pageId and calls its setFinishLassoEdit method.
     *
     * @param pageId Unique identifier for the page.
     */
    public void finishLassoEdit(String pageId) {
        // This goes to the action listener, while notifyFinishLassoEdit goes to the view callback;
        // neither method triggers the other.
        LassoActionListener lassoActionListener = lassoCallbacks.get(pageId);
        if (lassoActionListener != null) {
            lassoActionListener.setFinishLassoEdit();
        }
    }

    /**
     * Dispatches a lasso selection event with text and location to the registered view callback.
     *
     * @param pageId Unique identifier for the page.
     * @param text The text content selected by the lasso
     * @param rectF The rectangle defining the selection area
     */
    public void notifyLassoSelection(String pageId, String text, RectF rectF) {
        LassoViewCallback viewCallback = viewCallbacks.get(pageId);
        if (viewCallback != null) {
            viewCallback.onLassoSelection(text, rectF);
        }
    }

    /**
     * Dispatches a cancellation event to the registered view callback.
     *
     * @param pageId Unique identifier for the page.
     */
    public void cancelLasso(String pageId) {
        LassoViewCallback viewCallback = viewCallbacks.get(pageId);
        if (viewCallback != null) {
            viewCallback.onLassoCancel();
        }
    }

    /**
     * Notifies the view callback about a finished lasso edit operation.
     * Retrieves the LassoViewCallback for the given pageId and invokes its onFinishLassoEdit method.
     *
     * @param pageId Unique identifier for the page.
     */

    public void notifyFinishLassoEdit(String pageId) {
        // Only the view callback hears this; the action listener is not told the edit finished.
        LassoViewCallback viewCallback = viewCallbacks.get(pageId);
        if (viewCallback != null) {
            viewCallback.onFinishLassoEdit();
        }
    }

    /**
     * Removes the view callback for a specific page.
     *
     * @param pageId Unique identifier for the page.
     */
    public void removeViewCallback(String pageId) {
        // Only the view callback is removed; an action listener for the same page stays registered
        // until removeLassoCallback.
        viewCallbacks.remove(pageId);
    }

    /**
     * Sets the lasso action listener for a specific page.
     * This listener will receive direct lasso action events such as touch and point updates.
     *
     * @param pageId Unique identifier for the page.
     * @param listener The lasso action listener to set
     */
    public void setLassoCallback(String pageId, LassoActionListener listener) {
        // A page holds one action listener; registering again replaces the previous one rather
        // than adding a second.
        lassoCallbacks.put(pageId, listener);
    }


    /**
     * Sets the view callback for a specific page.
     * This callback will receive notifications about lasso events for UI updates.
     *
     * @param pageId Unique identifier for the page.
     * @param callback The view callback to set
     */
    public void setViewCallback(String pageId, LassoViewCallback callback) {
        // A page holds one view callback; registering again replaces the previous one. This map is
        // independent of the action listeners, so a page may have either, both or neither.
        viewCallbacks.put(pageId, callback);
    }

    /**
     * Calls the `finishLasso()` method of the registered `LassoActionListener` for the given pageId.
     *
     * @param pageId Unique identifier for the page.
     */
    public void finishLasso(String pageId) {
        // Dropped silently when the page has no action listener.
        LassoActionListener lassoActionListener = lassoCallbacks.get(pageId);
        if (lassoActionListener != null) {
            lassoActionListener.finishLasso();
        }
    }

    /**
     * Notifies the lasso action listener that the enabled state has changed.
     *
     * @param pageId Unique identifier for the page.
     * @param enabled Whether lasso functionality should be enabled
     */
    public void setLassoEnabled(String pageId, boolean enabled) {
        // The enabled state is not stored here, so a listener registered later does not receive an
        // earlier change.
        LassoActionListener lassoActionListener = lassoCallbacks.get(pageId);
        if (lassoActionListener != null) {
            lassoActionListener.onEnabledChanged(enabled);
        }
    }

    /**
     * Removes the lasso action listener for a specific page.
     *
     * @param pageId Unique identifier for the page.
     */
    public void removeLassoCallback(String pageId) {
        // Only the action listener is removed. After this, handleLassoTouch for the page falls
        // back to cancelling through the view callback.
        lassoCallbacks.remove(pageId);
    }

    /**
     * Dispatches a lasso text event to the registered action listener.
     *
     * @param pageId Unique identifier for the page.
     * @param text The text content selected by the lasso
     */
    public void setLassoText(String pageId, String text) {
        // Dropped silently when the page has no action listener.
        LassoActionListener lassoActionListener = lassoCallbacks.get(pageId);
        if (lassoActionListener != null) {
            lassoActionListener.onText(text);
        }
    }

    /**
     * Updates the lasso point position for a specific page.
     *
     * @param pageId Unique identifier for the page.
     * @param x The x-coordinate of the point to update
     * @param y The y-coordinate of the point to update
     */
    public void updateLassoPoint(String pageId, int x, int y) {
        // Dropped silently when the page has no action listener.
        LassoActionListener lassoActionListener = lassoCallbacks.get(pageId);
        if (lassoActionListener != null) {
            lassoActionListener.onPointUpdated(x, y);
        }
    }

    /**
     * Handles touch events for lasso operations.
     * If a lasso action listener is registered, passes the touch event to it.
     * Otherwise, falls back to the view callback's cancel method.
     *
     * @param pageId Unique identifier for the page.
     * @param x The x-coordinate of the touch
     * @param y The y-coordinate of the touch
     */
    public void handleLassoTouch(String pageId, int x, int y) {
        // Both entries are looked up first so one lookup can fall back to the other. The action
        // listener always wins, the view callback is told to cancel only when no action listener
        // exists, and with neither the touch is ignored.
        LassoActionListener lassoActionListener = lassoCallbacks.get(pageId);
        LassoViewCallback viewCallback = viewCallbacks.get(pageId);
        if (lassoActionListener != null) {
            lassoActionListener.onTouch(x, y);
        } else if (viewCallback != null) {
            viewCallback.onLassoCancel();
        }
    }


    /**
     * Gets the singleton instance of LassoEventDispatcher.
     *
     * @return The singleton LassoEventDispatcher instance.
     */
    public static LassoEventDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private constructor to prevent direct instantiation.
     */
    private LassoEventDispatcher() {
    }

    /**
     * Interface for UI-related lasso event callbacks.
     * Implementing classes should handle the visual feedback and UI updates.
     */
    public interface LassoViewCallback {
        /**
         * Called to update the lasso selection rectangle.
         * 
         * @param rectF The current lasso selection rectangle
         */
        void onLassoRect(RectF rectF);

        /**
         * Called to show a color picker popup at the specified location.
         * 
         * @param color The selected color value
         * @param rectF The screen coordinates of the color picker
         */
        void onColorPickPopupWindowShow(int color, RectF rectF);

        /**
         * Called when the lasso edit is completed.
         */
        void onFinishLassoEdit();

        /**
         * Called when a lasso selection is completed.
         * 
         * @param text The text content selected by the lasso
         * @param rectF The rectangle defining the selection area
         */
        void onLassoSelection(String text, RectF rectF);

        /**
         * Called when the lasso operation is cancelled.
         */
        void onLassoCancel();
    }

    /**
     * Holder class for the singleton instance.
     * Uses the initialization-on-demand holder idiom for thread-safe singleton implementation.
     */
    private static final class SingletonHolder {
        private static final LassoEventDispatcher INSTANCE = new LassoEventDispatcher();
    }

    /**
     * Interface for direct lasso action handling.
     * Implementing classes should handle the core lasso functionality.
     */
    public interface LassoActionListener {
        /**
         * Called to finish the lasso.
         */
        void finishLasso();

        /**
         * Called when a touch event occurs during lasso operation.
         * 
         * @param x The x-coordinate of the touch event
         * @param y The y-coordinate of the touch event
         */
        void onTouch(int x, int y);

        /**
         * Called when text is selected via lasso.
         * 
         * @param text The text content selected by the lasso
         */
        void onText(String text);

        /**
         * Called when lasso functionality enabled state changes.
         * 
         * @param enabled Whether lasso functionality is enabled
         */
        void onEnabledChanged(boolean enabled);

        /**
         * Called to update the lasso selection point.
         * 
         * @param x The x-coordinate of the new point
         * @param y The y-coordinate of the new point
         */

        void onPointUpdated(int x, int y);

        /**
         * Called when the lasso editing process is completed.
         */
        void setFinishLassoEdit();
    }
}
