/*
 * An empty class with no fields or methods, carrying no data.
 */
package com.hihonor.penkit.impl.note.data;

public class ImagePoint {
}
