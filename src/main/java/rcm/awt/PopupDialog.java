package rcm.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.io.File;

/**
 * Message boxes and file choosers.
 */
public abstract class PopupDialog {
    /**
     * The directory file choosers open in when given no other; it
     * follows the last directory chosen.
     */
    public static String currentDirectory;

    /**
     * Shows message in a modal box with an OK button, and returns when
     * the box is closed.
     */
    public static void warn(Frame parent, String title, String message) {
	new RunnableDialog(parent, title, true, message, null, "OK", null, null) {
	    public void run() {
	    }
	}.show();
    }

    /**
     * Asks for a file, starting at defaultFilename (or in currentDirectory
     * if it names no directory).
     * @param load true to choose a file to read, false a file to write
     * @return the path of the file chosen, or null if cancelled
     */
    public static String askFilename(Frame parent, String title, String defaultFilename, boolean load) {
	FileDialog fd = ask(parent, title, defaultFilename, load);
	return (fd == null) ? null : new File(fd.getDirectory(), fd.getFile()).toString();
    }

    /**
     * Asks for a directory, starting in the directory of defaultFilename,
     * a file inside it.
     * @return the directory of the file chosen, or null if cancelled
     */
    public static String askDirectory(Frame parent, String title, String defaultFilename, boolean load) {
	FileDialog fd = ask(parent, title, defaultFilename, load);
	return (fd == null) ? null : new File(fd.getDirectory()).toString();
    }

    static FileDialog ask(Frame parent, String title, String defaultFilename, boolean load) {
	FileDialog fd = new FileDialog(parent, title, load ? FileDialog.LOAD : FileDialog.SAVE);
	File f = new File(defaultFilename);
	fd.setDirectory((f.getParent() != null) ? f.getParent() : currentDirectory);
	fd.setFile(f.getName());
	fd.show();
	if (fd.getFile() == null)
	    return null;
	currentDirectory = fd.getDirectory();
	return fd;
    }

    /**
     * Moves window to the middle of parent, or of the screen if parent
     * is not showing.
     */
    public static void centerWindow(Window window, Component parent) {
	Dimension size = window.getSize();
	Point origin;
	Dimension area;
	if (parent != null && parent.isShowing()) {
	    origin = parent.getLocationOnScreen();
	    area = parent.getSize();
	} else {
	    origin = new Point(0, 0);
	    area = window.getToolkit().getScreenSize();
	}
	window.setLocation(Math.max(0, origin.x + (area.width - size.width) / 2),
			   Math.max(0, origin.y + (area.height - size.height) / 2));
    }
}
