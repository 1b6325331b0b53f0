/*
 * Declares a final class with no members, so it defines no constants.
 */
package com.hihonor.penkit.impl.note.element.view.edittext;

public final class EditTextConstants {
}
