/*
 * Declares a final class with no members; it only inherits what Object provides.
 */
package markers;

public final class TryMarker {

}
