import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.rmi.RemoteException;

/**
 * RMI Clipboard proxy class.
 * Implements java.awt.datatransfer.Clipboard interface for RMI clipboard.
 */
class RMIClipboardProxy extends Clipboard implements Closable, Removable, Locatable {
    RMIClipboard clipboard;
    RMIProtocol protocol;
    Locator locator;
    
	/**
	 * Returns a proxy for the contents of the remote clipboard.
	 */
	public Transferable getContents (Object requestor) {
		return new RMITransferableProxy (clipboard, null);
	}
	
	/**
	 * Calls setContents on remote clipboard.  If RemoteOwner does not contain the
	 * remote locator, or is not a RemoteOwner, notifies clipboard specified by locator,
	 * adding the local locator as last member of clipboard group.
	 */
	public void setContents (Transferable contents, ClipboardOwner owner) {
		try {
			if (contents instanceof ConstantTransferable) {
	    		// If contents is a ConstantTransferable, pass it back as a ConstantTransferable
				// See RMIClipboardImpl.setContents()
	    		Global.debug ("notifying " + locator);
				clipboard.setContents ((ConstantTransferable) contents);
				return;
	    	}
			RemoteOwner rowner;
			if (owner instanceof RemoteOwner) {
				rowner = (RemoteOwner) owner;
				// If we've been in the group, break the chain
				if (rowner.contains (locator)) {
					Global.debug ("skipping " + locator);
					return;
				}
				// notify remote, adding ourself to group
				rowner = new RemoteOwner (rowner, protocol.locator);
			} else {
				// start new group
				rowner = new RemoteOwner (protocol.locator);
			}
			Global.debug ("notifying " + locator);
			clipboard.setContents (protocol.remoteClipboard, Flavors.getMimeType (contents), rowner);
		} catch (RemoteException e) {
			Global.report (e);
            // drop the unreachable clipboard from the group
			protocol.syncClipboard.disconnect (this);
		}
	}
	
	/**
	 * Notifies remote that we've disconnected from group.
	 */
	public void close () {
		try {
    		Global.debug ("disconnecting from " + getName());
			clipboard.disconnect (protocol.remoteClipboard);
		} catch (RemoteException e) {
			Global.report (e);
		}
	}
	
	/**
	 * Notifies remote that it has been removed from group.
	 */
	public void remove () {
		try {
    		Global.debug ("removing from " + getName());
			clipboard.remove (protocol.remoteClipboard);
		} catch (RemoteException e) {
			Global.report (e);
		}
	}

	/**
	 * Name of Clipboard is human name of remote Locator
	 */
	public String getName () {
		return getLocator().getHumanName();
	}
	
	/**
	 * Locator of remote clipboard
	 */
	public Locator getLocator () {
		return locator;
	}
    
    /**
     * Compares RMIClipboardProxy objects.
     * Two RMIClipboardProxy objects are equal if they point to the
     * same clipboard.
     */
    public boolean equals (Object obj) {
        return obj instanceof RMIClipboardProxy
            && ((RMIClipboardProxy) obj).locator.equals (this.locator);
    }
	
	public RMIClipboardProxy (RMIClipboard clipboard, RMIProtocol protocol) throws RemoteException {
		super (null);
		this.clipboard = clipboard;
		this.protocol = protocol;
		this.locator = clipboard.getLocator();
	}

}
