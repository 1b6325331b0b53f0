/*
 * Categories used to filter elements by class. Each check in matches is an instanceof test, and
 * ClipElement instances match only FLOAT.
 */
package com.hihonor.penkit.impl.note.element.core;

import app.draw.ClipElement;
import app.draw.DraftElement;
import app.draw.Element;
import app.draw.ImageElement;
import app.draw.MathElement;
import app.draw.TextElement;

/**
 * 图元类型，用于按类型查找、统计和创建图元
 */
public enum ElementType {
    EDIT_TEXT,
    IMAGE_VIEW,
    MATH,
    DRAFT,
    FLOAT,
    ALL,
    ALL_BUT_MATH;

    /**
     * 图元是否属于该类型；浮动图元（草稿）只属于FLOAT和DRAFT，长按编辑不会选中它们
     *
     * @param element 图元
     * @return 是否匹配
     */
    public boolean matches(Element element) {
        switch (this) {
            case EDIT_TEXT:
                return element instanceof TextElement;
            case IMAGE_VIEW:
                return element instanceof ImageElement;
            case MATH:
                return element instanceof MathElement;
            case DRAFT:
                return element instanceof DraftElement;
            case FLOAT:
                return element instanceof ClipElement;
            // Excludes math elements as well as clip elements.
            case ALL_BUT_MATH:
                return !(element instanceof MathElement) && !(element instanceof ClipElement);
            // Reached only for ALL, which matches every element except a ClipElement.
            default:
                return !(element instanceof ClipElement);
        }
    }
}
