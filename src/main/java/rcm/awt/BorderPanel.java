package rcm.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel that keeps an empty margin around the one component it holds.
 */
public class BorderPanel extends Panel {
    Insets insets;

    BorderPanel(int border) {
	insets = new Insets(border, border, border, border);
	setLayout(new BorderLayout());
    }

    public Insets getInsets() {
	return insets;
    }

    /**
     * Returns the component inside a panel with a margin of border pixels
     * on every side.
     */
    public static Component wrap(Component component, int border) {
	BorderPanel panel = new BorderPanel(border);
	panel.add(component, BorderLayout.CENTER);
	return panel;
    }
}
