package rcm.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A message with up to three buttons.  The answer is the index of the
 * button pressed, or -1 if the dialog was closed otherwise.  While the
 * dialog shows, run() runs in a thread of its own, and may close the
 * dialog with setAnswer().
 */
public abstract class RunnableDialog extends Dialog implements Runnable {
    int answer = -1;

    /**
     * @param icon not shown
     * @param button1 the label of button 0; button2 and button3 may be null for fewer buttons
     */
    public RunnableDialog(Frame frame, String title, boolean modal, String message, Image icon,
			  String button1, String button2, String button3) {
	super(frame, title, modal);
	setLayout(new BorderLayout());
	add(BorderPanel.wrap(new MultiLineLabel(message), 10), BorderLayout.CENTER);

	Panel buttons = new Panel();
	buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
	String[] labels = { button1, button2, button3 };
	for (int i = 0; i < labels.length; i++) {
	    if (labels[i] == null)
		continue;
	    final int n = i;
	    Button button = new Button(labels[i]);
	    button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    setAnswer(n);
		}
	    });
	    buttons.add(button);
	}
	add(buttons, BorderLayout.SOUTH);

	addWindowListener(new WindowAdapter() {
	    public void windowOpened(WindowEvent event) {
		Thread t = new Thread(RunnableDialog.this);
		t.setDaemon(true);
		t.start();
	    }
	    public void windowClosing(WindowEvent event) {
		dispose();
	    }
	});
	pack();
	PopupDialog.centerWindow(this, frame);
    }

    /**
     * Closes the dialog with answer n, unless it is already closed.
     */
    public void setAnswer(int n) {
	if (isDisplayable()) {
	    answer = n;
	    dispose();
	}
    }

    public int getAnswer() {
	return answer;
    }
}
