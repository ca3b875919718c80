/*
 * Keeps a synchronized clipboard in step with the system clipboard by holding ownership of it.
 * Each time this object sets the system contents, it raises the acquiring flag so that the
 * ownership callback this causes is ignored. When another program takes the clipboard,
 * lostOwnership posts an event to a hidden button. That button's listener later runs
 * reallyLostOwnership on the event queue, which publishes the system contents and seizes ownership
 * again. systemClipboardContents is a live view that reads the system clipboard on demand.
 */
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * A SynchronizedClipboard backed by the system clipboard.
 */
public class JavaClipboard
    extends SynchronizedClipboard
    implements ClipboardOwner
{
    /**
     * True only while this object itself is setting the system clipboard.
     */
    protected boolean acquiring = false;

    protected Transferable seizeSystemClipboard() {
	Global.debug("seizing ownership of system clipboard");
	Clipboard systemClipboard = getSystemClipboard();
	Transferable contents = systemClipboard.getContents(null);
	try {
	    acquiring = true;
	    // Putting back the same contents changes only the owner, so the next copy by another
	    // program triggers lostOwnership.
	    systemClipboard.setContents(contents, this);
	} finally {
	    acquiring = false;
	}
	return contents;
    }

    protected void acquireSystemClipboard(String mimeType) {
	Global.debug("putting remote contents on system clipboard");
	try {
	    acquiring = true;
	    getSystemClipboard().setContents(syncClipboardContents, this);
	} finally {
	    acquiring = false;
	}
    }

    static Clipboard getSystemClipboard() {
	return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /**
     * Losses that happen while acquiring is set come from this object's own setContents calls and
     * are not treated as a new copy.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
	if (!acquiring) {
	    Global.debug("losing ownership of system clipboard");
	    // Defer handling to the event queue
	    postActionEvent(delayButton);
	}
    }

    public void reallyLostOwnership() {
	Global.debug("lost ownership of system clipboard");
	// The system clipboard becomes the contents of this synchronized clipboard, with SYSTEM_OWNER
	// as owner. Seizing it again, whether or not a member read it, lets the next copy be noticed.
	setContents(systemClipboardContents, SYSTEM_OWNER);
	seizeSystemClipboard();
    }

    void postActionEvent(Component c) {
	AWTEvent event = new ActionEvent(c, ActionEvent.ACTION_PERFORMED, null);
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	EventQueue queue = toolkit.getSystemEventQueue();
	queue.postEvent(event);
    }

    Button delayButton;

    Transferable systemClipboardContents = new Transferable() {
	// Shared by all three methods below: a call that reenters any of them before the outer call
	// returns throws instead of looping.
	boolean recursed = false;

	void enter() {
	    if (recursed)
		throw new RuntimeException("infinite recursion");
	    recursed = true;
	}

	void leave() {
	    recursed = false;
	}

	public Object getTransferData(DataFlavor flavor)
	    throws UnsupportedFlavorException, IOException
	{
	    try {
		enter();
		// Reading data seizes ownership first, then reads from the contents that were current at
		// that moment.
		return seizeSystemClipboard().getTransferData(flavor);
	    } finally {
		leave();
	    }
	}
	public DataFlavor[] getTransferDataFlavors() {
	    try {
		enter();
		Transferable t = getSystemClipboard().getContents(null);
		Global.debug("system clipboard is " + t);
		return t.getTransferDataFlavors();
	    } finally {
		leave();
	    }
	}
	public boolean isDataFlavorSupported(DataFlavor flavor) {
	    try {
		enter();
		return getSystemClipboard().getContents(null).isDataFlavorSupported(flavor);
	    } finally {
		leave();
	    }
	}
    };

    public JavaClipboard() {
	delayButton = new Button("");
	delayButton.setVisible(false);
	delayButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		reallyLostOwnership();
	    }
	});
	// Runs after the button and its listener exist, so an ownership loss during startup already
	// has a handler.
	seizeSystemClipboard();
    }
}
