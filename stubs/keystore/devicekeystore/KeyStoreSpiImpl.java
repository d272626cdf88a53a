// Stand-in for the device's "AndroidKeyStore" KeyStore: serves the key pairs made by
// RsaKeyPairGeneratorSpi, each private key with a one-element chain holding its public key.
package devicekeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyStoreSpiImpl extends KeyStoreSpi {

    static final Map<String, KeyPair> PAIRS = new ConcurrentHashMap<>();

    @Override
    public Key engineGetKey(String alias, char[] password) {
        KeyPair pair = PAIRS.get(alias);
        return pair == null ? null : pair.getPrivate();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Certificate c = engineGetCertificate(alias);
        return c == null ? null : new Certificate[]{c};
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        KeyPair pair = PAIRS.get(alias);
        // This is not an X509Certificate, unlike on a device, so casting it to one throws
        // ClassCastException.
        return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        // Always null here, whereas the device keystore gives the entry's creation date.
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        // Every import throws here, whereas the device keystore can import a private key with its
        // chain.
        throw new KeyStoreException("not supported");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("not supported");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("not supported");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        PAIRS.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(PAIRS.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return PAIRS.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return PAIRS.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return PAIRS.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, KeyPair> e : PAIRS.entrySet()) {
            if (e.getValue().getPublic().equals(cert.getPublicKey())) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("not supported");
    }

    /**
     * The stream is ignored here, whereas the device keystore throws when a non-null one is
     * passed.
     */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
        // Nothing to read: the entries live in memory.
    }
}
