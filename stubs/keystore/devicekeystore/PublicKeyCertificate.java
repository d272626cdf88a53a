// Stand-in for the self-signed certificate the device's AndroidKeyStore keeps with a key pair:
// it only carries the public key.
package devicekeystore;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class PublicKeyCertificate extends Certificate {

    private final PublicKey publicKey;

    public PublicKeyCertificate(PublicKey publicKey) {
        super("X.509");
        this.publicKey = publicKey;
    }

    @Override
    public byte[] getEncoded() {
        // This is the key's own encoding, not a certificate's, so parsing it as X.509 fails.
        return publicKey.getEncoded();
    }

    @Override
    public void verify(PublicKey key) {
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    public void verify(PublicKey key, String sigProvider) {
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    public String toString() {
        return "PublicKeyCertificate[" + publicKey.getAlgorithm() + "]";
    }

    @Override
    public PublicKey getPublicKey() {
        return publicKey;
    }
}
