/*
 * Declares an empty final class with no fields or methods.
 */
package wellavan;

public final class BrushPlaceholderFour {
}
