package rcm.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * GridBagConstraints for the usual kinds of component in a dialog, each
 * at the grid cell (x, y) and spanning width cells.
 */
public abstract class Constrain {
    /**
     * A label, a button or a checkbox: its own size, on the left of its cell.
     */
    public static GridBagConstraints labelLike(int x, int y) {
	return labelLike(x, y, 1);
    }

    public static GridBagConstraints labelLike(int x, int y, int width) {
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = x;
	c.gridy = y;
	c.gridwidth = width;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(2, 2, 2, 2);
	return c;
    }

    /**
     * A text field: as wide as the dialog lets it.
     */
    public static GridBagConstraints fieldLike(int x, int y) {
	return fieldLike(x, y, 1);
    }

    public static GridBagConstraints fieldLike(int x, int y, int width) {
	GridBagConstraints c = labelLike(x, y, width);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1.0;
	return c;
    }

    /**
     * A list or a text area: as wide and as high as the dialog lets it.
     */
    public static GridBagConstraints areaLike(int x, int y) {
	return areaLike(x, y, 1);
    }

    public static GridBagConstraints areaLike(int x, int y, int width) {
	GridBagConstraints c = fieldLike(x, y, width);
	c.fill = GridBagConstraints.BOTH;
	c.weighty = 1.0;
	return c;
    }

    /**
     * Adds component to container, whose layout is a GridBagLayout.
     */
    public static void add(Container container, Component component, GridBagConstraints constraints) {
	container.add(component, constraints);
    }
}
