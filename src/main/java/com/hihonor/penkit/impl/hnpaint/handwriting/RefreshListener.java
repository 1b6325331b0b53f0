/*
 * Defines a one-method callback interface for receiving a refresh notification with no arguments.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

/**
 * RefreshListener
 *
 */
public interface RefreshListener {
    void onRefresh();
}
