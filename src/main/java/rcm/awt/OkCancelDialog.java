package rcm.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal dialog with a pane for its controls above an OK and a Cancel
 * button.  Subclasses fill getControlsPane() and override ok() and
 * cancel(), calling super.ok() or super.cancel() first.
 */
public class OkCancelDialog extends Dialog {
    Panel controls = new Panel();

    public OkCancelDialog(Frame frame, String title) {
	super(frame, title, true);
	setLayout(new BorderLayout());
	add(controls, BorderLayout.CENTER);

	Panel buttons = new Panel();
	buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
	Button okButton = new Button("OK");
	okButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		ok();
	    }
	});
	buttons.add(okButton);
	Button cancelButton = new Button("Cancel");
	cancelButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		cancel();
	    }
	});
	buttons.add(cancelButton);
	add(buttons, BorderLayout.SOUTH);

	// Closing the window is the same as Cancel
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent event) {
		cancel();
	    }
	});
    }

    /**
     * The pane that subclasses put their controls in.
     */
    public Panel getControlsPane() {
	return controls;
    }

    /**
     * Closes the dialog.
     */
    public void ok() {
	dispose();
    }

    /**
     * Closes the dialog.
     */
    public void cancel() {
	dispose();
    }
}
