package com.hihonor.penkit.impl.note.manager;

import com.hihonor.featurelayer.sharedfeature.note.utils.NotepadReporterManager;

/**
 * Dispatcher class for handling notepad reporting operations.
 * This class is responsible for dispatching reporting events to the registered
 * reporter manager. It uses the Singleton pattern to provide a single instance
 * throughout the application.
 * 
 * The class allows for reporting events with specific event IDs and associated data,
 * which are then forwarded to the registered reporter manager for processing.
 */
public class NotepadReportDispatcher {
    /** The reporter manager that handles the actual reporting operations */
    private NotepadReporterManager reporterManager;

    /**
     * Private constructor to prevent instantiation from outside this class.
     * Part of the Singleton pattern implementation.
     */
    private NotepadReportDispatcher() {
    }

    /**
     * Holder class for the Singleton instance.
     * Uses the initialization-on-demand holder idiom for thread-safe lazy initialization.
     */
    private static final class SingletonHolder {
        private static final NotepadReportDispatcher INSTANCE = new NotepadReportDispatcher();
    }

    /**
     * Gets the singleton instance of NotepadReportDispatcher.
     * 
     * @return The singleton instance of NotepadReportDispatcher
     */
    public static NotepadReportDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reports an event with the specified event ID and associated data.
     * The event is forwarded to the registered reporter manager for processing.
     * 
     * @param eventId The identifier for the event type
     * @param content The content/data associated with the event
     */
    public void reportEvent(int eventId, String content) {
        if (reporterManager != null) {
            reporterManager.reportEvent(eventId, content);
        }
    }

    /**
     * Registers a reporter manager to receive event reports.
     * This method should be called to set up the dispatcher before reporting events.
     * 
     * @param reporterManager The reporter manager implementation to use for event reporting
     */
    public void registerReporterManager(NotepadReporterManager reporterManager) {
        this.reporterManager = reporterManager;
    }
}
