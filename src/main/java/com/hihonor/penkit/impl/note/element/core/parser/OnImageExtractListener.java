/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.hihonor.penkit.impl.note.element.core.parser;

public interface OnImageExtractListener {
}
