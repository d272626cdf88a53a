// Stand-in for the SignalR Java client's SubscriptionHandler1: handles a server call with one argument.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<A> {

    void run(A a);
}
