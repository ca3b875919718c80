/*
 * Starts the rclip window in this JVM on port 19460 with a terminal peer on 19461, and drives the
 * window's dialogs and buttons directly. Each test begins after leaveGroup() has removed every
 * member, so the group list shows only this machine. click() runs the listeners at once on the
 * calling thread, so a click that opens a modal dialog goes through clickLater() instead. The test
 * thread then finds that dialog with dialog() and button(). The polling helpers dialog() and
 * appears() wait for results that come from other threads or processes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.List;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import rcm.io.Line;
import rcm.progress.ProgressListener;

/**
 * The rclip window, started in this process as rclip starts it, with a
 * -tty member in a process of its own on port 19461; its controls are
 * driven the way their buttons drive them.
 */
public class GUITest {
    /**
     * The properties text each home is made with, so that members join each other without
     * encryption.
     */
    static final String UNENCRYPTED =
	"EncryptionRequired=false\nEncryptionRequiredLocally=false\n";

    /**
     * Shared by all tests: the window's home, the window and the peer process.
     */
    static File home;
    static GUI gui;
    static RclipProcess peer;

    @BeforeClass
    public static void start() throws Exception {
	Assume.assumeTrue(System.getenv("DISPLAY") != null);
	home = RclipProcess.home("gui", UNENCRYPTED);
	System.setProperty("user.home", home.getAbsolutePath());
	// The peer is started before this window, so the two start at the same time; its readiness is
	// checked only after main returns.
	peer = new RclipProcess(RclipProcess.home("gui-peer", UNENCRYPTED), null, "RemoteClip",
				new String[] {"-tty", "-port", "19461"});
	RemoteClip.main(new String[] {"-class", "TTYClipboard", "-port", "19460"});
	gui = (GUI) Global.getUI();
	assertTrue(peer.output(), peer.waitFor("Ready.", 30000));
    }

    @AfterClass
    public static void stop() throws Exception {
	if (peer != null) peer.destroy();
    }

    @Before
    public void leaveGroup() {
	// Each member is removed so that the next test starts with only this machine in the list.
	Clipboard[] members = gui.clipboard.getClipboards();
	for (int i = 0; i < members.length; i++)
	    gui.clipboard.remove(members[i]);
    }

    /**
     * Another rclip whose window is closed once it has joined this one.
     */
    public static void main(String[] args) throws Exception {
	// Run as a separate process by closingTheWindowLeavesTheGroup: it starts rclip with args and
	// then closes its window as a user would.
	RemoteClip.main(args);
	GUI g = (GUI) Global.getUI();
	g.dispatchEvent(new WindowEvent(g, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Fills in the Add dialog and calls ok() on the calling thread, without showing the dialog;
     * encryption is turned off to match the peer's settings.
     */
    static void join(String port) {
	GUI.AddDialog add = new GUI.AddDialog(gui);
	add.host.setText("localhost");
	add.port.setText(port);
	add.encrypted.setState(false);
	add.ok();
    }

    static void click(Component c) {
	// dispatchEvent runs the action listeners before it returns, on the thread that calls it.
	c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
    }

    /** Clicks c on the event thread and returns at once, as c opens a modal dialog. */
    static void clickLater(final Component c) {
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		click(c);
	    }
	});
    }

