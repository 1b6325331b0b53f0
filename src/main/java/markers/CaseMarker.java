/*
 * Declares a final, memberless class; instances carry no state and it cannot be subclassed.
 */
package markers;

public final class CaseMarker {

}
