// Stand-in for the SignalR Java client's ErrorCallback: told why a call failed.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {

    void onError(Throwable error);
}
