// Stand-in for the SignalR Java client's Platform: this client needs no platform part, so loading
// one changes nothing.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public class Platform {

    public static void loadPlatformComponent(AndroidPlatformComponent component) {
    }
}
