import java.awt.datatransfer.Clipboard;
import java.net.Socket;

/**
 * Protocol interface.  Implemented by each transport protocol.
 */

public interface Protocol {
	
	/**
	 * Sets synchronized clipboard for this protocol.
	 * @param sclip synchronized clipboard
	 */
    public void setSynchronizedClipboard (SynchronizedClipboard sclip);
	/**
	 * Starts listening mode for this protocol, so incoming connections
	 * will be serviced until stopListening() is called.
	 */
    public void listen () throws Exception;

	/**
	 * Stops listening mode for this protocol.
	 */
	public void stopListening ();
	/**
	 * Called to handle a single incoming connection.  Reads and writes to socket.
	 */
	public void handleConnection (Socket socket) throws Exception;

	/**
	 * Joins remote clipboard on the other end of the locator
     */
    public void join (Locator locator) throws Exception;

    /**
     * Returns remote clipboard at locator
     */
    public Clipboard open (Locator locator) throws Exception;

}
