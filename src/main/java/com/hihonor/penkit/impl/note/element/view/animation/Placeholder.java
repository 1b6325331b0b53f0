package com.hihonor.penkit.impl.note.element.view.animation;

/**
 * 占位类
 */
public final class Placeholder {
}
