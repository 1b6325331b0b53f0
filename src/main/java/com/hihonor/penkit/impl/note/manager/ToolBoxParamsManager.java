package com.hihonor.penkit.impl.note.manager;

import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;
import com.hihonor.penkit.impl.note.observer.ElementParamsObserver;
import com.hihonor.penkit.impl.note.observer.ICloseAmplifierObserver;
import com.hihonor.penkit.impl.note.observer.ISelectedShapeObserver;
import com.hihonor.penkit.impl.note.observer.PaintParamsObserver;
import com.hihonor.penkit.impl.note.observer.StartDrawObserver;
import com.hihonor.penkit.impl.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import toolbox.ToolBoxParamsObservable;

/**
 * Manager class for handling toolbox parameters in the note application.
 * This class is responsible for managing various parameters related to the drawing tools,
 * such as paint settings, layer modes, and feature flags. It uses multiple
 * ToolBoxParamsObservable instances to track parameter changes for different notes.
 * 
 * This is a singleton class that can be accessed through getInstance().
 */
public class ToolBoxParamsManager {
    // Tag for logging
    private static final String TAG = "instanceof";
    // Map to store observable parameters for each note
    private final Map<String, ToolBoxParamsObservable> observables = new HashMap<>();
    // Map to track AI beautification setting for each note
    private final Map<String, Boolean> aiBeautifyingFlags = new HashMap<>();
    // Map to track various boolean flags for each note
    private final Map<String, Boolean> aiInkRestorationFlags = new HashMap<>();
    // Map to track switch flags for each note
    private final Map<String, Boolean> inkRestorationRunningFlags = new HashMap<>();

    /**
     * Gets the current paint parameters for the specified note.
     * 
     * @param noteId The identifier of the note
     * @return The current PaintParams object, or null if no observable exists for the note
     */
    public PaintParams getPaint(String noteId) {
        // A null from this check means no observable. Otherwise getCurrentPaint's result is passed
        // on as is.
        if (!observables.containsKey(noteId)) {
            return null;
        }
        return observables.get(noteId).getCurrentPaint();
    }

    /**
     * Sets the paint parameters for the specified note.
     * If the paint parameters are null, will not notify observers.
     * 
     * @param noteId The identifier of the note
     * @param setPaint The paint parameters to set
     */
    public void setPaintParams(String noteId, PaintParams setPaint) {
        // Observables are created only by the add*Observer methods. Setting paint for a note with
        // no observer registered yet is ignored.
        if (!observables.containsKey(noteId)) {
            return;
        }
        // A null paint leaves both the current paint and the layer mode unchanged.
        if (setPaint == null) {
            Logger.e(TAG, "paintParams == null");
            return;
        }
        // The paint must be stored before setLayerMode runs, because setLayerMode reads the
        // current paint's pen action and must see this new paint.
        observables.get(noteId).setPaint(setPaint);
        // any pen type other than 6 switches back to the default layer
        if (setPaint.getPenType() != 6) {
            setLayerMode(noteId, NoteLayerMode.DEFAULT);
        }
    }

    /**
     * Sets the current index for paint parameters for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param index The current index
     */
    public void setCurrentIndex(String noteId, int index) {
        // Ignored for a note without an observable.
        if (!observables.containsKey(noteId)) {
            return;
        }
        observables.get(noteId).setCurrentIndex(index);
    }

    /**
     * Releases and removes the observable for the specified note.
     * This method also clears the AI beautifying and boolean flags for the note.
     * 
     * @param noteId The identifier of the note
     */
    public void clear(String noteId) {
        // The AI flags are cleared only together with an existing observable. release() runs on
        // the observable before its entry is removed.
        if (observables.containsKey(noteId)) {
            observables.get(noteId).release();
            observables.remove(noteId);
            aiBeautifyingFlags.remove(noteId);
            aiInkRestorationFlags.remove(noteId);
        }
    }

    /**
     * Sets the scale for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param scale The scale to set
     */
    public void setScale(String noteId, float scale) {
        // Ignored for a note without an observable.
        if (!observables.containsKey(noteId)) {
            return;
        }
        observables.get(noteId).setScale(scale);
    }

    /**
     * Sets the observable index for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param index The observable index
     */
    public void notifyStartDraw(String noteId, int index) {
        // Ignored for a note without an observable, so start-draw observers are never told.
        if (!observables.containsKey(noteId)) {
            return;
        }
        observables.get(noteId).notifyStartDraw(index);
    }

    /**
     * Gets paint parameters for the specified note and index.
     * 
     * @param noteId The identifier of the note
     * @param index The index of the paint parameters to retrieve
     * @return The PaintParams object, or null if no observable exists for the note
     */
    public PaintParams getPaintParams(String noteId, int index) {
        // The index is passed through unchecked; the observable alone decides what an index
        // outside its range returns.
        if (!observables.containsKey(noteId)) {
            return null;
        }
        return observables.get(noteId).getPaint(index);
    }

