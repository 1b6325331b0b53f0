/*
 * Declares an empty final class holding no fields or methods.
 */
package com.hihonor.penkit.impl.note.manager.clip;

public final class ClipConstants {

}
