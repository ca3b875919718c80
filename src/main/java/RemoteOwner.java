import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;

/**
 * The owner of a clipboard with remote transferable data.
 */
public class RemoteOwner implements ClipboardOwner, Serializable {

    /**
     * The public server names and ports of each
     * machine in the clipboard group between the local
     * machine and the machine which owns the actual data.
     */
    Locator[] path;

    /**
     * Returns true if the given <tt>locator</tt> is
     * in this owner's path.
     */
    public boolean contains(Locator locator) {
        for (int i = 0; i < path.length; i++)
            if (path[i].equals(locator))
                return true;
        return false;
    }

    /**
     * A user friendly printout for debugging.
     */
    public String toString() {
        // Prints like "[A B ]", with a space after every entry.
        String result = "[";
        for (int i = 0; i < path.length; i++)
            result += path[i] + " ";
        result += "]";
        return result;
    }

    /**
     * Does nothing.  The previous owner is responsible for
     * taking action when an event happens for its data.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {/* Do nothing */}

    /**
     * Constructor.
     */
    public RemoteOwner(Locator locator) {
        this.path = new Locator[] { locator };
    }

    /**
     * Constructor.
     */
    public RemoteOwner(RemoteOwner rop, Locator locator) {
        // Copies the existing path and appends the new hop, leaving rop unchanged: [A, B] plus C
        // gives [A, B, C]. Both constructors set path, so it is never null.
        this.path = new Locator[rop.path.length + 1];
        System.arraycopy(rop.path, 0, this.path, 0, rop.path.length);
        this.path[rop.path.length] = locator;
    }

}
