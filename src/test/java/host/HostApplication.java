/*
 * Registers a security provider under the name AndroidKeyStore before the app's own onCreate runs,
 * so the app's startup finds it as it would on a device. The null check prevents a second
 * registration when Robolectric creates a new application for a later test in the same JVM.
 */
package host;

import java.security.Security;

import cyriro.com.tr.audi.common.AudiApplication;
import devicekeystore.AndroidKeyStoreProvider;

/**
 * The Robolectric host's part: registers the device's "AndroidKeyStore" provider (stubs/keystore)
 * before the app starts, as a device's platform does.
 */
public class HostApplication extends AudiApplication {

    @Override
    public void onCreate() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        super.onCreate();
    }
}
