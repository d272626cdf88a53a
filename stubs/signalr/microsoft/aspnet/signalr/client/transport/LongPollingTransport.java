// Stand-in for the SignalR Java client's LongPollingTransport (see ClientTransport).
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class LongPollingTransport implements ClientTransport {

    public LongPollingTransport(Logger logger) {
    }
}
