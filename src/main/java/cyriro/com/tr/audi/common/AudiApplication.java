/*
 * Sets up the process when the app starts. It forces a Turkish locale on both the default Locale
 * and the app's resource configuration. It then starts Crashlytics, sets the API base URL and
 * timeout in ApiCallbacks.ApiConfig, and creates the SessionManager singleton from the application
 * context.
 */
package cyriro.com.tr.audi.common;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;

import app.config.NetworkConstants;
import app.base.ApiCallbacks;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class AudiApplication extends Application {

    private void setLocale() {
        Configuration configuration = new Configuration(getApplicationContext().getResources().getConfiguration());

        Locale locale = new Locale("tr", "TR");
        Locale.setDefault(locale);

        configuration.locale = locale;

        // Configuration.setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older
        // devices get only the locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        getApplicationContext().getResources().updateConfiguration(configuration, null);
    }

    @Override
    public void onCreate() {
        // The locale is applied before super.onCreate and the rest of the setup, so everything set
        // up after it reads resources under tr_TR.
        setLocale();

        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The api.url system property overrides the base URL when it is set; otherwise the fixed
        // default is used.
        ApiCallbacks.ApiConfig.baseUrl = System.getProperty("api.url", "https://intranet-api.example/api/");
        ApiCallbacks.ApiConfig.timeoutMs = NetworkConstants.defaultTimeoutMs;
        // Creating the singleton here with the Application means later getInstance calls reuse it
        // and ignore the context they pass.
        SessionManager.getInstance(this);
    }

}
