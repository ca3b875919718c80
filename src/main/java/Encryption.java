import java.io.File;

/**
 * Provides an SSLEncryption class if SSL is available and NoEncryption
 * if it isn't. The Encryption.getInstance() method returns an
 * Encryption instance that encapsulates encryption functions.
 *
 * @see SSLEncryption
 * @see NoEncryption
 */
public abstract class Encryption {

    /**
     * True only if SSL encryption is available on this platform.
     */
    static Boolean supported = null;

    /**
     * Returns an Encryption instance, encapsulating possible encryption.
     *
     * @see #isSupported()
     */
    static public Encryption getInstance() {
	// Created on the first call and reused afterwards. A failure to load SSLEncryption by name is
	// reported and falls back to NoEncryption, so the result is never null.
	if (instance == null) {
	    try {
		if (isSupported())
		    instance = (Encryption)Class.forName("SSLEncryption").newInstance();
	    }
	    catch (Exception e) {
		Global.report(e);
	    }
	    if (instance == null)
		instance = new NoEncryption();
	    // The certificates are written to debug output once, when the instance is created.
	    Cert[] certs = instance.getCertificates();
	    for (int i = 0; i < certs.length; i++)
		Global.debug(certs[i].getName() + " (" + certs[i].getFingerprint() + ")");
	}
	return instance;
    }

    static Encryption instance;

    /**
     * Returns the file to use for keys (certificates and private keys).
     */
    static public File getKeystoreFile() {
	return keystoreFile;
    }

    /**
     * Sets the file to use for keys (certificates and private keys).
     */
    static public void setKeystoreFile(File f) {
	keystoreFile = f;
    }

    /**
     * Read during class initialization: the "Keystore" config property, or else ".rclip-keys" in
     * the home directory. setKeystoreFile only affects later calls to getKeystoreFile.
     */
    static File keystoreFile =
	new File(Global.getConfig().getProperty("Keystore",
						new File(Global.getHomeDirectory(), ".rclip-keys").toString()));

    /**
     * Returns true if encryption is supported on this platform.
     *
     * @see #isRequired()
     */
    static public boolean isSupported() {
	// The answer is cached after the first check. Java 1.0 and 1.1 are refused without probing.
	// Otherwise support means the SSLSocket class can be loaded.
	if (supported == null) {
	    String ver = System.getProperty("java.version");
	    if (ver.startsWith("1.0") || ver.startsWith("1.1"))
		supported = Boolean.FALSE;
	    else {
		try {
		    Class.forName("javax.net.ssl.SSLSocket");
		    supported = Boolean.TRUE;
		}
		catch (ClassNotFoundException e) {
		    supported = Boolean.FALSE;
		}
	    }
	}
	return supported.booleanValue();
    }

    /**
     * Returns true if encryption is required by the user and is supported.
     *
     * @see #isSupported()
     */
    static public boolean isRequired() {
	// An absent property counts as required. Any value other than "true" (case-insensitive) counts
	// as false, following Boolean.valueOf.
	return isSupported() &&
	    Boolean.valueOf(Global.getConfig().getProperty("EncryptionRequired", "true")).booleanValue();
    }

    /**
     * Sets whether encryption is required by the user.
     */
    static public void setRequired(boolean yes) {
	// The setting is saved immediately, so it persists across runs.
	Global.getConfig().put("EncryptionRequired", (yes ? "true" : "false"));
	Global.getConfig().save();
    }

    /**
     * Returns true if local transfers require encryption and encryption
     * is supported.
     */
    static public boolean isRequiredLocally() {
	// Uses the same defaulting as isRequired, but with its own property.
	return isSupported() &&
	    Boolean.valueOf(Global.getConfig().getProperty("EncryptionRequiredLocally",
							   "true")).booleanValue();
    }

    /**
     * Sets whether local copies should require encryption.
     */
    static public void setRequiredLocally(boolean yes) {
	Global.getConfig().put("EncryptionRequiredLocally", (yes ? "true" : "false"));
	Global.getConfig().save();
    }

    // Instance methods

    /**
     * Erases all previous keys and generates new ones.
     */
    public abstract void regenerateKeys() throws Exception;

    /**
     * Reloads keys (perhaps updated) from the keystore.
     */
    public abstract void reloadKeys() throws Exception;

    /**
     * Returns information about the locally stored certificates
     * and password protected private keys.
     */
    public abstract Cert[] getCertificates();

    /**
     * A Cert gives information about a certificate.
     *
     * @see #getCertificates()
     */
    public interface Cert {
	/**
	 * Returns the certificate's distinguished name.
	 */
	public String getName();

	/**
	 * Returns a string identifying the certificate, for human
	 * verification of its authenticity.
	 */
	public String getFingerprint();

	/**
	 * Deletes this key.
	 */
	public void delete();
    }
}
