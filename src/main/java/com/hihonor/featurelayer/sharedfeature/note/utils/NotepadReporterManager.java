package com.hihonor.featurelayer.sharedfeature.note.utils;

/**
 * Notepad Reporter Manager
 */
public class NotepadReporterManager
{

    /**
     * Report event
     *
     * @param event       event
     * @param payloadData payloadData
     */
    public void reportEvent(int event, String payloadData)
    {
    }

}
