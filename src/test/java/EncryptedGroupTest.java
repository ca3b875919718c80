/*
 * Runs two terminal members of the clipboard group in processes of their own on ports 19520 and
 * 19521, answers yes to the join question each one asks, and then sends a file through the
 * encrypted group with RemoteCopy and RemotePaste. It then restarts the second member and checks
 * that neither side asks again, so the agreement from the first join is kept in each home
 * directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * The clipboard group over rmis: with the default settings: members
 * trust each other once, and rcopy and rpaste of the same user ask
 * nothing.
 */
public class EncryptedGroupTest {
    /**
     * Both members; the test sets them and stop() destroys them.
     */
    RclipProcess a, b;

    @After
    public void stop() throws Exception {
	// Each member is destroyed even after a failed assertion, so the next run finds ports 19520
	// and 19521 free.
	if (a != null) a.destroy();
	if (b != null) b.destroy();
    }

    /**
     * The joining member always uses the same home and port, so the restarted member finds what it
     * agreed to the first time.
     */
    RclipProcess joinA(File home) throws Exception {
	return new RclipProcess(home, null, "RemoteClip",
				new String[] {"-tty", "-port", "19521", "-add", "localhost:19520"});
    }

    @Test(timeout = 120000)
    public void membersAgreeOnceThenFilesPass() throws Exception {
	File homeA = RclipProcess.home("ssl-a", ""), homeB = RclipProcess.home("ssl-b", "");
	a = new RclipProcess(homeA, null, "RemoteClip", new String[] {"-tty", "-port", "19520"});
	assertTrue(a.output(), a.waitFor("Ready.", 30000));
	b = joinA(homeB);
	// The member that is joined answers first; the joining member is asked only after that.
	assertTrue(a.output(), a.waitFor("(yes/no)", 30000));
	a.answer("yes");
	assertTrue(b.output(), b.waitFor("(yes/no)", 10000));
	// b is asked about the fingerprint that a prints as its own
	String fingerprint = a.output().replaceAll("(?s).*This machine's fingerprint: (\\S+).*", "$1");
	// The match needs the fingerprint on a line of its own, right after a line that ends in
	// "fingerprint".
	assertTrue(b.output(), b.output().indexOf("fingerprint\n" + fingerprint + "\n") != -1);
	b.answer("yes");
	assertTrue(b.output(), b.waitFor("Connected to", 10000));

	File f = new File(homeA, "f");
	GroupTest.write(f, "secret");
	// RemoteCopy runs in this JVM with a's keystore, so it talks to a over rmis.
	RemoteCopy.main(new String[] {"-keystore", homeA + "/.rclip-keys", "-clipboard", "rmis:localhost:19520", f.toString()});
	RclipProcess paste = new RclipProcess(homeB, null, "RemotePaste",
					      new String[] {"-clipboard", "rmis:localhost:19521", "-d", homeB.toString()});
	assertTrue(paste.output(), paste.waitFor("done", 20000));
	assertEquals("secret", GroupTest.read(new File(homeB, "f")));

	b.destroy();
	b = joinA(homeB);
	assertTrue(b.output(), b.waitFor("Connected to", 30000));
	// After the restart b never asks, and a's one question is still the only one in its output.
	assertEquals(-1, b.output().indexOf("(yes/no)"));
	assertEquals(a.output().indexOf("(yes/no)"), a.output().lastIndexOf("(yes/no)"));
    }
}