    static void select(List list, int row) {
	// List.select fires no ItemEvent, so one is dispatched by hand to reach the window's item
	// listeners.
	list.select(row);
	list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(row), ItemEvent.SELECTED));
    }

    /** The dialog showing with that title, waited for up to 10 s. */
    static Dialog dialog(String title) throws InterruptedException {
	// It tries 100 times, 100 ms apart (10 s in all), and returns null if no dialog with that
	// title shows.
	for (int n = 0; n < 100; n++, Thread.sleep(100)) {
	    Window[] w = Window.getWindows();
	    for (int i = 0; i < w.length; i++)
		if (w[i] instanceof Dialog && w[i].isShowing() && title.equals(((Dialog) w[i]).getTitle()))
		    return (Dialog) w[i];
	}
	return null;
    }

    static Button button(Container c, String label) {
	Component[] parts = c.getComponents();
	for (int i = 0; i < parts.length; i++) {
	    // The search goes depth first through nested containers and returns the first button with
	    // that label, or null.
	    if (parts[i] instanceof Button && label.equals(((Button) parts[i]).getLabel()))
		return (Button) parts[i];
	    if (parts[i] instanceof Container && button((Container) parts[i], label) != null)
		return button((Container) parts[i], label);
	}
	return null;
    }

    /**
     * Waits up to 20 s until text shows in a Label, a List or an
     * RclipProcess's output after from.
     */
    static boolean appears(String text, Object where, int from) throws InterruptedException {
	// It tries 200 times, 100 ms apart (20 s in all). A List is searched in the text form of its
	// items, such as "[a, b]"; from skips earlier output.
	for (int n = 0; n < 200; n++, Thread.sleep(100)) {
	    String s = (where instanceof Label) ? ((Label) where).getText()
		: (where instanceof List) ? Arrays.asList(((List) where).getItems()).toString()
		: ((RclipProcess) where).output();
	    if (s.indexOf(text, from) != -1)
		return true;
	}
	return false;
    }

    static File file(String name) throws Exception {
	// The file holds its own name as its contents, in the platform's default charset.
	File f = new File(home, name);
	FileOutputStream out = new FileOutputStream(f);
	out.write(name.getBytes());
	out.close();
	return f;
    }

    /** A connection from 127.0.0.2, a host outside the group, that asks port for an unencrypted join. */
    static Socket hello(int port) throws Exception {
	Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0);
	s.setSoTimeout(60000);
	Line.writeLine(s.getOutputStream(), MetaProtocol.getProtocolHello(Locator.RMI));
	return s;
    }

    @Test
    public void windowShowsThisMachineFirstThenTheMembers() throws Exception {
	assertTrue(gui.isShowing());
	assertTrue(gui.fingerprint.getText().length() > 0);
	join("19461");
	// Row 0 is this machine and row 1 the member just joined.
	assertArrayEquals(new String[] {gui.clipboard.getName(), gui.clipboard.getClipboards()[0].getName()},
			  gui.groupList.getItems());
    }

    @Test
    public void addJoinsTheHostAndAnEmptyHostOrABadPortAddsNothing() throws Exception {
	// Only the peer output after this point counts, so an "Added" left by an earlier test does not
	// match.
	int from = peer.output().length();
	join("19461");
	assertTrue(gui.groupList.getItem(1).endsWith(":19461 (unencrypted)"));
	assertTrue(appears("Added", peer, from));

	GUI.AddDialog add = new GUI.AddDialog(gui);
	// With no host filled in, ok() adds nothing and the list keeps its 2 rows.
	add.ok();
	assertEquals(2, gui.groupList.getItemCount());

	final GUI.AddDialog badPort = new GUI.AddDialog(gui);
	badPort.host.setText("localhost");
	badPort.port.setText("x");
	// The bad port opens a modal Error dialog, so ok() runs on the event thread.
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		badPort.ok();
	    }
	});
	click(button(dialog("Error"), "OK"));
	assertEquals(2, gui.groupList.getItemCount());
    }

    @Test
    public void removeDropsTheMemberOnBothSidesButNeverRowZero() throws Exception {
	join("19461");
	int from = peer.output().length();
	select(gui.groupList, 0);
	// Row 0 is this machine, so Remove is disabled while it is selected.
	assertFalse(gui.removeButton.isEnabled());
	select(gui.groupList, 1);
	click(gui.removeButton);
	assertEquals(1, gui.groupList.getItemCount());
	assertTrue(appears("Removed", peer, from));
    }

    @Test
    public void reconnectRejoinsADisconnectedMemberOnceItIsBack() throws Exception {
	// Nothing listens on 19462 yet, so the join fails and the member stays in row 1 as
	// disconnected.
	gui.clipboard.add(new Locator("rmi:localhost:19462"));
	assertTrue(gui.status.getText(), gui.status.getText().startsWith("Can't connect to localhost:19462"));
	select(gui.groupList, 1);
	assertTrue(gui.reconnectButton.isEnabled());
	RclipProcess back = new RclipProcess(RclipProcess.home("gui-back", UNENCRYPTED), null, "RemoteClip",
					     new String[] {"-tty", "-port", "19462"});
	try {
	    assertTrue(back.output(), back.waitFor("Ready.", 30000));
	    click(gui.reconnectButton);
	    assertTrue(gui.groupList.getItem(1).endsWith(":19462 (unencrypted)"));
	    assertFalse(gui.reconnectButton.isEnabled());
	} finally {
	    // The extra member is always stopped, so port 19462 is free for the next run.
	    back.destroy();
	}
    }

    @Test
    public void copiedFilesReachRpasteThroughAnotherMember() throws Exception {
	join("19461");
	GUI.CopyFilesDialog copy = new GUI.CopyFilesDialog(gui);
	copy.editFilename.setText(file("copied.txt").getPath());
	// An action on the file name field adds the name to the list before ok() copies it.
	click(copy.editFilename);
	copy.ok();

	File to = new File(home, "rpasted");
	to.mkdir();
	// rpaste reads from the peer and not from this window, so the file must have reached the peer
	// through the group.
	RclipProcess rpaste = new RclipProcess(RclipProcess.home("gui-rpaste", UNENCRYPTED), null, "RemotePaste",
					       new String[] {"-clipboard", "rmi:localhost:19461", "-d", to.getPath()});
	assertTrue(rpaste.output(), rpaste.waitFor("done", 30000));
	assertTrue(new File(to, "copied.txt").exists());
    }

    @Test
    public void copyFilesWarnsOfAMissingFileAndRemovesSelectedRows() throws Exception {
	GUI.CopyFilesDialog copy = new GUI.CopyFilesDialog(gui);
	copy.editFilename.setText(new File(home, "missing").getPath());
	// The missing file opens a modal warning, so the click runs later on the event thread; the
	// list stays empty.
	clickLater(copy.editFilename);
	Dialog warning = dialog("File Not Found");
	assertNotNull(warning);
	warning.dispose();
	assertEquals(0, copy.files.getItemCount());

	copy.files.add("a");
	copy.files.add("b");
	select(copy.files, 0);
	click(copy.removeButton);
	assertArrayEquals(new String[] {"b"}, copy.files.getItems());
    }

    @Test
    public void pasteFilesCopiesTheFilesAnotherMemberPutOnTheClipboard() throws Exception {
	join("19461");
	// Plain text on the clipboard disables Paste Files.
	gui.clipboard.setContents(new StringSelection("text"), null);
	assertFalse(gui.pasteFilesButton.isEnabled());
	new MetaProtocol().open(new Locator("rmi:localhost:19461"))
	    .setContents(new ConstantTransferable(new FileList(new String[] {file("pasted.txt").getPath()})), null);
	// It waits up to 10 s for the file list put on the peer to reach this window and enable the
	// button.
	for (int n = 0; n < 100 && !gui.pasteFilesButton.isEnabled(); n++)
	    Thread.sleep(100);

	clickLater(gui.pasteFilesButton);
	final GUI.PasteFilesDialog paste = (GUI.PasteFilesDialog) dialog("Paste Files");
	assertEquals("pasted.txt", paste.files.getItem(0));
	File to = new File(home, "pasted");
	to.mkdir();
	paste.saveTo.setText(to.getPath());
	// invokeAndWait returns only after ok() has run on the event thread, so the checks below see
	// its result.
	EventQueue.invokeAndWait(new Runnable() {
	    public void run() {
		paste.ok();
	    }
	});
	assertFalse(paste.isShowing());
	assertTrue(appears("Pasted pasted.txt to " + to.getPath() + ".", gui.status, 0));
	assertTrue(new File(to, "pasted.txt").exists());
    }

    @Test
    public void cancelOnTheProgressDialogStopsThePaste() throws Exception {
	FileList endless = new FileList() {
	    // The loop has no exit of its own, so the paste can end only through an exception thrown
	    // from a progress call.
	    public void copy(String directory, ProgressListener listener) {
		listener.startProgress("endless", 100);
		for (;;) {
		    listener.addProgress(1);
		    try {
			Thread.sleep(50);
		    } catch (InterruptedException e) {}
		}
	    }
	};
	final GUI.PasteFilesDialog paste = new GUI.PasteFilesDialog(gui, endless);
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		paste.ok();
	    }
	});
	Dialog progress = dialog("Pasting Files");
	click(button(progress, "Cancel"));
	assertTrue(appears("Paste cancelled.", gui.status, 0));
	assertFalse(progress.isShowing());
    }

    @Test
    public void yesLetsAHostOutsideTheGroupJoin() throws Exception {
	Socket s = hello(19460);
	click(button(dialog("Allow Clipboard Join?"), "Yes"));
	assertEquals("100 OK", Line.readLine(s.getInputStream(), 100));
	s.close();
    }

    @Test
    public void aJoinLeftUnansweredIsRefusedAfter30Seconds() throws Exception {
	Socket s = hello(19460);
	assertNotNull(dialog("Allow Clipboard Join?"));
	// The dialog is left open; the reply comes once the wait for an answer runs out, within the
	// socket's 60 s timeout.
	assertEquals("202 not authorized", Line.readLine(s.getInputStream(), 100));
	s.close();
    }

    @Test
    public void closingTheWindowLeavesTheGroup() throws Exception {
	// The other process runs GUITest.main, which joins this window and then closes its own; the
	// member then shows as disconnected here.
	RclipProcess other = new RclipProcess(RclipProcess.home("gui-other", UNENCRYPTED), System.getenv("DISPLAY"),
					      "GUITest", new String[] {"-port", "19463", "-add", "rmi:localhost:19460"});
	try {
	    assertTrue(other.output(), appears(":19463 (unencrypted) (disconnected)", gui.groupList, 0));
	} finally {
	    other.destroy();
	}
    }
}
