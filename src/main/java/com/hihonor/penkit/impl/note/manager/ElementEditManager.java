package com.hihonor.penkit.impl.note.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hihonor.penkit.impl.note.element.view.DragView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Manager class for handling element editing operations in the note application.
 * This class is responsible for managing the state of drag view elements, tracking
 * which elements are being edited on which pages, and notifying listeners about
 * editing state changes.
 * <p>
 * This is a singleton class that can be accessed through getInstance().
 */
public class ElementEditManager {
    // Map to track which drag view is being edited for each note
    private final Map<String, DragViewBean> editBeans = new HashMap<>();
    // Map to track edit listeners for each note
    private final Map<String, EditListener> listeners = new HashMap<>();
    // Main thread handler for UI operations
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Removes the edit listener for a specific note.
     * 
     * @param noteId The identifier of the note for which the listener should be removed
     */
    public void removeEditListener(String noteId) {
        listeners.remove(noteId);
    }

    /**
     * Adds an edit listener for a specific note.
     * The listener will be notified when editing states change.
     * 
     * @param note The identifier of the note for which to set the listener
     * @param editListener The listener to be notified of editing state changes
     */
    public void addEditListener(String note, EditListener editListener) {
        listeners.put(note, editListener);
    }

    /**
     * Clears the current editing state for a note.
     * This removes the editing entry and, if it held a drag view, notifies the listener.
     * This method must be called from the main thread.
     * 
     * @param note The identifier of the note for which to clear editing
     * @throws RuntimeException if called from a non-main thread
     */
    public void clearEditing(String note) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Must be in the main thread !");
        }
        DragViewBean removeBean = editBeans.remove(note);
        if (removeBean != null && removeBean.getView() != null) {
            EditListener editListener = listeners.get(note);
            if (editListener != null) {
                editListener.onEditStop();
            }
        }
    }

    /**
     * Starts editing a drag view element on a specific page of a note.
     * This will replace any existing editing session for the note.
     * This method must be called from the main thread.
     * 
     * @param note The identifier of the note being edited
     * @param view The drag view element to edit
     * @param pageId The identifier of the page containing the element
     * @throws RuntimeException if called from a non-main thread
     */
    public void startEditing(String note, DragView view, String pageId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Must be in the main thread !");
        }
        DragViewBean removeBean = editBeans.get(note);
        if (removeBean != null) {
            DragView dragView = removeBean.getView();
            if (dragView != null) {
                dragView.removeFromParent();
            }
        }
        DragViewBean dragViewBean = new DragViewBean(pageId, view);
        editBeans.put(note, dragViewBean);
        EditListener editListener = listeners.get(note);
        if (editListener != null) {
            editListener.onEditStart(view);
        }
    }

    /**
     * Gets the singleton instance of ElementEditManager.
     * 
     * @return The singleton ElementEditManager instance
     */
    public static ElementEditManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Checks if a note is currently being edited.
     * 
     * @param note The identifier of the note to check
     * @return true if the note is being edited, false otherwise
     */
    public boolean isEditing(String note) {
        DragViewBean removeBean = editBeans.get(note);
        if (removeBean != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets the identifier of the page that contains the element being edited for a note.
     * 
     * @param note The identifier of the note to check
     * @return The page identifier, or null if no element is being edited for the note
     */
    public String getEditingPageId(String note) {
        DragViewBean dragViewBean = editBeans.get(note);
        if (dragViewBean != null) {
            Log.i("ElementEditManager", "getElementEditingPageId: dragViewBean.getPageId() = " + dragViewBean.getPageId());
            return dragViewBean.getPageId();
        }
        Log.e("ElementEditManager", "getElementEditingPageId:error dragViewBean is null");
        return null;
    }

    /**
     * Stops the current editing for a note.
     * If called on the main thread, executes immediately; otherwise, posts to the main thread
     * and waits up to 500 milliseconds for completion.
     * 
     * @param note The identifier of the note for which to stop editing
     */
    public void stopEditing(String note) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            stopEditingInternal(note);
        } else {
            try {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                mainHandler.post(() -> stopEditingOnMain(note, countDownLatch));
                countDownLatch.await(500L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e("ElementEditManager", "stopEditing:InterruptedException");
            }
        }
    }

    /**
     * Internal method to stop editing on the main thread.
     * Used by stopEditing() when called from a non-main thread.
     * 
     * @param note The identifier of the note for which to stop editing
     * @param countDownLatch Latch to signal completion of the operation
     */
    private void stopEditingOnMain(String note, CountDownLatch countDownLatch) {
        stopEditingInternal(note);
        countDownLatch.countDown();
    }

    /**
     * Internal method to handle the actual stopping of editing.
     * Removes the drag view from its parent container.
     * 
     * @param note The identifier of the note for which to stop editing
     */
    private void stopEditingInternal(String note) {
        DragViewBean dragViewBean = editBeans.get(note);
        if (dragViewBean == null) {
            Log.e("ElementEditManager", "stopEditingInternal:error dragViewBean is null");
            return;
        }
        DragView dragView = dragViewBean.getView();
        if (dragView != null) {
            dragView.removeFromParent();
        }
    }

    private ElementEditManager() {
    }

    /**
     * Interface for receiving notifications when editing state changes.
     */
    public interface EditListener {
        /**
         * Called when a drag view element starts being edited.
         * 
         * @param view The drag view element that is being edited
         */
        void onEditStart(DragView view);

        /**
         * Called when editing is stopped.
         */
        void onEditStop();
    }

    /**
     * Class to bind a page identifier with a drag view element.
     * Used internally to track which drag view is being edited on which page.
     */
    class DragViewBean {
        private String pageId;
        private DragView view;

        /**
         * Constructs a new DragViewBean with the specified page identifier and drag view.
         * 
         * @param pageId The identifier of the page containing the drag view
         * @param view The drag view element
         */
        public DragViewBean(String pageId, DragView view) {
            this.pageId = pageId;
            this.view = view;
        }

        /**
         * Gets the drag view element.
         * 
         * @return The drag view element
         */
        public DragView getView() {
            return view;
        }

        /**
         * Gets the identifier of the page containing the drag view.
         * 
         * @return The page identifier
         */
        public String getPageId() {
            return pageId;
        }
    }

    /**
     * Holder class for the singleton instance.
     * Uses the initialization-on-demand holder idiom for thread-safe singleton implementation.
     */
    private static final class SingletonHolder {
        private static final ElementEditManager INSTANCE = new ElementEditManager();
    }
}
