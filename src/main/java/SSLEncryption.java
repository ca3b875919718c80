import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Encryption with SSL.  The keystore file (Encryption.getKeystoreFile())
 * holds this machine's private key with its self-signed certificate,
 * made with keytool on first use, and the certificates of the hosts the
 * user has agreed to trust.
 *
 * @see SecureRMIProtocol
 */
public class SSLEncryption extends Encryption {

    /**
     * Password of the keystore and of the private key in it.
     */
    static final char[] PASSWORD = "rclip-keys".toCharArray();

    /**
     * Alias of this machine's private key.
     */
    static final String MY_ALIAS = "mykey";

    /**
     * The keys as last loaded, and the file they came from.
     */
    KeyStore keystore;
    File file;

    /**
     * This machine's certificate.
     */
    Certificate myCert;

    /**
     * Key manager for the loaded keystore. The SSL contexts reach it
     * through a wrapper, so new keys take effect without new contexts.
     */
    X509KeyManager keyManager;

    public SSLEncryption() throws Exception {
	reloadKeys();
    }

    /**
     * Loads the keystore file, first making this machine's key pair
     * with keytool if the file has none, and shows the fingerprint.
     */
    public synchronized void reloadKeys() throws Exception {
	File f = getKeystoreFile();
	// A missing file, or one whose own key was removed, gets a new key pair.
	if (!f.exists() || !readKeystore(f).isKeyEntry(MY_ALIAS))
	    generateKeys(f);
	KeyStore ks = readKeystore(f);
	KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	kmf.init(ks, PASSWORD);
	keyManager = (X509KeyManager)kmf.getKeyManagers()[0];
	keystore = ks;
	file = f;
	myCert = ks.getCertificate(MY_ALIAS);
	Global.getUI().setFingerprint(getFingerprint(myCert));
    }

    static KeyStore readKeystore(File file) throws Exception {
	KeyStore ks = KeyStore.getInstance("PKCS12");
	InputStream in = new FileInputStream(file);
	try {
	    ks.load(in, PASSWORD);
	}
	finally {
	    in.close();
	}
	return ks;
    }

