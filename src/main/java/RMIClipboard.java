import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface for remote clipboard.  Defines a single, flat, RMI interface.
 * All remote method calls are defined here.
 */
interface RMIClipboard extends Remote {
    // Basic clipboard methods
	Locator getLocator () throws RemoteException;
    String getMimeType () throws RemoteException;
    ConstantTransferable getContents () throws RemoteException;
    void setContents (RMIClipboard source, String mimeType, RemoteOwner owner) throws RemoteException;
    void setContents (ConstantTransferable contents) throws RemoteException;

    // Sync group methods
    void connect (RMIClipboard clipboard) throws RemoteException;
    void disconnect (RMIClipboard clipboard) throws RemoteException;
    void remove (RMIClipboard clipboard) throws RemoteException;
    
}
