/*
 * Declares an empty final class that cannot be subclassed and has no declared members.
 */
package com.hihonor.penkit.impl.note.select;

public final class SelectionHelper {
}
