/*
 * Holds one clipboard value and serves it as often as asked: a FileList under the files flavor, or
 * a String either as itself or as a fresh StringReader under the plain-text flavor. The flavors it
 * offers come from the value's type, and support checks reuse that list. The copying constructor
 * takes a snapshot of another Transferable, trying files before text.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

/**
 * A ConstantTransferable stores an immutable object and can transfer
 * it multiple times.
 */
public class ConstantTransferable implements Transferable, Serializable {

    Object obj;

    // From Transferable

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
	// A FileList asked for a non-file flavor, or a value of any other type, falls through to the
	// exception.
	if (obj instanceof FileList) {
	    if (flavor.equals(Flavors.filesFlavor))
		return obj;
	}
	else if (obj instanceof String) {
	    if (flavor.equals(DataFlavor.stringFlavor))
		return obj;
	    else if (flavor.equals(DataFlavor.plainTextFlavor))
		return new StringReader((String)obj);
	}
	throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
	return (obj instanceof FileList) ? Flavors.FILES_FLAVORS :
	    (obj instanceof String) ? Flavors.STRING_FLAVORS :
	    Flavors.NO_FLAVORS;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
	return Flavors.isDataFlavorSupported(flavor, getTransferDataFlavors());
    }

    // Constructors

    public ConstantTransferable(Object obj) {
	this.obj = obj;
    }

    public ConstantTransferable(Transferable t) {
	try {
	    try {
		// Try file lists first, then fall back to strings
		obj = t.getTransferData(Flavors.filesFlavor);
		return;
	    }
	    catch (UnsupportedFlavorException e1) {
		try {
		    obj = t.getTransferData(DataFlavor.stringFlavor);
		    return;
		}
		catch (UnsupportedFlavorException e2) {
		}
	    }
	}
	catch (IOException e) {
	    Global.report(e);
	}
	// Reached when neither flavor is supported or a read threw IOException; a null value makes
	// getTransferDataFlavors return NO_FLAVORS.
	obj = null;
    }
}