    /**
     * Gets the singleton instance of ToolBoxParamsManager.
     * 
     * @return The singleton ToolBoxParamsManager instance
     */
    public static ToolBoxParamsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sets the AI beautifying handwriting flag for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param enable Whether to enable AI beautifying handwriting
     */
    public void setAIBeautifyingHandwriting(String noteId, boolean enable) {
        // Flags are kept apart from the observables, so they can be set for a note that has no
        // observable yet.
        aiBeautifyingFlags.put(noteId, enable);
    }

    /**
     * Gets the AI beautifying handwriting flag for the specified note.
     * 
     * @param noteId The identifier of the note
     * @return true if AI beautifying handwriting is enabled, false otherwise
     */
    public boolean isAIBeautifyingHandwriting(String noteId) {
        Logger.i(TAG, "AIBeautifyingHandwritingType : " + aiBeautifyingFlags.get(noteId));
        // A note with no stored flag reads as false. Because of this check, the unboxing below
        // never sees null.
        if (aiBeautifyingFlags.get(noteId) == null) {
            return false;
        }
        return aiBeautifyingFlags.get(noteId);
    }

    /**
     * Sets whether AI ink restoration is on for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param boolen Whether AI ink restoration is on
     */
    public void setAiInkRestoration(String noteId, boolean boolen) {
        aiInkRestorationFlags.put(noteId, boolen);
    }

    /**
     * Gets whether AI ink restoration is on for the specified note.
     * 
     * @param noteId The identifier of the note
     * @return Whether AI ink restoration is on
     */
    public boolean isAiInkRestoration(String noteId) {
        // A missing entry reads as false, the same as an explicit false.
        if (aiInkRestorationFlags.get(noteId) == null) {
            return false;
        }
        return Boolean.TRUE.equals(aiInkRestorationFlags.get(noteId));
    }

    /**
     * Sets whether an ink restoration is running for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param flag Whether an ink restoration is running
     */
    public void setInkRestorationRunning(String noteId, boolean flag) {
        // Stored per note regardless of whether an observable exists.
        inkRestorationRunningFlags.put(noteId, flag);
    }

    /**
     * Gets whether an ink restoration is running for the specified note.
     * 
     * @param noteId The identifier of the note
     * @return Whether an ink restoration is running
     */
    public boolean isInkRestorationRunning(String noteId) {
        // A missing entry reads as false.
        Boolean flag = inkRestorationRunningFlags.get(noteId);
        if (flag == null) {
            return false;
        }
        return Boolean.TRUE.equals(flag);
    }

    /**
     * Adds an observer for selected shapes for the specified note.
     * If the note doesn't exist, a new entry is created.
     * 
     * @param noteId The identifier of the note
     * @param selectedShapeObserver The observer for selected shapes
     */
    public void addSelectedShapeObserver(String noteId, ISelectedShapeObserver selectedShapeObserver) {
        // This is one of the places that create a note's observable. Later paint, scale and layer
        // calls for the note take effect only once it exists.
        if (!observables.containsKey(noteId)) {
            observables.put(noteId, new ToolBoxParamsObservable());
        }
        observables.get(noteId).addSelectedShapeObserver(selectedShapeObserver);
    }

    /**
     * Removes an observer for selected shapes for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param selectedShapeObserver The observer for selected shapes
     */
    public void removeSelectedShapeObserver(String noteId, ISelectedShapeObserver selectedShapeObserver) {
        // Removing the last observer does not remove the observable; only clear() does.
        if (!observables.containsKey(noteId)) {
            return;
        }
        observables.get(noteId).delSelectedShapeObserver(selectedShapeObserver);
    }

    /**
     * Adds an observer for close amplifier for the specified note.
     * If the note doesn't exist, a new entry is created.
     * 
     * @param noteId The identifier of the note
     * @param closeAmplifierObserver The observer for close amplifier
     */
    public void addCloseAmplifierObserver(String noteId, ICloseAmplifierObserver closeAmplifierObserver) {
        if (!observables.containsKey(noteId)) {
            observables.put(noteId, new ToolBoxParamsObservable());
        }
        observables.get(noteId).addCloseAmplifierObserver(closeAmplifierObserver);
    }

    /**
     * Removes an observer for close amplifier for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param closeAmplifierObserver The observer for close amplifier
     */
    public void removeCloseAmplifierObserver(String noteId, ICloseAmplifierObserver closeAmplifierObserver) {
        if (!observables.containsKey(noteId)) {
            return;
        }
        observables.get(noteId).delCloseAmplifierObserver(closeAmplifierObserver);
    }

    /**
     * Adds an observer for element parameters for the specified note.
     * If the note doesn't exist, a new entry is created.
     * 
     * @param noteId The identifier of the note
     * @param elementParamsObserver The observer for element parameters
     */
    public void addElementParamsObserver(String noteId, ElementParamsObserver elementParamsObserver) {
        if (!observables.containsKey(noteId)) {
            observables.put(noteId, new ToolBoxParamsObservable());
        }
        observables.get(noteId).addElementParamsObserver(elementParamsObserver);
    }

