/*
 * Gives each simulated host a keystore file of its own in a temporary folder, set through
 * Encryption.setKeystoreFile just before an SSLEncryption is built, and then tests trust
 * questions, certificate streams, SSL handshakes, key changes and file lists. The static block
 * installs a TTYUI that records each trust question in asked and each shown fingerprint in shown,
 * and that answers with the answer flag, so tests decide the user's reply before they call
 * isTrusted. The keystore setting and these fields are static, so the order of calls in each test
 * matters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.Random;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The keys of encrypted groups: trust, certificate exchange, SSL
 * handshakes, key management and encrypted file lists.
 */
public class SSLEncryptionTest {
    /**
     * The folder is new for each test, so no keystore carries over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String asked, shown;
    static boolean answer;

    static {
	// Runs once when the class loads, so every test shares this UI and these fields.
	Global.setUI(new TTYUI() {
	    public boolean authorize(String message) {
		asked = message;
		return answer;
	    }
	    public void setFingerprint(String fingerprint) {
		shown = fingerprint;
	    }
	});
    }

    /** A host's keys, in a keystore file of its own. */
    SSLEncryption host(String name) throws Exception {
	// Calling this again with the same name reaches the same keystore file, which is how the tests
	// check what a host kept.
	Encryption.setKeystoreFile(new File(tmp.getRoot(), name));
	return new SSLEncryption();
    }

    @Test
    public void unknownHostIsAskedWithItsFingerprintAndKeptOnYes() throws Exception {
	SSLEncryption a = host("a"), b = host("b");
	Certificate cb = b.getMyCertificate();
	InetAddress local = InetAddress.getLoopbackAddress();
	// A host trusts its own certificate; with asking off, b's certificate is refused without a
	// question.
	assertTrue(a.isTrusted(a.getMyCertificate(), local, false));
	assertFalse(a.isTrusted(cb, local, false));
	answer = false;
	// With the reply set to no, the question must name the loopback host and b's fingerprint, and
	// trust is refused.
	assertFalse(a.isTrusted(cb, local, true));
	assertTrue(asked, asked.indexOf(local.getHostName()) != -1
		   && asked.indexOf(SSLEncryption.getFingerprint(cb)) != -1);
	answer = true;
	assertTrue(a.isTrusted(cb, local, true));
	asked = null;
	// A new instance on file a trusts b without asking, so the yes was kept in the keystore.
	assertTrue(host("a").isTrusted(cb, local, true));
	assertNull(asked);
    }

    @Test
    public void certificateIsReadUpToItsEnd() throws Exception {
	SSLEncryption a = host("a");
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	a.writeCertificate(out, a.getMyCertificate());
	// The extra byte 42 after the certificate checks that readCertificate stops at the
	// certificate's end.
	out.write(42);
	InputStream in = new ByteArrayInputStream(out.toByteArray());
	assertEquals(a.getMyCertificate(), a.readCertificate(in));
	assertEquals(42, in.read());
    }

    @Test
    public void handshakeFollowsKeysAndTrustChangedAfterStart() throws Exception {
	SSLEncryption a = host("a"), b = host("b");
	// Port 0 takes any free port, and the server requires a client certificate so that both sides'
	// trust is checked.
	SSLServerSocket server = (SSLServerSocket) a.makeSSLContext(false).getServerSocketFactory().createServerSocket(0);
	server.setNeedClientAuth(true);
	SSLSocketFactory client = b.makeSSLContext(false).getSocketFactory();
	// Keys and trust change after both contexts were made, and the handshakes that follow must use
	// the new state.
	a.regenerateKeys();
	answer = true;
	b.isTrusted(a.getMyCertificate(), null, true);
	// b trusts a's new certificate but a does not yet trust b, so the handshake fails; once a
	// trusts b it succeeds.
	assertFalse(handshake(server, client));
	a.isTrusted(b.getMyCertificate(), null, true);
	assertTrue(handshake(server, client));
	server.close();
    }

    /** Connects; true if the server's byte arrives. */
    static boolean handshake(final ServerSocket server, SSLSocketFactory client) throws Exception {
	// A failed handshake shows up as an IOException on either side; the server thread ignores it
	// and the client returns false.
	new Thread() {
	    public void run() {
		try {
		    Socket s = server.accept();
		    s.getOutputStream().write(1);
		    s.close();
		} catch (IOException e) {
		}
	    }
	}.start();
	Socket s = client.createSocket("localhost", server.getLocalPort());
	try {
	    return s.getInputStream().read() == 1;
	} catch (IOException e) {
	    return false;
	} finally {
	    s.close();
	}
    }

    @Test
    public void keysAreListedRemovedRegeneratedAndReloaded() throws Exception {
	SSLEncryption a = host("a"), b = host("b");
	String fb = SSLEncryption.getFingerprint(b.getMyCertificate());
	answer = true;
	a.isTrusted(b.getMyCertificate(), null, true);
	Encryption.Cert[] certs = a.getCertificates();
	assertEquals(2, certs.length);
	// Two certificates are listed, a's own and b's; b's is picked by fingerprint because the list
	// order is not tested.
	Encryption.Cert trusted = certs[0].getFingerprint().equals(fb) ? certs[0] : certs[1];
	assertEquals(fb, trusted.getFingerprint());
	trusted.delete();
	// A fresh instance reads the file again, so the delete was written to the keystore.
	assertEquals(1, host("a").getCertificates().length);

	a.isTrusted(b.getMyCertificate(), null, true);
	String old = shown;
	a.regenerateKeys();
	// Regenerating shows the new fingerprint through setFingerprint, different from the one shown
	// before, and one certificate is listed afterwards.
	assertEquals(SSLEncryption.getFingerprint(a.getMyCertificate()), shown);
	assertFalse(old.equals(shown));
	assertEquals(1, a.getCertificates().length);

	Encryption.setKeystoreFile(new File(tmp.getRoot(), "b"));
	// After reloading from b's file, a reports b's certificate as its own.
	a.reloadKeys();
	assertEquals(b.getMyCertificate(), a.getMyCertificate());
    }

    @Test
    public void fileListArrivesWholeOverSSL() throws Exception {
	Encryption.setKeystoreFile(new File(tmp.getRoot(), "keys"));
	File dir = tmp.newFolder("dir");
	byte[] data = new byte[300000];
	new Random().nextBytes(data);
	FileOutputStream f = new FileOutputStream(new File(dir, "big"));
	f.write(data);
	f.close();
	FileList list = new FileList();
	list.add(dir);
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	// The exported list goes through Java serialization and back, as it would between hosts,
	// before its 300000 random bytes are copied out and compared.
	new ObjectOutputStream(bytes).writeObject(SecureRMIProtocol.getInstance().exportFileList(list));
	FileList sent = (FileList) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	File out = tmp.newFolder("out");
	sent.copy(out.toString());
	assertArrayEquals(data, Files.readAllBytes(new File(out, "dir/big").toPath()));
    }
}
