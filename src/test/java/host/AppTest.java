/*
 * Shared base class for the app's tests, run under Robolectric. It starts the replacement server
 * once per class, before any test's app code runs. Before each test it clears the session token
 * and FileProvider's static cache. After each test it closes the screens registered with Harness.
 */
package host;

import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cyriro.com.tr.audi.common.SessionManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Base of the app's tests: Robolectric as the host, and the replacement server started before the
 * app starts. Each test begins logged out, and the home screens it opened are closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        // The first call starts the server and sets the api.url and chat.url properties, so the
        // app reads the replacement addresses.
        Harness.server();
    }

    @Before
    public void loggedOut() throws Exception {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clearToken();
        // FileProvider keeps the first test's folders; each test has folders of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void closeScreens() {
        Harness.closeScreens();
    }
}
