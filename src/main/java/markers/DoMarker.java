/*
 * Declares an empty final class with only the implicit public no-argument constructor.
 */
package markers;

public final class DoMarker {

}
