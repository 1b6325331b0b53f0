/*
 * Defines a final class without fields or methods, so no subclass can extend it.
 */
package markers;

public final class ForMarker {

}
