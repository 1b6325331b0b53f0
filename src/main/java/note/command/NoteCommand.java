/*
 * Abstract base for note commands; it adds nothing to NoteTask.
 */
package note.command;

import com.hihonor.penkit.impl.note.NoteTask;

public abstract class NoteCommand extends NoteTask {
}
