import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The terminal user interface, used with -nogui and -tty and by rcopy
 * and rpaste: status goes to standard output, errors to standard error,
 * and questions are answered on standard input.
 */
public class TTYUI implements UI {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    public void reportStatus(String message) {
	System.out.println(message);
    }

    public void setHourglass(boolean hourglass) {
    }

    public void popupError(String message) {
	System.err.println(message);
    }

    /**
     * Prints the question and reads the answer; only an answer that
     * starts with y is yes, and no answer is no.
     */
    public synchronized boolean authorize(String message) {
	System.out.println(message + " (yes/no)");
	try {
	    String answer = in.readLine();
	    return answer != null && answer.trim().toLowerCase().startsWith("y");
	} catch (IOException e) {
	    Global.report(e);
	    return false;
	}
    }

    public void setFingerprint(String fingerprint) {
	System.out.println("This machine's fingerprint: " + fingerprint);
    }

    public void groupChanged() {
    }

    public void setMimeType(String mimeType) {
    }
}
