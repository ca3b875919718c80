import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

/**
 * Implementation of RMIClipboard.
 */
class RMIClipboardImpl extends RemoteObject implements RMIClipboard {

	RMIProtocol protocol;
	
	/**
	 * @return local locator of clipboard we impersonate on the remote side
	 */
    public Locator getLocator () throws RemoteException {
    	return protocol.locator;
    }
    
	/**
	 * @return mime type of local clipboard contents
	 */
    public String getMimeType () throws RemoteException {
    	return Flavors.getMimeType (protocol.syncClipboard.getContents (protocol.locator));
    }
    
	/**
	 * @return local clipboard contents
	 */
    public ConstantTransferable getContents () throws RemoteException {
    	Transferable contents = protocol.syncClipboard.getContents (protocol.locator);
    	ConstantTransferable t;
    	if (contents instanceof ConstantTransferable) {
    		t = (ConstantTransferable) contents;
    	} else
    		t = new ConstantTransferable (contents);

    	// export file lists for non-local clients.  Contents are replaced only if
    	// exporting produced a different FileList object.
    	if (t.isDataFlavorSupported (Flavors.filesFlavor) && ! RMIProtocol.isClientLocalHost()) {
			try {
				FileList list = (FileList) contents.getTransferData (Flavors.filesFlavor);
				FileList remoteList = protocol.exportFileList (list);
				if (remoteList != list)
		    		t = new ConstantTransferable (remoteList);
			} catch (IOException e) {
				Global.report (e);
				// If something goes wrong, return original transferable unedited
			} catch (UnsupportedFlavorException e) {
                Global.report (e);
                // If something goes wrong, return original transferable unedited
            }
    	}
        return t;
    }
        
    /**
     * Sets contents of local clipboard.
     */
    public void setContents (RMIClipboard clipboard, String mimeType, RemoteOwner owner) throws RemoteException {
    	Transferable t = new RMITransferableProxy (clipboard, mimeType);
    	protocol.syncClipboard.setContents (t, owner);
    }
    
    /**
     * Sets contents of local clipboard to the given constant contents.
     */
	public void setContents (ConstantTransferable contents) throws RemoteException {
     	protocol.syncClipboard.setContents (contents, null);
	}
    
    /**
     * Connect a remote clipboard to this clipboard.
     * Allows clipboard to be added to sync clipboard.
     */
    public void connect (RMIClipboard clipboard) throws RemoteException {
		try {
			Clipboard c = new RMIClipboardProxy (clipboard, protocol);
			protocol.syncClipboard.add (c);
		} catch (Throwable e) {
			Global.report (e);
			throw new RemoteException (e.toString());
		}
   	}
    
    /**
     * Disconnects a remote clipboard from this clipboard.
     * Allows a clipboard to be removed from the sync clipboard.
     */
    public void disconnect (RMIClipboard clipboard) throws RemoteException {
		Clipboard c = new RMIClipboardProxy (clipboard, protocol);
		protocol.syncClipboard.disconnect (c);
    }
    
    /**
     * Removes a remote clipboard from the sync clipboard.
     */
    public void remove (RMIClipboard clipboard) throws RemoteException {
		Clipboard c = new RMIClipboardProxy (clipboard, protocol);
		protocol.syncClipboard.remove (c);
    }
    
	
	/**
	 * constructor
	 */
	public RMIClipboardImpl (RMIProtocol protocol) throws RemoteException {
		this .protocol = protocol;
 	}

}
