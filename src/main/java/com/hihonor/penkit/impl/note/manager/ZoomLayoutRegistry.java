package com.hihonor.penkit.impl.note.manager;

import android.os.Looper;

import com.hihonor.penkit.impl.note.zoom.ZoomLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for ZoomLayout instances.
 * This class provides a central repository for registering and retrieving ZoomLayout instances
 * associated with specific note pad IDs.
 * 
 * This is a singleton class that can be accessed through getInstance().
 */
public class ZoomLayoutRegistry {
    // Map to store ZoomLayout instances by note pad ID
    private final Map<String, ZoomLayout> zoomLayouts = new HashMap<>();

    /**
     * Gets the current zoom level for a note pad.
     * 
     * @param notePadId The identifier of the note pad
     * @return The current zoom level as a float
     * @throws RuntimeException if no ZoomLayout is registered for the note pad ID
     */
    public float getZoom(String notePadId) {
        ZoomLayout zoomLayout = this.zoomLayouts.get(notePadId);
        if (zoomLayout == null) {
            throw new RuntimeException("ZoomLayout has not been registered by note:" + notePadId);
        }
        return zoomLayout.getCurrentZoom();
    }

    /**
     * Registers a ZoomLayout instance for a note pad.
     * This method must be called from the main thread.
     * 
     * @param remoteNotePadId The identifier of the note pad
     * @param zoomLayout The ZoomLayout instance to register
     * @throws RuntimeException if called from a non-main thread
     */
    public void registerZoomLayout(String remoteNotePadId, ZoomLayout zoomLayout) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Must be in the main thread !");
        }
        zoomLayouts.put(remoteNotePadId, zoomLayout);
    }

    /**
     * Unregisters the ZoomLayout instance for a note pad.
     * This method must be called from the main thread.
     * 
     * @param noteId The identifier of the note pad
     * @throws RuntimeException if called from a non-main thread
     */
    public void unregisterZoomLayout(String noteId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Must be in the main thread !");
        }
        zoomLayouts.remove(noteId);
    }

    /**
     * Gets the ZoomLayout instance for a note pad.
     * This method must be called from the main thread.
     * 
     * @param noteId The identifier of the note pad
     * @return The ZoomLayout instance for the note pad
     * @throws RuntimeException if called from a non-main thread or if no ZoomLayout is registered for the note pad ID
     */
    public ZoomLayout getZoomLayout(String noteId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Must be in the main thread !");
        }
        ZoomLayout zoomLayout = zoomLayouts.get(noteId);
        if (zoomLayout == null) {
            throw new RuntimeException("ZoomLayout has not been registered by note:" + noteId);
        }
        return zoomLayout;
    }

    /**
     * Gets the singleton instance of ZoomLayoutRegistry.
     * 
     * @return The singleton ZoomLayoutRegistry instance
     */
    public static ZoomLayoutRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private constructor to prevent direct instantiation.
     */
    private ZoomLayoutRegistry() {
    }

    /**
     * Singleton holder class that initializes the ZoomLayoutRegistry instance only when needed.
     * This implementation ensures thread-safe singleton creation with lazy initialization.
     */
    private static final class SingletonHolder {
        private static final ZoomLayoutRegistry INSTANCE = new ZoomLayoutRegistry();
    }
}
