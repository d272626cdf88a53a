// Stand-in for the SignalR Java client's ClientTransport: this client always long-polls the hub
// in stubs/server, whatever transport is chosen.
package microsoft.aspnet.signalr.client.transport;

public interface ClientTransport {
}
