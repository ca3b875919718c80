import java.awt.datatransfer.Clipboard;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.RemoteStub;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

import rcm.io.Line;

/**
 * RMI implementation of Protocol interface.
 */
public class RMIProtocol implements Protocol {
    
    /**
     * synchronized clipboard for this protocol
     */
    SynchronizedClipboard syncClipboard;
    public void setSynchronizedClipboard (SynchronizedClipboard sclip) {
        syncClipboard = sclip;
    }

    /**
     * local locator
     */
    Locator locator;
    
    /**
     * Clipboard exported on remote side.  Implemented by a local RMIClipboardImpl
     * object impersonating the local clipboard.  Presented to a remote clipboard as
     * a way to registering for callbacks.
     */
    RMIClipboard remoteClipboard;
    /**
     * Stub for remoteClipboard.
     */
    RemoteStub remoteClipboardStub;

    /**
     * listen thread
     */
    volatile Thread listenThread;
    /**
     * Listen socket
     */
    ServerSocket serverSocket;
    
    /**
     * Identifies protocol in locators.
     * Must match with MetaProtocol.protocolClasses.
     */
    protected int getProtocolID () {
        return Locator.RMI;
    }

//
//  Listen-related methods
//

    /**
     * Starts listening mode for this protocol.  Sets the local locator and
     * exports the local clipboard the first time it is called.
     */
    public void listen () throws Exception {
        locator = new Locator (getProtocolID(), Global.getLocalHost(), Global.getLocalPort());
        if (remoteClipboard == null) {
            remoteClipboard = new RMIClipboardImpl (this);
            remoteClipboardStub = export (remoteClipboard);
            Global.debug ("exported clipboard as " + remoteClipboardStub);
        }
    }

    /**
     * Exports object as remote.  Protected, so subclass can modify.
     */
    protected RemoteStub export (Remote remote) throws RemoteException {
        return UnicastRemoteObject.exportObject (remote);
    }
    
	/**
	 * Exports file list by constructing a RemoteFileList object mapped to existing file list.
	 * @see RemoteFileList
	 */
    protected FileList exportFileList (FileList list) throws IOException {
        return new RemoteFileList (list);
    }

    /**
     * Stops listening mode for this protocol.
     */
    public void stopListening () {
    }
    
    /**
     * Handles connection to remoteClipboard stub.
     */
    public void handleConnection (Socket socket) throws Exception {
        OutputStream out = socket.getOutputStream();
        if (! authorize (socket.getInetAddress())) {
            Line.writeLine (out, "202 not authorized");
            return;
        }
        Line.writeLine (out, "100 OK");
        writeClipboard (out);
    }
    
    /**
     * Checks that connecting host is authorized to connect.
     * Checks that connecting host is already in group, then prompts for permission to connect.
     * Does not check certificates.
     */
    protected boolean authorize (InetAddress addr) {
        // automatically grant access to myself
        if (Global.isLocalHost (addr))
            return ! Encryption.isRequiredLocally();
        // refuse unencrypted connections when encryption is required
    	if (Encryption.isRequired())
    		return false;
        String hostname = addr.getHostName();
        Global.debug ("checking for authorization for " + addr + ", resolved hostname = " + hostname);
        // check for authorization
        Locator[] group = syncClipboard.getLocators();
        for (int i=0; i < group.length; i++) {
            try {
                if (group[i].getAddress().equals (addr))
                    return true;
            } catch (IOException e) {
            }
        }
        UI ui = Global.getUI();
        String msg =
            hostname + " is trying to make an unencrypted connection"
            + " to your clipboard.\n"
            + "Do you want to allow this access?";
        if (ui.authorize (msg))
            return true;

        ui.reportStatus ("Refused connection from " + hostname);
        return false;
    }
    
    /**
     * Writes remote clipboard stub to stream.
     */
    protected void writeClipboard (OutputStream out) throws Exception {
        ObjectOutputStream objout = new ObjectOutputStream (out);
        objout.writeObject (remoteClipboardStub);
        objout.flush();
    }

//
//  Client-related methods
//

    /**
     * Returns stub object for remote clipboard.
     * Called during connection, before local clipboard object created.
     */
    protected RMIClipboard getClipboard (Locator remote) throws Exception {
        String host = remote.getAddress().getHostAddress();
        int port = remote.getPort();
        Global.debug ("opening socket to " + remote);
        Socket socket = new Socket (host, port);
        try {
            makeRequest (socket);
            return readClipboard (socket);
        } finally {
            socket.close();
        }
    }
        
    /**
     * Verifies connection has been established.
     * Subclass can make its request here also.
     */
    protected void makeRequest (Socket socket) throws Exception {
        // Write protocol hello to verify connection
        Line.writeLine (socket.getOutputStream(), MetaProtocol.getProtocolHello (getProtocolID()));
        // Read response
        String response = Line.readLine (socket.getInputStream(), MetaProtocol.MAXLINE);
        if (! response.startsWith ("100"))
            throw new IOException (response);
    }
    
    /**
     * The classes a remote clipboard stub is made of: the stub and, for
     * rmis:, its SSL socket factory.  Any other class is refused before
     * it is built.
     */
    static final ObjectInputFilter stubFilter = ObjectInputFilter.Config.createFilter (
        "RMIClipboardImpl_Stub;java.rmi.server.RemoteStub;java.rmi.server.RemoteObject;"
        + "SecureRMIProtocol$RMISSLClientSocketFactory;!*");

    /**
     * Reads stub object for remote clipboard.
     */
    protected RMIClipboard readClipboard (Socket socket) throws Exception {
        ObjectInputStream in = new ObjectInputStream (socket.getInputStream());
        in.setObjectInputFilter (stubFilter);
        try {
            Global.debug ("reading stub");
            RMIClipboard clipboard = (RMIClipboard) in.readObject();
            Global.debug ("stub = " + clipboard);
            return clipboard;
        } catch (Exception e) {
            Global.report (e);
            throw e;
        }
    }
    
    /**
     * Opens connection to remote clipboard.
     */
    public Clipboard open (Locator remote) throws Exception {
        RMIClipboard clipboard = getClipboard (remote);
        return new RMIClipboardProxy (clipboard, this);
    }
    
    /**
     * Opens connection to remote clipboard and connects both clipboards
     * to each other.
     */
    public void join (Locator remote) throws Exception {
        try {
            RMIClipboard rc = getClipboard (remote);
            Global.debug ("clipboard = " + rc);
            rc.connect (remoteClipboard);
            remoteClipboard.connect (rc);
        } catch (RemoteException e) {
            if (e.detail != null) {
                Global.report (e);
                throw (Exception) e.detail;
            }
            throw e;
        }
    }
    
    /**
     * Determines if this is a request from the local host.  Call only when serving requests.
     * Used for optimization hacks.
     */
    static boolean isClientLocalHost () {
        String clientHostname;
        try {
            clientHostname = RemoteServer.getClientHost();
        } catch (ServerNotActiveException e) {
            Global.report (e);
            throw new RuntimeException (e.toString());
        }
        InetAddress clientAddr;
        try {
            clientAddr = InetAddress.getByName (clientHostname);
        } catch (UnknownHostException e) {
            Global.report (e);
            clientAddr = null;
        }
        return Global.isLocalHost(clientAddr);
    }

//
//  Constructor
//

    public RMIProtocol () throws Exception {
        if (Global.getDebug().isEnabled())
            RemoteServer.setLog (System.err);
    }
}
