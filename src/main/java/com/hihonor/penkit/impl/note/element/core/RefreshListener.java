/*
 * Declares a single no-argument callback, onRefresh, for refresh notifications.
 */
package com.hihonor.penkit.impl.note.element.core;

public interface RefreshListener {
    void onRefresh();
}
