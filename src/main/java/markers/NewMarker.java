/*
 * Defines an empty final class; its implicit public constructor lets any code instantiate it.
 */
package markers;

public final class NewMarker {

}
