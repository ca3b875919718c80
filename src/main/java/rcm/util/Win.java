package rcm.util;

import java.awt.Component;
import java.awt.Frame;

/**
 * Window utilities.
 */
public abstract class Win {
    /**
     * Returns the Frame that holds the component (the component itself if
     * it is one), or null if it is in none.
     */
    public static Frame findFrame(Component c) {
	while (c != null && !(c instanceof Frame))
	    c = c.getParent();
	return (Frame) c;
    }
}
