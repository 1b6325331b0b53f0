package com.hihonor.penkit.impl.note.manager;

import android.util.Log;

import com.hihonor.featurelayer.sharedfeature.note.core.IAttachManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for AttachManager instances.
 * This class provides a central repository for registering and retrieving AttachManager
 * implementations by a string key.
 * 
 * This is a singleton class that can be accessed through getInstance().
 */
public class AttachManagerRegistry {
    // Map to store attach managers by their identifier
    private final Map<String, IAttachManager> attachManagers = new HashMap<String, IAttachManager>();

    /**
     * Registers an attach manager with a specific identifier.
     * 
     * @param fileType The identifier for this attach manager
     * @param iAttachManager The attach manager implementation to register
     */
    public void registerAttachManager(String fileType, IAttachManager iAttachManager) {
        Log.d(TAG, "registerEditListener ");
        attachManagers.put(fileType, iAttachManager);
    }

    /**
     * Retrieves an attach manager for a specific identifier.
     * 
     * @param fileType The identifier of the attach manager to retrieve
     * @return The attach manager instance, or null if none is registered for the given identifier
     */
    public IAttachManager getAttachManager(String fileType) {
        IAttachManager attachManager = attachManagers.get(fileType);
        Log.d(TAG, "getAttachManager: mAttachManagerMap = " + attachManagers);
        return attachManager;
    }

    /**
     * Removes the registered attach manager for a specific identifier.
     * 
     * @param fileType The identifier of the attach manager to unregister
     */
    public void unregisterAttachManager(String fileType) {
        Log.d(TAG, "unRegisterEditListener: ");
        attachManagers.remove(fileType);
    }

    // Tag for logging
    private static final String TAG = "IAttachManager";

    /**
     * Private constructor to prevent direct instantiation.
     */
    private AttachManagerRegistry() {
    }

    /**
     * Singleton holder class that initializes the AttachManagerRegistry instance only when needed.
     * This implementation ensures thread-safe singleton creation with lazy initialization.
     */
    private static final class SingletonHolder {
        private static final AttachManagerRegistry INSTANCE = new AttachManagerRegistry();
    }

    /**
     * Gets the singleton instance of AttachManagerRegistry.
     * 
     * @return The singleton AttachManagerRegistry instance
     */
    public static AttachManagerRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
