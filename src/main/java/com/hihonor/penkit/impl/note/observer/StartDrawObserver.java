/*
 * Callback interface for when drawing starts with a given tool type.
 */
package com.hihonor.penkit.impl.note.observer;

public interface StartDrawObserver {
    public void onStartDraw(int toolType);
}
