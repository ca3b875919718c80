import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A RemoteFileList whose files travel over SSL sockets.
 * The sockets come from SecureRMIProtocol's one instance in each
 * process, so this object keeps no state of its own: the superclass
 * constructor opens the server socket before subclass fields are set,
 * and the list is serialized to the hosts that fetch the files.
 *
 * @see SecureRMIProtocol#exportFileList
 */
public class SecureRemoteFileList extends RemoteFileList {

    /**
     * Kept fixed, like RemoteFileList's, for lists serialized by other peers.
     */
    static final long serialVersionUID = 3914460572126394385L;

    protected Socket createSocket(String host, int port) throws IOException {
        return SecureRMIProtocol.getInstance().createSocket(host, port);
    }

    protected ServerSocket createServerSocket(int port) throws IOException {
        return SecureRMIProtocol.getInstance().createServerSocket(port);
    }

    public SecureRemoteFileList(FileList fl) throws IOException {
        super(fl);
    }
}
