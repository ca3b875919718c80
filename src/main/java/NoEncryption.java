/**
 * Encryption variant that holds no keys: both key operations do nothing, and it reports no
 * certificates.
 */
public class NoEncryption extends Encryption {

    public void regenerateKeys () throws Exception {
    }

    public void reloadKeys () throws Exception {
    }

    public Cert[] getCertificates () {
        return new Cert[0];
    }
}
