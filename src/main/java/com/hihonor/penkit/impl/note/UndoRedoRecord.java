/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.hihonor.penkit.impl.note;

public interface UndoRedoRecord {
}
