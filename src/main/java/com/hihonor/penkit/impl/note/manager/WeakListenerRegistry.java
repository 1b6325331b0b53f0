package com.hihonor.penkit.impl.note.manager;

import com.hihonor.penkit.impl.note.element.core.ElementEngine;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Registry for weak references to ElementEngine listeners.
 * This class provides a thread-safe way to notify multiple ElementEngine listeners
 * associated with a specific key. It uses weak references and
 * removes listeners that have been garbage collected.
 * 
 * This is a singleton class that can be accessed through getInstance().
 */
public class WeakListenerRegistry {
    // Map to store listeners by note ID
    private final Map<String, Set<WeakReference<ElementEngine>>> listenersByKey = new HashMap<>();

    /**
     * Notifies all listeners registered for the specified key.
     * This method is thread-safe and removes any listeners
     * that have been garbage collected.
     * 
     * @param key The key identifying the listeners to notify
     * @param listenerAction The action to perform on each listener
     */
    public synchronized void notifyListeners(String key, ListenerAction listenerAction) {
        Set<WeakReference<ElementEngine>> listenerSet = listenersByKey.get(key);
        if (listenerSet == null) {
            return;
        }
        Iterator<WeakReference<ElementEngine>> iterator = listenerSet.iterator();
        ElementEngine listener;
        while (iterator.hasNext()) {
            listener = iterator.next().get();
            if (listener != null) {
                listenerAction.performTask(listener);
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Adds a listener for the specified key.
     * The listener is stored as a weak reference.
     * 
     * @param key The key to associate with the listener
     * @param listener The ElementEngine listener to add
     */
    public synchronized void addListener(String key, ElementEngine listener) {
        Set<WeakReference<ElementEngine>> listenerSet = listenersByKey.get(key);
        if (listenerSet == null) {
            listenerSet = new HashSet<>();
            listenersByKey.put(key, listenerSet);
        }
        listenerSet.add(new WeakReference<>(listener));
    }

    /**
     * Private constructor to prevent direct instantiation.
     */
    private WeakListenerRegistry() {
    }

    /**
     * Holder class for the singleton instance.
     * Uses the initialization-on-demand holder idiom for thread-safe singleton implementation.
     */
    private static final class SingletonHolder {
        private static final WeakListenerRegistry INSTANCE = new WeakListenerRegistry();
    }

    /**
     * Interface for performing an action on a listener.
     * Used with notifyListeners to define the action to perform on each listener.
     */
    public interface ListenerAction {
        /**
         * Performs an action on the specified listener.
         * 
         * @param listener The ElementEngine listener to act upon
         */
        void performTask(ElementEngine listener);
    }

    /**
     * Gets the singleton instance of WeakListenerRegistry.
     * 
     * @return The singleton WeakListenerRegistry instance
     */
    public static WeakListenerRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
