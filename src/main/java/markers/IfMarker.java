/*
 * Declares a stateless final class; any instance holds no data of its own.
 */
package markers;

public final class IfMarker {

}
