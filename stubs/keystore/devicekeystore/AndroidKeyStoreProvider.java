// Stand-in for the device's "AndroidKeyStore" JCA provider (Robolectric has none): RSA key pairs
// generated under an alias are kept in memory for the life of the process.
package devicekeystore;

import java.security.Provider;

public final class AndroidKeyStoreProvider extends Provider {

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", 1.0, "In-memory stand-in for the device's AndroidKeyStore");
        // Only a KeyStore and an RSA key pair generator are registered here, whereas the device
        // provider also offers EC and AES key generators, signatures and ciphers.
        put("KeyStore.AndroidKeyStore", KeyStoreSpiImpl.class.getName());
        put("KeyPairGenerator.RSA", RsaKeyPairGeneratorSpi.class.getName());
    }
}
