// Stand-in for the device's "AndroidKeyStore" RSA KeyPairGenerator: generates the pair with the
// JDK's RSA generator and keeps it under the alias of the spec given to initialize.
package devicekeystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class RsaKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

    private String alias;
    private int keySize = 2048;
    private SecureRandom random;

    /**
     * Accepted here without a spec, so no alias is set and the pair is never stored; the device
     * generator refuses this and requires a spec.
     */
    @Override
    public void initialize(int keysize, SecureRandom random) {
        this.keySize = keysize;
        this.random = random;
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        int size;
        if (params instanceof KeyGenParameterSpec) {
            // Only the alias and key size are read, so the purposes, digests, paddings and
            // authentication rules that the device keystore enforces are ignored.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            size = ((KeyGenParameterSpec) params).getKeySize();
        } else if (params instanceof KeyPairGeneratorSpec) {
            alias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
            size = ((KeyPairGeneratorSpec) params).getKeySize();
        } else {
            throw new InvalidAlgorithmParameterException("KeyGenParameterSpec or KeyPairGeneratorSpec expected");
        }
        keySize = size > 0 ? size : 2048;
        this.random = random;
    }

    /**
     * This works even before initialize and gives an unstored 2048-bit pair, whereas the device
     * generator throws when it was not initialized.
     */
    @Override
    public KeyPair generateKeyPair() {
        try {
            // The JDK's own RSA generator, named so that this provider is never picked again.
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            if (random != null) {
                g.initialize(keySize, random);
            } else {
                g.initialize(keySize);
            }
            KeyPair pair = g.generateKeyPair();
            if (alias != null) {
                KeyStoreSpiImpl.PAIRS.put(alias, pair);
            }
            return pair;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
