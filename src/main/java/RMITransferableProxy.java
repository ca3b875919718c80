/*
 * Presents a remote clipboard's contents as a local Transferable, so callers use the ordinary
 * flavor API while each data request goes to an RMIClipboard. The MIME type and locator are
 * fetched from the remote side on first use and cached in fields; the constructor can preset the
 * MIME type so that first fetch is skipped. The flavor list and flavor check both come from that
 * one MIME type, and getTransferData accepts only a flavor that maps back to it. Remote failures
 * are reported through Global; getTransferData rethrows them as IOException, while the getters
 * return whatever is cached.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.rmi.RemoteException;

/**
 * A local Transferable that invokes an RMIClipboard to get the
 * actual data.
 */
class RMITransferableProxy implements Transferable, Locatable {

    /**
     * The remote clipboard.
     */
    RMIClipboard clipboard;

    /**
     * The contents type.
     */
    String mimeType;

    /**
     * The locator.
     */
    Locator locator;

    public Object getTransferData(DataFlavor flavor)
                                 throws UnsupportedFlavorException, IOException {
        try {
            // If the MIME type could not be fetched, getMimeType returns null and equals fails, so
            // the request is refused as an unsupported flavor.
            if (!Flavors.toMimeType(flavor).equals(getMimeType()))
                throw new UnsupportedFlavorException(flavor);
            // The remote contents are fetched again on every call and are not cached.
            return clipboard.getContents().getTransferData(flavor);
        } catch (RemoteException e) {
            Global.report(e);
            // Only the exception text is carried into the IOException.
            throw new IOException(e.toString());
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return Flavors.toDataFlavors(getMimeType());
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return Flavors.isDataFlavorSupported(flavor, getTransferDataFlavors());
    }

    public String getMimeType() {
        // Null means not fetched yet or a failed fetch, so a failed lookup is retried on the next
        // call.
        if (mimeType == null) {
            try {
                mimeType = clipboard.getMimeType();
            } catch (RemoteException e) {
                Global.report(e);
            }
        }
        return mimeType;
    }

    public Locator getLocator() {
        // The locator is cached the same way as the MIME type: null triggers a remote fetch, and a
        // failure leaves it null for a retry.
        if (locator == null) {
            try {
                locator = clipboard.getLocator();
            } catch (RemoteException e) {
                Global.report(e);
            }
        }
        return locator;
    }

    public RMITransferableProxy(RMIClipboard clipboard, String mimeType) {
        this.clipboard = clipboard;
        this.mimeType = mimeType;
    }

}
