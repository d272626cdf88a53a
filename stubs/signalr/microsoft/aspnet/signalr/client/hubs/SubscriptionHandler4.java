// Stand-in for the SignalR Java client's SubscriptionHandler4: handles a server call with four arguments.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler4<A, B, C, D> {

    void run(A a, B b, C c, D d);
}
