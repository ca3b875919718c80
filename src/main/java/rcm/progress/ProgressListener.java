package rcm.progress;

/**
 * A ProgressListener is told how a long task, such as copying a list
 * of files, goes: one start and one done for each part, with the
 * units of work done in between.
 *
 * @see BasicProgressGenerator
 */
public interface ProgressListener {
    /**
     * A part of the task starts.
     * @param label what the part is, such as the name of the file copied
     * @param total the units of work the part is expected to take
     */
    void startProgress(String label, int total);

    /**
     * Some units of work of the current part are done.
     */
    void addProgress(int amount);

    /**
     * The current part is done.
     */
    void doneProgress();
}
