/*
 * Checks what the application sets up at start (the tr_TR locale, the crash-reporting log and the
 * API settings) and that MainActivity shows only its layout.
 */
package cyriro.com.tr.audi.common;

import android.app.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Locale;

import app.base.ApiCallbacks;
import cyriro.com.tr.audiinttranet.R;
import host.AppTest;
import host.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void theApplicationSetsLocaleCrashReportingAndApi() {
        Application app = RuntimeEnvironment.getApplication();
        // The locale is checked both as the JVM default and in the resources configuration, so
        // both must be tr_TR.
        assertEquals(new Locale("tr", "TR"), Locale.getDefault());
        assertEquals(new Locale("tr", "TR"), app.getResources().getConfiguration().locale);
        boolean crashlytics = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Fabric")) {
            // Any Fabric log item with this message is enough; |= keeps the flag set once it is
            // found.
            crashlytics |= item.msg.equals("with Crashlytics");
        }
        assertTrue(crashlytics);
        // The API base URL must point at the test server, and the timeout must be 30000 ms.
        assertEquals(Harness.server().apiUrl(), ApiCallbacks.ApiConfig.baseUrl);
        assertEquals(30000, ApiCallbacks.ApiConfig.timeoutMs);
    }

    @Test
    public void mainActivityShowsItsLayout() {
        MainActivity main = Harness.open(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The content view's only text must be the app name string.
        assertEquals(Arrays.asList(main.getString(R.string.app_name)), Harness.texts(main.findViewById(android.R.id.content)));
    }
}
