/*
 * Checks the group rules in SynchronizedClipboard with Member, a clipboard that only records what
 * it is told and how often it is removed, and an anonymous subclass that counts
 * acquireSystemClipboard calls instead of taking the real system clipboard. Members are matched by
 * their locators rather than by object identity, changes reach each member, and the group saved
 * through MetaProtocol is restored by a new instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import org.junit.Test;

/**
 * The rules of the clipboard group that SynchronizedClipboard keeps.
 */
public class SynchronizedClipboardTest {

    /**
     * A member of the group that records what it is told.
     */
    static class Member extends Clipboard implements Locatable, Removable {
	/**
	 * locator, contents and owner hold the last values given; removed counts remove calls.
	 */
	Locator locator;
	Transferable contents;
	ClipboardOwner owner;
	int removed;

	Member(String locator) {
	    super(locator);
	    this.locator = new Locator(locator);
	}
	public Locator getLocator() {
	    return locator;
	}
	public void setContents(Transferable contents, ClipboardOwner owner) {
	    this.contents = contents;
	    this.owner = owner;
	}
	public void remove() {
	    removed++;
	}
    }

    int acquired;

    /**
     * Counting here makes it possible to test when the group would take the system clipboard.
     */
    SynchronizedClipboard clipboard = new SynchronizedClipboard() {
	protected void acquireSystemClipboard(String mimeType) {
	    acquired++;
	}
    };

    @Test
    public void membersAreReplacedRemovedOnceAndDisconnectedByLocator() {
	Member m = new Member("rmi:host1:19420");
	// A disconnected placeholder with the same locator is replaced by m, so the list holds two
	// members, not three, with m first.
	clipboard.add(new SynchronizedClipboard.DisconnectedClipboard(m.getLocator()));
	clipboard.add(m);
	clipboard.add(new Member("rmi:host2:19420"));
	assertEquals(2, clipboard.getClipboards().length);
	assertSame(m, clipboard.getClipboards()[0]);
	assertSame(m, clipboard.clipboards().nextElement());

	// A different object with the same locator disconnects m; the placeholder keeps m's locator,
	// and m is added back.
	clipboard.disconnect(new Member("rmi:host1:19420"));
	Clipboard d = clipboard.getClipboards()[0];
	assertTrue(d instanceof SynchronizedClipboard.DisconnectedClipboard);
	assertEquals(m.getLocator(), clipboard.getLocators()[0]);
	clipboard.add(m);

	// Removal matches by locator and calls m.remove once; removing m a second time finds nothing,
	// so the count stays 1.
	clipboard.remove(new Member("rmi:host1:19420"));
	clipboard.remove(m);
	assertEquals(1, m.removed);
	assertEquals(1, clipboard.getClipboards().length);
    }

    @Test
    public void changesReachMembersOnceAndTheSystemClipboardUnlessTheyCameFromIt() throws Exception {
	Member m = new Member("rmi:host1:19420");
	clipboard.add(m);

	// A change from an ordinary owner takes the system clipboard once, and members get a view of
	// the text.
	clipboard.setContents(new ConstantTransferable("copied"), null);
	assertEquals(1, acquired);
	// handed on as a view, not as the ConstantTransferable members would push on unchecked
	assertFalse(m.contents instanceof ConstantTransferable);
	assertEquals("copied", m.contents.getTransferData(DataFlavor.stringFlavor));

	// A change whose owner is SYSTEM_OWNER came from the system clipboard, so acquired stays 1,
	// yet members still get the text and owner.
	clipboard.setContents(new ConstantTransferable("system"), SynchronizedClipboard.SYSTEM_OWNER);
	assertEquals(1, acquired);
	assertSame(SynchronizedClipboard.SYSTEM_OWNER, m.owner);
	assertEquals("system", m.contents.getTransferData(DataFlavor.stringFlavor));
    }

    @Test
    public void theGroupIsSavedAndAnUnreachableMemberIsKeptToReconnect() {
	MetaProtocol protocol = new MetaProtocol();
	clipboard.setProtocol(protocol);
	protocol.setSynchronizedClipboard(clipboard);
	// No host answers on port 19429, so the member is kept as disconnected.
	clipboard.add(new Locator("rmi:localhost:19429"));
	Clipboard[] members = clipboard.getClipboards();
	assertTrue(members[0] instanceof SynchronizedClipboard.DisconnectedClipboard);

	SynchronizedClipboard restarted = new SynchronizedClipboard();
	restarted.setProtocol(protocol);
	// A new instance on the same protocol restores that locator, and only once.
	restarted.restoreGroup();
	assertEquals(new Locator("rmi:localhost:19429"), restarted.getLocators()[0]);
	assertEquals(1, restarted.getLocators().length);
    }
}