    /**
     * Adds a new key pair with a self-signed certificate to the
     * keystore file (made if missing) by running keytool.
     */
    static void generateKeys(File file) throws Exception {
	Global.debug("generating keys in " + file);
	String host = (Global.getLocalHost() != null) ? Global.getLocalHost().getHostName() : "localhost";
	String[] cmd = {
	    new File(System.getProperty("java.home"), "bin" + File.separator + "keytool").toString(),
	    "-genkeypair", "-alias", MY_ALIAS, "-keyalg", "RSA", "-keysize", "2048",
	    "-validity", "3650", "-dname", "CN=" + host,
	    "-storetype", "PKCS12", "-keystore", file.toString(),
	    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)
	};
	ProcessBuilder pb = new ProcessBuilder(cmd);
	pb.redirectErrorStream(true);
	Process p = pb.start();
	p.getOutputStream().close();
	InputStream in = p.getInputStream();
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	byte[] buffer = new byte[1024];
	int n;
	while ((n = in.read(buffer)) != -1)
	    output.write(buffer, 0, n);
	if (p.waitFor() != 0)
	    throw new IOException("keytool failed: " + output);
    }

    /**
     * Writes the keystore back to the file it came from.
     */
    synchronized void save() throws Exception {
	OutputStream out = new FileOutputStream(file);
	try {
	    keystore.store(out, PASSWORD);
	}
	finally {
	    out.close();
	}
    }

    public synchronized void regenerateKeys() throws Exception {
	getKeystoreFile().delete();
	reloadKeys();
    }

    /**
     * Returns this machine's certificate.
     */
    public synchronized Certificate getMyCertificate() {
	return myCert;
    }

    /**
     * Writes the certificate's length and encoding, so the stream
     * can go on after it.
     */
    public void writeCertificate(OutputStream out, Certificate cert) throws Exception {
	byte[] encoded = cert.getEncoded();
	DataOutputStream dout = new DataOutputStream(out);
	dout.writeInt(encoded.length);
	dout.write(encoded);
	dout.flush();
    }

    /**
     * Reads a certificate written by writeCertificate, and nothing
     * after it.
     */
    public Certificate readCertificate(InputStream in) throws Exception {
	DataInputStream din = new DataInputStream(in);
	byte[] encoded = new byte[din.readInt()];
	din.readFully(encoded);
	return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    /**
     * Returns true for this machine's certificate and for stored ones.
     * Otherwise, if ask is true, asks the user whether to trust the host
     * at address, and a yes stores the certificate.
     */
    public boolean isTrusted(Certificate cert, InetAddress address, boolean ask) throws Exception {
	// This machine's certificate is found too, in its key entry.
	synchronized (this) {
	    if (keystore.getCertificateAlias(cert) != null)
		return true;
	}
	if (!ask)
	    return false;
	// The lock is not held while the user thinks, so handshakes go on meanwhile.
	String host = (address != null) ? address.getHostName() : "A host";
	String fingerprint = getFingerprint(cert);
	if (!Global.getUI().authorize(host + " presents the key with fingerprint\n" + fingerprint + "\n"
				      + "Do you trust this host with your clipboard?"))
	    return false;
	synchronized (this) {
	    keystore.setCertificateEntry(fingerprint, cert);
	    save();
	}
	return true;
    }

    /**
     * Returns a TLS context with this machine's key that trusts the
     * certificates stored at the time of each handshake. If ask is
     * true, the user is asked about other certificates.
     */
    public SSLContext makeSSLContext(final boolean ask) throws Exception {
	KeyManager km = new X509KeyManager() {
	    X509KeyManager current() {
		synchronized (SSLEncryption.this) {
		    return keyManager;
		}
	    }
	    public String[] getClientAliases(String keyType, Principal[] issuers) {
		return current().getClientAliases(keyType, issuers);
	    }
	    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		return current().chooseClientAlias(keyType, issuers, socket);
	    }
	    public String[] getServerAliases(String keyType, Principal[] issuers) {
		return current().getServerAliases(keyType, issuers);
	    }
	    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return current().chooseServerAlias(keyType, issuers, socket);
	    }
	    public X509Certificate[] getCertificateChain(String alias) {
		return current().getCertificateChain(alias);
	    }
	    public PrivateKey getPrivateKey(String alias) {
		return current().getPrivateKey(alias);
	    }
	};
	TrustManager tm = new X509TrustManager() {
	    void check(X509Certificate[] chain) throws CertificateException {
		try {
		    if (isTrusted(chain[0], null, ask))
			return;
		}
		catch (Exception e) {
		    Global.report(e);
		}
		throw new CertificateException("not trusted: " + chain[0].getSubjectX500Principal());
	    }
	    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		check(chain);
	    }
	    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		check(chain);
	    }
	    public X509Certificate[] getAcceptedIssuers() {
		// No issuers named, so the peer sends its self-signed certificate.
		return new X509Certificate[0];
	    }
	};
	SSLContext context = SSLContext.getInstance("TLS");
	context.init(new KeyManager[] { km }, new TrustManager[] { tm }, null);
	return context;
    }

    /**
     * Returns the colon-separated hex SHA-1 digest of the encoded
     * certificate.
     */
    static String getFingerprint(Certificate cert) {
	try {
	    byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < digest.length; i++) {
		if (i > 0)
		    buf.append(':');
		buf.append(Character.toUpperCase(Character.forDigit((digest[i] >> 4) & 0xf, 16)));
		buf.append(Character.toUpperCase(Character.forDigit(digest[i] & 0xf, 16)));
	    }
	    return buf.toString();
	}
	catch (Exception e) {
	    Global.report(e);
	    return "?";
	}
    }

    public synchronized Cert[] getCertificates() {
	Vector certs = new Vector();
	try {
	    for (Enumeration e = keystore.aliases(); e.hasMoreElements(); ) {
		String alias = (String)e.nextElement();
		certs.addElement(new SSLCert(alias, (X509Certificate)keystore.getCertificate(alias)));
	    }
	}
	catch (Exception e) {
	    Global.report(e);
	}
	Cert[] array = new Cert[certs.size()];
	certs.copyInto(array);
	return array;
    }

    /**
     * A key or certificate in the keystore.
     */
    class SSLCert implements Cert {
	String alias;
	X509Certificate cert;

	SSLCert(String alias, X509Certificate cert) {
	    this.alias = alias;
	    this.cert = cert;
	}

	public String getName() {
	    return cert.getSubjectX500Principal().getName();
	}

	public String getFingerprint() {
	    return SSLEncryption.getFingerprint(cert);
	}

	public void delete() {
	    synchronized (SSLEncryption.this) {
		try {
		    keystore.deleteEntry(alias);
		    save();
		}
		catch (Exception e) {
		    Global.report(e);
		}
	    }
	}
    }
}
