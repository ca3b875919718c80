import java.awt.datatransfer.Clipboard;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import rcm.io.Line;

/**
 * Wrapper class to handle multiple protocols.
 * Combines multiple protocols into a single "meta-protocol."
 */
public class MetaProtocol implements Protocol {
	static String[] protocolClasses = { "SecureRMIProtocol", "RMIProtocol", "SerialProtocol" };
	static String[] protocolHello = { "RCLIP/RMI-SSL 3.0", "RCLIP/RMI 3.0", "*** serial port ***"  };
	public static final int MAXLINE = 100;
	
	/**
	 * synchronized clipboard for this protocol
	 */
    SynchronizedClipboard syncClipboard;
    public void setSynchronizedClipboard (SynchronizedClipboard sclip) {
    	syncClipboard = sclip;
    	for (int i=0; i < protocols.length; i++) {
    		Protocol p = protocols[i];
    		if (p != null)
    			p.setSynchronizedClipboard (sclip);
    	}
    }

	/**
	 * listen thread
	 */
    ListenThread listenThread;
    Protocol[] protocols = new Protocol[protocolClasses.length];

//
//	Listen-related methods
//

	/**
	 * Starts listening mode for this protocol.  Creates a separate thread, so
	 * incoming connections will be serviced until stopListening() is called.
	 */
	public void listen () throws Exception {
        if (Encryption.isSupported ())
            getProtocol (Locator.SECURE_RMI).listen ();
        if ( ! Encryption.isRequired() || ! Encryption.isRequiredLocally() || ! Encryption.isSupported())
            getProtocol (Locator.RMI).listen ();
        if (Serial.isSupported ())
            getProtocol (Locator.SERIAL).listen ();

		int port = Global.getLocalPort();
		ServerSocket serverSocket = new ServerSocket (port);
		listenThread = new ListenThread (this, serverSocket);
		listenThread.start();

		Global.debug ("now listening at port " + port);
	}
	
	/**
	 * Stops listening mode for this protocol.
	 */
	public void stopListening () {
		if (listenThread != null) {
			Global.debug ("stopping listen thread");
			Thread t = listenThread;
			listenThread = null;
			t.interrupt();
		}
        getProtocol (Locator.RMI).stopListening ();
        if (Encryption.isSupported ())
            getProtocol (Locator.SECURE_RMI).stopListening ();
        if (Serial.isSupported ())
            getProtocol (Locator.SERIAL).stopListening ();
	}
	
	/**
	 * Listen thread.
	 * Listens for connections and handles requests.  Once a connection is accepted,
	 * a new ServiceThread is created.  The listen thread returns to listening mode
	 * immediately, while the service thread services the new connection.
	 */
	static class ListenThread extends Thread {
	    MetaProtocol metaProtocol;
		ServerSocket serverSocket;
		
		public void run () {
			try {
				serverSocket.setSoTimeout (5000);
			} catch (IOException e) {
				Global.report (e);
			}
			while (metaProtocol.listenThread == Thread.currentThread()) {
				Socket socket = null;
				try {
					socket = serverSocket.accept ();
					new ServiceThread (metaProtocol, socket) .start ();
				} catch (IOException e) {
				    // on timeout, test for boolean
				}
			}
			try {
				serverSocket.close ();
			} catch (IOException e) {}
			Global.debug ("old listening thread stopped");
		}
		public ListenThread (MetaProtocol mp, ServerSocket serverSocket) {
		    metaProtocol = mp;
			this .serverSocket = serverSocket;
		}
	}
	
	/**
	 * Service thread.
	 * Created by listen thread.  Reads and responds to a single request.
	 */
	static class ServiceThread extends Thread {
	    MetaProtocol metaProtocol;
		Socket socket;
		public void run () {
			try {
				metaProtocol.handleConnection (socket);
			} catch (Exception e) {
				Global.report (e);
			}
			try {
				socket.close ();
			} catch (IOException e) {}
		}
		public ServiceThread (MetaProtocol mp, Socket socket) {
		    metaProtocol = mp;
			this .socket = socket;
		}
	}
	
	/**
	 * Called by service thread to handle a single connection.
	 * Reads the protocol hello line and hands the connection to the matching protocol.
	 */
	public void handleConnection (Socket socket) throws Exception {
	    String hello = Line.readLine (socket.getInputStream(), MAXLINE);
	    int i;
		for (i=0; i < protocols.length; i++) {
            if (! protocolHello[i].equals (hello))
                continue;
		    if (protocols[i] == null)
		        break;
		    protocols[i].handleConnection (socket);
		    return;
		}
		Line.writeLine (socket.getOutputStream(), "201 protocol not supported");
	}

//
//	Protocol methods
//
	
	public void join (Locator locator) throws Exception {
		getProtocol(locator) .join (locator);
	}
	public Clipboard open (Locator locator) throws Exception {
		return getProtocol(locator) .open (locator);
	}
	public Protocol getProtocol (Locator locator) {
	    return getProtocol (locator.getProtocol());
	}
	public Protocol getProtocol (int protocolIndex) {
	    Protocol protocol = protocols[protocolIndex];
	    if (protocol != null)
	        return protocol;
	    String className = protocolClasses[protocolIndex];
	    try {
            protocol = (Protocol) Class.forName (className).newInstance ();
        } catch (Throwable e) {
            Global.report (e);
            throw new RuntimeException (e.toString());
        }
	    if (syncClipboard != null)
            protocol.setSynchronizedClipboard (syncClipboard);
	    protocols[protocolIndex] = protocol;
	    return protocol;
	}
	
	public static String getProtocolHello (int protocolIndex) {
		return protocolHello [protocolIndex];
	}
	
}
