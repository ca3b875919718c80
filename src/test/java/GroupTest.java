/*
 * Runs rclip programs in processes of their own, each from a freshly wiped home under
 * target/test-homes whose .rclip turns both encryption settings off, and joins the second to the
 * first with -add and an rmi: locator. Tests then set text through a clipboard that MetaProtocol
 * opens in this JVM, or call RemoteCopy and RemotePaste main directly, and check the other
 * member's printed output, its X clipboard or the pasted files. Fields a and b hold the processes
 * so that stop can end them even after a failed assertion. Each test uses its own ports, and the X
 * clipboard tests are skipped unless displays :1 and :2 and xclip exist.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The clipboard group over rmi:, with rclip instances in processes of
 * their own: text and files pass through the group, and rcopy and
 * rpaste reach it.
 */
public class GroupTest {
    /**
     * Written as the .rclip of every home that rclip builds, so each member it starts runs with
     * both settings false.
     */
    static final String UNENCRYPTED =
	"EncryptionRequired=false\nEncryptionRequiredLocally=false\n";

    RclipProcess a, b;

    @After
    public void stop() throws Exception {
	// Either field may still be null when a test fails before starting that process; destroy also
	// waits for the process to exit.
	if (a != null) a.destroy();
	if (b != null) b.destroy();
    }

    /**
     * The assertion message is the process's output so far, so a start that never prints "Ready."
     * within 30 seconds shows what it printed instead.
     */
    RclipProcess rclip(String name, String display, String[] args) throws Exception {
	RclipProcess p = new RclipProcess(RclipProcess.home(name, UNENCRYPTED), display, "RemoteClip", args);
	assertTrue(p.output(), p.waitFor("Ready.", 30000));
	return p;
    }

    void setText(String locator, String text) throws Exception {
	// Sets the text from this JVM on the member at the locator, with no owner.
	new MetaProtocol().open(new Locator(locator)).setContents(new ConstantTransferable(text), null);
    }

    @Test
    public void textReachesTheGroupAndTheSavedGroupIsRejoined() throws Exception {
	a = rclip("a", null, new String[] {"-tty", "-port", "19401"});
	// The test expects b's -tty output to show text that was set on a.
	b = rclip("b", null, new String[] {"-tty", "-port", "19402", "-add", "rmi:localhost:19401"});
	setText("rmi:localhost:19401", "hello group");
	assertTrue(b.output(), b.waitFor("hello group", 10000));

	// b restarts in its old home without -add and without rclip, which would wipe that home, so b
	// can only get a's text if its earlier group was saved there.
	b.destroy();
	b = new RclipProcess(new File("target/test-homes/b"), null, "RemoteClip",
			     new String[] {"-tty", "-port", "19402"});
	assertTrue(b.output(), b.waitFor("Ready.", 30000));
	setText("rmi:localhost:19401", "welcome back");
	assertTrue(b.output(), b.waitFor("welcome back", 10000));
    }

    @Test
    public void rcopyThenRpasteThroughTheGroup() throws Exception {
	a = rclip("a", null, new String[] {"-tty", "-port", "19403"});
	b = rclip("b", null, new String[] {"-tty", "-port", "19404", "-add", "rmi:localhost:19403"});
	// The source holds a file f1 and a tree dir2/sub/f2, so both a single file and a nested
	// directory are copied.
	File src = new File("target/group-files");
	new File(src, "dir2/sub").mkdirs();
	write(new File(src, "f1"), "one");
	write(new File(src, "dir2/sub/f2"), "two");
	File out = new File("target/group-out");
	out.mkdirs();

	// Files are copied on a (port 19403) and pasted on b (port 19404), so they must cross the
	// group; the pasted tree keeps dir2 and the paths below it.
	RemoteCopy.main(new String[] {"-clipboard", "rmi:localhost:19403", src + "/f1", src + "/dir2"});
	RemotePaste.main(new String[] {"-clipboard", "rmi:localhost:19404", "-d", out.toString()});
	assertEquals("one", read(new File(out, "f1")));
	assertEquals("two", read(new File(out, "dir2/sub/f2")));

	// Text now replaces the file list on the group, so the next paste finds no files.
	setText("rmi:localhost:19403", "not files");
	PrintStream err = System.err;
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	// Both error messages are caught in a buffer; finally restores System.err even if a main
	// method throws.
	System.setErr(new PrintStream(buffer, true));
	try {
	    RemotePaste.main(new String[] {"-clipboard", "rmi:localhost:19404", "-d", out.toString()});
	    // No rclip is started on port 19409 in this test, so this copy cannot reach a clipboard.
	    RemoteCopy.main(new String[] {"-clipboard", "rmi:localhost:19409", src + "/f1"});
	} finally {
	    System.setErr(err);
	}
	assertTrue(buffer.toString(), buffer.toString().indexOf("No files found on clipboard") != -1);
	assertTrue(buffer.toString(), buffer.toString().indexOf("Start it by running 'rclip'") != -1);
    }

