/*
 * Maps between clipboard data flavors and the two MIME-type strings used for text and file lists.
 * toDataFlavors hands out the shared arrays STRING_FLAVORS and FILES_FLAVORS, so getName and
 * toMimeType can recognize those arrays by identity before scanning any other array.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Defines conventional data flavors for text and files,
 * plus some utility methods for manipulating data flavors.
 */
public abstract class Flavors {

    public static final String UNKNOWN_TYPE = "application/x-unknown";
    public static final DataFlavor[] NO_FLAVORS = {};

    public static final String STRING_TYPE = "text/plain";
    public static final DataFlavor[] STRING_FLAVORS = {
	DataFlavor.stringFlavor,
	DataFlavor.plainTextFlavor
    };

    public static final String FILES_TYPE = "application/x-filenames";
    /**
     * Custom flavor whose MIME type is FILES_TYPE; ConstantTransferable serves a FileList under
     * it.
     */
    public static final DataFlavor filesFlavor =
	new DataFlavor(FILES_TYPE, "files");
    public static final DataFlavor[] FILES_FLAVORS = {
	filesFlavor
    };

    /**
     * Order-sensitive and element by element; the same array, including two nulls, counts as equal
     * at once.
     */
    public static boolean areEqual(DataFlavor[] f1, DataFlavor[] f2) {
	if (f1 == f2)
	    return true;
	if (f1.length != f2.length)
	    return false;
	for (int i = 0; i < f1.length; i++)
	    if (!f1[i].equals(f2[i]))
		return false;
	return true;
    }

    public static boolean isDataFlavorSupported(DataFlavor flavor,
						DataFlavor[] flavors) {
	for (int i = 0; i < flavors.length; i++) {
	    if (flavor.equals(flavors[i]))
		return true;
	}
	return false;
    }

    public static String getName(DataFlavor[] flavors) {
	// Identity tests catch the shared arrays. Any other array counts as text only if it offers
	// stringFlavor, so an array holding only plainTextFlavor is an "unknown object".
	if (flavors == STRING_FLAVORS)
	    return "text";
	else if (flavors == FILES_FLAVORS)
	    return "files";
	else if (Flavors.isDataFlavorSupported(DataFlavor.stringFlavor, flavors))
	    return "text";
	else
	    return "unknown object";
    }

    public static String toMimeType(DataFlavor flavor) {
	return (DataFlavor.plainTextFlavor.equals(flavor)
		|| DataFlavor.stringFlavor.equals(flavor)) ? STRING_TYPE
	    : Flavors.filesFlavor.equals(flavor) ? FILES_TYPE
	    : UNKNOWN_TYPE;
    }

    public static String toMimeType(DataFlavor[] flavors) {
	if (flavors == STRING_FLAVORS)
	    return STRING_TYPE;
	else if (flavors == FILES_FLAVORS)
	    return FILES_TYPE;
	else {
	    // A foreign array, such as one read from the system clipboard, counts as text if any entry
	    // is either text flavor; files are recognized only through the FILES_FLAVORS array itself.
	    for (int i = 0; i < flavors.length; i++) {
		if (DataFlavor.plainTextFlavor.equals(flavors[i])
		    || DataFlavor.stringFlavor.equals(flavors[i]))
		    return STRING_TYPE;
	    }
	    return UNKNOWN_TYPE;
	}
    }

    public static String getMimeType(Transferable t) {
	return toMimeType(t.getTransferDataFlavors());
    }

    public static DataFlavor[] toDataFlavors(String mimeType) {
	if (mimeType.equals(STRING_TYPE))
	    return STRING_FLAVORS;
	else if (mimeType.equals(FILES_TYPE))
	    return FILES_FLAVORS;
	else
	    return NO_FLAVORS;
    }

    /**
     * Unlike toDataFlavors, an unknown type maps to stringFlavor rather than to no flavor.
     */
    public static DataFlavor toDataFlavor(String mimeType) {
	if (mimeType.equals(STRING_TYPE))
	    return DataFlavor.stringFlavor;
	else if (mimeType.equals(FILES_TYPE))
	    return filesFlavor;
	else
	    return DataFlavor.stringFlavor;
    }

}
