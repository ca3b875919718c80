package rcm.progress;

/**
 * Thrown from a progress call when the user has cancelled the task.
 * It is unchecked, so it passes through methods that declare only
 * IOException.
 */
public class CancelException extends RuntimeException {
    public CancelException() {
	super("cancelled");
    }
}
