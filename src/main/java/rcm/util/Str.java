package rcm.util;

/**
 * String utilities.
 */
public abstract class Str {
    /**
     * Returns s repeated n times.
     */
    public static String repeat(String s, int n) {
	StringBuffer result = new StringBuffer();
	for (int i = 0; i < n; i++)
	    result.append(s);
	return result.toString();
    }
}
