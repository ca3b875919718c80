import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This machine's member of a clipboard group.  A SynchronizedClipboard
 * holds the group's contents and the other members of the group (remote
 * clipboards, devices, or DisconnectedClipboards for members out of
 * reach), and hands every change of its contents on to them.
 */
public class SynchronizedClipboard extends Clipboard {

    /**
     * The owner of contents that came from this machine's system clipboard.
     */
    public static final ClipboardOwner SYSTEM_OWNER = new ClipboardOwner() {
	public void lostOwnership(Clipboard clipboard, Transferable contents) {}
    };

    /**
     * The config property that holds the saved group, its locators
     * separated by spaces.
     */
    static final String GROUP_PROPERTY = "Group";

    /**
     * The other members of the group.
     */
    Vector members = new Vector();

    Locator locator;
    Protocol protocol;

    public SynchronizedClipboard() {
	super("Remote Clip");
	// empty until the first copy: no flavors
	contents = new ConstantTransferable((Object) null);
    }

    public void setLocator(Locator locator) {
	this.locator = locator;
    }

    public void setProtocol(Protocol protocol) {
	this.protocol = protocol;
    }

    /**
     * This machine's name, from its locator.
     */
    public String getName() {
	return (locator != null) ? locator.getHumanName() : super.getName();
    }

    /**
     * Makes t the group's contents and hands it to every member of the
     * group.  No lock is held while members are called, since a remote
     * member calls back for the data.
     */
    public void setContents(Transferable t, ClipboardOwner owner) {
	synchronized (this) {
	    contents = t;
	    this.owner = owner;
	}
	String mimeType = Flavors.getMimeType(t);
	Global.debug("clipboard contents are now " + mimeType + ", owner " + owner);
	Global.getUI().setMimeType(mimeType);
	if (owner != SYSTEM_OWNER)
	    acquireSystemClipboard(mimeType);

	// A ConstantTransferable would be pushed on by each member unchecked;
	// wrapped, it goes round the group once.
	Transferable change = (t instanceof ConstantTransferable) ? syncClipboardContents : t;
	Clipboard[] clipboards = getClipboards();
	for (int i = 0; i < clipboards.length; i++)
	    clipboards[i].setContents(change, owner);
    }

    /**
     * Puts the group's contents on this machine's system clipboard.
     * Called on every change that did not come from the system clipboard.
     */
    protected void acquireSystemClipboard(String mimeType) {
    }

    /**
     * Joins the clipboard at locator.  On failure the locator stays in
     * the group as a DisconnectedClipboard, so it can be reconnected.
     */
    public void add(Locator loc) {
	Global.getUI().reportStatus("Connecting to " + loc.getHumanName() + "...");
	try {
	    protocol.join(loc);
	    // a joined member comes back under its own locator
	    int i = indexOf(loc);
	    if (i != -1 && members.elementAt(i) instanceof DisconnectedClipboard)
		members.removeElementAt(i);
	    Global.getUI().reportStatus("Connected to " + loc.getHumanName() + ".");
	} catch (Throwable e) {
	    Global.report(e);
	    add(new DisconnectedClipboard(loc));
	    Global.getUI().reportStatus("Can't connect to " + loc.getHumanName() + ": " + e);
	}
	changed();
    }

    /**
     * Adds a member to the group, replacing the member with an equal locator.
     */
    public void add(Clipboard c) {
	synchronized (this) {
	    int i = indexOf(getLocator(c));
	    if (i != -1)
		members.setElementAt(c, i);
	    else
		members.addElement(c);
	}
	Global.getUI().reportStatus("Added " + c.getName() + ".");
	changed();
    }

    /**
     * Drops a member from the group and, if it was one, tells it.
     */
    public void remove(Clipboard c) {
	Clipboard member = null;
	synchronized (this) {
	    int i = indexOf(c);
	    if (i != -1) {
		member = (Clipboard) members.elementAt(i);
		members.removeElementAt(i);
	    }
	}
	if (member instanceof Removable)
	    ((Removable) member).remove();
	Global.getUI().reportStatus("Removed " + c.getName() + ".");
	changed();
    }

