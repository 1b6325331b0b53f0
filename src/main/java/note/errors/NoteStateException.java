/*
 * Narrower subtype of NoteException; it adds no members or constructors.
 */
package note.errors;

public class NoteStateException extends NoteException {
}
