/*
 * Starts the rclip window in this JVM with encryption required, and checks that a plain join is
 * refused. It then changes the port, the keystore and local encryption through the Options dialog,
 * and checks that each change takes effect and is saved in the .rclip file. A second run of the
 * dialog gives a port that is no number, and checks that only the keystore changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.net.Socket;

import org.junit.Assume;
import org.junit.Test;

import rcm.io.Line;
import rcm.util.Config;

/**
 * The Options dialog of the rclip window, in a process that starts with
 * encryption required (so with no unencrypted listener).
 */
public class GUIOptionsTest {
    /** What port answers a local unencrypted join. */
    static String hello(int port) throws Exception {
	Socket s = new Socket("127.0.0.1", port);
	Line.writeLine(s.getOutputStream(), MetaProtocol.getProtocolHello(Locator.RMI));
	String answer = Line.readLine(s.getInputStream(), 100);
	s.close();
	return answer;
    }

    @Test
    public void optionsAreSavedAndApplied() throws Exception {
	// The test needs a display, so it is skipped where DISPLAY is unset.
	Assume.assumeTrue(System.getenv("DISPLAY") != null);
	File home = RclipProcess.home("gui-options", "");
	// user.home is set before main runs, so the program reads and writes its .rclip file in the
	// test's home and not the user's.
	System.setProperty("user.home", home.getAbsolutePath());
	RemoteClip.main(new String[] {"-class", "TTYClipboard", "-port", "19465"});
	GUI gui = (GUI) Global.getUI();
	// A plain join is refused because encryption is required, so this is the starting state.
	assertEquals("201 protocol not supported", hello(19465));
	String fingerprint = gui.fingerprint.getText();

	GUI.OptionsDialog options = new GUI.OptionsDialog(gui);
	// The spaces around the number are dropped: the setting is saved as "19466".
	options.port.setText(" 19466 ");
	File keys = new File(home, "keys2");
	options.keystoreFile.setText(keys.getPath());
	options.encryptionRequiredLocally.setState(false);
	options.ok();

	// The new port now takes plain joins from this machine, as encryption is no longer required
	// locally.
	assertEquals("100 OK", hello(19466));
	assertTrue(gui.groupList.getItem(0).endsWith(":19466"));
	assertTrue(keys.exists());
	// A new keystore gives this machine a new certificate, so the fingerprint shown changes.
	assertFalse(fingerprint.equals(gui.fingerprint.getText()));
	Config saved = new Config(".rclip");
	assertEquals("19466", saved.getProperty("Port"));
	assertEquals(keys.getPath(), saved.getProperty("Keystore"));
	assertEquals("true", saved.getProperty("EncryptionRequired"));
	assertEquals("false", saved.getProperty("EncryptionRequiredLocally"));

	// a port that is no number is refused with a message, and the new keystore still applies
	final GUI.OptionsDialog again = new GUI.OptionsDialog(gui);
	again.port.setText("x");
	File keys3 = new File(home, "keys3");
	again.keystoreFile.setText(keys3.getPath());
	// ok() runs on the event thread because it opens a modal Error dialog, which would block the
	// test thread; the test thread clicks that dialog's OK button.
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		again.ok();
	    }
	});
	GUITest.click(GUITest.button(GUITest.dialog("Error"), "OK"));
	// An empty task put on the event queue returns only after ok() and the events before it have
	// finished.
	EventQueue.invokeAndWait(new Runnable() {
	    public void run() {
	    }
	});
	assertTrue(keys3.exists());
	assertEquals("19466", new Config(".rclip").getProperty("Port"));
    }
}
