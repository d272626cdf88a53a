// Stand-in for the SignalR Java client's Logger: where the client writes what it does.
package microsoft.aspnet.signalr.client;

public interface Logger {

    /**
     * The SignalR client's Logger.log also takes a LogLevel; this one takes only the message.
     */
    void log(String message);
}
