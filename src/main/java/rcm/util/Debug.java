package rcm.util;

/**
 * Debugging output.  QUIET prints nothing; VERBOSE prints to standard
 * error.
 */
public class Debug {
    public static final Debug QUIET = new Debug(false);
    public static final Debug VERBOSE = new Debug(true);

    boolean enabled;

    Debug(boolean enabled) {
	this.enabled = enabled;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void println(Object obj) {
	if (enabled)
	    System.err.println(obj);
    }

    /**
     * Prints the exception with its stack trace.
     */
    public void report(Throwable t) {
	if (enabled)
	    t.printStackTrace();
    }
}
