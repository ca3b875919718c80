package rcm.progress;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import rcm.awt.PopupDialog;

/**
 * Shows progress in a window: the label of the current part and a bar
 * for how much of it is done.  After the user cancels, the next
 * progress call throws CancelException.
 */
public class AWTProgressBar implements ProgressListener {
    Label label = new Label();
    Bar bar = new Bar();
    volatile boolean cancelled;

    /**
     * The label that shows what part of the task is under way.
     */
    public Label getLabel() {
	return label;
    }

    /**
     * Makes a dialog with the label, the bar and a Cancel button.
     */
    public Dialog makeDialog(Frame parent, String title, boolean modal) {
	Dialog dlg = new Dialog(parent, title, modal);
	dlg.setLayout(new BorderLayout());
	dlg.add(label, BorderLayout.NORTH);
	dlg.add(bar, BorderLayout.CENTER);
	Panel buttons = new Panel();
	buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
	Button cancel = new Button("Cancel");
	cancel.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		cancelled = true;
	    }
	});
	buttons.add(cancel);
	dlg.add(buttons, BorderLayout.SOUTH);
	dlg.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent event) {
		cancelled = true;
	    }
	});
	dlg.pack();
	PopupDialog.centerWindow(dlg, parent);
	return dlg;
    }

    public void startProgress(String text, int total) {
	checkCancelled();
	label.setText(text);
	bar.set(0, total);
    }

    public void addProgress(int amount) {
	checkCancelled();
	bar.set(bar.done + amount, bar.total);
    }

    public void doneProgress() {
	checkCancelled();
	bar.set(bar.total, bar.total);
    }

    void checkCancelled() {
	if (cancelled)
	    throw new CancelException();
    }

    /**
     * A bar filled in proportion to the work done.
     */
    static class Bar extends Canvas {
	int done;
	int total;

	void set(int done, int total) {
	    this.done = done;
	    this.total = total;
	    repaint();
	}

	public Dimension getPreferredSize() {
	    return new Dimension(300, 20);
	}

	public void paint(Graphics g) {
	    Dimension size = getSize();
	    int width = size.width - 1;
	    if (total > 0)
		width = (int) ((long) width * Math.min(done, total) / total);
	    g.setColor(Color.blue);
	    g.fillRect(0, 0, width, size.height - 1);
	    g.setColor(Color.black);
	    g.drawRect(0, 0, size.width - 1, size.height - 1);
	}
    }
}
