package rcm.progress;

import java.io.PrintStream;

/**
 * Shows progress on a text stream: the label of each part, a dot for
 * each unit of work, and "done" at its end.
 */
public class StreamProgressBar implements ProgressListener {
    PrintStream out;

    public StreamProgressBar(PrintStream out) {
	this.out = out;
    }

    public void startProgress(String label, int total) {
	out.print(label + " ");
	out.flush();
    }

    public void addProgress(int amount) {
	for (int i = 0; i < amount; i++)
	    out.print('.');
	out.flush();
    }

    public void doneProgress() {
	out.println(" done");
    }
}