    /**
     * Marks a member as out of reach: it stays in the group, under its
     * locator, as a DisconnectedClipboard.
     */
    public void disconnect(Clipboard c) {
	synchronized (this) {
	    int i = indexOf(c);
	    if (i == -1)
		return;
	    members.setElementAt(new DisconnectedClipboard(getLocator(c)), i);
	}
	Global.getUI().reportStatus(c.getName() + " disconnected.");
	Global.getUI().groupChanged();
    }

    /**
     * Tells every member that this machine leaves the group.
     */
    public void close() {
	Clipboard[] clipboards = getClipboards();
	for (int i = 0; i < clipboards.length; i++)
	    if (clipboards[i] instanceof Closable)
		((Closable) clipboards[i]).close();
    }

    public synchronized Clipboard[] getClipboards() {
	Clipboard[] result = new Clipboard[members.size()];
	members.copyInto(result);
	return result;
    }

    public Enumeration clipboards() {
	return ((Vector) members.clone()).elements();
    }

    /**
     * The locators of the members, in the order of getClipboards(); null
     * for a member that is not Locatable.
     */
    public Locator[] getLocators() {
	Clipboard[] clipboards = getClipboards();
	Locator[] result = new Locator[clipboards.length];
	for (int i = 0; i < clipboards.length; i++)
	    result[i] = getLocator(clipboards[i]);
	return result;
    }

    /**
     * Joins the group saved in the config.
     */
    public void restoreGroup() {
	String group = Global.getConfig().getProperty(GROUP_PROPERTY, "");
	for (StringTokenizer st = new StringTokenizer(group); st.hasMoreTokens(); )
	    add(new Locator(st.nextToken()));
    }

    /**
     * Saves the group and tells the UI.
     */
    void changed() {
	StringBuffer group = new StringBuffer();
	Locator[] locators = getLocators();
	for (int i = 0; i < locators.length; i++)
	    if (locators[i] != null)
		group.append(locators[i]).append(' ');
	Global.getConfig().put(GROUP_PROPERTY, group.toString().trim());
	Global.getConfig().save();
	Global.getUI().groupChanged();
    }

    static Locator getLocator(Clipboard c) {
	return (c instanceof Locatable) ? ((Locatable) c).getLocator() : null;
    }

    /**
     * The index of the member c, or of the member with c's locator; -1 if none.
     */
    synchronized int indexOf(Clipboard c) {
	int i = members.indexOf(c);
	return (i != -1) ? i : indexOf(getLocator(c));
    }

    synchronized int indexOf(Locator loc) {
	if (loc != null)
	    for (int i = 0; i < members.size(); i++)
		if (loc.equals(getLocator((Clipboard) members.elementAt(i))))
		    return i;
	return -1;
    }

    /**
     * Forwards to this clipboard's current contents, so the system clipboard sees whatever it
     * holds at read time.
     */
    Transferable syncClipboardContents = new Transferable() {
	public Object getTransferData(DataFlavor flavor)
	    throws UnsupportedFlavorException, IOException
	{
	    return getContents(null).getTransferData(flavor);
	}
	public DataFlavor[] getTransferDataFlavors() {
	    return getContents(null).getTransferDataFlavors();
	}
	public boolean isDataFlavorSupported(DataFlavor flavor) {
	    return getContents(null).isDataFlavorSupported(flavor);
	}
    };

    /**
     * A member of the group that is out of reach, kept under its locator.
     */
    public static class DisconnectedClipboard extends Clipboard implements Locatable {
	Locator locator;

	public DisconnectedClipboard(Locator locator) {
	    super(locator.getHumanName() + " (disconnected)");
	    this.locator = locator;
	}

	public Locator getLocator() {
	    return locator;
	}

	/**
	 * A member out of reach takes no changes.
	 */
	public void setContents(Transferable contents, ClipboardOwner owner) {
	}
    }
}
