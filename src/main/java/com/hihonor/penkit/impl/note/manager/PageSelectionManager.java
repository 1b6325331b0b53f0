package com.hihonor.penkit.impl.note.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager class for handling page selection operations in the note application.
 * This class is responsible for managing the selection state of pages within notes,
 * tracking selection listeners, and controlling whether selection is enabled for each note.
 * 
 * This is a singleton class that can be accessed through getInstance().
 */
public class PageSelectionManager {
    // Map to store selection listeners for each note
    private final Map<String, SelectionListener> selectionListeners = new HashMap<>();
    // Map to store selection enabled flags for each note
    private final Map<String, Boolean> selectionFlags = new HashMap<>();

    /**
     * Clears the current selection state for a note.
     * This removes the selection listener without notifying it.
     * 
     * @param noteId The identifier of the note for which to clear selection
     */
    public void clearSelecting(String noteId) {
        Log.d(TAG, "clearSelecting: " + noteId);
        selectionListeners.remove(noteId);
    }

    /**
     * Stops the current selection for a note if a different listener is currently selecting.
     * 
     * @param noteId The identifier of the note for which to stop selection
     * @param selectionListener The listener that is requesting to stop selection
     */
    public void stopSelecting(String noteId, SelectionListener selectionListener) {
        Log.d(TAG, "stopSelecting: " + noteId);
        SelectionListener listener = selectionListeners.get(noteId);
        if (listener != null && listener != selectionListener) {
            listener.onSelectionStopped();
            selectionListeners.remove(noteId);
        }
    }

    /**
     * Starts selection for a note with the specified listener.
     * 
     * @param noteId The identifier of the note for which to start selection
     * @param selectionListener The listener that will be notified of selection events
     */
    public void startSelecting(String noteId, SelectionListener selectionListener) {
        Log.d(TAG, "startSelecting: " + noteId);
        selectionListeners.put(noteId, selectionListener);
    }

    /**
     * Checks if selection is currently active for a note.
     * 
     * @param noteId The identifier of the note to check
     * @return true if selection is active for the note, false otherwise
     */
    public boolean isSelecting(String noteId) {
        SelectionListener selectionListener = selectionListeners.get(noteId);
        if (selectionListener != null) {
            return true;
        }
        return false;
    }

    /**
     * Checks if selection is enabled for a note.
     * 
     * @param noteId The identifier of the note to check
     * @return true if selection is enabled for the note, false otherwise
     */
    public boolean isSelectionEnabled(String noteId) {
        Boolean enabled = selectionFlags.get(noteId);
        return enabled != null ? enabled : false;
    }

    /**
     * Sets whether selection is enabled for a note.
     * 
     * @param noteId The identifier of the note for which to set selection enabled state
     * @param selectionEnabled true to enable selection, false to disable it
     */
    public void setSelectionEnabled(String noteId, boolean selectionEnabled) {
        selectionFlags.put(noteId, selectionEnabled);
    }

    /**
     * Gets the singleton instance of PageSelectionManager.
     * 
     * @return The singleton PageSelectionManager instance
     */
    public static PageSelectionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // Tag for logging
    private static final String TAG = "HnPageSelectionManager";

    /**
     * Private constructor to prevent direct instantiation.
     */
    private PageSelectionManager() {
    }

    /**
     * Singleton holder class that initializes the PageSelectionManager instance only when needed.
     * This implementation ensures thread-safe singleton creation with lazy initialization.
     */
    private static final class SingletonHolder {
        private static final PageSelectionManager INSTANCE = new PageSelectionManager();
    }

    /**
     * Interface for receiving notifications when selection events occur.
     */
    public interface SelectionListener {
        /**
         * Called when selection has stopped for a note.
         */
        void onSelectionStopped();
    }
}
