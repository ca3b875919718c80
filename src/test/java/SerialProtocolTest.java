/*
 * Starts socat before each test to make a pair of raw pseudo-terminals and reads their paths from
 * the "PTY is" lines socat writes to stderr. The group joins pty[0] through a serial: locator,
 * while the test plays the handheld on pty[1], sending and reading texts framed as UTF-8 bytes
 * ending in a zero byte. The group and a MetaProtocol are linked both ways before a test adds
 * members. isOpen checks through /proc/self/fd whether the port is still open in this process.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * A handheld on a serial port, through SerialProtocol as MetaProtocol
 * loads it: the handheld's end is the other end of a pseudo-terminal
 * pair made by socat.
 */
public class SerialProtocolTest {
    Process socat;
    String[] pty = new String[2];
    SynchronizedClipboard group = new SynchronizedClipboard();

    @Before
    public void start() throws Exception {
	// Tests are skipped, not failed, when Serial is not supported or socat cannot be started.
	Assume.assumeTrue(Serial.isSupported());
	try {
	    socat = new ProcessBuilder(new String[] {"socat", "-d", "-d",
		"pty,raw,echo=0", "pty,raw,echo=0"}).start();
	} catch (IOException e) {
	    Assume.assumeNoException(e);
	}
	BufferedReader err = new BufferedReader(new InputStreamReader(socat.getErrorStream()));
	for (int n = 0; n < 2; ) {
	    String line = err.readLine();
	    // The first two paths found become pty[0] and pty[1]; 7 is the length of "PTY is ".
	    if (line.indexOf("PTY is ") != -1)
		pty[n++] = line.substring(line.indexOf("PTY is ") + 7);
	}
	MetaProtocol protocol = new MetaProtocol();
	protocol.setSynchronizedClipboard(group);
	group.setProtocol(protocol);
    }

    @After
    public void stop() {
	if (socat != null) socat.destroy();
    }

    /** Whether this process has the file open, even once the file is gone. */
    static boolean isOpen(String path) {
	File[] fds = new File("/proc/self/fd").listFiles();
	for (int i = 0; i < fds.length; i++)
	    try {
		// Each entry is a link to an open file; appending a space matches a whole path, so
		// /dev/pts/1 does not match /dev/pts/12, and still matches once Linux adds " (deleted)" to
		// a link whose file is gone.
		if ((Files.readSymbolicLink(fds[i].toPath()) + " ").startsWith(path + " "))
		    return true;
	    } catch (IOException e) {
	    }
	return false;
    }

    boolean disconnected(int member) {
	return group.getClipboards()[member] instanceof SynchronizedClipboard.DisconnectedClipboard;
    }

    /**
     * The timeout bounds reads on the pseudo-terminal, which block until data arrives.
     */
    @Test(timeout = 20000)
    public void textPassesBetweenTheHandheldAndTheGroup() throws Exception {
	group.add(new Locator("serial:" + pty[0]));
	assertEquals("serial:" + pty[0], group.getLocators()[0].toString());
	InputStream in = new FileInputStream(pty[1]);
	OutputStream out = new FileOutputStream(pty[1]);

	// The zero byte ends the text; the loop then polls up to 100 times, 100 ms apart, until the
	// group offers a string.
	out.write("h\u00e9llo\0".getBytes("UTF-8"));
	for (int i = 0; i < 100 && !group.getContents(null).isDataFlavorSupported(DataFlavor.stringFlavor); i++)
	    Thread.sleep(100);
	assertEquals("h\u00e9llo", group.getContents(null).getTransferData(DataFlavor.stringFlavor));

	// the handheld's own text is not sent back: the first text it gets is this one
	group.setContents(new ConstantTransferable("copied \u2713"), null);
	ByteArrayOutputStream text = new ByteArrayOutputStream();
	// Reads up to the zero byte that ends the text.
	for (int c; (c = in.read()) != 0; )
	    text.write(c);
	assertEquals("copied \u2713", text.toString("UTF-8"));

	group.remove(group.getClipboards()[0]);
	// Removing the member must close the port.
	assertFalse(isOpen(pty[0]));
    }

    @Test
    public void aPortThatWontOpenOrGoesAwayStaysInTheGroupDisconnected() throws Exception {
	// The missing port still takes index 0, as a disconnected member, while the real port opens at
	// index 1.
	group.add(new Locator("serial:/dev/no-such-port"));
	group.add(new Locator("serial:" + pty[0]));
	assertTrue(disconnected(0));
	assertTrue(isOpen(pty[0]));

	// Killing socat closes the pseudo-terminal; the member must become disconnected within about
	// ten seconds, close the port and keep its locator.
	socat.destroy();
	for (int i = 0; i < 100 && ! disconnected(1); i++)
	    Thread.sleep(100);
	assertTrue(disconnected(1));
	assertFalse(isOpen(pty[0]));
	assertEquals("serial:" + pty[0], group.getLocators()[1].toString());
    }
}
