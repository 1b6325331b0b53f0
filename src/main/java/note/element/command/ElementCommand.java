/*
 * Abstract base for element commands; it adds nothing to NoteTask.
 */
package note.element.command;

import com.hihonor.penkit.impl.note.NoteTask;

public abstract class ElementCommand extends NoteTask {
}
