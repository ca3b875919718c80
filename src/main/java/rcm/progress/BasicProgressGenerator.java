package rcm.progress;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Sends the progress of a task to the ProgressListeners added to it.
 */
public class BasicProgressGenerator {
    Vector listeners = new Vector();

    /**
     * @param source the object whose task is reported
     */
    public BasicProgressGenerator(Object source) {
    }

    public void addProgressListener(ProgressListener listener) {
	listeners.addElement(listener);
    }

    public void fireStartProgress(String label, int total) {
	for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
	    ((ProgressListener) e.nextElement()).startProgress(label, total);
    }

    public void fireAddProgress(int amount) {
	for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
	    ((ProgressListener) e.nextElement()).addProgress(amount);
    }

    public void fireDoneProgress() {
	for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
	    ((ProgressListener) e.nextElement()).doneProgress();
    }
}
