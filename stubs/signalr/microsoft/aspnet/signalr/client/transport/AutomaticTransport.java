// Stand-in for the SignalR Java client's AutomaticTransport (see ClientTransport).
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class AutomaticTransport implements ClientTransport {

    public AutomaticTransport(Logger logger) {
    }
}
