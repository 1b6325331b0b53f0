/*
 * Defines the states a note layer can be in, and maps each state to the matching ElementType and
 * EnumEditMode values. States with no counterpart of their own map to a catch-all value.
 */
package com.hihonor.penkit.impl.note.element.layer;

import com.hihonor.featurelayer.sharedfeature.note.params.EnumEditMode;
import com.hihonor.penkit.impl.note.element.core.ElementType;

/**
 * NoteLayerMode
 */
public enum NoteLayerMode {

    /**
     * 默认
     */
    DEFAULT,

    /**
     * 编辑文本
     */
    EDIT_TEXT,

    /**
     * 图片
     */
    IMAGE_VIEW,

    /**
     * 数学公式
     */
    MATH,

    /**
     * 编辑PDF
     */
    EDIT_PDF,

    /**
     * 激光笔
     */
    LASER,

    /**
     * Ai看笔记状态
     */
    AI_NOTES;

    /**
     * toEditMode
     */
    public ElementType toEditMode() {
        // Only the three editing states have their own element type. DEFAULT, EDIT_PDF, LASER and
        // AI_NOTES all fall through to ALL.
        switch (this) {
            case EDIT_TEXT:
                return ElementType.EDIT_TEXT;
            case IMAGE_VIEW:
                return ElementType.IMAGE_VIEW;
            case MATH:
                return ElementType.MATH;
            default:
                return ElementType.ALL;
        }
    }


    /**
     * toEnumEditMode
     */
    public EnumEditMode toEnumEditMode() {
        // Unlike toEditMode, LASER keeps a distinct value here (LASER_PEN). EDIT_PDF and AI_NOTES
        // fall through to DEFAULT, as DEFAULT itself does.
        switch (this) {
            case EDIT_TEXT:
                return EnumEditMode.EDIT_TEXT;
            case IMAGE_VIEW:
                return EnumEditMode.IMAGE_VIEW;
            case MATH:
                return EnumEditMode.MATH;
            case LASER:
                return EnumEditMode.LASER_PEN;
            default:
                return EnumEditMode.DEFAULT;
        }
    }
}
