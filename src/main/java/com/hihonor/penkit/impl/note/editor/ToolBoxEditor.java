/*
 * Gives one note's toolbox a per-note front end over the ToolBoxParamsManager singleton, with
 * every call keyed by noteId. Setters convert where needed and store values in the manager, and
 * getters read them back, translating layer modes between NoteLayerMode and EnumEditMode. The
 * class also acts as the manager's observer for five kinds of notification, and each notification
 * is fanned out to every listener in its set. setToolBoxListener adds a listener and registers all
 * five observers. onDestroy unregisters them and clears the listeners.
 */
package com.hihonor.penkit.impl.note.editor;

import com.hihonor.featurelayer.sharedfeature.note.editor.IToolBoxEditor;
import com.hihonor.featurelayer.sharedfeature.note.editor.IToolBoxListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.expand.IToolBoxListenerEx;
import com.hihonor.featurelayer.sharedfeature.note.params.EnumEditMode;
import com.hihonor.featurelayer.sharedfeature.note.params.PaintParams;
import com.hihonor.penkit.impl.note.element.layer.NoteLayerMode;
import com.hihonor.penkit.impl.note.manager.ToolBoxParamsManager;
import com.hihonor.penkit.impl.note.observer.ElementParamsObserver;
import com.hihonor.penkit.impl.note.observer.ICloseAmplifierObserver;
import com.hihonor.penkit.impl.note.observer.ISelectedShapeObserver;
import com.hihonor.penkit.impl.note.observer.PaintParamsObserver;
import com.hihonor.penkit.impl.note.observer.StartDrawObserver;

import java.util.HashSet;
import java.util.Set;

/**
 * ToolBox editor
 */