    /**
     * rclip -nogui on two X displays: text copied on one is pasted on the other.
     */
    @Test
    public void systemClipboardsStayInSync() throws Exception {
	assumeXClipboards();
	a = rclip("a", ":1", new String[] {"-nogui", "-port", "19405"});
	b = rclip("b", ":2", new String[] {"-nogui", "-port", "19406", "-add", "rmi:localhost:19405"});
	xclipIn(":1", "copied on one");
	assertEquals("copied on one", xclipOut(":2"));
	xclipIn(":2", "copied on two");
	assertEquals("copied on two", xclipOut(":1"));
    }

    /**
     * A copy that no member read, made while rclip was alone, does not
     * keep later copies on that display from reaching the group.
     */
    @Test
    public void aCopyMadeAloneLeavesLaterCopiesReachingTheGroup() throws Exception {
	assumeXClipboards();
	a = rclip("a", ":1", new String[] {"-nogui", "-port", "19407"});
	// This copy is made while a has no other member and no one reads it.
	xclipIn(":1", "copied while alone");
	b = rclip("b", ":2", new String[] {"-nogui", "-port", "19408", "-add", "rmi:localhost:19407"});
	xclipIn(":1", "copied after the join");
	assertEquals("copied after the join", xclipOut(":2"));
    }

    @Test
    public void versionAndUsage() throws Exception {
	// Neither run needs a config, so both use target as their home.
	a = new RclipProcess(new File("target"), null, "RemoteClip", new String[] {"-v"});
	assertTrue(a.output(), a.waitFor("Remote Clip v3.0", 20000));
	b = new RclipProcess(new File("target"), null, "RemoteClip", new String[] {"-nosuch"});
	assertTrue(b.output(), b.waitFor("Usage: rclip", 20000));
    }

    /** Skips the test without the displays :1 and :2 and xclip. */
    static void assumeXClipboards() {
	// Each display is detected by its socket file under /tmp/.X11-unix.
	Assume.assumeTrue(new File("/tmp/.X11-unix/X1").exists() && new File("/tmp/.X11-unix/X2").exists()
			  && new File("/usr/bin/xclip").exists());
    }

    static void xclipIn(String display, String text) throws Exception {
	Process p = xclip(display, "-i");
	p.getOutputStream().write(text.getBytes("UTF-8"));
	// Closing stdin gives xclip the end of its input, and it must be closed before waitFor; the
	// two-second sleep afterwards gives rclip time to pass the copy on.
	p.getOutputStream().close();
	p.waitFor();
	Thread.sleep(2000);
    }

    static String xclipOut(String display) throws Exception {
	Process p = xclip(display, "-o");
	// Reads xclip's output to its end before waiting for the process to exit.
	String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
	p.waitFor();
	return text;
    }

    static Process xclip(String display, String option) throws Exception {
	// Uses the CLIPBOARD selection, and DISPLAY picks which X server xclip talks to.
	ProcessBuilder pb = new ProcessBuilder(new String[] {"xclip", "-selection", "clipboard", option});
	pb.environment().put("DISPLAY", display);
	return pb.start();
    }

    static void write(File f, String text) throws Exception {
	FileOutputStream out = new FileOutputStream(f);
	out.write(text.getBytes("UTF-8"));
	out.close();
    }

    static String read(File f) throws Exception {
	return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