    /**
     * Removes an observer for element parameters for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param elementParamsObserver The observer for element parameters
     */
    public void removeElementParamsObserver(String noteId, ElementParamsObserver elementParamsObserver) {
        if (!observables.containsKey(noteId)) {
            return;
        }
        observables.get(noteId).delElementParamsObserver(elementParamsObserver);
    }

    /**
     * Adds an observer for start drawing for the specified note.
     * If the note doesn't exist, a new entry is created.
     * 
     * @param noteId The identifier of the note
     * @param startDrawObserver The observer for start drawing
     */
    public void addStartDrawObserver(String noteId, StartDrawObserver startDrawObserver) {
        if (!observables.containsKey(noteId)) {
            observables.put(noteId, new ToolBoxParamsObservable());
        }
        observables.get(noteId).addStartDrawObserver(startDrawObserver);
    }

    /**
     * Removes an observer for start drawing for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param startDrawObserver The observer for start drawing
     */
    public void removeStartDrawObserver(String noteId, StartDrawObserver startDrawObserver) {
        if (!observables.containsKey(noteId)) {
            return;
        }
        observables.get(noteId).delStartDrawObserver(startDrawObserver);
    }

    /**
     * Adds an observer for paint parameters for the specified note.
     * If the note doesn't exist, a new entry is created.
     * 
     * @param noteId The identifier of the note
     * @param paintParamsObserver The observer for paint parameters
     */
    public void addPaintParamsObserver(String noteId, PaintParamsObserver paintParamsObserver) {
        if (!observables.containsKey(noteId)) {
            observables.put(noteId, new ToolBoxParamsObservable());
        }
        observables.get(noteId).addPaintParamsObserver(paintParamsObserver);
    }

    /**
     * Removes an observer for paint parameters for the specified note.
     * 
     * @param noteId The identifier of the note
     * @param paintParamsObserver The observer for paint parameters
     */
    public void removePaintParamsObserver(String noteId, PaintParamsObserver paintParamsObserver) {
        if (!observables.containsKey(noteId)) {
            return;
        }
        observables.get(noteId).delPaintParamsObserver(paintParamsObserver);
    }

    /**
     * Gets the layer mode for the specified note.
     * 
     * @param noteId The identifier of the note
     * @return The NoteLayerMode, or null if no observable exists for the note
     */
    public NoteLayerMode getLayerMode(String noteId) {
        // Callers get null for an unknown note rather than DEFAULT.
        if (!observables.containsKey(noteId)) {
            return null;
        }
        return observables.get(noteId).getLayerMode();
    }

    /**
     * Sets the layer mode for the specified note and updates related parameters.
     * If the layer mode changes, any active editing will be stopped.
     * 
     * @param noteId The identifier of the note
     * @param layerMode The new layer mode
     */
    public void setLayerMode(String noteId, NoteLayerMode layerMode) {
        // A null here means the note has no observable; nothing is created for it.
        ToolBoxParamsObservable toolBoxParamsObservable = observables.get(noteId);
        if (toolBoxParamsObservable == null) {
            Logger.i(TAG, "toolBoxParamsObservable is null.");
            return;
        }
        // The pen action check below needs a current paint; without one, the layer mode is left as
        // it was.
        if (getPaint(noteId) == null) {
            Logger.e(TAG, "getPaint(noteId) == null");
            return;
        }
        // with pen action 4 a non-default layer falls back to the paint at index 1
        if (getPaint(noteId).getPenAction() == 4 && layerMode != NoteLayerMode.DEFAULT) {
            // The paint at index 1 replaces the current paint before the mode is stored. If it is
            // missing, the method returns without changing the mode or stopping editing.
            PaintParams paintParams = getPaintParams(noteId, 1);
            if (paintParams == null) {
                Logger.e(TAG, "defaultPaint == null");
                return;
            }
            toolBoxParamsObservable.setPaint(paintParams);
        }
        // Editing is stopped only on a real mode change, and before the new mode is stored, so it
        // ends under the old mode. Setting the same mode again still reaches the observable below.
        if (toolBoxParamsObservable.getLayerMode() != layerMode) {
            ElementEditManager.getInstance().stopEditing(noteId);
        }
        toolBoxParamsObservable.setLayerMode(layerMode);
    }

    /**
     * Private constructor to prevent direct instantiation.
     */
    private ToolBoxParamsManager() {
    }

    /**
     * Singleton holder class that initializes the ToolBoxParamsManager instance only when needed.
     * This implementation ensures thread-safe singleton creation with lazy initialization.
     */
    private static final class SingletonHolder {
        private static final ToolBoxParamsManager INSTANCE = new ToolBoxParamsManager();
    }
}
