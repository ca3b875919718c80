import java.awt.datatransfer.DataFlavor;

/**
 * A SynchronizedClipboard with no system clipboard, for -tty.  It keeps
 * the group's contents itself and prints on standard output the text that
 * arrives from the group.
 */
public class TTYClipboard extends SynchronizedClipboard {

    public TTYClipboard() {
    }

    /**
     * @param spec the -class argument, such as "TTYClipboard-x"
     */
    public TTYClipboard(String spec) {
    }

    protected void acquireSystemClipboard(String mimeType) {
	if (!Flavors.STRING_TYPE.equals(mimeType))
	    return;
	try {
	    System.out.println(getContents(null).getTransferData(DataFlavor.stringFlavor));
	} catch (Exception e) {
	    Global.report(e);
	}
    }
}
