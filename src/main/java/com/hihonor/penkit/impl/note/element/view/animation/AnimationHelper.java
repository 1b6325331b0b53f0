/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.hihonor.penkit.impl.note.element.view.animation;

public final class AnimationHelper {
}
