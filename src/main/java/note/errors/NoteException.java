/*
 * Checked exception base for note errors; it declares no members.
 */
package note.errors;

public class NoteException extends Exception {
}
