import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import com.fazecast.jSerialComm.SerialPort;

import rcm.io.Line;

/**
 * Serial port implementation of Protocol interface, for a handheld
 * device on a serial port (serial:&lt;port&gt;).  Each text goes over the
 * wire as its UTF-8 bytes followed by one zero byte.
 */
public class SerialProtocol implements Protocol {

    /**
     * synchronized clipboard for this protocol
     */
    SynchronizedClipboard syncClipboard;
    public void setSynchronizedClipboard (SynchronizedClipboard sclip) {
        syncClipboard = sclip;
    }

    /**
     * A serial port has nothing to listen for.
     */
    public void listen () throws Exception {
    }

    public void stopListening () {
    }

    /**
     * Answers a socket as MetaProtocol answers an unsupported protocol.
     */
    public void handleConnection (Socket socket) throws Exception {
        Line.writeLine (socket.getOutputStream(), "201 protocol not supported");
    }

    /**
     * Opens the device's port and adds its clipboard to the group.  Each
     * text the device sends becomes the group's contents.
     */
    public void join (Locator locator) throws Exception {
        syncClipboard.add (new SerialClipboard (locator, syncClipboard));
    }

    /**
     * Opens the device's port and returns its clipboard.
     */
    public Clipboard open (Locator locator) throws Exception {
        return new SerialClipboard (locator, null);
    }

    /**
     * The clipboard of the device on a serial port.  Its contents are
     * the last text the device sent.  As the owner of that text in the
     * group, it keeps the text from being sent back to the device.
     */
    static class SerialClipboard extends Clipboard
        implements ClipboardOwner, Closable, Removable, Locatable {
        Locator locator;
        SerialPort port;
        OutputStream out;
        /**
         * the group the device's texts go to, or null
         */
        SynchronizedClipboard group;
        volatile boolean closed;

        /**
         * Sends the text of the contents to the device, unless the device
         * sent it.
         */
        public void setContents (Transferable contents, ClipboardOwner owner) {
            if (owner == this || ! contents.isDataFlavorSupported (DataFlavor.stringFlavor))
                return;
            try {
                String text = (String) contents.getTransferData (DataFlavor.stringFlavor);
                synchronized (out) {
                    out.write (text.getBytes ("UTF-8"));
                    out.write (0);
                    out.flush ();
                }
            } catch (Exception e) {
                Global.report (e);
            }
        }

        /**
         * Reads the texts the device sends until the port closes.
         */
        void read () {
            try {
                InputStream in = port.getInputStream ();
                ByteArrayOutputStream text = new ByteArrayOutputStream ();
                for (int c; (c = in.read ()) != -1; ) {
                    if (c != 0) {
                        text.write (c);
                        continue;
                    }
                    Transferable t = new ConstantTransferable (text.toString ("UTF-8"));
                    text.reset ();
                    synchronized (this) {
                        contents = t;
                    }
                    if (group != null)
                        group.setContents (t, this);
                }
            } catch (IOException e) {
                Global.report (e);
            }
            Global.debug (getName () + " closed");
            // the device went away: the member stays in the group, disconnected
            if (! closed) {
                port.closePort ();
                if (group != null)
                    group.disconnect (this);
            }
        }

        public void lostOwnership (Clipboard clipboard, Transferable contents) {
        }

        /**
         * Closes the port.
         */
        public void close () {
            closed = true;
            port.closePort ();
        }

        /**
         * Closes the port.
         */
        public void remove () {
            close ();
        }

        public Locator getLocator () {
            return locator;
        }

        SerialClipboard (Locator locator, SynchronizedClipboard group) throws IOException {
            super (locator.getHumanName ());
            this.locator = locator;
            this.group = group;
            port = SerialPort.getCommPort (locator.getHostName ());
            if (! port.openPort ())
                throw new IOException ("can't open serial port " + locator.getHostName ());
            port.setComPortTimeouts (SerialPort.TIMEOUT_READ_BLOCKING, 0, 0);
            out = port.getOutputStream ();
            Thread reader = new Thread () {
                public void run () {
                    read ();
                }
            };
            reader.setDaemon (true);
            reader.start ();
        }
    }
}
