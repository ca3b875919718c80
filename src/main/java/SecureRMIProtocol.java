import javax.net.ssl.SSLContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteStub;
import java.rmi.server.UnicastRemoteObject;
import java.security.cert.Certificate;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import rcm.io.Line;

/**
 * Connect to a remote host using secure RMI.
 * Secure RMI uses SSL to encrypt data sent between
 * hosts.  Before the clipboard is handed over, client
 * and server exchange certificates and each side checks
 * the other's certificate against its trusted certificates.
 *
 * @see SSLEncryption
 */
public class SecureRMIProtocol extends RMIProtocol {

    /**
     * One and only instance.
     */
    static SecureRMIProtocol theInstance;

    /**
     * The Encryption support that provides
     * trusted certificates and SSLContexts.
     */
    SSLEncryption ssl;

    /**
     * The SSLContext used for outgoing connections.
     */
    SSLContext sslContext;

    /**
     * Return the protocol ID.
     */
    protected int getProtocolID() { return Locator.SECURE_RMI; }

    /**
     * Returns the one and only instance of this class.
     */
    static SecureRMIProtocol getInstance() {
        // Created lazily on first use. If construction fails, the error is reported and null is
        // returned. Each JVM builds its own instance, and that is where deserialized socket
        // factories get their SSL context.
        if (theInstance == null) {
            Global.debug("creating new SecureRMIProtocol!");
            try { theInstance = new SecureRMIProtocol(); }
            catch (Exception e) { Global.report(e); }
        }
        return theInstance;
    }

    /**
     * Opens a connection to the remote host using the
     * secure RMI protocol.
     */
    protected void makeRequest(Socket socket) throws Exception {
        // This is the client side of the handshake: a hello line, our certificate, a status line
        // from the server, then the server's certificate. The order must mirror handleConnection.
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();

        // say hello
        Line.writeLine(out, MetaProtocol.getProtocolHello(getProtocolID()));

        // send certificate for validation
        Certificate myCert = ssl.getMyCertificate();
        ssl.writeCertificate(out, myCert);

        // see if server accepted us
        String response = Line.readLine(in, MetaProtocol.MAXLINE);
        // Any reply not starting with "100", such as "202 not authorized", becomes an IOException
        // carrying that text.
        if (!response.startsWith("100"))
            throw new IOException(response);

        // authenticate the server
        Certificate cert = ssl.readCertificate(in);
        // The server is checked only after it has accepted us, and the client can still reject it.
        if (!ssl.isTrusted(cert, socket.getInetAddress(), true))
            throw new IOException("server not trusted");
    }

    /**
     * Handle the connection.
     * Assumes the protocol header has already been read.
     */
    public void handleConnection(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();

        // validate client
        Certificate cert = ssl.readCertificate(in);
        // A rejected client gets "202 not authorized" and no clipboard, and the exchange stops
        // there.
        if (!ssl.isTrusted(cert, socket.getInetAddress(), true)) {
            Line.writeLine(out, "202 not authorized");
            return;
        }
        Line.writeLine(out, "100 OK");

        // authenticate this server
        Certificate myCert = ssl.getMyCertificate();
        // Sent after "100 OK" so the client can verify the server before the clipboard is written.
        ssl.writeCertificate(out, myCert);

        // finish up
        writeClipboard(out);
    }

    /**
     * Make this object Remote.
     */
    protected RemoteStub export(Remote remote) throws RemoteException {
        Global.debug("securely exporting " + remote);
        // Port 0 lets RMI pick the port. The client factory is serialized with the stub, so remote
        // callers also connect through SSL.
        return (RemoteStub) UnicastRemoteObject.exportObject(remote, 0,
                                                new RMISSLClientSocketFactory(),
                                                new RMISSLServerSocketFactory());
    }

    /**
     * Subclass hook.  Used to make SecureRemoteFileList.
     */
    protected FileList exportFileList(FileList list) throws IOException {
        return new SecureRemoteFileList(list);
    }

    /**
     * Create a socket.
     */
    protected Socket createSocket(String host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().
                           createSocket(host, port);
        // The handshake is forced here so that certificate failures are thrown from createSocket
        // instead of on the first read or write.
        socket.setNeedClientAuth(true);
        Global.debug("starting handshake");
        socket.startHandshake();
        Global.debug("handshake complete");

        // trace the session parameters
        SSLSession session = socket.getSession();
        Global.debug("cipher suite = " + session.getCipherSuite());

        return socket;
    }

    /**
     * Create a server socket.
     */
    protected ServerSocket createServerSocket(int port) throws IOException {
        SSLServerSocket socket = (SSLServerSocket) sslContext.
                                 getServerSocketFactory().
                                 createServerSocket(port);
        // Clients that present no certificate are refused during the handshake.
        socket.setNeedClientAuth(true);
        return socket;
    }

    /**
     * Constructor.  Registers itself as the one and only instance.
     */
    public SecureRMIProtocol() throws Exception {
        // check properties
        if (!Encryption.isSupported())
            throw new RuntimeException("encryption not supported");

        // set the instance
        theInstance = this;

        // get SSL encryption instance
        ssl = (SSLEncryption) Encryption.getInstance();
        // Outgoing sockets and server sockets both use this one context.
        sslContext = ssl.makeSSLContext(false);
    }

    /**
     * SSL client socket factory.
     */
    static class RMISSLClientSocketFactory
        implements RMIClientSocketFactory, Serializable {
        public Socket createSocket(String host, int port) throws IOException {
            // Delegates to the singleton, so the serialized factory carries no state of its own.
            return SecureRMIProtocol.getInstance().createSocket(host, port);
        }
    }

    /**
     * SSL server socket factory.
     */
    static class RMISSLServerSocketFactory
        implements RMIServerSocketFactory, Serializable {
        public ServerSocket createServerSocket(int port) throws IOException {
            return SecureRMIProtocol.getInstance().createServerSocket(port);
        }
    }

}
