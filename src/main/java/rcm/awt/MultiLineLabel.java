package rcm.awt;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * A label that shows its text on several lines, one for each "\n".
 * The lines take the font set on the MultiLineLabel.
 */
public class MultiLineLabel extends Panel {
    public MultiLineLabel(String text) {
	setLayout(new GridLayout(0, 1));
	int start = 0;
	for (int end; (end = text.indexOf('\n', start)) != -1; start = end + 1)
	    add(new Label(text.substring(start, end)));
	add(new Label(text.substring(start)));
    }
}