public class ToolBoxEditor implements IToolBoxEditor,
        PaintParamsObserver, ElementParamsObserver,
        StartDrawObserver, ISelectedShapeObserver,
        ICloseAmplifierObserver {
    /**
     * Key for every manager call and observer registration made by this editor.
     */
    private final String noteId;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and notification order is
     * unspecified.
     */
    private final Set<IToolBoxListener> toolBoxListeners = new HashSet<>();

    public ToolBoxEditor(String noteId) {
        this.noteId = noteId;
    }

    /**
     * A null mode and any value not listed map to DEFAULT; for example, LASER becomes LASER_PEN.
     */
    private EnumEditMode toEditMode(NoteLayerMode layerMode) {
        if (layerMode == null) {
            return EnumEditMode.DEFAULT;
        }
        switch (layerMode) {
            case LASER:
                return EnumEditMode.LASER_PEN;
            case MATH:
                return EnumEditMode.MATH;
            case IMAGE_VIEW:
                return EnumEditMode.IMAGE_VIEW;
            case EDIT_TEXT:
                return EnumEditMode.EDIT_TEXT;
            case AI_NOTES:
                return EnumEditMode.AI_NOTES;
            case DEFAULT:
            default:
                return EnumEditMode.DEFAULT;
        }
    }

    @Override
    public EnumEditMode getLayerMode() {
        // The stored NoteLayerMode is converted, so a mode stored through setLayerMode comes back
        // as the matching EnumEditMode.
        return toEditMode(ToolBoxParamsManager.getInstance().getLayerMode(noteId));
    }

    @Override
    public PaintParams getPaint() {
        return ToolBoxParamsManager.getInstance().getPaint(noteId);
    }

    /**
     * Inverse of toEditMode, with unlisted values mapping to DEFAULT; editMode must be non-null,
     * because switching on a null enum throws NullPointerException.
     */
    public NoteLayerMode toLayerMode(EnumEditMode editMode) {
        switch (editMode) {
            case LASER_PEN:
                return NoteLayerMode.LASER;
            case MATH:
                return NoteLayerMode.MATH;
            case IMAGE_VIEW:
                return NoteLayerMode.IMAGE_VIEW;
            case EDIT_TEXT:
                return NoteLayerMode.EDIT_TEXT;
            case AI_NOTES:
                return NoteLayerMode.AI_NOTES;
            case DEFAULT:
            default:
                return NoteLayerMode.DEFAULT;
        }
    }

    @Override
    public void onDestroy() {
        // Removes all five registrations made in setToolBoxListener, then empties the listener
        // set.
        ToolBoxParamsManager.getInstance().removePaintParamsObserver(noteId, this);
        ToolBoxParamsManager.getInstance().removeElementParamsObserver(noteId, this);
        ToolBoxParamsManager.getInstance().removeStartDrawObserver(noteId, this);
        ToolBoxParamsManager.getInstance().removeSelectedShapeObserver(noteId, this);
        ToolBoxParamsManager.getInstance().removeCloseAmplifierObserver(noteId, this);
        removeToolBoxListener();
    }

    @Override
    public void onSelectedShape(PaintParams paintParams) {
        for (IToolBoxListener listener : toolBoxListeners) {
            // Passed through the IToolBoxListenerEx static helper, which takes each listener as an
            // argument.
            IToolBoxListenerEx.onSelectedShape(listener, paintParams);
        }
    }

    @Override
    public void onStartDraw(int toolType) {
        for (IToolBoxListener listener : toolBoxListeners) {
            listener.onStartDraw(toolType);
        }
    }

    /**
     * remove ToolBox Listener
     */
    @Override
    public void removeToolBoxListener(IToolBoxListener listener) {
        // Removes only this listener; the observer registrations stay until onDestroy, even when
        // the set becomes empty.
        toolBoxListeners.remove(listener);
    }

    /**
     * update the aibeautify state
     */
    @Override
    public void setAIBeautifyingHandwritingType(boolean  isBeautifyHandWrite) {
        ToolBoxParamsManager.getInstance().setAIBeautifyingHandwriting(noteId, isBeautifyHandWrite);
    }

    @Override
    public void setAiInkRestorationType(boolean  isAiInkRestoration) {
        ToolBoxParamsManager.getInstance().setAiInkRestoration(noteId, isAiInkRestoration);
    }

    /**
     * Set EraseAction
     */
    @Override
    public void setEraseAction(int index) {
        // The erase index is stored as the note's current index in the manager.
        ToolBoxParamsManager.getInstance().setCurrentIndex(noteId, index);
    }

    /**
     * Update EraseScale
     */
    @Override
    public void setEraseStroke(float pressure) {
        // The pressure value is stored as the note's erase scale.
        ToolBoxParamsManager.getInstance().setScale(noteId, pressure);
    }

    /**
     * Update LayerMode
     */
    @Override
    public void setLayerMode(EnumEditMode editMode) {
        // Converted to NoteLayerMode before storage, so a null editMode fails here.
        ToolBoxParamsManager.getInstance().setLayerMode(noteId, toLayerMode(editMode));
    }

    /**
     * Update Paint
     */
    @Override
    public void setPaint(PaintParams paint) {
        ToolBoxParamsManager.getInstance().setPaintParams(noteId, paint);
    }

    /**
     * add ToolBox Listener and register the observers
     */
    @Override
    public void setToolBoxListener(IToolBoxListener listener) {
        // All five observers are registered on every call, including calls for a second listener,
        // so they cover every listener in the set.
        toolBoxListeners.add(listener);
        ToolBoxParamsManager.getInstance().addPaintParamsObserver(noteId, this);
        ToolBoxParamsManager.getInstance().addElementParamsObserver(noteId, this);
        ToolBoxParamsManager.getInstance().addStartDrawObserver(noteId, this);
        ToolBoxParamsManager.getInstance().addSelectedShapeObserver(noteId, this);
        ToolBoxParamsManager.getInstance().addCloseAmplifierObserver(noteId, this);
    }

    /**
     * update LayerMode
     */
    @Override
    public void upDataElementParams(NoteLayerMode layerMode) {
        for (IToolBoxListener listener : toolBoxListeners) {
            // Converts with NoteLayerMode.toEnumEditMode, not with the private toEditMode above.
            listener.onLayerModeChange(layerMode.toEnumEditMode());
        }
    }

    /**
     * update PaintParams
     */
    @Override
    public void upDataPaintParams(PaintParams paintParams) {
        for (IToolBoxListener listener : toolBoxListeners) {
            listener.onPaintChange(paintParams);
        }
    }

    @Override
    public void removeToolBoxListener() {
        // Clears listeners only; the observers stay registered with the manager until onDestroy
        // removes them.
        toolBoxListeners.clear();
    }
}
